/*
 * Runs one paged request for a list of reports off the main thread and hands the parsed Report
 * objects to a listener. doInBackground checks connectivity and login, maps the query type 1 or 2
 * to a "type" value, posts it with min_id, limit and check_type, then screens the raw response for
 * empty, "timeout" and "apitoken_invalidity" before unwrapping it and parsing a JSON array. Every
 * failure path sets mError and returns false. onPostExecute passes the flag, the list and mError
 * to the listener unless mInterrupt was set by onCancell or either onCancelled override;
 * doInBackground also reads that flag once the request returns.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.Report;
import cn.melrivio.fyc.parser.json.ReportParser;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已完检和未完检列表
 *
 */
public class GetPublishedListTask extends AsyncTask<Void, Void, Boolean>{
	private Context mContext = null;
	private String mError = ""; //出错信息
	/**
	 * Only 1 and 2 reach the request; any other value fails with the type error before anything is
	 * sent.
	 */
	private int mType = 0; //查询类型[1/未完检 2/已完检]
	/**
	 * Clamped to 0 in the constructor when negative, then sent as the min_id parameter.
	 */
	private long mMinId = 0; //最小订单号id
	private String mChecktype = "";
	/**
	 * Sent as the limit parameter, so each request asks for 10 rows.
	 */
	public static final int LIMIT_COUNT = 10;  //查询条数
	
	private boolean mInterrupt = false; //中断

	private ICompleteResultListener mCompleteResultListener = null;
	/**
	 * Starts as an empty list, so the listener gets an empty, non-null list on every failure path;
	 * it is replaced only when parsing succeeds.
	 */
	private ArrayList<Report> mCompleteDataList = null; //报告列表数据
	
	public interface ICompleteResultListener{
		public void onResult(boolean result, ArrayList<Report> data, String error);
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public GetPublishedListTask(Context context, int queryType, long minId, String check_type, ICompleteResultListener completeResultListener){
		mContext = context;
		mType = queryType;
		mMinId = minId;
		// For example, a minId of -5 is sent as "0".
		if(mMinId < 0){
			mMinId = 0;
		}
		mCompleteResultListener = completeResultListener;
		
		mInterrupt = false;
		mCompleteDataList = new ArrayList<Report>();
		mChecktype = check_type;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {		
		Log.i("HttpToolkit", "GetPublishedListTask");
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		mError = "";
		//检测网络是否连接
		if(Utils.CheckNetworkConnection(mContext) == false){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		//未登录
		if(GlobalInfo.hasLogin(mContext) == false){
			mError = mContext.getString(R.string.no_login);
			return false;
		}
		
		// For example, mType 2 sends type=finish and mType 1 sends type=unfinish.
		if(mType == 2){
			param.add(new BasicNameValuePair("type", "finish"));
		}
		else if(mType == 1){
			param.add(new BasicNameValuePair("type", "unfinish"));
		}
		else{
			mError = mContext.getString(R.string.get_published_type_error);
			return false;
		}
		param.add(new BasicNameValuePair("min_id", ""+mMinId));
		param.add(new BasicNameValuePair("limit", ""+LIMIT_COUNT));
		param.add(new BasicNameValuePair("check_type", mChecktype));
		
		HttpToolkit http = new HttpToolkit(mContext, RequestUrl.GET_CONDITION_LIST);
		String response = "";
		// If doPost throws, response stays "". Unless the task was interrupted, the empty-response
		// branch below then overwrites mError with the generic list-failure text.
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
			return false;	
		}
		
		//查询结果
		if(TextUtils.isEmpty(response)){
			// The failure text is formatted with submit_check for type 2 and with complete_check
			// for any other type reaching here.
			if(mType == 2){
				mError = String.format(mContext.getString(R.string.get_published_list_fail), mContext.getString(R.string.submit_check));
			}
			else{
				mError = String.format(mContext.getString(R.string.get_published_list_fail), mContext.getString(R.string.complete_check));
			}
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
			// Turns the raw response into the payload string that parseReportList reads; a
			// FycException message becomes the reported error.
			result = HttpToolkit.ParseResponoseData(response);
		} catch (FycException e) {
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		//无效
		if(TextUtils.isEmpty(result)){
			if(mType == 2){
				mError = String.format(mContext.getString(R.string.get_published_list_fail), mContext.getString(R.string.submit_check));
			}
			else{
				mError = String.format(mContext.getString(R.string.get_published_list_fail), mContext.getString(R.string.complete_check));
			}
			return false;
		}
		
		//解析返回结果
		try {
			// On success the returned list replaces the initial empty one; on JSONException the
			// empty list stays.
			mCompleteDataList = parseReportList(result);
		} catch (JSONException e) {
			e.printStackTrace();
			mError = String.format(mContext.getString(R.string.parse_published_list_fail), mContext.getString(R.string.submit_check));
			return false;
		}

		return true;
	}

	/**
	 * AsyncTask calls this on the UI thread. The listener is skipped when the task was interrupted
	 * or when no listener was given.
	 */
	protected void onPostExecute(Boolean result) {
		if(mInterrupt == false && mCompleteResultListener != null){
			mCompleteResultListener.onResult(result, mCompleteDataList, mError);
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();				
	}

	/**
	 * The flag is set before cancel(true), so the background thread sees it after the request
	 * returns even if that request does not respond to the thread interrupt.
	 */
	public void onCancell(){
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
	
	/**
	 * 解析体检记录json数据列表
	 * @param responseDataEncode
	 * @return
	 */
	private ArrayList<Report> parseReportList(String responseDataEncode) throws JSONException{
		// Each element of the top-level array must be a JSON object and gets its own ReportParser.
		// An empty array "[]" yields an empty list, and the task still succeeds. A bad element
		// throws and is rethrown, so no partial list is returned.
		ArrayList<Report> list = new ArrayList<Report>();
		try {
			JSONArray array = new JSONArray(responseDataEncode);
			int count = array.length();
			for(int i = 0; i < count; i++){
				JSONObject object = array.getJSONObject(i);
				Report report = new ReportParser().parse(object);
				list.add(report);
			}
		} catch (JSONException e) {
			throw e;
		}

		return list;
	}
}
