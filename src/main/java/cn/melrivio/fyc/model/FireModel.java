/*
 * Has the same constants, fields, defaults and accessors as DipModel, as a separate type:
 * valueType chooses which answer field is used, setters store references as given, and list
 * getters return the held list. Default valueType is two-select, so a fresh item's answer sits in
 * value at 0.
 */
package cn.melrivio.fyc.model;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class FireModel implements BaseType{
	
	/**
	 * These TYPE_* ints are independent copies of DipModel's; setValueType stores any int without
	 * checking it against them.
	 */
	public static final int TYPE_TWO_SELECT=2;  //两选
	public static final int TYPE_THREE_SELECT=3;//三选
	public static final int TYPE_INPUT=1;//输入
	public static final int TYPE_MULTIPLE=10;//多选
	public static final int TYPE_SINGLE_CHOICE=11;//单选
	
	public static final float TIRE_NOMAL_VALUE = 1.66f;  //轮胎压力默认值
	
	public static final float NOISE_NOMAL_VALUE = 80;//噪音的正常值
	
	private String title = "";  //项标题，如 "lf(左前门)" , "外状"
	private String key = ""; //上传给后台所用的key  
	
	private int value = 0;  //二选时使用
	/**
	 * getValues returns this same list, so selections added by a caller are kept without calling
	 * setValues.
	 */
	private ArrayList<Integer> values= new ArrayList<Integer>(); //多选时使用
	private String strValue = ""; //三选或输入时使用
	
	private int valueType = TYPE_TWO_SELECT; //值类型，取 TYPE_* 常量
	
	private int headerTag = 0; //不为零时，表明是一个组的标题
	private String headerName = "";
	
	private boolean requestFocus = false; //是否指定这一项为当前焦点
	
	private int resId = 0; //图片的id
	
	private boolean isTrue = false;
	/**
	 * Starts empty; getImageList returns this list itself and setImageList swaps the reference
	 * with no copy or null check.
	 */
	private ArrayList<String> imageList = new ArrayList<String>(); //点击多选选中"是"是，保存拍摄的照片的路径
	
	public ArrayList<String> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}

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

	public void setValues(ArrayList<Integer> values) {
		this.values = values;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHeaderTag() {
		return headerTag;
	}

	public void setHeaderTag(int headerTag) {
		this.headerTag = headerTag;
	}

	public String getHeaderName() {
		return headerName;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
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

	/**
	 * @return the resId
	 */
	public int getResId() {
		return resId;
	}

	/**
	 * @param resId the resId to set
	 */
	public void setResId(int resId) {
		this.resId = resId;
	}

	public boolean isTrue() {
		return isTrue;
	}

	public void setIsTrue(boolean isTrue) {
		this.isTrue = isTrue;
	}
}
