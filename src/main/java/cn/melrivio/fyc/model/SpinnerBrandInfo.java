/*
 * Pairs a display text with a value for a choice list. toString returns the entries text, so
 * anything that renders items through toString shows that text. The value stays available through
 * getValue.
 */
package cn.melrivio.fyc.model;

public class SpinnerBrandInfo implements BaseType {
	private String entries = null;
	private String value = null;
	public SpinnerBrandInfo() {
		super();
		this.entries = "";
		this.value = "";
	}
	
	public SpinnerBrandInfo(String entries, String value) {
		this.entries = entries;
		this.value = value;
	}
	public String getEntries() {
		return entries;
	}
	public String getValue() {
		return value;
	}
	@Override
	public String toString() {
		return entries;
	}
}
