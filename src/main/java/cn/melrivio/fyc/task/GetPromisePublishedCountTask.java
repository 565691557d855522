/*
 * Fetches the unfinished and finished counts for one check type with a GET request and reports
 * them to a listener on the UI thread. doInBackground first checks network and login, then the
 * literal timeout and token markers, then extracts the data part and reads two integers from it.
 * Missing keys or malformed data leave the counts at 0 but still report success. A cancel sets
 * mInterrupt, which drops the response after the request and stops the callback.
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
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个车辆接口地址的统计数量
 *
 */
public class GetPromisePublishedCountTask extends AsyncTask<Void, Void, Boolean> {
	public static interface IResultListener {
		public void onResult(boolean success, int countSubmit, int countComplete, String error);
	}

	private Context mContext = null;
	private String mError = "";
	private int mSubmittedCount = 0;
	private int mCompleteCount = 0;
	private boolean mInterrupt = false;

	/**
	 * Appended to the URL as is, so "abc" gives GET_CONDITION_COUNT followed by "?check_type=abc".
	 */
	private String mChecktype="";

	private IResultListener mResultListener = null;

	public GetPromisePublishedCountTask(Context context, String checktype,
										IResultListener listener) {
		mContext = context;
		mResultListener = listener;
		mInterrupt = false;
		mChecktype=checktype;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GetPromisePublishedCountTask");
		mError = "";

		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		if (!GlobalInfo.hasLogin(mContext)) {
			mError = mContext.getString(R.string.no_login);
			return false;
		}
		String result = "";

		StringBuffer buffer = new StringBuffer();
		buffer.append(RequestUrl.GET_CONDITION_COUNT).append("?check_type=").append(mChecktype);

		HttpToolkit httpUtils = new HttpToolkit(mContext, buffer.toString());
		result = httpUtils.doGet();
		// Checked right after the blocking request so that a cancelled task skips parsing.
		if (mInterrupt) {
			return false;
		}
		if (TextUtils.isEmpty(result)) {
			mError = mContext.getString(R.string.get_published_count_fail);
			return false;
		}
		if (result.equals("timeout")) {
			mError = mContext.getString(R.string.http_timeout);
			return false;
		} else if (result.equals("apitoken_invalidity")) {
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		}
		String data = "";
		try {
			data = HttpToolkit.ParseResponoseData(result);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		// An empty data part counts as a failure with the published-count message, which is
		// separate from the JSON errors handled below.
		if (TextUtils.isEmpty(data)) {
			mError = mContext.getString(R.string.get_published_count_fail);
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(data);
			// optInt returns 0 for an absent or non-numeric key; a JSONException from malformed
			// data is only logged, and the task still returns true.
			mSubmittedCount = jsonObject.optInt("unfinish");
			mCompleteCount = jsonObject.optInt("finish");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The listener runs on the UI thread and is skipped once the task has been interrupted, so
		// a closed screen gets no callback.
		if (!mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mSubmittedCount, mCompleteCount, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Public entry for aborting; cancel(true) may interrupt the thread blocked in doGet.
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
}
