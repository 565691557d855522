package cn.melrivio.fyc.model;

/**
 * VIN 照片识别的结果，由 gson 解析：vin 为车架号，register 为初次登记日期（秒，字符串）。
 */
public class GetDentifyVinModel {

	private String vin;
	/**
	 * A string of seconds; parse it before using it as a date.
	 */
	private String register;

	public String getVin() {
		return vin;
	}

	public String getRegister() {
		return register;
	}
}
