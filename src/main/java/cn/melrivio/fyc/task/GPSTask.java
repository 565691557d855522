/*
 * Uploads the locally stored GPS points as one JSON string posted under the key data. The points
 * are deleted locally only after the server response parses to a non-empty result. doInBackground
 * sets mError on each failure path. onPostExecute passes the boolean and mError to the listener
 * unless the task was interrupted. onCancel, or either onCancelled callback, sets mInterrupt,
 * which stops both the result handling after the request and the callback.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.GPSManager;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * GPS上传线程。
 */
public class GPSTask extends AsyncTask<Void, Void, Boolean> {

	/** 结果监听 */
	private IGPSResultListener mGPSResultListener = null;

	/** 上下文 */
	private Context mContext = null;

	/** 异常日志信息 */
	private String mError = "";

	/** 线程是否已经手动中断 */
	private boolean mInterrupt = false;

	/**
	 * The interrupt flag starts false, so only a later cancel suppresses the callback.
	 */
	public GPSTask(Context context, IGPSResultListener listener) {
		mContext = context;
		mGPSResultListener = listener;
		mInterrupt = false;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GPSTask");

		String response = null;
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		mError = "";

		// 判断是否有网络连接
		if (Utils.CheckNetworkConnection(mContext)) {
			{
				// 获取GPS上传数据
				String data = "";
				Gson gson = new Gson();
				try {
					data = gson.toJson(GPSManager.getInstance().getGPSList());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// data stays empty only when serialization threw. The task then fails with mError
				// still empty.
				if (!data.equals("")) {
					pairs.add(new BasicNameValuePair("data", data));
				} else {
					return false;
				}
			}

			// 调用HttpToolkit发送HTTP请求
			HttpToolkit httpToolkit = new HttpToolkit(mContext,
					RequestUrl.APP_GPS);
			// A FycException here does not return. response stays null and the empty-response
			// branch below replaces mError with the set_gps string.
			try {
				response = httpToolkit.doPost(pairs);
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				if (TextUtils.isEmpty(mError)) {
					mError = mContext
							.getString(R.string.http_request_apitoken_failed);
				}
			}

			// Checked after the blocking post, so a cancel during the request discards its
			// response.
			if (mInterrupt) {
				return false;
			}

			if (!TextUtils.isEmpty(response)) {
				// "timeout" and "apitoken_invalidity" are special strings that doPost returns in
				// place of a server body.
				if (response.equals("timeout")) {
					mError = mContext.getString(R.string.http_timeout);
					return false;
				} else if (response.equals("apitoken_invalidity")) {
					mError = mContext
							.getString(R.string.http_request_apitoken_failed);
					return false;
				} else {
					try {
						String result = HttpToolkit
								.ParseResponoseData(response);
						// An empty parsed result counts as failure and keeps the local GPS points.
						if (!TextUtils.isEmpty(result)) {
							if (result != null) {
								// 清除本地缓存
								GPSManager.getInstance().deleteGPS();
							}
							return true;
						} else {
							mError = mContext.getString(R.string.set_gps);
							return false;
						}
					} catch (FycException e) {
						e.printStackTrace();
						mError = e.getMessage();
						return false;
					}
				}
			} else {
				mError = mContext.getString(R.string.set_gps);
				return false;
			}
		} else {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// No callback after a cancel, even if the task had already produced a result.
		if (mInterrupt) {
			return;
		}

		// 结果返回接口，在主线程中处理。
		if (mGPSResultListener != null) {
			mGPSResultListener.onResult(result, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * 中断线程
	 */
	public void onCancel() {
		// The flag is set before cancel so that doInBackground, if it is still running, also
		// returns early after its request.
		mInterrupt = true;
		cancel(true);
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
	 * GPS上传结果监听接口。
	 */
	public interface IGPSResultListener {

		public void onResult(boolean isSuccess, String message);
	}
}
