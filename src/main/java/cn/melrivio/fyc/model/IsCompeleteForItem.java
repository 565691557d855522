/*
 * Pairs an item name with a boxed Boolean completion flag; the constructor replaces both defaults,
 * so passing null stores null and getIsCompelete returns it unboxed as null.
 */
package cn.melrivio.fyc.model;

public class IsCompeleteForItem implements BaseType {
	private String ItemName = "";
	private Boolean isCompelete = false;

	public IsCompeleteForItem(String itemName, Boolean isCompelete) {
		super();
		ItemName = itemName;
		this.isCompelete = isCompelete;
	}

	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String itemName) {
		ItemName = itemName;
	}

	public Boolean getIsCompelete() {
		return isCompelete;
	}

	public void setIsCompelete(Boolean isCompelete) {
		this.isCompelete = isCompelete;
	}

}
