/*
 * Sends an order's "not checked" operation to the server in the background and returns the outcome
 * to a listener on the UI thread. The constructor stores the order number, the reason and a
 * ConfigHelper. doInBackground then checks connectivity and posts the order number, the reason and
 * the stored user name and id to RequestUrl.NOT_ORDER_INFO. It screens the raw reply for empty and
 * marker values before parsing it with HttpToolkit.newParseResponoseData. The parsed text ends up
 * in mResult and any failure text in mError. Once mInterrupt is set, doInBackground stops handling
 * a late reply and onPostExecute skips the listener.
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

public class OrderNotCheckTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private String mError = "";
	/**
	 * Set by onCancel and both onCancelled callbacks. doInBackground checks it after the network
	 * call, and onPostExecute checks it before reporting.
	 */
	private boolean mInterrupt = false;
	private IOrderNotCheckResultListener mOrderNotCheckResultListener = null;
	private ConfigHelper ch = null;
	private String mOrderNumber = "";
	private String mReason = "";
	/**
	 * Holds the parsed response text. It stays empty unless doInBackground reaches its final
	 * success step.
	 */
	private String mResult = "";

	public OrderNotCheckTask(Context context, String orderNumber, String reason,
			IOrderNotCheckResultListener listener) {
		this.mContext = context;
		mOrderNotCheckResultListener = listener;
		mInterrupt = false;
		mOrderNumber = orderNumber;
		mReason = reason;
		ch = ConfigHelper.getInstance(context);
	}

	/**
	 * 点击按钮进行验车提交
	 */
	@Override
	protected Boolean doInBackground(Void... arg0) { // 先把参数都拼装到list中，然后传到HttpToolkit中连接Http获取数据
		Log.i("HttpToolkit", "GetAppLibraryTask");
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Reset so that only messages set during this run reach the listener.
		mError = "";

		// 检查网络状态
		if (!Utils.CheckNetworkConnection(mContext)) { // 无网络时
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		param.add(new BasicNameValuePair("order_no", mOrderNumber));// 将订单号添加进去
		param.add(new BasicNameValuePair("op_reason", mReason));// 将原因添加进去
		param.add(new BasicNameValuePair("op_user_name", ch
				.loadKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME)));// 将用户名添加进去
		param.add(new BasicNameValuePair("op_user_id", ch
				.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));// 将用户id添加进去

		HttpToolkit httpToolkitPhoto = new HttpToolkit(mContext,
				RequestUrl.NOT_ORDER_INFO);// 配置HttpToolkit框架
		String retResult = "";
		try {
			retResult = httpToolkitPhoto.doPost(param);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			if (TextUtils.isEmpty(mError)) {
				mError = mContext
						.getString(R.string.http_request_apitoken_failed);
			}
		}

		// 任务已中断时直接返回
		if (mInterrupt) {
			return false;
		}

		if (TextUtils.isEmpty(retResult)) { // 返回错误信息
			mError = mContext.getString(R.string.order_submit);
			return false;
		}

		// The reply is compared with these marker strings before parsing, so neither marker is
		// ever handed to the parser.
		if (retResult.equals("timeout")) {
			mError = mContext.getString(R.string.http_timeout);
			return false;
		}

		if ("apitoken_invalidity".equals(retResult)) {// 用户登录超时
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		}

		String data;
		try {
			// A parse failure reports the exception's own message, not a fixed string.
			data = HttpToolkit.newParseResponoseData(retResult, mContext);// 转换返回所获得的字符串为String
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}

		if (TextUtils.isEmpty(data)) {
			mError = mContext.getString(R.string.order_submit);
			return false;
		}

		// Only a non-empty parsed result counts as success. For example, a reply that parses to ""
		// fails with the order_submit message.
		mResult = data;
		return true;
	}

	/**
	 * 回调线程函数：将错误信息，验车查询等回给线程
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt) {
			if (null != mOrderNotCheckResultListener) {
				// success, mResult and mError are passed together. On failure mResult is still "",
				// and on success mError is "".
				mOrderNotCheckResultListener.onResult(result, mResult, mError);
			}
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * The flag is set before cancel(true), so a doInBackground that is already past its network
	 * call sees the interruption at its next check.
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

	public interface IOrderNotCheckResultListener {
		public void onResult(boolean success, String result, String error);
	}
}
