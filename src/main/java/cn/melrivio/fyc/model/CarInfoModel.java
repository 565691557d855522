/*
 * Mutable row bean for a two-column list with optional group headers. The class has no
 * constructor, so every String starts null and headerTag starts 0; callers decide which of the two
 * title/value pairs and header fields are filled.
 */
package cn.melrivio.fyc.model;

/**
 * 车辆配置弹窗列表的一行：两组 标题/值（title/key, title2/key2），以及分组标题用的
 * headerTag、headerName。
 */
public class CarInfoModel {

	private String title;
	private String key;
	private String title2;
	private String key2;
	private int headerTag;
	private String headerName;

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

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getKey2() {
		return key2;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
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
}
