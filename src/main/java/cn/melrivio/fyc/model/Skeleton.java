/*
 * Adds id and grouping fields on top of Covertion. Each defaults to 0 or an empty string, so a row
 * built without them carries no header data; id can only be written.
 */
package cn.melrivio.fyc.model;

/**
 * 事故检测中骨架的一项：与覆盖件相同（title, key, intValue, imageList），另有 id 和
 * 分组标题用的 headerTag、headerName。
 */
public class Skeleton extends Covertion {

	private int id = 0;
	private int headerTag = 0;
	private String headerName = "";

	public void setId(int id) {
		this.id = id;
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
