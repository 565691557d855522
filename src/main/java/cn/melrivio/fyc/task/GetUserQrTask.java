/*
 * Fetches the user's QR string with one GET request on an AsyncTask, with a loading dialog shown
 * meanwhile. doInBackground checks the network, rejects empty, "timeout" and "apitoken_invalidity"
 * replies, runs ParseResponoseData and keeps its output in mQr. onPostExecute passes mQr and the
 * error text to the listener unless mInterrupt was set. The back key can cancel the dialog, which
 * flags the interrupt and cancels the task.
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
 * 获取二维码
 * 
 * 
 */
public class GetUserQrTask extends AsyncTask<Void, Void, Boolean> {

	public interface IGetUserQrListener {
		void onResult(boolean success, String qr, String errMsg);
	}

	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;
	private Dialog mProgressDlg = null;
	/**
	 * Starts empty, so the listener receives "" whenever the request fails before parsing.
	 */
	private String mQr = "";

	private IGetUserQrListener mIGetUserQrListener = null;

	public GetUserQrTask(Context context, IGetUserQrListener listener) {
		mContext = context;
		mIGetUserQrListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
	    Log.i("HttpToolkit", "GetUserQrTask");
		mError = "";
		if (Utils.CheckNetworkConnection(mContext) == false) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		HttpToolkit http = new HttpToolkit(mContext, RequestUrl.GET_USER_QR);
		String jsonStr = "";// 从服务器返回的数据
		// 发送数据并获取返回数据
		jsonStr = http.doGet();
		// A cancel during doGet makes the task return false without reading the reply.
		if (mInterrupt == false) {
			if (TextUtils.isEmpty(jsonStr)) {
			    mError = mContext.getString(R.string.set_gps);//连接服务器失败
				return false;
			}

			// 与服务器的交互超时
			if (jsonStr.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}
			
			if (jsonStr.equals("apitoken_invalidity")) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}
            try {
                jsonStr = HttpToolkit.ParseResponoseData(jsonStr);
            } catch (FycException e) {
                e.printStackTrace();
                // A parse failure is reported as json_parse_error, not with the exception's own
                // message.
                mError = mContext.getString(R.string.json_parse_error);
                return false;
            }
			// 收到服务器返回数据后，解析数据
			mQr = jsonStr;
			return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dismissProgressDlg();
		if (mInterrupt == false && mIGetUserQrListener != null) {
			mIGetUserQrListener.onResult(result, mQr, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String message = mContext.getString(R.string.get_user_qr);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, message);
		// Lets the back key cancel the dialog, which triggers the cancel listener below.
		mProgressDlg.setCancelable(true);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mInterrupt = true;
				GetUserQrTask.this.cancel(true);
			}
		});
		mProgressDlg.show();
	}

	/**
	 * For callers. It sets mInterrupt first so onPostExecute cannot deliver a result, then
	 * dismisses the dialog and cancels with thread interruption.
	 */
	public void onCancel() {
		mInterrupt = true;
		dismissProgressDlg();
		this.cancel(true);
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		// The platform forwards onCancelled(Boolean) to onCancelled(), so both overrides run on a
		// cancel.
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled(result);
	}

	private void dismissProgressDlg() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}
}
