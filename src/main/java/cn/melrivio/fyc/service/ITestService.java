/*
 * Runs in the background and drives an OBD adapter over a Bluetooth RFCOMM serial-port link,
 * turning app broadcasts into connect and diagnostic-command work and replying with broadcasts.
 * The runReceiver turns the "link_obd_blue_tooth_command" and "run_itest_command" broadcasts into
 * messages for ServiceHandler, which runs on its own HandlerThread. That thread connects through
 * initializeBT and startDevice, then runs commands through runCommandWorker and runITestCommand.
 * Each request goes out through sendCmdLaunch, and each reply frame is read by getRespLaunch and
 * readHexResult. The socket streams, mState, the receive buffer, the current command and
 * GlobalInfo.supportedDyPid are shared state. A "25" query fills supportedDyPid, which the "27 00"
 * and "28 00" requests then read.
 */
package cn.melrivio.fyc.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.ObdData;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import com.cnlaunch.dbs.SearchIdUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ITestService extends Service{
	
	
	public static final String EXTRA_BLUE_TOOTH_NAME = "blue_tooth_name";
	public static final String EXTRA_BLUE_TOOTH_ADDRESS = "blue_tooth_address";
    public static final String EXTRA_CMD_CODE = "cmd_code";
    /**
     * Action strings kept as public static fields; this class only registers for the two literal
     * actions in registBroadcast.
     */
    public static String RunITestCommand = "com.tontwo.android.runITestCommand"; 
    public static String ITestBuleErrorAction = "com.tontwo.android.ITestBlueError"; 
	private static final String TAG = "ITestService";
	
	/**
	 * Message codes for ServiceHandler.what; only CLOSE_SOCKET, LINK_OBD_BLUETOOTH, RUN_COMMAND
	 * and RUN_COMMAND_ONCE do work in handleMessage.
	 */
	public static final int MESSAGE_CLOSE_SOCKET = 5;
	public static final int MESSAGE_LINK_OBD_BLUETOOTH = 1;
	public static final int MESSAGE_RUN_COMMAND = 2;
	public static final int MESSAGE_STATE_CHANGE = 3;
	public static final int MESSAGE_SHOW_DATA = 4;
	public static final int MESSAGE_RUN_COMMAND_ONCE = 10;
	public static final int MESSAGE_INIT_OBDNUM = 6;
	
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Number of valid bytes that readHexResult has put into buffB for the latest reply frame.
	 */
	protected int buffI;
	/**
	 * Receive buffer allocated with 500 bytes in onCreate; a frame is at most 3 header bytes plus
	 * a length byte of up to 255, so 258 bytes, which fits.
	 */
	protected byte[] buffB = null;
	
	
	//界面状态
	public static final int STATE_NONE = 0;       
    public static final int STATE_LISTEN = 1;   
    public static final int STATE_CONNECTING = 2; 
    public static final int STATE_CONNECTED = 3;  
    public static final int STATE_INITIALIZED = 4;
    /**
     * Written through setState, or directly in initializeBT; runCommandWorker reads it to decide
     * whether to initialize, connect or send.
     */
    private int mState = STATE_NONE;
    
    
    /**
     * Set to true by close; nothing in this class reads it back.
     */
    protected boolean stop = false;
	/**
	 * When set, it receives a MESSAGE_STATE_CHANGE with the new state in arg1 on every setState
	 * call.
	 */
	protected static Handler mainHandler=null;
	protected BluetoothDevice dev = null; 
	protected BluetoothSocket sock = null;
	protected InputStream in = null;
	protected OutputStream out = null;
	protected ServiceHandler serviceHandler;
	public static String devString;
	protected HandlerThread handlerThread;	
	/**
	 * Standard Bluetooth Serial Port Profile UUID used to open the RFCOMM channel.
	 */
	private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	//当前要执行的命令，收到新命令的广播时被替换
	private ITestCommand ITestActivity=null;
	
	/**
	 * Runs on handlerThread's looper, so the blocking socket connect, write and read calls stay
	 * off the main thread and run one message at a time.
	 */
	public class ServiceHandler extends Handler{
		
		public ServiceHandler(){
		}
		
		public ServiceHandler(Looper looper){
			super(looper);
		}
		
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				break;
			case ITestService.MESSAGE_CLOSE_SOCKET:
				Log.e(TAG, "MESSAGE_CLOSE_SOCKET: " + msg.what);
				ITestService.this.close();
				break;
			// Name and address are checked again here because this message can be sent without
			// going through the receiver's checks.
			case ITestService.MESSAGE_LINK_OBD_BLUETOOTH:
				Bundle data = msg.getData();
				if (data != null) {
					String bluetoothName = data.getString(EXTRA_BLUE_TOOTH_NAME);
					String bluetoothAddress = data.getString(EXTRA_BLUE_TOOTH_ADDRESS);
					if (!TextUtils.isEmpty(bluetoothName) && !TextUtils.isEmpty(bluetoothAddress)) {
						ITestService.this.initializeBT(ITestService.this, bluetoothName, bluetoothAddress);
					}
				}
				break;
			case ITestService.MESSAGE_RUN_COMMAND_ONCE:
				ITestCommand nowCommand = (ITestCommand)msg.obj;
				ITestService.this.runCommandWorker(nowCommand, ITestService.this);
				break;
			// The command in msg.obj is replaced by the ITestActivity field, so the most recently
			// broadcast command runs; nothing runs if that field is null.
			case ITestService.MESSAGE_RUN_COMMAND:
				Log.e(TAG, "-------------------RUN_COMMAND start---------------------------- ");
				ITestCommand command = (ITestCommand)msg.obj;
				if (ITestService.this.ITestActivity!=null) {
					command = ITestService.this.ITestActivity;
					ITestService.this.runCommandWorker(command, ITestService.this);
					this.obtainMessage(msg.what, command);
					
				}
				Log.e(TAG, "-------------------RUN_COMMAND over---------------------------- ");
				break;
			// Code 101 has no constant and is only logged.
			case 101://外部广播转交的消息，只记录日志
				Log.e(TAG, "外部发送广播，由后台服务器执行");
				break;
			default:
				break;
			}
		}
	}
	
	public class TestBinder extends Binder{
		public ITestService getService(){
			return ITestService.this;
		}
	}
	
	private final IBinder mBinder = new TestBinder();
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate");
		// The SearchIdUtils instance is not stored; the packing and PID-decoding calls below are
		// static.
		new SearchIdUtils(this);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The handler thread must be started before getLooper is called, and the ServiceHandler
		// must exist before registBroadcast, because the receiver posts to serviceHandler.
		handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		serviceHandler = new ServiceHandler(handlerThread.getLooper());
		mState = STATE_NONE;
		// Receive buffer and its fill count start empty; readHexResult resets buffI on every read
		// anyway.
		buffB = new byte[500];
		buffI = 0;
		setState(STATE_NONE);
		registBroadcast();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	
	/*接收连接蓝牙和执行命令的广播，交给后台线程处理*/
	public BroadcastReceiver runReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			//判断该广播是不是发送新的命令，如果是就终止现在所有的命令
			String action = intent.getAction();
			// getAction and getExtras are dereferenced without null checks, so every broadcast of
			// these actions needs an action and extras.
			if (action.equals("link_obd_blue_tooth_command")) {
				Bundle data = intent.getExtras();
				String bluetoothName = data.getString(EXTRA_BLUE_TOOTH_NAME);
				String bluetoothAddress = data.getString(EXTRA_BLUE_TOOTH_ADDRESS);
				if (TextUtils.isEmpty(bluetoothName) || TextUtils.isEmpty(bluetoothAddress)) {
					ITestService.this.BluetoothError();
					return;
				}
				Message message = ITestService.this.serviceHandler.obtainMessage();
				message.what = ITestService.MESSAGE_LINK_OBD_BLUETOOTH;
				Bundle bundle = new Bundle();
				bundle.putString(EXTRA_BLUE_TOOTH_NAME, bluetoothName);
				bundle.putString(EXTRA_BLUE_TOOTH_ADDRESS, bluetoothAddress);
				message.setData(bundle);
				message.sendToTarget();
			}else if (action.equals("run_itest_command")) {
				Bundle data = intent.getExtras();
				if (!data.containsKey(EXTRA_CMD_CODE)) {
					return;
				}
				int code = data.getInt(EXTRA_CMD_CODE);
				Log.i(TAG, "BroadcastReceiver code=" + code);
				// Drops any RUN_COMMAND still queued so that only the newest request runs; the
				// message sent below runs whatever ITestActivity holds when it is handled.
				ITestService.this.serviceHandler.removeMessages(ITestService.MESSAGE_RUN_COMMAND);
				// Code 3 builds "28" plus the "message" extra (freeze-frame read, run once), code
				// 1 builds "25" (supported PID query), and code 2 builds "27" plus the extra
				// (dynamic data, loop flag true). Other codes only clear the queue.
				if(code == 3){
					Message m = ITestService.this.serviceHandler.obtainMessage();
					String cmd = data.getString("message");
		    		m.what =  MESSAGE_RUN_COMMAND;
		    		ITestService.this.ITestActivity = new ITestCommand("28" + cmd, "读冻结帧数据", "", "");
		    		ITestService.this.ITestActivity.setLoopCommand(false);
		    		m.obj = ITestService.this.ITestActivity;
		    		m.sendToTarget();
				}else if (code == 1) {			
					Message m = ITestService.this.serviceHandler.obtainMessage();
		    		m.what =  MESSAGE_RUN_COMMAND;
		    		m.arg1 = 1;
		    		ITestService.this.ITestActivity = new ITestCommand("25", "查询车辆支持的动态数据流PID", "", "");
		    		m.obj = ITestService.this.ITestActivity;
		    		ITestService.this.ITestActivity.setLoopCommand(false);
		    		m.sendToTarget();
				}else if (code == 2) {
					Message m = ITestService.this.serviceHandler.obtainMessage();
		    		String cmd = data.getString("message");
		    		m.what =  MESSAGE_RUN_COMMAND;
		    		ITestService.this.ITestActivity = new ITestCommand("27" + cmd, "读动态数据", "", "");
		    		ITestService.this.ITestActivity.setLoopCommand(true);
		    		m.obj = ITestService.this.ITestActivity;
		    		m.sendToTarget();
				}
			}
		}
	};
	
	
	/**
     * 关闭蓝牙当前的连接
     */
    @Override
    public void onDestroy() {
    	// Pending command messages are removed before the socket is closed, so none is handled
    	// against the closed streams.
    	serviceHandler.removeMessages(MESSAGE_RUN_COMMAND);
    	serviceHandler.removeMessages(MESSAGE_RUN_COMMAND_ONCE);
    	Log.e(TAG, "close关闭");
    	close();
    	unregistBroadcast();
    	super.onDestroy();
    }
	
    
	/**
	 * Checks the adapter, that Bluetooth is on, the stored device string and that the device is
	 * bonded; only when all pass does it set STATE_INITIALIZED without connecting. Each failure
	 * sets STATE_NONE and returns false.
	 */
	public boolean initializeBT(Context context){
    	
    	if (mBluetoothAdapter==null) {
    		showMessage("This device does not support bluetooth");
    		setState(STATE_NONE);
    		return false;
		}
    	if (!mBluetoothAdapter.isEnabled()) {
    		showMessage("Bluetooth disabled");
    		setState(STATE_NONE);
			return false;
		}
    	devString = this.getDevString();
    	if (TextUtils.isEmpty(devString)) {
    		showMessage("请先选择蓝牙设备");
    		setState(STATE_NONE);
			return false;
		}
    	dev = mBluetoothAdapter.getRemoteDevice(devString);
    	if (dev==null || dev.getBondState()!=BluetoothDevice.BOND_BONDED) {
    		showMessage("蓝牙设备不存在或未配对");
    		setState(STATE_NONE);
    		return false;
		}else {
			mState=STATE_INITIALIZED;
			showMessage("蓝牙连接："+devString);
			return true;
		}
    	
    }
	
	/**
	 * Used for an explicit link request: after checking the adapter and the address, it opens the
	 * socket right away and broadcasts success with the device name, or an error, depending on the
	 * state startDevice leaves behind. It returns true whenever the early checks pass, even when
	 * the connect fails.
	 */
	public boolean initializeBT(Context context,String bluetoothName,String bluetoothAddress){
	    	
    	if (mBluetoothAdapter==null) {
    		showMessage("This device does not support bluetooth");
    		setState(STATE_NONE);
    		return false;
		}
    	if (!mBluetoothAdapter.isEnabled()) {
    		showMessage("Bluetooth disabled");
    		setState(STATE_NONE);
			return false;
		}
    	if (TextUtils.isEmpty(bluetoothAddress)) {
    		showMessage("请先选择蓝牙设备");
    		setState(STATE_NONE);
			return false;
		}

    	dev = mBluetoothAdapter.getRemoteDevice(bluetoothAddress);
    	mState=STATE_INITIALIZED;
		showMessage("蓝牙连接："+bluetoothName);
    	if (mState!=STATE_CONNECTED) {
			startDevice();
		}
		if (mState==STATE_CONNECTED) {
			BluetoothSuccess(bluetoothName);
		}else{
			BluetoothError();
		}
		return true;
    }
	
	
	 /**
     * 必要时先建立连接，再执行命令
     * @param nowCommand 要执行的命令
     * @param context 
     */
	public synchronized void runCommandWorker(ITestCommand nowCommand,Context context){
		try {
			Log.e(TAG, "runCommandWorker_new所执行的方法里面cmd是："+nowCommand.getCmd());
			// From STATE_NONE it first tries the stored-device initializer; on failure it
			// broadcasts "buletooth_error" and sends nothing.
			if (mState==STATE_NONE) {
				if (!initializeBT(context)) {
					Intent intent = new Intent();
				    intent.setAction("buletooth_error");
				    sendBroadcast(intent);
					return;
				}
			}
			if (mState!=STATE_CONNECTED) {
				startDevice();
			}
			// The command runs only if the connect above reached STATE_CONNECTED; otherwise
			// startDevice has already broadcast the error.
			if (mState==STATE_CONNECTED) {
				runITestCommand(nowCommand.getCmd(),context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 与已选的设备建立RFCOMM连接
	 */
	protected synchronized void startDevice(){
		
		UUID uuid = UUID.fromString(SPP_UUID);
		try {
			// API 10 and later use the insecure socket, which does not require an authenticated
			// link; older versions fall back to the secure one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				sock = dev.createInsecureRfcommSocketToServiceRecord(uuid);
            }else {
            	sock = dev.createRfcommSocketToServiceRecord(uuid);
			}
			setState(STATE_CONNECTING);
			try {
				// connect blocks the handler thread until it succeeds or fails; streams are taken
				// only after success, and then the state becomes CONNECTED.
				sock.connect();
				in = sock.getInputStream();
				out = sock.getOutputStream();
				setState(STATE_CONNECTED);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed connect closes the socket, which resets the state to STATE_NONE, and
				// clears the pending command messages through BluetoothError.
				this.close();
				Log.e(TAG, "蓝牙尝试连接错误");
				BluetoothError();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			Log.e(TAG, "蓝牙尝试连接错误");
			BluetoothError();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, "蓝牙尝试连接错误");
			BluetoothError();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "蓝牙尝试连接错误");
			BluetoothError();
		}
		
	}
	
	/**
	 * 停止程序和Socket
	 */
	public void close(){
		try {
			Log.i("ITestService","the socket is closed in the close()");
			stop=true;
			if (in!=null) {
				in.close();
			}
			in=null;
			if (out!=null) {
				out.flush();
				out.close();
				out=null;
			}
			if (sock!=null) {
				sock.close();
				sock=null;
			}
			setState(STATE_NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Only logs the text, and from the handler thread logs that thread's id; nothing is shown on
	 * screen.
	 */
	public void showMessage(String msg){
		Log.e(TAG, msg);
		Handler  handler2=null;
		handler2=this.serviceHandler;
		handler2.post(new Runnable(){
			@Override
			public void run() {
				Log.out("in the ITestService's showMessage2:"+Thread.currentThread().getId()+" handler:"+serviceHandler.toString());
			}
		});
	}
	
	/**
     * 页面状态设置
     * @param state 
     */
    private synchronized void setState(int state) {
        mState = state;
        if (mainHandler!=null){
        	 mainHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }
    
    private synchronized void informRefresh(String cmdHex,String data){
    	sendBroadUpdateUI(cmdHex, data);
    }
    
	/**
     * 页面状态获取
     * @return   mState
     */
    public synchronized int getState() {
    	
        return mState;
    }
	
	/**
	 * Dispatches on the first two hex characters: "25" queries the supported PIDs, "27" reads
	 * dynamic data, and "28" reads freeze frames. cmd[0] is the function byte passed to
	 * sendCmdLaunch. For "27" and "28", cmdHex needs at least four characters; a shorter one
	 * throws StringIndexOutOfBoundsException, which runCommandWorker catches.
	 */
	public synchronized void runITestCommand(String cmdHex,Context context){
		
		
		if (TextUtils.isEmpty(cmdHex)) {
			return;
		}
		byte[] cmd = Utils.hexStringToBytes(cmdHex);
		byte[] data = null;
		if (cmdHex.substring(0, 2).equalsIgnoreCase("25")) {
			//查询车辆支持的动态数据流PID
			byte[] data_ = new byte[0];
    		this.sendCmdLaunch(cmd[0], data_);
    		data = getRespLaunch();
    		// Keeps the reply bytes from index 4 up to, but not including, the last byte. An
    		// 8-byte reply, for example, keeps bytes 4 to 6, which is 3 PIDs. A reply of 5 bytes
    		// or fewer clears the list.
    		GlobalInfo.supportedDyPid = data.length > 5 ? Arrays.copyOfRange(data, 4, data.length - 1) : new byte[0];
    		if (data.length > 0) {
    			String toStr = Utils.bytesToHexString(data);
    			ConfigHelper mConfigHelper = ConfigHelper.getInstance(context);
    			mConfigHelper.saveKey(ConfigHelper.CONFIG_KEY_PIDS, toStr);
			}
		} else if (cmdHex.substring(0, 2).equalsIgnoreCase("27")) {
			// Subcode "00" reads every supported PID; if the list is still empty, it queries "25"
			// first and filters the result.
			if (cmdHex.substring(2, 4).equalsIgnoreCase("00")) {
				int supportedDyPidLen=GlobalInfo.supportedDyPid.length;
				if (supportedDyPidLen<1) {
					byte[] data_ = new byte[0];
					this.sendCmdLaunch(Utils.hexStringToBytes("25")[0], data_);
		    		byte[] received_data = getRespLaunch() ;
		    		if (received_data.length>5) {
		    			String dataStr = Utils.bytesToHexString(received_data);
		    			// Hex-string form of the same slice as above: skipping 8 characters drops
		    			// the first 4 bytes, and dropping the last 2 characters drops the final
		    			// byte.
		    			String resultData = dataStr.substring(8,dataStr.length()-2);	
		    			List<String> allDyPidList = Arrays.asList(context.getResources().getStringArray(R.array.engine_obd_pids));
		    			StringBuilder allDyPids = new StringBuilder();
		    			int ss = resultData.length();
		    			//每个PID占两个十六进制字符
		    			for (int i = 0; i < ss-1; i += 2) 
		    			{
							String item = resultData.substring(i,i+2);
							if (allDyPidList.contains(item.toUpperCase())) 
							{
								allDyPids.append(item);
							}
						}
		    	       String tempStr = allDyPids.toString();
		    	       byte[] tempArr = Utils.hexStringToBytes(tempStr);
		    	       Log.e(TAG, "Data.currentDyData = "+tempStr);
		    	       ConfigHelper mConfigHelper = ConfigHelper.getInstance(context);
		    	       mConfigHelper.saveKey(ConfigHelper.CONFIG_KEY_PIDS, tempStr);
		    	       GlobalInfo.supportedDyPid=tempArr;
	    			   supportedDyPidLen=GlobalInfo.supportedDyPid.length;
	    			   // If no reported PID is in the resource list, "pids_error" is broadcast and
	    			   // nothing is sent.
	    			   if (supportedDyPidLen<1){
							Intent intent = new Intent();
						    intent.setAction("pids_error");
						    sendBroadcast(intent);
							return;
						}
		    		} else {
		    			Intent intent = new Intent();
					    intent.setAction("pids_error");
					    sendBroadcast(intent);
					    return;
					}
				}
				byte[] tempGlobalInfoB = new byte[supportedDyPidLen];
				System.arraycopy(GlobalInfo.supportedDyPid, 0, tempGlobalInfoB, 0, tempGlobalInfoB.length);
				this.sendCmdLaunch(cmd[0], tempGlobalInfoB);
				data=this.getRespLaunch();
				if (data.length > 0) {
					String dataStr = Utils.bytesToHexString(data);
					Log.i("ITestService","Data.currentDyData = " + dataStr);
					ConfigHelper mConfigHelper = ConfigHelper.getInstance(context);
					// Every non-empty raw reply is stored under its own timestamped key, so a new
					// key is added on each read.
					mConfigHelper.saveKey("receiver_data_" + System.currentTimeMillis(), dataStr);
					HashMap<String, ObdData> result =  new HashMap<String, ObdData>();
					HashMap<Byte, String> supportedDyPidMap =  ITestCommand.getCkbPidsMap(context);
					HashMap<String, String> unitsMap = ITestCommand.getCkbPidsUnitsMap(context);
					HashMap<String, String> edgMap = ITestCommand.getCkbPidsEdgeMap(context);
					String[] valueArr = context.getResources().getStringArray(R.array.funciton_two_select_values);
					int hh = 0;
					// hh counts every supported PID, including those missing from the map, so each
					// value's offset follows its position in the request. Each value takes 4 bytes
					// (8 hex characters) after the 4-byte header: hh=1 reads characters 8 to 16,
					// and hh=3 reads characters 24 to 32.
					for (byte pid : GlobalInfo.supportedDyPid) {
						hh++;
						if (supportedDyPidMap.containsKey(pid)) {
							int st = 8 + (hh - 1) * 2 * 4;
							int ed = st + 8;
							String tt = dataStr.substring(st , ed);
							String pidName = supportedDyPidMap.get(pid);
							ObdData itemData = new ObdData();
							byte[] tempt = Utils.hexStringToBytes(tt);
							float itemvalue = Float.valueOf(SearchIdUtils.getPidValue(pid, tempt));
							itemData.setValue(itemvalue);
							// The edge entry has the form "min|max"; a value outside that range
							// gets valueArr[1], and a value inside it, bounds included, gets
							// valueArr[0].
							String tempEdg = edgMap.get(pidName);
							int indexEd = tempEdg.indexOf("|");
							String minS = tempEdg.substring(0, indexEd);
							String maxS = tempEdg.substring(indexEd +1, tempEdg.length());       
							float min = Float.valueOf(minS).floatValue();
							float max = Float.valueOf(maxS).floatValue();
							if (itemvalue < min || itemvalue > max) {
								 itemData.setResult(valueArr[1]);
							}else {
								 itemData.setResult(valueArr[0]);
								}
							itemData.setUnit(unitsMap.get(pidName));       
							result.put(pidName, itemData);
						 }
					 }
					 Intent intent = new Intent();
					 intent.setAction("dynamic_pids_data_success");
					 // The map of PID name to ObdData is sent as a Serializable extra under
					 // "datas".
					 intent.putExtra("datas", result);
					 sendBroadcast(intent);
				 }else {
					 Intent intent = new Intent();
					 intent.setAction("dynamic_pids_data_error");
					 sendBroadcast(intent);
				 }
			}else if (cmdHex.substring(2, 4).equalsIgnoreCase("11")) {
				String s = cmdHex.substring(4,cmdHex.length());
				Log.e(TAG, "pidsStr = "+s);
				byte[] pidsByte = Utils.hexStringToBytes(s);
				this.sendCmdLaunch(cmd[0], pidsByte);
				data=this.getRespLaunch();
				if (data.length > 0) {
					String dataStr = Utils.bytesToHexString(data);
					Log.i("ITestService","Data.currentDyData = " + dataStr);
					Intent intent = new Intent();
					intent.setAction("dynamic_pids_data_success");
					intent.putExtra("datas", dataStr);
					sendBroadcast(intent);
				 }else {
					 Intent intent = new Intent();
					 intent.setAction("dynamic_pids_data_error");
					 sendBroadcast(intent);
				 }
			}
		}else if (cmdHex.substring(0, 2).equalsIgnoreCase("28")) {
			//读冻结帧数据
			if (cmdHex.substring(2, 4).equalsIgnoreCase("00")) {
				// Freeze-frame reads for all PIDs need the "25" query to have filled
				// supportedDyPid; otherwise the method returns without sending.
				if (GlobalInfo.supportedDyPid.length<1) {
					return;
				}
				this.sendCmdLaunch(cmd[0], GlobalInfo.supportedDyPid);
				data=this.getRespLaunch();
				if (data.length > 0) {
					Log.e(TAG, "Data.currentFrData = " + Utils.bytesToHexString(data));
				}
			}else {
				// Any other "28" subcode sends every command byte after the function byte as the
				// PID list: "2805" sends {0x05}.
				byte[] pidsByte = new byte[cmd.length - 1];
				System.arraycopy(cmd, 1, pidsByte, 0, cmd.length - 1);
				this.sendCmdLaunch(cmd[0], pidsByte);
				data=this.getRespLaunch();
				Log.e(TAG, "Data.currentSingleFrData = " + Utils.bytesToHexString(data));
			}
		}
		
		// Every non-empty reply is also broadcast as "refresh_itest_ui", with the command hex in
		// "type" and the reply hex in "content".
		if (data!=null && data.length>0) {
			informRefresh(cmdHex, Utils.bytesToHexString(data));
		}
		
	}
	
	
    
    
	/**
	 * 打包并发送命令
	 * @param com 功能号
	 * @param data_ 命令数据
	 * */
	public void sendCmdLaunch (byte com,byte[] data_){
		
		// Each packed frame is logged and saved under a timestamped key before it is written. Any
		// exception, including a NullPointerException when out is null because there is no
		// connection, is printed and swallowed.
		byte[] packetCommand = SearchIdUtils.packetCommand(com, data_);
		try {
			String cc = Utils.bytesToHexString(packetCommand);
			Log.i("ITestService", "send data: "+cc);
			ConfigHelper mConfigHelper = ConfigHelper.getInstance(this.getApplicationContext());
			mConfigHelper.saveKey("sends_cmd_" + System.currentTimeMillis(), cc);
			out.write(packetCommand);
		    out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a copy of the bytes that readHexResult stored; a read that fails on the first byte
	 * yields an empty array, and a partial frame yields only the bytes already read.
	 */
	public byte[] getRespLaunch(){
		readHexResult();
		byte[] pp = new byte[buffI];
		for (int i = 0; i < buffI; i++) {
			pp[i] = buffB[i];
		}
		Log.e(TAG, "read data: "+Utils.bytesToHexString(pp));
		return pp;
	}

	/**
     * 读取一帧回复到buffB，长度记在buffI
     * 帧格式：0x55 0xAA 长度 数据...
     */
	protected void readHexResult() {
			buffI=0;
			try {
				// Reads one byte at a time, storing each one before it is checked. Reading stops
				// after the first byte unless it is 0x55, and after the second unless it is 0xAA;
				// otherwise the third byte gives the number of payload bytes still to read.
				byte read = (byte) in.read();
				buffB[buffI] = read;
				buffI++;
				if (read != 0x55 ) {
					return;
				}
				read = (byte) in.read();
				buffB[buffI] = read;
				buffI++;
				// The byte is sign-extended when compared with an int, so 0xAA read as the byte
				// -86 equals 0xFFFFFFAA.
				if (read !=  0xFFFFFFAA) { 
					return;
				}
				read = (byte) in.read();
				buffB[buffI] = read;
				buffI++;
				// Masking with 0xFF turns the length byte into 0 to 255, so a length of 0x80 reads
				// 128 bytes instead of a negative count.
				int len = read & 0xFF;
				for (int jj = 0; jj < len; jj++) {
					read = (byte) in.read();
					buffB[buffI] = read;
					buffI++;
				}
			} catch (IOException e) {
				// Both failure paths broadcast the error and close the link; a failure whose
				// message does not mention "socket" also blocks the handler thread for 6 seconds
				// before returning.
				if (e.getMessage().contains("socket")) {
					showMessage("蓝牙通讯出错2");
					BluetoothError();
					if (mState!=STATE_NONE) {
						this.close();
					}
				} else {
					showMessage("蓝牙通讯出错1");
					BluetoothError();
					if (mState!=STATE_NONE) {
						this.close();
					}
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		
	}
	
	public void BluetoothSuccess(String bluetoothName){
		Intent intent = new Intent();
	    intent.setAction("buletooth_link_success");
	    intent.putExtra(EXTRA_BLUE_TOOTH_NAME, bluetoothName);
	    sendBroadcast(intent);
	}
	
	
	
	/**
	 * Clearing queued command messages first keeps them from running against a broken link once
	 * the error is broadcast.
	 */
	public void BluetoothError(){
		serviceHandler.removeMessages(MESSAGE_RUN_COMMAND);
    	serviceHandler.removeMessages(MESSAGE_RUN_COMMAND_ONCE);
		Intent intent = new Intent();
	    intent.setAction("buletooth_error");
	    sendBroadcast(intent);
	}
	
	public void sendBroadUpdateUI(String cmdHex,String data){
		Intent intent = new Intent();
		intent.putExtra("type", cmdHex);
		intent.putExtra("content", data);
		intent.setAction("refresh_itest_ui");
		sendBroadcast(intent);
	}
	
	
	/**
	 * Registers for the two actions handled in runReceiver; onDestroy unregisters the same
	 * receiver.
	 */
	public void registBroadcast(){
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("run_itest_command");
		mFilter.addAction("link_obd_blue_tooth_command");
		Utils.registerAppReceiver(this, runReceiver, mFilter);
	}
	
	public void unregistBroadcast(){
		unregisterReceiver(runReceiver);
	}
	
	private String getDevString() {
		return "";
	}

}
