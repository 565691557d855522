/*
 * Sets an order's status by posting the order number, the stored operator id and name, and the
 * literal status "5" to the status endpoint. The task is fire-and-forget: onPostExecute is empty,
 * so the outcome and mError are not reported to the caller. doInBackground follows the same
 * sequence as the other tasks: network check, post, sentinel checks, then unwrapping via
 * HttpToolkit.newParseResponoseData. onCancel and both onCancelled overloads set mInterrupt, which
 * stops reply handling.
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
 * 提交订单状态
 */
public class SetOrderStatusTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	/**
	 * 当前用户是否取消获取数据
	 */
	private boolean mInterrupt = false;
	private ConfigHelper ch = null;
	private String mOrderNumber = "";

	public SetOrderStatusTask(Context c, String orderNumber) {
		mContext = c;
		mInterrupt = false;
		this.mOrderNumber = orderNumber;
		ch = ConfigHelper.getInstance(c);

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GetAppLibraryTask");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		mError = "";
		// Without a connection the task ends before building parameters.
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		nameValuePairs.add(new BasicNameValuePair("order_no", mOrderNumber));
		nameValuePairs.add(new BasicNameValuePair("op_user_id", ch
				.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));
		nameValuePairs.add(new BasicNameValuePair("op_user_name", ch
				.loadKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME)));
		// The status value is fixed and does not depend on any constructor argument.
		nameValuePairs.add(new BasicNameValuePair("order_status", "5"));
		HttpToolkit httpToolkit = new HttpToolkit(mContext, RequestUrl.ORDER_SET_STATUS);
		String jsonStr = "";
		try {
			// On FycException jsonStr stays "", so the empty-body branch below replaces the
			// exception message.
			jsonStr = httpToolkit.doPost(nameValuePairs);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			if(TextUtils.isEmpty(mError)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
		}
		// If interrupted, the method returns false and the reply is not examined.
		if (!mInterrupt) {
			if (TextUtils.isEmpty(jsonStr)) {
				mError = mContext.getString(R.string.order_get_status);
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
				// A FycException from unwrapping ends the task with its message.
				jsonStr = HttpToolkit.newParseResponoseData(jsonStr, mContext);
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				return false;
			}
			// An empty unwrapped reply counts as failure; any non-empty value counts as success.
			if (TextUtils.isEmpty(jsonStr)) {
				mError = mContext.getString(R.string.get_app_library);
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
	}

	/**
	 * 取消任务
	 */
	public void onCancel() {
		// The flag is set before cancel(true) so the background code sees it even if the thread is
		// not interrupted in time.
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

}
