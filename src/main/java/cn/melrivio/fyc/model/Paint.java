/*
 * Holds one paint check item: its id, title and point count, a raw value, string and int results,
 * and a list of float readings. calcAverageValue reduces the readings to a two-decimal average
 * over a caller-given position count and to a peak reading. It stores both and sets intResult to
 * band 0, 1 or 2 according to the peak. The other members are plain accessors, so setIntResult can
 * overwrite that band directly.
 */
package cn.melrivio.fyc.model;

import java.util.ArrayList;

@SuppressWarnings({ "unused", "serial" })
public class Paint implements BaseType {
	private int id =0;
	private String title = "";
	private int points = 0;
	private boolean isAssigned = false;
	private String value = "";

	private String key = "";
	private int intResult = 0;
	private String strResult = "";
	
	private float averageValue = 0;  //平均值
	private float highestValue = 0;
	// Starts as an empty list. setValueList can replace it with any list, including null, and
	// calcAverageValue treats null the same as empty.
	private ArrayList<Float> valueList = new ArrayList<Float>();
	
	public Paint() {
		super();
	}
	
	public Paint(int id, String title, int points) {
		this.id = id;
		this.title = title;
		this.points = points;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public boolean isAssigned() {
		return isAssigned;
	}

	public void setAssigned(boolean isAssigned) {
		this.isAssigned = isAssigned;
	}

	public String getKey(){
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}


	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getIntResult() {
		return intResult;
	}

	public void setIntResult(int intResult) {
		this.intResult = intResult;
	}

	public String getStrResult() {
		return strResult;
	}

	public void setStrResult(String strResult) {
		this.strResult = strResult;
	}
	
	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public ArrayList<Float> getValueList() {
		return valueList;
	}

	public void setValueList(ArrayList<Float> valueList) {
		this.valueList = valueList;
	}

	public float getAverageValue() {
		return averageValue;
	}

	public void setAverageValue(float averageValue) {
		this.averageValue = averageValue;
	}

	public float getHighestValue() {
		return highestValue;
	}

	public void setHighestValue(float highestValue) {
		this.highestValue = highestValue;
	}
	
	// Sums every reading and divides by positionSum rather than by the list size. Example:
	// readings [120, -1, 380] with positionSum 4 give values 120, 0 and 380, a sum of 500, an
	// average of 125.0 and a peak of 380. With a non-empty list, positionSum of 0 makes the float
	// division give Infinity or NaN.
	public float calcAverageValue(int positionSum, boolean finishRestart){
		// These locals shadow the fields; the fields change only in setAverageResult at the end.
		float averageValue = 0;
		// The peak starts at 0, so negative readings never become the peak and an all-negative
		// list reports 0.
		float highestValue = 0;
		if(valueList != null && valueList.size()>0){
			int size = valueList.size();
			float sumValue = 0;
			for (int i = 0; i < size; i++) {
				// -1 counts as 0
				float value = 0;
				if(valueList.get(i)!=-1){
					value = valueList.get(i);
				}
				sumValue += value;
				if (value > highestValue) {
					highestValue = value;
				}
			}
			averageValue = sumValue / positionSum;
		}
		// round to two decimal places
		averageValue = averageValue*100;
		averageValue = Math.round(averageValue);
		averageValue = averageValue / 100;
		setAverageResult(averageValue, highestValue, finishRestart);
		return averageValue;
	}
	
	private void setAverageResult(float averageValue, float highestValue, boolean finishRestart) {
		this.averageValue = averageValue;
		this.highestValue = highestValue;
		// Bands by the peak, not by the average. Below 200 gives 0, 200 up to but not including
		// 350 gives 1, and 350 or more gives 2; a peak of 380 gives 2.
		if (highestValue < 200) {
			this.intResult = 0;
		}else if (highestValue >= 200 && highestValue < 350) {
			this.intResult = 1;
		}else if (highestValue >= 350) {
			this.intResult = 2;
		}
	}

	@Override
	public String toString() {
		return "Paint [id=" + id + ", title=" + title + ", points=" + points
				+ ", isAssigned=" + isAssigned + ", value=" + value
				+ ", intResult=" + intResult + ", strResult=" + strResult + "]";
	}

}
