/*
 * Loads the departments of one city. It prefers a cached JSON file less than a day old, and
 * otherwise POSTs the city id and the configured type to the server. A successful network reply is
 * parsed into Department objects and written back to the cache file. The city's timestamp in
 * ConfigHelper is refreshed only if that write succeeds. The list and any error reach
 * IResultListener in onPostExecute unless cancel or an onCancelled callback has set mInterrupt.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.Department;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetDeptListTask extends AsyncTask<Void, Void, Boolean> 
{
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;
	private IResultListener mResultListener = null;
	/**
	 * Cache file names are this prefix plus the city id plus the type, so city "12" with type "3"
	 * gives "dept_city_123".
	 */
	public static final String PREFIX_JSON_FILE = "dept_city_";
	private String mCityId = "";
	private ArrayList<Department> mDataList = null;

	/**
	 * Preference key prefix. The stored value is the last successful save time for a city, keyed
	 * by city id alone.
	 */
	public static final String CONFIG_CAR_FROM_JSON_KEY = "car_from_json_key_";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
	 */
	private static final long JSON_CACHE_CONFIG_TIME = 24 * 60 * 60 * 1000;
 
	public GetDeptListTask(Context context, String cityId, IResultListener listener)
	{
		mContext = context;
		mResultListener = listener;
		mCityId = cityId;
		mInterrupt = false;
		mDataList = new ArrayList<>();
	}

	@Override
	protected Boolean doInBackground(Void... arg0)
	{
		long now = System.currentTimeMillis();
		// A missing timestamp loads as 0, so now - 0 exceeds one day and the first run for a city
		// goes to the network.
		long lastTime = ConfigHelper.getInstance(mContext).loadLongKey(CONFIG_CAR_FROM_JSON_KEY + mCityId, 0);
		
		String type = ConfigHelper.getInstance(mContext).loadKey(ConfigHelper.CONFIG_TYPE);
		
		if ((now - lastTime) < JSON_CACHE_CONFIG_TIME) {
			try {
				String data = Utils.getDeptJson(mContext, PREFIX_JSON_FILE + mCityId + type);
				
				if (!TextUtils.isEmpty(data)) {
					mDataList = new Gson().fromJson(data, new TypeToken<ArrayList<Department>>(){}.getType());
					
					// A null or empty cached list counts as a miss and falls through to the
					// network path, as does any exception from reading or parsing the file.
					if (mDataList != null && mDataList.size() != 0) {
					    return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//检测网络
		if (!Utils.CheckNetworkConnection(mContext))
		{
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		mError = "";
		
		String strUrl = RequestUrl.GET_DEPT_BY_CITY;

		HttpToolkit httpToolkit = new HttpToolkit(mContext, strUrl);

		ArrayList<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("id", mCityId));
		postParams.add(new BasicNameValuePair("type",type));
		
		String strRet = "";
		
		try 
		{
			// Passes 30*1000 as doPost's extra argument. Any FycException here maps to the generic
			// department-list error, not the exception text.
			strRet = httpToolkit.doPost(postParams,30*1000).trim();
		} catch (FycException e) 
		{
			e.printStackTrace();
			mError = mContext.getString(R.string.get_dept_list_failed);
			return false;
		}

		String dept = "";
		try 
		{
			dept = HttpToolkit.ParseResponoseData(strRet);
		} catch (FycException e) 
		{
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}

		// When the parsed payload is empty, mDataList keeps its earlier value and the task still
		// reports success.
		if (!TextUtils.isEmpty(dept)) 
		{
			try 
			{
			    mDataList = new Gson().fromJson(dept, new TypeToken<ArrayList<Department>>(){}.getType());
			} catch (Exception e) 
			{
				e.printStackTrace();
				mError = mContext.getString(R.string.json_parse_error);
				return false;
			}
		}

		// The timestamp is written only after the file is saved, so a failed write does not mark
		// the cache as fresh.
		if (Utils.setDeptJson(mContext, PREFIX_JSON_FILE + mCityId + type, dept))
		{
			ConfigHelper.getInstance(mContext).saveLongKey(CONFIG_CAR_FROM_JSON_KEY + mCityId, System.currentTimeMillis());
		}
		
		return true;

	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		Log.i("HttpToolkit", "GetDraftListTask");
		if (!mInterrupt && mResultListener != null)
			mResultListener.onResult(result,mError,mDataList);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected void onCancelled()
	{
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result)
	{
		mInterrupt = true;
		super.onCancelled(result);
	}

	public void cancel()
	{
		mInterrupt = true;
		cancel(true);
	}


	public interface IResultListener 
	{
		public void onResult(boolean result, String error, ArrayList<Department> datas);
	}
}
