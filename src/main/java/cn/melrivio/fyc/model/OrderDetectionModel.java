package cn.melrivio.fyc.model;

/**
 * 检测员定位轨迹中的一点（GET_USER_DETECTION 返回的 staffGps 数组元素），由 gson 解析。
 * 即 GPS 上传的记录，字段名即 JSON 的 key。
 */
public class OrderDetectionModel {

	/**
	 * No accessors. The snake_case names must match the JSON keys for gson to fill them.
	 */
	private String imei;
	private String longitude;
	private String latitude;
	private String gps_time;
}
