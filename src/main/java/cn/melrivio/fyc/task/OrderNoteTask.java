/*
 * Submits a remark for an order in the background and hands the result to a listener on the UI
 * thread. The constructor keeps the order number, the remark text and a ConfigHelper that supplies
 * the logged-in user's id and real name. doInBackground checks the network, posts these together
 * with a fixed request source of "pad" to RequestUrl.ORDER_NOTE, and rejects empty, "timeout" and
 * "apitoken_invalidity" replies. Any other reply is parsed with HttpToolkit.newParseResponoseData.
 * Success requires non-empty parsed data, which is kept in mResult. Cancelling through onCancel or
 * the framework sets mInterrupt, and the listener is then not called.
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

public class OrderNoteTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private String mError = "";
	/**
	 * Written from the worker thread and from cancellation calls. It is read both after the post
	 * and in onPostExecute.
	 */
	private boolean mInterrupt = false;
	private IOrderNoteResultListener mOrderNoteResultListener = null;
	private ConfigHelper ch = null;
	private String mOrderNumber = "";
	private String mReason = "";
	private String mResult = "";

	public OrderNoteTask(Context Context, String orderNumber, String reason,
			IOrderNoteResultListener listener) {
		this.mContext = Context;
		mOrderNoteResultListener = listener;
		mInterrupt = false;
		mOrderNumber = orderNumber;
		mReason = reason;
		ch = ConfigHelper.getInstance(Context);
	}

	/**
	 * 备注提交
	 */
	@Override
	protected Boolean doInBackground(Void... arg0) { // 先把参数都拼装到list中，然后传到HttpToolkit中连接Http获取数据
		Log.i("HttpToolkit", "GetAppLibraryTask");
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // Cleared at the start so the listener never sees a message from before this run.
        mError = "";
		
		// 检查网络状态
		if (!Utils.CheckNetworkConnection(mContext)) { // 无网络时
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

        param.add(new BasicNameValuePair("order_no", mOrderNumber));// 将订单号添加进去
        param.add(new BasicNameValuePair("remarksReason", mReason));// 将备注添加进去
        // The request source is always the literal "pad", whatever the device.
        param.add(new BasicNameValuePair("request_source", "pad"));// 将请求来源添加进去
        param.add(new BasicNameValuePair("user_id",ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));// 将用户id添加进去
        param.add(new BasicNameValuePair("user_name",ch.loadKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME)));// 将用户名添加进去
        
        // Built per run and bound to the remark endpoint. The request is sent only after the
        // network check has passed.
        HttpToolkit httpToolkitPhoto = new HttpToolkit(mContext,RequestUrl.ORDER_NOTE);// 配置HttpToolkit框架
		
		String retResult = "";
		try {
			retResult = httpToolkitPhoto.doPost(param);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			if (TextUtils.isEmpty(mError)) {
				// An exception without a message falls back to the token-failure string, so mError
				// is never left empty here.
				mError = mContext.getString(R.string.http_request_apitoken_failed);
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
		
		// A reply of exactly "timeout" is reported as a timeout. Any other non-empty text moves on
		// to the token check and then to parsing.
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
			// newParseResponoseData receives the Context along with the raw reply, and its
			// FycException message becomes the error shown.
			data = HttpToolkit.newParseResponoseData(retResult,mContext);// 转换返回所获得的字符串为String
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		
		if (TextUtils.isEmpty(data)) {
			mError = mContext.getString(R.string.order_submit);
			return false;
		}
		
		// Only here does the task succeed. mResult then carries the parsed text to the listener.
		mResult = data;
		return true;
	}

	/**
	 * 回调线程函数：将错误信息，验车查询等回给线程
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt) {
			if (null != mOrderNoteResultListener) {
				// Runs on the UI thread after doInBackground returns, unless the task was
				// interrupted.
				mOrderNoteResultListener.onResult(result, mResult, mError);
			}
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Public entry for callers. Setting the flag first also stops the listener call if
	 * onPostExecute still runs.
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

	public interface IOrderNoteResultListener {
		public void onResult(boolean success, String result, String error);
	}
}
