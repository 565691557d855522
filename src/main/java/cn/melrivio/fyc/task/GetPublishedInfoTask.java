/*
 * Fetches one published inspection record from the server in the background and turns its JSON
 * into a DetectionResult, whose sections hold JSON strings built here, then hands that result and
 * an error text to an IResultListener on the UI thread. doInBackground checks the network, login
 * and id, sends a GET, and calls one parse method for each section number found under finish_info.
 * The parse methods share the root JSON object, fill Value, BaseInfo and CarPhoto maps and
 * serialize them with Gson. Several parsers set mPhotoUploadUnComplete when a flagged item has no
 * photo, so the flag is final only after doInBackground ends. Cancelling through onCancel or the
 * dialog sets mInterrupt, which stops the listener from being called.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.activity.BaseConfigInfoActivity;
import cn.melrivio.fyc.activity.BaseContactActivity;
import cn.melrivio.fyc.activity.BaseFormalityActivity;
import cn.melrivio.fyc.activity.BaseUseInfoActivity;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.ArrMapValue;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.model.DetectionItem;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance runs once as an AsyncTask; the Boolean result is true only when the whole response
 * was parsed without an exception.
 */
public class GetPublishedInfoTask extends AsyncTask<Void, Void, Boolean> {
	
	/**
	 * Called from onPostExecute. When result is false, error holds a localized message;
	 * detection_result is null if the failure came before the payload was parsed, and may be
	 * partly filled if a later section threw.
	 */
	public interface IResultListener{
		public void onResult(boolean result, long id, String error, boolean photo_upload_uncomplete, DetectionResult detection_result);
	}
	
	/**
	 * These codes are compared with the location_id of entries in the attachs array, not with
	 * sub_location_id, when parseExceptionPhotoList collects photos.
	 */
	private static final String SKELETON_EXCEPTION_CODE = "13"; //骨架exception code
	private static final String GUISE_EXCEPTION_CODE = "14"; 	//外观异常 code
	private static final String ENGINE_PAINT_SURFACE_CODE = "17"; 	//油漆范围 code

	/**
	 * Passed as location ids for the cover and reinforcement photo lookups in
	 * parseAccidentDetection.
	 */
	private static final String POS_COVER = "26"; 						//机盖
	private static final String POS_REIN = "27"; 						//车身加强件	
	
	
	private Context mContext = null;
	/**
	 * Reset at the start of doInBackground; when the task returns false it holds a localized
	 * resource string or the message of a FycException raised by a parser.
	 */
	private String mError = "";
	/**
	 * Must be at least 1 or doInBackground fails before any request is made.
	 */
	private long mId = 0;
	/**
	 * Written on the UI thread by the cancel paths and read on the background thread after the GET
	 * returns, and again in onPostExecute.
	 */
	private boolean mInterrupt = false;
	/**
	 * Becomes true when a flagged item has no photo or when a required slot in parsePhotoDetection
	 * has no URL; the parsers only ever set it, never clear it.
	 */
	private boolean mPhotoUploadUnComplete = false;
	
	private Dialog mProgressDlg = null;
	private IResultListener mResultListener = null;
	
	/**
	 * Created only after car_number has been read from the payload, so it stays null on any
	 * earlier failure.
	 */
	private DetectionResult mDetectionResult = null;
	
	/**
	 * Sent as the check_type query value and also used in the preference key that getCarBrand
	 * writes.
	 */
	private String mChecktype="";//标识当前检测type
	
	/**
	 * Used by parserBaseInfo for make_date; e.g. 1420070400 seconds becomes 1420070400000 ms and
	 * prints as 2015-01 in UTC, though the printed month follows the device time zone.
	 */
	private SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM");
	
	/*车牌号*/
	private String mCarPlate = "";
	
	/**
	 * Only stores the arguments; nothing touches the network or the UI until execute runs
	 * onPreExecute.
	 */
	public GetPublishedInfoTask(Context context, long id, String checktype, IResultListener listener) {
		mContext = context;
		mId = id;
		mResultListener = listener;
		mInterrupt = false;
		mPhotoUploadUnComplete = false;
		
		mChecktype=checktype;
	}

	/**
	 * Runs off the UI thread. Each guard returns false with a localized message, and the network,
	 * login and id checks come first so no request is sent that cannot succeed.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// Cleared so that a successful run reports an empty error string to the listener.
		mError = "";
		
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		
		if (!GlobalInfo.hasLogin(mContext)) {
			mError = mContext.getString(R.string.no_login);
			return false;
		}
		
		if (mId < 1) {
			mError = mContext.getString(R.string.published_id_invalid);
			return false;
		}
		
		// With id 42 and check type 1 the query ends with ?id=42&format=1&check_type=1; mChecktype
		// is appended as given.
		StringBuilder sb = new StringBuilder(
				RequestUrl.GET_CONDITION_INFO).append("?id=").append(mId)
				.append("&format=1").append("&check_type=").append(mChecktype);
		
		HttpToolkit httpTool = new HttpToolkit(mContext, sb.toString());
		// A blocking call. Its result is compared with the strings timeout and apitoken_invalidity
		// before anything is parsed.
		String response = httpTool.doGet();
		
		// If cancellation came in while the request was blocking, the response is dropped and
		// false is returned; onPostExecute would not call the listener in that case anyway.
		if (!mInterrupt) {
			if (TextUtils.isEmpty(response)) {
				mError = mContext.getString(R.string.get_published_count_fail);
				return false;
			} else {
				
				if (response.equals("timeout")) {
					mError = mContext.getString(R.string.http_timeout);
					return false;
				}
				
				if (response.equals("apitoken_invalidity")) {
					mError = mContext.getString(R.string.http_request_apitoken_failed);
					return false;
				}
				
				try {
					// ParseResponoseData pulls the payload string out of the response; an empty
					// payload is reported in the else branch below as a failed fetch.
					String config_info = HttpToolkit
							.ParseResponoseData(response);
					if (!TextUtils.isEmpty(config_info)) {
						JSONObject json = new JSONObject(config_info);
						
						//解析车牌号
						mCarPlate = json.getString("car_number");
						// Built after car_number is read, so a payload without car_number makes
						// getString throw and leaves mDetectionResult null.
						mDetectionResult= new DetectionResult();//新建实例
						
						mDetectionResult.setCarPlate(mCarPlate);//保存车牌号
						
						//解析车辆信息缓存id
						String InfoNumber = json.getString("car_id");
						// A car_id of 0 or an empty car_id is stored as an empty InfoNumber.
						if (TextUtils.isEmpty(InfoNumber) || "0".equals(InfoNumber)) {
							InfoNumber = "";
						}
						
						//解析车辆所在城市id
						String CityId = json.getString("source_city_id");
						
						mDetectionResult.setCityId(CityId);//设置车辆城市
						mDetectionResult.setInfoNumber(InfoNumber);//设置车辆信息缓存id
						
						//菜单是否可点击
						if (json.has("menubase") && json.has("menucodition")) {
							if (!json.getString("menubase").equals("false")) {
								mDetectionResult.setBasecheck(json.getString("menubase"));//保存基本检测是否能点击
							}
							
							if (!json.getString("menucodition").equals("false")) {
								mDetectionResult.setConditioncheck(json.getString("menucodition"));
							}
						}
						
						// finish_info is required, and getJSONObject throws without it. Each
						// numeric key found there triggers one parser, whose string is wrapped in
						// a DetectionItem built with true and 2.
						JSONObject json2 = json.getJSONObject("finish_info");
						if (json2.has("5")) {//火烧检测数据解析
							String fire_info = parseFireDetection(mContext,
									json);
							DetectionItem itemInfo = new DetectionItem(true,
									2, fire_info);
							mDetectionResult.setFireDetection(itemInfo);
						}
						
						
						if (json2.has("4")) {//泡水检测
							String dip_info = parseDipDetection(mContext, json);
							DetectionItem itemInfo = new DetectionItem(
									true, 2, dip_info);
							mDetectionResult.setDipDetection(itemInfo);
						}

						// An exception from any section ends the whole task with false, even
						// though earlier sections were already stored on mDetectionResult.
						if (json2.has("6")) { // 照片详情
							String photo_info = parsePhotoDetection(
									mContext, json);
							DetectionItem itemInfo = new DetectionItem(
									true, 2, photo_info);
							mDetectionResult.setPhotoDetection(itemInfo);
						}

						if (json2.has("3")) { // 事故车检测
							String accident_info = parseAccidentDetection(
									mContext, json);
							DetectionItem itemInfo = new DetectionItem(
									true, 2, accident_info);
							mDetectionResult.setAccidentDetection(itemInfo);
						}

						if (json2.has("2")) { // 车况检测
							String info = parseConditionDetection(
									mContext, json);
							DetectionItem itemInfo = new DetectionItem(
									true, 2, info);
							mDetectionResult
									.setConditionDetection(itemInfo);
						}

						// Base information uses the mContext field instead of a passed context,
						// but it reads the same root object as the other parsers.
						if (json2.has("1")) { // 基本信息
							String info = parserBaseInfo(json);
							DetectionItem itemInfo = new DetectionItem(
									true, 2, info);
							mDetectionResult.setBaseInfoDetection(itemInfo);
						}
						
						
						// vin is optional here, but parseConfigInfo reads it without a has() check
						// whenever configuration data is parsed.
						if(json.has("vin")){
						   mDetectionResult.setCarVin(json.getString("vin"));//保存VIN码号
						}
						

					}else{
						mError = mContext.getString(R.string.get_published_count_fail);
						return false;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					mError = mContext.getString(R.string.parse_detection_info_falied);
					return false;
				} catch(Exception e){
					e.printStackTrace();
					if(e instanceof FycException){
						mError = e.getMessage();
					}else{
						mError = mContext.getString(R.string.parse_detection_info_falied);
					}
					return false;
				}
				
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Fills the default BaseInfo maps supplied by the activities, keyed by form field names, with
	 * captions as StrValue and raw codes as Value, then serializes four groups with Gson. Each get
	 * assumes the default map holds that key; a missing key gives a NullPointerException, which
	 * doInBackground reports as a parse failure. Keys read with getString and no has() check are
	 * required by this method.
	 */
	private String parserBaseInfo(JSONObject json) throws JSONException{
		HashMap<String, HashMap<String, BaseInfo>> mapforobj = new HashMap<String, HashMap<String, BaseInfo>>();

		//车辆基本信息
		HashMap<String, BaseInfo> baseInfo = BaseUseInfoActivity.getDefInfo(mContext);
		
		if(json.has("car_type_id")){
		    // The caption and the raw id of car_type_id are both copied only when car_type_id is
		    // present.
		    baseInfo.get("car_type_id").setStrValue(json
					.getString("car_type_id_caption"));
		    baseInfo.get("car_type_id").setValue(json
					.getString("car_type_id"));
		}

		baseInfo.get("brand_id").setStrValue(
				json.getString("brand_id_caption"));
		baseInfo.get("brand_id").setValue(
				json.getString("brand_id"));
		
		// Brand recognition is checked against the caption text, not the brand id.
		String BrandValue=baseInfo.get("brand_id").getStrValue();
		if(!TextUtils.isEmpty(BrandValue)){
			getCarBrand(BrandValue);
		}

		// A series_id of -1 takes its caption from series_name, and any other value from
		// series_id_caption; e.g. series_id 123 shows series_id_caption.
		if (json.has("series_id")) {
			String series = json.getString("series_id");
			if ("-1".equals(series)) {
				baseInfo.get("series_id").setValue(
						series);
				baseInfo.get("series_id")
						.setStrValue(json.getString("series_name"));
			} else {
				baseInfo.get("series_id").setValue(series);
				baseInfo.get("series_id").setStrValue(
					json.getString("series_id_caption"));
			}

			// When no model caption exists, the model StrValue is set to the marker GONE; the
			// model_id block below may replace it.
			if (json.has("model_id_caption")) {
				baseInfo.get("model_id")
						.setStrValue(
								json.getString("model_id_caption"));
			} else {
				baseInfo.get("model_id")
						.setStrValue("GONE");
			}
		}

		// Runs after the series block, so for model_id -1 with a model_name the name replaces the
		// caption or the GONE marker set above.
		if (json.has("model_id")) {
			String model = json.getString("model_id");
			if ("-1".equals(model)) {
				baseInfo.get("model_id")
						.setValue(model);
				if (json.has("model_name")) {
					baseInfo.get("model_id")
							.setStrValue(json.getString("model_name"));
				}
			} else {
				baseInfo.get("model_id")
						.setValue(model);
			}
		}

		// color_caption is required, while the raw color code is optional.
		baseInfo.get("color").setStrValue(
				json.getString("color_caption"));
		if (json.has("color")) {
			baseInfo.get("color").setValue(json.getString("color"));
		}

		baseInfo.get("color_name")
				.setStrValue(json.getString("color_name"));
		baseInfo.get("card_time").setStrValue(
				json.getString("card_time_mod_caption"));
		baseInfo.get("car_age").setStrValue(
				json.getString("car_age_caption"));
		
		// make_date is in seconds and is multiplied by 1000 before formatting. A value that is not
		// numeric throws NumberFormatException, which ends up as a parse failure.
		if(json.has("make_date")){
			if (!TextUtils.isEmpty(json.getString("make_date"))) {
				String date = sdf.format(new Date(
						Long.valueOf(json.getString("make_date")) * 1000));
				baseInfo.get("make_date").setStrValue(date);
			}
		}

		baseInfo.get("province").setStrValue(
				json.getString("province_caption"));
		baseInfo.get("province").setValue(
				json.getString("province"));
		baseInfo.get("city").setStrValue(
				json.getString("city_caption"));
		baseInfo.get("city").setValue(
				json.getString("city"));
		baseInfo.get("car_owner_type").setStrValue(
				json.getString("car_owner_type_caption"));
		baseInfo.get("use_quality").setStrValue(
				json.getString("use_quality_caption"));
		baseInfo.get("maintenance_at_4s").setStrValue(
				json.getString("maintenance_at_4s_caption"));
		mapforobj.put("use_info", baseInfo);
		
		
		
		//配置
		HashMap<String, BaseInfo> configinfo = BaseUseInfoActivity.getDefCarTypeInfo(mContext);
				
		// Configuration captions come from configure_info_caption, which is required. When the
		// caption object lacks car_engines, the value falls back to the raw configure_info object.
		JSONObject itemInfo = json
				.getJSONObject("configure_info_caption");
		configinfo.get("configure[import_type]").setStrValue(
				itemInfo.getString("import_type"));
		configinfo.get("configure[emission_standards]").setStrValue(
				itemInfo.getString("emission_standards"));
		
		if(itemInfo.has("car_engines")){
			configinfo.get("configure[car_engines]").setStrValue(
				itemInfo.getString("car_engines"));
		}else{
		    JSONObject itemInfo2 = json
					.getJSONObject("configure_info");
		    configinfo.get("configure[car_engines]").setStrValue(
		    		itemInfo2.getString("car_engines"));
		}

		// The displacement unit becomes a Value code: L gives 1 and any other text gives 2; when
		// the key is absent the default Value is kept.
		if (itemInfo.has("displace_unti")) {
			if (itemInfo.getString("displace_unti").equals("L")) {
				configinfo.get("configure[displace_unti]")
						.setValue("1");
			} else {
				configinfo.get("configure[displace_unti]")
						.setValue("2");
			}
		}
		
		// driver_number and kilometer are read from the root object, not from the caption object.
		configinfo.get("driver_number").setStrValue(
				json.getString("driver_number"));
		configinfo.get("configure[trans_type]").setStrValue(
				itemInfo.getString("trans_type"));
		configinfo.get("kilometer").setStrValue(
				json.getString("kilometer"));
		configinfo.get("configure[drive_type]").setStrValue(
				itemInfo.getString("drive_type"));
		if(itemInfo.has("qr")){
			configinfo.get("configure[qr]").setStrValue(
					itemInfo.getString("qr"));
		}
		if(itemInfo.has("describe")){
			configinfo.get("configure[describe]").setStrValue(
					itemInfo.getString("describe"));
		}
		mapforobj.put("car_type_info", configinfo);
		
		
		
		//手续 process
		HashMap<String, BaseInfo> processinfo = BaseFormalityActivity.getDefInfo(mContext);
		
		// The whole formality group, including its entry in mapforobj, depends on
		// process_info_caption; without it the serialized result has no formality_info key.
		if (json.has("process_info_caption")) {
			JSONObject itemInfo1 = json.getJSONObject(
					"process_info_caption");

			processinfo.get("process[invoice]")
					.setStrValue(itemInfo1.getString("invoice"));
			// Presence is decided by comparing the caption with the Chinese word for have. A match
			// gives Value 1 and anything else gives Value 2, and the caption text is kept either
			// way.
			if (itemInfo1.getString("driving_license").equals("有")) {
				processinfo.get("process[driving_license]")
						.setStrValue(itemInfo1.getString("driving_license"));
				processinfo.get("process[driving_license]")
						.setValue("1");
			} else {
				processinfo.get("process[driving_license]")
						.setStrValue(itemInfo1.getString("driving_license"));
				processinfo.get("process[driving_license]")
						.setValue("2");
			}
			if (itemInfo1.getString("registration").equals("有")) {
				processinfo
						.get("process[registration]")
						.setStrValue(itemInfo1.getString("registration"));
				processinfo
						.get("process[registration]")
						.setValue("1");
			} else {
				processinfo
						.get("process[registration]")
						.setStrValue(itemInfo1.getString("registration"));
				processinfo
						.get("process[registration]")
						.setValue("2");
			}
			
			if(itemInfo1.has("driving_number")){
			   processinfo.get("process[driving_number]")
					.setStrValue(itemInfo1.getString("driving_number"));
			}
			
			// The has() test uses driving_time while the text is read from driving_time_mod, so
			// both keys are expected together; the same pattern applies to year_check_time and
			// safe_force_time.
			if(itemInfo1.has("driving_time")){
			   processinfo.get("process[driving_time]")
					.setStrValue(itemInfo1.getString("driving_time_mod"));
			}
			
			processinfo.get("process[surtax_card]")
					.setStrValue(itemInfo1.getString("surtax_card"));
			processinfo.get("process[year_check]")
					.setStrValue(itemInfo1.getString("year_check"));
			// The caption goes to StrValue and the raw code from process_info goes to Value. The
			// same pairing is used for safe_force, travel_tax, safe_business, safe_business_sale
			// and illegal_info.
			processinfo.get("process[year_check]")
					.setValue(json.getJSONObject(
					"process_info").
					getString("year_check"));
			
			if(itemInfo1.has("year_check_time")){
			   processinfo.get("process[year_check_time]")
					.setStrValue(itemInfo1.getString("year_check_time_mod"));
			}
			 
			processinfo.get("process[safe_force]")
					.setStrValue(itemInfo1.getString("safe_force"));
			processinfo.get("process[safe_force]")
					.setValue(json.getJSONObject(
							"process_info").
							getString("safe_force"));
			
			if(itemInfo1.has("safe_force_time")){
			   processinfo.get("process[safe_force_time]")
					.setStrValue(itemInfo1.getString("safe_force_time_mod"));
			}
			
			if (itemInfo1.has("safe_force_company")) {
				processinfo
						.get("process[safe_force_company]")
						.setStrValue(itemInfo1.getString("safe_force_company"));
			}
			
			// The raw company code is copied only when both the caption object and the root object
			// have safe_force_company.
			if (itemInfo1.has("safe_force_company")
					&& json.has("safe_force_company")) {
				processinfo
						.get("process[safe_force_company]")
						.setValue(
								json.getJSONObject(
										"process_info").
								getString("safe_force_company"));
			}
			
			// The company name is taken from the caption object first and from process_info
			// otherwise; in the fallback case the key is required.
			if(itemInfo1.has("safe_force_company_name")){
			   processinfo.get("process[safe_force_company_name]")
					.setStrValue(itemInfo1.getString("safe_force_company_name"));
			}else {
				processinfo.get("process[safe_force_company_name]")
						.setStrValue(
								json.getJSONObject("process_info")
										.getString("safe_force_company_name"));
			}
			
			processinfo.get("process[travel_tax]")
					.setStrValue(itemInfo1.getString("travel_tax"));
			
			processinfo.get("process[travel_tax]")
					.setValue(json.getJSONObject("process_info").getString("travel_tax"));
			
			if(itemInfo1.has("travel_tax_time")){
				processinfo.get("process[travel_tax_time]")
						.setStrValue(itemInfo1.getString("travel_tax_time"));
			}
			
			processinfo.get("process[safe_business]")
					.setStrValue(itemInfo1.getString("safe_business"));
			
			processinfo.get("process[safe_business]")
					.setValue(json.getJSONObject("process_info").getString("safe_business"));
			
			processinfo.get("process[safe_business_sale]")
					.setStrValue(itemInfo1.getString("safe_business_sale"));
			
			processinfo.get("process[safe_business_sale]")
					.setValue(json.getJSONObject("process_info").getString("safe_business_sale"));

			// The business insurance amount is read only from process_info, with no caption
			// counterpart.
			processinfo.get("process[safe_business_amount]")
					.setStrValue(json.getJSONObject("process_info").getString("safe_business_amount"));
			
			if(itemInfo1.has("safe_business_time")){
		            processinfo.get("process[safe_business_time]")
							.setStrValue(itemInfo1.getString("safe_business_time_mod"));
			}
			
			if(itemInfo1.has("insurance_company")){
			   processinfo.get("process[insurance_company]")
					.setStrValue(itemInfo1.getString("insurance_company"));
			}
			
			processinfo.get("process[insurance_company]")
					.setValue(json.getJSONObject(
							"process_info").
							getString("insurance_company"));
			

			if(itemInfo1.has("insurance_company_name")){
			     processinfo.get("process[insurance_company_name]")
					.setStrValue(itemInfo1.getString("insurance_company_name"));
			}
			else {
				processinfo.get(
						"process[insurance_company_name]")
						.setStrValue(json
								.getJSONObject("process_info")
								.getString("insurance_company_name"));
			}

			processinfo.get("process[owner_card]").setStrValue(
					itemInfo1.getString("owner_card"));
			processinfo.get("process[illegal_info]")
					.setStrValue(itemInfo1.getString("illegal_info"));
			processinfo.get("process[illegal_info]")
					.setValue(json.getJSONObject("process_info").getString("illegal_info"));
			
			processinfo.get("process[illegal_fine]").setStrValue(
					itemInfo1.getString("illegal_fine"));
			processinfo.get("process[illegal_detained_scores]").setStrValue(
					itemInfo1.getString("illegal_detained_scores"));
			
			// Unlike driving_license, the caption is stored only when the nameplate is present;
			// otherwise only Value 2 is set.
			if(itemInfo1.getString("body_nameplate").equals("有")){
				processinfo.get("process[body_nameplate]")
						.setStrValue(itemInfo1.getString("body_nameplate"));
				processinfo.get("process[body_nameplate]").setValue("1");
			}else{
				processinfo.get("process[body_nameplate]").setValue("2");
			}
			
			mapforobj.put("formality_info", processinfo);
			
		 }
		
		//联系人
		HashMap<String, BaseInfo> contactinfo = BaseContactActivity.getDefInfo(mContext);
		
		// Contact captions are mostly required root keys; the two sex captions, owner_address and
		// trustor_registrar are optional.
		contactinfo.get("seller_name").setStrValue(
				json.getString("seller_name"));
		contactinfo.get("seller_cert_number")
				.setStrValue(json.getString("seller_cert_number"));
		contactinfo.get("seller_contact").setStrValue(
				json.getString("seller_contact"));
		
		if(json.has("seller_sex_caption")){
		    contactinfo.get("seller_sex").setStrValue(
				json.getString("seller_sex_caption"));
		}

		contactinfo.get("owner_name").setStrValue(
				json.getString("owner_name"));
		contactinfo.get("cert_number").setStrValue(
				json.getString("cert_number"));
		contactinfo.get("owner_contact").setStrValue(
				json.getString("owner_contact"));
		
		if(json.has("owner_sex_caption")){
		    contactinfo.get("owner_sex").setStrValue(
				json.getString("owner_sex_caption"));
		}
		
		if(json.has("owner_address")){
			contactinfo.get("owner_address").setStrValue(
					json.getString("owner_address"));
		}
		
		contactinfo.get("seller_trustor_name")
				.setStrValue(json.getString("seller_trustor_name"));
		contactinfo.get("seller_trustor_contact")
				.setStrValue(json.getString("seller_trustor_contact"));
		contactinfo.get("seller_trustor_cert_number")
				.setStrValue(json.getString("seller_trustor_cert_number"));
		contactinfo.get("owner_trustor_name")
				.setStrValue(json.getString("owner_trustor_name"));
		contactinfo.get("owner_trustor_contact")
				.setStrValue(json.getString("owner_trustor_contact"));
		contactinfo.get("owner_trustor_cert_number")
				.setStrValue(json.getString("owner_trustor_cert_number"));
		
		if(json.has("trustor_registrar")){
			contactinfo.get("trustor_registrar").setStrValue(
					json.getString("trustor_registrar"));
		}

		mapforobj.put("contact_info", contactinfo);
		
		// Gson writes the outer HashMap with keys in HashMap iteration order, not in the order the
		// groups were added.
		Gson gson = new Gson();
		String baseinfo = gson.toJson(mapforobj);
		
		return baseinfo;
	}
	
	
	/**
	 * Runs on the UI thread. AsyncTask calls onCancelled instead when cancel took effect; the
	 * mInterrupt check also covers a cancel that came in after the background work had finished.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		dismissProgressDlg();
		if (!mInterrupt && null != mResultListener) {
			mResultListener.onResult(result, mId, mError,
					mPhotoUploadUnComplete, mDetectionResult);
		}
	}

	/**
	 * setCancelable(false) blocks the back key and outside touches, so the cancel listener runs
	 * only when code calls cancel on the dialog.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String msg = mContext.getString(R.string.get_published_info_waiting);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, msg);
		mProgressDlg.setCancelable(false);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The flag is set before cancel(true) so the listener is skipped even if
				// doInBackground has already returned.
				mInterrupt = true;
				cancel(true);
			}
		});
		mProgressDlg.show();
	}

	/**
	 * Public entry point for the owning screen. mInterrupt is set first so no result is delivered,
	 * and cancel(true) may interrupt the blocking HTTP call.
	 */
	public void onCancel() {
		this.mInterrupt = true;
		dismissProgressDlg();
		cancel(true);
	}

	/**
	 * Dismissing here keeps the dialog from staying on screen after a cancel, because
	 * onPostExecute is not called then.
	 */
	@Override
	protected void onCancelled() {
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled();
	}

	/**
	 * The default onCancelled(Boolean) calls onCancelled(), so dismissProgressDlg can run twice;
	 * dismissing a dialog that is already closed has no effect.
	 */
	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled(result);
	}

	/**
	 * The null check covers a cancel that happens before onPreExecute has created the dialog.
	 */
	private void dismissProgressDlg() {
		if (null != mProgressDlg) {
			mProgressDlg.dismiss();
		}
	}

	/**
	 * 火烧检测
	 * 
	 * @param parent
	 * @param json
	 *            根节点
	 * @return
	 */
	private String parseFireDetection(Context parent, JSONObject json)
			throws JSONException, Exception {
		try {
			// The result is a JSON object with fire holding a Gson map from key to Value, plus
			// firefault when the root marks a fire car.
			JSONObject fire_json = json.getJSONObject("fire_check");//获取fire_check检测项目
			String array[] = parent.getResources().getStringArray(
					R.array.fire_key_entries);//获取火烧检测key
			
			JSONObject fire_info = new JSONObject(); //创建保存火烧检测对象
			HashMap<String, Value> map = new HashMap<String, Value>(); //火烧检测结果对象
			
			Gson gson = new Gson();
			//fire新照片(参数 :location_id=43)
			HashMap<String, ArrayList<String>> fire_list_url = parseExceptionPhotoList("43", json);//获取新照片
			// Every key in fire_key_entries gets an entry, even when it is missing from
			// fire_check. A stored 0 becomes id 2; e.g. a value of 3 stays 3, and a missing key
			// keeps the default id of a new Value.
			for (String string : array) {
				Value value = new Value(); 
				if (fire_json.has(string)) {
					if(fire_json.getInt(string)== 0){
						value.setId(2);
					}else{
						value.setId(fire_json.getInt(string));//火烧检测值
					}
				}
				//是采集的新照片
				if (fire_list_url.containsKey(string)) {
					value.setDataList(fire_list_url.get(string));
				}
				map.put(string, value);
			}

			
			fire_info.put("fire",//fire检测项目
					gson.toJson(map));
			
			// is_fire_car may be a Boolean or empty. Only an object is read, and its fire_value
			// becomes the single key of a map with value 1; e.g. fire_value 2 gives {"2":1}.
			if (json.has("is_fire_car") && !(json.get("is_fire_car")instanceof Boolean)&& !TextUtils.isEmpty(json.getString("is_fire_car") + "")) {
				JSONObject fire_fault = json.getJSONObject("is_fire_car");
				HashMap<String, Integer> mapFire_fault = new HashMap<String, Integer>();
				mapFire_fault.put(fire_fault.getString("fire_value"), 1);
				fire_info.put("firefault", gson.toJson(mapFire_fault));
			}
			return fire_info.toString();
		}catch(JSONException e){
			throw e;
		} 
	}
	
	
	/**
	 * 泡水检测
	 * 
	 * @param parent
	 * @param json
	 * @return
	 */
	private String parseDipDetection(Context parent, JSONObject json)
			throws JSONException, Exception {
		try {
			// steep_check is required; getJSONObject throws without it, and that fails the whole
			// task.
			JSONObject dip_json = json.getJSONObject("steep_check");
			String array[] = parent.getResources().getStringArray(
					R.array.dip_key_entries); //数组
			HashMap<String, Value> map = new HashMap<String, Value>();
			JSONObject dip_info = new JSONObject();
			Gson gson = new Gson();
			//泡水新照片
			HashMap<String, ArrayList<String>> dip_list_url = parseExceptionPhotoList("33",
					json);
			// Same mapping as the fire check: a stored 0 becomes id 2, and keys missing from
			// steep_check get a default Value with any location 33 photos attached.
			for (String string : array) {
				Value value = new Value();
				if (dip_json.has(string)) {
					if(dip_json.getInt(string)== 0){
						value.setId(2);
					}else{
					   value.setId(dip_json.getInt(string));
					}
				}
				if (dip_list_url.containsKey(string)) {
					value.setDataList(dip_list_url.get(string));
				}
				map.put(string, value);
			}
			dip_info.put("dip", gson.toJson(map));
			
			// Only an object value of is_steep_car is read; its dip_value becomes the single key
			// mapped to 1.
			if (json.has("is_steep_car") && !(json.get("is_steep_car")instanceof Boolean) && !TextUtils.isEmpty(json.getString("is_steep_car") + "")) {
				JSONObject dip_fault = json.getJSONObject("is_steep_car");
				HashMap<String, Integer> mapDip_fault = new HashMap<String, Integer>();
				mapDip_fault.put(dip_fault.getString("dip_value"), 1);
				dip_info.put("dipfault", gson.toJson(mapDip_fault));
			}
			
			// location_id=32 的照片只解析，结果不使用
			try {
				parseExceptionPhotoList("32",json);
			} catch (Exception e) {
				
			}
			return dip_info.toString();
		} catch (JSONException e) {
			throw e;
		}
	}
	
	
	/**
	 * Produces a Gson list of CarPhoto in display order: the fixed slots from the preview
	 * resources without their last entry, then each location 24, 40 and 42 photo as its own slot,
	 * then the formality slots. Each URL is rewritten to a resized form, and an empty pic_url
	 * throws FycException. A slot without a URL gets an empty photo string and, unless its
	 * position is exempt, marks the upload as incomplete.
	 */
	private String parsePhotoDetection(Context parent, JSONObject json)	throws JSONException, Exception {
		JSONArray attr_array = json.getJSONArray("attachs");
		
		HashMap<String, String> url_map = new HashMap<String, String>();
		ArrayList<String> recieve_id_list = new ArrayList<String>();//接受一级POS
		ArrayList<String> recieve_name_list = new ArrayList<String>();//接受照片名称
		JSONObject detail_json = null;
		for (int index = 0, length = attr_array.length(); index < length; index++) {
			detail_json = attr_array.getJSONObject(index);
			String location_id = detail_json.getString("location_id");//一级POS
			String url = detail_json.getString("pic_url");//照片地址
			//照片名称
			String pic_name=detail_json.getString("pic_name");
			
			if (TextUtils.isEmpty(url)) {
				throw new FycException(mContext.getString(R.string.parse_photo_url_falied));
			}
				
			// A URL containing the host marker gets !1024 appended. Any other URL gets
			// _1024-1024_9_0_0 inserted before its last dot; e.g. .../b.jpg becomes
			// .../b_1024-1024_9_0_0.jpg.
			if(url.indexOf("img.photos.example") !=-1){
				url+="!1024";
			}else{
				int offset = url.lastIndexOf(".");//其他照片缩略图
				if (offset > -1) { // 存在后缀名
					String subfix = url.substring(offset);
					url = url.substring(0, offset);
					url += "_1024-1024_9_0_0" + subfix;
				}
			}
			
			// Photos at these locations get a unique key made from a prefix and the attachs index,
			// e.g. a location 24 photo at index 3 becomes car3, so several can sit in url_map.
			// Other locations share one key per id, so the last URL wins.
			if (location_id.equals("24")) { //一级POS
				location_id = "car" + index;
				recieve_id_list.add(location_id);	//放置接收表中
				recieve_name_list.add(pic_name);	//放置接收表中
				
			}
			
			if (location_id.equals("40")) { //一级POS
				location_id = "formalities" + index;
				recieve_id_list.add(location_id);	//放置接收表中
				recieve_name_list.add(pic_name);	//放置接收表中
			}
			
			if (location_id.equals("42")) { //一级POS
				location_id = "contract" + index;
				recieve_id_list.add(location_id);	//放置接收表中
				recieve_name_list.add(pic_name);	//放置接收表中
				
			} 
								
			// url_map is keyed either by the synthetic keys or by the plain location id, and the
			// slot loop below looks it up the same way.
			url_map.put(location_id, url);
		}

		
		ArrayList<CarPhoto> result_list = new ArrayList<CarPhoto>();
		
		String keys[] = parent.getResources().getStringArray(R.array.preview_upload_photo_entries);
		String keys_2[] = parent.getResources().getStringArray(R.array.preview_upload_photo_values);
		
		String formalite_keys[] = parent.getResources().getStringArray(R.array.preview_upload_photo_formality);//照片中文
		
		String formalite_keys_1[] = parent.getResources().getStringArray(R.array.preview_upload_photo_formality_key);//照片所属POS
		
		List<String> chineseKey = new ArrayList<String>(Arrays.asList(keys));
		List<String> engKey = new ArrayList<String>(Arrays.asList(keys_2));
		List<String> formalitiesKey = new ArrayList<String>(Arrays.asList(formalite_keys));
		List<String> formalitiesengKey = new ArrayList<String>(Arrays.asList(formalite_keys_1));
		
		// The last resource entry is dropped from each list before the dynamic slots are added.
		// chineseKey and engKey must keep the same length, because the name is read with the
		// position in engKey.
		chineseKey.remove(keys.length-1);//删除最后一项
		engKey.remove(keys_2.length-1);
		
		formalitiesKey.remove(formalite_keys.length-1);
		formalitiesengKey.remove(formalite_keys_1.length-1);
		
		//将接收到的POS 和照片名称放置到engKey和chineseKey中
		chineseKey.addAll(recieve_name_list);
		engKey.addAll(recieve_id_list);
				
		//将表单和数据放置到engKey和chineseKey中
		chineseKey.addAll(formalitiesKey);
		engKey.addAll(formalitiesengKey);
				
		// count is both the CarPhoto index and the position used to read the display name from
		// chineseKey.
		int count = 0;
		for (String engkey : engKey) {
			String CarPhotos = "";
			String pos = engkey;
			//URL有正确值
			if (url_map.containsKey(engkey)) {
				CarPhotos = url_map.get(engkey);
				// A synthetic key is mapped back to its location by the word it contains; e.g.
				// car3 gives pos 24 and contract5 gives 42.
				if(engkey.indexOf("car")!=-1){
					pos="24"; 
				}else if(engkey.indexOf("formalities")!=-1){
					pos="40";
				}else if(engkey.indexOf("contract")!=-1){
					pos="42";
				}
				
			} else {
				//pos=12,20,21,22,40,41,42均不需要验证
				if(!engkey.equals("12")&&!engkey.equals("20")&&!engkey.equals("21")&&!engkey.equals("22")&&!engkey.equals("40")&&!engkey.equals("41")&&!engkey.equals("42")){
					if (!mPhotoUploadUnComplete) {
						mPhotoUploadUnComplete = true;
					}
				}
			}
			
			result_list.add(new CarPhoto(count, CarPhotos, pos,chineseKey.get(count)));
			++count;
		}
		
		Gson gson = new Gson();
		return gson.toJson(result_list);
	}
	
	/**
	 * 解析激光测距(pos 25)和发动机(pos 31)照片
	 * 
	 * @param parent
	 * @param json
	 * @return
	 */
	private String parseEngineAndLaserPhoto(Context parent, JSONObject json)
			throws JSONException, Exception {
		// Collects only location 25 and 31 photos, each keyed by its location id plus its attachs
		// index; e.g. a location 31 photo at index 7 becomes 317.
		JSONArray attr_array = json.getJSONArray("attachs");
		
		HashMap<String, String> url_map = new HashMap<String, String>();
		ArrayList<String> recieve_id_list = new ArrayList<String>();//接受一级POS
		ArrayList<String> recieve_name_list = new ArrayList<String>();//接受照片名称
		JSONObject detail_json = null;
		for (int index = 0, length = attr_array.length(); index < length; index++) {
			detail_json = attr_array.getJSONObject(index);
			String location_id = detail_json.getString("location_id");//一级POS
			String url = detail_json.getString("pic_url");//照片地址
			//照片名称
			String pic_name=detail_json.getString("pic_name");
			
			if (TextUtils.isEmpty(url)) {
				throw new FycException(mContext.getString(R.string.parse_photo_url_falied));
			}
				
			if(url.indexOf("img.photos.example") !=-1){
				url+="!1024";
			}else{
				int offset = url.lastIndexOf(".");//其他照片缩略图
				if (offset > -1) { // 存在后缀名
					String subfix = url.substring(offset);
					url = url.substring(0, offset);
					url += "_1024-1024_9_0_0" + subfix;
				}
				
			}
			
			if (location_id.equals("25")) { //一级POS为25是激光测距仪
				location_id = "25" + index;
				recieve_id_list.add(location_id);	//放置接收表中
				recieve_name_list.add(pic_name);	//放置接收表中
				
				url_map.put(location_id, url);
			} 
			
			if (location_id.equals("31")) { //一级POS为31是发动机照片
				location_id = "31" + index;
				recieve_id_list.add(location_id);	//放置接收表中
				recieve_name_list.add(pic_name);	//放置接收表中
				
				url_map.put(location_id, url);
			}
		}

		ArrayList<CarPhoto> result_list = new ArrayList<CarPhoto>();
		int count = 0;
		
		// Walks the collected ids in attachs order; each one was also put in url_map, so the photo
		// and the name come from the same index.
		for (String recieve_id : recieve_id_list) {
			String CarPhotos = "";
			String pos = recieve_id;
			//URL有正确值
			if (url_map.containsKey(recieve_id)) {				
				CarPhotos = url_map.get(recieve_id);
				// The first two characters give back the location; e.g. 317 gives pos 31 and 2512
				// gives pos 25.
				if(recieve_id.length()>2){
					if(recieve_id.substring(0, 2).equals("25")){
						pos="25";
					}else if(recieve_id.substring(0, 2).equals("31")){
						pos ="31";
					}
				}
				
			} 
			result_list.add(new CarPhoto(count, CarPhotos, pos,recieve_name_list.get(count)));
			
			++count;
		}
		
		Gson gson = new Gson();
		return gson.toJson(result_list);
	}
	
	
	/**
	 * 事故车检测
	 * 
	 * @param parent
	 * @param json
	 * @return
	 */
	private String parseAccidentDetection(Context parent, JSONObject json)
			throws JSONException, Exception {
		String result = "";
		try {
			// Combines cover, reinforcement, skeleton and laser results into one JSON object whose
			// values are Gson strings.
			JSONObject accident_info = new JSONObject();
			Gson gson = new Gson();
			
			/*------机盖检测---------------------------------*/
			JSONObject cover_json = json.getJSONObject("panel_check");
			String cover_key[] = parent.getResources().getStringArray(R.array.cover_keys);//数组
			HashMap<String, Value> cover_map = new HashMap<String, Value>();
			
			HashMap<String, ArrayList<String>> full_cover_list_url = parseExceptionPhotoList(POS_COVER, json);//机盖pos 26

			// Every cover key must be an int in panel_check, or getInt throws. An item with an id
			// above 1 and an empty photo list marks the upload incomplete; e.g. id 2 with no
			// location 26 photo under that key sets the flag.
			for (String key : cover_key) {
				Value value = new Value();//值
				value.setId(cover_json.getInt(key));
				
				if (full_cover_list_url.containsKey(key)) {
					value.setDataList(full_cover_list_url.get(key));
				}

				if (!mPhotoUploadUnComplete) {
					if (value.getId() > 1) {
						if (value.getDataList().size() < 1) {
							mPhotoUploadUnComplete = true;
						}
					}
					
				}
				
				cover_map.put(key, value);
			}

			accident_info.put("cover", gson.toJson(cover_map));//机盖
			
			/*------车身加强件---------------------------------*/
			JSONObject rein_json = json.getJSONObject("reinforcement_check");
			String rein_key[] = parent.getResources().getStringArray(
					R.array.reinforcement_keys);
			HashMap<String, Value> rein_map = new HashMap<String, Value>();
			HashMap<String, ArrayList<String>> reinforcement_list_url = parseExceptionPhotoList(POS_REIN, json);//车身加强件pos 27
			
			// Reinforcement items follow the same rule as the cover items, using
			// reinforcement_check values and location 27 photos.
			for (String key: rein_key) {
				Value value = new Value();
				value.setId(rein_json.getInt(key));
				
				if (reinforcement_list_url.containsKey(key)) {
					value.setDataList(reinforcement_list_url.get(key));
				}
				
				if (!mPhotoUploadUnComplete) {
					if (value.getId() > 1) {
						if (value.getDataList().size() < 1) {
							mPhotoUploadUnComplete = true;
						}
					}
					
				}
				
				rein_map.put(key, value);
			}
			
			accident_info.put("reinforcement", gson.toJson(rein_map));//车身加强件
			
			/**
			 * 车辆骨架检测
			 */
			JSONObject skeleton_json = json.getJSONObject("frame_check");
			String skeleton_key[] = parent.getResources().getStringArray(
					R.array.skeleton_keys);
			HashMap<String, Value> skeleton_map = new HashMap<String, Value>();
			
			HashMap<String, ArrayList<String>> skeleton_list_url = parseExceptionPhotoList(SKELETON_EXCEPTION_CODE, json);//车辆骨架对应的照片

			// Skeleton items use frame_check values and photos from location code 13, under the
			// same rule of an id above 1 needing a photo.
			for (String key : skeleton_key) {
				Value value = new Value();
				value.setId(skeleton_json.getInt(key));
				
				if (skeleton_list_url.containsKey(key)) {
					value.setDataList(skeleton_list_url.get(key));
				}
				
				if (!mPhotoUploadUnComplete) {
					if (value.getId() > 1) {
						if (value.getDataList().size() < 1) {
							mPhotoUploadUnComplete = true;
						}
					}
					
				}
				
				skeleton_map.put(key, value);
			}
			accident_info.put("skeleton", gson.toJson(skeleton_map));//骨架
			
			/*----------------------------------------------------------*/
			/*------激光测距---------------------------------*/
			//解析
			ArrMapValue mapResult = new ArrMapValue();
			// ldmt_check is read only when it is not an Integer and its text is not empty; its
			// ldmt_value becomes the single key mapped to 1.
			if (json.has("ldmt_check") && !(json.get("ldmt_check")instanceof Integer)&& !TextUtils.isEmpty(json.getString("ldmt_check") + "")) {
				JSONObject dip_fault = json.getJSONObject("ldmt_check");
				HashMap<String, Integer> mapDip_fault = new HashMap<String, Integer>();
				mapDip_fault.put(dip_fault.getString("ldmt_value"), 1);
				mapResult.setLaserResult(mapDip_fault);
			}
			
			HashMap<String, Value> mapValueLaser = new HashMap<String, Value>();
			//从photolist中过滤
			HashMap<String, ArrayList<String>> mapLaser = parseExceptionPhotoList("25", json);
			Value value = new Value();
			if (mapLaser.containsKey("ldmt_check[ldmt_value]")) {
				value.setDataList(mapLaser.get("ldmt_check[ldmt_value]"));
				
			} 

			mapValueLaser.put("ldmt_check[ldmt_value]", value);
			

			String photo = gson.toJson(mapValueLaser);
			String laserresult = gson.toJson(mapResult);
			
			accident_info.put("laser_photo", photo);
			accident_info.put("laser_ranging", laserresult);
			/*----------------------------------------------------------*/
			result = accident_info.toString();
		} catch (JSONException e) {
			throw e;
		} catch(Exception e){
			throw e;
		}
		
		return result;
	}
	
	
	/*
	 * 按location_id 解析照片，同一子pos 下按short_order 排序
	 */
	private HashMap<String, ArrayList<String>> parseExceptionPhotoList(String locationid,JSONObject json)	throws JSONException, Exception {
			HashMap<String, ArrayList<String>> exception_url_map = new HashMap<String, ArrayList<String>>();
			HashMap<String, ArrayList<Integer>> exception_url_map_short = new HashMap<String, ArrayList<Integer>>();
			
			if (json.has("attachs")) {//attachs key存在
				String attachs = json.getString("attachs");
				if (!TextUtils.isEmpty(attachs)) {
					JSONArray photo_array;
					// attachs is parsed again from its string form, so a value that is not an
					// array throws JSONException.
					photo_array = new JSONArray(attachs);
					
					JSONObject photo_json;//单个照片对象
					int length = photo_array.length();
					
					for (int i = 0; i < length; i++) {
						photo_json = photo_array.getJSONObject(i);
						String location_id = photo_json.getString("location_id");
						if (locationid.equals(location_id)) {
							String sublocationId = photo_json.getString("sub_location_id");//获取子pos
							String url = photo_json.getString("pic_url");//获取地址
							
							if (TextUtils.isEmpty(url)) {
								throw new FycException(mContext.getString(R.string.parse_photo_url_falied));
							}
							int offset = url.lastIndexOf(".");//地址偏移
							
							int idx=url.indexOf("img.photos.example");
							
							// short_order is required for every matching photo, even one that ends
							// up as the only entry in its group.
							int short_order = photo_json.getInt("short_order");//获取排序序号
							
							if (idx != -1) { 
								url += "!1024";
							} else if (offset > -1) {//存在后缀名
								String subfix = url.substring(offset);
								url = url.substring(0, offset);
								url += "_1024-1024_9_0_0" + subfix;
							}
							
							//已经存在
							if (exception_url_map.containsKey(sublocationId)) {
								ArrayList<Integer> short_Array = exception_url_map_short.get(sublocationId);
								int short_size = short_Array.size();
								
								int mIndex = -1;
								for (int index = 0; index < short_size; index++) {
									if (short_order < short_Array.get(index)) { // 小的往前
										mIndex = index;
										break;
									}
								}
								if (mIndex >= 0) {
									exception_url_map.get(sublocationId).add(mIndex, url);
									short_Array.add(mIndex, short_order);
								} else { //是放到最后
									exception_url_map.get(sublocationId).add(url);
									short_Array.add(short_order);
								}
							} else { //是没有子location
								ArrayList<String> url_list = new ArrayList<String>();
								url_list.add(url);
								exception_url_map.put(sublocationId, url_list);
								
								ArrayList<Integer> short_array = new ArrayList<Integer>();
								short_array.add(short_order);
								
								exception_url_map_short.put(sublocationId, short_array);
							}
						}
					}
				}
			}
			return exception_url_map;
		}
	
	/**
	 * Builds the condition JSON: paint thickness, paint range, exterior, interior, outer
	 * functions, performance, engine inner view, oil leak photo, maintenance, note, configuration
	 * and function check, each stored under its own key. type_id is read first and is required
	 * even when no paint data exists.
	 */
	private String parseConditionDetection(Context parent,JSONObject json) throws JSONException, Exception {
		String result = "";
		try {
			JSONObject conditon_info = new JSONObject();
			Gson gson = new Gson();
			
			/*------漆面检测---------------------------------*/
			int car_type = json.getInt("type_id");
			String car_paint_keys[] = null;
			if (json.has("paint")) {
				HashMap<String, ArrayList<Float>> map = new HashMap<String, ArrayList<Float>>();//表面油漆

				JSONArray carcondition_array;

				carcondition_array = json.getJSONArray("paint");
				JSONObject carConditionJsons;
				int ids = carcondition_array.length();
				String strPoss;
				float fValues;
				// Readings are grouped by pos; e.g. two entries with the same pos and values 0.1
				// and 0.2 give that pos a list of 0.1 and 0.2.
				for (int i = 0; i < ids; i++) {
					carConditionJsons = carcondition_array.getJSONObject(i);
					strPoss = carConditionJsons.getString("pos");
					fValues = (float) carConditionJsons.getDouble("value");
					if (map.containsKey(strPoss)) {
						map.get(strPoss).add(fValues);
					} else {
						ArrayList<Float> nPaint = new ArrayList<Float>();
						nPaint.add(fValues);
						map.put(strPoss, nPaint);
					}
				}
				// type_id 1, 2 and 6 pick the paint key list; any other type throws FycException,
				// but only when paint data is present.
				if (car_type == 1) {
					car_paint_keys = parent.getResources().getStringArray(
							R.array.paint_car_keys_entries);
				} else if (car_type == 2) {
					car_paint_keys = parent.getResources().getStringArray(
							R.array.paint_suv_keys_entries);
				} else if (car_type == 6) {
					car_paint_keys = parent.getResources().getStringArray(
							R.array.paint_sports_keys_entries);
				} else {
					throw new FycException(mContext.getString(R.string.car_type_invalid));
				}
				
				conditon_info.put("type", car_type);//type
				conditon_info.put("car_type", car_type);//car_type
				
				// retMap keeps only the keys for the chosen car type, so readings at other
				// positions are dropped.
				HashMap<String, ArrayList<Float>> retMap = new HashMap<String, ArrayList<Float>>();//按车型key 整理油漆值
				try {
					for (String key : car_paint_keys) {
						retMap.put(key, map.get(key));
					}
				} catch (Exception e) {
					throw new FycException(mContext.getString(R.string.paint_invalid));
				}
				
				//油漆数据
				conditon_info.put("paintThickness", gson.toJson(retMap));
			}

			
			/*------漆面范围检测---------------------------------*/
			if (json.has("paint_face_check") && !(json.getString("paint_face_check").equals("false"))) {
				JSONObject paintFace = json.getJSONObject("paint_face_check");
				HashMap<String, Value> paintFaceMap = new HashMap<String, Value>();//创建油漆范围对象
				JSONArray paintFaceArray = null;//油漆范围数据
				String faceKey = "";
				// 油漆范围新照片(参数:location_id=17)
				HashMap<String, ArrayList<String>> paint_face_photo_list = parseExceptionPhotoList(ENGINE_PAINT_SURFACE_CODE, json);
				try {
					// Without paint thickness data, the paint_car_keys_entries list is used as the
					// default key list.
					if (car_paint_keys == null) {
						car_paint_keys = parent.getResources().getStringArray(
								R.array.paint_car_keys_entries);
					}

					int length = car_paint_keys.length;
					for (int j = 0; j < length; j++) {
						faceKey = car_paint_keys[j];

						Value value = new Value();
						// A missing key makes getJSONArray throw, which the catch below turns into
						// a FycException; an empty array leaves the key out of paintFaceMap.
						paintFaceArray = paintFace.getJSONArray(faceKey);
						if (paintFaceArray == null || paintFaceArray.length() < 1) {
							continue;
						} else {
							int l = paintFaceArray.length();
							ArrayList<Integer> temp = new ArrayList<Integer>();
							for (int k = 0; k < l; k++) {
								temp.add(paintFaceArray.getInt(k));
							}
							value.setIds(temp);
							if (paint_face_photo_list.containsKey(faceKey)) {
								value.setDataList(paint_face_photo_list.get(faceKey));
							}
							
							// A range that holds code 2 and has no location 17 photos marks the
							// upload incomplete.
							if (!mPhotoUploadUnComplete) {
								if (value.getIds().contains(2)) {
									if (value.getDataList().size() < 1) {
										mPhotoUploadUnComplete = true;
									}
								}
							}
							
							
							paintFaceMap.put(faceKey, value);
						}
					}
				} catch (Exception e) {
					throw new FycException(mContext.getString(R.string.parse_paint_surface_info_falied));
				}
				
				//油漆范围
				conditon_info.put("paintSurface", gson.toJson(paintFaceMap));
				// 漆面范围大图
				String url = json.optString("paint_face_pic");

				if (url == null) {
					url = "";
				} else if (url.indexOf("img.photos.example") != -1) {
					url += "!760";
				} else {
					int offset = url.lastIndexOf(".");
					if (offset > -1) { // 存在后缀名
						String subfix = url.substring(offset);
						url = url.substring(0, offset);
						url += "_1024-1024_9_0_0" + subfix;
					}
				}

				conditon_info.put("paintSurfaceImageUrl", url);
			}
			/*----------------------------------------------------------*/
			
			/*------外观检测---------------------------------*/
			
			if (json.has("out_hurt") && !TextUtils.isEmpty(json.getString("out_hurt"))) {
				// Every guise key must be an array in out_hurt. Codes 2, 3 or 4 with no location
				// 14 photo mark the upload incomplete; e.g. codes 1 and 3 with no photo set the
				// flag.
				JSONObject guise_json = json.getJSONObject("out_hurt");
				//外观检测
				String guise_key[] = parent.getResources().getStringArray(R.array.guise_keys);
				HashMap<String, Value> guise_map = new HashMap<String, Value>();//外观检测数据对象
				String key;
				JSONArray guise_array = null;
				
				// 外观异常
				HashMap<String, ArrayList<String>> exception_list_url = parseExceptionPhotoList(GUISE_EXCEPTION_CODE, json);
				
				for (int i = 0, length = guise_key.length; i < length; i++) {
					key = guise_key[i];
					Value value = new Value();									
					guise_array = guise_json.getJSONArray(key);//外观检测数据
					if (guise_array == null || guise_array.length() < 1) {
						continue;
					} else {
						int l = guise_array.length();
						ArrayList<Integer> temp = new ArrayList<Integer>();
						for (int j = 0; j < l; j++) {
							temp.add(guise_array.getInt(j));
						}
						value.setIds(temp);
						
						if (exception_list_url.containsKey(key)) {
							value.setDataList(exception_list_url.get(key));
						}

						if (!mPhotoUploadUnComplete) {
							if ((value.getIds().contains(2) || value.getIds().contains(3) || value.getIds().contains(4))) {
								if (value.getDataList().size() < 1) {
									mPhotoUploadUnComplete = true;
								}
                            }
                        }
						
						
						
						guise_map.put(key, value);
					}
				}
				conditon_info.put("guise", gson.toJson(guise_map));//外观检测
			}
			/*----------------------------------------------------------*/
			/*------内饰检测---------------------------------*/
			if (json.has("in_hurt") && !TextUtils.isEmpty(json.getString("in_hurt"))) {
				// Interior results keep only the int codes for each key, with no photos and no
				// check of the upload flag.
				JSONObject interior_json = json.getJSONObject("in_hurt");
				//内饰检测
				String interior_key[] = parent.getResources().getStringArray(R.array.interior_key_entries);
				HashMap<String, ArrayList<Integer>> interior_map = new HashMap<String, ArrayList<Integer>>();
				String key;
				JSONArray interior_array = null;
				for (int i = 0, length = interior_key.length; i < length; i++) {
					key = interior_key[i];
					interior_array = interior_json.getJSONArray(key);
					if (interior_array == null || interior_array.length() < 1) {
						continue;
					} else {
						int l = interior_array.length();
						ArrayList<Integer> temp = new ArrayList<Integer>();
						for (int j = 0; j < l; j++) {
							temp.add(interior_array.getInt(j));
						}
						interior_map.put(key, temp);
					}
				}
				conditon_info.put("interior", gson.toJson(interior_map));//内饰检测
				
			}
			
			
			
			/*------车辆外功能检测---------------------------------*/
			if (json.has("out_function_check") && !(json.getString("tire_attrition_check").equals("false"))) {
				JSONObject out_func_json = json.getJSONObject("out_function_check");
				JSONObject tire_json = json.getJSONObject("tire_attrition_check");
				JSONObject glass_json=null;//玻璃接口
				if(json.has("window_glass_check")){
				   glass_json = json.getJSONObject("window_glass_check");
				}
				
				String out_func_key[] = parent.getResources().getStringArray(R.array.out_function_keys);//车辆外功能检测值
				HashMap<String, ArrayList<Object>> out_func_map = new HashMap<String, ArrayList<Object>>();
				String ktemp;
				
				// 前18项取自外功能，18-25项取自轮胎磨损，其余取自玻璃（与提交时的分组相同）
				int index = 0;
				for (int i = 0, length = out_func_key.length; i < length; i++) {
					ktemp = out_func_key[i];
					ArrayList<Object> stemp = new ArrayList<Object>();
					// Keys are taken by position in R.array.out_function_keys, grouped as PublishTask
					// sends them. Positions 0–17 read ints from out_function_check, 18–25 read
					// strings from tire_attrition_check and the rest read ints from
					// window_glass_check. Reordering the resource array changes which object each
					// key is read from.
					if (index < 18) {
						// The light keys use getInt without a has() check, so a missing key throws
						// and aborts the whole condition parse.
						stemp.add(out_func_json.getInt(ktemp));
					} else if (index < 26) {
						if(tire_json.has(ktemp)){
							stemp.add(tire_json.getString(ktemp));
						}
						
					} else {
						// The glass object is optional. Without it, the glass keys map to empty lists
						// instead of failing.
						if(glass_json!=null){
							if(glass_json.has(ktemp)){
							   stemp.add(glass_json.getInt(ktemp));
							}
						}
					}
					
					// Every resource key gets a list, even an empty one, so the map has one entry
					// for each key in out_function_keys.
					out_func_map.put(ktemp, stemp);
					index++;
				}
				
				
				conditon_info.put("function", gson.toJson(out_func_map));
				
			}
			/*----------------------------------------------------------*/
			/*------性能测试---------------------------------*/
			
			if (json.has("performance_check") && !(json.get("performance_check") instanceof Boolean)	&& !TextUtils.isEmpty(json.get("performance_check") + "")) {
				JSONObject performance_json = json.getJSONObject("performance_check");
				String performance_key[] = parent.getResources().getStringArray(
						R.array.performance_keys);
				HashMap<String, ArrayList<Integer>> performance_map = new HashMap<String, ArrayList<Integer>>();
				String key;
				JSONArray performance_array = null;
				for (int i = 0, length = performance_key.length; i < length; i++) {
					key = performance_key[i];
					if (performance_json.has(key)) {
						performance_array = performance_json.getJSONArray(key);
					}else{
						performance_array=null;
					}
					
					if (performance_array == null || performance_array.length() < 1|| TextUtils.isEmpty(performance_array.getString(0))) {
						continue;
					} else {
						int l = performance_array.length();
						ArrayList<Integer> temp = new ArrayList<Integer>();
						for (int j = 0; j < l; j++) {
							temp.add((int) performance_array.getDouble(j));
						}
						performance_map.put(key, temp);
					}
				}
				conditon_info.put("performance", gson.toJson(performance_map));//性能测试
			}
			
			/*----------------------------------------------------------*/
			/*------发动机内镜---------------------------------*/
			
			ArrMapValue mapEngineInner = new ArrMapValue();
			if (json.has("engine_inner_check") && !(json.get("engine_inner_check") instanceof Boolean)&& !TextUtils.isEmpty(json.get("engine_inner_check") + "")) {
				JSONObject performance_json = json.getJSONObject("engine_inner_check");
				
				HashMap<String, Integer> mapInner = new HashMap<String, Integer>();
				// inner_value becomes the single key mapped to 1, the same shape as the laser
				// result.
				mapInner.put(performance_json.getString("inner_value"), 1);

				mapEngineInner.setLaserResult(mapInner);
			}
			
			//发动机照片
			String engineJson=parseEngineAndLaserPhoto(parent, json);
			
			
			
			ArrayList<CarPhoto> resultEngine = new ArrayList<CarPhoto>();
			ArrayList<CarPhoto> listEngine = new ArrayList<CarPhoto>();
			Type type = new TypeToken<ArrayList<CarPhoto>>() {}.getType();
			if(!TextUtils.isEmpty(engineJson)){
			   resultEngine = gson.fromJson(engineJson, type);
			   for (int i=0;i<resultEngine.size();i++) {
				     if((resultEngine.get(i)).getPos().equals("31")){
				    	   listEngine.add(resultEngine.get(i));
				     }
			   }
			}
			mapEngineInner.setDataList(listEngine);//设置发动机照片
			conditon_info.put("engine_innerlook", gson.toJson(mapEngineInner));//发动机内镜
			/*----------------------------------------------------------*/
			/*------发动机底部漏油检测---------------------------------*/
			HashMap<String, ArrayList<String>> exception_url = parseExceptionPhotoList("30", json);
			if(exception_url.containsKey("engine")){
				ArrayList<String> key=exception_url.get("engine");
				conditon_info.put("performanceengine", key.get(0).toString());
			}
			/*----------------------------------------------------------*/
			/*------保养建议---------------------------------*/
			
			//不为空字符串  可能返回空的情况
			if(json.has("upkeep_suggestion")){
				
				// A Boolean or empty upkeep_suggestion still yields an empty maintenance map, so
				// the key exists whenever upkeep_suggestion is present.
				if(json.get("upkeep_suggestion") instanceof Boolean|| TextUtils.isEmpty(json.get("upkeep_suggestion") + "")){
					
					conditon_info.put("maintenance", gson.toJson(new HashMap<String, Integer>()));
					
				}else{
				
				    JSONObject maintenance_json = json.getJSONObject("upkeep_suggestion");
				    String maintenance_key[] = parent.getResources().getStringArray(R.array.maintenance_key);
				    HashMap<String, Integer> maintenance_map = new HashMap<String, Integer>();
				    String key;
				    int length = maintenance_key.length;
				    for (int i = 0; i < length; i++) {
					     key = maintenance_key[i];
					     // Values that are not empty must be ints; non-numeric text makes getInt
					     // throw and fails the whole condition section.
					     if (maintenance_json.has(key) && !TextUtils.isEmpty(maintenance_json.getString(key))) {
						     maintenance_map.put(key, maintenance_json.getInt(key));
					     }
				    }
				    conditon_info.put("maintenance", gson.toJson(maintenance_map));//保养建议
			    }
			}
			
			/*----------------------------------------------------------*/
			/*------车况检测尾部备注---------------------------------*/
			
				//不为空字符串  可能返回空的情况
			if(json.has("note_web")){
				
				// Both branches store a note BaseInfo with the localized title; only the branch
				// with text fills its value, using the result of Utils.formatHtml.
				if(json.get("note_web") instanceof Boolean|| TextUtils.isEmpty(json.get("note_web") + "")){
					BaseInfo obj = new BaseInfo();
			        obj.setKey("note");
			        obj.setStrKey(mContext.getString(R.string.base_note_title));
			        HashMap<String, BaseInfo> map2000 = new HashMap<String, BaseInfo>();
			        map2000.put("note", obj);
			        conditon_info.put("note", gson.toJson(map2000));//备注
				}else{
					BaseInfo obj = new BaseInfo();
			        obj.setKey("note");
			        obj.setStrKey(mContext.getString(R.string.base_note_title));
			        String temp=Utils.formatHtml(json.getString("note_web"))+"";
			        obj.setStrValue(temp);
			        
			        HashMap<String, BaseInfo> map2000 = new HashMap<String, BaseInfo>();
			        map2000.put("note", obj);
			        conditon_info.put("note", gson.toJson(map2000));//备注
				}
			}
			
			
			/*----------------------------------------------------------*/
			/*------配置信息 和   功能检测---------------------------------*/
			if (json.has("configure_info_caption") && json.has("configure_info")) {
					conditon_info.put("config_info",
							gson.toJson(parseConfigInfo(json)));
			}	
			
			if (json.has("function_check_caption") && json.has("function_check")) {
				conditon_info.put("config_check",
							gson.toJson(parseCfgCheck(json)));//功能检测
			}
			/*----------------------------------------------------------*/
			result = conditon_info.toString();
		} catch (JSONException e) {
			throw e;
		} catch(Exception e){
			throw e;
		}
		return result;
	}
	
	
	 /**
     * 解析功能检测
     * @param json
     * @return
     * @throws JSONException 
     */
    private LinkedHashMap<String, BaseInfo> parseCfgCheck(JSONObject json)
			throws JSONException {
		// A LinkedHashMap keeps the resource order. key and strKey are read with the same index,
		// so the two resource arrays must line up. A bracketed key such as x[y] is looked up by
		// its inner name y.
		LinkedHashMap<String, BaseInfo> configchecktabinfo = new LinkedHashMap<String, BaseInfo>();

		String key[] = mContext.getResources().getStringArray(
				R.array.config_check_key_entries);

		String strKey[] = mContext.getResources().getStringArray(
				R.array.config_check_strKey_entries);

		String notString = mContext
				.getString(R.string.base_config_check_no_have);

		JSONObject chacgJ = json.getJSONObject("function_check_caption");

		JSONObject chacgJ1 = json.getJSONObject("function_check");
		
		String akey = "";
		for (int i = 0; i < key.length; i++) {
			
			String string = key[i];

			if (string.contains("[")) {
				akey = string.substring(string.indexOf("[") + 1,
						string.length() - 1);
			} else {
				akey = string;
			}

			// Items that are missing, or whose caption equals the localized not-fitted text, are
			// left out.
			if (!chacgJ.has(akey) || notString.equals(chacgJ.getString(akey))) {
				continue;
			}

			BaseInfo obj = new BaseInfo();

			obj.setKey(string);
			obj.setStrKey(strKey[i]);
			obj.setValue(chacgJ1.getString(akey));
			obj.setStrValue(chacgJ.getString(akey));

			// For keys without brackets, the raw value replaces the caption and value type 0 is
			// set.
			if (!string.contains("[")) { // key中不包含[
				obj.setStrValue(obj.getValue());
				obj.setValueType(0);
			}

			configchecktabinfo.put(string, obj);
		}

		return configchecktabinfo;
	}
    
    
    private HashMap<String, BaseInfo> parseConfigInfo(JSONObject data) throws JSONException {
		// vin must be at the root and each listed caption must exist. airbag and the two tire
		// sizes come from the raw configure_info, while the rest come from captions.
		HashMap<String, BaseInfo> configtabinfo = BaseConfigInfoActivity
				.getDefInfo(mContext);
		JSONObject js = data.getJSONObject("configure_info_caption");

		configtabinfo.get("vin").setStrValue(
				data.getString("vin"));
		configtabinfo.get("configure[abs]").setStrValue(
				js.getString("abs"));
		configtabinfo.get("configure[airbag]").setStrValue(
				data.getJSONObject("configure_info").getString("airbag"));
		configtabinfo.get("configure[leather_seats]").setStrValue(
				js.getString("leather_seats"));
		configtabinfo.get("configure[electrically_window]").setStrValue(
				js.getString("electrically_window"));
		configtabinfo.get("configure[window]").setStrValue(
				js.getString("window"));
		configtabinfo.get("configure[gps_navigator]").setStrValue(
				js.getString("gps_navigator"));
		configtabinfo.get("configure[booster_type]").setStrValue(
				js.getString("booster_type"));
		configtabinfo.get("configure[electrically_seat]").setStrValue(
				js.getString("electrically_seat"));
		configtabinfo.get("configure[air]").setStrValue(
				js.getString("air"));
		configtabinfo.get("configure[sound_system]").setStrValue(
				js.getString("sound_system"));
		configtabinfo.get("configure[auto_adapt_drive]").setStrValue(
				js.getString("auto_adapt_drive"));
		configtabinfo
				.get("configure[back_mirror_electrically]")
				.setStrValue(js.getString("back_mirror_electrically"));
		configtabinfo.get("configure[smart_key]").setStrValue(
				js.getString("smart_key"));
		configtabinfo.get("configure[dvd]").setStrValue(
				js.getString("dvd"));
		configtabinfo.get("configure[park_help]").setStrValue(
				js.getString("park_help"));
		configtabinfo.get("configure[reverse_view]").setStrValue(
				js.getString("reverse_view"));
		configtabinfo.get("configure[centre_console_lcd]").setStrValue(
				js.getString("centre_console_lcd"));
		configtabinfo.get("configure[variable_suspension]").setStrValue(
				js.getString("variable_suspension"));
		configtabinfo.get("configure[tool]").setStrValue(
				js.getString("tool"));
		configtabinfo.get("configure[hub_material]").setStrValue(
				js.getString("hub_material"));

		configtabinfo
				.get("configure[front_tire_size]")
				.setStrValue(
						data.getJSONObject("configure_info")
								.getString("front_tire_size"));
		configtabinfo
				.get("configure[rear_tire_size]")
				.setStrValue(
						data.getJSONObject("configure_info")
								.getString("rear_tire_size"));
		configtabinfo.get("configure[spare_tire]").setStrValue(
				js.getString("spare_tire"));

		return configtabinfo;

	}
	
    /**
     * 记录品牌是否为已识别品牌
     * 
     * @param brand
     */
    private void getCarBrand(String brand){
    	// Writes under a key built from plate, check type and the word brand; e.g. plate X with
    	// check type 1 gives X1brand. The loop writes false for each entry before a match and
    	// stops at the first match, so the last value written is true only when the brand is in
    	// the list; an empty list writes nothing.
    	String array[] = mContext.getResources().getStringArray(
				R.array.car_brand);
    	
    	for (String temp : array) {
			if (brand.equals(temp)) {
				//可以补录车辆信息
				ConfigHelper.getInstance(mContext).saveBooleanKey(mCarPlate+mChecktype+"brand", true);
				break;
			}else{
				//不可以补录车辆信息
				ConfigHelper.getInstance(mContext).saveBooleanKey(mCarPlate+mChecktype+"brand", false);
			}
		}
    }
}
