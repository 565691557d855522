/*
 * Submits a revised appointment time and a reason for an order, posting them with the stored
 * operator id and real name to the order-time endpoint. doInBackground checks the network, posts,
 * rejects empty or sentinel replies, and unwraps the body with HttpToolkit.newParseResponoseData.
 * On success it stores the unwrapped value in mOrderNumber. onPostExecute hands result,
 * mOrderNumber and mError to IUpOrderTimeResultListener unless mInterrupt was set by onCancel or a
 * framework cancellation callback.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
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
 * 补交预约时间
 */
public class UpOrderTimeTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private IUpOrderTimeResultListener mUpOrderTimeResultListener = null;
	private String mError = "";
	/**
	 * 当前用户是否取消获取数据
	 */
	private boolean mInterrupt = false;
	private String mOrderNumber = "";
	private String mOrderTime = "";
	private ConfigHelper ch = null;
	/**
	 * Reason text sent as opReason; stored as given, even if null.
	 */
	private String mReason = "";

	public UpOrderTimeTask(Context c, String orderNumber, String orderTime, String reason,
			IUpOrderTimeResultListener l) {
		mContext = c;
		mUpOrderTimeResultListener = l;
		mInterrupt = false;
		this.mOrderNumber = orderNumber;
		mOrderTime = orderTime;
		mReason = reason;
		ch = ConfigHelper.getInstance(c);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GetAppLibraryTask");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		// Operator identity comes from stored config, not from constructor arguments.
		String tequilaUserId = ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID);
		String realName =  ch.loadKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME);
		// The parameter keys here are camelCase, unlike the snake_case keys used by the other
		// tasks.
		nameValuePairs.add(new BasicNameValuePair("orderNo", mOrderNumber));
		nameValuePairs.add(new BasicNameValuePair("checkTime", mOrderTime));
		nameValuePairs.add(new BasicNameValuePair("opUserId", tequilaUserId));
		nameValuePairs.add(new BasicNameValuePair("opUserName", realName));
		nameValuePairs.add(new BasicNameValuePair("opReason", mReason));
		HttpToolkit httpToolkit = new HttpToolkit(mContext, RequestUrl.UP_ORDER_TIME);
		String jsonStr = "";
		try {
			// Unlike the other tasks, a FycException ends the run immediately with its message
			// instead of falling through to the empty-body check.
			jsonStr = httpToolkit.doPost(nameValuePairs);
		} catch (FycException e) {
			mError = e.getMessage();
			return false;
		}
		// If interrupted, the method returns false without reading the reply.
		if (!mInterrupt) {
			if (TextUtils.isEmpty(jsonStr)) {
				mError = mContext.getString(R.string.get_app_library);
				return false;
			}
			if (jsonStr.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}
			
			if (jsonStr.equals("apitoken_invalidity")) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}

			try {
				// A FycException from unwrapping passes its message to the listener.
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
			// The unwrapped reply replaces the order number. On success the listener receives
			// server data, while on failure it receives the order number originally passed in.
			mOrderNumber = jsonStr;
			return true;
		}
		return false;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt) {
			if (mUpOrderTimeResultListener != null) {
				mUpOrderTimeResultListener.onResult(result, mOrderNumber, mError);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * 取消任务
	 */
	public void onCancel() {
		// The flag is set before cancel(true) so a late-finishing background run still skips the
		// listener.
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
	 * 补交预约时间结果回调
	 */
	public interface IUpOrderTimeResultListener{
		/**
		 * 补交预约时间结果回调函数
		 * 
		 * @param result 请求结果
		 * @param orderNumber 服务器返回的数据
		 * @param error 当result为false时，代表的错误信息
		 */
		void onResult(boolean result,String orderNumber, String error);
	}
	
}
