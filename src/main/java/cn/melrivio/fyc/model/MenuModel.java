/*
 * Serializable menu entry with a title, enabled and checked flags that start false, and a list of
 * Integer values; accessors only store or return.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private String title;
	private boolean isenabled=false;
	private boolean ischeck=false;
	/**
	 * Starts as an empty list; getMenusize returns this same list, so callers can add to it in
	 * place.
	 */
	private ArrayList<Integer> menusize=new ArrayList<Integer>();
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isenabled() {
		return isenabled;
	}
	public void setIsenabled(boolean isenabled) {
		this.isenabled = isenabled;
	}
	public boolean ischeck() {
		return ischeck;
	}
	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
	
	public ArrayList<Integer> getMenusize() {
		return menusize;
	}
	public void setMenusize(ArrayList<Integer> menusize) {
		this.menusize = menusize;
	}
	/**
	 * The list prints through ArrayList's own toString, for example menusize=[1, 2].
	 */
	@Override
	public String toString() {
		return "MenuModel [title=" + title + ", isenabled=" + isenabled
				+ ", ischeck=" + ischeck + ", menusize=" + menusize + "]";
	}
	
	
	
}
