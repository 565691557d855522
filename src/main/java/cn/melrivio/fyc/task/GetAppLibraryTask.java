/*
 * Requests the app library on a background thread and turns the server reply into a success flag
 * plus either the library text or a localized error message. The flag, the text and the message go
 * to the listener on the main thread. doInBackground fills mAppLibrary and mError, and
 * onPostExecute reads them afterwards. onCancelled sets mInterrupt, so a reply that arrives after
 * cancellation is dropped and the listener is not called.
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
 * 获取允许使用的应用列表（JSON数组，如 [{"app":"包名"}]）
 */
public class GetAppLibraryTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	/**
	 * Reset to empty at the start of each run, so on success the listener gets an empty string. On
	 * failure it holds a string resource text or the message of the parsing FycException.
	 */
	private String mError = "";
	private boolean mInterrupt = false;
	private String mAppLibrary = null;
	private IAppLibraryResultListener mAppLibraryResultListener = null;

	public GetAppLibraryTask(Context context, IAppLibraryResultListener listener) {
		mContext = context;
		mAppLibraryResultListener = listener;
		mInterrupt = false;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GetAppLibraryTask");
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		HttpToolkit httpToolkit = new HttpToolkit(mContext, RequestUrl.GET_APP_LIBRARY);
		String strRet = httpToolkit.doGet();
		// Checked right after the blocking request, so a task cancelled while waiting stops before
		// it touches the results.
		if (mInterrupt) {
			return false;
		}
		if (TextUtils.isEmpty(strRet)) {
			mError = mContext.getString(R.string.get_app_library);
			return false;
		}
		// Two literal replies are told apart from real data, and each maps to its own message.
		if (strRet.equals("timeout")) {
			mError = mContext.getString(R.string.http_timeout);
			return false;
		} else if (strRet.equals("apitoken_invalidity")) {
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		}
		try {
			mAppLibrary = HttpToolkit.ParseResponoseData(strRet);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		// A reply that parses to empty text counts as a failure and gets the same message as an
		// empty reply.
		if (TextUtils.isEmpty(mAppLibrary)) {
			mError = mContext.getString(R.string.get_app_library);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// When the run failed before parsing, result is false and mAppLibrary is still null.
		if (!mInterrupt && mAppLibraryResultListener != null) {
			mAppLibraryResultListener.onResult(result, mAppLibrary, mError);
		}
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
	}

	/**
	 * 应用列表结果回调
	 */
	public interface IAppLibraryResultListener {
		void onResult(boolean result, String appLibrary, String error);
	}
}
