/*
 * Holds a report summary: id, score and quality level as text, brand caption, car number, a count
 * of finished items and a creation time. Every field has a non-null default and is read and
 * written through plain accessors.
 */
package cn.melrivio.fyc.model;

@SuppressWarnings({ "unused" })
public class Report implements BaseType{
	private long id = 0L;
	// Kept as a String, so numeric ordering or arithmetic needs parsing first.
	private String score = "";
	private String qualityLevel = "";
	private String brandCaption = "";
	private String carNumber = "";
	private int finishItem = 0;
	// A long, unlike the String createTime in OrderModel, so callers must format it for display.
	private long createTime = 0L;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getQualityLevel() {
		return qualityLevel;
	}
	public void setQualityLevel(String qualityLevel) {
		this.qualityLevel = qualityLevel;
	}
	public String getBrandCaption() {
		return brandCaption;
	}
	public void setBrandCaption(String brandCaption) {
		this.brandCaption = brandCaption;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public int getFinishItem() {
		return finishItem;
	}
	public void setFinishItem(int finishItem) {
		this.finishItem = finishItem;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	
}
