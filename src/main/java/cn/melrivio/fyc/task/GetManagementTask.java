/*
 * Fetches management data with a GET to RequestUrl.GET_MANAGEMENT on a background thread. It
 * passes the unwrapped data string, or an error message, to IManagementResultListener on the UI
 * thread. The mInterrupt flag, set by onCancel and both onCancelled callbacks, stops
 * doInBackground after the request and suppresses the listener call.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

/**
 * 获取管理信息的异步任务
 * 
 */
public class GetManagementTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;
	private IManagementResultListener mManagementResultListener = null;

	/**
	 * Holds the data part of the reply as text; stays null unless the fetch succeeds.
	 */
	private String resultManagement = null;

	public GetManagementTask(Context context,
			IManagementResultListener accountResultListener) {
		mContext = context;
		mManagementResultListener = accountResultListener;
		mInterrupt = false;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		Log.i("HttpToolkit", "GetManagementTask");
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		HttpToolkit _httppost = new HttpToolkit(mContext,RequestUrl.GET_MANAGEMENT);
		String result = _httppost.doGet();

		// Checked after the blocking request, so a task cancelled mid-request returns false
		// without parsing.
		if (!mInterrupt) {
			if (TextUtils.isEmpty(result)) {
				mError = mContext.getString(R.string.get_published_count_fail);
				return false;
			}

			if (result.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}

			// Replies equal to the literal "timeout" or "apitoken_invalidity" are treated as
			// failures before any parsing is tried.
			if (result.equals("apitoken_invalidity")) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}

			// 解析服务器返回数据
			String data = "";
			try {
				// Unwraps the server envelope; a FycException thrown here supplies the message
				// shown to the user.
				data = HttpToolkit.ParseResponoseData(result);
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();

				return false;
			}

			// An envelope that parses but carries no data is still reported as a failure.
			if (TextUtils.isEmpty(data)) {
				mError = mContext.getString(R.string.get_published_count_fail);
				return false;
			}

			resultManagement = data;

			return true;
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt) {
			if (mManagementResultListener != null) {
				mManagementResultListener.onResult(result, resultManagement, mError);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the listener is not
	 * notified.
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

	public interface IManagementResultListener {

		void onResult(boolean success, String result, String error);
	}
}
