/*
 * Read-only pair of a label and an image resource id, with no setters.
 */
package cn.melrivio.fyc.model;

/**
 * 拍照方式列表的一项：text 为文字，photoid 为图片资源 id。
 */
public class PhotoMode {

	private String text;
	private int photoid;

	public String getText() {
		return text;
	}

	public int getPhotoid() {
		return photoid;
	}
}
