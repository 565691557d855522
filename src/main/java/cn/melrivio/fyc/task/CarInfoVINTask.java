/*
 * Posts a VIN to the car-info endpoint on a background thread while a loading dialog that cannot
 * be cancelled is shown. The response is parsed into CarInfoConfig objects. The payload is an
 * array of arrays: each inner array becomes one CarInfoConfig, and each object in it has a "title"
 * and a "data" array of {"value": ...} entries. Matching the title against the car_info_name
 * string array picks the setter for those values. Each failure sets errorMsg and returns null, and
 * onPostExecute dismisses the dialog and passes isSuccess, the list and errorMsg to the listener.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.CarInfoConfig;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据VIN获取车辆配置信息
 *
 */
public class CarInfoVINTask extends AsyncTask<Void, Integer, ArrayList<CarInfoConfig>> {
	private Context mContext = null;
	private Dialog mProgressDlg = null;

	private String vinStr = "";
	/**
	 * Set to true only when at least one CarInfoConfig was parsed; otherwise errorMsg explains
	 * why.
	 */
	private boolean isSuccess = false;
	private String errorMsg = "";
	private IGetCarInfoVinResultListener mListener = null;

	public CarInfoVINTask(Context context, String vin, IGetCarInfoVinResultListener listener) {
		mContext = context;
		vinStr = vin;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		String cpmessage = mContext.getString(R.string.getting_vin_message);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, cpmessage);

		mProgressDlg.setCancelable(false);
		mProgressDlg.show();
	}

	@Override
	protected ArrayList<CarInfoConfig> doInBackground(Void... arg0) {
		ArrayList<CarInfoConfig> carInfoList = null;
		String responseStr_init = "";

		// Indexes 0 to 14 of this array are compared below, so it must have at least 15 entries. A
		// title that matches none of the earlier entries reaches the later indexes.
		String[] titles = mContext.getResources().getStringArray(R.array.car_info_name);
		HttpToolkit httpToolkit = new HttpToolkit(mContext, RequestUrl.GET_CAR_INFO_VIN);
		ArrayList<NameValuePair> parameter = new ArrayList<NameValuePair>();
		parameter.add(new BasicNameValuePair("vin", vinStr));

		try {
			// http request
			responseStr_init = httpToolkit.doPost(parameter, 15000).trim();
		} catch (FycException e1) {
			// A transport exception is mapped to the same marker as a server token error, so both
			// show the apitoken failure message.
			responseStr_init = "apitoken_invalidity";
			e1.printStackTrace();
		}

		// An empty response and the "timeout" marker both end in the else branch with the
		// http_timeout message.
		if (!TextUtils.isEmpty(responseStr_init) && !"timeout".equals(responseStr_init)) {
			// 服务器返回apitoken错误
			if ("apitoken_invalidity".equals(responseStr_init)) {
				errorMsg = mContext.getString(R.string.http_request_apitoken_failed);
				return null;
			}

			String resultJsonStr = "";
			try {
				// The message of any FycException thrown while extracting the payload becomes the
				// error shown to the user.
				resultJsonStr = HttpToolkit.ParseResponoseData(responseStr_init);
			} catch (FycException e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
				return null;
			}

			if (TextUtils.isEmpty(resultJsonStr)) {
				errorMsg = mContext.getString(R.string.get_vin_message_fail);
				return null;
			}

			carInfoList = new ArrayList<CarInfoConfig>();
			try {
				JSONArray jsonArray = new JSONArray(resultJsonStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					// optJSONArray returns null for an element that is not an array; such elements
					// add no CarInfoConfig.
					JSONArray arr = jsonArray.optJSONArray(i);
					CarInfoConfig carInfoItem = new CarInfoConfig();
					if (arr != null) {
						for (int j = 0; j < arr.length(); j++) {
							JSONObject itemObj = arr.optJSONObject(j);
							if (itemObj != null) {
								JSONArray valueArray = itemObj.optJSONArray("data");
								if (valueArray != null) {
									ArrayList<String> itemlist = new ArrayList<String>();
									for (int k = 0; k < valueArray.length(); k++) {
										// getJSONObject throws JSONException if an entry is not an
										// object, which ends the whole parse with
										// json_parse_error.
										JSONObject valueObj = valueArray.getJSONObject(k);
										if (valueObj != null) {
											// In the first section (titles[0]), the value at index
											// 16 is also kept as the brand caption. A section with
											// 17 or fewer values leaves the caption unset.
											if (itemObj.get("title").equals(titles[0]) && k == 16) {
												carInfoItem.setBrand_caption(valueObj.optString("value"));
											}
											itemlist.add(valueObj.optString("value"));
										}
									}
									// get("title") throws JSONException when the key is missing. A
									// title matching none of the 15 names drops its values.
									if (itemObj.get("title").equals(titles[0])) {
										carInfoItem.setBasicvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[1])) {
										carInfoItem.setTransvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[2])) {
										carInfoItem.setChassisvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[3])) {
										carInfoItem.setWheelvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[4])) {
										carInfoItem.setBodyvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[5])) {
										carInfoItem.setSafetyvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[6])) {
										carInfoItem.setManipulationvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[7])) {
										carInfoItem.setInternalvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[8])) {
										carInfoItem.setSeatvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[9])) {
										carInfoItem.setExternalvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[10])) {
										carInfoItem.setMultimediavalue(itemlist);
									} else if (itemObj.get("title").equals(titles[11])) {
										carInfoItem.setLightvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[12])) {
										carInfoItem.setGlassvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[13])) {
										carInfoItem.setAirvalue(itemlist);
									} else if (itemObj.get("title").equals(titles[14])) {
										carInfoItem.setTechvalue(itemlist);
									}
								}
							}
						}
						// Each inner array is added even if none of its titles matched, so an
						// empty CarInfoConfig still counts toward the size check below.
						carInfoList.add(carInfoItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMsg = mContext.getString(R.string.json_parse_error);
				return null;
			}
			
			if (carInfoList.size() > 0) {
				isSuccess = true;
			} else {
				errorMsg = mContext.getString(R.string.get_vin_message_no);
				return null;
			}
		} else {
			errorMsg = mContext.getString(R.string.http_timeout);
			return null;
		}
		
		return carInfoList;
	}

	@Override
	protected void onPostExecute(ArrayList<CarInfoConfig> result) {
		dismissProgressDlg();

		if (null != mListener) {
			// result is null whenever isSuccess is false, so listeners should check the flag
			// before using the list.
			mListener.onResult(isSuccess, result, errorMsg);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	private void dismissProgressDlg() {
		if (null != mProgressDlg) {
			mProgressDlg.dismiss();
		}
	}
	
	public interface IGetCarInfoVinResultListener {
		public void onResult(boolean isSuccess, ArrayList<CarInfoConfig> result,
				String message);
	}
}
