package cn.melrivio.fyc.util;

/**
 * 一个用于类全局变量直接存入文件的方法
 */
public interface SaveInterface {
	
	/**
	 * 直接将类本身存储进文件
	 */
	void Save();
}
