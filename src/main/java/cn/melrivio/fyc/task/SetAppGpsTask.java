/*
 * Submits the device's location to the GPS endpoint with no UI: IMEI, longitude, latitude, the
 * logged-in user's name, id and city, and the current time. doInBackground requires a network
 * connection and a login, posts, rejects sentinel replies, then unwraps the body with
 * HttpToolkit.newParseResponoseData. onPostExecute reports through IAppLibraryResultListener
 * unless a cancellation callback has set mInterrupt. The listener receives two flags. result says
 * whether the exchange completed. successful says whether the unwrapped reply was exactly "1".
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交设备GPS位置
 */
public class SetAppGpsTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private IAppLibraryResultListener mAppLibraryResultListener = null;
	private String mError = "";
	/**
	 * 当前用户是否取消获取数据
	 */
	private boolean mInterrupt = false;
	private ConfigHelper ch = null;
	private String longitude = "";
	private String latitude = "";
	/**
	 * Set only when the unwrapped reply equals "1"; result true with successful false means the
	 * server answered with some other value.
	 */
	private boolean successful = false;

	public SetAppGpsTask(Context c, String longitude, String latitude,
			IAppLibraryResultListener listener) {
		mContext = c;
		mAppLibraryResultListener = listener;
		mInterrupt = false;
		this.longitude = longitude;
		this.latitude = latitude;
		ch = ConfigHelper.getInstance(c);

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GetAppLibraryTask");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			dismissProgressDlg();
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		// The login check comes after the network check; either failure returns before any request
		// is built.
		if (!GlobalInfo.hasLogin(mContext)) {
			mError = mContext.getString(R.string.no_login);
			return false;
		}
		String imei = Utils.getDeviceIMEI(mContext);
		nameValuePairs.add(new BasicNameValuePair("imei", imei));
		nameValuePairs.add(new BasicNameValuePair("longitude",longitude));
		nameValuePairs.add(new BasicNameValuePair("latitude",latitude));
		nameValuePairs.add(new BasicNameValuePair("check_user_name",ch.loadKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME)));
		nameValuePairs.add(new BasicNameValuePair("check_user_id", ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));
		// The send time is epoch milliseconds written as a decimal string.
		nameValuePairs.add(new BasicNameValuePair("add_time", System.currentTimeMillis()+""));
		// The city id is read as an int with default 0, so a missing setting is sent as "0".
		nameValuePairs.add(new BasicNameValuePair("check_city",ch.loadIntKey(ConfigHelper.CONFIG_KEY_USER_CITY_ID, 0)+""));
		HttpToolkit httpToolkit = new HttpToolkit(mContext, RequestUrl.ORDER_SET_GPS);
		String jsonStr = "";
		try {
			// If this throws, jsonStr stays "" and the empty-body branch below replaces the
			// exception message with the order_submit string.
			jsonStr = httpToolkit.doPost(nameValuePairs);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			dismissProgressDlg();
			if(TextUtils.isEmpty(mError)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
		}
		
		// When interrupted, the method returns false with mError unchanged; onPostExecute then
		// skips the listener.
		if (!mInterrupt) {
			if (TextUtils.isEmpty(jsonStr)) {
				mError = mContext.getString(R.string.order_submit);
				return false;
			}
			if (jsonStr.equals("timeout")) {
				dismissProgressDlg();
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}
			
			if (jsonStr.equals("apitoken_invalidity")) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}

			try {
				// Unwraps the raw body; a FycException here passes its message straight to the
				// listener.
				jsonStr = HttpToolkit.newParseResponoseData(jsonStr, mContext);
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				return false;
			}
			if (TextUtils.isEmpty(jsonStr)) {
				mError = mContext.getString(R.string.get_app_library);
				return false;
			}
			// For example, an unwrapped "1" gives result true and successful true, while "0" gives
			// result true and successful false.
			if(jsonStr.equals("1")){
				successful = true;
			}
			return true;
		}
		return false;
	}


	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		// Nothing publishes progress in this task, so this method does nothing beyond the base
		// call.
		if (isCancelled()) {
			return;
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt) {
			if (mAppLibraryResultListener != null) {
				mAppLibraryResultListener.onResult(result, successful, mError);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	private void dismissProgressDlg() {
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		super.onCancelled(result);
	}

	/**
	 * GPS提交结果回调
	 */
	public interface IAppLibraryResultListener {
		/**
		 * GPS提交结果回调函数
		 * 
		 * @param result 请求结果
		 * @param successful 服务器是否返回成功标识
		 * @param error 当result为false时，代表的错误信息
		 */
		void onResult(boolean result,boolean successful, String error);
	}
}
