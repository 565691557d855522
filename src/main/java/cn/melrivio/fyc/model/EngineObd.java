/*
 * Adds list identity to an OBD reading: title and key name the row. assigned starts false, so a
 * row still waiting for data can be told apart from one whose value, unit and result have been
 * filled.
 */
package cn.melrivio.fyc.model;

/**
 * 发动机 OBD 检测列表的一行：读数（value, unit, result）加上 id、title、key（PID 名称）
 * 和表示已测到数据的 assigned。
 */
@SuppressWarnings("serial")
public class EngineObd extends ObdData {

	private int id;
	private String title;
	private String key;
	private boolean assigned = false;

	public void setId(int id) {
		this.id = id;
	}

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

	public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}
}
