/*
 * Asks GET_REPAIR whether repair data exists for a brand and model, showing a cancelable progress
 * dialog while it works, and reports the answer to a listener as a boolean. onPreExecute shows the
 * dialog on the UI thread. Pressing back cancels it, which sets mInterrupt and cancels the task.
 * The normal finish path, onCancel and both onCancelled overrides all dismiss the dialog. After
 * the raw response is screened and unwrapped, a payload of exactly "1" sets mCar. Any other
 * non-empty payload still counts as success, with mCar left false.
 */
package cn.melrivio.fyc.task;

import android.app.ProgressDialog;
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

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetRepairTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = ""; // 出错信息
	private boolean mInterrupt = false; // 中断
	private IRepairListener mRepairListener = null;
	private String mBrandId, mModelId;
	/**
	 * Stays false unless the payload is exactly "1". It is passed to the listener as the car
	 * argument.
	 */
	private boolean mCar = false;
    private ProgressDialog mProgressDlg = null; //进度条
	/**
	 * 查询车型维修信息
	 * 
	 * @param context
	 * @param brandId
	 * @param modelId
	 * @param repairListener
	 */

	public GetRepairTask(Context context, String brandId, String modelId,
                         IRepairListener repairListener) {
		mContext = context;
		mRepairListener = repairListener;

		mInterrupt = false;
		mBrandId = brandId;
		mModelId = modelId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GetAppLibraryTask");
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		mError = "";
		// 检测网络是否连接
		if (Utils.CheckNetworkConnection(mContext) == false) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		param.add(new BasicNameValuePair("brand", mBrandId));
		param.add(new BasicNameValuePair("model_id", mModelId));
		HttpToolkit http = new HttpToolkit(mContext, RequestUrl.GET_REPAIR);
		String response = "";
		try {
			// A FycException message is kept here, but response stays "". Unless the task was
			// interrupted, the empty check below then replaces the message with the
			// get_app_library text.
			response = http.doPost(param);
		} catch (FycException e) {
			mError = e.getMessage();
			if (TextUtils.isEmpty(mError)) {
				mError = mContext
						.getString(R.string.http_request_apitoken_failed);
			}
		}// 发出http请求

		// 未销毁
		if (mInterrupt) {
			return false;
		}

		// 查询结果
		if (TextUtils.isEmpty(response)) {
			mError = mContext.getString(R.string.get_app_library);
			return false;
		} else if (response.equals("timeout")) { // 超时
			mError = mContext.getString(R.string.http_timeout);
			return false;
		} else if (response.equals("apitoken_invalidity")) {
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		}

		String result = "";
		try {
			result = HttpToolkit.ParseResponoseData(response);
			// An empty payload returns false here, with mError still empty.
			if (TextUtils.isEmpty(result)) {
				return false;
			}
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		// 无效
		if (TextUtils.isEmpty(result)) {
			mError = mContext.getString(R.string.get_app_library);
			return false;
		}

		// For example, "1" gives car=true, while "0" gives car=false but the task still returns
		// true.
		if (result.equals("1")) {
			mCar = true;
		}

		return true;
	}

	protected void onPostExecute(Boolean result) {
        // The dialog is closed before the listener runs, including when the task was interrupted
        // and the listener is skipped.
        dismissProgressDlg();

		if (mInterrupt == false && mRepairListener != null) {
			mRepairListener.onResult(result, mCar, mError);
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
        String progress = mContext.getString(R.string.warranty_waiting);
        mProgressDlg = ProgressDialog.show(mContext, null, progress);
        // Back-key cancellation is allowed, but a touch outside the dialog does not cancel it.
        mProgressDlg.setCancelable(true);
        mProgressDlg.setCanceledOnTouchOutside(false);
        // Cancelling the dialog sets the interrupt flag before cancelling the task, so a late
        // result is dropped.
        mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                mInterrupt = true;
                cancel(true);
            }
        });
	}

	/**
	 * Sets the flag and cancels before dismissing the dialog; dismissing directly does not trigger
	 * the dialog's cancel listener.
	 */
	public void onCancel() {
		mInterrupt = true;
		cancel(true);
        dismissProgressDlg();
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
        dismissProgressDlg();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		super.onCancelled(result);
        dismissProgressDlg();
	}

    /**
     * The null check covers a cancel that happens before onPreExecute has created the dialog.
     */
    private void dismissProgressDlg() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

	public interface IRepairListener {
		public void onResult(boolean result, boolean car, String error);
	}
}
