/*
 * Loads one page of an order's operation log and returns it to IAppLibraryResultListener as
 * OperationLogModel objects. doInBackground builds a GET URL from the order number, the page and a
 * fixed page size of 10. It screens the raw reply for empty, "timeout" and "apitoken_invalidity"
 * values, unwraps it with newParseResponoseData and reads its list array. Each entry's reason,
 * operator name, id and formatted creation time go into the list. onPostExecute hands the list
 * over unless mInterrupt was set by a cancel path.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.OperationLogModel;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单操作日志异步任务
 * 
 */
public class GetOperationLogTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;
	private IAppLibraryResultListener mAppLibraryResultListener = null;
	/**
	 * Created empty in the constructor and only appended to, so the listener never receives null.
	 */
	private ArrayList<OperationLogModel> mOperationDataList = null;
	private String resultAppLibrary = null;
	private int mPage = 1;
	/**
	 * Sent as perPage; nothing in the task changes it from 10.
	 */
	private int mRows = 10;
	/**
	 * Formats creation times to the second in the device's default time zone.
	 */
	private SimpleDateFormat sdf = null;
	private String orderNumber = "";

	public GetOperationLogTask(Context context, int page,
			String ordernumber, IAppLibraryResultListener accountResultListener) {
		mContext = context;
		mAppLibraryResultListener = accountResultListener;
		mInterrupt = false;
		mOperationDataList = new ArrayList<OperationLogModel>();
		mPage = page;
		orderNumber = ordernumber;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		Log.i("HttpToolkit", "GetAppLibraryTask");
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		// 获取订单操作日志
		StringBuffer url = new StringBuffer();
		// For order A1 on page 2 the query part becomes ?orderNo=A1&page=2&perPage=10; values are
		// appended as given.
		url.append(RequestUrl.GET_OPERATION_LOG).append("?orderNo=")
				.append(orderNumber).append("&page=" + mPage)
				.append("&perPage=" + mRows);
		HttpToolkit _httppost = new HttpToolkit(mContext, url.toString());
		String result = _httppost.doGet();

		// A task cancelled while the request was blocking returns false here without parsing.
		if (!mInterrupt) {
			if (TextUtils.isEmpty(result)) {
				mError = mContext.getString(R.string.order_get_log);
				return false;
			}

			if (result.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}

			if (result.equals("apitoken_invalidity")) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}

			// 解析服务器返回数据
			 String data = "";
			try {
				// This variant of the parser takes the Context; a FycException from it supplies
				// the user-facing message.
				data = HttpToolkit.newParseResponoseData(result, mContext);
			} catch (FycException e) {
				mError = e.getMessage();
				return false;
			}

			if (TextUtils.isEmpty(data)) {
				mError = mContext.getString(R.string.get_app_library);
				return false;
			}

			// 解析列表数据
			try {
				JSONObject obj = new JSONObject(data);
				JSONArray array = new JSONArray(obj.getString("list"));
				int count = array.length();
				// Every entry must hold op_reason, op_user_name, id and create_time as keys, or
				// getString throws JSONException.
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						JSONObject item = array.getJSONObject(i);
						String operationReason = item.getString("op_reason");
						String operationName = item.getString("op_user_name");
						String orderId = item.getString("id");
						// create_time is Unix seconds as text; for example "1500000000" becomes
						// 1500000000000 before it is passed to Date.
						String createTime = item.getString("create_time");

						// 服务器返回秒，补齐为毫秒
						String opTime = sdf.format(new Date(Long
								.valueOf((createTime + "000"))));

						// Constructor argument order is reason, formatted time, operator name, id.
						OperationLogModel operationLogModel = new OperationLogModel(
								operationReason, opTime, operationName, orderId);
						mOperationDataList.add(operationLogModel);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return true;
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt) {
			if (mAppLibraryResultListener != null) {
				mAppLibraryResultListener.onResult(result, mOperationDataList,
						mError);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Cancelling makes AsyncTask run onCancelled instead of onPostExecute; the flag also stops
	 * doInBackground from parsing a reply that arrives later.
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

	public interface IAppLibraryResultListener {

		void onResult(boolean success, ArrayList<OperationLogModel> mAppLibraryDataList,
				String error);
	}
}
