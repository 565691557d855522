package cn.melrivio.fyc.model;

/**
 * @ClassName: BaseType
 * @Description: 标志接口
 * 
 */
public interface BaseType {

}
