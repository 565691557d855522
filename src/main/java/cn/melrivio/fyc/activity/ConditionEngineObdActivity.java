/*
 * Runs an engine OBD check screen. It shows a sticky-header list of readings, built from string
 * resources and any measured values passed in, above a connect row that drives a Bluetooth link
 * and data collection through broadcasts. The connect row's label text serves as its state:
 * "connect" leads to enabling Bluetooth and choosing a device in onActivityResult, after which
 * startLinkOdbBlueTooth sends a link command; the collecting labels send a run command instead.
 * mObdReceiver turns status broadcasts into label, checkbox and adapter updates. Callers read
 * results back through isObdEnable, obdHasCollectData and getObdDetectionValues, and onDestroy
 * releases receivers and stops ITestService.
 */
package cn.melrivio.fyc.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.ConditionEngineObdAdapter;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.EngineObd;
import cn.melrivio.fyc.model.ObdData;
import cn.melrivio.fyc.service.ITestCommand;
import cn.melrivio.fyc.service.ITestService;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ConditionEngineObdActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_OBD_ENABLE = "obd_enable";
	public static final String EXTRA_OBD_HAS_COLLECT_DATA = "obd_has_collect_data";
	/**
	 * The result extra must hold a HashMap<String, Float> from PID key to measured value; initData
	 * reads it together with the two extras above.
	 */
	public static final String EXTRA_CONDITION_ENGINE_OBD_RESULT = "condition_engine_obd_result";

	public static final int NONE_VALUE = 9;
	public static final int NORMAL_VALUE = 1;

	private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 2;

	private static final String TAG = "ConditionEngineObdActivity";

	private LinearLayout mObdConnectionLayout = null;
	private TextView mObdConnectTv = null;
	private TextView mObdConnectionTv = null;
	private CheckBox mObdUnfundCb = null;

	private ConditionEngineObdAdapter mEngineObdAdapter = null;

	/**
	 * Read from the "is_submitted" extra; when true the screen is read-only and onCreate does not
	 * start ITestService.
	 */
	private boolean mIsSubmitted = false;
	/**
	 * Set by every PID status broadcast, error or success, so obdHasCollectData reports that an
	 * attempt finished, not that it succeeded.
	 */
	private boolean mHasCollectData = false;
	private boolean mObdEnable = true;
	/**
	 * Starts empty so setData works without the extra; if the cast in initData throws, the
	 * assignment is skipped and this empty map stays.
	 */
	private HashMap<String, Float> mObdResultMap = new HashMap<>();

	private StickyListHeadersListView stickyListView = null;


    public Context mContext = this;
    public int status = 0;

	/**
	 * Handles discovery results. On the first found device whose upper-cased name has the prefix
	 * and whose address is set, it stops discovery and unregisters itself so later results cannot
	 * start a second link.
	 */
	private final BroadcastReceiver mBtReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.i(TAG, "device name:" + btDevice.getName() + " address:" + btDevice.getAddress());
				if (!TextUtils.isEmpty(btDevice.getName()) && btDevice.getName().toUpperCase().startsWith("LAUNCH")
						&& !TextUtils.isEmpty(btDevice.getAddress())) {
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					unregisterReceiver(mBtReceiver);
					startLinkOdbBlueTooth(btDevice.getName(), btDevice.getAddress());
				}
			}
		}
	};

	/**
	 * Maps service status actions to UI states; the label texts it sets are exactly what onClick
	 * compares to choose its next step.
	 */
	private final BroadcastReceiver mObdReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			// A failed link puts the label back to connect, so the next click starts device
			// selection again.
			if ("buletooth_error".equals(action)) {// 蓝牙链接失败
				Utils.showToast(context, R.string.bluetooth_error, true);
				mObdConnectTv.setText(R.string.connect);
				mObdConnectTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				mObdConnectionLayout.setEnabled(true);
				mObdUnfundCb.setEnabled(true);
			} else if ("buletooth_link_success".equals(action)) {// 链接成功
				String blue_tooth_name = intent.getStringExtra("blue_tooth_name");
				if (blue_tooth_name == null) {
					blue_tooth_name = "";
				}
				mObdConnectionTv.setText(blue_tooth_name);
				mObdConnectionTv.setTextColor(getResources().getColor(R.color.gray_font));
				mObdConnectionLayout.setEnabled(true);
				mObdUnfundCb.setEnabled(false);
				mObdConnectTv.setText(R.string.collecting_data);
			} else if ("refresh_itest_ui".equals(action)) {
				intent.getStringExtra("content");
			} else if ("pids_error".equals(action)) {
				Utils.showToast(context, R.string.pids_error);
				mHasCollectData = true;
				isChange = true;
				mObdConnectionLayout.setEnabled(true);
				mObdUnfundCb.setEnabled(true);
				mObdConnectTv.setText(context.getString(R.string.collecting_data));
				mObdConnectTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else if ("dynamic_pids_data_error".equals(action)) {
				Utils.showToast(context, R.string.dynamic_pids_data_error);
				mHasCollectData = true;
				isChange = true;
				mObdConnectionLayout.setEnabled(true);
				mObdUnfundCb.setEnabled(true);
				mObdConnectTv.setText(context.getString(R.string.collecting_data));
				mObdConnectTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else if ("dynamic_pids_data_success".equals(action)) {

				// The "datas" extra maps PID keys to ObdData and replaces the adapter's readings;
				// the label becomes collecting_retry and the checkbox stays locked.
				Utils.showToast(context, R.string.dynamic_pids_data_success);
				mHasCollectData = true;
				isChange = true;
				// 接收数据
				if (intent != null && intent.hasExtra("datas")) {
					HashMap<String, ObdData> datas = (HashMap<String, ObdData>) intent.getSerializableExtra("datas");
					mEngineObdAdapter.reSetObdData(datas);
				}
				mObdConnectionLayout.setEnabled(true);
				mObdUnfundCb.setEnabled(false);
				mObdConnectTv.setText(context.getString(R.string.collecting_retry));
				mObdConnectTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	};

	/**
	 * Registered when collection starts; if the adapter is switched off it shows the connection as
	 * unconnected in red.
	 */
	private final BroadcastReceiver mBlueToothReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing state extra defaults to 0, which is not STATE_OFF, so such broadcasts
				// are ignored.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
					Utils.showToast(context, R.string.bluetooth_off, true);
					mObdConnectionTv.setText(R.string.unconnection);
					mObdConnectionTv.setTextColor(getResources().getColor(R.color.red));
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run first because initView reads mObdEnable and setData reads
		// mObdResultMap; setData also needs the views found in initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_condition_engine_obd1);
		initData();
		initView();
		setData();
		if (!mIsSubmitted) {
			startService(new Intent(this, ITestService.class));
		}
		GlobalInfo.EmptySupportedDyPid();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		mHasCollectData = getIntent().getBooleanExtra(EXTRA_OBD_HAS_COLLECT_DATA, false);
		mObdEnable = getIntent().getBooleanExtra(EXTRA_OBD_ENABLE, true);
		if (getIntent().hasExtra(EXTRA_CONDITION_ENGINE_OBD_RESULT)) {
			try {
				mObdResultMap = (HashMap<String, Float>) getIntent().getSerializableExtra(
						EXTRA_CONDITION_ENGINE_OBD_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		stickyListView = (StickyListHeadersListView) findViewById(R.id.condition_engine_obd_listView);
		View headView= LayoutInflater.from(this).inflate(R.layout.activity_condition_engine_obd, null);
		stickyListView.addHeaderView(headView);
		mObdConnectTv = (TextView) findViewById(R.id.connect_tv);
		mObdConnectionTv = (TextView) findViewById(R.id.text_obd_connection);
		mObdConnectionLayout = (LinearLayout) findViewById(R.id.connect_obd_layout);
		mObdUnfundCb = (CheckBox) findViewById(R.id.obd_unfund_cb);
		// A checked box means OBD is marked unavailable, the inverse of mObdEnable; isObdEnable
		// inverts it back.
		mObdUnfundCb.setChecked(!mObdEnable);
		mObdUnfundCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isChange = true;
				// Any toggle marks the screen as changed before syncing the connect row.
				switchObdEnable();
			}
		});
		if (!mIsSubmitted) {
			mObdConnectionLayout.setEnabled(true);
			mObdConnectionLayout.setOnClickListener(this);
			// setChecked ran before the listener was attached, so the row is synced by hand once
			// here.
			switchObdEnable();
		} else {
			// Submitted screens get no click listener and a hidden unfund row, so nothing can
			// start a connection.
			mObdConnectionLayout.setEnabled(false);
			mObdUnfundCb.setEnabled(false);
			findViewById(R.id.layout_obd_unfund).setVisibility(View.GONE);
		}
	}

	/**
	 * Enables the connect row only while OBD is not marked unavailable.
	 */
	private void switchObdEnable() {
		if (mObdUnfundCb.isChecked()) {
			mObdConnectionLayout.setEnabled(false);
		} else {
			mObdConnectionLayout.setEnabled(true);
		}
	}

	/**
	 * Builds one EngineObd per entry of engine_obd_values, paired by index with engine_obd_keys,
	 * so the keys array needs at least as many entries.
	 */
	private void setData() {
		mObdConnectTv.setText(R.string.connect);
		mObdConnectionTv.setText(R.string.unconnection);
		mObdConnectionTv.setTextColor(getResources().getColor(R.color.red));
		String[] engine_obd_values = getResources().getStringArray(R.array.engine_obd_values);
		String[] engine_obd_values1 = getResources().getStringArray(R.array.engine_obd_keys);
		String[] funciton_two_select_values = context.getResources().getStringArray(
				R.array.funciton_two_select_values);
		HashMap<String, String> ckbPidsUnitsMap = ITestCommand.getCkbPidsUnitsMap(context);
		HashMap<String, String> ckbPidsEdgeMap = ITestCommand.getCkbPidsEdgeMap(context);
		int len = engine_obd_values.length;
		ArrayList<EngineObd> engineObdArrayList = new ArrayList<EngineObd>();
		for (int i = 0; i < len; i++) {
			EngineObd engineObd = new EngineObd();
			engineObd.setId(i);
			engineObd.setTitle(engine_obd_values[i]);
			String key = engine_obd_values1[i];
			engineObd.setKey(key);
			// 实测值
			if (mObdResultMap.containsKey(key)) {
				// 已测到的数据，显示实测值以及结果
				float value = mObdResultMap.get(key);
				// Only keys present in the result map get a value, result, unit and the assigned
				// flag; the rest stay unassigned and getObdDetectionValues skips them.
				engineObd.setValue(value);
				// The edge string has the form "min|max" and must exist for any measured key. For
				// "0|100", a value of 120 is above 100 and gets select value 1, while 50 gets
				// select value 0; both bounds are inclusive.
				String edgeStrings = ckbPidsEdgeMap.get(key);
				int index = edgeStrings.indexOf("|");
				String edge1 = edgeStrings.substring(0, index);
				String edge2 = edgeStrings.substring(index + 1, edgeStrings.length());
				float edge_min = Float.valueOf(edge1);
				float edge_max = Float.valueOf(edge2);
				if (value < edge_min || value > edge_max) {
					engineObd.setResult(funciton_two_select_values[1]);
				} else {
					engineObd.setResult(funciton_two_select_values[0]);
				}
				engineObd.setUnit(ckbPidsUnitsMap.get(key));
				engineObd.setAssigned(true);
			}
			engineObdArrayList.add(engineObd);
		}
		mEngineObdAdapter = new ConditionEngineObdAdapter(this, engineObdArrayList);
		stickyListView.setAdapter(mEngineObdAdapter);
	}

	@Override
	public void onClick(View v) {
		// Chooses the action by comparing the connect label with resource strings; while the label
		// reads collecting, neither branch matches and clicks do nothing.
		switch (v.getId()) {
		case R.id.connect_obd_layout:
			if (mObdConnectTv.getText().equals(getString(R.string.connect))) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					Utils.showToast(this, R.string.bluetooth_null, true);
					return;
				}
				// If BT is not on, request that it be enabled.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The result comes back to onActivityResult, which opens the device list on
					// success.
					startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
				} else {
					Intent intent = new Intent(this, BlueToothDeviceListActivity.class);
					startActivityForResult(intent, REQUEST_CONNECT_DEVICE_SECURE);
				}
			} else if (mObdConnectTv.getText().equals(getString(R.string.collecting_data))
					|| mObdConnectTv.getText().equals(getString(R.string.collecting_retry))) {
				IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
				// Watches for Bluetooth being turned off while data is collected.
				registerReceiver(mBlueToothReceiver, filter);
				// The row and checkbox stay locked until mObdReceiver reports a PID result and
				// re-enables them.
				mObdConnectionLayout.setEnabled(false);
				mObdUnfundCb.setEnabled(false);
				mObdConnectTv.setText(context.getString(R.string.collecting));
				AnimationDrawable animationDrawable_tongxinzhon = (AnimationDrawable) context.getResources().getDrawable(
						R.drawable.loading);
				mObdConnectTv.setCompoundDrawablesWithIntrinsicBounds(null, null, animationDrawable_tongxinzhon, null);// 默认是静态的
				animationDrawable_tongxinzhon.start();
				startCollectingData();			
			}
			break;

		}
	}
	

	/**
	 * Prefers a bonded device with the name prefix and falls back to discovery through
	 * mBtReceiver; it needs a non-null default adapter.
	 */
	private void scanObdBlueTooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String name = "", address = "";
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// Look for the first paired LAUNCH device with an address
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if (!TextUtils.isEmpty(device.getName()) && device.getName().toUpperCase().startsWith("LAUNCH")
						&& !TextUtils.isEmpty(device.getAddress())) {
					name = device.getName();
					address = device.getAddress();
					break;
				}
			}
		}

		// An empty address means no bonded device matched.
		if (TextUtils.isEmpty(address)) {
			IntentFilter deviceFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			registerReceiver(mBtReceiver, deviceFilter);
			mBluetoothAdapter.startDiscovery();
		} else {
			IntentFilter filter = new IntentFilter();
			filter.addAction("buletooth_error");
			filter.addAction("buletooth_link_success");
			filter.addAction("refresh_itest_ui");
			filter.addAction("pids_error");
			filter.addAction("dynamic_pids_data_error");
			filter.addAction("dynamic_pids_data_success");
			registerAppReceiver(mObdReceiver, filter);
			startLinkOdbBlueTooth(name, address);
		}
	}

	/**
	 * Registers the status receiver before broadcasting the link command so replies to that
	 * command are caught; the name is sent under the same key the success status reads.
	 */
	private void startLinkOdbBlueTooth(String name, String address) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("buletooth_error");
		filter.addAction("buletooth_link_success");
		filter.addAction("refresh_itest_ui");
		filter.addAction("pids_error");
		filter.addAction("dynamic_pids_data_error");
		filter.addAction("dynamic_pids_data_success");

		registerAppReceiver(mObdReceiver, filter);
		// 扫描到设备后尝试链接
		Intent intent = new Intent("link_obd_blue_tooth_command");
		intent.putExtra("blue_tooth_name", name);
		intent.putExtra("blue_tooth_address", address);
		sendBroadcast(intent);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// These OBD status actions are taken only from broadcasts from inside the app.
		Utils.registerAppReceiver(this, receiver, filter);
	}

	/**
	 * Broadcasts a fixed collection command; replies come back as the PID actions that
	 * mObdReceiver listens for.
	 */
	private void startCollectingData() {
		Intent intent = new Intent("run_itest_command");
		intent.putExtra("cmd_code", 2);
		intent.putExtra("message", "00");
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// If the user declines enabling Bluetooth, the label stays connect so another click asks
		// again.
		case REQUEST_CODE_ENABLE_BLUETOOTH:
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this, BlueToothDeviceListActivity.class);
				startActivityForResult(intent, REQUEST_CONNECT_DEVICE_SECURE);
			}
			break;
		case REQUEST_CONNECT_DEVICE_SECURE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The label changes to connecting, so further clicks match no branch in onClick
				// while the link is attempted.
				mObdConnectTv.setText(R.string.connecting);
				mObdConnectionLayout.setEnabled(false);
				mObdUnfundCb.setEnabled(false);
				String intentname = data.getStringExtra(BlueToothDeviceListActivity.EXTRA_DEVICE_NAME);
				String intentadress = data.getStringExtra(BlueToothDeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Both name and address are needed for the link command.
				if (TextUtils.isEmpty(intentname) || TextUtils.isEmpty(intentadress)) {
					Utils.showToast(context, R.string.blue_tooth_info_valid);
				} else {
					startLinkOdbBlueTooth(intentname, intentadress);
				}
			}
			break;
		}
	}

	/**
	 * Reflects the live checkbox, so the user's latest choice wins over the launching extra.
	 */
	public boolean isObdEnable() {
		return !mObdUnfundCb.isChecked();
	}

	public boolean obdHasCollectData() {
		return mHasCollectData;
	}

	/**
	 * Returns key-to-value pairs only for assigned readings; it must be called after onCreate has
	 * created the adapter.
	 */
	public HashMap<String, Float> getObdDetectionValues() {
		HashMap<String, Float> hashMap = new HashMap<>();
		for (EngineObd engineObd : mEngineObdAdapter.getData()) {
			if (engineObd.isAssigned()) {
				hashMap.put(engineObd.getKey(), engineObd.getValue());
			}
		}
		return hashMap;
	}

	@Override
	protected void onDestroy() {
		// Each unregister is wrapped because a receiver that was never registered makes
		// unregisterReceiver throw IllegalArgumentException.
		try {
			unregisterReceiver(mBtReceiver);
		} catch (IllegalArgumentException e) {
		}
		try {
			unregisterReceiver(mObdReceiver);
		} catch (IllegalArgumentException e) {
		}
		try {
			unregisterReceiver(mBlueToothReceiver);
		} catch (IllegalArgumentException e) {
		}
		// The service is stopped even when onCreate did not start it, which is harmless for a
		// stopped service.
		stopService(new Intent(this, ITestService.class));
		super.onDestroy();
	}

}
