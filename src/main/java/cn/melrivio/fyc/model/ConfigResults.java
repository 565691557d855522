/*
 * Holds a response for configuration choices: a status code starting at 0, a message starting
 * empty and a list of ConfigItem entries starting empty, exposed through getters only.
 */
package cn.melrivio.fyc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置选择返回结果
 * 
 *
 */
public class ConfigResults implements BaseType{
	//返回状态码
	private int errorCode = 0;
	//返回提示信息
	private String errorMessge = "";
	//返回数据实体列表
	private List<ConfigItem> data = new ArrayList<ConfigItem>();
	/**
	 * 获取返回状态码
	 * @return errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}
	/**
	 * 获取返回提示信息
	 * @return errorMessge
	 */
	public String getErrorMessge() {
		return errorMessge;
	}
	/**
	 * 返回数据实体列表
	 * @return data
	 */
	public List<ConfigItem> getData() {
		// Returns the live list rather than a copy, so a caller that adds items changes this
		// result.
		return data;
	}
	@Override
	public String toString() {
		return "ReturnDatas [errorCode=" + errorCode + ", errorMessage="
				+ errorMessge + ", data=" + data + "]";
	}
	
}
