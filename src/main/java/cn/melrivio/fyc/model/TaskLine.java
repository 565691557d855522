/*
 * Represents one task line with an id, a type, a display name and a count. It is Serializable with
 * a fixed serialVersionUID, and every field has a non-null default.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TaskLine implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String type = "";
	private String chinesename = "";
	private int count = 0;

	public TaskLine() {
		super();
	}

	/**
	 * The parameter order is id, type, count, chinesename, which differs from the field order, so
	 * positional callers must put the count third.
	 */
	public TaskLine(String id, String type, int count, String chinesename) {
		this.id = id;
		this.type = type;
		this.chinesename = chinesename;
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChinesename() {
		return chinesename;
	}

	public void setChinesename(String chinesename) {
		this.chinesename = chinesename;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
