/*
 * Runs a two-step car price lookup on a background thread while a cancellable loading dialog is
 * shown. doInBackground posts the model, date, region and mileage to GET_PRICE and parses the data
 * part into a PriceModel. Only when that model carries a non-empty factory price does it post a
 * second request to GET_PRICE_FAIR and copy the low, high and private prices into the same model.
 * Every failure path stores a message in mError and returns false. onPostExecute dismisses the
 * dialog and passes the result, model and message to the listener unless a cancel path has set
 * mInterrupt.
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
import cn.melrivio.fyc.model.PriceModel;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetPriceTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Called on the UI thread; data is null when the task fails before the first response is
	 * parsed, and err is empty after a success.
	 */
	public interface IGetPriceListener {
		public void onResult(boolean succeed, PriceModel data, String err);
	}

	private Context mContext = null;
	private String mError = "";
	/**
	 * Set by every cancel path; once true, doInBackground stops after the first request and
	 * onPostExecute skips the listener.
	 */
	private boolean mInterrupt = false;

	/**
	 * Filled from the first response and updated from the second when a factory price is present.
	 */
	private PriceModel model;
	private String model_id = "";
	private String year = "";
	private String month = "";
	private String province = "";
	private String city = "";
	private String kilometer = "";
	private String condition = "";

	private Dialog mProgressDlg = null;

	private IGetPriceListener mGetPriceListener = null;

	private Gson gson;
	public GetPriceTask(Context context, String model_id, String year,
			String month, String province, String city, String kilometer, String condition,
			IGetPriceListener listener) {
		mContext = context;
		mGetPriceListener = listener;
		mInterrupt = false;
		this.model_id = model_id;
		this.year = year;
		this.month = month;
		this.province = province;
		this.city = city;
		this.kilometer = kilometer;
		this.condition = condition;
		gson = new Gson();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GPSTask");
		ArrayList<NameValuePair> para = new ArrayList<NameValuePair>();
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		String result = "";

		para.add(new BasicNameValuePair("model_id", model_id));
		para.add(new BasicNameValuePair("year", year));
		para.add(new BasicNameValuePair("month", month));
		para.add(new BasicNameValuePair("city", city));
		para.add(new BasicNameValuePair("province", province));
		para.add(new BasicNameValuePair("kilometer", kilometer));

		HttpToolkit httpKit = new HttpToolkit(mContext,
				RequestUrl.GET_PRICE);
		// A FycException is logged and its message kept, or the apitoken-failed string when the
		// message is empty; result then stays empty, so the empty-result check below still makes
		// the task fail.
		try {
			result = httpKit.doPost(para);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			if(TextUtils.isEmpty(mError)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
		}

		// Checked after the blocking request so that a cancel during the call drops the response
		// before any parsing.
		if (mInterrupt) {
			return false;
		}

		if (TextUtils.isEmpty(result)) {
			mError = mContext.getString(R.string.set_gps);
			return false;
		}
		// These literal markers come back in place of a body and are each mapped to their own
		// message.
		if (result.equals("timeout")) {
			mError = mContext.getString(R.string.http_timeout);
			return false;
		} else if (result.equals("apitoken_invalidity")) {
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		}
		String data = "";
		try {
			// Extracts the data part of the envelope; a FycException's message becomes the
			// reported error.
			data = HttpToolkit.ParseResponoseData(result);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		if (TextUtils.isEmpty(data)) {
			mError = mContext.getString(R.string.set_gps);
			return false;
		}

		//然后根据判断是否能从数据获取到厂商指导价
		try {
			// Any exception in this block, including malformed JSON or missing keys in the second
			// response, is reported as json_parse_error.
			model = gson.fromJson(data, PriceModel.class);
			// 如果能获取到厂商指导价
			if(!TextUtils.isEmpty(model.getFactory_price())){
				// The second endpoint takes a different parameter set: year and month are joined,
				// so "2018" and "05" give "2018-05"; kilometer is sent as mile; condition is added
				// and province is left out.
				ArrayList<NameValuePair> para_new = new ArrayList<NameValuePair>();
				para_new.add(new BasicNameValuePair("model_id", model_id));
				para_new.add(new BasicNameValuePair("year_month", year+"-"+month));
				para_new.add(new BasicNameValuePair("city", city));
				para_new.add(new BasicNameValuePair("mile", kilometer));
				para_new.add(new BasicNameValuePair("condition", condition));

				HttpToolkit httpKit_new = new HttpToolkit(mContext,
						RequestUrl.GET_PRICE_FAIR);
				try {
					result = httpKit_new.doPost(para_new);
				} catch (FycException e) {
					e.printStackTrace();
					mError = e.getMessage();
					return false;
				}

				if (TextUtils.isEmpty(result)) {
					mError = mContext.getString(R.string.set_gps);
					return false;
				}
				if (result.equals("timeout")) {
					mError = mContext.getString(R.string.http_timeout);
					return false;
				} else if (result.equals("apitoken_invalidity")) {
					mError = mContext.getString(R.string.http_request_apitoken_failed);
					return false;
				}

				JSONObject jsonObject_new = new JSONObject(result);
				// A non-zero errorCode fails the task with a fixed message; if errorCode or data
				// is absent, getInt or getJSONObject throws and the parse-error message is used
				// instead.
				if(jsonObject_new.getInt("errorCode")!=0){
					mError = "暂无该车价评估信息！";
					return false;
				}
				JSONObject objectData = jsonObject_new.getJSONObject("data");
				// min_sell_price becomes the low price, max_buy_price the high price and
				// private_price the price, replacing whatever the first response set.
				model.setLow_price(objectData.getString("min_sell_price"));
				model.setHigh_price(objectData.getString("max_buy_price"));
				model.setPrice(objectData.getString("private_price"));
			}
		}catch (Exception e) {
			mError = mContext.getString(R.string.json_parse_error);
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dismissProgressDlg();
		if (!mInterrupt && mGetPriceListener!= null) {
			mGetPriceListener.onResult(result, model, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String msg = mContext.getString(R.string.base_detection_waiting);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, msg);
		// Back-press cancels the dialog but outside touches do not; cancelling sets mInterrupt and
		// calls cancel(true), which may interrupt the worker thread.
		mProgressDlg.setCancelable(true);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mInterrupt = true;
				GetPriceTask.this.cancel(true);
			}
		});

		mProgressDlg.show();
	}

	/**
	 * Lets callers abort from outside: the dialog is closed and the listener will not be called.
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

	/**
	 * The null check covers a cancel that arrives before onPreExecute has created the dialog.
	 */
	private void dismissProgressDlg() {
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
}
