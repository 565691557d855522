package cn.melrivio.fyc.service;

/**
 * 本地广播常量类
 */
public class BroadcastReceiverAction {

    // 车辆连接obd上的蓝牙，说明此蓝牙的状态对应的外置蓝牙的类型
    public static final String LINK_OBD_BLUE_TOOTH_COMMAND = "link_obd_blue_tooth_command";

    // 车辆连接obd上的ckb的蓝牙
    public static final String BULETOOTH_LINK_SUCCESS = "buletooth_link_success";

    // 车辆断开obd上的ckb的蓝牙
    public static final String BULETOOTH_ERROR = "buletooth_error";

    // 开始获取车辆故障码
    public static final String RUN_ITEST_COMMAND = "run_itest_command";

    // 刷新车辆检测UI
    public static final String REFRESH_ITEST_UI = "refresh_itest_ui";

    // 动态数据PIDs获取成功了
    public static final String DYNAMIC_PIDS_DATA_SUCCESS = "dynamic_pids_data_success";

    // 动态数据PIDs出错了
    public static final String DYNAMIC_PIDS_DATA_ERROR = "dynamic_pids_data_error";

    // 动态数据PIDs获取失败了
    public static final String PIDS_ERROR = "pids_error";

}
