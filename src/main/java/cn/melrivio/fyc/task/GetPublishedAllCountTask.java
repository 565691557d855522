/*
 * Loads total and per-line counts of unfinished and finished items from GET_ALL_COUNT by posting
 * an empty parameter list. After the network, login and marker checks, the data part must hold
 * "unfinish" and "finish" objects, each with a "count" and one number per line keyed by the
 * select_check_json array. dataMap is built with key 0 for unfinished and key 1 for finished; each
 * maps a line index to a TaskLine made from four parallel resource arrays. The totals, the map and
 * the error go to the listener unless a cancel has set mInterrupt.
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
import cn.melrivio.fyc.model.TaskLine;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取各接口地址的统计数量
 *
 */
public class GetPublishedAllCountTask extends AsyncTask<Void, Void, Boolean> {
	public static interface IResultListener {
		public void onResult(boolean success, int countSubmit, int countComplete, Map map, String error);
	}

	private Context mContext = null;
	private String mError = "";
	private int mAllSubmittedCount = 0;
	private int mAllCompleteCount = 0;
	/**
	 * Outer key 0 is unfinished and 1 is finished; inner keys are line indexes starting at 0. It
	 * stays empty if parsing stops early.
	 */
	private Map<Integer, HashMap<Integer, TaskLine>> dataMap = new HashMap<>();

	private boolean mInterrupt = false;

	private IResultListener mResultListener = null;

	public GetPublishedAllCountTask(Context context, String checktype,
									IResultListener listener) {
		mContext = context;
		mResultListener = listener;
		mInterrupt = false;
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
		// Starts from the curly_braces resource rather than "", so when doPost throws, the checks
		// below run on this value instead of failing at the empty-result branch.
		String result = mContext.getString(R.string.curly_braces);

		HttpToolkit httpKit = new HttpToolkit(mContext,
				RequestUrl.GET_ALL_COUNT);
		try {
			result = httpKit.doPost(para);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			if(TextUtils.isEmpty(mError)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
		}

		// Checked after the blocking request so that a cancel during the call ends the task before
		// parsing.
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
		if (TextUtils.isEmpty(data)) {
			mError = mContext.getString(R.string.get_published_count_fail);
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONObject unfinJsonObject = jsonObject.optJSONObject("unfinish");
			JSONObject finishJsonObject = jsonObject.optJSONObject("finish");
			// Either object absent from the response fails the task.
			if (unfinJsonObject == null || finishJsonObject == null) {
				mError = mContext.getString(R.string.get_published_count_fail);
				return false;
			}
			mAllSubmittedCount = unfinJsonObject.optInt("count");
			mAllCompleteCount = finishJsonObject.optInt("count");

			// The four arrays are read as parallel by index, and the loops run to
			// lineEnStr.length; the other three must be at least that long, or an
			// ArrayIndexOutOfBoundsException escapes, because only JSONException is caught.
			String[] lineStr = mContext.getResources().getStringArray(
					R.array.select_check_line);
			String[] lineEnStr = mContext.getResources().getStringArray(
					R.array.select_check_line_en);
			String[] lineNumStr = mContext.getResources().getStringArray(
					R.array.select_check_line_num);
			String[] lineJsonStr = mContext.getResources().getStringArray(
					R.array.select_check_json);

			HashMap<Integer,TaskLine> unfinishMap = new HashMap<>();
			for (int i = 0; i < lineEnStr.length; i++) {
				// Example: for i = 2 the count is unfinJsonObject.optInt(lineJsonStr[2]), which is
				// 0 if that key is absent, and the TaskLine built with lineEnStr[2], lineNumStr[2]
				// and lineStr[2] is stored under key 2.
				TaskLine lineModel = new TaskLine(lineEnStr[i], lineNumStr[i], unfinJsonObject.optInt(lineJsonStr[i]), lineStr[i]);
				unfinishMap.put(i, lineModel);
			}
			dataMap.put(0,unfinishMap);

			HashMap<Integer,TaskLine> finishMap = new HashMap<>();
			for (int j = 0; j < lineEnStr.length; j++) {
				TaskLine lineModel = new TaskLine(lineEnStr[j], lineNumStr[j], finishJsonObject.optInt(lineJsonStr[j]), lineStr[j]);
				finishMap.put(j, lineModel);
			}
			dataMap.put(1,finishMap);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt && mResultListener != null) {
			// The listener receives the same dataMap instance the task filled.
			mResultListener.onResult(result, mAllSubmittedCount, mAllCompleteCount, dataMap, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Public entry for aborting; the flag ensures the listener is not called even if the request
	 * has already finished.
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
