/*
 * Holds every server endpoint as a constant made by appending a path to HOST. The constants are
 * grouped by area: session and user, orders, reports, OCR and signature, dictionaries and vehicle
 * lookups, and payment. Because CkbRestClient also builds its base from HOST, changing HOST moves
 * all endpoints at once.
 */
package cn.melrivio.fyc.http;

/**
 * 服务器接口地址。所有接口都在同一个主机 HOST 下。
 */
public final class RequestUrl {

	/** API 主机 */
	public static final String HOST = "http://api.fyc.example";

	// 会话、用户、应用
	public static final String API_TOKEN = HOST + "/api/token";
	/**
	 * The paths follow an /api/area/action shape, so adding an endpoint means one more
	 * HOST-plus-path constant in the matching group.
	 */
	public static final String LOGIN = HOST + "/api/user/login";
	public static final String GET_USER_INFO = HOST + "/api/user/info";
	public static final String GET_USER_AUTHORITY = HOST + "/api/user/authority";
	public static final String GET_MANAGEMENT = HOST + "/api/user/management";
	public static final String GET_USER_QR = HOST + "/api/user/qr";
	public static final String UPGRADE_CHECK_URL = HOST + "/api/app/upgrade";
	/** 允许使用的应用列表（GetAppLibraryTask） */
	public static final String GET_APP_LIBRARY = HOST + "/api/app/library";

	// 订单
	public static final String GET_ORDER_LIST = HOST + "/api/order/list";
	public static final String ORDER_BUSY = HOST + "/api/order/busy";
	public static final String ORDER_SET_STATUS = HOST + "/api/order/status";
	public static final String CLOSE_ORDER = HOST + "/api/order/close";
	public static final String ORDER_NOTE = HOST + "/api/order/note";
	public static final String UP_ORDER_TIME = HOST + "/api/order/time";
	public static final String NOT_ORDER_INFO = HOST + "/api/order/notcheck";
	public static final String ORDER_GET_REFUSED = HOST + "/api/order/refuse";
	public static final String ASSIGN_ORDER = HOST + "/api/order/assign";
	public static final String GET_OPERATION_LOG = HOST + "/api/order/log";
	public static final String GET_USER_DETECTION = HOST + "/api/order/track";
	public static final String UPLOAD_CHECK_START_URL = HOST + "/api/order/start";
	public static final String PAYMENT_ADVANCE = HOST + "/api/order/prepay";
	/** 检测/上传前确认工单，必要时分配新单号（CheckOrderTask） */
	public static final String CHECK_ORDER = HOST + "/api/order/check";
	/**
	 * The GPS constants follow the order constants but live under their own /api/gps path.
	 */
	public static final String ORDER_SET_GPS = HOST + "/api/gps/position";
	public static final String APP_GPS = HOST + "/api/gps/batch";

	// 检测报告（CONDITION_PUBLISH 后面直接拼 "&imei="，所以自带 "?"）
	public static final String CONDITION_PUBLISH = HOST + "/api/condition/publish?v=1";
	public static final String GET_CONDITION_INFO = HOST + "/api/condition/info";
	public static final String GET_CONDITION_LIST = HOST + "/api/condition/list";
	public static final String GET_CONDITION_COUNT = HOST + "/api/condition/count";
	public static final String GET_ALL_COUNT = HOST + "/api/condition/count_all";
	public static final String GET_DRAFT_ONLINE = HOST + "/api/condition/draft";

	// 照片识别、签名
	public static final String UPLOAD_VIN_PHOTO = HOST + "/api/ocr/vin";
	public static final String UPLOAD_CAR_PHOTO = HOST + "/api/ocr/idcard";
	public static final String UPLOAD_ELECTRONIC = HOST + "/api/report/signature";

	// 字典、查询
	public static final String GET_DEPT_BY_CITY = HOST + "/api/dict/depts";
	/** 部门的顾问列表（GetAdvisersListTask） */
	public static final String GET_ADVISERS_BY_DEPT = HOST + "/api/dict/advisers";
	public static final String GET_CITYLIST = HOST + "/api/dict/cities";
	public static final String GET_VIN_MSG = HOST + "/api/vin/config";
	public static final String GET_CAR_INFO_VIN = HOST + "/api/vin/detail";
	public static final String GET_CARPLATE = HOST + "/api/vin/plate";
	public static final String QUERY_FOUR_SHOP = HOST + "/api/vin/fours";
	public static final String GET_REPAIR = HOST + "/api/vin/repair";
	/**
	 * The two price endpoints share the /api/price prefix and differ only in the last path
	 * segment.
	 */
	public static final String GET_PRICE = HOST + "/api/price/base";
	public static final String GET_PRICE_FAIR = HOST + "/api/price/fair";
	public static final String GET_QRCODE = HOST + "/api/voucher/check";

	// 余额、报告支付
	public static final String GET_DEPT_BALANCE = HOST + "/api/pay/balance";
	public static final String GET_PAY_INSURE = HOST + "/api/pay/report";
	public static final String SUBMIT_PAY_INSURE = HOST + "/api/pay/submit";

	/**
	 * Private constructor: the class only holds constants and cannot be instantiated.
	 */
	private RequestUrl() {
	}
}
