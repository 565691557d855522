package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 表单的一个字段：key 为上传给后台的字段名，strKey 为显示的标题，value 为上传的值（代码），
 * strValue 为显示的文字。valueType 为 0 时不可编辑。
 * 以 gson 保存在草稿中并放入 Intent 传递，字段名即 JSON 的 key。
 */
@SuppressWarnings("serial")
public class BaseInfo implements Serializable {

	/**
	 * Fields default to "" so a new or partly filled field never holds null unless null is passed
	 * in.
	 */
	private String key = "";
	private String strKey = "";
	private String value = "";
	private String strValue = "";
	/**
	 * Editable unless a caller marks the field 0 (not editable).
	 */
	private int valueType = 1;

	/**
	 * Through this constructor gson keeps the "" defaults and valueType 1 for keys missing from
	 * the JSON.
	 */
	public BaseInfo() {
	}

	/**
	 * Leaves valueType at 1, so fields built here are editable.
	 */
	public BaseInfo(String key, String strKey, String value, String strValue) {
		this.key = key;
		this.strKey = strKey;
		this.value = value;
		this.strValue = strValue;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getStrKey() {
		return strKey;
	}

	public void setStrKey(String strKey) {
		this.strKey = strKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}

	public int getValueType() {
		return valueType;
	}

	public void setValueType(int valueType) {
		this.valueType = valueType;
	}
}
