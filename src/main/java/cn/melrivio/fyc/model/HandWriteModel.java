/*
 * Serializable record for one handwriting entry: an int id, a list of CanvasModel objects, a title
 * and a url, plus check and finish flags that both start false. Every accessor only stores or
 * returns.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;
import java.util.List;

public class HandWriteModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private int Id;
	/**
	 * Null until setCanvasModels is called; Java serialization of this object also writes the list
	 * and its elements, which must be serializable too.
	 */
	private List<CanvasModel> canvasModels;
	private String handtitle;
	private String handurl;
	private boolean isCheck=false;
	private boolean isFinish=false;
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public List<CanvasModel> getCanvasModels() {
		return canvasModels;
	}
	public void setCanvasModels(List<CanvasModel> canvasModels) {
		this.canvasModels = canvasModels;
	}
	public String getHandtitle() {
		return handtitle;
	}
	public void setHandtitle(String handtitle) {
		this.handtitle = handtitle;
	}
	
	public String getHandurl() {
		return handurl;
	}
	public void setHandurl(String handurl) {
		this.handurl = handurl;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	public boolean isFinish() {
		return isFinish;
	}
	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	
	
}
