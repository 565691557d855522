/*
 * Reassigns an order to another checker by posting the order number, the checker's name and id,
 * and the logged-in user's stored details to the assign-order endpoint while a progress dialog is
 * shown. onPreExecute shows the dialog. doInBackground checks the network, posts, and parses the
 * JSON reply, leaving failure text in mError and success text in isSucess. onPostExecute dismisses
 * the dialog and reports through ISendSingleOrderListener. Every cancel path sets mInterrupt,
 * which makes doInBackground skip reply handling and stops onPostExecute from calling the
 * listener.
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
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转派订单
 */
public class SendSingleOrderTask extends AsyncTask<Void, Void, Boolean>{

	private Context mContext = null;
	private ISendSingleOrderListener mSendSingleOrderListener = null;
	/**
	 * Error text handed to the listener; reset to "" at the start of each background run.
	 */
	private String mError = "";
	/**
	 * Stays null unless the server replied with code 0, so on failure the listener receives null
	 * here.
	 */
	private String isSucess;
	/**
	 * 当前用户是否取消获取数据
	 */
	private boolean mInterrupt = false;
	/**
	 * Created in onPreExecute; dismissProgressDlg checks for null so it is harmless before the
	 * dialog exists.
	 */
	private ProgressDialog mProgressDlg = null;
	private String order_no;
	private String checker_name;
	private String checker_id;
	private ConfigHelper ch;

	public SendSingleOrderTask(Context context,String orderNo,String name,String id,ISendSingleOrderListener listener) {
		mContext = context;
		mSendSingleOrderListener = listener;
		mInterrupt = false;
		this.order_no = orderNo;
		this.checker_name = name;
		this.checker_id = id;
		// The config instance is obtained here and read later on the background thread for user
		// id, real name and phone.
		ch = ConfigHelper.getInstance(context);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GPSTask");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		mError = "";
		// Without a connection the task fails before any request is built.
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		nameValuePairs.add(new BasicNameValuePair("order_no", order_no));
		nameValuePairs.add(new BasicNameValuePair("checker_name", checker_name));
		nameValuePairs.add(new BasicNameValuePair("checker_id", checker_id));
		nameValuePairs.add(new BasicNameValuePair("request_source",
				"pad"));
		// The "username" parameter carries the stored user id value, not a display name.
		nameValuePairs.add(new BasicNameValuePair("username", ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));
		nameValuePairs.add(new BasicNameValuePair("real_name", ch.loadKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME)));
		nameValuePairs.add(new BasicNameValuePair("mobile", ch.loadKey(ConfigHelper.CONFIG_PHONE)));
		HttpToolkit httpToolkit = new HttpToolkit(mContext, RequestUrl.ASSIGN_ORDER);
		String jsonStr = "";
		try {
			// On FycException jsonStr stays "", and mError gets the exception message or, if that
			// is empty, the api-token string.
			jsonStr = httpToolkit.doPost(nameValuePairs);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			if(TextUtils.isEmpty(mError)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
		}

		// When interrupted, the method returns false without touching mError; the listener is not
		// called in that case anyway.
		if (!mInterrupt) {
			// An empty body, including the one left by a caught exception above, replaces mError
			// with this string, so the exception message does not reach the listener.
			if (TextUtils.isEmpty(jsonStr)) {
				mError = mContext.getString(R.string.set_gps);
				return false;
			}
			// "timeout" and "apitoken_invalidity" are plain-text sentinels, so they are matched
			// before any JSON parsing.
			if (jsonStr.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}
			
			if (jsonStr.equals("apitoken_invalidity")) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}

			try {
				JSONObject json = new JSONObject(jsonStr);
					// A code of 0 means success; any other code returns false with the server's
					// msg, so {"code":1,"msg":"x"} reports "x". A missing key throws JSONException
					// and gives the parse-error string.
					if (json.getInt("code") == 0) {
						isSucess = "转派成功！";
					} else {
						mError = json.getString("msg");
						return false;
					}
				} catch (JSONException e) {
					mError = mContext.getString(R.string.json_parse_error);
					return false;
				}
			return true;
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is dismissed whatever the result, before the interrupt check.
		dismissProgressDlg();
		if (!mInterrupt) {
			if (mSendSingleOrderListener != null) {
				mSendSingleOrderListener.onResult(result,isSucess, mError);
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		mProgressDlg = ProgressDialog.show(mContext, null, "正在转派中，请稍等...");
		mProgressDlg.setCancelable(true);
		// The dialog can be cancelled with Back but not by an outside touch; cancelling sets the
		// flag and interrupts the background thread.
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mInterrupt = true;
				cancel(true);
			}
		});
	}
	
	/**
	 * For callers outside the dialog. After cancel(true) the framework calls onCancelled instead
	 * of onPostExecute, so the listener is not invoked.
	 */
	public void onCancel() {
		dismissProgressDlg();
		mInterrupt = true;
		cancel(true);
	}
	
	@Override
	protected void onCancelled() {
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled();
	}

	private void dismissProgressDlg( ) {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled(result);
	}

	
	/**
	 * 转派结果回调
	 */
	public interface ISendSingleOrderListener{
		/**
		 * 转派结果回调函数
		 * 
		 * @param successful 请求结果
		 * @param isSucess_result 成功时的提示信息
		 * @param error 当successful为false时，代表的错误信息
		 */
		void onResult(boolean successful,String isSucess_result, String error);
	}
}
