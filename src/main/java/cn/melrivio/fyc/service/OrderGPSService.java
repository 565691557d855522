/*
 * On creation it starts GPSTask on the thread pool to send earlier saved positions. It then asks
 * LocationManager for GPS fixes, spaced by a one-minute time hint and no distance threshold. Each
 * fix goes to SetAppGpsTask and is also stored through GPSManager. onDestroy unregisters the
 * listener so no callbacks arrive after the service ends.
 */
package cn.melrivio.fyc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.IBinder;

import cn.melrivio.fyc.buss.GPSManager;
import cn.melrivio.fyc.task.GPSTask;
import cn.melrivio.fyc.task.SetAppGpsTask;

/**
 * GPS上报服务：启动时批量上传以前保存的位置，之后每个新位置立即提交并保存到本地
 */
public class OrderGPSService extends Service implements LocationListener {

	/**
	 * 60 * 1000 = 60000 ms, the minimum interval hint passed to requestLocationUpdates.
	 */
	private static final long minTime = 60 * 1000;
	private LocationManager mLocationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		new GPSTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// A minimum distance of 0 means movement never suppresses an update; only the time
			// hint spaces them. Without location permission this throws SecurityException, which
			// is only printed, so the service then receives no fixes.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, this);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		String longitude = String.valueOf(location.getLongitude());
		String latitude = String.valueOf(location.getLatitude());
		new SetAppGpsTask(this, longitude, latitude, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Location.getTime is epoch milliseconds, stored here as a decimal string.
		GPSManager.getInstance().addGPS(longitude, latitude, String.valueOf(location.getTime()), this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable; it runs only when started.
		return null;
	}

	@Override
	public void onDestroy() {
		mLocationManager.removeUpdates(this);
		super.onDestroy();
	}
}
