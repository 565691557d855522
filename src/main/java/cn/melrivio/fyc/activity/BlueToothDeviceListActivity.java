/*
 * Scans for nearby Bluetooth devices as soon as it opens and lets the user pick one, returning the
 * pick to the caller as a result. onCreate registers mReceiver for found-device and
 * discovery-finished broadcasts, then starts discovery. The receiver fills deviceslist and the
 * on-screen list side by side, and shows a none-found entry if a finished scan added nothing.
 * Tapping an entry splits its text into name and address, puts both in the result intent and
 * finishes; onDestroy stops discovery and unregisters the receiver.
 */
package cn.melrivio.fyc.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melrivio.fyc.R;

import java.util.ArrayList;
import java.util.List;

public class BlueToothDeviceListActivity extends Activity {
	// Debugging
	private static final String TAG = "DeviceListActivity";
	private static final boolean D = true;

	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_NAME = "device_name";

	private TextView mTitleTv = null;
	private ProgressBar mScaningProgressBar = null;

	// Member fields
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	/**
	 * Holds the devices in the same order as the entries of mNewDevicesArrayAdapter, because
	 * mReceiver appends to both together; the click listener relies on this to tell real entries
	 * from the none-found entry.
	 */
	private List<BluetoothDevice> deviceslist = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_tooth_device_list);
		// Default result, so leaving with Back without a selection reports cancellation to the
		// caller.
		setResult(Activity.RESULT_CANCELED);
		Button scanButton = (Button) findViewById(R.id.button_scan);
		// The scan button stays hidden; discovery is instead started automatically at the end of
		// onCreate.
		scanButton.setVisibility(View.GONE);

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.blue_tooth_device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.blue_tooth_device_name);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mScaningProgressBar = (ProgressBar) findViewById(R.id.scaning_progress_bar);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		mBtAdapter.getBondedDevices().size();
		// setTitle is overridden to write into mTitleTv, so it may only run after mTitleTv is
		// looked up above.
		setTitle(R.string.select_device);
		
		doDiscovery();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		if (deviceslist != null)
			deviceslist.clear();
		// Undoes the registrations made in onCreate, so no broadcast reaches this activity after
		// it is destroyed.
		this.unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		if (D)
			Log.d(TAG, "doDiscovery()");
		mScaningProgressBar.setVisibility(View.VISIBLE);
		setTitle(R.string.scanning);

		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// A scan that is already running is cancelled before a new one starts, so discovery
		// restarts from the beginning.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// The none-found item has no matching device entry and is not a selection.
			if (position >= deviceslist.size()) {
				return;
			}
			mBtAdapter.cancelDiscovery();

			// Item text is "name\naddress"; the MAC address is the last 17 characters
			String info = ((TextView) v).getText().toString();
			// The address is taken as the last 17 characters, the length of a colon-separated MAC
			// such as "00:11:22:33:44:55"; the none-found item returns above and never gets here.
			String address = info.substring(info.length() - 17);
			String deviceName = info.replace(address, "");
			deviceName = deviceName.replace("\n", "");

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			intent.putExtra(EXTRA_DEVICE_NAME, deviceName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device is listed only if it is not bonded, reports a name, and is not already
				// in deviceslist, so a device seen twice in one scan appears once.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					if (device.getName() != null
							&& !deviceslist.contains(device)) {
						deviceslist.add(device);
						mNewDevicesArrayAdapter.add(device.getName() + "\n"
								+ device.getAddress());
					}
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				mScaningProgressBar.setVisibility(View.INVISIBLE);
				setTitle(R.string.select_device);
				// If the scan added nothing, a single none-found text entry is shown; deviceslist
				// stays empty, so tapping that entry hits the size check in the click listener and
				// is ignored.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					String noDevices = getResources()
							.getText(R.string.none_found).toString();
					mNewDevicesArrayAdapter.add(noDevices);
				}
			}
		}
	};

	@Override
	public void setTitle(int resId) {
		mTitleTv.setText(resId);
	}
}
