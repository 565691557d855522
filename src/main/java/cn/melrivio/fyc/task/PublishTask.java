/*
 * Publishes a car inspection record to the server on a background thread. Construction loads a
 * config flag and copies owner fields and the VIN from the saved draft into the result.
 * doInBackground then goes through each pending module (fire, dip, condition, accident, base info,
 * photos) in turn: it turns the module's JSON result into form fields, appends the module code to
 * a finish list and queues its local photos. It next uploads the paint-surface snapshot and the
 * queued photos, posts every field in one request, and marks the modules the reply accepts as
 * submitted. If every module sent was accepted, it deletes local files, drafts and config keys and
 * sends broadcasts. mError carries the failure reason or the per-module messages to the listener
 * in onPostExecute. onCancelled sets mInterrupt, which the upload and reply steps check.
 */
package cn.melrivio.fyc.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.activity.UploaderDialogActivity;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.TodaySubmittedManager;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.ArrMapValue;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.model.DetectionItem;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.Graphics;
import cn.melrivio.fyc.model.Paint;
import cn.melrivio.fyc.model.PhotoUploader;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.UploadPhotoUtils;
import cn.melrivio.fyc.util.Utils;

import com.firstpeople.paintpad.view.SurfacePaintView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs with no input, reports String progress messages and returns true unless a validation,
 * upload, post or reply step fails.
 */
@SuppressLint("UseSparseArrays")
public class PublishTask extends AsyncTask<Void, String, Boolean> {
	private static final String TAG = "PublishTask";

	/**
	 * Shared 1x1 RGB_565 bitmap that mainCanvas is pointed at before the large bitmaps are
	 * recycled, so the canvas no longer holds their pixels.
	 */
	private static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1,Bitmap.Config.RGB_565);
	private Context mContext = null;
	/**
	 * Reset at the start of doInBackground. It holds a single failure message, or the success and
	 * failure messages of each module appended from the reply, and is passed to the listener as
	 * its last argument.
	 */
	private String mError = "";
	/**
	 * Sent as the "id" field only when greater than zero.
	 */
	private long mDetectNumber = 0;
	private String mCarPlate = "";
	/**
	 * Sent as "car_id" only when not empty.
	 */
	private String mInfoNumber = "";

	private DetectionResult mDetectionResult = null;
	private boolean mShowWaitingDlg = false;

	/**
	 * Set only by the onCancelled overrides. The photo retry loop, the check before the post and
	 * the reply handling read it, and onPostExecute skips the listener when it is set.
	 */
	private boolean mInterrupt = false;

	private IPublishResultListener mPublishResultListener = null;

	/**
	 * Snapshot of the paint-surface drawing rendered over the raw "main" background. It is
	 * uploaded as paint_face, then recycled either in doInBackground or in onPostExecute.
	 */
	private Bitmap mPaintSurfaceBmp = null;
	/**
	 * Paint-face URL with a size suffix inserted before its extension. It is written into the
	 * condition result only when the server accepts that module.
	 */
	private String mPsImageUrl = "";
	private WeakReference<Bitmap> mainBmp = null;
	private WeakReference<Bitmap> coverBmp = null;
	private Canvas mainCanvas = null;

	private String mChecktype = "";
	public interface IPublishResultListener {
		public void onResult(boolean result, String carPlate,
                             DetectionResult detectionResult, String obj);
	}

	/**
	 * Built once with action "cbk.up" and reused. A "prompt" extra is put on it when the network
	 * is lost during uploads and in onPostExecute on failure.
	 */
	private Intent mIntentBroadcast = null;
	/**
	 * Loaded in the constructor and passed to Paint.calcAverageValue for each paint-thickness key.
	 */
	private boolean mBrand = false;
	/**
	 * Surface JSON taken from the draft. It falls back to the brackets string resource before
	 * sending, and is always posted as paint_face_data.
	 */
	private String psJsonStr ="";
	/**
	 * When true, the order number is left out of every draft lookup and config key. For plate
	 * "A1", check type "x" and order "9", the brand key is "A1xbrand" instead of "A1x9brand".
	 */
	private boolean isNull;
	private String orderNumber = "";
	/**
	 * Only stores values and reads local state; nothing is sent until execute. When a draft
	 * exists, its owner id, name, number and VIN overwrite those on detectionResult, so the posted
	 * "vin" comes from the draft.
	 */
	public PublishTask(Context context, String order,long detectNumber, String carPlate,
                       String infoNumber, DetectionResult detectionResult, boolean showwaitingdlg,
                       String checktype, boolean isNull,
                       IPublishResultListener publishResultListener) {
		mContext = context;
		mDetectNumber = detectNumber;
		mCarPlate = carPlate;
		mInfoNumber = infoNumber;
		mDetectionResult = detectionResult;
		mShowWaitingDlg = showwaitingdlg;
		mPublishResultListener = publishResultListener;
		mInterrupt = false;
		this.isNull = isNull;
		this.mChecktype = checktype;
		this.orderNumber = order;
		if(isNull){
			mBrand = ConfigHelper.getInstance(context).loadBooleanKey(mCarPlate+checktype+"brand", false);
		}else{
			mBrand = ConfigHelper.getInstance(context).loadBooleanKey(mCarPlate+checktype+orderNumber+"brand", false);
		}
		DetectionResult draft=null;
		if(isNull){
			draft = DraftManager.getInstance().getDraftByCarPlate(carPlate, "", context);
		}else {
			draft = DraftManager.getInstance().getDraftByCarPlate(carPlate, orderNumber, context);
		}
		if(draft!=null){
			mDetectionResult.setOwners_carid(draft.getOwners_carid());
			mDetectionResult.setOwners_name(draft.getOwners_name());
			mDetectionResult.setOwners_number(draft.getOwners_number());
			mDetectionResult.setCarVin(draft.getCarVin());
		}
		// Created here so that every later path, including cancellation, has a broadcast to send.
		mIntentBroadcast = new Intent();

		mIntentBroadcast.setAction("cbk.up");
	}

	/**
	 * Each module is handled only while its item is pending (status 2 and not yet submitted). A
	 * parse failure inside a module returns false with that module's message, and no request is
	 * sent. Modules already accepted are skipped on a later run, which makes partial retries
	 * possible.
	 */
	@SuppressLint("WrongThread")
	@Override
	protected Boolean doInBackground(Void... params) {
		// Cleared so that reply messages from an earlier run are not carried into this one.
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		if (TextUtils.isEmpty(mCarPlate)) {
			mError = mContext.getString(R.string.car_plate_error);
			return false;
		}

		if (mDetectionResult == null) {
			mError = mContext.getString(R.string.publish_none);
			return false;
		}

		// params_all gathers every form field. phUpList holds photos that are uploaded after all
		// modules are read. module is the comma-joined list of module codes sent as finish_item,
		// and symbol stays empty until the first code is added, so fire plus condition gives
		// "5,2".
		List<NameValuePair> params_all = new ArrayList<NameValuePair>();

		List<PhotoUploader> phUpList = new ArrayList<PhotoUploader>();

		StringBuilder module = new StringBuilder();

		String symbol = "";
		// 检测的info列表
		DetectionItem detectionItem = mDetectionResult.getFireDetection();
		if (detectionItem != null
				&& detectionItem.getStatus() == 2
				&& detectionItem.isSubmitted() == false) {
			// 火烧
			String fireResult = detectionItem.getResult();

			if (!TextUtils.isEmpty(fireResult)) {
				try {
					JSONObject jsonObj = new JSONObject(fireResult);

					Gson gson = new Gson();

					List<NameValuePair> params_fire = new ArrayList<NameValuePair>();

					// Two result layouts are accepted: a "fire" map of Value objects with ids and
					// photos, or flat keys listed in the fire_key_entries resource. In the flat
					// layout, a missing key makes getString throw, which ends the task with
					// publish_fire_error.
					if (jsonObj.has("fire")) {
						String str_fire = jsonObj.getString("fire");

						Type type = new TypeToken<HashMap<String, Value>>() {
						}.getType();
						HashMap<String, Value> mapFire = gson.fromJson(str_fire,
								type);

						Set<String> keySet = mapFire.keySet();

						for (String key : keySet) {
							Value value = mapFire.get(key);

							List<String> photos = value.getDataList();
							if (photos != null) {
								int photo_index = 0;
								// photo_index counts only non-empty paths, so sub-indexes stay
								// dense: ["a", "", "b"] queues "a" as 0 and "b" as 1.
								for (String photo : photos) {
									if (!TextUtils.isEmpty(photo)) {

										PhotoUploader uploader = initPhotoUploader(
												"43", key, photo_index, photo,
												"");
										phUpList.add(uploader);
										photo_index++;

									}
								}
							}

							String subKey = "fire_check[" + key + "]";
							NameValuePair valuePair = new BasicNameValuePair(
									subKey, value.getId() + "");
							params_fire.add(valuePair);
						}

					} else {
						String[] keys = mContext.getResources().getStringArray(
								R.array.fire_key_entries);
						for (String key : keys) {
							String checkid = jsonObj.getString(key);

							String subKey = "fire_check[" + key + "]";

							NameValuePair valuePair = new BasicNameValuePair(
									subKey, checkid);

							params_fire.add(valuePair);
						}
					}

					// 3.added checkbox fire's value

					if (jsonObj.has("firefault")) {
						String fault = jsonObj.getString("firefault");

						Type type3 = new TypeToken<HashMap<String, Integer>>() {
						}.getType();
						HashMap<String, Integer> statMap3 = gson.fromJson(
								fault, type3);

						Set<String> keySet = statMap3.keySet();

						for (String key : keySet) {
							String subKey = "is_fire_car[fire_value]";
							NameValuePair valuePair = new BasicNameValuePair(
									subKey, key);

							params_fire.add(valuePair);
						}

					}

					params_all.addAll(params_fire);

					module.append(symbol);
					module.append("5");
					symbol = ",";
				} catch (JSONException e) {
					e.printStackTrace();
					mError = mContext.getString(R.string.publish_fire_error);
					return false;
				}
			}
		}
		// Unlike fire, an empty dip result is not skipped: parsing "" throws JSONException and the
		// task ends with publish_dip_error.
		detectionItem = mDetectionResult.getDipDetection();
		if (detectionItem != null
				&& detectionItem.getStatus() == 2
				&& detectionItem.isSubmitted() == false) {
			// steep
			String dipResult = detectionItem.getResult();

			try {

				JSONObject jsonObj = new JSONObject(dipResult);

				Gson gson = new Gson();

				List<NameValuePair> params_dip = new ArrayList<NameValuePair>();

				// Same two layouts as fire, with photos queued under code "33" and fields named
				// steep_check[key].
				if (jsonObj.has("dip")) {
					String str_dip = jsonObj.getString("dip");

					Type type = new TypeToken<HashMap<String, Value>>() {
					}.getType();
					HashMap<String, Value> mapDip = gson.fromJson(str_dip, type);

					Set<String> listKeys = mapDip.keySet();

					for (String key : listKeys) {
						Value value = mapDip.get(key);
						List<String> photos = value.getDataList();

						if (photos != null) {
							int photo_index = 0;
							for (String photo : photos) {
								if (!TextUtils.isEmpty(photo)) {

									PhotoUploader uploader = initPhotoUploader(
											"33", key, photo_index, photo, "");
									phUpList.add(uploader);
									photo_index++;

								}
							}
						}

						String subKey = "steep_check[" + key + "]";
						NameValuePair valuePair = new BasicNameValuePair(
								subKey, value.getId() + "");
						params_dip.add(valuePair);

					}

				} else {
					String[] keys = mContext.getResources().getStringArray(
							R.array.dip_key_entries);
					for (String key : keys) {
						String checkid = jsonObj.getString(key);

						String subKey = "steep_check[" + key + "]";

						NameValuePair valuePair = new BasicNameValuePair(
								subKey, checkid);

						params_dip.add(valuePair);
					}
				}

				// Each dipfault key is sent as a repeated is_steep_car[dip_value] field.
				if (jsonObj.has("dipfault")) {
					String fault = jsonObj.getString("dipfault");

					Type type3 = new TypeToken<HashMap<String, Integer>>() {
					}.getType();
					HashMap<String, Integer> statMap3 = gson
							.fromJson(fault, type3);
					Set<String> keyset3 = statMap3.keySet();

					for (String key : keyset3) {
						String subKey = "is_steep_car[dip_value]";
						NameValuePair valuePair = new BasicNameValuePair(
								subKey, key);

						params_dip.add(valuePair);
					}

				}

				params_all.addAll(params_dip);

				module.append(symbol);
				module.append("4");
				symbol = ",";
			} catch (JSONException e) {
				e.printStackTrace();
				mError = mContext.getString(R.string.publish_dip_error);
				return false;
			}
		}
		// Any exception in this block, including Gson parse errors and FycException, ends the
		// task; only a FycException message is shown as it is.
		detectionItem = mDetectionResult.getConditionDetection();
		if (detectionItem != null
				&& detectionItem.getStatus() == 2
				&& detectionItem.isSubmitted() == false) {
			String conditionResult = detectionItem.getResult();

			try {

				List<NameValuePair> parms_condition = new ArrayList<NameValuePair>();

				JSONObject jsonObj = new JSONObject(conditionResult);

				Gson gson = new Gson();

				// 1.published car type
				if (jsonObj.has("car_type")) {
					int type_id = jsonObj.getInt("car_type");
					NameValuePair valuePair = new BasicNameValuePair("type_id",
							type_id + "");
					params_all.add(valuePair);
				}
				// 2.published paint thick
				if (jsonObj.has("paintThickness")) {
					String paintThick = jsonObj.getString("paintThickness");

					Type type2 = new TypeToken<HashMap<String, ArrayList<Float>>>() {
					}.getType();
					HashMap<String, ArrayList<Float>> statMap = gson.fromJson(
							paintThick, type2);

					List<Paint> paintList = new ArrayList<Paint>();
					if (statMap != null) {
						Set<String> keyset = statMap.keySet();
						int i = 0;
						for (String key : keyset) {
							ArrayList<Float> values = statMap.get(key);

							for (float value : values) {
								NameValuePair valuePair = new BasicNameValuePair(
										"paint[" + (i) + "]", key + ","
										+ value);
								parms_condition.add(valuePair);
								i++;
							}
							Paint paint = new Paint();
							paint.setKey(key);
							paint.setValueList(values);
							int size = paint.getValueList().size();
							paint.calcAverageValue(size, mBrand);
							paintList.add(paint);
						}
					}
				}

				// 3.added checkbox paint's value
				if (jsonObj.has("paintSurface")) {
					String paintSurface;
					if(isNull){
						paintSurface = DraftManager.getInstance()
								.getPaintSurface(mCarPlate, "", mContext);
					}else{
						paintSurface = DraftManager.getInstance()
								.getPaintSurface(mCarPlate, orderNumber, mContext);
					}
					if (paintSurface != null) {
						if (!TextUtils.isEmpty(paintSurface)) {
							Type type1 = new TypeToken<Graphics>() {
							}.getType();
							Graphics graphicList = gson.fromJson(paintSurface.trim(),
									type1);
							if (!graphicList.getSurface().equals(mContext.getString(R.string.brackets)))  {
								psJsonStr = graphicList.getSurface();
								NameValuePair nameValuePair = new BasicNameValuePair("surface", paintSurface);
								parms_condition.add(nameValuePair);
							}
						}
					}
					// Renders the stored strokes onto the bundled "main" background. Any rendering
					// error is only printed, which leaves mPaintSurfaceBmp null, so no paint_face
					// picture is uploaded.
					if(!TextUtils.isEmpty(psJsonStr)){
						JSONArray array = null;
						try {
							array = new JSONArray(psJsonStr);
							if (array.length() > 0) {
								// RGB_565 halves memory compared with ARGB_8888. The decoded image
								// is copied as a mutable bitmap before it is handed to
								// getSnapShootBmp.
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inPreferredConfig = Bitmap.Config.RGB_565;
								options.inPurgeable = true;
								options.inInputShareable = true;

								// 加载背景图
								InputStream is = mContext.getResources()
										.openRawResource(R.raw.main);
								mainBmp = new WeakReference<Bitmap>(BitmapFactory
										.decodeStream(is, null, options).copy(
												Bitmap.Config.RGB_565, true));
								is.close();
								SurfacePaintView paintView = new SurfacePaintView(
										mContext);
								paintView.parseJsonArray(psJsonStr, false);
								mPaintSurfaceBmp = paintView
										.getSnapShootBmp(mainBmp.get());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The paintSurface entry of jsonObj is read separately as a Value map. For
					// each key its ids are joined, for example [2,5] gives paint_face[key]="2,5".
					// When ids is null the value is empty and that key's photos are not queued.
					Type type = new TypeToken<HashMap<String, Value>>() {
					}.getType();
					HashMap<String, Value> mapSurface = gson.fromJson(
							jsonObj.getString("paintSurface"), type);

					if (mapSurface != null) {
						Set<String> listKeys = mapSurface.keySet();

						for (String key : listKeys) {
							Value value = mapSurface.get(key);

							String postion = "";
							if (value.getIds() != null) {
								String symol = "";
								if (value.getIds() != null) {
									for (int id : value.getIds()) {
										postion += symol + id;
										symol = ",";
									}
								}
								List<String> photos = value.getDataList();

								if (photos != null) {
									int photo_index = 0;
									for (String photo : photos) {

										if (!TextUtils.isEmpty(photo)) {
											PhotoUploader uploader = initPhotoUploader(
													"17", key, photo_index,
													photo, "");
											phUpList.add(uploader);
											photo_index++;

										}
									}
								}
							}

							String subKey = "paint_face[" + key + "]";
							NameValuePair valuePair = new BasicNameValuePair(
									subKey, postion);
						
							parms_condition.add(valuePair);

						}
					}

				}
				// 4.added checkbox outerHurt's value
				if (jsonObj.has("guise")) {
					String guise = jsonObj.getString("guise");

					Type type5 = new TypeToken<HashMap<String, Value>>() {
					}.getType();
					HashMap<String, Value> statMap5 = gson.fromJson(guise, type5);

					if (statMap5 != null) {
						Set<String> keySet = statMap5.keySet();

						for (String key : keySet) {

							Value value = statMap5.get(key);

							String guiseParams = "";
							if (value.getIds() != null) {
								if (value.getIds().contains(1)) {
									guiseParams = 1 + "";
								} else if (value.getIds().contains(9)) {
									guiseParams = 9 + "";
								} else {
									String separator = "";
									for (int id : value.getIds()) {
										guiseParams += separator + id;
										separator = ",";
									}

									List<String> photos = value.getDataList();
									if (photos != null) {
										int photo_index = 0;
										for (String photo : photos) {
											if (!TextUtils.isEmpty(photo)) {

												PhotoUploader uploader = initPhotoUploader(
														"14", key, photo_index,
														photo, "");
												phUpList.add(uploader);

												photo_index++;
											}
										}
									}

								}

							}

							String subKey = "out_hurt[" + key + "]";
							NameValuePair valuePair = new BasicNameValuePair(
									subKey, guiseParams);
							parms_condition.add(valuePair);

						}

					}
				}
				// 5.added checkbox function's value
				if (jsonObj.has("function")) {
					String function = jsonObj.getString("function");

					Type type6 = new TypeToken<HashMap<String, ArrayList<Object>>>() {
					}.getType();
					HashMap<String, ArrayList<Object>> statMap6 = gson.fromJson(
							function, type6);

					if (statMap6 != null) {
						// Keys come from the out_function_keys resource in order, and their
						// position picks the field group: indexes 0 to 17 are out_function_check,
						// 18 to 25 tire_attrition_check, and the rest window_glass_check. Keys
						// absent from the map are skipped.
						String[] out_function_keys = mContext.getResources().getStringArray(R.array.out_function_keys);

						for (int i = 0, l = out_function_keys.length; i < l; i++) {
							String key = out_function_keys[i];

							ArrayList<Object> values = statMap6.get(key);

							if (values != null) {
								String subKey;
								String functionParams;
								if(i < 18){
									subKey = "out_function_check[" + key + "]";
									// Gson reads numbers in an Object list as Double, so the first
									// value is parsed and truncated: 2.0 gives "2".
									functionParams = (int) Double.valueOf(values.get(0).toString()).doubleValue() + "";
								}else if(i < 26){
									subKey = "tire_attrition_check[" + key + "]";
									functionParams = (int) Double.valueOf(values.get(0).toString()).doubleValue() + "";
								}else {
									subKey = "window_glass_check[" + key + "]";
									functionParams = (int) Double.valueOf(values.get(0).toString()).doubleValue() + "";
								}
								NameValuePair valuePair = new BasicNameValuePair(
										subKey,
										functionParams);

								parms_condition.add(valuePair);
							}
						}
					}

				}
				// 6.added checkbox interiorHurt's value
				if (jsonObj.has("interior")) {
					String interior = jsonObj.getString("interior");

					Type type7 = new TypeToken<HashMap<String, ArrayList<Integer>>>() {
					}.getType();
					HashMap<String, ArrayList<Integer>> statMap7 = gson.fromJson(
							interior, type7);

					if (statMap7 != null) {
						Set<String> keySet = statMap7.keySet();

						for (String key : keySet) {
							ArrayList<Integer> values = statMap7.get(key);

							String interiorParms = "";

							String separator = "";

							if (values != null) {
								for (int id : values) {
									interiorParms += separator + id;
									separator = ",";
								}
							}

							String subKey = "in_hurt[" + key + "]";

							NameValuePair valuePair = new BasicNameValuePair(
									subKey, interiorParms);
							parms_condition.add(valuePair);
						}
					}
				}
				// 7.added checkbox drive's value
				if (jsonObj.has("performance")) {
					String drive = jsonObj.getString("performance");

					Type type8 = new TypeToken<HashMap<String, ArrayList<Integer>>>() {
					}.getType();

					HashMap<String, ArrayList<Integer>> statMap8 = gson.fromJson(
							drive, type8);

					if (statMap8 != null) {
						Set<String> keySet = statMap8.keySet();

						for (String key : keySet) {
							ArrayList<Integer> values = statMap8.get(key);

							String driveParms = "";

							String separator = "";

							if (values != null) {
								for (int id : values) {
									driveParms += separator + id;
									separator = ",";
								}
							}

							String subKey = "performance[" + key + "]";

							NameValuePair valuePair = new BasicNameValuePair(
									subKey, driveParms);

							parms_condition.add(valuePair);

						}

					}
				}
				// 8.added engine laser's value
				if (jsonObj.has("engine_innerlook")) {
					String engine_innerlook = jsonObj
							.getString("engine_innerlook");

					Type type9 = new TypeToken<ArrMapValue>() {
					}.getType();
					ArrMapValue photoValue = gson.fromJson(engine_innerlook,
							type9);

					HashMap<String, Integer> laserValuesMap = photoValue
							.getLaserResult();
					ArrayList<CarPhoto> photos = photoValue.getDataList();

					Set<String> keyset = laserValuesMap.keySet();
					for (String key : keyset) {
						String subKey2 = "engine_inner_check[inner_value]";
						NameValuePair valuePair2 = new BasicNameValuePair(
								subKey2, key);
						parms_condition.add(valuePair2);
					}

					if (photos != null && photos.size() > 0) {

						int index = 0;
						for (CarPhoto carPhoto : photos) {
							String photo = carPhoto.getPath();

							String strPos = carPhoto.getStrPos();
							int photoPos = 0;

							// A pos that cannot be parsed becomes 0 rather than failing the
							// module.
							try {
								photoPos = Integer.valueOf(carPhoto.getPos());
							} catch (Exception e) {
								e.printStackTrace();
							}

							String pos = photoPos + "";

							if (!TextUtils.isEmpty(photo)) {
								PhotoUploader uploader = initPhotoUploader(pos,
										pos, index, photo, strPos);
								phUpList.add(uploader);

							}
							// Here the sub-index advances for every photo, empty paths included,
							// unlike the other sections.
							index++;
						}
					}
				}

				params_all.addAll(parms_condition);

				// The single engine photo is queued with code "30", index "engine" and sub-index
				// 1.
				if (jsonObj.has("performanceengine")) {
					String performanceengine = jsonObj
							.getString("performanceengine");
					if (!TextUtils.isEmpty(performanceengine)) {
						PhotoUploader uploader = initPhotoUploader("30",
								"engine", 1, performanceengine, "");
						phUpList.add(uploader);

					}
				}

				String configInfo = "";
				String configCheck = "";
				// Config fields are sent only when both config_info and config_check are present.
				// Each non-empty BaseInfo value is sent under its own key.
				if (jsonObj.has("config_info") && jsonObj.has("config_check")) {
					configInfo = jsonObj.getString("config_info");
					configCheck = jsonObj.getString("config_check");

					Type type10 = new TypeToken<HashMap<String, BaseInfo>>() {
					}.getType();

					HashMap<String, BaseInfo> infos = gson.fromJson(configInfo,
							type10);
					HashMap<String, BaseInfo> check = gson.fromJson(configCheck,
							type10);

					if (infos != null && check != null) {

						Set<String> infokeys = infos.keySet();

						for (String infoKey : infokeys) {
							BaseInfo obj = infos.get(infoKey);
							String value = obj.getValue();
							if (!TextUtils.isEmpty(value)) {
								NameValuePair valuePair = new BasicNameValuePair(
										infoKey, value);
								parms_condition.add(valuePair);
							}

						}

						Set<String> keySet = check.keySet();

						for (String infoKey : keySet) {
							BaseInfo obj = check.get(infoKey);
							String value = obj.getValue();
							if (!TextUtils.isEmpty(value)) {
								NameValuePair valuePair = new BasicNameValuePair(
										infoKey, value);
								parms_condition.add(valuePair);
							}
						}
					}
				}

				// 4.added checkbox maintenance suggestion's value
				if (jsonObj.has("maintenance")) {
					String maintenance = jsonObj.getString("maintenance");

					Type type10 = new TypeToken<HashMap<String, Integer>>() {
					}.getType();
					HashMap<String, Integer> statMap10 = gson.fromJson(
							maintenance, type10);

					if (statMap10 != null) {
						Set<String> keySet = statMap10.keySet();
						for (String key : keySet) {// 部位
							int values = statMap10.get(key);

							String subKey = "upkeep_suggestion[" + key + "]";
							String valueKey = values + "";
							NameValuePair valuePair = new BasicNameValuePair(
									subKey, valueKey);
							parms_condition.add(valuePair);
						}
					}
				}
				// 4.added checkbox other's value
				if (jsonObj.has("note")) {
					String other = jsonObj.getString("note");
					Type type11 = new TypeToken<HashMap<String, BaseInfo>>() {
					}.getType();

					HashMap<String, BaseInfo> otherMap = gson.fromJson(other,
							type11);
					if (otherMap != null) {
						Set<String> keySet = otherMap.keySet();
						for (String key : keySet) {// 部位
							BaseInfo obj = otherMap.get(key);
							String value = obj.getValue();
							if (!TextUtils.isEmpty(value)) {
								NameValuePair valuePair = new BasicNameValuePair(
										key, value);
								parms_condition.add(valuePair);
							}

						}
					}
				}

				params_all.addAll(parms_condition);
				module.append(symbol);
				module.append("2");
				symbol = ",";
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof FycException) {
					mError = e.getMessage();
				} else {
					mError = mContext
							.getString(R.string.publish_condition_error);
				}
				return false;
			}
		}
		// cover, reinforcement and skeleton are required: if any is missing, getString throws and
		// the task ends with publish_accident_error.
		detectionItem = mDetectionResult.getAccidentDetection();
		if (detectionItem != null
				&& detectionItem.getStatus() == 2
				&& detectionItem.isSubmitted() == false) {
			// accident
			String accidentResult = detectionItem.getResult();
			Gson gson = new Gson();
			try {
				List<NameValuePair> parms_accident = new ArrayList<NameValuePair>();

				JSONObject jsonObj = new JSONObject(accidentResult);

				// 1.added covering panel's detail value
				String cover = jsonObj.getString("cover");

				Type type2 = new TypeToken<HashMap<String, Value>>() {
				}.getType();
				HashMap<String, Value> statMapCover = gson
						.fromJson(cover, type2);

				Set<String> keySet = statMapCover.keySet();

				for (String key : keySet) {
					Value value = statMapCover.get(key);

					// Photos are queued only for ids greater than 1, but panel[key] is sent for
					// every key.
					if (value.getId() > 1) {
						List<String> photos = value.getDataList();

						if (photos != null) {
							int photo_index = 0;
							for (String photo : photos) {
								if (!TextUtils.isEmpty(photo)) {
									PhotoUploader uploader = initPhotoUploader(
											"26", key, photo_index, photo, "");
									phUpList.add(uploader);
									photo_index++;

								}
							}
						}
					}

					String subKey = "panel[" + key + "]";
					NameValuePair valuePair = new BasicNameValuePair(subKey,
							value.getId() + "");
					parms_accident.add(valuePair);
				}

				// 2.added reinforce detail value
				String reinforce = jsonObj
						.getString("reinforcement");

				Type type3 = new TypeToken<HashMap<String, Value>>() {
				}.getType();
				HashMap<String, Value> statMapReinforce = gson.fromJson(
						reinforce, type3);

				Set<String> keySet2 = statMapReinforce.keySet();

				for (String key : keySet2) {
					Value value = statMapReinforce.get(key);
					if (value.getId() > 1) {
						List<String> photos = value.getDataList();
						if (photos != null) {
							int photo_index = 0;
							for (String photo : photos) {
								if (!TextUtils.isEmpty(photo)) {
									PhotoUploader uploader = initPhotoUploader(
											"27", key, photo_index, photo, "");
									phUpList.add(uploader);
									photo_index++;
								}
							}
						}
					}

					String subKey = "reinforcement[" + key + "]";

					NameValuePair valuePair = new BasicNameValuePair(subKey,
							value.getId() + "");
					parms_accident.add(valuePair);

				}

				// 3.added framework detail value
				String framework = jsonObj
						.getString("skeleton");

				Type type4 = new TypeToken<HashMap<String, Value>>() {
				}.getType();
				HashMap<String, Value> statMapFramrwork = gson.fromJson(
						framework, type4);

				Set<String> keySet3 = statMapFramrwork.keySet();

				for (String key : keySet3) {
					Value value = statMapFramrwork.get(key);
					if (value.getId() > 1) {
						List<String> photos = value.getDataList();
						if (photos != null) {
							int photo_index = 0;
							for (String photo : photos) {
								if (!TextUtils.isEmpty(photo)) {
									PhotoUploader uploader = initPhotoUploader(
											"13", key, photo_index, photo, "");
									phUpList.add(uploader);
									photo_index++;
								}
							}
						}
					}

					String subKey = "frame[" + key + "]";
					NameValuePair valuePair = new BasicNameValuePair(subKey,
							value.getId() + "");
					parms_accident.add(valuePair);
				}
				// 4.added laser result
				if(jsonObj.has("laser_ranging")){
					String laser = jsonObj.getString("laser_ranging");
					Type type10 = new TypeToken<ArrMapValue>() {
					}.getType();
					ArrMapValue laserResult = gson.fromJson(laser, type10);

					HashMap<String, Integer> laserValuesMap = laserResult.getLaserResult();
					Set<String> keyset = laserValuesMap.keySet();
					for (String key : keyset) {
						NameValuePair valuePair2 = new BasicNameValuePair("ldmt_check[ldmt_value]", key);
						parms_accident.add(valuePair2);
					}
					// 5.added laser photos result
					if (jsonObj.has("laser_photo")) {
						String laserPhotoStr = jsonObj.getString("laser_photo");
						Type type5 = new TypeToken<HashMap<String, Value>>() {
						}.getType();
						HashMap<String, Value> statMapLaser = gson.fromJson(laserPhotoStr, type5);

						Set<String> keySet4 = statMapLaser.keySet();

						for (String key : keySet4) {
							Value value = statMapLaser.get(key);

							List<String> photos = value.getDataList();
							if (photos != null) {
								int photo_index = 0;
								for (String photo : photos) {
									if (!TextUtils.isEmpty(photo)) {
										PhotoUploader uploader = initPhotoUploader("25", key, photo_index, photo, "");
										phUpList.add(uploader);

										photo_index++;

									}
								}
							}
						}
					}
				}
				params_all.addAll(parms_accident);

				module.append(symbol);
				module.append("3");
				symbol = ",";
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof FycException) {
					mError = e.getMessage();
				} else {
					mError = mContext.getString(R.string.publish_accident_error);
				}

				return false;
			}
		}
		// An empty base-info result adds nothing and no module code.
		detectionItem = mDetectionResult.getBaseInfoDetection();
		if (detectionItem != null
				&& detectionItem.getStatus() == 2
				&& detectionItem.isSubmitted() == false) {
			try {
				String jsonBaseInfo = detectionItem.getResult();

				if (!TextUtils.isEmpty(jsonBaseInfo)) {
					List<NameValuePair> params_base = new ArrayList<NameValuePair>();

					Gson gson = new Gson();

					Type type = new TypeToken<HashMap<String, HashMap<String, BaseInfo>>>() {
					}.getType();
					HashMap<String, HashMap<String, BaseInfo>> datas = gson
							.fromJson(jsonBaseInfo, type);
					HashMap<String, BaseInfo> useInfo = datas.get("use_info");
					HashMap<String, BaseInfo> typeInfo = datas
							.get("car_type_info");
					HashMap<String, BaseInfo> formalityInfo = datas
							.get("formality_info");
					HashMap<String, BaseInfo> contactInfo = datas
							.get("contact_info");
					HashMap<String, BaseInfo> vouchersInfo = datas
							.get("vouchers_info");

					// Fields are added only when both use_info and car_type_info exist. Module
					// code 1 is still added whenever the result is not empty.
					if (useInfo != null && typeInfo != null) {

						Set<String> keySetUse = useInfo.keySet();

						for (String key : keySetUse) {
							BaseInfo obj = useInfo.get(key);
							String value = obj.getValue();
							if (!TextUtils.isEmpty(value)) {
								NameValuePair valuePair = new BasicNameValuePair(
										key, value);
								params_base.add(valuePair);
							}
							// A series_id or model_id of "-1" also sends series_name or model_name
							// from the entry's string value.
							if (key.equals("series_id")) {
								if ("-1".equals(value)) {
									NameValuePair valuePair2 = new BasicNameValuePair(
											"series_name", obj.getStrValue());
									params_base.add(valuePair2);
								}
							}
							if (key.equals("model_id")) {
								if ("-1".equals(value)) {
									NameValuePair valuePair2 = new BasicNameValuePair(
											"model_name", obj.getStrValue());
									params_base.add(valuePair2);
								}
							}

						}

						Set<String> keySetType = typeInfo.keySet();

						for (String key : keySetType) {
							BaseInfo obj = typeInfo.get(key);
							String value = obj.getValue();
							if (!TextUtils.isEmpty(value)) {
								NameValuePair valuePair = new BasicNameValuePair(
										key, value);
								params_base.add(valuePair);
							}
						}

						if (formalityInfo != null) {
							Set<String> keySetForm = formalityInfo.keySet();

							for (String key : keySetForm) {
								BaseInfo obj = formalityInfo.get(key);
								String value = obj.getValue();
								if (!TextUtils.isEmpty(value)) {
									NameValuePair valuePair = new BasicNameValuePair(
											key, value);
									params_base.add(valuePair);
								}
							}
						}

						if (contactInfo != null) {
							Set<String> keySetContact = contactInfo.keySet();

							for (String key : keySetContact) {
								BaseInfo obj = contactInfo.get(key);
								String value = obj.getValue();
								if (!TextUtils.isEmpty(value)) {
									NameValuePair valuePair = new BasicNameValuePair(
											key, value);
									params_base.add(valuePair);
								}
							}
						}

						if (vouchersInfo != null) {
							Set<String> keyContact = vouchersInfo.keySet();

							// Voucher entries are sent using getStrValue, while the other groups
							// use getValue.
							for (String key : keyContact) {
								BaseInfo obj = vouchersInfo.get(key);
								String value = obj.getStrValue();
								if (!TextUtils.isEmpty(value)) {
									NameValuePair valuePair = new BasicNameValuePair(
											key, value);
									params_base.add(valuePair);
								}
							}
						}

					}
					params_all.addAll(params_base);

					module.append(symbol);
					module.append("1");
					symbol = ",";
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof FycException) {
					mError = e.getMessage();
				} else {
					mError = mContext.getString(R.string.base_use_error);
				}

				return false;
			}
		}
		detectionItem = mDetectionResult.getPhotoDetection();
		if (detectionItem != null
				&& detectionItem.getStatus() == 2
				&& detectionItem.isSubmitted() == false) {
			String photoResult = detectionItem.getResult();

			if (!TextUtils.isEmpty(photoResult)) {

				try {
					List<NameValuePair> params_photo = new ArrayList<NameValuePair>();

					Type type = new TypeToken<ArrayList<CarPhoto>>() {
					}.getType();
					ArrayList<CarPhoto> photos = new Gson().fromJson(
							photoResult, type);

					if (photos != null && photos.size() > 0) {
										
						for (CarPhoto carPhoto : photos) {
							String photo = carPhoto.getPath();
							String strPos = carPhoto.getStrPos();
							int photoPos = 0;

							try {
								photoPos = Integer.valueOf(carPhoto.getPos());
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The photo at pos 1 is uploaded at once and sent as photo[0] with
							// value "1,1,url,0,strPos"; its path is kept in indexfilePath for
							// deletion after success. Other photos with a positive pos and a path
							// are queued, and the rest are dropped.
							if (photoPos == 1) {
								indexfilePath = photo;
								publishProgress(mContext
										.getString(R.string.image_publishing));
								String carIndexUrl = uploadPhoto(photo);

								// "timeout" is what uploadPhoto returns when every retry failed or
								// the task was interrupted.
								if (carIndexUrl.equals("timeout")) {
									// 超时
									mError = mContext
											.getString(R.string.publish_photo_up);
									return false;
								}
								Log.i(TAG, "imageUrl:" + carIndexUrl);
								String subUrl = carPhoto.getPos() + ","
										+ carPhoto.getPos() + "," + carIndexUrl
										+ "," + 0 + "," + carPhoto.getStrPos();
								NameValuePair valuePair = new BasicNameValuePair(
										"photo" + "[" + 0 + "]",
										subUrl);
								params_photo.add(valuePair);
							} else {
								if (!TextUtils.isEmpty(photo) && photoPos > 0) {

									String pos = photoPos + "";
									PhotoUploader uploader = initPhotoUploader(
											pos, pos, 0, photo, strPos);
									phUpList.add(uploader);
								}
							}
						}
					}
					params_all.addAll(params_photo);
					// This is the last module, so symbol is not updated after code 6.
					module.append(symbol);
					module.append("6");
				} catch (Exception e) {
					e.printStackTrace();
				if (e instanceof FycException) {
					mError = e.getMessage();
				} else {
					mError = mContext.getString(R.string.publish_photo_error);
				}
				return false;
				}
			}
			
		}
	
		// When no drawing was found, paint_face_data falls back to the brackets resource so the
		// field is never empty.
		if (TextUtils.isEmpty(psJsonStr)) {
			psJsonStr = mContext.getString(R.string.brackets);
		}

		String paintFaceUrl = "";
		if (mPaintSurfaceBmp != null) {

			try {
				// 3.added paintface custom photo
				paintFaceUrl = UploadPhotoUtils.UploadPhoto(mContext,
						mPaintSurfaceBmp, "paint_face");
				if (mainCanvas != null) {
					mainCanvas.setBitmap(mFreeBitmap);
				}

				if (mainBmp != null && mainBmp.get() != null && !mainBmp.get().isRecycled()) {

					mainBmp.get().recycle();
					mainBmp = null;

				}

				if (coverBmp != null && coverBmp.get() != null && !coverBmp.get().isRecycled()) {

					coverBmp.get().recycle();
					coverBmp = null;

				}

				if (mPaintSurfaceBmp != null && !mPaintSurfaceBmp.isRecycled()) {
					mPaintSurfaceBmp.recycle();
					mPaintSurfaceBmp = null;
				}
				System.gc();

				mainCanvas = null;

				if (paintFaceUrl.equals("timeout")
						|| TextUtils.isEmpty(paintFaceUrl)) {
					// 超时
					mError = mContext.getString(R.string.publish_photo_up_paint);
					return false;
				} else {
					mPsImageUrl = paintFaceUrl;

					// The suffix goes in front of the last dot: "p/a.jpg" becomes
					// "p/a_1024-1024_9_0_0.jpg". A URL with no dot is kept unchanged.
					int spIndex = paintFaceUrl.lastIndexOf(".");
					if (spIndex > -1) {
						String str_begin = paintFaceUrl.substring(0, spIndex);
						String str_end = paintFaceUrl.substring(spIndex);
						mPsImageUrl = str_begin + "_1024-1024_9_0_0" + str_end;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mError = mContext
						.getString(R.string.publish_paint_surface_failed);
				return false;
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				return false;
			}

		} 
		// Queued photos are uploaded one by one as photo[1] up to photo[n], because photo[0] is
		// reserved for the index photo. Each value is "pos,index,url,subIndex,posName", for
		// example "26,door,url,0,".
		if (phUpList.size() > 0) {
			int totalSize = phUpList.size();
			try {

				int index = 1;

				for (PhotoUploader uploader : phUpList) {
					String filePath = uploader.getFilePath();
					String photoIndex = uploader.getPhotoIndex();


					// Cancellation stops the upload and returns false without setting a message.
					if (isCancelled()) {
						return false;
					}

					// When the network is lost mid-upload, the prompt is broadcast at once as well
					// as stored in mError.
					if (!Utils.CheckNetworkConnection(mContext)) {
						mError = mContext.getString(R.string.prompt_net);
						mIntentBroadcast.putExtra("prompt",
								mContext.getString(R.string.prompt_net));
						mContext.sendBroadcast(mIntentBroadcast);
						return false;
					}
					String imageUrl = uploadPhoto(filePath);

					if (imageUrl.equals("timeout")) {
						// 超时
						String error = "";
						// Network state is checked again so that the message can tell a lost
						// connection apart from a slow server.
						if (!Utils.CheckNetworkConnection(mContext)) {
							error = mContext.getString(R.string.prompt_net);
						} else {
							error = mContext.getString(R.string.http_timeout);
						}
						mError = error;
						return false;
					}

					String photoKey = "photo" + "[" + index
							+ "]";

					String value = uploader.getPos() + ","
							+ uploader.getPhotoIndex() + "," + imageUrl + ","
							+ uploader.getPhotoSubIndex() + ","
							+ uploader.getPosName();
					NameValuePair valuePair = new BasicNameValuePair(photoKey,
							value);
					params_all.add(valuePair);

					index++;
				}

				int currentSize = index - 1;

				if (currentSize != totalSize) {
					mError = mContext.getString(R.string.publish_photo_up);
					return false;
				}
			} catch (Exception e) {
				if (e instanceof FycException) {
					mError = e.getMessage();
				} else {
					mError = mContext.getString(R.string.publish_photo_up);
				}
				return false;
			}
		}

		// Fields common to every publish are added after the module fields and photos. start_time
		// is read from the key orderNumber+"time", which is removed after success.
		params_all.add(new BasicNameValuePair("vin",
				mDetectionResult.getCarVin()));
		params_all.add(new BasicNameValuePair("finish_item", module.toString()));
		params_all.add(new BasicNameValuePair("car_number",
				mCarPlate));
		params_all.add(new BasicNameValuePair("order_no", orderNumber));
		if (!TextUtils.isEmpty(mInfoNumber)) {
			params_all.add(new BasicNameValuePair("car_id",
					mInfoNumber));
		}
		params_all.add(new BasicNameValuePair("paint_face_pic",
				paintFaceUrl));
		params_all.add(new BasicNameValuePair("paint_face_data",
				psJsonStr));

		if (mDetectNumber > 0) {
			params_all.add(new BasicNameValuePair("id", mDetectNumber + ""));
		}
		params_all.add(new BasicNameValuePair("start_time",
				ConfigHelper.getInstance(mContext).loadKey(orderNumber+"time")));
		params_all.add(new BasicNameValuePair("detection_time", mDetectionResult.getCreateTime() + ""));

		params_all.add(new BasicNameValuePair("menubase", mDetectionResult.getBasecheck()));
		params_all.add(new BasicNameValuePair("menucodition", mDetectionResult.getConditioncheck()));
		params_all.add(new BasicNameValuePair("warranty",
				mDetectionResult.getmWarranty()));

		publishProgress(mContext.getString(R.string.publishing));
		params_all.add(new BasicNameValuePair("check_type",mChecktype));
		if (mInterrupt) {
			mError = mContext.getString(R.string.upload_info);
			return false;
		}

		// Only one POST is made, to CONDITION_PUBLISH.
		StringBuffer urlBuffer = new StringBuffer()
				.append(RequestUrl.CONDITION_PUBLISH);
		HttpToolkit httpToolkit = new HttpToolkit(mContext, urlBuffer.toString());
		String result = "";
		try {
			result = httpToolkit.doPost(params_all);
		} catch (FycException e1) {
			e1.printStackTrace();
			// A FycException from doPost is turned into the "apitoken_invalidity" marker and
			// handled below with the token-failure message.
			result = "apitoken_invalidity";
		}
		Log.i(TAG, "publish data result:" + result);
		// When mInterrupt is set, the reply is not read and the method falls through to return
		// true.
		if (!mInterrupt) {
			if (TextUtils.isEmpty(result)) {
				mError = mContext.getString(R.string.publish_failed);
				return false;
			} else if (result.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				return false;
			} else if (result.equals("apitoken_invalidity")) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}

			try {
				String strData = HttpToolkit.ParseResponoseData(result);
				if (TextUtils.isEmpty(strData)) {
					mError = mContext.getString(R.string.publish_failed);
					return false;
				}
				JSONObject jObject = new JSONObject(strData);
				// The "item" object maps module numbers to status: 1 accepted, 0 failed, 2 failed
				// with the second message. Its keys are read as 1 base info, 2 condition, 3
				// accident, 4 photos, 5 dip and 6 fire. Only modules still pending are updated.
				JSONObject items = jObject.optJSONObject("item");

				boolean subStatus = false;
				if (items != null) {
					if (items.has(1+""))
						if (mDetectionResult.getBaseInfoDetection() != null&& mDetectionResult.getBaseInfoDetection().getStatus() == 2
								&& mDetectionResult.getBaseInfoDetection().isSubmitted() == false) {
							int baseinfoModule = items.getInt(1 + "");

							if (baseinfoModule == 1) {
								subStatus = true;
								mDetectionResult.getBaseInfoDetection()
										.setSubmitted(subStatus);
								// Success messages are appended to mError as well, so the listener
								// receives per-module text on success too.
								mError += mContext.getString(R.string.publish_success_msg, mContext.getString(R.string.base_info_check));
							} else

							if (baseinfoModule == 0
									&& mDetectionResult
											.getBaseInfoDetection()
											.getStatus()== 2) {
								subStatus = false;

								mError += mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.base_info_check));
							}
							else if (baseinfoModule == 2) {
								subStatus = false;
								mError += mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.base_info_check));
							}
						}
					if (items.has(2+"")) {
						if (mDetectionResult.getConditionDetection() != null
								&& mDetectionResult.getConditionDetection().getStatus() == 2
								&& mDetectionResult.getConditionDetection().isSubmitted() == false) {
							int conditionModule = items.getInt(2+ "");

							if (conditionModule == 1) {
								subStatus = true;
								mDetectionResult.getConditionDetection()
										.setSubmitted(subStatus);
								// When the condition module is accepted, the suffixed paint-face
								// URL is stored back into its result as paintSurfaceImageUrl.
								if (!TextUtils.isEmpty(mPsImageUrl)) {
									String json = mDetectionResult
											.getConditionDetection()
											.getResult();
									if (!TextUtils.isEmpty(json)) {
										try {
											JSONObject object = new JSONObject(
													json);
											object.put(
													"paintSurfaceImageUrl",
													mPsImageUrl);
											mDetectionResult
													.getConditionDetection()
													.setResult(
															object.toString());
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}

								mError += mContext
										.getString(
												R.string.publish_success_msg,
												mContext.getString(R.string.condition_check));

							} else if (conditionModule == 0
									&& mDetectionResult
											.getConditionDetection()
											.getStatus()== 2) {

								mError += mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.condition_check));
							}else if(conditionModule == 2){
								mError += mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.condition_check));
							}
						}

					}
					if (items.has(3+"")) {
						if (mDetectionResult.getAccidentDetection() != null
								&& mDetectionResult.getAccidentDetection().getStatus() == 2
								&& mDetectionResult.getAccidentDetection().isSubmitted() == false) {
							int accidentModule = items.getInt(3 + "");

							if (accidentModule == 1) {
								subStatus = true;
								mDetectionResult.getAccidentDetection().setSubmitted(subStatus);
								mError += mContext
										.getString(
												R.string.publish_success_msg,
												mContext.getString(R.string.accident_check));
							} else if (accidentModule == 0
									&& mDetectionResult
											.getAccidentDetection()
											.getStatus() == 2) {
								mError += mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.accident_check));
							}else if(accidentModule == 2){
								mError += mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.accident_check));
							}
						}

					}
					if (items.has(4+"")) {
						if (mDetectionResult.getPhotoDetection() != null
								&& mDetectionResult.getPhotoDetection().getStatus() == 2
								&& mDetectionResult.getPhotoDetection().isSubmitted() == false) {
							int photoModule = items.getInt(4+ "");

							if (photoModule == 1) {
								subStatus = true;
								mDetectionResult.getPhotoDetection().setSubmitted(subStatus);
								mError += mContext
										.getString(
												R.string.publish_success_msg,
												mContext.getString(R.string.upload_car_photo));
							} else if (photoModule == 0
									&& mDetectionResult.getPhotoDetection().getStatus()
										== 2) {
								mError += mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.upload_car_photo));
							}else if(photoModule == 2){
								mError += mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.upload_car_photo));
							}
						}

					}
					if (items.has(5+"")) {
						if (mDetectionResult.getDipDetection() != null&& mDetectionResult.getDipDetection().getStatus() == 2
								&& mDetectionResult.getDipDetection().isSubmitted() == false) {
							int dipModule = items.getInt(5 + "");

							if (dipModule == 1) {
								subStatus = true;
								mDetectionResult.getDipDetection().setSubmitted(subStatus);
								mError += mContext.getString(R.string.publish_success_msg, mContext.getString(R.string.dip_check));
							} else if (dipModule == 0
									&& mDetectionResult
											.getDipDetection().getStatus() == 2) {

								mError += mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.dip_check));
							}else if(dipModule == 2){
								mError += mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.dip_check));
							}

						}
					}
					if (items.has(6+"")) {
						if (mDetectionResult.getFireDetection() != null&& mDetectionResult.getFireDetection().getStatus() == 2
								&& mDetectionResult.getFireDetection().isSubmitted() == false) {
							int fireModule = items.getInt(6 + "");

							if (fireModule == 1) {
								subStatus = true;
								mDetectionResult.getFireDetection().setSubmitted(subStatus);
								mError += mContext.getString(R.string.publish_success_msg, mContext.getString(R.string.fire_check));
							} else if (fireModule == 0
									&& mDetectionResult
											.getFireDetection().getStatus() == 2) {

								mError += mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.fire_check));
							}else if(fireModule == 2){
								mError += mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.fire_check));
							}

						}
					}

					// subStatus becomes true once any single module reports 1; a partial
					// success fails with the per-module results in mError and keeps drafts,
					// config keys and local photos so that the rejected modules can be sent again.
					if (!subStatus)
						return false;
					// Catches the case where one module was accepted but another module that was
					// sent is still pending.
					if (hasRejectedModule(module.toString(), mDetectionResult))
						return false;

					if (phUpList.size() > 0) {
						// Deletes every local photo file queued for upload, plus the index photo
						// sent separately as photo[0]; this runs only after every sent module
						// was accepted, so a rejected publish keeps the files for a retry.
						for (PhotoUploader uploader : phUpList) {
							String filePath = uploader.getFilePath();
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
						}
						if (!TextUtils.isEmpty(indexfilePath)) {
							File file = new File(indexfilePath);
							if (file.exists()) {
								file.delete();
							}

						}
						phUpList.clear();
					}

					// Records the plate in today's submissions only when a user is logged in.
					if (GlobalInfo.hasLogin(mContext)) {
						TodaySubmittedManager.getInstance().addTodaySubmitted(
								GlobalInfo.getCurrentUser().getUserId(),
								mCarPlate, mContext);
					}

					// Removes the same key patterns, with and without the order number, that
					// isNull selects in the constructor. Results of type "4" also delete their
					// temporary data.
					ConfigHelper.getInstance(mContext)
							.removeKey(orderNumber + "time");
					if(isNull){
						  ConfigHelper.getInstance(mContext).removeKey(mCarPlate+mChecktype);
						  ConfigHelper.getInstance(mContext).removeKey(mCarPlate+mChecktype + "photo");
						  if(mDetectionResult.getType().equals("4")){
								Utils.deleteTemData(mContext, "", mCarPlate);
						  }
					}else{
						 ConfigHelper.getInstance(mContext).removeKey(mCarPlate+mChecktype+orderNumber);
						 ConfigHelper.getInstance(mContext).removeKey(mCarPlate+mChecktype + orderNumber + "photo");
						 if(mDetectionResult.getType().equals("4")){
								Utils.deleteTemData(mContext, orderNumber, "");
						 }
					}

					if (isNull) {
						DraftManager.getInstance().deleteDraft(mCarPlate, "", mContext);
					}else {
						DraftManager.getInstance().deleteDraft(mCarPlate, orderNumber, mContext);
					}


					// Sends the plate as a "delete" broadcast, then sends the remaining draft
					// count, read after the draft was deleted.
					Intent deletebroadcast = new Intent();
					deletebroadcast.setAction("delete");
					deletebroadcast.putExtra("car_plate",
							mCarPlate);
					mContext.sendBroadcast(deletebroadcast);

					int draftCount = DraftManager.getInstance().getCount(
							mContext);

					Intent intent = new Intent();
					intent.setAction("action_draft_count");
					intent.putExtra("draft_count", draftCount);
					mContext.sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// JSON errors in the reply surface their raw exception message.
				mError = e.getMessage();
				return false;
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				return false;
			}

		}

		return true;
	}

	/**
	 * Tries up to six times: the attempt counter is tested before each increment, so the loop runs
	 * at counts 0 to 5. Exceptions and "timeout" results are retried. Interruption or cancellation
	 * breaks out and returns "timeout". Any other string, including an empty one, is returned as
	 * it is.
	 */
	private String uploadPhoto(String filePath) {
		String imageUrl = "timeout";
		int retryTimes = 0;

		while (imageUrl.equals("timeout") && retryTimes <= 5) {
			retryTimes++;
			try {
				if (mInterrupt || isCancelled()) {
					break;
				}
				imageUrl = UploadPhotoUtils.UploadPhoto(mContext, filePath);

			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		return imageUrl;
	}

	/**
	 * Progress is ignored once the task is cancelled.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		if (isCancelled()) {
			return;
		}

		String msg = values[0];

		super.onProgressUpdate(values);
	}

	/**
	 * Runs on the UI thread. It recycles any snapshot left over, puts the failure reason as the
	 * "prompt" extra, sends the shared "cbk.up" broadcast, then reports to the listener unless
	 * mInterrupt is set.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		recyclePaintSurfaceBitmap();
		if (!result) {
			mIntentBroadcast.putExtra("prompt", mError);
			dismissProgressDlg();
		} else {
			dismissProgressDlg();
		}
		if (!mInterrupt && mPublishResultListener != null) {
			mPublishResultListener.onResult(result, mCarPlate,
					mDetectionResult, mError);
		}

	}

	/**
	 * Opens UploaderDialogActivity when requested. FLAG_ACTIVITY_NEW_TASK lets it start from a
	 * context that may not be an activity.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mShowWaitingDlg) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(mContext, UploaderDialogActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Both cancellation callbacks set mInterrupt and send the shared "cbk.up" broadcast.
	 */
	@Override
	protected void onCancelled() {
		mInterrupt = true;
		dismissProgressDlg();

		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		dismissProgressDlg();

		super.onCancelled(result);
	}

		
	/**
	 * Sends the shared "cbk.up" intent, with a "prompt" extra when one has been put.
	 */
	private void dismissProgressDlg() {
		if (mIntentBroadcast != null) {
			mContext.sendBroadcast(mIntentBroadcast);
		}
	}

	/**
	 * Packs the upload fields. These later form the "pos,index,url,subIndex,posName" value of a
	 * photo[n] field.
	 */
	private PhotoUploader initPhotoUploader(String pos, String photoIndex,
			int photoSubindex, String filePath, String posName) {
		PhotoUploader uploader = new PhotoUploader();
		uploader.setPos(pos);
		uploader.setPhotoIndex(photoIndex);
		uploader.setPhotoSubIndex(photoSubindex);
		uploader.setFilePath(filePath);
		uploader.setPosName(posName);
		return uploader;
	}

	/**
	 * Whether a module named in the sent finish_item list is still pending after the reply was
	 * applied, i.e. the server rejected it. PromisePublishTask uses the same finish_item codes.
	 */
	static boolean hasRejectedModule(String finishItem, DetectionResult result) {
		// Commas are added at both ends so that the first and last codes match too: finish_item
		// "5,2" becomes ",5,2,", which contains ",5," and ",2,".
		String sent = "," + finishItem + ",";
		return (sent.contains(",5,") && isPending(result.getFireDetection()))
				|| (sent.contains(",4,") && isPending(result.getDipDetection()))
				|| (sent.contains(",2,") && isPending(result.getConditionDetection()))
				|| (sent.contains(",3,") && isPending(result.getAccidentDetection()))
				|| (sent.contains(",1,") && isPending(result.getBaseInfoDetection()))
				|| (sent.contains(",6,") && isPending(result.getPhotoDetection()));
	}

	/**
	 * Pending means present, status 2 and not yet marked submitted, the same test doInBackground
	 * uses to choose which modules to send.
	 */
	private static boolean isPending(DetectionItem item) {
		return item != null && item.getStatus() == 2 && !item.isSubmitted();
	}

	/**
	 * Frees the snapshot when doInBackground returned before the paint-face upload released it.
	 */
	private void recyclePaintSurfaceBitmap() {
		if (mPaintSurfaceBmp != null && !mPaintSurfaceBmp.isRecycled()) {
			mPaintSurfaceBmp.recycle();
			mPaintSurfaceBmp = null;
		}
	}
	/**
	 * Path of the pos-1 index photo, set only by the photo module and deleted along with the
	 * queued photos after a fully accepted publish.
	 */
	private String indexfilePath;

}
