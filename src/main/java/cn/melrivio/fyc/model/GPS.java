package cn.melrivio.fyc.model;

/**
 * 本地保存的一条定位记录，列表经 gson 转为 JSON 批量上传，字段名即 JSON 的 key（与 gps_upload 表的列名相同）。
 */
public class GPS {

	private String imei;
	private String longitude;
	private String latitude;
	/**
	 * Snake_case names are the JSON keys and match the gps_upload columns, so renaming changes the
	 * upload payload.
	 */
	private String gps_time;

	public GPS(String imei, String longitude, String latitude, String gps_time) {
		this.imei = imei;
		this.longitude = longitude;
		this.latitude = latitude;
		this.gps_time = gps_time;
	}
}
