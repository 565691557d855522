/*
 * Fetches the detection records for one order from GET_USER_DETECTION while a custom loading
 * dialog is shown, and delivers them to a listener as OrderDetectionModel objects decoded with
 * Gson. Unlike tasks that unwrap through HttpToolkit, it reads the raw response JSON directly. A
 * code of 0 means success, and data holds a staffGps array. An empty array is reported as a
 * not-found error, and a nonzero code reports the server's msg. Cancelling through the dialog,
 * onCancel or the onCancelled overrides sets mInterrupt, which stops processing and suppresses the
 * callback. Every end path dismisses the dialog.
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
import cn.melrivio.fyc.model.OrderDetectionModel;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetectionTask extends AsyncTask<Void, Void, Boolean>{
	private Context mContext = null;
	private String mError = ""; //出错信息
	private boolean mInterrupt = false; //是否中止
	private String order_no; //订单号
	private Dialog mProgressDlg = null; // 自定义对话框
	private IGetUserDetectionListener mGetPriceListener = null;
	private Gson gson;
	/**
	 * Starts as an empty list so the listener gets a non-null list on failure. It is replaced only
	 * by the Gson result on success.
	 */
	private List<OrderDetectionModel> DetectionData;



	public GetUserDetectionTask(Context context, String order_no, IGetUserDetectionListener priceListener){
		mContext = context;
		mGetPriceListener = priceListener;
		mInterrupt = false;
		gson = new Gson();
		this.order_no = order_no;
		DetectionData = new ArrayList<OrderDetectionModel>();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i("HttpToolkit", "GPSTask");
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		mError = "";
		//检测网络是否连接
		if(Utils.CheckNetworkConnection(mContext) == false){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		param.add(new BasicNameValuePair("order_no", order_no));
		
		HttpToolkit http = new HttpToolkit(mContext, RequestUrl.GET_USER_DETECTION);
		String response = "";
		try {
			response = http.doPost(param);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			if(TextUtils.isEmpty(mError)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
		}//发出http请求
		
		//未销毁
		if(mInterrupt){
			// Checked after the blocking request, so a cancel during the wait skips parsing;
			// onPostExecute also skips the listener.
			return false;	
		}
		
		//查询结果
		if(TextUtils.isEmpty(response)){
			mError = mContext.getString(R.string.set_gps);
			return false;
		}
		else if(response.equals("timeout")){ //超时
			mError = mContext.getString(R.string.http_timeout);
			return false;
		}
		else if(response.equals("apitoken_invalidity")){
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		}

		try {
				JSONObject responseObject = new JSONObject(response);
				// A missing or non-numeric code throws JSONException and ends in the
				// json_parse_error message below.
				if (responseObject.getInt("code") == 0) {
					// The data value is taken as text and parsed again into an object before
					// staffGps is read from it.
					JSONObject responseData = new JSONObject(responseObject.getString("data"));
					// This is a text comparison, so only a staffGps whose text is exactly "[]"
					// takes the not-found path.
					if(responseData.getString("staffGps").equals("[]")){
						mError = "订单号不存在！";
						return false;
					}
					// The anonymous TypeToken subclass keeps the generic type
					// ArrayList<OrderDetectionModel>, which Gson needs to build typed elements
					// despite erasure.
					Type type = new TypeToken<ArrayList<OrderDetectionModel>>() {}.getType();
					DetectionData = gson.fromJson(responseData.getString("staffGps"),type);
				}else {
					// For any nonzero code, the server's msg becomes the error; a missing msg
					// throws and falls to the catch below.
					mError = responseObject.getString("msg");
					return false;
				}
			
		} catch (JSONException e) {
			// Every JSON problem in the block above, including malformed text or a missing key,
			// ends here with one generic message.
			mError = mContext.getString(R.string.json_parse_error);
			return false;
		}
		return true;
	}

	protected void onPostExecute(Boolean result) {
		// The dialog closes before the callback on every normal completion, whether or not the
		// task succeeded.
		dismissProgressDlg();

		if(mInterrupt == false && mGetPriceListener != null)
			mGetPriceListener.onResult(result, DetectionData, mError);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		String progress = mContext.getString(R.string.get_user_detection);
		// The dialog is built here but shown only after its cancel behaviour is configured below.
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, progress);
		mProgressDlg.setCancelable(true);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				mInterrupt = true;
				cancel(true); 
			}
		});
		mProgressDlg.show();
	}

	/**
	 * Dismisses first, then sets the flag and cancels, so a result arriving later is ignored.
	 */
	public void onCancel(){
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


	@Override
	protected void onCancelled(Boolean result) {
		dismissProgressDlg();

		mInterrupt = true;
		super.onCancelled(result);
	}
	
	public interface IGetUserDetectionListener {
		public void onResult(boolean result, List<OrderDetectionModel> data, String error);
	}
	
	private void dismissProgressDlg(){
		if(mProgressDlg != null){
			mProgressDlg.dismiss();
		}
	}
}
