/*
 * Collects fixed string identifiers for the app's pages and events; each constant's Chinese
 * comment names the screen or step it marks. They cover the vehicle inspection screens and
 * modules, order, print and upload screens, start and end markers for each inspection module,
 * three plate-application attribute names (carNum, userName, time) and four timing and timeout
 * names for GET and POST requests. The class holds only constants and has no behaviour.
 */
package cn.melrivio.fyc.util;

/**
 * The P_ prefix does not reliably mark a page: draftList and orderBeenList are described as pages
 * without it, and P_accidentLaserRanging describes a check step. Start and end markers come in
 * pairs such as conditionStart and conditionEnd, accidentStart and accidentEnd, dipStart and
 * dipEnd, fireStart and fireEnd, photoStart and photoEnd, and carTestStart and carTestEnd. Every
 * field is a static final String literal, so it is a compile-time constant copied into calling
 * classes, and changing a value means rebuilding those classes too.
 */
public class Umeng {
	/**
	 * 进入应用
	 */
	public static final String LAUNCHER = "P_launcher";
	/**
	 * 菜单栏
	 */
	public static final String MENU = "P_Menu";
	/**
	 * 查看草稿箱页面
	 */
	public static final String DRAFT_LIST = "draftList";
	/**
	 * 查看本地提交订单页面
	 */
	public static final String SUBMIT_LIST = "P_submittedList";
	/**
	 * 手写座席名页面
	 */
	public static final String HAND_WRITE = "P_handWrite";
	/**
	 * 手写时输入车牌页面
	 */
	public static final String CHEPAI = "P_chepai";
	/**
	 * 显示合同信息页面
	 */
	public static final String ORDER_DETAILS = "P_orderDetails";
	/**
	 * 查看车牌申请证明页面
	 */
	public static final String CAR_VOUCHERS = "P_carTestVouchers";
	/**
	 * 录入联系人信息页面
	 */
	public static final String CAR_CONTACT = "P_carTestContact";
	/**
	 * 录入车辆手续信息页面
	 */
	public static final String CAR_FORMALITY = "P_carTestFormality";
	/**
	 * 录入车辆定价信息页面
	 */
	public static final String CAR_PRIC = "P_carTestPric";
	/**
	 * 录入车辆配套信息页面
	 */
	public static final String CAR_CONFIG = "P_carTestConfig";
	/**
	 * 录入车辆基本信息
	 */
	public static final String CAR_BASE_INFO = "P_carTestBaseInfo";
	/**
	 * 车辆检测开始
	 */
	public static final String CAR_TEST_START = "carTestStart";
	/**
	 * 车辆检测结束
	 */
	public static final String CAR_TEST_END = "carTestEnd";
	/**
	 * 检测完成信息列表
	 */
	public static final String COMPLETE_LIST = "P_completeList";
	/**
	 * 车牌申请Carnum
	 */
	public static final String CAR_NUM = "carNum";
	/**
	 * 车牌申请userid
	 */
	public static final String USER = "userName";
	/**
	 * 车牌申请TIME
	 */
	public static final String TIME = "time";

	/**
	 * 查看车辆基本情况页面
	 */
	public static final String CAR_BASE_VOUCHERS = "P_carVouchers";
	/**
	 * 车身检测具体项过程页面
	 */
	public static final String CONDITION_GUISE = "P_conditionGuise";

	/**
	 * 存储视频和照片页面
	 */
	public static final String MYCAMER = "P_myCamera";
	/**
	 * 检测车身外观模块结束
	 */
	public static final String CONDITION_END = "conditionEnd";
	/**
	 * 检测车身外观模块开始
	 */
	public static final String CONDITION_START = "conditionStart";
	/**
	 * 车身外观，内部功能模块页面
	 */
	public static final String CONDITION_FUNCTION = "P_conditionFunction";
	/**
	 * 车身油漆表面检测页面
	 */
	public static final String CONDITION_PAINT_SURFACE = "P_conditionPaintSurface";
	/**
	 * 车身油漆图表页面
	 */
	public static final String PAINT_SURFACE_DRAW = "P_paintSurfaceDraw";
	/**
	 * 车身内部检测页面
	 */
	public static final String CONDITION_INTERIOR = "P_conditionInterior";
	/**
	 * 车身动力检测页面
	 */
	public static final String CONDITION_PERFORMANCE = "P_conditionPerformance";

	/**
	 * 检测车身骨架模块结束
	 */
	public static final String ACCIDENT_END = "accidentEnd";
	/**
	 * 检测车身骨架模块开始
	 */
	public static final String ACCIDENT_START = "accidentStart";
	/**
	 * 车身骨架检测页面
	 */
	public static final String ACCIDENT_SKELETON = "P_accidentSkeleton";
	/**
	 * 车身骨架全加固检测直接拖线或激光测距
	 */
	public static final String ACCIDENT_LASERRANGING = "P_accidentLaserRanging";
	/**
	 * 车身骨架全加固检测开关跨距或者补漆
	 */
	public static final String ACCIDENT_PAINT = "P_accidentPaint";
	/**
	 * 车身骨架全加固检测有无覆盖件盖板，发动机舱是否拖过
	 */
	public static final String ACCIDENT_COVER = "P_accidentCover";
	/**
	 * 电子版车检结果查询页面分享页面
	 */
	public static final String REPORT = "P_report";

	/**
	 * 电子版车检结果查询页面
	 */
	public static final String QR_DETECTION = "P_detection";
	/**
	 * 图片放大查看页面
	 */
	public static final String SHOW_BIG_IMAGE = "P_imageShow";
	/**
	 * 车身骨架全加固页面
	 */
	public static final String ACCIDENT_REINFORCEMENT = "P_accidentReinforcement";

	/**
	 * 动力中心小项页面
	 */
	public static final String DIP = "P_dip";

	/**
	 * 动力中心开始
	 */
	public static final String DIP_START = "dipStart";

	/**
	 * 动力中心结束
	 */
	public static final String DIP_END = "dipEnd";

	/**
	 * 动力中心手动页面
	 */
	public static final String CONDITION_ENGINE_MANUAL = "P_conditionEngineManual";

	/**
	 * 动力中心内窥镜页面
	 */
	public static final String CONDITION_ENGINE_INNERLOOK = "P_conditionEngine_innerLook";

	/**
	 * 动力中心obd页面
	 */
	public static final String CONDITION_ENGINE_OBD = "P_conditionEngineObd";

	/**
	 * 动力中心故障码页面
	 */
	public static final String DIP_FAULT = "P_dipFault";

	/**
	 * 火零开始
	 */
	public static final String FIRE_START = "fireStart";

	/**
	 * 火零结束
	 */
	public static final String FIRE_END = "fireEnd";

	/**
	 * 火零页面
	 */
	public static final String FIRE = "P_fire";

	/**
	 * 火零故障弹出页面
	 */
	public static final String FIRE_FAULT = "P_fireFault";

	/**
	 * 检测照片开始
	 */
	public static final String PHOTO_START = "photoStart";

	/**
	 * 检测照片结束
	 */
	public static final String PHOTO_END = "photoEnd";

	/**
	 * 检测照片页面
	 */
	public static final String CHECK = "P_check";

	/**
	 * 二维码页面
	 */
	public static final String QR_CODE = "P_qrCode";

	/**
	 * 上传
	 */
	public static final String UPLOAD = "upload";

	/**
	 * 上传图片页面
	 */
	public static final String UPLOAD_PHOTO = "P_uploadPhoto";

	/**
	 * 车辆预定页面
	 */
	public static final String ORDER_4S_QUERY = "P_order4SQuery";

	/**
	 * 预定记录处理页面
	 */
	public static final String ORDER_BEEN_LIST = "orderBeenList";
	/**
	 * 车辆预定子页面未检车界面
	 */
	public static final String ORDER_NOT_CHECK = "P_orderNotCheck";

	/**
	 * 车辆预定子页面便签页面
	 */
	public static final String ORDER_NOTE = "P_orderNote";

	/**
	 * 车辆预定子页面电子名片签字界面
	 */
	public static final String ORDER_DRA = "P_order_dra";
	/**
	 * 车辆预定确认提交弹框
	 */
	public static final String ORDER_START = "orderStart";

	/**
	 * 我的钱包支出明细
	 */
	public static final String RECHARGE = "P_recharge";

	/**
	 * 打印页面
	 */
	public static final String PRINTS = "P_prints";

	/**
	 * do_get请求接口时间
	 */
	public static final String DO_GET_REQUEST_TIME = "do_get_request_time";

	/**
	 * do_get请求接口超时
	 */
	public static final String DO_GET_REQUEST_TIMEOUT = "do_get_request_timeout";

	/**
	 * do_post请求接口时间
	 */
	public static final String DO_POST_REQUEST_TIME = "do_post_request_time";

	/**
	 * do_post请求超时
	 */
	public static final String DO_POST_REQUEST_TIMEOUT = "do_post_request_timeout";

	/**
	 * 图片浏览页面
	 */
	public static final String IMGAGE_PAGER = "P_imagePager";

	/**
	 * 里程表,车架号照片标注界面
	 */
	public static final String DRAW_PHOTO = "P_drawPhoto";
}
