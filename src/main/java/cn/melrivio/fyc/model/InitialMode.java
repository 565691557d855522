/*
 * Menu tile bean with no constructor or setters for title, content and ids, so checked is the only
 * field this class lets callers change.
 */
package cn.melrivio.fyc.model;

/**
 * 首页菜单的一块：title 标题，content 副标题，ids 为图片资源 id，checked 是否选中。
 */
public class InitialMode {

	private String title;
	private String content;
	private int ids;
	private boolean checked;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getIds() {
		return ids;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
