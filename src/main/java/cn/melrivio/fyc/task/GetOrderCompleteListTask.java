/*
 * Runs on a background thread to build one page of order entries for the completed-orders list. It
 * merges locally saved drafts with the server's order list, then reads the page back from
 * OrderManager. Only a request starting at offset 0 does the merge: it prunes local orders that
 * lost their draft, rewrites an order entry from each draft, posts to the order-list endpoint, and
 * stores the returned orders, letting a matching draft override server fields. Local orders absent
 * from the server reply are then deleted with their drafts and config keys. Any other offset only
 * reads the stored page. The outcome reaches the ICompleteResultListener in onPostExecute unless
 * the task was interrupted.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.activity.OrderDetailsActivity;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.OrderManager;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single run of doInBackground nulls most working fields at its end, so each instance serves one
 * load; create a new task for every page request.
 */
public class GetOrderCompleteListTask extends
        AsyncTask<Void, Void, Boolean> {

    /**
     * 每次获取条目数
     */
    public static final int LIMIT_COUNT = 10;

	private Context mContext = null;
	
	private ICompleteResultListener mCompleteResultListener = null;
	
	/**
	 * Drafts read from DraftManager at the start of a first-page load; compared against local
	 * orders and turned into order entries.
	 */
	private ArrayList<DetectionResult> mDataList = null;
	
	/**
	 * Reused for two different lists: first the locally stored orders matched against drafts,
	 * later the list from getOrderNoLocalList checked against the server reply.
	 */
	private ArrayList<OrderModel> mOrderLocalList = null;
	
	/**
	 * Order numbers seen in the server reply; an empty list after parsing makes every locally
	 * stored server order count as stale.
	 */
	private ArrayList<String> mOrderCatNumber = null;
	
	/**
	 * Offset into the locally stored order list; only the value 0 triggers draft and server
	 * synchronisation before the page is read.
	 */
	private int mMinId = 0;
	
    /**
     * 是否停止任务
     */
    private boolean mInterrupt = false;
    /**
     * 记录出错信息
     */
    private String mError = "";
    
    /**
     * 获取到的数据列表
     */
    private ArrayList<OrderModel> mCompleteDataList = null;
    
    /**
     * Formats millisecond timestamps as "yyyy-MM-dd HH:mm" in the device's default time zone, e.g.
     * a check time of 14:05 on some day prints that day's date followed by 14:05.
     */
    private SimpleDateFormat sdf = null;
    
    private ConfigHelper ch = null;
    
    private Gson gson = null;

	public GetOrderCompleteListTask(Context c, int pos,
			ICompleteResultListener mViewHolder) {
		mContext = c;
		mMinId = pos;
		// Negative offsets are clamped, so they behave like a first-page load and run the full
		// synchronisation.
		if (mMinId < 0)
			mMinId = 0;
		mDataList = new ArrayList<DetectionResult>();
		mOrderLocalList = new ArrayList<OrderModel>();
		mOrderCatNumber = new ArrayList<String>();
		mCompleteResultListener = mViewHolder;
		mInterrupt = false;
		mCompleteDataList = new ArrayList<OrderModel>();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ch = ConfigHelper.getInstance(c);
		gson = new Gson();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Cleared so a successful run reports an empty error string to the listener.
		mError = "";
		// 首页加载时同步本地草稿与服务器订单
		if (mMinId == 0) {
			// Only the first 50 drafts from offset 0 take part in the pruning and rewriting below.
			mDataList = DraftManager.getInstance().getDraftList(0,
					50,mContext);
			mOrderLocalList = OrderManager.getInstance().getOrderLocalList();
			// Pruning runs only when there are more local orders than drafts; with equal or fewer
			// local orders, no local order is removed here.
			if (mOrderLocalList.size() > mDataList.size()) {
				// 删除已没有对应草稿的本地订单
				for (int i = 0; i < mOrderLocalList.size(); i++) {
					String BCarplate = mOrderLocalList.get(i).getCarPlate();
					String BType =mOrderLocalList.get(i).getDetectionType();
					String BOrderNumber = mOrderLocalList.get(i).getOrderNember();
					// The flag named delete becomes true when some draft matches this order on car
					// plate, type and order number; the order is removed only while it stays
					// false, so with no drafts at all every local order is removed.
					boolean delete = false;
					if(mDataList.size()>0){
						for (int j = 0; j < mDataList.size(); j++) {
							String DraftCarplate = mDataList.get(j).getCarPlate();
							String DraftType = mDataList.get(j).getType();
							String DraftOrderNumber = mDataList.get(j).getOrderNumber();
							if(DraftCarplate.equals(BCarplate)&& DraftType.equals(BType)&&DraftOrderNumber.equals(BOrderNumber)){
								delete = true;
							}
						}
					}else{
						delete = false;
					}
					if(!delete){
						OrderManager.getInstance().deleteDraft(BCarplate,BOrderNumber,BType);
						ConfigHelper.getInstance(mContext).removeKey("cn.melrivio.fyc.vin");
					}
					
				}
			}

			// Rebuilds a stored order entry from each draft, so unsent local work shows up in the
			// list even before the server is asked.
			if (mDataList.size() > 0) {
				for (int i = 0; i < mDataList.size(); i++) {
					String completeResult = null;
					long complettime = 0;
					DetectionResult loaddata = mDataList.get(i);
					// Drafts without an order-info section produce no entry; completeResult stays
					// null and the loop skips them.
					if (loaddata.getOrderInfoDetection() != null) {
						complettime = loaddata.getCreateTime();
						String string = loaddata.getOrderInfoDetection().getResult();
						String resultdectection = loaddata.getBaseInfoDetection().getResult();
						String user = "";
						String money = "";
						String manu = "";
						String carName = "";
						if (string != null) {
							Type type = new TypeToken<HashMap<String, BaseInfo>>() {
						    }.getType();
							// The order-info result is a JSON map of field name to BaseInfo; a
							// non-empty order_check_time value replaces the draft's creation time
							// as the entry's time.
							HashMap<String, BaseInfo> hashMap = (HashMap<String, BaseInfo>) gson.fromJson(string, type);
							user = hashMap.get("order_user_name").getStrValue();
							money = hashMap.get("order_user_mobile").getStrValue();
							manu = hashMap.get("order_check_address").getStrValue();
							String ordertime = hashMap.get("order_check_time").getValue();
							if (!TextUtils.isEmpty(ordertime))
							complettime = Long.valueOf(hashMap.get("order_check_time").getValue());
						}
						if (resultdectection != null&&!TextUtils.isEmpty(resultdectection)) {
							Type type = new TypeToken<HashMap<String, HashMap<String, BaseInfo>>>() {
						    }.getType();
							HashMap<String, HashMap<String,BaseInfo>> hashMap =(HashMap<String, HashMap<String,BaseInfo>>)gson.fromJson(resultdectection, type);
							if (hashMap != null) {
								HashMap<String,BaseInfo> baseMap = hashMap.get("use_info");
								if (baseMap != null) {
									String brandString = "";
									BaseInfo brandInfo = baseMap.get("brand_id");
									if (brandInfo != null) {
										brandString += brandInfo.getStrValue();
									}
									BaseInfo modelinfo = baseMap.get("series_id");
									if (modelinfo != null) {
										brandString += modelinfo.getStrValue();
									}
									BaseInfo yearinfo = baseMap.get("model_id");
									// The car name is brand, series and model text joined without
									// separators; a model value of "GONE" is left out, so brand B,
									// series S, model GONE gives "BS".
									if (yearinfo != null && !yearinfo.getStrValue().equals("GONE")) {
										brandString += yearinfo.getStrValue();
									}
									carName = brandString;
								}
							}
						}
						// Maps the draft type to the numeric check-type code used by the server,
						// e.g. "financial" to "4" and "taobao" to "3"; an unknown type leaves the
						// code empty.
						String type = loaddata.getType();
						String checktype = "";
						if (type.equals("promise")) {
							checktype = "0";
						} else if (type.equals("all")) {
							checktype = "1";
						} else if (type.equals("financial")) {
							checktype = "4";
						} else if (type.equals("goodcar")) {
							checktype = "5";
						} else if (type.equals("taobao")) {
							checktype = "3";
						} else if (type.equals("stores")) {
							checktype = "7";
						} else if (type.equals("bazaar")) {
							checktype = "8";
						} else if (type.equals("extend")) {
							checktype = "9";
						}else if(type.equals("other")){
							checktype = "10";
						}
						boolean completed = false;
						// A draft counts as finished only when getCompleteCount reaches its
						// maximum of 7.
						int complete = getCompleteCount(loaddata);
						if (complete == 7) {
							completed = true;
						}
						String timeType;
						// Minutes left until the check time, using integer division: 150 minutes
						// ahead gives "2H", 45 gives "45M", and a time already passed or less than
						// a minute ahead gives "-1".
						long timeSpace = complettime - System.currentTimeMillis();
						timeSpace = timeSpace/(1000*60);
						if (timeSpace <= 0)
							timeType = "-1";
						else if (timeSpace > 60)
							timeType = timeSpace/60+"H";
						else
							timeType = timeSpace+"M";
						String time = sdf.format(new Date(complettime));
						// Draft-based entries get the formatted time string, true for the boolean
						// after completed, and status 1; server-based entries below pass false and
						// the server's order_status instead.
						OrderModel orderModel = new OrderModel(
								loaddata.getOrderNumber(), type, user, money,
								carName, manu, completed, true, time, timeType,
								loaddata.getCarPlate(),
								1);
						orderModel.setCheckType(checktype);
						completeResult = gson.toJson(orderModel);
					}
					if (completeResult == null) {
						continue;
					}
					OrderManager.getInstance().addOrder(completeResult,
							complettime, loaddata.getOrderNumber(),
							loaddata.getCarPlate(), loaddata.getType());
				}
			}
			
			
			// Offline, the page is still read from local storage so the caller can show it, but
			// the result is reported as failure with the network error.
			if (!Utils.CheckNetworkConnection(mContext)) {
				mError = mContext.getString(R.string.networkerror);
				mCompleteDataList = OrderManager.getInstance().getDraftList(mMinId, LIMIT_COUNT,mContext);
				return false;
			}
				
			// Without a login no page is loaded; the listener receives the empty list created in
			// the constructor.
			if (!GlobalInfo.hasLogin(mContext)) {
				mError = mContext.getString(R.string.no_login);
				return false;
			}
			
			ArrayList<BasicNameValuePair> vp = new ArrayList<BasicNameValuePair>();
			// Requests this checker's orders with order_status "1" from the order-list endpoint.
			vp.add(new BasicNameValuePair("checker_user_id", ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));
			vp.add(new BasicNameValuePair("order_status", "1"));
			HttpToolkit http = new HttpToolkit(mContext, RequestUrl.GET_ORDER_LIST);
			String response = "";
			try {
				// On an exception the message is stored, but response stays empty, so the
				// empty-response check below replaces it with its own error text.
				response = http.doPost(vp);
			} catch (FycException e1) {
				e1.printStackTrace();
				mError = e1.getMessage();
				if (TextUtils.isEmpty(mError))
					mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
			
			// Cancellation is checked only after the blocking request returns; a cancel during the
			// request takes effect here.
			if (mInterrupt)
				return false;

			String responseData = "";
			if (TextUtils.isEmpty(response)) {
				mError = mContext.getString(R.string.set_gps);
				return false;
			}
			
			// The literal response "timeout" falls back to the stored page like the offline case.
			if (response.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				mCompleteDataList = OrderManager.getInstance().getDraftList(
						mMinId, LIMIT_COUNT, mContext);
				return false;
			}
			
			try {
				responseData = HttpToolkit.newParseResponoseData(response, mContext);
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				return false;
			}
			
			if (TextUtils.isEmpty(responseData)) {
				mError = mContext.getString(R.string.set_gps);
				return false;
			}
			
			try {
				JSONObject object = new JSONObject(responseData);
				// The "list" value is read as a string and reparsed as an array; a missing key or
				// malformed item throws JSONException, which ends the loop and skips stale-order
				// cleanup but still lets the task read the page and return true.
				JSONArray jarray = new JSONArray(object.getString("list"));
				int count = jarray.length();
				mOrderLocalList.clear();
				for(int count1 = 0; count1 < count; count1++) {
					// A fresh default field map is fetched for every order because it is filled
					// and attached to that order's model.
					HashMap<String,BaseInfo> baseinfoMap = OrderDetailsActivity.getDefInfo(mContext);
					JSONObject jsonobject = jarray.getJSONObject(count1);
					String order_no = jsonobject.getString("order_order_no");
					String user_name = jsonobject.getString("order_user_name");
					String order_system_type = jsonobject.getString("order_system_type");
					String order_system_type_cap = jsonobject.getString("order_system_type_cap");
					String client_address = jsonobject.getString("order_check_address");
					client_address = client_address.trim();
					String user_mobile = jsonobject.getString("order_user_mobile");
					mOrderCatNumber.add(order_no);
					long order_car_condition_id = jsonobject.getLong("order_car_condition_id");
					
					String checktype = "";
					String type = "";
					// A locally saved code under the key order number plus "order" overrides the
					// server's check type; the code then maps back to a type name, and an unknown
					// code leaves the type empty.
					if (jsonobject.has("order_check_type")) {
						checktype = jsonobject.getString("order_check_type");
						if (!TextUtils.isEmpty(ch.loadKey(order_no+
								"order"))) {
							checktype = ch.loadKey(order_no+
								"order");
						}
						if (checktype.equals("0")) {
							type = "promise";
						} else if (checktype.equals("1")) {
							type = "all";
						} else if (checktype
								.equals("4")) {
							type = "financial";
						} else if (checktype
								.equals("5")) {
							type = "goodcar";
						} else if (checktype
								.equals("3")) {
							type = "taobao";
						} else if (checktype
								.equals("7")) {
							type = "stores";
						} else if (checktype
								.equals("8")) {
							type = "bazaar";
						} else if (checktype
								.equals("9")) {
							type = "extend";
						}else if(checktype
								.equals("10")){
							type = "other";
						}
					}
					String order_car_no = jsonobject.getString("order_car_number");
					String order_car_name = "";
					if (jsonobject.has("order_car_name")) {
						order_car_name = jsonobject.getString("order_car_name");
					}
					boolean complete = false;
					// 本地有草稿时以草稿数据为准
					if (DraftManager.getInstance().checkDraftOrderExist(order_no)) {
						DetectionResult draft = DraftManager.getInstance().getDraftByOrderNumber(order_no);
						String ishowString = "";
						ishowString = draft.getBaseInfoDetection().getResult();
						if (draft != null) {
							String orderdetail = "";
							orderdetail = draft.getOrderInfoDetection().getResult();
							Type typewz = new TypeToken<HashMap<String,BaseInfo>>(){}.getType();
							HashMap<String,BaseInfo> hashMap = gson.fromJson(orderdetail,typewz);
							ch.removeKey(order_no+"order");
							order_car_no = draft.getCarPlate();
							type = draft.getType();
							if (type.equals("promise")) {
								checktype = "0";
							} else if (type.equals("all")) {
								checktype = "1";
							} else if (type.equals("financial")) {
								checktype = "4";
							} else if (type.equals("goodcar")) {
								checktype = "5";
							} else if (type.equals("taobao")) {
								checktype = "3";
							} else if (type.equals("stores")) {
								checktype = "7";
							} else if (type.equals("bazaar")) {
								checktype = "8";
							} else if (type.equals("extend")) {
								checktype = "9";
							}else if(type.equals("other")){
								checktype = "10";
							}
							if (orderdetail != null&&!TextUtils.isEmpty(orderdetail)) {
								if (hashMap != null) {
									user_name = hashMap.get("order_user_name").getStrValue();
									user_mobile = hashMap.get("order_user_mobile").getStrValue();
									client_address = hashMap.get("order_check_address").getStrValue();
								}
							}
						}
						// The car name is rebuilt from the draft's base-info section using the
						// same brand, series, model and "GONE" rule as the draft loop above.
						if (ishowString != null&&!TextUtils.isEmpty(ishowString)) {
							Type typewz = new TypeToken<HashMap<String,HashMap<String,BaseInfo>>>(){}.getType();
							HashMap<String,HashMap<String,BaseInfo>> hashMaps = gson.fromJson(ishowString,typewz);
							if (hashMaps != null) {
								HashMap<String,BaseInfo> baseMap = hashMaps.get("use_info");
								if (baseMap != null) {
									order_car_name = "";
									BaseInfo brandInfo = baseMap.get("brand_id");
									if (brandInfo != null) {
										order_car_name += brandInfo.getStrValue();
									}
									BaseInfo modelinfo = baseMap.get("series_id");
									if (modelinfo != null) {
										order_car_name += modelinfo.getStrValue();
									}
									BaseInfo yearinfo = baseMap.get("model_id");
									if (yearinfo != null&&!yearinfo.getStrValue().equals("GONE")) {
										order_car_name += yearinfo.getStrValue();
									}
								}
								}
						}
						
						// Completion is derived only from the draft; orders without a draft are
						// always stored as not complete.
						int complete1 = getCompleteCount(draft);
						if (complete1 == 7)
							complete = true;
					}
					int order_status = jsonobject.getInt("order_status");
					String timeType = "";
					boolean notcheck = true;
					// Only server status 3 marks the order as checked; every other status keeps
					// notcheck true.
					if (order_status == 3) {
						notcheck = false;
					}
					int id = jsonobject.getInt("order_id");
					// The raw millisecond check time is stored as the model's time string and used
					// as the storage time, while the formatted form goes only into the field map.
					long time = jsonobject.getLong("order_check_time");
					String ordertime = sdf.format(new Date(time));
					timeType = jsonobject.getString("order_count_down");
					// These lookups assume the default map from getDefInfo contains all five keys.
					baseinfoMap.get("order_user_name").setStrValue(user_name);
					baseinfoMap.get("order_user_mobile").setStrValue(user_mobile);
					baseinfoMap.get("order_car_name").setStrValue(order_car_name);
					baseinfoMap.get("order_check_time").setStrValue(ordertime);
					baseinfoMap.get("order_check_address").setStrValue(client_address);
					gson.toJson(baseinfoMap);
					OrderModel model = new OrderModel(order_no, type, user_name,
							user_mobile, order_car_name, client_address,
							complete, false, time + "", timeType,
							order_car_no, order_status);
					model.setOrderId(id);
					model.setCheckType(checktype);
					model.setOrderInfo(baseinfoMap);
					model.setNotcheck(notcheck);
					model.setOrderCarId(order_car_condition_id);
					model.setOrderSystemType(order_system_type);
					model.setOrderSystemCap(order_system_type_cap);
					String content = gson.toJson(model);
					// Entries are stored keyed by order number, car plate and type, matching how
					// draft-based entries were added earlier.
					if (!TextUtils.isEmpty(content)) {
						OrderManager.getInstance().addOrder(content, time,
								order_no, order_car_no, type);
					}
				}
				// 清除服务器已不存在的订单
				mOrderLocalList = OrderManager.getInstance().getOrderNoLocalList();
				// The variable OCarplate holds an order number; each stored server order missing
				// from the reply loses its time and check-type keys, its draft, its stored entry
				// and the shared VIN key.
				for (int i = 0; i < mOrderLocalList.size(); i++) {
					String OCarplate = mOrderLocalList.get(i).getOrderNember();
					// An empty server list removes every stored server order, whereas a non-empty
					// list removes only those it does not contain.
					if (mOrderCatNumber.size()>0) {
						if (!mOrderCatNumber.contains(OCarplate)) {
							ch.removeKey(OCarplate+
									"time");
							ch.removeKey(OCarplate+
									"order");
							deleteDraft(OCarplate);
							OrderManager.getInstance().deleteCarDraft(OCarplate);
							ConfigHelper.getInstance(mContext).removeKey("cn.melrivio.fyc.vin");
						}
					}else{
						ch.removeKey(OCarplate+
								"time");
						ch.removeKey(OCarplate+
								"order");
						deleteDraft(OCarplate);
						OrderManager.getInstance().deleteCarDraft(OCarplate);
						ConfigHelper.getInstance(mContext).removeKey("cn.melrivio.fyc.vin");
					}
				}
			} catch (JSONException e) {
				// Parse failures are only logged; the task still continues to read the stored page
				// below.
				e.printStackTrace();
			}
		}
		// Reached on every load that was not interrupted; a non-zero offset arrives here directly
		// and just reads the stored page.
		if (!mInterrupt) {
			mCompleteDataList = OrderManager.getInstance().getDraftList(
					mMinId, LIMIT_COUNT,mContext);
		} else {
			return false;
		}

		// Working lists and helpers are released after success; an interrupted run returns before
		// this point.
		mDataList.clear();
		mDataList = null;
		mOrderLocalList.clear();
		mOrderLocalList = null;
		mOrderCatNumber.clear();
		mOrderCatNumber = null;
		sdf = null;
		ch = null;
		gson = null;
		return true;
		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// An interrupted task never notifies the listener, even if doInBackground had already
		// finished.
		if (!mInterrupt && mCompleteResultListener != null) {
			mCompleteResultListener.onResult(result, mCompleteDataList, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * 取消任务
	 */
	public void onCancell() {
		// Sets the flag before cancelling so doInBackground and onPostExecute see it even if the
		// thread ignores the interrupt.
		mInterrupt = true;
		this.cancel(true);
	}

	@Override
	protected void onCancelled() {
		// Both cancellation callbacks set the flag too, covering cancel calls that bypass
		// onCancell.
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		super.onCancelled(result);
	}
	
	/**
	 * Receives the success flag, the loaded page, which may be non-empty on failure, e.g. offline
	 * or timeout, and the error text, which is empty on success.
	 */
	public interface ICompleteResultListener {
		void onResult(boolean isSuccess,
				ArrayList<OrderModel> dataList, String error);
	}
	
	
	/**
	 * 统计已完成的检测项数，7 表示全部完成
	 */
	private int getCompleteCount(DetectionResult detectionData) {
		// Counts finished sections: the base section contributes the starting 1, and accident,
		// condition, photo, dip, fire and order-info each add 1 when present with status 2, so a
		// draft with all seven sections at status 2 scores 7.
		int count = 1;
		boolean basechecked0 = false;
		// For "financial" drafts the base section counts only if no config flag
		// "menu_lable_check_base" plus order number, or plus car plate when the order number is
		// empty, is present.
		if (detectionData.getType().equals("financial")) {
			basechecked0 = detectionData.getBaseInfoDetection() != null
					&& detectionData.getBaseInfoDetection().getStatus() == 2;
			if (basechecked0) {
				if (!TextUtils.isEmpty(detectionData.getOrderNumber()))
					basechecked0 = !ch.contains("menu_lable_check_base"
							+ detectionData.getOrderNumber());
				else
					basechecked0 = !ch.contains("menu_lable_check_base"
							+ detectionData.getCarPlate());
			}
		} else {
			basechecked0 = (detectionData.getBaseInfoDetection() != null
					&& detectionData.getBaseInfoDetection().getStatus() == 2);
		}
		// A base section that does not count drops the start to 0, so the highest possible score
		// becomes 6 and the draft can never be complete.
		if (!basechecked0)
			count = 0;

		boolean checkaccident0 = detectionData.getAccidentDetection() != null
				&& detectionData.getAccidentDetection().getStatus() == 2;
		if (checkaccident0)
			count++;
		
		boolean checkcondition0 = false;
		// For "financial" drafts the condition section counts when it has status 2, or status 0
		// with a null result, and the condition flag for the order number or plate is absent.
		if (detectionData.getType().equals("financial")) {
			if ((detectionData.getConditionDetection() != null && detectionData
					.getConditionDetection().getStatus() == 2)) {
				if (!TextUtils.isEmpty(detectionData.getOrderNumber()))
					checkcondition0 = ch.contains("menu_lable_check_condition"
							+ detectionData.getOrderNumber());
				else
					checkcondition0 = ch.contains("menu_lable_check_condition"
							+ detectionData.getCarPlate());
				if (!checkcondition0)
					count++;
			} else if (detectionData.getConditionDetection() != null
					&& detectionData.getConditionDetection().getStatus() == 0
					&& detectionData.getConditionDetection().getResult() == null) {
				if (!TextUtils.isEmpty(detectionData.getOrderNumber()))
					checkcondition0 = ch.contains("menu_lable_check_condition"
							+ detectionData.getOrderNumber());
				else
					checkcondition0 = ch.contains("menu_lable_check_condition"
							+ detectionData.getCarPlate());
				if (!checkcondition0)
					count++;
			}
		} else {
			// Other types count the condition section only when its status is 2, with no config
			// flag involved.
			checkcondition0 = (detectionData.getConditionDetection() != null && detectionData
					.getConditionDetection().getStatus() == 2);
			if (checkcondition0)
				count++;
		}

		boolean checkphoto0 = detectionData.getPhotoDetection() != null
				&& detectionData.getPhotoDetection().getStatus() == 2;
		if (checkphoto0)
			count++;


		boolean checkdiptscan0 = detectionData.getDipDetection() != null
				&& detectionData.getDipDetection().getStatus() == 2;
		if (checkdiptscan0)
			count++;


		boolean checkfire = detectionData.getFireDetection() != null
				&& detectionData.getFireDetection().getStatus() == 2;
		if (checkfire)
			count++;

		// The order-info section is counted last; draft-derived entries always have it, since
		// drafts without it were skipped earlier.
		boolean isCommitEnd = detectionData.getOrderInfoDetection() != null && detectionData
				.getOrderInfoDetection().getStatus() == 2;
		if (isCommitEnd)
			count++;

		return count;
		
	}
	
	private void deleteDraft(String OCarplate) {
		// The argument is an order number; the draft is looked up and finally deleted by that
		// number.
		if (DraftManager.getInstance().checkDraftOrderExist(OCarplate)) {
			DetectionResult detection = DraftManager.getInstance()
					.getDraftByOrderNumber(OCarplate);
			if (detection != null) {
				String type = detection.getType();
				String stype = "";
				String carplate = detection.getCarPlate();
				if (type.equals("promise")) {
					stype = "0";
				} else if (type.equals("all")) {
					stype = "1";
				} else if (type.equals("financial")) {
					stype = "4";
				} else if (type.equals("goodcar")) {
					stype = "5";
				} else if (type.equals("taobao")) {
					stype = "3";
				} else if (type.equals("stores")) {
					stype = "7";
				} else if (type.equals("bazaar")) {
					stype = "8";
				} else if (type.equals("extend")) {
					stype = "9";
				}else if(type.equals("other")){
					stype = "10";
				}
				// Config entries about the car's origin are keyed by a prefix, the numeric type
				// code and the plate, e.g. a "financial" draft with plate P uses the suffix "4"
				// followed by P; they are cleared only when the city id entry is set.
				if (!TextUtils.isEmpty(ch.loadKey(ConfigHelper.CONFIG_CAR_FROM_CITY_ID
						+ stype + carplate))) {
					clearCarFromInfo(stype, carplate);
				}
			}
			// The draft is deleted whenever one exists for the number, even if loading it returned
			// null.
			DraftManager.getInstance().deleteOrderNumberDraft(OCarplate);
		}
	}

	private void clearCarFromInfo(String stype, String carplate) {
		// Removes all six origin entries sharing the same code and plate suffix, so none of them
		// outlives the deleted draft.
		ch.removeKey(ConfigHelper.CONFIG_CAR_FROM_CITY_ID
				+ stype + carplate);
		ch.removeKey(ConfigHelper.CONFIG_CAR_FROM_DEPT_ID
				+ stype + carplate);
		ch.removeKey(ConfigHelper.CONFIG_CAR_FROM_ADVISER_ID
				+ stype + carplate);
		ch.removeKey(ConfigHelper.CONFIG_CAR_FROM_DEPT_NAME
				+ stype + carplate);
		ch.removeKey(ConfigHelper.CONFIG_CAR_FROM_CITY_NAME
				+ stype + carplate);
		ch.removeKey(ConfigHelper.CONFIG_CAR_FROM_ALL
				+ stype + carplate);
	}

}
