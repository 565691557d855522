/*
 * Submits a payment and insurance form for an order and reports the returned balance and message
 * to a listener. onPreExecute shows a loading dialog that the user cannot dismiss. doInBackground
 * checks the network, builds form fields that depend on the pay type and posts them to
 * RequestUrl.SUBMIT_PAY_INSURE. It screens the raw reply for marker strings, then parses it with
 * HttpToolkit.ParseResponoseData into JSON that holds status, msg and balance. onPostExecute and
 * both cancellation callbacks dismiss the dialog, and only an uninterrupted run calls the
 * listener.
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
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintPayTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	private IPrintPayListener mIPrintPayListener = null;
	private String mError = "";
	private boolean mInterrupt = false;// 任务中断和不中断
	private Dialog mProgressDlg = null;
	private String mDelegateName = "";
	private String mDelegatePhone = "";
	private String mFee = "";
	private String mRemark = "";
	private String mLicensePath = "";
	private String mPosPath = "";
	private String mBackPath = "";
	private String mPayType = "";
	private String mPay = "";
	private String mDetect = "";
	/**
	 * Balance from the last parsed reply. It stays 0 if no JSON was read.
	 */
	private double mData = 0;
	private int mGuarantee = 0;

	public interface IPrintPayListener {
		public void onResult(boolean isSucess, double data, String errorMsg);
	}

	public PrintPayTask(Context context, String payType, String orderNumber,
			String delegateName, String delegatePhone, String fee, String remark,
			String licensePath, String posPath, String backPath, String pay,
			int guarantee, IPrintPayListener listener) {
		this.mContext = context;
		this.mPayType = payType;
		this.mDelegateName = delegateName;
		this.mDelegatePhone = delegatePhone;
		this.mFee = fee;
		this.mRemark = remark;
		this.mLicensePath = licensePath;
		this.mPosPath = posPath;
		this.mBackPath = backPath;
		this.mPay = pay;
		this.mIPrintPayListener = listener;
		// The order number is kept as mDetect and sent as the "id" field.
		this.mDetect = orderNumber;
		this.mGuarantee = guarantee;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		mError = "";

		// 检查网络状态
		if (!Utils.CheckNetworkConnection(mContext)) { // 无网络时
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		param.add(new BasicNameValuePair("type", mPayType));
		param.add(new BasicNameValuePair("id", mDetect));
		param.add(new BasicNameValuePair("insure_info", mRemark));
		// mPayType must be non-null, because equals is called on it. The field count depends on
		// the type: "carBack" sends 10 fields (3 base, 6 delegate and card fields, and the
		// guarantee), "ten" sends 9, "fince" sends 6, and any other type sends only type, id and
		// insure_info.
		if (mPayType.equals("ten") || mPayType.equals("carBack")) {
			param.add(new BasicNameValuePair("insure_user_name", mDelegateName));
			param.add(new BasicNameValuePair("insure_user_tel", mDelegatePhone));
			param.add(new BasicNameValuePair("insure_trade_fee", mFee));
			param.add(new BasicNameValuePair("driving_license", mLicensePath));
			param.add(new BasicNameValuePair("card_front", mPosPath));
			param.add(new BasicNameValuePair("card_back", mBackPath));
			if (mPayType.equals("carBack")) {
				// The guarantee int is sent as its decimal text.
				param.add(new BasicNameValuePair("car_back_guarantee", mGuarantee+""));
			}
		} else if (mPayType.equals("fince")) {
			param.add(new BasicNameValuePair("insure_user_name", mDelegateName));
			param.add(new BasicNameValuePair("insure_trade_fee", mFee));
			param.add(new BasicNameValuePair("driving_license", mLicensePath));
		}

		HttpToolkit toolkit = new HttpToolkit(mContext,
				RequestUrl.SUBMIT_PAY_INSURE);
		String str = "";
		try {
			str = toolkit.doPost(param);
		} catch (FycException e) {
			mError = e.getMessage();
			return false;
		}
		// 任务已中断时直接返回
		if (mInterrupt) {
			return true;
		}
		// An empty reply uses the set_gps string resource as its error.
		if (TextUtils.isEmpty(str)) {
			mError = mContext.getString(R.string.set_gps);
			return false;
		}
		if (str.equals("timeout")) {
			mError = mContext.getString(R.string.http_timeout);
			return false;
		}
		if ("apitoken_invalidity".equals(str)) {// 用户登录超时
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		}
		try {
			String data = HttpToolkit.ParseResponoseData(str);
			// If the parsed data is empty, no JSON is read and the run succeeds with mData 0 and
			// mError "".
			if (!TextUtils.isEmpty(data)) {
				JSONObject json = new JSONObject(data);
				// A non-zero status fails but still carries msg and balance. If balance is
				// missing, the JSONException handler replaces msg with json_parse_error.
				if (json.getInt("status") != 0) {
					mError = json.getString("msg");
					mData = json.getDouble("balance");
					return false;
				}
				// With status 0, the server's msg is passed on as mError even though the run
				// succeeds.
				mData = json.getDouble("balance");
				mError = json.getString("msg");
			}
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			mError = mContext.getString(R.string.json_parse_error);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Closes the dialog first, so it is gone even when the listener is skipped.
		dismissProgressDlg();
		if (!mInterrupt) {
			if (null != mIPrintPayListener) {
				mIPrintPayListener.onResult(result, mData, mError);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String dialogText = mContext.getString(R.string.pay_write);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext,
				dialogText);
		// Back presses and outside touches cannot dismiss the dialog, so the cancel listener below
		// runs only if the dialog is cancelled from code.
		mProgressDlg.setCancelable(false);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mInterrupt = true;
				// Marks the task interrupted and cancels it, so neither the dialog nor the
				// listener reports a result.
				cancel(true);
			}
		});
		mProgressDlg.show();
	}

	@Override
	protected void onCancelled() {
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled(result);
	}

	/**
	 * mProgressDlg is set only in onPreExecute, and the null check covers any call made before it
	 * exists.
	 */
	private void dismissProgressDlg() {
		if (null != mProgressDlg) {
			mProgressDlg.dismiss();
		}
	}
}
