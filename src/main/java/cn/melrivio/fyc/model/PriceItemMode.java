/*
 * Selectable condition entry built fully by its constructor. Afterwards only checked can change,
 * through setChecked; index and title stay as constructed.
 */
package cn.melrivio.fyc.model;

/**
 * 车价评估中可选的一项车况：index 为序号，title 为名称，checked 是否选中。
 */
public class PriceItemMode {

	private int index;
	private String title;
	private boolean checked;

	public PriceItemMode(int index, String title, boolean checked) {
		this.index = index;
		this.title = title;
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
