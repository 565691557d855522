/*
 * Fetches the user's authority data with a GET request while a cancelable loading dialog is shown.
 * onPreExecute shows the dialog, doInBackground stores the parsed response in mAuthority or a
 * message in mError, and onPostExecute closes the dialog and reports success, content and message
 * to the listener. Cancelling through the dialog, onCancel or onCancelled sets mInterrupt, which
 * suppresses the listener call.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

/**
 * A result of true means mAuthority holds the parsed response. Otherwise mError holds the message.
 */
public class GetAuthorityTask extends AsyncTask<Void, Void, Boolean> {

	/** 结果监听接口 */
	private IGetAuthorityListener mIGetAuthorityListener = null;

	/** 上下文 */
	private Context mContext = null;

	/** 异常日志信息 */
	private String mError = "";

	/** 线程是否已经手动中断 */
	private boolean mInterrupt = false;

	/** 进度对话框 */
	private Dialog mProgressDlg = null;

	public GetAuthorityTask(Context context,
			IGetAuthorityListener iGetAuthorityListener) {
		mContext = context;
		mIGetAuthorityListener = iGetAuthorityListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GetAuthorityTask");

		mError = "";
		String response = null;

		// 判断是否有网络连接
		if (Utils.CheckNetworkConnection(mContext)) {
			// 调用HttpToolkit发送HTTP请求
			HttpToolkit httpToolkit = new HttpToolkit(mContext,
					RequestUrl.GET_USER_AUTHORITY);
			// doGet is called outside any try block, unlike the doPost calls in the other tasks.
			response = httpToolkit.doGet();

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
						// Any non-sentinel response that parses is a success, even when the parsed
						// content is empty.
						mAuthority = HttpToolkit.ParseResponoseData(response);
						return true;
					} catch (FycException e) {
						e.printStackTrace();
						mError = e.getMessage();
						return false;
					}
				}
			} else {
				// An empty response reports the set_gps string as its message.
				mError = mContext.getString(R.string.set_gps);
				return false;
			}
		} else {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Dismissed before the interrupt check, so the dialog closes on every normal finish.
		dismissProgressDlg();

		if (mInterrupt) {
			return;
		}

		// 结果返回接口，在主线程中处理。
		if (mIGetAuthorityListener != null) {
			mIGetAuthorityListener.onResult(result, mAuthority, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 实例化进度对话框，提示获取权限正在处理中。
		String progress = mContext.getString(R.string.get_authority_qr);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext,
				progress);
		// Back can cancel the dialog, but a touch outside cannot. Cancelling marks the task
		// interrupted and cancels it.
		mProgressDlg.setCancelable(true);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// 设置中断线程状态为真。
				GetAuthorityTask.this.mInterrupt = true;
				// 中断线程
				GetAuthorityTask.this.cancel(true);
			}
		});
		// Shown on the calling thread, so execute must be called where a dialog can be shown for
		// mContext.
		mProgressDlg.show();
	}

	/**
	 * 中断线程
	 */
	public void onCancel() {
		// The dialog is closed right away instead of waiting for onCancelled.
		mInterrupt = true;
		dismissProgressDlg();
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
	 * 关闭进度对话框。
	 */
	private void dismissProgressDlg() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}

	/**
	 * Starts empty and is replaced only on a successful parse, so the listener gets "" on failure.
	 */
	private String mAuthority = "";

	/**
	 * 获取权限结果监听接口
	 */
	public interface IGetAuthorityListener {
		public void onResult(boolean isSuccess, String content, String message);
	}
}
