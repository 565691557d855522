/*
 * Holds a surface name with four int values named line, rect, oval and star, given together by the
 * only constructor and changed one at a time by setters; toString lists all five.
 */
package cn.melrivio.fyc.model;

public class Graphics implements BaseType {
	private String Surface="";
	private int line=0;
	private int rect=0;
	private int oval=0;
	private int star=0;
	
	
	/**
	 * With no no-argument constructor, every instance must supply all five values; the surface
	 * argument lands in the capitalised Surface field.
	 */
	public Graphics(String surface, int line, int rect, int oval, int star) {
		super();
		Surface = surface;
		this.line = line;
		this.rect = rect;
		this.oval = oval;
		this.star = star;
	}

	public String getSurface() {
		return Surface;
	}

	public void setSurface(String surface) {
		Surface = surface;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getRect() {
		return rect;
	}

	public void setRect(int rect) {
		this.rect = rect;
	}

	public int getOval() {
		return oval;
	}

	public void setOval(int oval) {
		this.oval = oval;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	@Override
	public String toString() {
		return "Graphics [Surface=" + Surface + ", line=" + line + ", rect="
				+ rect + ", oval=" + oval + ",star=" + star  + "]";
	}
	
	
	
}
