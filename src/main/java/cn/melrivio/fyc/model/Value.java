/*
 * Result holder whose id starts at 0 and whose two lists start empty. An item never answered
 * therefore serializes with id 0 and two empty arrays rather than nulls.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个检测项的结果：id 为单选的状态，ids 为多选的状态，dataList 为照片的路径或地址。
 * 以 gson 保存在草稿中并放入 Intent 传递，字段名即 JSON 的 key。
 */
@SuppressWarnings("serial")
public class Value implements Serializable {

	private int id = 0;
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private ArrayList<String> dataList = new ArrayList<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<Integer> getIds() {
		return ids;
	}

	/**
	 * Setters replace the list reference; passing null removes the empty-list default.
	 */
	public void setIds(ArrayList<Integer> ids) {
		this.ids = ids;
	}

	public ArrayList<String> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<String> dataList) {
		this.dataList = dataList;
	}
}
