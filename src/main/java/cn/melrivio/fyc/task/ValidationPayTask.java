/*
 * Asks the server, on a background thread, whether an order's payment has gone through, and hands
 * the outcome to a listener on the UI thread. doInBackground posts the order number, a fixed
 * payStatus of "1" and the type to the payment URL, then reads errorCode from the JSON reply into
 * isValidation. onPostExecute passes both the request success flag and isValidation to the
 * listener unless onCancelled has set mInterrupt.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidationPayTask extends AsyncTask<Void, Void, Boolean> {

	public interface IValidationListener{
		public void onResult(boolean success, boolean isValidation, String errorMsg);
	}
	
	private Context mContext;
	private String mError = "";
	private boolean mInterrupt = false;
	/**
	 * True only when the server replied with errorCode 0; it stays false for 1, for any other
	 * code, and whenever the request fails.
	 */
	private boolean isValidation;
	private String mOrderNumber = "";
	private IValidationListener mListener;
	private String mType;
	
	/**
	 * Constructor
	 * @param context
	 * @param listener
	 */
	public ValidationPayTask(Context context, String orderNumber, String type, IValidationListener listener){
		mContext = context;
		mOrderNumber = orderNumber;
		mListener = listener;
		mType = type;
	}
	
	
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String response = "";
		ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		mError = "";
		if(!Utils.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		requestParams.add(new BasicNameValuePair("id", mOrderNumber));
		requestParams.add(new BasicNameValuePair("payStatus", "1"));
		requestParams.add(new BasicNameValuePair("type", mType));
		
		HttpToolkit httptoolkit = new HttpToolkit(mContext, RequestUrl.PAYMENT_ADVANCE);
		try {
			response = httptoolkit.doPost(requestParams);
		} catch (FycException e) {
			e.printStackTrace();
			// Unlike the string markers checked below, a thrown FycException reports its own
			// message.
			mError = e.getMessage();
			return false;
		}
		
		// When interrupted, the reply is not examined and the method still returns true, with
		// isValidation keeping its earlier value.
		if(!mInterrupt){
			if(TextUtils.isEmpty(response)){
				// An empty reply is reported with the same timeout message as an explicit timeout
				// marker.
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}else if(response.equals("timeout")){
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}else if(response.equals("apitoken_invalidity")){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}else{
				try {
					JSONObject json = new JSONObject(response);
					// getInt throws JSONException when errorCode is missing or not numeric, which
					// lands in the catch below with success false.
					if(json.getInt("errorCode")==0)
						isValidation = true;
					else if(json.getInt("errorCode")==1)
						isValidation = false;
				} catch (JSONException e) {
					mError  = e.getMessage();
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean b) {
		super.onPostExecute(b);
		// For a reply with errorCode 1, the listener receives (true, false, "").
		if(!mInterrupt && mListener != null) {
			mListener.onResult(b,isValidation,mError);
		}
	}

	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}



	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterrupt = true;
	}



	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
		mInterrupt = true;
	}

	
	
}
