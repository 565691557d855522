/*
 * Loads one previously submitted vehicle inspection record from the server on a background thread
 * and rebuilds each completed section as a JSON string inside a DetectionResult. doInBackground
 * checks the preconditions, sends a GET request and screens the reply for sentinel strings. It
 * then uses the finish_info keys to pick which section parsers to run. The parsers share mContext
 * for string and array resources, and they raise the shared mPhotoUploadUnComplete flag when a
 * required photo is missing. Several of them use parseExceptionPhotoList to group attachment URLs.
 * onPreExecute shows a progress dialog, and onPostExecute dismisses it and reports to
 * IResultListener unless a cancel path has set mInterrupt.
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
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.model.DetectionItem;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;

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
 * 提交信息查询
 *
 */
public class GetPromisePublishedInfoTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Location id passed to parseExceptionPhotoList to pick the attachments shown beside
	 * paint_face_check in parseConditionDetection.
	 */
	private static final String ENGINE_PAINT_SURFACE_CODE = "17"; // 引擎面漆
	/**
	 * Location id for the photos attached to frame_check entries in parseAccidentDetection.
	 */
	private static final String SKELETON_EXCEPTION_CODE = "13"; // 车架异样部位
	private static final String GUISE_EXCEPTION_CODE = "14"; // 车据异常部位
	/**
	 * Location ids for the photos attached to panel_check (cover) and reinforcement_check entries
	 * in parseAccidentDetection.
	 */
	private static final String POS_COVER = "26"; // 覆盖件
	private static final String POS_REIN = "27"; // 加强件

	/**
	 * Used on the background thread for string and array resources and preferences, and on the
	 * main thread to build the progress dialog.
	 */
	private Context mContext = null;
	/**
	 * Stays empty on success; every false return from doInBackground sets it first, and it is
	 * handed unchanged to the listener.
	 */
	private String mError = "";
	/**
	 * Server record id; values below 1 are rejected before any request is made.
	 */
	private long mId = 0;
	/**
	 * Set by each cancel path. doInBackground checks it after the blocking request so a cancelled
	 * task discards the reply, and onPostExecute checks it to suppress the callback.
	 */
	private boolean mInterrupt = false;
	/**
	 * Starts false and is only ever set to true by the photo, accident and condition parsers, each
	 * time a required photo URL is missing. It is reported to the listener together with the
	 * result.
	 */
	private boolean mPhotoUploadUnComplete = false;
	/**
	 * Null until onPreExecute creates it; dismissProgressDlg tolerates the null.
	 */
	private Dialog mProgressDlg = null;

	/**
	 * May be null, in which case the result is simply dropped.
	 */
	private IResultListener mResultListener = null;
	// 检测类型
	private String mChecktype = "";
	// 车牌号
	private String mCarPlate = "";
	// 出厂日期格式
	private SimpleDateFormat sdf = null;
	// 所有检测结果
	private DetectionResult mDetectionResult = null;

	/**
	 * checktype is used both as the check_type query value and as part of the preference key
	 * written by getCarBrand.
	 */
	public GetPromisePublishedInfoTask(Context context, long id, String checktype, IResultListener listener) {
		mContext = context;
		mId = id;
		mResultListener = listener;
		mInterrupt = false;
		mPhotoUploadUnComplete = false;
		mChecktype = checktype;
		// Formats make_date as year and month, for example a four-digit year, a dash and a
		// two-digit month.
		sdf = new SimpleDateFormat("yyyy-MM");

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Cleared on each run so a stale message from an earlier failure is not reported.
		mError = "";

		// The checks run in order: network, then login, then id. The first one that fails decides
		// the message.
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

		// With id 123 and checktype "2" the query becomes ?id=123&format=1&check_type=2, appended
		// to GET_CONDITION_INFO.
		StringBuilder url = new StringBuilder(RequestUrl.GET_CONDITION_INFO).append("?id=").append(mId)
				.append("&format=1").append("&check_type=").append(mChecktype);
		// 请求接口
		HttpToolkit httpRequest = new HttpToolkit(mContext, url.toString());
		// Blocks this worker thread. The reply may be empty, a real body, or one of the sentinel
		// strings "timeout" and "apitoken_invalidity", which are tested before any parsing.
		String resp = httpRequest.doGet();

		// If a cancel path ran while the request was blocking, the reply is ignored and the task
		// reports false.
		if (!mInterrupt) {
			if (TextUtils.isEmpty(resp)) {
				mError = mContext.getString(R.string.get_published_count_fail);
				return false;
			} else if (resp.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				return false;
			} else if (resp.equals("apitoken_invalidity")) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}

			// 解析数据
			String data = null;
			try {
				// A FycException raised while unwrapping the body supplies its own message, which
				// becomes mError.
				data = HttpToolkit.ParseResponoseData(resp);
			} catch (FycException e1) {
				e1.printStackTrace();
				mError = e1.getMessage();
				return false;
			}

			if (TextUtils.isEmpty(data)) {
				mError = mContext.getString(R.string.get_published_count_fail);
				return false;
			}

			try {
				JSONObject object = new JSONObject(data);
				// 车牌信息
				mDetectionResult = new DetectionResult();
				// car_number is required, since getString throws JSONException when it is missing.
				// It is stored in mCarPlate before parserBaseInfo runs because getCarBrand builds
				// its preference key from it.
				mCarPlate = object.getString("car_number");
				mDetectionResult.setCarPlate(mCarPlate);
				// 车辆编号
				String car_id = object.getString("car_id");
				// An empty car_id or the value "0" is stored as an empty string.
				if (TextUtils.isEmpty(car_id) || "0".equals(car_id)) {
					car_id = "";
				}
				mDetectionResult.setInfoNumber(car_id);
				// 城市ID
				mDetectionResult.setCityId(object.getString("source_city_id"));
				
				// 提交信息
				JSONObject finsh = object.getJSONObject("finish_info");
				if (finsh.has("5")) {
					// 泡水火检测结果
					String fireDetection = parseFireDetection(mContext, object);
					DetectionItem fireDetectionItem = new DetectionItem(true, 2, fireDetection);
					mDetectionResult.setFireDetection(fireDetectionItem);
				}
				if (finsh.has("4")) {
					// 泡水检测结果
					String dipDetection = parseDipDetection(mContext, object);
					DetectionItem dipDetectionItem = new DetectionItem(true, 2, dipDetection);
					mDetectionResult.setDipDetection(dipDetectionItem);
				}
				if (finsh.has("6")) {
					// 图片检测结果
					String photoDetection = parsePhotoDetection(mContext, object);
					DetectionItem photoDetectionItem = new DetectionItem(true, 2, photoDetection);
					mDetectionResult.setPhotoDetection(photoDetectionItem);
				}
				if (finsh.has("3")) {
					// 事故检测结果
					String accidentDetection = parseAccidentDetection(mContext, object);
					DetectionItem accidentDetectionItem = new DetectionItem(true, 2, accidentDetection);
					mDetectionResult.setAccidentDetection(accidentDetectionItem);
				}
				if (finsh.has("2")) {
					// 车况检测结果
					String conditionDetection = parseConditionDetection(mContext, object);
					DetectionItem conditionDetectionItem = new DetectionItem(true, 2, conditionDetection);
					mDetectionResult.setConditionDetection(conditionDetectionItem);
				}
				if (finsh.has("1")) {
					// 基本信息
					String baseInfoDetection = parserBaseInfo(object);
					DetectionItem baseInfoDetectionItem = new DetectionItem(true, 2, baseInfoDetection);
					mDetectionResult.setBaseInfoDetection(baseInfoDetectionItem);
				}
				// vin is optional here, although parseConfigInfo reads it unconditionally when the
				// condition section is parsed.
				if (object.has("vin")) {
					String vin = object.getString("vin");
					mDetectionResult.setCarVin(vin);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mError = mContext.getString(R.string.parse_detection_info_falied);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof FycException) {
					mError = e.getMessage();
				} else {
					mError = mContext.getString(R.string.parse_detection_info_falied);
				}
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Fills four default maps (usage, car type, formalities and contact) with the server's display
	 * captions and raw values. It then serialises them with Gson under use_info, car_type_info,
	 * formality_info and contact_info. Every key read with getString without a has() guard is
	 * required, and a missing one fails the whole fetch.
	 */
	private String parserBaseInfo(JSONObject object) throws JSONException {
		HashMap<String, HashMap<String, BaseInfo>> map = new HashMap<String, HashMap<String, BaseInfo>>();
		HashMap<String, BaseInfo> mUseInfo = BaseUseInfoActivity.getDefInfo(mContext);
		// car_type_id is optional; when it is present, both its caption and its raw id are copied.
		if (object.has("car_type_id")) {
			// 车辆类型
			mUseInfo.get("car_type_id").setStrValue(object.getString("car_type_id_caption"));
			mUseInfo.get("car_type_id").setValue(object.getString("car_type_id"));
		}
		// 品牌
		mUseInfo.get("brand_id").setStrValue(object.getString("brand_id_caption"));
		mUseInfo.get("brand_id").setValue(object.getString("brand_id"));
		// The brand caption, not the id, is matched against the car_brand array. getCarBrand is
		// skipped when the caption is empty, so the stored flag keeps its previous value.
		String brandValue = mUseInfo.get("brand_id").getStrValue();
		if (!TextUtils.isEmpty(brandValue)) {
			getCarBrand(brandValue);
		}

		// 车系
		if (object.has("series_id")) {
			String seriesId = object.getString("series_id");
			// A series id of "-1" takes its text from the free-text series_name; any other id uses
			// series_id_caption.
			if ("-1".equals(seriesId)) {
				mUseInfo.get("series_id").setValue(seriesId);
				mUseInfo.get("series_id").setStrValue(object.getString("series_name"));
			} else {
				mUseInfo.get("series_id").setValue(seriesId);
				mUseInfo.get("series_id").setStrValue(object.getString("series_id_caption"));
			}
			// 车型
			if (object.has("model_id_caption")) {
				mUseInfo.get("model_id").setStrValue(object.getString("model_id_caption"));
			} else {
				mUseInfo.get("model_id").setStrValue("GONE");
			}
		}
		if (object.has("model_id")) {
			String modelId = object.getString("model_id");
			// A model id of "-1" uses model_name as its text when it is given. Other ids keep
			// whatever text the series block set.
			if ("-1".equals(modelId)) {
				mUseInfo.get("model_id").setValue(modelId);
				// 非标车时文本赋值
				if (object.has("model_name")) {
					mUseInfo.get("model_id").setStrValue(object.getString("model_name"));
				}
			} else {
				mUseInfo.get("model_id").setValue(modelId);
			}
		}
		// 车色
		mUseInfo.get("color").setStrValue(object.getString("color_caption"));
		if (object.has("color")) {
			mUseInfo.get("color").setValue(object.getString("color"));
		}
		// 自定义车色名称
		mUseInfo.get("color_name").setStrValue(object.getString("color_name"));
		// 初次登记时间
		mUseInfo.get("card_time").setStrValue(object.getString("card_time_mod_caption"));
		// 车龄
		mUseInfo.get("car_age").setStrValue(object.getString("car_age_caption"));
		// 出厂日期
		if (object.has("make_date") && !TextUtils.isEmpty(object.getString("make_date"))) {
			// make_date is in seconds and is multiplied by 1000 to get milliseconds. Non-numeric
			// text makes Long.valueOf throw NumberFormatException, which doInBackground reports as
			// a generic parse failure.
			long t = Long.valueOf(object.getString("make_date"))*1000;
			String makeDateStr = sdf.format(new Date(t));
			mUseInfo.get("make_date").setStrValue(makeDateStr);
		}
		// 注册地
		mUseInfo.get("province").setStrValue(object.getString("province_caption"));
		mUseInfo.get("province").setValue(object.getString("province"));
		mUseInfo.get("city").setStrValue(object.getString("city_caption"));
		mUseInfo.get("city").setValue(object.getString("city"));
		// 车主性质
		mUseInfo.get("car_owner_type").setStrValue(object.getString("car_owner_type_caption"));
		// 使用性质
		mUseInfo.get("use_quality").setStrValue(object.getString("use_quality_caption"));
		// 4s店保养
		mUseInfo.get("maintenance_at_4s").setStrValue(object.getString("maintenance_at_4s_caption"));
		// The maps are stored by reference, so later changes to mUseInfo before serialisation
		// would still show up.
		map.put("use_info", mUseInfo);
		
		HashMap<String, BaseInfo> mTypeInfo = BaseUseInfoActivity.getDefCarTypeInfo(mContext);
		// 进口国产、排放标准、发动机、排量单位、变速箱档位、变速箱、里程数、驱动方式
		JSONObject type = object.getJSONObject("configure_info_caption");
		// 进口国产
		mTypeInfo.get("configure[import_type]").setStrValue(type.getString("import_type"));
		// 排放标准
		mTypeInfo.get("configure[emission_standards]").setStrValue(type.getString("emission_standards"));
		// 发动机
		if (type.has("car_engines")) {
			mTypeInfo.get("configure[car_engines]").setStrValue(type.getString("car_engines"));
		} else {
			JSONObject typeInfo = object.getJSONObject("configure_info");
			mTypeInfo.get("configure[car_engines]").setStrValue(typeInfo.getString("car_engines"));
		}
		// 排量单位
		if (type.has("displace_unti")) {
			if (type.getString("displace_unti").equals("L")) {
				mTypeInfo.get("configure[displace_unti]").setValue("1");
			} else {
				mTypeInfo.get("configure[displace_unti]").setValue("2");
			}
		}
		// 变速箱档位
		mTypeInfo.get("driver_number").setStrValue(object.getString("driver_number"));
		// 变速箱
		mTypeInfo.get("configure[trans_type]").setStrValue(type.getString("trans_type"));
		// 里程数
		mTypeInfo.get("kilometer").setStrValue(object.getString("kilometer"));
		// 驱动方式
		mTypeInfo.get("configure[drive_type]").setStrValue(type.getString("drive_type"));
		// 描述
		if (type.has("describe")) {
			mTypeInfo.get("configure[describe]").setStrValue(type.getString("describe"));
		}
		// The formality section follows. process_info_caption holds display text and process_info
		// holds raw values, so many fields take their text from the first and their value from the
		// second.
		map.put("car_type_info", mTypeInfo);
		
		// 手续信息
		HashMap<String, BaseInfo> mFormality = BaseFormalityActivity.getDefInfo(mContext);
		JSONObject process = object.getJSONObject("process_info_caption");
		// 发票
		mFormality.get("process[invoice]").setStrValue(process.getString("invoice"));
		// 行驶证
		if (process.getString("driving_license").equals("有")) {
			mFormality.get("process[driving_license]").setStrValue(process.getString("driving_license"));
			mFormality.get("process[driving_license]").setValue("1");
		} else {
			mFormality.get("process[driving_license]").setStrValue(process.getString("driving_license"));
			mFormality.get("process[driving_license]").setValue("2");
		}
		// 登记证
		if (process.getString("registration").equals("有")) {
			mFormality.get("process[registration]").setStrValue(process.getString("registration"));
			mFormality.get("process[registration]").setValue("1");
		} else {
			mFormality.get("process[registration]").setStrValue(process.getString("registration"));
			mFormality.get("process[registration]").setValue("2");
		}
		// 行驶证号码
		if (process.has("driving_number")) {
			mFormality.get("process[driving_number]").setStrValue(process.getString("driving_number"));
		}
		// 行驶证登记时间
		if (process.has("driving_time")) {
			// The presence of driving_time gates the read, but the text is taken from
			// driving_time_mod, so that key must exist whenever driving_time does.
			mFormality.get("process[driving_time]").setStrValue(process.getString("driving_time_mod"));
		}
		// 购置税证
		mFormality.get("process[surtax_card]").setStrValue(process.getString("surtax_card"));
		// 年检
		mFormality.get("process[year_check]").setStrValue(process.getString("year_check"));
		// The raw year_check value comes from process_info, which must exist.
		mFormality.get("process[year_check]").setValue(object.getJSONObject("process_info").getString("year_check"));
		// 年检有效期
		if (process.has("year_check_time")) {
			// As with driving_time, the year_check_time guard is paired with a read of
			// year_check_time_mod.
			mFormality.get("process[year_check_time]").setStrValue(process.getString("year_check_time_mod"));
		}
		// 交强险
		mFormality.get("process[safe_force]").setStrValue(process.getString("safe_force"));
		mFormality.get("process[safe_force]").setValue(object.getJSONObject("process_info").getString("safe_force"));
		// 交强险有效期
		if (process.has("safe_force_time")) {
			mFormality.get("process[safe_force_time]").setStrValue(process.getString("safe_force_time_mod"));
		}
		// 交强险承保公司（如果承保公司为其他时，那么承保公司名称为自定义）
		if (process.has("safe_force_company")) {
			mFormality.get("process[safe_force_company]").setStrValue(process.getString("safe_force_company"));
		}
		mFormality.get("process[safe_force_company]").setValue(object.getJSONObject("process_info").getString("safe_force_company"));
		// 自定义交强险承保公司名称（如果承保公司为其他时，那么承保公司名称为自定义）
		if (process.has("safe_force_company_name")) {
			mFormality.get("process[safe_force_company_name]").setStrValue(process.getString("safe_force_company_name"));
		} else {
			mFormality.get("process[safe_force_company_name]").setStrValue(object.getJSONObject("process_info").getString("safe_force_company_name"));
		}
		// 车船使用税缴税凭证
		mFormality.get("process[travel_tax]").setStrValue(process.getString("travel_tax"));
		mFormality.get("process[travel_tax]").setValue(object.getJSONObject("process_info").getString("travel_tax"));
		// 车船使用税缴税凭证有效期
		if (process.has("travel_tax_time")) {
			// Unlike the other validity dates, this one reads the plain key rather than a _mod
			// variant.
			mFormality.get("process[travel_tax_time]").setStrValue(process.getString("travel_tax_time"));
		}
		// 商业险
		mFormality.get("process[safe_business]").setStrValue(process.getString("safe_business"));
		mFormality.get("process[safe_business]").setValue(object.getJSONObject("process_info").getString("safe_business"));
		// 商业险投保额
		mFormality.get("process[safe_business_sale]").setStrValue(process.getString("safe_business_sale"));
		// The sale tier value and the free-form amount both come from process_info. The amount
		// holds the custom figure used when the tier is "other".
		mFormality.get("process[safe_business_sale]").setValue(
				object.getJSONObject("process_info").getString("safe_business_sale"));
		// 自定义商业险保额（如果商业险投保额为其他时，那么保额为自定义）
		mFormality.get("process[safe_business_amount]").setStrValue(
				object.getJSONObject("process_info").getString("safe_business_amount"));
		// 商业险有效期
		if (process.has("safe_business_time")) {
			mFormality.get("process[safe_business_time]").setStrValue(process.getString("safe_business_time_mod"));
		}
		// 商业险投保公司（如果投保公司为其他时，那么投保公司名称为自定义）
		mFormality.get("process[insurance_company]").setStrValue(process.getString("insurance_company"));
		// As with safe_force_company, the caption text and the raw insurer value come from
		// separate objects.
		mFormality.get("process[insurance_company]").setValue(
				object.getJSONObject("process_info").getString("insurance_company"));
		// 自定义商业险投保公司名称（投保公司为其他时，那么投保公司名称为自定义）
		if (process.has("insurance_company_name")) {
			mFormality.get("process[insurance_company_name]").setStrValue(
					process.getString("insurance_company_name"));
		} else {
			mFormality.get("process[insurance_company_name]").setStrValue(
					object.getJSONObject("process_info").getString("insurance_company_name"));
		}
		// 所有权证
		mFormality.get("process[owner_card]").setStrValue(process.getString("owner_card"));
		// 违章信息
		mFormality.get("process[illegal_info]").setStrValue(process.getString("illegal_info"));
		mFormality.get("process[illegal_info]").setValue(
				object.getJSONObject("process_info").getString("illegal_info"));
		// 违章信息罚款
		mFormality.get("process[illegal_fine]").setStrValue(process.getString("illegal_fine"));
		// 违章信息扣分
		mFormality.get("process[illegal_detained_scores]").setStrValue(process.getString("illegal_detained_scores"));
		// 车身标识
		if (process.getString("body_nameplate").equals("有")) {
			mFormality.get("process[body_nameplate]").setStrValue(process.getString("body_nameplate"));
			mFormality.get("process[body_nameplate]").setValue("1");
		} else {
			mFormality.get("process[body_nameplate]").setValue("2");
		}
		map.put("formality_info", mFormality);
	
		// Contact fields are mostly required. The two sex captions, owner_address and
		// trustor_registrar are the only optional ones.
		HashMap<String, BaseInfo> mContact = BaseContactActivity.getDefInfo(mContext);
		// 卖家姓名(个人 or 公司)
		mContact.get("seller_name").setStrValue(object.getString("seller_name"));
		// 卖家身份证号码/公司商标代码
		mContact.get("seller_cert_number").setStrValue(object.getString("seller_cert_number"));
		// 卖家电话
		mContact.get("seller_contact").setStrValue(object.getString("seller_contact"));
		// 卖家性别
		if(object.has("seller_sex_caption")){
			mContact.get("seller_sex").setStrValue(object.getString("seller_sex_caption"));
		}
		// 持证人姓名
		mContact.get("owner_name").setStrValue(object.getString("owner_name"));
		// 持证人证件
		mContact.get("cert_number").setStrValue(object.getString("cert_number"));
		// 持证人电话
		mContact.get("owner_contact").setStrValue(object.getString("owner_contact"));
		// 持证人性别
		if(object.has("owner_sex_caption")){
			mContact.get("owner_sex").setStrValue(object.getString("owner_sex_caption"));
		}
		// 持证人地址
		if(object.has("owner_address")){
			mContact.get("owner_address").setStrValue(object.getString("owner_address"));
		}
		// 卖家代理人姓名
		mContact.get("seller_trustor_name").setStrValue(object.getString("seller_trustor_name"));
		// 卖家代理人联系电话
		mContact.get("seller_trustor_contact").setStrValue(object.getString("seller_trustor_contact"));
		// 卖家代理人证件
		mContact.get("seller_trustor_cert_number").setStrValue(object.getString("seller_trustor_cert_number"));
		// 持证代理人姓名
		mContact.get("owner_trustor_name").setStrValue(object.getString("owner_trustor_name"));
		// 持证代理人联系电话
		mContact.get("owner_trustor_contact").setStrValue(object.getString("owner_trustor_contact"));
		// 持证代理人证件
		mContact.get("owner_trustor_cert_number").setStrValue(object.getString("owner_trustor_cert_number"));
		// 代理单位
		if(object.has("trustor_registrar")){
			mContact.get("trustor_registrar").setStrValue(object.getString("trustor_registrar"));
		}
		map.put("contact_info", mContact);
		
		// Gson serialises the outer map and each inner BaseInfo map. HashMap gives no guaranteed
		// key order in the output.
		String jsonString = new Gson().toJson(map);
		return jsonString;
	}

	/**
	 * Runs on the main thread only when the task was not cancelled. The dialog is dismissed first,
	 * and both branches pass the same arguments, so the listener tells success from failure by the
	 * result flag. On failure detectionResult may be null or partly filled.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		dismissProgressDlg();
		if (result && !mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mId, mError, mPhotoUploadUnComplete, mDetectionResult);
		} else if (!result && !mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mId, mError, mPhotoUploadUnComplete, mDetectionResult);
		}
	}

	/**
	 * The dialog is shown before doInBackground starts. It cannot be cancelled with the back key
	 * or an outside touch, so its OnCancelListener runs only if code cancels the dialog directly.
	 */
	@Override
	protected void onPreExecute() {
		// 显示加载视图
		super.onPreExecute();
		String text = mContext.getString(R.string.get_published_info_waiting);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, text);
		mProgressDlg.setCancelable(false); // 后退键不可取消
		mProgressDlg.setCanceledOnTouchOutside(false); // 点击对话框外部不会消失
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The flag is raised before cancel(true) so that doInBackground, when the blocking
				// request returns, discards the reply.
				mInterrupt = true;
				GetPromisePublishedInfoTask.this.cancel(true);
			}
		});
		mProgressDlg.show();
	}

	/**
	 * Entry point for callers to abort. It sets the flag, closes the dialog at once and
	 * cancel(true) interrupts the worker thread. After that the framework calls onCancelled
	 * instead of onPostExecute, so the listener is not called.
	 */
	public void onCancel() {
		mInterrupt = true;
		dismissProgressDlg();
		cancel(true);
	}

	@Override
	protected void onCancelled() {
		// The framework runs this after a cancelled doInBackground finishes. The flag and dismiss
		// repeat what onCancel did, and dismissing a closed dialog has no effect.
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		// AsyncTask's default onCancelled(Boolean) also calls onCancelled(), so both overrides run
		// on one cancellation.
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled(result);
	}

	/**
	 * The null check covers a cancel that arrives before onPreExecute has created the dialog.
	 */
	private void dismissProgressDlg() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}

	/**
	 * Receives success, the record id, the error text (empty on success), the missing-photo flag
	 * and the parsed result, always on the main thread.
	 */
	public interface IResultListener {
		public void onResult(boolean bRet, long id,String error, boolean photoUploadUnComplete,DetectionResult detectionResult);
	}

	// 泡水火检测结果
	private String parseFireDetection(Context context, JSONObject object) throws JSONException, Exception {
		// Builds {"fire": ..., "firefault": ...}, where each value is a Gson string embedded as a
		// JSON string, so readers must parse it a second time. fire_check is required. Each key
		// from fire_key_entries gets a Value, even keys absent from the server data, and photos
		// come from location id "43" grouped by sub-location.
		try {
			JSONObject fire_check = object.getJSONObject("fire_check");
			// 检测项key
			String[] keys = context.getResources().getStringArray(R.array.fire_key_entries);
			JSONObject fireDetection = new JSONObject();
			HashMap<String, Value> fireList = new HashMap<String, Value>();
			Gson fireGson = new Gson();
			// 泡水、火检测图片列表
			HashMap<String, ArrayList<String>> fireDetectionImages = parseExceptionPhotoList("43", object);
			for (String key : keys) {
				Value fire = new Value();
				if (fire_check.has(key)) {
					// A stored 0 becomes id 2 and other ints are kept, so {"a":0,"b":1} gives a→2
					// and b→1. A key missing from fire_check leaves the Value's default id.
					if (0 == fire_check.getInt(key)) {
						fire.setId(2);
					} else {
						fire.setId(fire_check.getInt(key));
					}
				}
				if (fireDetectionImages.containsKey(key)) {
					fire.setDataList(fireDetectionImages.get(key));
				}
				fireList.put(key, fire);
			}
			fireDetection.put("fire", fireGson.toJson(fireList));
			// 车检有无泡水火检测结果（null无结果 与 有结果）
			if (object.has("is_fire_car") && !(object.get("is_fire_car") instanceof Boolean)
					&& !TextUtils.isEmpty(object.getString("is_fire_car") + "")) {
				JSONObject is_fire_car = object.getJSONObject("is_fire_car");
				HashMap<String, Integer> fireResult = new HashMap<String, Integer>();
				// fire_value becomes the single key mapped to 1, so fire_value "3" gives {"3":1}.
				fireResult.put(is_fire_car.getString("fire_value"), 1);
				fireDetection.put("firefault", fireGson.toJson(fireResult));
			}
			return fireDetection.toString();
		} catch (JSONException e) {
			throw e;
		}
	}

	// 泡水检测结果
	private String parseDipDetection(Context context, JSONObject object) throws JSONException, Exception {
		// Same pattern as parseFireDetection, using steep_check, dip_key_entries, photos at
		// location id "33", and output keys "dip" and the optional "dipfault" taken from
		// is_steep_car.dip_value.
		try {
			JSONObject dip_check = object.getJSONObject("steep_check");
			// 检测项key
			String[] keys = context.getResources().getStringArray(R.array.dip_key_entries);
			HashMap<String, Value> dipList = new HashMap<String, Value>();
			JSONObject dipDetection = new JSONObject();
			Gson dipGson = new Gson();
			// 泡水检测图片列表
			HashMap<String, ArrayList<String>> dipDetectionImages = parseExceptionPhotoList("33", object);
			for (String key : keys) {
				Value dip = new Value();
				if (dip_check.has(key)) {
					// As in the fire section, 0 becomes id 2 and other values are kept.
					if (0 == dip_check.getInt(key)) {
						dip.setId(2);
					} else {
						dip.setId(dip_check.getInt(key));
					}
				}
				if (dipDetectionImages.containsKey(key)) {
					dip.setDataList(dipDetectionImages.get(key));
				}
				dipList.put(key, dip);
			}
			dipDetection.put("dip", dipGson.toJson(dipList));
			// 车检有无泡水检测结果（null无结果 与 有结果）
			if (object.has("is_steep_car") && !(object.get("is_steep_car") instanceof Boolean)
					&& !TextUtils.isEmpty(object.getString("is_steep_car") + "")) {
				JSONObject is_steep_car = object.getJSONObject("is_steep_car");
				HashMap<String, Integer> dipResult = new HashMap<String, Integer>();
				dipResult.put(is_steep_car.getString("dip_value"), 1);
				dipDetection.put("dipfault", dipGson.toJson(dipResult));
			}
			try {
				parseExceptionPhotoList("32", object);
			} catch (Exception e) {

			}
			return dipDetection.toString();

		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * Turns the attachs array into an ordered list of CarPhoto slots for the photo screen. Fixed
	 * slots come from resource arrays, and extra photos at location ids 24, 40 and 42 get
	 * per-index slots. Any slot without a URL, except a few optional ids, raises
	 * mPhotoUploadUnComplete.
	 */
	private String parsePhotoDetection(Context context, JSONObject object) throws JSONException, Exception {
		try {
			JSONArray attachs = object.getJSONArray("attachs");
			// 图片的key列表
			ArrayList<String> imgKeyList = new ArrayList<String>();
			// 图片的key对应的图片名称
			ArrayList<String> imgNameList = new ArrayList<String>();
			HashMap<String, String> photoList = new HashMap<String, String>();
			int size = attachs.length();
			for (int i = 0; i < size; i++) {
				JSONObject object2 = attachs.getJSONObject(i);
				String location_id = object2.getString("location_id");
				String pic_url = object2.getString("pic_url");
				String pic_name = object2.getString("pic_name");
				// 上传图片地址空判断
				if (TextUtils.isEmpty(pic_url)) {
					throw new FycException(mContext.getString(R.string.parse_photo_url_falied));
				}
				// URLs on one particular image host get "!1024" appended. Other URLs get
				// "_1024-1024_9_0_0" inserted before the last dot, so ".../a.jpg" becomes
				// ".../a_1024-1024_9_0_0.jpg".
				if (pic_url.indexOf("img.ckb360.com") != -1) {
					pic_url += "!1024";
				} else {
					int dotIndex = pic_url.lastIndexOf(".");
					if (dotIndex > -1) {
						String endName = pic_url.substring(dotIndex);
						pic_url = pic_url.substring(0, dotIndex) + "_1024-1024_9_0_0" + endName;
					}
				}
				// Repeated extras at location 24 each get a unique key from the array index, so
				// index 5 becomes "car5", and their names are queued in the same order. Ids 40 and
				// 42 work the same way with "formalities" and "contract".
				if (location_id.equals("24")) {
					location_id = "car" + i;
					imgKeyList.add(location_id);
					imgNameList.add(pic_name);
				}
				if (location_id.equals("40")) {
					location_id = "formalities" + i;
					imgKeyList.add(location_id);
					imgNameList.add(pic_name);
				}
				if (location_id.equals("42")) {
					location_id = "contract" + i;
					imgKeyList.add(location_id);
					imgNameList.add(pic_name);
				}
				// For non-extra ids the URL is keyed by the location id, so a later attachment
				// with the same id replaces an earlier one.
				photoList.put(location_id, pic_url);
			}
			ArrayList<CarPhoto> carPhotoList = new ArrayList<CarPhoto>();
			// 图片位置名称
			String[] imgNames = context.getResources().getStringArray(R.array.upload_photo_entries);
			// 图片的key
			String[] imgKeys = context.getResources().getStringArray(R.array.upload_photo_values);
			// 手续图片的key对应的位置名称
			String[] form_imgNames = context.getResources().getStringArray(R.array.upload_photo_formality);
			// 手续图片的key
			String[] form_imgKeys = context.getResources().getStringArray(R.array.upload_photo_formality_key);
			// 车合同图片的key对应的位置名称
			String[] contract_imgNames = context.getResources().getStringArray(R.array.upload_photo_contract);

			// 车合同图片的key
			String[] contract_imgKeys = context.getResources().getStringArray(R.array.upload_photo_contract_key);

			List<String> imgNameList1 = new ArrayList<String>(Arrays.asList(imgNames));
			List<String> imgKeyList1 = new ArrayList<String>(Arrays.asList(imgKeys));
			// 手续图片的key对应的位置名称
			List<String> form_imgNames1 = new ArrayList<String>(Arrays.asList(form_imgNames));
			// 手续图片的key
			List<String> form_imgKeys1 = new ArrayList<String>(Arrays.asList(form_imgKeys));

			// 车合同图片的key对应的位置名称
			List<String> contract_imgNames1 = new ArrayList<String>(Arrays.asList(contract_imgNames));

			// 车合同图片的key
			List<String> contract_imgKeys1 = new ArrayList<String>(Arrays.asList(contract_imgKeys));

			// The last entry of each resource array is dropped. The order is then fixed slots,
			// dynamic car extras, formality slots and contract slots. Each names array must match
			// its keys array in length, or imgNameList1.get(index) below goes out of range or
			// pairs a key with the wrong name.
			imgNameList1.remove(imgNames.length - 1);
			imgKeyList1.remove(imgKeys.length - 1);

			form_imgNames1.remove(form_imgNames.length - 1);
			form_imgKeys1.remove(form_imgKeys.length - 1);

			contract_imgNames1.remove(contract_imgNames.length - 1);
			contract_imgKeys1.remove(contract_imgKeys.length - 1);

			imgNameList1.addAll(imgNameList);
			imgKeyList1.addAll(imgKeyList);

			imgNameList1.addAll(form_imgNames1);
			imgKeyList1.addAll(form_imgKeys1);

			imgNameList1.addAll(contract_imgNames1);
			imgKeyList1.addAll(contract_imgKeys1);

			int index = 0;
			String value = "";
			for (String tempKey : imgKeyList1) {
				value = "";
				// A found key takes its URL. Any key containing "car", "formalities" or "contract"
				// is mapped back to location id "24", "40" or "42", so the emitted CarPhoto
				// carries the location id rather than the synthetic key.
				if (photoList.containsKey(tempKey)) {
					value = photoList.get(tempKey);
					if (tempKey.indexOf("car") != -1) {
						tempKey = "24";
					} else if (tempKey.indexOf("formalities") != -1) {
						tempKey = "40";
					} else if (tempKey.indexOf("contract") != -1) {
						tempKey = "42";
					}
				} else {
					// A missing slot marks the upload incomplete unless its key is one of the ids
					// listed here. Once the flag is true the check is skipped.
					if(!tempKey.equals("12")
							&&!tempKey.equals("20")
							&&!tempKey.equals("21")
							&&!tempKey.equals("22")
							&&!tempKey.equals("40")
							&&!tempKey.equals("41")
							&&!tempKey.equals("42")&&!mPhotoUploadUnComplete) {
						mPhotoUploadUnComplete = true;
					}
				}
				// index is the slot's position in the combined order and also selects its display
				// name, and value is "" for a missing photo.
				carPhotoList.add(new CarPhoto(index, value, tempKey, imgNameList1.get(index)));
				index++;
			}
			Gson carPhotoGson = new Gson();
			String photoJson = carPhotoGson.toJson(carPhotoList);
			return photoJson;
		} catch (JSONException e) {
			throw e;
		}
	}

	// 车架 加强件 覆盖件详细检测
	private String parseAccidentDetection(Context context, JSONObject object) throws JSONException, Exception {
		// Builds {"cover", "reinforcement", "skeleton"} from panel_check, reinforcement_check and
		// frame_check, each as an embedded Gson string. Every key in the matching resource array
		// must exist as an int, or getInt throws. Photos come from POS_COVER, POS_REIN and
		// SKELETON_EXCEPTION_CODE.
		try {
			JSONObject accidentDetection = new JSONObject();
			Gson skeletonGson = new Gson();
			JSONObject panel_check = object.getJSONObject("panel_check");
			// 覆盖件检测项 keys
			String[] cover_keys = context.getResources().getStringArray(R.array.cover_keys);
			HashMap<String, Value> cover_entries_list = new HashMap<String, Value>();
			HashMap<String, ArrayList<String>> panelCheckList = parseExceptionPhotoList(POS_COVER, object);
			for (String key : cover_keys) {
				Value skeletonValue = new Value();
				skeletonValue.setId(panel_check.getInt(key));
				if (panelCheckList.containsKey(key)) {
					skeletonValue.setDataList(panelCheckList.get(key));
				}
				// An id above 1 with no attached photo sets the incomplete flag: id 2 with no
				// photos sets it, while id 1 never does.
				if (!mPhotoUploadUnComplete && skeletonValue.getId() > 1 && skeletonValue.getDataList().size() < 1) {
					mPhotoUploadUnComplete = true;
				}
				cover_entries_list.put(key, skeletonValue);
			}
			accidentDetection.put("cover", skeletonGson.toJson(cover_entries_list));

			JSONObject reinforcement_check = object.getJSONObject("reinforcement_check");
			// 加强件检测项 keys
			String[] reinforcement_keys = context.getResources().getStringArray(R.array.reinforcement_keys);
			HashMap<String, Value> reinforcement_list = new HashMap<String, Value>();
			HashMap<String, ArrayList<String>> reinforcementCheckList = parseExceptionPhotoList(POS_REIN, object);
			for (String key : reinforcement_keys) {
				Value skeletonValue = new Value();
				skeletonValue.setId(reinforcement_check.getInt(key));
				if (reinforcementCheckList.containsKey(key)) {
					skeletonValue.setDataList(reinforcementCheckList.get(key));
				}
				// Same rule as the cover section: id above 1 with no photo marks the upload
				// incomplete.
				if (!mPhotoUploadUnComplete && skeletonValue.getId() > 1 && skeletonValue.getDataList().size() < 1) {
					mPhotoUploadUnComplete = true;
				}
				reinforcement_list.put(key, skeletonValue);
			}
			accidentDetection.put("reinforcement", skeletonGson.toJson(reinforcement_list));

			JSONObject frame_check = object.getJSONObject("frame_check");
			// 车架检测项 key
			String[] skeleton_keys = context.getResources().getStringArray(R.array.skeleton_keys);
			HashMap<String, Value> frame_list = new HashMap<String, Value>();
			HashMap<String, ArrayList<String>> guiseCheckList13 = parseExceptionPhotoList(SKELETON_EXCEPTION_CODE,
					object);
			for (String key : skeleton_keys) {
				Value skeletonValue = new Value();
				skeletonValue.setId(frame_check.getInt(key));
				if (guiseCheckList13.containsKey(key)) {
					skeletonValue.setDataList(guiseCheckList13.get(key));
				}
				
				// Frame entries follow the same rule as cover and reinforcement.
				if (!mPhotoUploadUnComplete && skeletonValue.getId() > 1 && skeletonValue.getDataList().size() < 1) {
					mPhotoUploadUnComplete = true;
				}
				frame_list.put(key, skeletonValue);
			}
			accidentDetection.put("skeleton", skeletonGson.toJson(frame_list));
			return accidentDetection.toString();

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 解析异样图片列表，按 short_order 排序
	 */
	private HashMap<String, ArrayList<String>> parseExceptionPhotoList(String location_id, JSONObject soure_object)
			throws JSONException, Exception {
		// Keeps the attachments whose location_id matches, rewrites their URLs the same way
		// parsePhotoDetection does, and groups them by sub_location_id. tempOrder holds a parallel
		// list of short_order values used for an insertion sort. A missing or empty attachs value
		// gives an empty map.
		HashMap<String, ArrayList<String>> imglist = new HashMap<String, ArrayList<String>>();
		HashMap<String, ArrayList<Integer>> tempOrder = new HashMap<String, ArrayList<Integer>>();
		if (soure_object.has("attachs")) {
			String attachs = soure_object.getString("attachs");
			if (!TextUtils.isEmpty(attachs)) {
				JSONArray attachs_array = new JSONArray(soure_object.getString("attachs"));
				int attachs_array_length = attachs_array.length();
				for (int i = 0; i < attachs_array_length; i++) {
					JSONObject pic_object = attachs_array.getJSONObject(i);
					if (location_id.equals(pic_object.getString("location_id"))) {
						String sub_location_id = pic_object.getString("sub_location_id");
						String pic_url = pic_object.getString("pic_url");
						// 上传图片地址空判断
						if (TextUtils.isEmpty(pic_url)) {
							// An empty URL aborts the whole fetch with FycException, whose message
							// becomes mError.
							throw new FycException(mContext.getString(R.string.parse_photo_url_falied));
						}
						// 图片尺寸
						int dotIndex = pic_url.lastIndexOf(".");
						if (pic_url.indexOf("img.ckb360.com") != -1) {
							pic_url += "!1024";
						} else if (dotIndex > -1) {
							String endName = pic_url.substring(dotIndex);
							pic_url = pic_url.substring(0, dotIndex) + "_1024-1024_9_0_0" + endName;
						}
						// 顺序
						int short_order = pic_object.getInt("short_order");
						// Each URL is inserted before the first stored order that is strictly
						// greater. Orders 3, 1, 2 give [3], then [1,3], then [1,2,3], and equal
						// orders keep their arrival order.
						if (imglist.containsKey(sub_location_id)) {
							ArrayList<Integer> tempOrderList = tempOrder.get(sub_location_id);
							int len = tempOrderList.size();
							int keyIndex = -1;
							for (int j = 0; j < len; j++) {
								if (short_order < tempOrderList.get(j)) {
									keyIndex = j;
									break;
								}
							}
							if (keyIndex >= 0) {
								imglist.get(sub_location_id).add(keyIndex, pic_url);
								tempOrderList.add(keyIndex, short_order);
							} else {
								imglist.get(sub_location_id).add(pic_url);
								tempOrderList.add(short_order);
							}
						} else {
							ArrayList<String> mtemp = new ArrayList<String>();
							mtemp.add(pic_url);
							imglist.put(sub_location_id, mtemp);

							ArrayList<Integer> mCuror = new ArrayList<Integer>();
							mCuror.add(short_order);
							tempOrder.put(sub_location_id, mCuror);
						}
					}
				}
			}
		}
		return imglist;
	}

	// 外观及车据检测结果
	private String parseConditionDetection(Context context, JSONObject object) throws JSONException, Exception {
		// Assembles the appearance and condition section: type, paint thickness, paint surface
		// with its photo, outside function checks, and optional performance, maintenance, note,
		// configuration and configuration-check blocks. Nested maps are stored as Gson strings,
		// and FycException carries the user-facing message for bad car type or paint data.
		try {
			JSONObject conditionDetection = new JSONObject();
			Gson conditionGson = new Gson();
			HashMap<String, ArrayList<Float>> paintList = new HashMap<String, ArrayList<Float>>();
			int car_type = object.getInt("type_id");
			JSONArray array = object.getJSONArray("paint");
			HashMap<String, ArrayList<Float>> sourcePaintList = new HashMap<String, ArrayList<Float>>();
			int len = array.length();
			// Paint readings are grouped by pos, so [{pos:"a",value:80},{pos:"a",value:95}] gives
			// {"a":[80.0,95.0]}.
			for (int i = 0; i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				String pos = obj.getString("pos");
				float value = (float) obj.getDouble("value");
				if (sourcePaintList.containsKey(pos)) {
					sourcePaintList.get(pos).add(value);
				} else {
					ArrayList<Float> valueList = new ArrayList<Float>();
					valueList.add(value);
					sourcePaintList.put(pos, valueList);
				}
			}
			String[] paintSurfaceKeys = null;
			// type_id 1, 2 or 6 selects the paint key array. Any other type aborts with
			// car_type_invalid, and the same keys later drive the paint-surface loop.
			if (car_type == 1) {
				// 车漆面检测项资源ID
				paintSurfaceKeys = mContext.getResources().getStringArray(R.array.paint_car_keys_entries);
			} else if (car_type == 2) {
				paintSurfaceKeys = mContext.getResources().getStringArray(R.array.paint_suv_keys_entries);
			} else if (car_type == 6) {
				paintSurfaceKeys = mContext.getResources().getStringArray(R.array.paint_sports_keys_entries);
			} else {
				throw new FycException(mContext.getString(R.string.car_type_invalid));
			}
			// The same type is written under both "type" and "car_type".
			conditionDetection.put("type", car_type);
			conditionDetection.put("car_type", car_type);
			try {
				int length = paintSurfaceKeys.length;
				for (int i = 0; i < length; i++) {
					String key = paintSurfaceKeys[i];
					// A key with no readings is put with a null list.
					paintList.put(key, sourcePaintList.get(key));
				}
			} catch (Exception e) {
				throw new FycException(mContext.getString(R.string.paint_invalid));
			}
			conditionDetection.put("paintThickness", conditionGson.toJson(paintList));

			// paint_face_check must hold a JSONArray for every paint key. A missing key makes
			// getJSONArray throw, which is reported as parse_paint_surface_info_falied. Empty
			// arrays are skipped and get no entry.
			JSONObject pafInfo = object.getJSONObject("paint_face_check");
			HashMap<String, Value> paintSurfaceList = new HashMap<String, Value>();
			HashMap<String, ArrayList<String>> paintSurfaceCheckList = parseExceptionPhotoList(
					ENGINE_PAINT_SURFACE_CODE, object);
			try {
				int paintSurfaceKeysCount = paintSurfaceKeys.length;
				for (int i = 0; i < paintSurfaceKeysCount; i++) {
					String pafKey = paintSurfaceKeys[i];
					Value surface_value = new Value();
					JSONArray valueArray = pafInfo.getJSONArray(pafKey);
					if (valueArray != null && valueArray.length() >= 1) {
						ArrayList<Integer> list = new ArrayList<Integer>();
						int vLen = valueArray.length();
						for (int k = 0; k < vLen; k++) {
							int vv = valueArray.getInt(k);
							list.add(vv);
						}
						surface_value.setIds(list);
						if (paintSurfaceCheckList.containsKey(pafKey)) {
							surface_value.setDataList(paintSurfaceCheckList.get(pafKey));
						}
						// A surface whose ids include 2 and that has no photo from location "17"
						// marks the upload incomplete.
						if (!mPhotoUploadUnComplete && surface_value.getIds().contains(2)
								&& surface_value.getDataList().size() < 1) {
							mPhotoUploadUnComplete = true;
						}
						paintSurfaceList.put(pafKey, surface_value);
					}
				}
			} catch (Exception e) {
				throw new FycException(mContext.getString(R.string.parse_paint_surface_info_falied));
			}
			conditionDetection.put("paintSurface", conditionGson.toJson(paintSurfaceList));

			// optString gives "" when the key is absent. Empty text fails both tests below and
			// stays "".
			String paintSurfaceImageUrl = object.optString("paint_face_pic");
			if (paintSurfaceImageUrl == null) {
				paintSurfaceImageUrl = "";
			} else {
				if (paintSurfaceImageUrl.indexOf("img.ckb360.com") != -1) {
					paintSurfaceImageUrl += "!1024";
				} else {
					int dotIndex = paintSurfaceImageUrl.lastIndexOf(".");
					if (dotIndex > -1) {
						String endName = paintSurfaceImageUrl.substring(dotIndex);
						paintSurfaceImageUrl = paintSurfaceImageUrl.substring(0, dotIndex) + "_1024-1024_9_0_0" + endName;
					}
				}
			}
			conditionDetection.put("paintSurfaceImageUrl", paintSurfaceImageUrl);

			// out_function_check and tire_attrition_check are required. window_glass_check is
			// optional, and without it the glass keys get empty lists.
			JSONObject out_function_check = object.getJSONObject("out_function_check");
			JSONObject wheel_check = object.getJSONObject("tire_attrition_check");
			JSONObject mGlass = null;
			if (object.has("window_glass_check")) {
				mGlass = object.getJSONObject("window_glass_check");
			}
			String[] keys = context.getResources().getStringArray(R.array.out_function_keys);
			HashMap<String, ArrayList<Object>> function_list = new HashMap<String, ArrayList<Object>>();
			int index = 0;
			int functionKeysCount = keys.length;
			for (int i = 0; i < functionKeysCount; i++) {
				String key = keys[i];
				ArrayList<Object> mValue = new ArrayList<Object>();
				// The out_function_keys array is read by position, grouped as PromisePublishTask
				// sends it: entries 0 to 17 come from out_function_check and are required, 18 to 25
				// from tire_attrition_check as strings, and the rest from window_glass_check.
				// Reordering that resource array changes which object each key is read from.
				if (index < 18) {
					mValue.add(out_function_check.getInt(key));
				} else if (index < 26) {
					if (wheel_check.has(key)) {
						mValue.add(wheel_check.getString(key));
					}
				} else {
					if (mGlass != null && mGlass.has(key)) {
						mValue.add(mGlass.getInt(key));
					}
				}
				// Every key from out_function_keys gets an entry, possibly an empty list, so
				// readers see the full key set.
				function_list.put(key, mValue);
				index++;
			}
			conditionDetection.put("function", conditionGson.toJson(function_list));
			// performance_check is read only when it is a non-Boolean value with non-empty text.
			// Each key whose array has a non-empty first element is kept, with every element cast
			// to int, so 12.7 becomes 12.
			if (object.has("performance_check") && !(object.get("performance_check") instanceof Boolean)
					&& !TextUtils.isEmpty(object.get("performance_check") + "")) {
				JSONObject performance_check = object.getJSONObject("performance_check");
				// ECU重要参数
				String[] emms_entries = context.getResources().getStringArray(R.array.performance_keys);
				HashMap<String, ArrayList<Integer>> emus_list = new HashMap<String, ArrayList<Integer>>();
				for (String key : emms_entries) {
					JSONArray ecuItem = null;
					if (performance_check.has(key)) {
						ecuItem = performance_check.getJSONArray(key);
					}
					if (ecuItem != null && ecuItem.length() >= 1) {
						String c = ecuItem.getString(0);
						if (!TextUtils.isEmpty(c)) {
							ArrayList<Integer> ecu_temp = new ArrayList<Integer>();
							int ecuLen = ecuItem.length();
							for (int i = 0; i < ecuLen; i++) {
								int emuItem = (int) ecuItem.getDouble(i);
								ecu_temp.add(emuItem);
							}
							emus_list.put(key, ecu_temp);
						}
					}
				}
				conditionDetection.put("performance", conditionGson.toJson(emus_list));
			}
			// An absent upkeep_suggestion adds no "maintenance" key, while a Boolean or empty one
			// adds an empty map. Kept values must parse as ints, or getInt throws.
			if (object.has("upkeep_suggestion")) {
				if (!(object.get("upkeep_suggestion") instanceof Boolean)
						&& !TextUtils.isEmpty(object.getString("upkeep_suggestion") + "")) {
					JSONObject upkeep_suggestion_object = object.getJSONObject("upkeep_suggestion");
					// 维护 keys
					String[] maintenance_key = context.getResources().getStringArray(R.array.maintenance_key);
					HashMap<String, Integer> maintenance_values = new HashMap<String, Integer>();
					for (String key : maintenance_key) {
						if (upkeep_suggestion_object.has(key)
								&& !TextUtils.isEmpty(upkeep_suggestion_object.getString(key))) {
							maintenance_values.put(key, upkeep_suggestion_object.getInt(key));
						}
					}
					conditionDetection.put("maintenance", conditionGson.toJson(maintenance_values));
				} else {
					HashMap<String, Integer> maintenance_values = new HashMap<String, Integer>();
					conditionDetection.put("maintenance", conditionGson.toJson(maintenance_values));
				}
			}
			// note_web text is passed through Utils.formatHtml. A Boolean or empty note still
			// produces a "note" entry with a title and no text.
			if (object.has("note_web")) {
				if (!(object.get("note_web") instanceof Boolean)
						&& !TextUtils.isEmpty(object.getString("note_web") + "")) {
					BaseInfo mNote = new BaseInfo();
					mNote.setKey("note");
					mNote.setStrKey(mContext.getString(R.string.base_note_title));
					String value = object.getString("note_web");
					value = Utils.formatHtml(value);
					mNote.setStrValue(value + "");

					HashMap<String, BaseInfo> mNotes = new HashMap<String, BaseInfo>();
					mNotes.put("note", mNote);
					conditionDetection.put("note", conditionGson.toJson(mNotes));
				} else {
					BaseInfo mNote = new BaseInfo();
					mNote.setKey("note");
					mNote.setStrKey(mContext.getString(R.string.base_note_title));

					HashMap<String, BaseInfo> mNotes = new HashMap<String, BaseInfo>();
					mNotes.put("note", mNote);
					conditionDetection.put("note", conditionGson.toJson(mNotes));
				}
			}
			// Both the caption and raw configure objects are needed because parseConfigInfo reads
			// from each.
			if (object.has("configure_info_caption") && object.has("configure_info")) {
				HashMap<String, BaseInfo> mCfg = parseConfigInfo(object);
				conditionDetection.put("config_info", conditionGson.toJson(mCfg));
			}
			if (object.has("function_check_caption") && object.has("function_check")) {
				LinkedHashMap<String, BaseInfo> cfgCheck = parseCfgCheck(object);
				conditionDetection.put("config_check", conditionGson.toJson(cfgCheck));
			}
			return conditionDetection.toString();
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	// 配置检查项
	private LinkedHashMap<String, BaseInfo> parseCfgCheck(JSONObject publishInfo) throws JSONException {
		// keys and titles are paired by index, so the two arrays must be the same length. Items
		// whose caption equals the "not present" text are left out, and LinkedHashMap keeps
		// resource order in the output.
		LinkedHashMap<String, BaseInfo> fData = new LinkedHashMap<String, BaseInfo>();
		String[] keys = mContext.getResources().getStringArray(R.array.config_check_key_entries);
		String[] titles = mContext.getResources().getStringArray(R.array.config_check_strKey_entries);
		int len = keys.length;
		String key = "";
		String titleKey = "";
		String status = mContext.getString(R.string.base_config_check_no_have);
		JSONObject cfgItems = publishInfo.getJSONObject("function_check_caption");
		JSONObject cfgItemsValue = publishInfo.getJSONObject("function_check");
		for (int i = 0; i < len; i++) {
			key = keys[i];
			titleKey = key;
			if (key.contains("[")) {
				// A bracketed key such as "configure[abs]" is looked up as "abs". The full
				// bracketed key is still used as the map key.
				titleKey = key.substring(key.indexOf("[") + 1, key.length() - 1);
			}
			if (cfgItems.has(titleKey) && !status.equals(cfgItems.getString(titleKey))) {
				BaseInfo temp = new BaseInfo();
				temp.setKey(key);
				temp.setStrKey(titles[i]);
				temp.setValue(cfgItemsValue.getString(titleKey));
				temp.setStrValue(cfgItems.getString(titleKey));
				// For plain keys, the display text is replaced by the raw value and valueType is
				// set to 0.
				if (!key.contains("[")) {
					temp.setStrValue(temp.getValue());
					temp.setValueType(0);
				}
				fData.put(key, temp);
			}
		}
		return fData;
	}

	// 配置信息
	private HashMap<String, BaseInfo> parseConfigInfo(JSONObject publishInfo) throws JSONException {
		// Starts from the default map and overwrites each field's text, mostly from
		// configure_info_caption. vin at the top level is required here. Airbag and the tire sizes
		// are read from the raw configure_info instead.
		HashMap<String, BaseInfo> fData = BaseConfigInfoActivity.getDefInfo(mContext);
		JSONObject configItems = publishInfo.getJSONObject("configure_info_caption");

		fData.get("vin").setStrValue(publishInfo.getString("vin"));
		// ABS
		fData.get("configure[abs]").setStrValue(configItems.getString("abs"));
		// 安全气囊
		fData.get("configure[airbag]").setStrValue(
				publishInfo.getJSONObject("configure_info").getString("airbag"));
		// 真皮座椅
		fData.get("configure[leather_seats]").setStrValue(configItems.getString("leather_seats"));
		// 电动车窗
		fData.get("configure[electrically_window]").setStrValue(configItems.getString("electrically_window"));
		// 天窗
		fData.get("configure[window]").setStrValue(configItems.getString("window"));
		// 导航系统
		fData.get("configure[gps_navigator]").setStrValue(configItems.getString("gps_navigator"));
		// 助力方式
		fData.get("configure[booster_type]").setStrValue(configItems.getString("booster_type"));
		// 电动座椅
		fData.get("configure[electrically_seat]").setStrValue(configItems.getString("electrically_seat"));
		// 自动空调
		fData.get("configure[air]").setStrValue(configItems.getString("air"));
		// 音响品牌
		fData.get("configure[sound_system]").setStrValue(configItems.getString("sound_system"));
		// 自适应驾驶
		fData.get("configure[auto_adapt_drive]").setStrValue(configItems.getString("auto_adapt_drive"));
		// 后视镜电动调节
		fData.get("configure[back_mirror_electrically]").setStrValue(
				configItems.getString("back_mirror_electrically"));
		// 智能钥匙
		fData.get("configure[smart_key]").setStrValue(configItems.getString("smart_key"));
		// DVD影碟机
		fData.get("configure[dvd]").setStrValue(configItems.getString("dvd"));
		// 泊车辅助
		fData.get("configure[park_help]").setStrValue(configItems.getString("park_help"));
		// 倒车可视
		fData.get("configure[reverse_view]").setStrValue(configItems.getString("reverse_view"));
		// 中控液晶屏
		fData.get("configure[centre_console_lcd]")
				.setStrValue(configItems.getString("centre_console_lcd"));
		// 可变悬挂
		fData.get("configure[variable_suspension]").setStrValue(
				configItems.getString("variable_suspension"));
		// 随车工具
		fData.get("configure[tool]").setStrValue(configItems.getString("tool"));
		// 轮毂材质
		fData.get("configure[hub_material]").setStrValue(configItems.getString("hub_material"));
		// 前后轮胎规格
		fData.get("configure[front_tire_size]").setStrValue(
				publishInfo.getJSONObject("configure_info").getString("front_tire_size"));
		// Front and rear tire sizes both come from raw configure_info, which must exist.
		fData.get("configure[rear_tire_size]").setStrValue(
				publishInfo.getJSONObject("configure_info").getString("rear_tire_size"));
		// 备用轮胎
		fData.get("configure[spare_tire]").setStrValue(configItems.getString("spare_tire"));

		return fData;
	}
	
	/**
	 * Writes a boolean preference keyed by plate, check type and "brand"; plate "AB123" with type
	 * "2" gives "AB1232brand". It becomes true when the caption equals any car_brand entry, and
	 * false when none match. An empty array writes nothing.
	 */
	private void getCarBrand(String brandName) {
		String[] carbrands = mContext.getResources().getStringArray(R.array.car_brand);
		for (String carbrand : carbrands) {
			if (brandName.equals(carbrand)) {
				ConfigHelper.getInstance(mContext).saveBooleanKey(mCarPlate + mChecktype + "brand", true);
				return;
			} else {
				// false is written for every entry checked before a match, so the final value
				// depends only on whether a match is found.
				ConfigHelper.getInstance(mContext).saveBooleanKey(mCarPlate + mChecktype + "brand", false);
			}
		}
		
	}
}
