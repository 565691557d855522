/*
 * Uploads the start time of a vehicle check for a plate number and reports success or an error
 * string to a listener. doInBackground posts car_number and start_time to
 * RequestUrl.UPLOAD_CHECK_START_URL with a 15000 limit passed to doPost. It maps the empty,
 * "timeout" and token-invalid replies to messages and parses the rest with
 * HttpToolkit.ParseResponoseData. Only parsed data equal to "true" sets isSuccess. The results are
 * kept in isSuccess and errorMsg and then passed to onPostExecute.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传验车开始时间任务
 *
 */
public class PostDetectTimeTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Form field names used in the POST body.
	 */
	public final static String CAR_PLATE = "car_number";
	public final static String TIME = "start_time";

	private Context mContext = null;
	private String carPlate = "";
	/**
	 * Sent as its decimal text. For example, 1500 becomes "1500".
	 */
	private long startTime = 0;
	private boolean isSuccess = false;
	private String errorMsg = "";
	private IPosDetectResultListener mListener = null;

	public interface IPosDetectResultListener {
		public void onResult(boolean isSucess, String errorMsg);
	}

	public PostDetectTimeTask(Context context, String carPlate, long startTime,
			IPosDetectResultListener listener) {
		this.mContext = context;
		this.carPlate = carPlate;
		this.startTime = startTime;
		this.mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpToolkit httpToolkit = new HttpToolkit(mContext,
				RequestUrl.UPLOAD_CHECK_START_URL);
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair(CAR_PLATE, carPlate));
		param.add(new BasicNameValuePair(TIME, startTime + ""));

		String retResult = "";
		try {
			// Trimmed so that surrounding whitespace cannot defeat the marker comparisons below.
			retResult = httpToolkit.doPost(param, 15000).trim();
		} catch (FycException e1) {
			e1.printStackTrace();
			errorMsg = mContext.getString(R.string.http_request_apitoken_failed);
			return null;
		}

		// An empty reply is reported with the same timeout message as the "timeout" marker.
		if (TextUtils.isEmpty(retResult) || "timeout".equals(retResult)) {
			errorMsg = mContext.getString(R.string.http_timeout);
			return null;
		}

		if ("apitoken_invalidity".equals(retResult)) {
			errorMsg = mContext.getString(R.string.http_request_apitoken_failed);
			return null;
		}

		String result;
		try {
			result = HttpToolkit.ParseResponoseData(retResult);
		} catch (FycException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
			return null;
		}

		// Three outcomes: empty data, the exact text "true" (success), and anything else. Only
		// "true" leaves errorMsg empty.
		if (TextUtils.isEmpty(result)) {
			errorMsg = "the result data is empty ";
		} else if ("true".equals(result)) {
			isSuccess = true;// 提交成功
		} else {
			errorMsg = " unexception error ...";
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Called after every run that is not cancelled. Failures arrive with isSuccess false and a
		// non-empty errorMsg.
		if (null != mListener) {
			mListener.onResult(isSuccess, errorMsg);
		}
	}

}
