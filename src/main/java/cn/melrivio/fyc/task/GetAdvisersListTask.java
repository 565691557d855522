/*
 * Posts the department id to GET_ADVISERS_BY_DEPT with a 30-second timeout. It unwraps the reply
 * with HttpToolkit.ParseResponoseData and parses it with gson into a list of Department. It then
 * reports success, error text and the list to IResultListener on the main thread, unless the task
 * was cancelled.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.Department;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取一个部门的顾问列表（id、name 与部门同形，用 Department 表示）。
 */
public class GetAdvisersListTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;
	private IResultListener mResultListener = null;
	private String mDeptId = "";
	/**
	 * Starts as an empty list, so the listener receives a non-null list when the reply data is
	 * empty or the run fails before parsing.
	 */
	private ArrayList<Department> mDataList = new ArrayList<Department>();

	public GetAdvisersListTask(Context context, String deptId, IResultListener listener) {
		mContext = context;
		mDeptId = deptId;
		mResultListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("id", mDeptId));
		String data;
		// Either the POST or ParseResponoseData can throw FycException; its message becomes the
		// error text passed to the listener.
		try {
			// 30 * 1000 = 30000 ms timeout. trim() strips surrounding whitespace before the reply
			// envelope is parsed.
			String strRet = new HttpToolkit(mContext, RequestUrl.GET_ADVISERS_BY_DEPT).doPost(postParams, 30 * 1000).trim();
			data = HttpToolkit.ParseResponoseData(strRet);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		// 没有顾问时返回空列表
		if (!TextUtils.isEmpty(data)) {
			try {
				// The anonymous TypeToken subclass keeps the generic type ArrayList<Department>,
				// so gson builds Department elements rather than generic maps.
				mDataList = new Gson().fromJson(data, new TypeToken<ArrayList<Department>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				mError = mContext.getString(R.string.json_parse_error);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mError, mDataList);
		}
	}

	@Override
	protected void onCancelled() {
		// Keeps onPostExecute silent. doInBackground never reads this flag, so a cancelled run
		// still finishes its request and parse.
		mInterrupt = true;
		super.onCancelled();
	}

	public interface IResultListener {
		void onResult(boolean result, String error, ArrayList<Department> datas);
	}
}
