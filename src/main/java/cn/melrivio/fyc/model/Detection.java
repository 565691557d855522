/*
 * Describes one row of an inspection form: a title, the dictionary key its answer is saved under,
 * and the answer held as an int, an int list or a string, plus header grouping, a focus flag and a
 * resource id. Every field starts with a non-null default, so getters return null only after a
 * setter has stored one.
 */
package cn.melrivio.fyc.model;

import java.util.ArrayList;

/**
 * 检测实体类
 *
 */
public class Detection implements BaseType{
	/**
	 * These are the codes for valueType, and the field defaults to TYPE_TWO_SELECT.
	 */
	public static final int TYPE_INPUT = 1;
	public static final int TYPE_TWO_SELECT = 2;
	public static final int TYPE_THREE_SELECT = 3;
	public static final float NOISE_NOMAL_VALUE = 80;
	public static final int NOISE_NO_VALUE = -1;
	public static final float TIRE_NOMAL_VALUE = (float) 1.66;
	/**
	 * A second set of codes, 10 and 11, which do not overlap the 1 to 3 range above.
	 */
	public static final int TYPE_MULTIPLE = 10;
	public static final int TYPE_SINGLE_CHOICE = 11;

	private String title = "";//标题
	private String key = "";//字典保存key
	private int value = 0;//字典保存value
	private ArrayList<Integer> values = new ArrayList<Integer>();//多选字典保存value
	private String strValue = "";//字典保存字符串值
	private int valueType = TYPE_TWO_SELECT;
	private int headerTag = 0;
	private String headerName = "";
	private boolean requestFocus = false;
	private int resId = 0;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public ArrayList<Integer> getValues() {
		return values;
	}
	/**
	 * Stores the given list itself rather than a copy.
	 */
	public void setValues(ArrayList<Integer> values) {
		this.values = values;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String text) {
		this.title = text;
	}
	public int getHeaderTag() {
		return headerTag;
	}
	public void setHeaderTag(int lay) {
		this.headerTag = lay;
	}
	public String getHeaderName() {
		return headerName;
	}
	public void setHeaderName(String name) {
		this.headerName = name;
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

	public boolean isRequestFocus() {
		return requestFocus;
	}

	public void setRequestFocus(boolean requestFocus) {
		this.requestFocus = requestFocus;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

}
