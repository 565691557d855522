/*
 * Mutable inspection item that Skeleton and EngineManual extend. Every field starts non-null:
 * empty strings, 0 and an empty list. Callers can therefore append to getImageList without a null
 * check.
 */
package cn.melrivio.fyc.model;

import java.util.ArrayList;

/**
 * 事故检测中覆盖件（及加强件）的一项：title 为名称，key 为上传用的 key，intValue 为所选状态，
 * imageList 为拍摄的照片路径。
 */
public class Covertion {

	private String title = "";
	private String key = "";
	private int intValue = 0;
	private ArrayList<String> imageList = new ArrayList<String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public ArrayList<String> getImageList() {
		return imageList;
	}

	/**
	 * Replaces the list reference itself; passing null removes the empty-list default.
	 */
	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}
}
