/*
 * Carries the inputs of one valuation: year, month, city id, car model id, kilometer and province,
 * all held as Strings, plus one boolean flag. The only constructor requires all six Strings and
 * leaves the flag false until setChuang is called. Any field can be changed afterwards through its
 * setter.
 */
package cn.melrivio.fyc.model;

/**
 * 估值参数
 */
public class PriceParameterModel {
	
	private String year;
	private String month;
	private String cityId;
	private String carModelId;
	/**
	 * Held as text like year and month, so any numeric use needs parsing by the caller.
	 */
	private String kilometer;
	private String province;
	/**
	 * The constructor does not set this flag, so it starts false.
	 */
	private boolean isChuang;
	
	public PriceParameterModel(String year, String month, String cityId,
			String carModelId, String kilometer, String province) {
		super();
		this.year = year;
		this.month = month;
		this.cityId = cityId;
		this.carModelId = carModelId;
		this.kilometer = kilometer;
		this.province = province;
	}

	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCarModelId() {
		return carModelId;
	}
	public void setCarModelId(String carModelId) {
		this.carModelId = carModelId;
	}
	public String getKilometer() {
		return kilometer;
	}
	public void setKilometer(String kilometer) {
		this.kilometer = kilometer;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}

	public boolean isChuang() {
		return isChuang;
	}

	public void setChuang(boolean isChuang) {
		this.isChuang = isChuang;
	}

	
}
