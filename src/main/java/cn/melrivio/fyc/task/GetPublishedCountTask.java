/*
 * Fetches the unfinished and finished counts for one check type by posting check_type to
 * GET_CONDITION_COUNT, and reports them to a listener on the UI thread. doInBackground checks
 * network and login, sends the request, rejects empty results and the literal timeout and token
 * markers, then extracts the data part. It reads two integers from that data; absent keys or
 * malformed JSON leave them at 0 and still return true. A cancel sets mInterrupt, which drops the
 * response and stops the callback.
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

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPublishedCountTask extends AsyncTask<Void, Void, Boolean> {
	public static interface IResultListener {
		public void onResult(boolean success, int countSubmit, int countComplete, String error);
	}

	private Context mContext = null;
	private String mError = "";
	private int mSubmittedCount = 0;
	private int mCompleteCount = 0;
	private boolean mInterrupt = false;

	private String mChecktype="";

	private IResultListener mResultListener = null;

	public GetPublishedCountTask(Context context, String checktype,
			IResultListener listener) {
		mContext = context;
		mResultListener = listener;
		mInterrupt = false;
		mChecktype=checktype;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GetPublishedCountTask");
		ArrayList<NameValuePair> para = new ArrayList<NameValuePair>();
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

		// Sent as a form parameter, so mChecktype is not put into the URL.
		para.add(new BasicNameValuePair("check_type", mChecktype));

		HttpToolkit httpKit = new HttpToolkit(mContext,
				RequestUrl.GET_CONDITION_COUNT);
		// A FycException keeps its message, or the apitoken-failed string when it is empty; result
		// stays "" and the empty check below fails the task.
		try {
			result = httpKit.doPost(para);

		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			if(TextUtils.isEmpty(mError)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
		}

		// Checked after the blocking request so that a cancel during the call skips all parsing.
		if (mInterrupt) {
			return false;
		}
		if (TextUtils.isEmpty(result)) {
			mError = mContext.getString(R.string.get_published_count_fail);
			return false;
		}
		// These literal markers come back instead of a body and are each mapped to their own
		// message.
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
		if (TextUtils.isEmpty(data)) {
			mError = mContext.getString(R.string.get_published_count_fail);
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(data);
			// optInt gives 0 for an absent or non-numeric key; a malformed data string is only
			// logged, and the counts stay 0 with a true result.
			mSubmittedCount = jsonObject.optInt("unfinish");
			mCompleteCount = jsonObject.optInt("finish");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Skipped after any cancel, so the caller gets no callback once it has aborted the task.
		if (!mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mSubmittedCount, mCompleteCount, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Public entry for aborting; cancel(true) may interrupt the thread blocked in doPost.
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
