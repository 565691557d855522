/*
 * Looks up the QUERY_FOUR_SHOP endpoint with a GET request carrying a VIN and an order number, and
 * fills a QueryFourShopModel for a listener. Both values are URL-encoded into the query string.
 * The raw response is screened for empty, "timeout" and "apitoken_invalidity", then unwrapped and
 * read as a JSON object. mData is created in the constructor and filled only when the object has
 * fours_record, so a success can deliver an empty model. Cancelling through onCancel or the
 * onCancelled overrides sets mInterrupt, which stops processing after the request and suppresses
 * the callback.
 */
package cn.melrivio.fyc.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.QueryFourShopModel;
import cn.melrivio.fyc.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQueryFourShopTask extends AsyncTask<Void, Void, Boolean>{
	private Context mContext = null;
	private String mError = ""; //出错信息
	private String mVin = "";
	private String mOrderNumber = "";
	/**
	 * Created in the constructor so the listener never receives null, even on failure.
	 */
	private QueryFourShopModel mData;
	private ProgressDialog mProgressDlg = null; //进度条
	
	private boolean mInterrupt = false; //中断


	public GetQueryFourShopTask(Context context, String vin, String orderNumber, IQueryFourShopListener vouchersListener){
		mContext = context;
		mVouchersListener = vouchersListener;
		mVin = vin;
		mOrderNumber = orderNumber;
		
		mInterrupt = false;
		mData = new QueryFourShopModel();

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		mError = "";
		//检测网络是否连接
		if(Utils.CheckNetworkConnection(mContext) == false){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		StringBuilder urlBuilder = new StringBuilder(RequestUrl.QUERY_FOUR_SHOP);
		// For example, a vin of "AB 1" is appended as "AB%201"? No: URLEncoder gives "AB+1", so
		// the URL ends "?vin=AB+1&order_no=...".
		urlBuilder.append("?vin=").append(encodeParam(mVin)).append("&order_no=").append(encodeParam(mOrderNumber));
		HttpToolkit http = new HttpToolkit(mContext, urlBuilder.toString());
		String response = http.doGet();//发出http请求
		//未销毁
		if(mInterrupt){				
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
		
		String result = "";
		try {
			result = HttpToolkit.ParseResponoseData(response);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		//无效
		if(TextUtils.isEmpty(result)){
			mError = mContext.getString(R.string.set_gps);
			return false;
		}
		
		//解析返回结果
		try {
			JSONObject object = new JSONObject(result);
			// vin is read only inside this branch and must exist there, or a JSONException makes
			// the task fail. msg is optional.
			if(object.has("fours_record")){
				mData.setFoursRecord(object.getString("fours_record"));
                mData.setVin(object.getString("vin"));
                if(object.has("msg")){
                    mData.setMsg(object.getString("msg"));
                }

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	//对查询参数进行URL编码
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * AsyncTask calls this on the UI thread after a normal finish. The model is passed whether or
	 * not the task succeeded.
	 */
	protected void onPostExecute(Boolean result) {
		if(mInterrupt == false && mVouchersListener != null){
			mVouchersListener.onResult(result, mData, mError);
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * The flag is set before cancelling, so a result that arrives afterwards is discarded both in
	 * doInBackground and in onPostExecute.
	 */
	public void onCancel(){
		mInterrupt = true;
		cancel(true);
	}
	
	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		super.onCancelled(result);
	}
	
	private void dismissProgressDlg(){
		if(mProgressDlg != null){
			mProgressDlg.dismiss();
		}
	}

	public interface IQueryFourShopListener {
		public void onResult(boolean result, QueryFourShopModel data, String error);
	}

	/**
	 * Assigned in the constructor; declared here after the interface it uses.
	 */
	private IQueryFourShopListener mVouchersListener = null;

}
