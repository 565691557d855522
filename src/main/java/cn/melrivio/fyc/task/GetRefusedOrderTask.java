/*
 * Sends a refusal for one order, together with a reason and the operator's name and id, and hands
 * the unwrapped server payload to a listener as a string. doInBackground checks connectivity,
 * builds four form fields, posts them with newDoPost, screens the raw response for empty,
 * "timeout" and "apitoken_invalidity", and unwraps it with newParseResponoseData. mResult is set
 * only on success. mInterrupt, set by onCancel or the onCancelled overrides, stops processing
 * after the request and suppresses the callback.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetRefusedOrderTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = ""; // 出错信息
	private boolean mInterrupt = false; // 中断
	private IOrderRefusedListener mOrderRefusedListener = null;
    /**
     * Fetched once in the constructor. It is read in the background to supply the operator's
     * stored name and id.
     */
    private ConfigHelper ch = null;
    private String mOrderNumber = "";
    private String mReason = "";
    /**
     * Stays "" on every failure path, so the listener gets an empty string with false.
     */
    private String mResult = "";
	/**
	 * 拒绝订单接口
	 * 
	 * @param context
	 * @param ordernumber
	 * @param reason
	 * @param appLibraryListener
	 */

	public GetRefusedOrderTask(Context context,
                              String ordernumber, String reason, IOrderRefusedListener appLibraryListener) {
		mContext = context;
		mOrderRefusedListener = appLibraryListener;

		mInterrupt = false;
        mOrderNumber = ordernumber;
        mReason = reason;
		ch = ConfigHelper.getInstance(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GetAppLibraryTask");
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		mError = "";
		// 检测网络是否连接
		if (Utils.CheckNetworkConnection(mContext) == false) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}



        param.add(new BasicNameValuePair("order_no",
                mOrderNumber));
        param.add(new BasicNameValuePair("op_reason",
                mReason));
        // The stored name and id are loaded when the task runs, not when it is constructed.
        param.add(new BasicNameValuePair("op_user_name",
                ch.loadKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME)));
        param.add(new BasicNameValuePair("op_user_id",
                ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));
		HttpToolkit http = new HttpToolkit(mContext,
				RequestUrl.ORDER_GET_REFUSED);
		String response = "";
		try {
			 // If newDoPost throws, response stays "". Unless the task was interrupted, the empty
			 // check below then replaces mError with the order_submit text.
			 response = http.newDoPost(param);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			if (TextUtils.isEmpty(mError)) {
				mError = mContext
						.getString(R.string.http_request_apitoken_failed);
			}
		}// 发出http请求

		// 未销毁
		if (mInterrupt) {
			return false;
		}

		// 查询结果
		if (TextUtils.isEmpty(response)) {
			mError = mContext.getString(R.string.order_submit);
			return false;
		} else if (response.equals("timeout")) { // 超时
			mError = mContext.getString(R.string.http_timeout);
			return false;
		} else if (response.equals("apitoken_invalidity")) {
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		}

		String result = "";
		try {
			// Unlike the older parser, this variant takes the context. A FycException message
			// becomes the reported error.
			result = HttpToolkit.newParseResponoseData(response, mContext);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		// 无效
		if (TextUtils.isEmpty(result)) {
            mError = mContext.getString(R.string.order_submit);
			return false;
		}

		// Only a non-empty payload reaches here; it is passed to the listener unchanged.
		mResult = result;

		return true;
	}

	protected void onPostExecute(Boolean result) {

		if (mInterrupt == false && mOrderRefusedListener != null) {
            mOrderRefusedListener.onResult(result, mResult, mError);
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * The flag is set before cancel(true), so the callback is suppressed even if the request
	 * finishes anyway.
	 */
	public void onCancel() {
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
	 * res receives mResult, which is the unwrapped payload on success and "" otherwise.
	 */
	public interface IOrderRefusedListener {
		public void onResult(boolean result, String res, String error);
	}
}
