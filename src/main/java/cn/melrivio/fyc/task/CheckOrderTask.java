/*
 * Runs one CHECK_ORDER POST off the main thread and reports back through
 * IAppLibraryResultListener. doInBackground sends the order id, check type, plate, pad, status and
 * a create flag as form fields. Each failure becomes mError and false: no network, an HTTP
 * exception, an empty reply, a timeout or token marker, a positive errorCode, or bad JSON. On
 * success the server's data may replace the order number. onPostExecute passes result, number and
 * error to the listener unless the task was cancelled.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测或上传前向服务器确认工单：没有单号时（create 为 true，或上传草稿）申请新单号，有单号时校验该单号。
 * 返回 errorCode 0 时 data 为工单号；errorCode 110 为不提示的拒绝，错误文字为 "110"。
 */
public class CheckOrderTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	private String mOrderNumber;
	private OrderModel mOrder;
	private String mPad;
	private int mStatus;
	private boolean mCreate;
	private IAppLibraryResultListener mListener;
	/**
	 * Reset at the start of each run. It is passed to the listener even on success, where it stays
	 * empty.
	 */
	private String mError = "";
	/**
	 * Set by onCancelled; read after the network call and in onPostExecute so a cancelled run
	 * reports nothing.
	 */
	private boolean mInterrupt = false;

	public CheckOrderTask(Context context, String orderNumber, OrderModel order, String pad, int status,
			boolean create, IAppLibraryResultListener listener) {
		mContext = context;
		mOrderNumber = orderNumber;
		mOrder = order;
		mPad = pad;
		mStatus = status;
		mCreate = create;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("id", mOrderNumber));
		// mOrder is dereferenced here without a null check, so it must be supplied.
		param.add(new BasicNameValuePair("type", mOrder.getCheckType()));
		param.add(new BasicNameValuePair("car_plate", mOrder.getCarPlate()));
		param.add(new BasicNameValuePair("pad", mPad));
		param.add(new BasicNameValuePair("status", String.valueOf(mStatus)));
		param.add(new BasicNameValuePair("create", mCreate ? "1" : "0"));
		String str;
		try {
			str = new HttpToolkit(mContext, RequestUrl.CHECK_ORDER).doPost(param);
		} catch (FycException e) {
			mError = e.getMessage();
			return false;
		}
		// Cancelling does not abort the HTTP call, so a late reply is dropped here instead of
		// being parsed.
		if (mInterrupt) {
			return false;
		}
		if (TextUtils.isEmpty(str)) {
			// An empty reply is reported with the set_gps string, not a generic network message.
			mError = mContext.getString(R.string.set_gps);
			return false;
		}
		if (HttpToolkit.TIMEOUT.equals(str)) {
			mError = mContext.getString(R.string.http_timeout);
			return false;
		}
		if (HttpToolkit.APITOKEN_INVALIDITY.equals(str)) {
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		}
		try {
			JSONObject o = new JSONObject(str);
			// getInt throws JSONException when errorCode is missing or not numeric, which ends in
			// the json_parse_error branch.
			int code = o.getInt("errorCode");
			// Tested before the general code > 0 case, so 110 yields the marker text "110" instead
			// of the server's message.
			if (code == 110) {
				mError = "110";
				return false;
			}
			if (code > 0) {
				// Reads the key spelled errorMessge; if it is absent, getString throws and the
				// failure is reported as a parse error instead.
				mError = o.getString("errorMessge");
				return false;
			}
			// 校验已有单号时服务器可不返回单号，沿用原单号
			String data = o.optString("data");
			if (!TextUtils.isEmpty(data)) {
				mOrderNumber = data;
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			mError = mContext.getString(R.string.json_parse_error);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// With a null listener the outcome is simply dropped.
		if (!mInterrupt && mListener != null) {
			mListener.onResult(result, mOrderNumber, mError);
		}
	}

	@Override
	protected void onCancelled() {
		// After cancel(), AsyncTask calls onCancelled on the main thread in place of
		// onPostExecute. The flag also stops doInBackground from parsing a reply that arrives
		// late.
		mInterrupt = true;
		super.onCancelled();
	}

	public interface IAppLibraryResultListener {
		/**
		 * On success orderNember holds the new or original order number, and errorMsg is empty.
		 */
		void onResult(boolean isSucess, String orderNember, String errorMsg);
	}
}
