/*
 * Queries the server with a car number and type while a separate progress activity is on screen.
 * onPreExecute starts ProgressDialogActivity, doInBackground posts car_number and type and sets
 * mCheck when the parsed result equals the first string resource, and onPostExecute closes the
 * progress screen and calls the listener. The progress screen is closed by sending
 * mIntentBroadcast, whose action is "up". Cancelling sets mInterrupt and sends the same broadcast,
 * and no listener call follows.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.activity.ProgressDialogActivity;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取新车牌检测线程。
 */
public class GetCarplateTask extends AsyncTask<Void, String, Boolean> {
	/** 车牌检测结果监听接口 对象 */
	private ICarplateListener mCarplateListener = null;

	/** 上下文 */
	private Context mContext = null;

	/** 异常日志信息 */
	private String mError = "";

	/** 线程是否已经手动中断 */
	private boolean mInterrupt = false;

	/** 返回结果是否与 first 字符串相同 */
	private boolean mCheck = false;

	/**
	 * Built once in the constructor and reused for every dismissal, so an extra put on it stays
	 * for later sends.
	 */
	private Intent mIntentBroadcast = null;

	public GetCarplateTask(Context context, String query, String type,
			ICarplateListener listener) {
		mContext = context;
		mQuery = query;
		mCarplateListener = listener;
		mType = type;
		mIntentBroadcast = new Intent();
		mIntentBroadcast.setAction("up");
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String response = null;

		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		mError = "";

		try {
			// Waits 200 ms before checking the network. An interrupt during the sleep is only
			// logged, and the request still goes ahead.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 判断是否有网络连接
		if (Utils.CheckNetworkConnection(mContext)) {

			pairs.add(new BasicNameValuePair("car_number", mQuery));
			pairs.add(new BasicNameValuePair("type", mType));

			// 调用HttpToolkit发送HTTP请求
			HttpToolkit httpToolkit = new HttpToolkit(mContext,
					RequestUrl.GET_CARPLATE);
			// A FycException here ends the task at once, with a fallback message when the
			// exception has none.
			try {
				response = httpToolkit.doPost(pairs);
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				if (TextUtils.isEmpty(mError)) {
					mError = mContext
							.getString(R.string.http_request_apitoken_failed);
				}
				return false;
			}

			if (mInterrupt) {
				return false;
			}

			if (!TextUtils.isEmpty(response)) {
				if (response.equals("timeout")) {
					mError = mContext.getString(R.string.http_timeout);
					return false;
				} else if (response.equals("apitoken_invalidity")) {
					mError = mContext
							.getString(R.string.http_request_apitoken_failed);
					return false;
				} else {
					try {
						String result = HttpToolkit
								.ParseResponoseData(response);
						if (!TextUtils.isEmpty(result)) {
							// mCheck is true only for an exact match with the first string. Any
							// other non-empty result is still a success, with mCheck false.
							if (result.equals(mContext
									.getString(R.string.first))) {
								mCheck = true;
							} else {
								mCheck = false;
							}
							return true;
						} else {
							mError = mContext
									.getString(R.string.initial_new_result);
							return false;
						}
					} catch (FycException e) {
						e.printStackTrace();
						mError = e.getMessage();
						return false;
					}
				}
			} else {
				// Both an empty response and an empty parsed result give the initial_new_result
				// message.
				mError = mContext.getString(R.string.initial_new_result);
				return false;
			}
		} else {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		String box = values[0];

	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (mInterrupt) {
			return;
		}

		// 结果返回接口，在主线程中处理。
		if (mCarplateListener != null) {
			// Both branches close the progress screen. A success also adds the extra "prompt" =
			// "true" to the broadcast first.
			if (!result) {
				dismissProgressDlg();
			} else {
				mIntentBroadcast.putExtra("prompt", "true");
				dismissProgressDlg();
			}
			mCarplateListener.onResult(result, mCheck, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Intent intent = new Intent();
		// Needed because startActivity from a non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, ProgressDialogActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 中断线程
	 */
	public void onCancel() {
		// Does not broadcast itself. The progress screen is closed by onCancelled, which runs
		// after cancel.
		mInterrupt = true;
		cancel(true);
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled(result);
	}

	/**
	 * 发送广播关闭进度对话框。
	 */
	private void dismissProgressDlg() {
		// mContext is needed for the broadcast, so it must still be valid when the task finishes
		// or is cancelled.
		if (mIntentBroadcast != null) {
			mContext.sendBroadcast(mIntentBroadcast);
		}
	}

	/**
	 * 车牌检测结果监听接口
	 */
	public interface ICarplateListener {
		/**
		 * check carries mCheck, which is only meaningful when isSuccess is true.
		 */
		public void onResult(boolean isSuccess, boolean check, String message);
	}

	/** 查询关键字 */
	private String mQuery = "";
	/** 查询类型 */
	private String mType = "";
}
