/*
 * Checks on a background thread whether a newer app version is available and passes the result to
 * a listener. doInBackground sends the installed version name as a number to the upgrade URL and
 * parses the data part of the reply. When that data holds version, msg and url, it fills
 * mUpgradeInfo and stores the values through ConfigHelper. onPostExecute then hands the context,
 * the success flag and mUpgradeInfo, which may be null, to the listener. Failures return false
 * without any error message.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.UpgradeInfo;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级检查异步任务
 */
public class VersionUpgradeTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "VersionUpgradeTask";
	private Context mContext = null;
	private UpgradeInfo mUpgradeInfo = null;
	
	public interface IResultListener{
		public void onResult(Context context,boolean success,UpgradeInfo upgradeinfo);
	}
	private IResultListener mResultListener = null;
	
	public VersionUpgradeTask(Context context,IResultListener listener) {
		mContext = context;
		mResultListener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		String response = "";
		
		if(!Utils.CheckNetworkConnection(mContext)){
			return result;
		}
		
		//获取当前版本号
		float curVersion = 1.0f;
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
			curVersion = Float.valueOf(pi.versionName);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The float is appended in its string form, so a version name of "2" is sent as
		// version=2.0.
		String url = RequestUrl.UPGRADE_CHECK_URL + "?version="+curVersion;
		HttpToolkit httptoolkit = new HttpToolkit(mContext, url);
		response = httptoolkit.doGet(30000);
		
		Log.i(TAG, "upgrade check result:"+response);
		
		if(TextUtils.isEmpty(response)){
			return result;
		}else if(response.equals("timeout")){
			return result;
		}else if(response.equals("apitoken_invalidity")){
			return result;
		}
		
		String dataJson = "";
		try {
			dataJson = HttpToolkit.ParseResponoseData(response);
		} catch (FycException e) {
			e.printStackTrace();
			return result;
		}
		
		if(TextUtils.isEmpty(dataJson)){
			return result;
		}
		
		try {
			// An empty JSON array from the server means there is no upgrade data, and it counts as
			// failure.
			if(dataJson.equals("[]")){
				return result;
			}
			JSONObject json = new JSONObject(dataJson);
			System.out.println(">>>>dataJson："+json.toString());
			// If any of these three keys is absent, the method still returns true, with
			// mUpgradeInfo left null.
			if(json.has("version") && json.has("msg") && json.has("url")){
				String latestversion = json.getString("version");
				String msg = json.getString("msg");
				String downloadUrl = json.getString("url");
				// type is not part of the key check, so a reply without it throws here and the
				// task returns false.
				String type = json.getString("type");
				mUpgradeInfo = new UpgradeInfo();
				mUpgradeInfo.setVersion(latestversion);
				mUpgradeInfo.setRemark(msg);
				mUpgradeInfo.setDownloadUrl(downloadUrl);
				mUpgradeInfo.setType(type);
				//保存获取到的更新信息至配置文件中
				ConfigHelper configHelper = ConfigHelper.getInstance(mContext);
				configHelper.saveKey(ConfigHelper.CONFIG_UPGRADE_VERSION, mUpgradeInfo.getVersion());
				configHelper.saveKey(ConfigHelper.CONFIG_UPGRADE_MSG, mUpgradeInfo.getRemark());
				configHelper.saveKey(ConfigHelper.CONFIG_UPGRADE_URL, mUpgradeInfo.getDownloadUrl());
				configHelper.saveKey(ConfigHelper.CONFIG_UPGRADE_TYPE, mUpgradeInfo.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		result = true;
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(mResultListener != null){
			mResultListener.onResult(mContext, result, mUpgradeInfo);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
