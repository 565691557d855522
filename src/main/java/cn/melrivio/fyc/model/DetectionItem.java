/*
 * Tracks the progress of one inspection section: whether it was submitted, a status code and a
 * result string. The only constructor sets all three together.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 检测表 可序列化实体
 * 
 *
 * @see BaseType
 */
public class DetectionItem implements BaseType,Serializable{
	private static final long serialVersionUID = 1L;
	public static final int STATUS_NOT_START = 0;//未开始
	public static final int STATUS_IN_PROGRESS = 1;//进行中
	public static final int STATUS_COMPLETE = 2;//完成

	private boolean isSubmitted = false;
	/**
	 * The default 0 equals STATUS_NOT_START. setStatus accepts any int without checking it against
	 * the three codes.
	 */
	private int status = 0;
	private String result = "";
	/**
	 * 
	 * @param isSubmitted
	 * @param status
	 * @param result
	 */
	public DetectionItem(boolean isSubmitted, int status, String result) {
		this.isSubmitted = isSubmitted;
		this.status = status;
		this.result = result;
	}
	public boolean isSubmitted() {
		return isSubmitted;
	}
	public void setSubmitted(boolean isSubmitted) {
		this.isSubmitted = isSubmitted;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}

}
