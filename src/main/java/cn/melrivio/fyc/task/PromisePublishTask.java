/*
 * Publishes one vehicle inspection from a background thread: each finished, not yet submitted
 * detection item of a DetectionResult (fire, dip, condition, accident, base info, photos) is
 * turned into form pairs plus queued local photos, the photos are uploaded one at a time and their
 * URLs added as photo[n] pairs, and the whole form goes out in one POST. The server's per-item
 * flags are written back with setSubmitted, and only when every sent item is accepted are local
 * photos, stored config keys and the draft removed and broadcasts sent. Steps share state through
 * fields: mError gathers either the reason for an early failure or the per-item messages,
 * mPaintSurfaceBmp and mainCanvas carry the rendered paint image from the condition step to the
 * upload step, and mInterrupt, set on cancellation, stops uploads and suppresses the listener.
 * onPreExecute may open a waiting dialog activity, and onPostExecute closes it with the cbk.up
 * broadcast before reporting to the listener.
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
import android.util.SparseArray;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.activity.UploaderDialogActivity;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.TodaySubmittedManager;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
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

import com.firstpeople.paintpad.view.PaintView;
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
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask with no input, String progress messages and a Boolean result that is true on success,
 * or when the task was interrupted after the post was sent; as with any AsyncTask, an instance can
 * be executed only once.
 */
@SuppressLint("UseSparseArrays")
public class PromisePublishTask extends
		AsyncTask<Void, String, Boolean> {
	private static final String TAG = "PromisePublishTask";
	
	/**
	 * Called on the main thread from onPostExecute, and not at all when the task was interrupted;
	 * failReason is mError, which after a post also holds per-item success messages, so it can be
	 * non-empty even when isSuccess is true.
	 */
	public static interface IPromisePublishResultListener{
		void onResult(boolean isSuccess, String carNo, DetectionResult result, String failReason);
	}

	/**
	 * Section names inside the condition item's result JSON; the condition step reads the paint
	 * thickness, paint surface, function, performance, engine OBD and maintenance sections by
	 * these keys, and json.getString throws when one is absent, which fails the whole publish.
	 */
	public static final String TAB_GUISE = "guise";	
	public static final String TAB_PAINT_SURFACE = "paintSurface";
	public static final String TAB_PAINT_THICKNESS = "paintThickness";
	public static final String TAB_FUNCTION = "function";
	public static final String TAB_PERFORMANCE = "performance";
	public static final String TAB_ENGINE_OBD = "engineObd";
	public static final String TAB_ENGINE_MANUAL = "engineManual";
	public static final String TAB_ENGINE_INNERLOOK = "engine_innerlook";
	public static final String TAB_MAINTENANCE = "maintenance";
	public static final String TAB_INTERIOR = "interior";
	public static final String TAB_CONFIG_CHECK = "config_check";
	public static final String TAB_CONFIG_INFO = "config_info";
	public static final String TAB_PERFORMANCE_ENGINE = "performanceengine";
	public static final String TAB_DIP = "dip";
	public static final String TAB_DIP_FAULT = "dipfault";
	public static final String TAB_FIRE_FAULT = "firefault";
	
	/**
	 * Key of the integer vehicle type in the condition result JSON, sent as type_id.
	 */
	public final static String CAR_TYPE = "car_type";
	
	private Context mContext = null;
	/**
	 * Cleared at the start of doInBackground; holds the single reason for an early failure, or the
	 * concatenation of per-item messages built from the server reply.
	 */
	private String mError = "";
	
	private IPromisePublishResultListener mPublishResultListener;
	
	/**
	 * Sent as the id parameter only when positive; zero leaves id out of the form.
	 */
	private long mDetectNumber = 0;
	private String mCarPlate = "";
	private String mInfoNumber = "";
	private DetectionResult mDetectionResult = null;
	//是否上传中显示进度框
	private boolean mShowWaitingDlg = false;
	//是否中断上传
	private boolean mInterrupt = false;
	
	/**
	 * Paint-surface image rendered in the condition step and uploaded afterwards; recycled right
	 * after that upload, or by onPostExecute if the task ended first.
	 */
	private Bitmap mPaintSurfaceBmp = null;
	/**
	 * Uploaded paint image URL with a size suffix inserted; written into the condition result only
	 * when the server accepts that item.
	 */
	private String mPsImageUrl = "";
	
	/**
	 * Base diagram and last overlay bitmaps, held through weak references; mainCanvas draws into
	 * the base bitmap until the upload step detaches it.
	 */
	private WeakReference<Bitmap> mainBmp = null;
	private WeakReference<Bitmap> coverBmp = null;
	/**
	 * Shared 1x1 bitmap that mainCanvas is pointed at before the main bitmap is recycled, so the
	 * canvas stops referencing the bitmap being freed.
	 */
	private static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	private Canvas mainCanvas = null;
	private String mChecktype = "";
	
	/**
	 * Broadcast with action cbk.up that closes the waiting dialog; on failure onPostExecute adds
	 * the error text as the prompt extra.
	 */
	private Intent mIntentBroadcast = null;
	/**
	 * True when the inspection came from an empty QR code; config keys and draft lookups then
	 * leave out the order number.
	 */
	private boolean isNull;
	private String orderNumber = "";
	/**
	 * Stored brand flag handed to Paint.calcAverageValue for every paint-thickness panel.
	 */
	private boolean mBrand = false;
	/**
	 * Holds the local path of the dip fault snapshot until the queued item with photo index fault
	 * is uploaded, after which it holds that upload's URL.
	 */
	private String faultPath = "";
	/**
	 * Local path of the vehicle photo at position 1, which is uploaded at once instead of queued
	 * and kept here so the file can be deleted after a fully accepted publish.
	 */
	private String indexfilePath;

	/**
	 * Loads the brand flag and the saved draft under keys built from plate, check type and, unless
	 * isFromNullQR, the order number; e.g. plate P, type T and order O read the config key
	 * PTObrand, while a null-QR draft reads PTbrand.
	 */
	public PromisePublishTask(Context context, String order, long detecNo,String carPlate, String infoNumber,
			DetectionResult result, boolean showWaitingDlg, String check_type,boolean isFromNullQR, 
			IPromisePublishResultListener resultListener) {
		this.mContext = context;
		this.mDetectNumber = detecNo;
		this.mCarPlate = carPlate;
		this.mInfoNumber = infoNumber;
		this.mDetectionResult = result;
		this.mShowWaitingDlg = showWaitingDlg;
		this.mPublishResultListener = resultListener;
		this.orderNumber = order;
		this.isNull = isFromNullQR;
		this.mInterrupt = false;
		this.mChecktype = check_type;
		if (isFromNullQR) {
			this.mBrand = ConfigHelper.getInstance(mContext).loadBooleanKey(this.mCarPlate + check_type + "brand",
					false);
		} else {
			this.mBrand = ConfigHelper
					.getInstance(mContext)
					.loadBooleanKey(this.mCarPlate + check_type + order + "brand",
							false);
		}
		DetectionResult dr;
		if (isFromNullQR) {
			dr = DraftManager.getInstance().getDraftByCarPlate(this.mCarPlate, "", this.mContext);
		} else {
			dr = DraftManager.getInstance().getDraftByCarPlate(this.mCarPlate, order, this.mContext);
		}
		// Owner id, name, number and VIN come from the saved draft, so the vin parameter sent
		// later reflects the draft; nothing is copied when either object is null.
		if(dr != null && mDetectionResult != null){
			mDetectionResult.setOwners_carid(dr.getOwners_carid());
			mDetectionResult.setOwners_name(dr.getOwners_name());
			mDetectionResult.setOwners_number(dr.getOwners_number());
			mDetectionResult.setCarVin(dr.getCarVin());
		}
		mIntentBroadcast = new Intent();
		mIntentBroadcast.setAction("cbk.up");
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		mError = "";
		// Three preconditions fail fast before any parsing: a network connection, a non-empty
		// plate and a result to send.
		if(!Utils.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		if(TextUtils.isEmpty(mCarPlate)){
			mError = mContext.getString(R.string.car_plate_error);
			return false;
		}
		if(mDetectionResult==null){
			mError = mContext.getString(R.string.publish_none);
			return false;
		}
		
		// params collects every form pair in order; photoUploadQueue holds photos that are
		// uploaded only after all items are built, each then becoming a photo[n] pair.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//图片上传队列
		List<PhotoUploader> photoUploadQueue = new ArrayList<PhotoUploader>();
		// Comma-separated codes of the items included in this post; flag only decides whether a
		// comma is needed, e.g. fire followed by condition gives 5,2.
		StringBuilder finishItem = new StringBuilder();
		int flag = 0;
		
			
		////////////////////火焰检测数据////////////////////////
		DetectionItem fireItem = mDetectionResult.getFireDetection();
		// An item is sent only when its status is 2 and it is not yet submitted, so a second
		// publish after partial acceptance sends just the remaining items.
		if(fireItem != null && fireItem.getStatus()==2 && !fireItem.isSubmitted()){
			String jsonData = fireItem.getResult();
			if(!TextUtils.isEmpty(jsonData)){
				try {
					JSONObject json = new JSONObject(jsonData);
					Gson gson = new Gson();
					List<NameValuePair> fireParams = new ArrayList<NameValuePair>();
					
					// The newer format holds a Value per key: its non-empty photo paths are queued
					// under type 43 and its id is sent as fire_check[key]; the older format reads
					// a plain string for each key listed in fire_key_entries.
					if (json.has("fire")) {
						Type type = new TypeToken<HashMap<String, Value>>() {}.getType();
						Map<String, Value> fire = gson.fromJson(json.getString("fire"), type);
						Set<String> keys = fire.keySet();
						for (String key: keys) {
							Value value = fire.get(key);
							if (value.getDataList() != null) {
								int index = 0;
								for (String filePath: value.getDataList()) {
									if (!TextUtils.isEmpty(filePath)) {
										// The sub-index counts only non-empty paths, e.g. paths a,
										// empty, b are queued with sub-indexes 0 and 1.
										photoUploadQueue.add(initPhotoUploader("43", key, index, filePath, ""));
										index++;
										
									}
								}
							}
							NameValuePair fireParam = new BasicNameValuePair("fire_check[" + key + "]", value.getId() + "");
							fireParams.add(fireParam);
						}
					} else {
						String[] paramKeys = mContext.getResources().getStringArray(R.array.fire_key_entries);
						for(String paramKey :paramKeys){
							String value = json.getString(paramKey);
							NameValuePair fireParam = new BasicNameValuePair("fire_check["+ paramKey +"]", value);
							fireParams.add(fireParam);
						}
					}
						
					// Each key of the firefault map becomes its own is_fire_car[fire_value] pair,
					// so several pairs can share one name; the map's integer values are not sent.
					if (json.has("firefault")) {
						Type type2 = new TypeToken<HashMap<String, Integer>>() {}.getType();
						Map<String, Integer> firefault = gson.fromJson(json.getString("firefault"), type2);
						Set<String> key2 = firefault.keySet();
						for (String key: key2) {
							NameValuePair fireParam = new BasicNameValuePair("is_fire_car[fire_value]", key);
							fireParams.add(fireParam);
						}
					}
					params.addAll(fireParams);
					// A fire item contributes code 5 to finish_item.
					finishItem.append(flag == 0 ? "" : ",").append(5);
					flag++;
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error here ends the whole publish with the fire-specific message;
					// nothing has been uploaded yet at this point.
					mError = mContext.getString(R.string.publish_fire_error);
					return false;
				}
			}
		}
		
		////////////////////泡水检测数据////////////////////////
		DetectionItem dipItem = mDetectionResult.getDipDetection();
		if(dipItem != null && dipItem.getStatus()==2 && !dipItem.isSubmitted()){
			String jsonData = dipItem.getResult();
			try {
				JSONObject json = new JSONObject(jsonData);
				Gson gson = new Gson();
				List<NameValuePair> dipParams = new ArrayList<NameValuePair>();
				// Same layout as the fire step, sent as steep_check and is_steep_car pairs with
				// photos queued under type 33.
				if (json.has("dip")) {
					Type type = new TypeToken<HashMap<String, Value>>() {}.getType();
					Map<String, Value> fire = gson.fromJson(json.getString("dip"), type);
					Set<String> keys = fire.keySet();
					for (String key: keys) {
						Value value = fire.get(key);
						if (value.getDataList() != null) {
							int index = 0;
							for (String filePath: value.getDataList()) {
								if (!TextUtils.isEmpty(filePath)) {
									photoUploadQueue.add(initPhotoUploader("33", key, index, filePath, ""));
									index++;
									
								}
							}
						}
						NameValuePair fireParam = new BasicNameValuePair("steep_check[" + key + "]", value.getId() + "");
						dipParams.add(fireParam);
					}
				} else {
					String[] paramKeys = mContext.getResources().getStringArray(R.array.dip_key_entries);
					for(String paramKey :paramKeys){
						String value = json.getString(paramKey);
						NameValuePair fireParam = new BasicNameValuePair("steep_check["+ paramKey +"]", value);
						dipParams.add(fireParam);
					}
				}
					
				if (json.has("dipfault")) {
					Type type2 = new TypeToken<HashMap<String, Integer>>() {}.getType();
					Map<String, Integer> dipfault = gson.fromJson(json.getString("dipfault"), type2);
					Set<String> key2 = dipfault.keySet();
					for (String key: key2) {
						NameValuePair fireParam = new BasicNameValuePair("is_steep_car[dip_value]", key);
						dipParams.add(fireParam);
					}
				}
				// The dip fault diagram is rebuilt from stored drawing data, first from the config
				// key ending in photo and then from the draft's dip paint surface; PaintView
				// renders it and returns a snapshot file path, queued as type 32 with photo index
				// fault and sub-index 1.
				PaintView snapShoot = new PaintView(mContext);
				String mSurfaceData = "";
				if (isNull) {
					mSurfaceData = ConfigHelper.getInstance(mContext).loadDetection(this.mCarPlate+mChecktype+"photo");
				} else {
					mSurfaceData = ConfigHelper.getInstance(mContext).loadDetection(this.mCarPlate+mChecktype+orderNumber+"photo");
				}
				if(TextUtils.isEmpty(mSurfaceData)){
					mSurfaceData = DraftManager.getInstance().getDipPaintSurface(mCarPlate, orderNumber, mContext);
				}
				snapShoot.parseJsonArray(mSurfaceData,false);

				faultPath = snapShoot.getSnapShootBmp();
				if (!TextUtils.isEmpty(faultPath)) {
					photoUploadQueue.add(initPhotoUploader("32", "fault", 1, faultPath, ""));
				}
				params.addAll(dipParams);
				// A dip item contributes code 4 to finish_item.
				finishItem.append(flag == 0 ? "" : ",").append(4);
				flag++;
			} catch (JSONException e) {
				e.printStackTrace();
				mError = mContext.getString(R.string.publish_dip_error);
				return false;
			}
		}
		
		//////////////////车况检测数据/////////////////////
		String psJsonArray = "";
		DetectionItem conditionItem = mDetectionResult.getConditionDetection();
		if(conditionItem != null && conditionItem.getStatus()==2 && !conditionItem.isSubmitted()){
			String jsonData = conditionItem.getResult();
			try {
				List<NameValuePair> formparam = new ArrayList<NameValuePair>();
				JSONObject json = new JSONObject(jsonData);
				Gson gson = new Gson();
				// getInt and getString throw when a key is missing, and the catch below takes any
				// Exception, so a malformed condition result fails the publish.
				int type_id = json.getInt(CAR_TYPE);
				formparam.add(new BasicNameValuePair("type_id", type_id + ""));
				// 车漆厚度
				String jsonStr = json.getString(TAB_PAINT_THICKNESS);
				// Every reading becomes paint[n] with n running across all panels, e.g. panel A
				// with 0.1 and 0.2 then panel B with 0.3 gives paint[0]=A,0.1, paint[1]=A,0.2,
				// paint[2]=B,0.3, in the map's iteration order.
				HashMap<String, ArrayList<Float>> configPt = gson.fromJson(jsonStr,new TypeToken<HashMap<String, ArrayList<Float>>>() {}.getType());
				int index = 0;
				ArrayList<Float> valueList;
				List<Paint> ptInfo = new ArrayList<Paint>();
				for (String key : configPt.keySet()) {
					valueList = configPt.get(key);
					for (Float value : valueList) {
						String uploadKey = "paint[" + index + "]";
						String uploadValue = key + "," + value;
						NameValuePair item = new BasicNameValuePair(uploadKey, uploadValue);
						formparam.add(item);
						index++;
					}
					Paint p = new Paint();
					p.setKey(key);
					p.setValueList(valueList);
					// The averaged result of each Paint later decides which colour overlay, if
					// any, is drawn for that panel.
					p.calcAverageValue(p.getValueList().size(),mBrand);
					ptInfo.add(p);
				}
				//汽车车漆图片
				if (isNull) {
					psJsonArray = DraftManager.getInstance().getPaintSurface(mCarPlate, "", mContext);
				} else {
					psJsonArray = DraftManager.getInstance().getPaintSurface(mCarPlate, orderNumber, mContext);
				}
				// The draft JSON is parsed as Graphics; when its surface differs from the brackets
				// resource string the full JSON goes out as surface and psJsonArray narrows to the
				// surface array alone, otherwise no paint image is drawn.
				if (psJsonArray==null||TextUtils.isEmpty(psJsonArray)) {
					psJsonArray = "";
				}else {
					Type tp = new TypeToken<Graphics>() {
					}.getType();
					Graphics g = gson.fromJson(psJsonArray.trim(), tp);
					
					if (!g.getSurface().equals(mContext.getString(R.string.brackets))) {
						String str = psJsonArray;
						psJsonArray = g.getSurface();
						formparam.add(new BasicNameValuePair("surface", str));
					} else {
						psJsonArray = "";
					}
				}
				
				if (!TextUtils.isEmpty(psJsonArray)) {
					try {
						JSONArray jArray = new JSONArray(psJsonArray);
						if (jArray.length() > 0) {
							BitmapFactory.Options opt = new BitmapFactory.Options();
							// RGB_565 uses two bytes per pixel, and purgeable input-shareable
							// decoding lets the decoded pixels be reclaimed under memory pressure.
							opt.inPreferredConfig = Bitmap.Config.RGB_565;
							opt.inPurgeable = true;
							opt.inInputShareable = true;
							SparseArray<String> colorArrray = new SparseArray<String>();
							colorArrray.put(1, "Y");
							colorArrray.put(2, "B");
							
							// Maps each entry of paint_all_key_entries to its 1-based position as
							// text, e.g. the third entry maps to 3, which becomes the numeric part
							// of an overlay drawable name.
							Map<String, String> ENResMap = new HashMap<String, String>();
							String[] enArray = mContext.getResources().getStringArray(R.array.paint_all_key_entries);
							for (int i = 0; i < enArray.length; i++) {
								ENResMap.put(enArray[i], (i + 1) + "");
							}
							
							InputStream is = mContext.getResources().openRawResource(R.raw.main);
							Bitmap b = BitmapFactory.decodeStream(is,null, opt);
							// Bitmaps decoded from resources are immutable, so a mutable copy is
							// made for the Canvas to draw on.
							Bitmap copyBmp = b.copy(Bitmap.Config.RGB_565, true);
							mainBmp = new WeakReference<Bitmap>(copyBmp);
							is.close();
							
							mainCanvas = new Canvas(mainBmp.get());		
							for (int i = 0; i < ptInfo.size(); i++) {
								Paint paint = ptInfo.get(i);
								String key = ENResMap.get(paint.getKey());
								// Only results 1 and 2 draw an overlay: 1 maps to Y and the
								// drawable prefix y, 2 to B and prefix b; e.g. result 2 on the
								// third listed panel loads drawable b3. Any other result leaves
								// that panel as on the base image.
								switch (paint.getIntResult()) {	
								case 1:
								case 2:
									String color = colorArrray.get(paint.getIntResult()).equals("B") ? "b" : colorArrray.get(paint.getIntResult()).equals("Y") ? "y" : "g";
									int resId = mContext.getResources().getIdentifier(color+key,"drawable", mContext.getPackageName());
									InputStream inputStream = mContext.getResources().openRawResource(resId);
									Bitmap cb = BitmapFactory.decodeStream(inputStream, null,opt);
									coverBmp = new WeakReference<Bitmap>(cb);
									// Each overlay is drawn at the origin over the base diagram,
									// so overlays line up only when they match the base's size.
									mainCanvas.drawBitmap(coverBmp.get(), 0, 0, null);
									inputStream.close();
									break;
								}
							}
							/** 解析画图的数据 */
							SurfacePaintView snapShoot = new SurfacePaintView(mContext);
							snapShoot.parseJsonArray(psJsonArray, false);
							Bitmap snapShootBmp = snapShoot.getSnapShootBmp(mainBmp.get());
							mPaintSurfaceBmp = snapShootBmp;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 车漆表面情况
				jsonStr = json.getString(TAB_PAINT_SURFACE);
				Map<String, Value> configPs = gson.fromJson(jsonStr,new TypeToken<HashMap<String, Value>>() {}.getType());
				Set<String> keys = configPs.keySet();
				for (String key : keys) {
					Value value = configPs.get(key);
					String valueStr = "";
					String valueList1 = "";
					// Ids are joined with commas, e.g. ids 3 and 5 give paint_face[key]=3,5; with
					// null ids the value is empty and no photos are queued for that key, otherwise
					// non-empty paths go out under type 17.
					if(value.getIds()== null) {
						valueStr = "";
					} else {
						valueStr = "";
					if (value.getIds() != null) {
						for (int id : value.getIds()) {
							valueStr += valueList1 + id;
							valueList1 = ",";
						}
					}
					if (value.getDataList() != null) {
						int index2 = 0;
						for (String filePath : value.getDataList()) {
							if (!TextUtils.isEmpty(filePath)) {
								photoUploadQueue.add(initPhotoUploader("17", key, index2, filePath, ""));
								index2++;

							}
						}
					}
					}
					NameValuePair paintSurfaceValue = new BasicNameValuePair("paint_face["+ key +"]", valueStr);
					formparam.add(paintSurfaceValue);
				}
				//车身功能件
				jsonStr = json.getString(TAB_FUNCTION);
				HashMap<String, ArrayList<Object>> configFunc = gson.fromJson(jsonStr,new TypeToken<HashMap<String, ArrayList<Object>>>() {}.getType());
				// The position in out_function_keys picks the parameter group: the first 18 keys
				// are body function checks, the next 8 tyre wear, and the rest window glass; keys
				// absent from the data are skipped.
				String[] paramKeys = mContext.getResources().getStringArray(R.array.out_function_keys);
				int length = paramKeys.length;
				for (int i = 0; i < length; i++) {
					String funcName = paramKeys[i];
					ArrayList<Object> list = configFunc.get(funcName);
					if (list != null) {
						String uploadKey = "";
						String uploadValue = "";
						if (i < 18) {
							uploadKey = "out_function_check[" + funcName + "]";
							// Gson reads numbers into an Object list as Double, so the first
							// element is parsed and truncated to an int, e.g. 2.0 is sent as 2.
							uploadValue = (int)Double.valueOf(list.get(0).toString()).doubleValue() + "";
						} else if (i < 26) {
							uploadKey = "tire_attrition_check["+ funcName +"]";
							uploadValue = (int)Double.valueOf(list.get(0).toString()).doubleValue() + "";
						} else {
							uploadKey = "window_glass_check["+ funcName +"]";
							uploadValue = (int)Double.valueOf(list.get(0).toString()).doubleValue() + "";
						}
						NameValuePair item = new BasicNameValuePair(uploadKey, uploadValue);
						formparam.add(item);
					}
				}
				// 性能表现
				jsonStr = json.getString(TAB_PERFORMANCE);
				// Each performance list is joined with commas, e.g. 1 and 4 give
				// performance[key]=1,4; a null list sends an empty value.
				HashMap<String, ArrayList<Integer>> configPerformance = gson.fromJson(jsonStr,new TypeToken<HashMap<String, ArrayList<Integer>>>() {}.getType());
				Set<String> keys4 = configPerformance.keySet();
				for (String key : keys4) {
					ArrayList<Integer> value = configPerformance.get(key);
					String key4 = "performance[" + key + "]";
					String value4 = "";
					String valueList4 = "";
					if (value != null) {
						for (int i : value) {
							value4 += valueList4 + i;
							valueList4 = ",";
						}
					}
					NameValuePair item = new BasicNameValuePair(key4, value4);
					formparam.add(item);
				}
				//发动机OBD
				jsonStr = json.getString(TAB_ENGINE_OBD);
				HashMap<String, Float> configEngine = gson.fromJson(jsonStr,new TypeToken<HashMap<String, Float>>() {}.getType());
				Set<String> keys1 = configEngine.keySet();
				for (String key : keys1) {
					// Unboxing the Float fails on a null map value, which the catch below turns
					// into the condition error.
					float value = configEngine.get(key);
					String key1 = "engine[" + key + "]";
					String value1 = value + "";
					NameValuePair item = new BasicNameValuePair(key1, value1);
					formparam.add(item);
				}
				//维修保养建议
				jsonStr = json.getString(TAB_MAINTENANCE);
				HashMap<String, Integer> configMain = gson.fromJson(jsonStr,new TypeToken<HashMap<String, Integer>>() {}.getType());
				Set<String> keys2 = configMain.keySet();
				for (String key : keys2) {
					int value = configMain.get(key);
					String key2 = "upkeep_suggestion[" + key + "]";
					String value2 = value + "";
					NameValuePair item = new BasicNameValuePair(key2, value2);
					formparam.add(item);
				}
				
				// Notes are sent under their own keys, and empty values are skipped.
				jsonStr = json.getString("note");
				Map<String, BaseInfo> noteMap = gson.fromJson(jsonStr,new TypeToken<HashMap<String, BaseInfo>>() {}.getType());
				Set<String> akeys = noteMap.keySet();
				for (String key : akeys) {
					String value = noteMap.get(key).getValue();
					if (!TextUtils.isEmpty(value)) {
						NameValuePair item1 = new BasicNameValuePair(key, value);
						formparam.add(item1);
					}					
				}	
				
				params.addAll(formparam);
				// A condition item contributes code 2 to finish_item.
				finishItem.append(flag == 0 ? "" : ",").append(2);
				flag++;				
			} catch (Exception e) {
				e.printStackTrace();
				// A FycException message reaches the user unchanged; any other error gets the
				// section's generic message.
				if(e instanceof FycException){
					mError = e.getMessage();
				}else{
					mError = mContext.getString(R.string.publish_condition_error);
				}
				return false;
			}
		}
		
		////////////////事故检测数据////////////////////////
		DetectionItem accidentItem = mDetectionResult.getAccidentDetection();
		if(accidentItem != null && accidentItem.getStatus()==2 && !accidentItem.isSubmitted()){
			String jsonData = accidentItem.getResult();
			Gson gson = new Gson();
			try {
				List<NameValuePair> accParams = new ArrayList<NameValuePair>();
				JSONObject json = new JSONObject(jsonData);
				
				Type type = new TypeToken<HashMap<String, Value>>() {}.getType();
				Map<String, Value> cover = gson.fromJson(json.getString("cover"), type);
				Set<String> keys = cover.keySet();
				for (String key : keys) {
					Value value = cover.get(key);
					// Photos of a panel are queued only when its id is above 1; the id itself is
					// sent for every panel. Cover, reinforcement and skeleton photos use types 26,
					// 27 and 13 and go out as panel, reinforcement and frame pairs.
					if (value.getId() > 1 && value.getDataList() != null) {
						int index5 = 0;
						for (String filePath : value.getDataList()) {
							if (!TextUtils.isEmpty(filePath)) {
								photoUploadQueue.add(initPhotoUploader("26", key, index5, filePath, ""));
								index5++;

							}
						}
					}
					String accKeyParam = "panel[" + key + "]";
					String accValueParam = value.getId() + "";
					NameValuePair accCover = new BasicNameValuePair(accKeyParam, accValueParam);
					accParams.add(accCover);
				}

				Map<String, Value> reinforcement = gson.fromJson(json.getString("reinforcement"), type);
				Set<String> keysre = reinforcement.keySet();
				for (String key : keysre) {
					Value value = reinforcement.get(key);
					if (value.getId() > 1 && value.getDataList() != null) {
						int index5 = 0;
						for (String filePath : value.getDataList()) {
							if (!TextUtils.isEmpty(filePath)) {
								photoUploadQueue.add(initPhotoUploader("27", key, index5, filePath, ""));
								index5++;

							}
						}
					}
					String keyParam = "reinforcement[" + key + "]";
					String paramValue = value.getId() + "";
					NameValuePair item = new BasicNameValuePair(keyParam, paramValue);
					accParams.add(item);
				}

				Map<String, Value> skeleton = gson.fromJson(json.getString("skeleton"), type);
				Set<String> keysSkeleton = skeleton.keySet();
				for (String key : keysSkeleton) {
					Value value = skeleton.get(key);
					if (value.getId() > 1 && value.getDataList() != null) {
						int index5 = 0;
						for (String filePath : value.getDataList()) {
							if (!TextUtils.isEmpty(filePath)) {
								photoUploadQueue.add(initPhotoUploader("13", key, index5, filePath, ""));
								index5++;
							}
						}
					}
					String keyParam = "frame[" + key + "]";
					String paramValue = value.getId() + "";
					NameValuePair item = new BasicNameValuePair(keyParam, paramValue);
					accParams.add(item);
				}
				
				params.addAll(accParams);
				// An accident item contributes code 3 to finish_item.
				finishItem.append(flag == 0 ? "" : ",").append(3);
				flag++;
			} catch (Exception e) {
				e.printStackTrace();
				if(e instanceof FycException){
					mError = e.getMessage();
				}else{
					mError = mContext.getString(R.string.publish_accident_error);
				}
				return false;
			}
		}
		
		////////////////基础信息数据////////////////////////
		DetectionItem baseInfoItem = mDetectionResult.getBaseInfoDetection();
		if(baseInfoItem != null && baseInfoItem.getStatus()==2 && !baseInfoItem.isSubmitted()){
			
			try {
				String jsonData = baseInfoItem.getResult();
				if(!TextUtils.isEmpty(jsonData)){
					List<NameValuePair> baseInfoParams = new ArrayList<NameValuePair>();
					Type type = new TypeToken<HashMap<String,HashMap<String, BaseInfo>>>() {}.getType();
					Gson gson = new Gson();
					HashMap<String,HashMap<String, BaseInfo>> map = gson.fromJson(jsonData, type);
					
					HashMap<String, BaseInfo> keysMap = map.get("use_info");
					HashMap<String, BaseInfo> keysTitleMap = map.get("formality_info");
					HashMap<String, BaseInfo> keysCarTypeMap = map.get("car_type_info");
					HashMap<String, BaseInfo> keysContactMap = map.get("contact_info");
					HashMap<String, BaseInfo> keysVouchersMap = map.get("vouchers_info");
					
					// The use, formality, car type and contact sections must all be present for
					// any base info pair to be sent; vouchers are optional and read through
					// getStrValue. If one required section is missing, code 1 is still appended
					// with no pairs.
					if(keysMap!=null&&keysTitleMap!=null&&keysCarTypeMap!=null&&keysContactMap!=null){
						Set<String> keys2 = keysMap.keySet();
						for (String key : keys2) {
							BaseInfo value = keysMap.get(key);
							String jsonValue = value.getValue();
							if (!TextUtils.isEmpty(jsonValue)) {
								NameValuePair item = new BasicNameValuePair(key, jsonValue);
								baseInfoParams.add(item);
							}
							// A value of -1 marks a series or model entered by hand; its name then
							// goes out as series_name or model_name taken from getStrValue.
							if (key.equals("series_id") && "-1".equals(jsonValue)) {
								NameValuePair item = new BasicNameValuePair("series_name", value.getStrValue());
								baseInfoParams.add(item);
							}
							if (key.equals("model_id") && "-1".equals(jsonValue)) {
								NameValuePair item = new BasicNameValuePair("model_name", value.getStrValue());
								baseInfoParams.add(item);
							}
						}	
						keys2 = keysCarTypeMap.keySet();
						for (String key : keys2) {
							String jsonValue = keysCarTypeMap.get(key).getValue();
							
							if (!TextUtils.isEmpty(jsonValue)) {
								NameValuePair item = new BasicNameValuePair(key, jsonValue);
								baseInfoParams.add(item);
							}
						}
						
						keys2 = keysTitleMap.keySet();
						for (String key : keys2) {
							String jsonValue = keysTitleMap.get(key).getValue();
							
							if (!TextUtils.isEmpty(jsonValue)) {
								NameValuePair item = new BasicNameValuePair(key, jsonValue);
								baseInfoParams.add(item);
							}
						}
						
						keys2 = keysContactMap.keySet();
						for (String key : keys2) {
							String jsonValue = keysContactMap.get(key).getValue();
							
							if (!TextUtils.isEmpty(jsonValue)) {
								NameValuePair item = new BasicNameValuePair(key, jsonValue);
								baseInfoParams.add(item);
							}
						}
						
						if(keysVouchersMap != null){
							keys2 = keysVouchersMap.keySet();
							for (String key : keys2) {
								String jsonStr = keysVouchersMap.get(key).getStrValue();
								if (!TextUtils.isEmpty(jsonStr)) {
									NameValuePair item = new BasicNameValuePair(key, jsonStr);
									baseInfoParams.add(item);
								}
							}
						}
						
					}
					params.addAll(baseInfoParams);
					finishItem.append(flag == 0 ? "" : ",").append(1);
					flag++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(e instanceof FycException){
					mError = e.getMessage();
				}else{
					mError = mContext.getString(R.string.base_use_error);
				}
				return false;
			}
		}
		
		////////////////车辆照片数据////////////////////////
		DetectionItem photoItem = mDetectionResult.getPhotoDetection();
		if(photoItem != null && photoItem.getStatus()==2 && !photoItem.isSubmitted()){
			String jsonData = photoItem.getResult();
			if(!TextUtils.isEmpty(jsonData)){
				try {
					List<NameValuePair> photoParams = new ArrayList<NameValuePair>();
					
					Type type = new TypeToken<ArrayList<CarPhoto>>(){}.getType();
					Gson gson = new Gson();
					ArrayList<CarPhoto> carPhotos = gson.fromJson(jsonData, type);
					if(carPhotos!=null&&carPhotos.size()>0){
						
						// Position 1 is uploaded at once and sent as photo[0]; other photos with a
						// positive position and a path are queued using the position as both type
						// and index. A position that does not parse stays 0 and the photo is
						// dropped.
						for(CarPhoto photo : carPhotos){
							String imgFilePath = photo.getPath();
							String poName = photo.getStrPos();
							String index4upload = photo.getPos();
							int idx = 0;
							try{
								idx = Integer.valueOf(index4upload);
							}catch(Exception e){
								e.printStackTrace();
							}
							if(idx == 1){
								indexfilePath = imgFilePath;
								publishProgress(mContext.getString(R.string.image_publishing));
								String imageUrl = uploadPhoto(imgFilePath);
								// uploadPhoto returns the literal timeout after its attempts fail
								// or when interrupted.
								if(imageUrl.equals("timeout")){
									mError = mContext.getString(R.string.publish_photo_up);
									return false;
								}
								Log.i(TAG, "imageUrl:" + imageUrl);
								// The pair value is position, position, URL, sub-index 0 and
								// position name, joined with commas.
								String paramValue = photo.getPos() + "," + photo.getPos() + "," + imageUrl+",0,"+photo.getStrPos();
								NameValuePair imageItem = new BasicNameValuePair("photo[0]", paramValue);
								photoParams.add(imageItem);
							}else{
								if(!TextUtils.isEmpty(imgFilePath) && idx>0)
									photoUploadQueue.add(initPhotoUploader(idx+"", idx+"", 0, imgFilePath, poName));
							}
						}
						
					}
					params.addAll(photoParams);
					// A photo item contributes code 6 to finish_item.
					finishItem.append(flag == 0 ? "" : ",").append(6);
					flag++;
				} catch (Exception e) {
					e.printStackTrace();
					if(e instanceof FycException){
						mError = e.getMessage();
					}else{
						mError = mContext.getString(R.string.publish_photo_error);
					}
					return false;
				}
			}
		}

		// 车漆面数据与车漆图片上传
		if (TextUtils.isEmpty(psJsonArray)) {
			psJsonArray = mContext.getString(R.string.brackets);
		}
		String paintFaceUrl = "";
		if (mPaintSurfaceBmp != null) {
			try {			
				// The bitmaps are recycled straight after the upload, before its result is
				// checked, so memory is freed whether or not the upload succeeded; the canvas is
				// first moved off the main bitmap.
				paintFaceUrl = UploadPhotoUtils.UploadPhoto(mContext,mPaintSurfaceBmp, "paint_face");
				mainCanvas.setBitmap(mFreeBitmap);
				if (mainBmp != null && mainBmp.get() != null&& !mainBmp.get().isRecycled()) {
					mainBmp.get().recycle();
					mainBmp = null;
				}
				if (coverBmp != null && coverBmp.get() != null&& !coverBmp.get().isRecycled()) {
					coverBmp.get().recycle();
					coverBmp = null;
				}
				if (mPaintSurfaceBmp != null && !mPaintSurfaceBmp.isRecycled()) { 
					mPaintSurfaceBmp.recycle();
					mPaintSurfaceBmp = null;
				}
				System.gc();
				mainCanvas = null;
				if (paintFaceUrl.equals("timeout")|| TextUtils.isEmpty(paintFaceUrl)) {
					mError = mContext.getString(R.string.publish_photo_up_paint);
					return false;
				}
				mPsImageUrl = paintFaceUrl;
				// A size tag is inserted before the last dot, e.g. abc.jpg becomes
				// abc_1024-1024_9_0_0.jpg; a URL without a dot is kept as is.
				int offset = mPsImageUrl.lastIndexOf(".");
				if (offset > -1) {
					String suffix = mPsImageUrl.substring(offset);
					mPsImageUrl = mPsImageUrl.substring(0, offset)+ "_1024-1024_9_0_0" + suffix;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mError = mContext.getString(R.string.publish_paint_surface_failed);
				return false;
			} catch (FycException e1) {
				e1.printStackTrace();
				mError = e1.getMessage();
				return false;
			}	
		}
		
		///////////////////////所有待传图片上传///////////////
		if (photoUploadQueue.size() > 0) {
			String imageUrl="";
			int size = photoUploadQueue.size();
			// Numbering starts at 1 because photo[0] is reserved for the position-1 vehicle photo.
			int imageIndex = 1;
			try {
				for(PhotoUploader uploader : photoUploadQueue) {
					String filePath = uploader.getFilePath();
					String photoIndex = uploader.getPhotoIndex();
					// Cancellation and the network are checked before every photo, so a long queue
					// stops at the first lost connection.
					if(isCancelled()){
						return false;
					}
					if(!Utils.CheckNetworkConnection(mContext)){
						mError = mContext.getString(R.string.prompt_net);
						return false;
					}
					imageUrl = uploadPhoto(filePath);
					// After a timeout, a lost connection gets the network message, otherwise the
					// upload failure message.
					if (imageUrl.equals("timeout")) {
						if(!Utils.CheckNetworkConnection(mContext)){
							mError = mContext.getString(R.string.prompt_net);
							return false;
						}else{
							mError = mContext.getString(R.string.publish_photo_up);
							return false;
						}
					}
					if (photoIndex.equals("fault")) {
						faultPath = imageUrl;
					}
					String paramKey = "photo[" + imageIndex + "]";
					// For example, the second photo of fire key k gives 43,k,URL,1 followed by an
					// empty position name.
					String paramValue = uploader.getPos() + "," + uploader.getPhotoIndex() + "," + imageUrl+","+uploader.getPhotoSubIndex()+","+uploader.getPosName();
					NameValuePair imageItem = new BasicNameValuePair(paramKey, paramValue);
					params.add(imageItem);
					imageIndex++;
				}
			} catch (Exception e) {
				if(e instanceof FycException){
					mError = e.getMessage();
				}else{
					mError = mContext.getString(R.string.publish_photo_up);
				}
				return false;
			}
			// Confirms every queued photo produced a photo pair before the form is posted.
			if((imageIndex-1)!=size){
				mError = mContext.getString(R.string.publish_photo_up);
				return false;
			}
		}
				
		//车架号
		NameValuePair vin = new BasicNameValuePair("vin", mDetectionResult.getCarVin());
		params.add(vin);
		
		//检测项目
		NameValuePair finishItems = new BasicNameValuePair("finish_item", finishItem.toString());
		params.add(finishItems);
		//车牌号
		NameValuePair carNoParam = new BasicNameValuePair("car_number", mCarPlate);
		params.add(carNoParam);
		//工单号
		NameValuePair orderParam = new BasicNameValuePair("order_no", orderNumber);
		params.add(orderParam);
		//车辆ID
		if(!TextUtils.isEmpty(mInfoNumber)){
			NameValuePair carIdParam = new BasicNameValuePair("car_id", mInfoNumber);
			params.add(carIdParam);
		}
		//车漆图片地址与车漆面数据
		NameValuePair paintImgUrlParam = new BasicNameValuePair("paint_face_pic",paintFaceUrl);
		params.add(paintImgUrlParam);
		NameValuePair paintJArrayParam = new BasicNameValuePair("paint_face_data", psJsonArray);
		params.add(paintJArrayParam);

		//检测ID
		if(mDetectNumber>0){
			NameValuePair numItem = new BasicNameValuePair("id", mDetectNumber+"");
			params.add(numItem);
		}
		// The order information item may name where the car came from; the source pairs below are
		// sent from the result's stored values whether or not this item was parsed now.
		if (mDetectionResult != null) {
			DetectionItem orderInfoItem = mDetectionResult.getOrderInfoDetection();
			if (orderInfoItem != null && orderInfoItem.getStatus() == 2&& !orderInfoItem.isSubmitted()) {
				String jsonData = orderInfoItem.getResult();
				if (!TextUtils.isEmpty(jsonData)) {
					Type type = new TypeToken<HashMap<String, BaseInfo>>() {}.getType();
					Gson gson = new Gson();
					HashMap<String, BaseInfo> infoMap = gson.fromJson(jsonData,	type);
					BaseInfo item = infoMap.get("order_car_from");
					// order_car_from is split on commas into city id, dept id, then optional dept
					// name and adviser id; e.g. 10,20,S,7 sets all four, while 10, splits into one
					// part and sets none.
					String cityId_dept_id = item.getValue();
					if(!TextUtils.isEmpty(cityId_dept_id) 
							&& cityId_dept_id.contains(",")
							){
						String[] ids = cityId_dept_id.split(",");
						if(ids.length > 1 && !TextUtils.isEmpty(ids[0]) && !TextUtils.isEmpty(ids[1])){
							mDetectionResult.setCarFromCityId(ids[0]);
							mDetectionResult.setCarFromDeptId(ids[1]);
							if(ids.length > 2){
								mDetectionResult.setCarFromDeptName(ids[2]);
							}
							if(ids.length > 3){
								mDetectionResult.setCarFromAdviserId(ids[3]);
							}
						}
						
					}
				}
			}
			// City and store are sent together only when both are present; adviser and name are
			// sent on their own.
			if(!TextUtils.isEmpty(mDetectionResult.getCarFromCityId()) 
					&& !TextUtils.isEmpty(mDetectionResult.getCarFromDeptId())){
				
				params.add(
						new BasicNameValuePair("source[city_id]",mDetectionResult.getCarFromCityId())
						);
				params.add(
						new BasicNameValuePair("source[store]",mDetectionResult.getCarFromDeptId())
						);
			}
			if(!TextUtils.isEmpty(mDetectionResult.getCarFromAdviserId())){
				params.add(new BasicNameValuePair("source[adviser_id]",mDetectionResult.getCarFromAdviserId()));
			}
			if(!TextUtils.isEmpty(mDetectionResult.getCarFromDeptName())){
				params.add(new BasicNameValuePair("source[name]",mDetectionResult.getCarFromDeptName()));
			}
		}
		
		ConfigHelper config = ConfigHelper.getInstance(mContext);
		// Start time is read from the config key made of the order number and time, which is
		// removed after an accepted publish.
		params.add(new BasicNameValuePair("start_time", config.loadKey(orderNumber + "time")));
		params.add(new BasicNameValuePair("detection_time", mDetectionResult.getCreateTime()+""));
		params.add(new BasicNameValuePair("warranty", mDetectionResult.getmWarranty()));
		publishProgress(mContext.getString(R.string.publishing));
		params.add(new BasicNameValuePair("check_type", mChecktype));
		// A cancellation during photo uploads stops here, before the form is posted.
		if (mInterrupt) {
			mError = mContext.getString(R.string.upload_info);
			return false;
		}
		// /////////////////上传项目数据////////////////////////
		String url = new StringBuffer().append(RequestUrl.CONDITION_PUBLISH).append("&imei=")
				.append(Utils.getDeviceIMEI(mContext)).toString();
		HttpToolkit http = new HttpToolkit(mContext, url);
		String response = "";
		// A FycException from doPost is turned into the apitoken_invalidity marker so it is
		// reported as a token failure.
		try {
			response = http.doPost(params);
		} catch (FycException e) {
			e.printStackTrace();
			response = "apitoken_invalidity";
		}
		Log.i(TAG, "publish data result:" + response);
		// When cancelled during the post the task reports true, and onPostExecute then skips the
		// listener.
		if (mInterrupt) {
			return true;
		}
		if (TextUtils.isEmpty(response)) {
			mError = mContext.getString(R.string.publish_failed);
			return false;
		}
		if (response.equals("timeout")) {
			mError = mContext.getString(R.string.http_timeout);
			return false;
		}
		if (response.equals("apitoken_invalidity")) {
			mError = mContext.getString(R.string.http_request_apitoken_failed);
			return false;
		} else {
			try {
				// The reply is unwrapped here; a FycException's message becomes the error shown.
				response = HttpToolkit.ParseResponoseData(response);
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				return false;
			}
		}

		if (TextUtils.isEmpty(response)) {
			mError = mContext.getString(R.string.publish_failed);
			return false;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			// item maps item codes to flags: 1 accepted, 0 rejected, 2 rejected with the second
			// message. Codes 1 to 6 are checked against base info, condition, accident, photos,
			// dip and fire. Without an item object nothing is marked and the task still returns
			// true.
			JSONObject item = jsonObject.optJSONObject("item");
			if(item != null){
				// Set by any single accepted item; the check after the last item also requires
				// that none was rejected.
				boolean isSubmitFinished = false;//是否有检测项提交成功
				
				if (item.has("1")) {//第一项检测数据基础信息
					DetectionItem dItem = mDetectionResult.getBaseInfoDetection();
					
					if(dItem!=null){
						if (dItem.getStatus() == 2&& !dItem.isSubmitted()) {
							int itemFlag = item.getInt("1");
							if (itemFlag == 1) {
								isSubmitFinished = true;												
							} else if(itemFlag == 0 && dItem.getStatus()==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.base_info_check));
							} else if(itemFlag==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.base_info_check));
							}
							// Only flag 1 marks the item submitted, so a rejected item stays
							// eligible for the next publish.
							dItem.setSubmitted(itemFlag == 1);
							
							if(itemFlag == 1){
								mError = mError + mContext.getString(R.string.publish_success_msg,  mContext.getString(R.string.base_info_check));
							}
						}
					}				
				}
				
				if (item.has("2")) {//第二项检测数据车况信息
					DetectionItem dItem = mDetectionResult.getConditionDetection();
					
					if(dItem!=null){
						if (dItem.getStatus() == 2
								&& !dItem.isSubmitted()) {
							int itemFlag = item.getInt("2");
							if (itemFlag == 1) {	
								isSubmitFinished = true;
								//提交成功时，把车漆图片地址写入检测结果
								if(!TextUtils.isEmpty(mPsImageUrl)){
									String jsonData = dItem.getResult();
									if(!TextUtils.isEmpty(jsonData)){
										try {
											JSONObject json = new JSONObject(jsonData);
											json.put("paintSurfaceImageUrl", mPsImageUrl);
											dItem.setResult(json.toString());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}else if(itemFlag == 0 && dItem.getStatus()==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.condition_check));
							} else if(itemFlag==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.condition_check));
							}
							dItem.setSubmitted(itemFlag == 1);
							
							if(itemFlag == 1){
								mError = mError + mContext.getString(R.string.publish_success_msg,  mContext.getString(R.string.condition_check));
							}
						}
					}
								
				}
				
				if (item.has("3")) {//第三项数据事故信息
					DetectionItem dItem = mDetectionResult.getAccidentDetection();
					if(dItem!=null){
						if (dItem.getStatus() == 2
								&& !dItem.isSubmitted()) {
							int itemFlag = item.getInt("3");
							if (itemFlag == 1) {
								isSubmitFinished = true;												
							} else if(itemFlag == 0 && dItem.getStatus()==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.accident_check));
							} else if(itemFlag==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.accident_check));
							}
							dItem.setSubmitted(itemFlag == 1);
							
							if(itemFlag == 1){
								mError = mError + mContext.getString(R.string.publish_success_msg,  mContext.getString(R.string.accident_check));
							}
						}
					}				
				}
				
				if (item.has("4")) {//第四项车辆照片
					DetectionItem dItem = mDetectionResult.getPhotoDetection();
					if(dItem!=null  ){
						if (dItem.getStatus() == 2
								&& !dItem.isSubmitted()) {
							int itemFlag = item.getInt("4");
							if (itemFlag == 1) {
								isSubmitFinished = true;												
							} else if(itemFlag == 0 && dItem.getStatus()==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.upload_car_photo));
							} else if(itemFlag==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.upload_car_photo));
							}
							dItem.setSubmitted(itemFlag == 1);
							
							if(itemFlag == 1){
								mError = mError + mContext.getString(R.string.publish_success_msg,  mContext.getString(R.string.upload_car_photo));
							}
						}
					}				
				}
				
				if (item.has("5")) {//第五项泡水检测
					DetectionItem dItem = mDetectionResult.getDipDetection();
					if(dItem!=null  ){
						if (dItem.getStatus() == 2
								&& !dItem.isSubmitted()) {
							int itemFlag = item.getInt("5");
							if (itemFlag == 1) {
								isSubmitFinished = true;
								String faultUrl = faultPath;
								int offset = faultUrl.lastIndexOf(".");
								if (offset > -1) {
									String suffix = faultPath.substring(offset);
									faultUrl = faultPath.substring(0, offset) + "_1024-1024_9_0_0" + suffix;
								}
								String jsonData = dItem.getResult();
								if(!TextUtils.isEmpty(jsonData)){
									try {
										JSONObject json = new JSONObject(jsonData);
										dItem.setResult(json.toString());
									} catch (Exception e) {
									}
								}
								mError = mError + mContext.getString(R.string.publish_success_msg,  mContext.getString(R.string.dip_check));
							} else if(itemFlag == 0 && dItem.getStatus()==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.dip_check));
							}  else if(itemFlag==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.dip_check));
							}
							dItem.setSubmitted(itemFlag == 1);
						}
					}				
				}
				
				if (item.has("6")) {//第六项火焰检测
					DetectionItem dItem = mDetectionResult.getFireDetection();
					if(dItem!=null  ){
						if (dItem.getStatus() == 2
								&& !dItem.isSubmitted()) {
							int itemFlag = item.getInt("6");
							if (itemFlag == 1) {
								isSubmitFinished = true;
								mError = mError + mContext.getString(R.string.publish_success_msg,  mContext.getString(R.string.fire_check));
							} else if(itemFlag == 0 && dItem.getStatus()==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg, mContext.getString(R.string.fire_check));
							}  else if(itemFlag==2){
								mError = mError + mContext.getString(R.string.publish_failed_msg2, mContext.getString(R.string.fire_check));
							}
							dItem.setSubmitted(itemFlag == 1);
						}
					}				
				}
				
											
				// Only when every sent item was accepted are local photos, config keys and the
				// draft removed; otherwise they are kept so the rejected items can be sent again.
				if (!isSubmitFinished || PublishTask.hasRejectedModule(finishItem.toString(), mDetectionResult)) {
					return false;
				}else{//提交成功，删除相关图片，清空草稿箱数据
					
					// Queued local photo files are deleted, and the position-1 photo with them,
					// only when the queue was not empty.
					if (photoUploadQueue.size() > 0) {
						for(PhotoUploader uploader : photoUploadQueue) {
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
						photoUploadQueue.clear();
					}
				}
				
				// Records today's submission for the logged-in user, removes the start time, the
				// stored detection and photo data keys, the fault file and the draft, then
				// broadcasts delete with the plate and the new draft count.
				if(isSubmitFinished){
					if(GlobalInfo.hasLogin(mContext)){
						TodaySubmittedManager.getInstance().addTodaySubmitted(GlobalInfo.getCurrentUser().getUserId(), mCarPlate, mContext);
					}
					//清空检测时间
					config.removeKey(orderNumber+"time");
					//删除本地配置数据与照片数据
					if (isNull) {
						config.removeKey(mCarPlate+mChecktype);
						config.removeKey(mCarPlate+mChecktype+"photo");
					} else {
						config.removeKey(mCarPlate+mChecktype+orderNumber);
						config.removeKey(mCarPlate+mChecktype+orderNumber+"photo");
					}
					String photo = faultPath;
					File file = new File(photo);
					if (file.exists()) {
						file.delete();
					}
					if (isNull) {
						DraftManager.getInstance().deleteDraft(mCarPlate,"",mContext);
					} else {
						DraftManager.getInstance().deleteDraft(mCarPlate,orderNumber,mContext);
					}
					Intent intent1 = new Intent();
					intent1.setAction("delete");
					intent1.putExtra("car_plate", mCarPlate);
					mContext.sendBroadcast(intent1);
					// The count is read after deleteDraft, so receivers get the number of drafts
					// that remain.
					int count = DraftManager.getInstance().getCount(mContext);
					Intent countintent = new Intent();
					countintent.setAction("action_draft_count");
					countintent.putExtra("draft_count", count);
					mContext.sendBroadcast(countintent);
				}
			}
		} catch (JSONException e) {
			// Thrown for instance when a flag in item is not an integer; flags read before that
			// point keep their new submitted state.
			e.printStackTrace();
			mError = e.getMessage();
			return false;
		}
		return true;
	}

	/**
	 * Tries at most six times while the result is the literal timeout: retryCount reaches 1 on the
	 * first try and the loop stops once it passes 5. Exceptions are only logged, and an interrupt
	 * or cancel returns at once, so the caller sees timeout for every failure.
	 */
	private String uploadPhoto(String filePath) {
		int retryCount = 0;
		String url = "timeout";// 默认上传状态是超时
		do {
			retryCount++;
			try {
				if(mInterrupt || isCancelled()){
					return url;
				}
				url = UploadPhotoUtils.UploadPhoto(mContext, filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} while (url.equals("timeout")&& retryCount <= 5);
		return url;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Progress messages are dropped once cancelled; otherwise only the base method runs.
		if(isCancelled()){
			return;
		}
		String param = values[0];
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Frees the paint image when the task ended before the upload step recycled it.
		recyclePaintSurfaceBitmap();
		// Both branches close the dialog; only failure attaches the error text to the broadcast.
		if(!result){//失败
			mIntentBroadcast.putExtra("prompt", mError);
			dismissProgressDlg();
		}else{
			dismissProgressDlg();
		}
		
		// An interrupted task never reports to the listener.
		if(!mInterrupt){
			if(mPublishResultListener!=null){
				mPublishResultListener.onResult(result, mCarPlate, mDetectionResult, mError);
			}
		}
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity, such as an
		// application context.
		if(mShowWaitingDlg){
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(mContext, UploaderDialogActivity.class);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Both cancel callbacks set mInterrupt, which uploadPhoto and the checks around the post read
	 * to stop, and close the dialog.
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
	 * Closes the waiting dialog by sending the cbk.up broadcast, with the prompt extra if one was
	 * added.
	 */
	private void dismissProgressDlg(){
		if(mIntentBroadcast!=null){
			mContext.sendBroadcast(mIntentBroadcast);
		}
	}
	
	/**
	 * pos is the server photo type code, photoIndex the item key, subIndex the place among that
	 * key's photos and posName a display name sent last in the photo pair.
	 */
	private PhotoUploader initPhotoUploader(String pos, String photoIndex, int subIndex, String filePath, 
			String posName){
		PhotoUploader uploader = new PhotoUploader();
		uploader.setPos(pos);
		uploader.setPhotoIndex(photoIndex);
		uploader.setPhotoSubIndex(subIndex);
		uploader.setFilePath(filePath);
		uploader.setPosName(posName);
		return uploader;
	}
	/**
	 * Safe to call repeatedly: the field is cleared after recycling, and a bitmap already recycled
	 * is left alone.
	 */
	private void recyclePaintSurfaceBitmap() {
		if (mPaintSurfaceBmp != null && !mPaintSurfaceBmp.isRecycled()) {
			mPaintSurfaceBmp.recycle();
			mPaintSurfaceBmp = null;
		}
	}
}
