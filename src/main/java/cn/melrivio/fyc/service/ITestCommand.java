/*
 * Holds the protocol constants for talking to the detection unit, such as request bytes, their
 * hex-string forms, the packet header and the command codes. Each instance describes one command
 * by its command string, description, module type, the actual command type to send, a byte buffer
 * and a loop flag. The static helpers build PID lookup tables from parallel string-array
 * resources, pairing entries by index with engine_obd_keys.
 */
package cn.melrivio.fyc.service;

import android.content.Context;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 检测单元通信指令
 */
public class ITestCommand {

    // 开始上传或者是停止上传 Code
    public static final int STOP_UPLOAD = 0;
    /**
     * Upload codes: 1 starts uploading and 0 stops it.
     */
    public static final int START_UPLOAD = 1;

    // 请求获取OBD样本数据
    public static final byte bGET_DY_DATA = 0x27;

    // 请求获取OBD pids
    public static final byte bGET_SUPPORTED_DY_PID = 0x25;

    // 请求获取当前故障码
    public static final byte bGET_FR_DATA = 0x28;

    // 包头
    public static final byte[] pheadBytes = new byte[] { 0x55, (byte) 0xAA };

    // pheadString
    public static final String pheadString = "55aa";

    // webservice
    public static final int WEBSERVICE = 101;

    // 上位机请求obd数据PID
    public static final String GET_DY_DATA = "27";

    //上位机请求obd查询pid
    public static final String GET_SUPPORTED_DY_PID = "25";

    //上位机请求故障码
    public static final String GET_FR_DATA = "28";
    /**
     * 1-->请求obd 数据
     */
    public final static int CMD_CODE_GET_DYNAMIC_PIDS = 1;

    /**
     * 2-->请求动态数据PID对应的数据值
     */
    public final static int CMD_CODE_GET_DYNAMIC_DATA = 2;

    /**
     * 3-->请求故障数据(故障码)
     */
    public final static int CMD_CODE_GET_FROZEN_DATA = 3;

    /**
     * The constructor always sets this to a new empty list, so subclasses can append to it without
     * a null check.
     */
    protected ArrayList<Byte> buff = null;
    // 发送出去的指令字符串
    protected String cmd = null;

    private Context context;

    /**
     * Starts false and changes only through setLoopCommand.
     */
    private boolean isLoopCommand = false;

    public void setLoopCommand(boolean loopCommand){
        this.isLoopCommand = loopCommand;
    }

    /**
     * @return 是否是循环指令
     */
    public boolean getLoopCommand(){
        return isLoopCommand;
    }

    /**
     * @return 获取ITestCommand 指令
     */
    public String getCmd() {
        return cmd;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // 客户端描述指令的作用的字符串
    protected String desc = null;

    public String getDesc() {
        return desc;
    }

    // 设置当前的模块类型，例如obd模块
    protected String resType = null;

    // 真正应该发送的蓝牙命令的
    protected String impType = null;

    /**
     * All four strings are stored exactly as given, including nulls.
     */
    public ITestCommand(String cmd, String desc, String resType, String impType) {

        this.cmd = cmd;
        this.desc = desc;
        this.resType = resType;
        buff = new ArrayList<>();

        this.impType = impType;
    }

    /**
     * @return 客户端（安卓）的OBD样本map key
     */
    public static HashMap<Byte, String> getCkbPidsMap(Context context) {
        // engine_obd_keys and engine_obd_pids are parallel: entry i of one pairs with entry i of
        // the other, and the loop runs over the key count, so the pids array must be at least as
        // long or indexing throws.
        String[] pidS = context.getResources().getStringArray(R.array.engine_obd_keys);
        String[] pidsStrings = context.getResources().getStringArray(R.array.engine_obd_pids);
        HashMap<Byte, String> ckbPidsMaps = new HashMap<>();
        for (int i = 0, count = pidS.length; i < count; i++) {
            String pidString = pidS[i];
            // Only the first decoded byte is used; a pids entry "0C" would map byte 0x0C to the
            // key at the same index, and a repeated byte keeps the last key.
            byte pidByte = Utils.hexStringToBytes(pidsStrings[i])[0];
            ckbPidsMaps.put(pidByte, pidString);
        }
        return ckbPidsMaps;
    }

    /**
     * @return obd 样本的单位
     */
    public static HashMap<String, String> getCkbPidsUnitsMap(Context context) {
        // Pairs key names with units by index; a duplicate key name keeps the unit at its last
        // index.
        String[] pidS = context.getResources().getStringArray(R.array.engine_obd_keys);
        String[] pidsUnitsStrings = context.getResources().getStringArray(R.array.engine_obd_pids_unit);
        HashMap<String, String> ckbPidsMaps = new HashMap<>();
        for (int i = 0, count = pidS.length; i < count; i++) {
            String pidString = pidS[i];
            String pidsUnitString = pidsUnitsStrings[i];
            ckbPidsMaps.put(pidString, pidsUnitString);
        }
        return ckbPidsMaps;
    }


    /**
     * @return 样本数据的界限
     */
    public static HashMap<String, String> getCkbPidsEdgeMap(Context context) {
        // Edge values are kept as raw strings, paired with key names by index in the same way as
        // the units.
        String[] pidS = context.getResources().getStringArray(R.array.engine_obd_keys);
        String[] pidsUnitsStrings = context.getResources().getStringArray(R.array.engine_obd_pids_value_edge);
        HashMap<String, String> ckbPidsMaps = new HashMap<>();
        for (int i = 0, count = pidS.length; i < count; i++) {
            String pidString = pidS[i];
            String pidsUnitString = pidsUnitsStrings[i];
            ckbPidsMaps.put(pidString, pidsUnitString);
        }
        return ckbPidsMaps;
    }

    /**
     * @return 获取客户端定义的OBD样本 pids
     */
    public static ArrayList<Byte> getCkbPids(Context context) {
        // The list follows the resource array order and may hold duplicates, since each entry
        // contributes the first byte of its decoded hex string.
        String[] pidsS = context.getResources().getStringArray(R.array.engine_obd_pids);
        ArrayList<Byte> ckbPids = new ArrayList<>();
        for (String s : pidsS) {
            ckbPids.add(Utils.hexStringToBytes(s)[0]);
        }
        return ckbPids;
    }
}
