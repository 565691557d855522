/*
 * Describes one photo slot and the file captured for it. The only constructor sets id, path, pos
 * and strPos; needed is not among its arguments, so it starts false and a required slot must be
 * marked with setNeeded after construction.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 一张车辆照片：id 为序号，path 为本地路径或地址，pos 为位置代码（数字字符串），strPos 为位置名称，
 * needed 表示必拍。以 gson 保存在草稿中并放入 Intent 传递，字段名即 JSON 的 key。
 */
@SuppressWarnings("serial")
public class CarPhoto implements Serializable {

	private int id;
	private String path;
	/**
	 * Holds a number as a String, so compare it as text or parse it first.
	 */
	private String pos;
	private String strPos;
	private boolean needed;

	public CarPhoto(int id, String path, String pos, String strPos) {
		this.id = id;
		this.path = path;
		this.pos = pos;
		this.strPos = strPos;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getStrPos() {
		return strPos;
	}

	public void setStrPos(String strPos) {
		this.strPos = strPos;
	}

	public boolean isNeeded() {
		return needed;
	}

	public void setNeeded(boolean needed) {
		this.needed = needed;
	}
}
