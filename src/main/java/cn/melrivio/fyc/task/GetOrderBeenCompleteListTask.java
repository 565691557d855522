/*
 * Loads one page of the logged-in checker's orders with order_status 2. Each entry becomes an
 * OrderModel, which goes to ICompleteResultListener along with the server's total count as text.
 * doInBackground requires a network connection and a login. It POSTs the user id, status, page,
 * sale type and page size to GET_ORDER_LIST, screens the raw reply, unwraps it with
 * newParseResponoseData and reads list and total. For each entry it maps the numeric check type to
 * a name, fills a detail map from OrderDetailsActivity.getDefInfo and sets the model's fields. A
 * cancel path sets mInterrupt, which suppresses the listener call.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.activity.OrderDetailsActivity;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderBeenCompleteListTask extends
		AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private ICompleteResultListener mCompleteResultListener = null;
	private ArrayList<OrderModel> mOrderLocalList = null;
	/**
	 * Sent as the page parameter of the request.
	 */
	private int mMinId = 1;
	private boolean mInterrupt = false;
	private String mError = "";
	/**
	 * Page size sent as perPage on every request.
	 */
	public static final int LIMIT_COUNT = 10;
	private SimpleDateFormat sdf = null;
	private ConfigHelper ch = null;

	/**
	 * Sent as order_sale and passed through without any check of its value.
	 */
	private int type = 0;
	/**
	 * Read from the reply's total field and passed to the listener unchanged; it stays "0" if
	 * parsing fails before that read.
	 */
	private String total = "0";// 满足条件的按订单总数

	public GetOrderBeenCompleteListTask(Context context, int minId, int type,
			ICompleteResultListener completeListener) {
		mContext = context;
		mMinId = minId;
		mOrderLocalList = new ArrayList<OrderModel>();
		mCompleteResultListener = completeListener;
		mInterrupt = false;
		this.type = type;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ch = ConfigHelper.getInstance(context);

	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		// A login is required because the request carries the stored user id as checker_user_id.
		if (!GlobalInfo.hasLogin(mContext)) {
			mError = mContext.getString(R.string.no_login);
			return false;
		}
		// 已完成
		// 获取订单列表
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("checker_user_id", ch
				.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));

		// Fixed at 2 for every request this task makes.
		params.add(new BasicNameValuePair("order_status", "2"));
		params.add(new BasicNameValuePair("page", mMinId + ""));
		params.add(new BasicNameValuePair("order_sale", type + ""));
		params.add(new BasicNameValuePair("perPage", LIMIT_COUNT + ""));

		HttpToolkit _httppost = new HttpToolkit(mContext,
				RequestUrl.GET_ORDER_LIST);
		String result = "";
		try {
			// 获取订单列表
			result = _httppost.doPost(params);
		} catch (FycException e1) {
			e1.printStackTrace();

			mError = e1.getMessage();
			// A FycException with no message falls back to the token-failure text.
			if (TextUtils.isEmpty(mError)) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
			result = "";

		}

		// A task cancelled during the blocking POST returns false here without parsing.
		if (!mInterrupt) {
			if (TextUtils.isEmpty(result)) {
				mError = mContext.getString(R.string.set_gps);
				return false;
			}

			if (result.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}

			// 解析服务器返回数据
			String data = "";
			try {
				data = HttpToolkit.newParseResponoseData(result, mContext);
			} catch (FycException e) {
				e.printStackTrace();

				mError = e.getMessage();
				return false;
			}

			if (TextUtils.isEmpty(data)) {
				mError = mContext.getString(R.string.set_gps);
				return false;
			}

			// 解析列表数据
			try {
				JSONObject root = new JSONObject(data);

				JSONArray array = new JSONArray(root.getString("list"));
				total = root.getString("total");

				int count = array.length();

				// Cleared before filling so the list holds only this page's entries.
				mOrderLocalList.clear();
				if (count > 0) {

					for (int i = 0; i < count; i++) {
						String checkTypeStr = "", carName = "", checkTypeTmp = "";
						// Fetched once per entry and filled with that entry's values before it is
						// attached to its OrderModel.
						HashMap<String, BaseInfo> infoList = OrderDetailsActivity
								.getDefInfo(mContext);
						JSONObject item = array.getJSONObject(i);
						String orderNo = item.getString("order_order_no");

						// Codes map as 0 promise, 1 all, 3 taobao, 4 financial, 5 goodcar, 7
						// stores, 8 bazaar, 9 extend and 10 other. Any other code, such as 2 or 6,
						// leaves checkTypeStr empty, but setCheckType still stores the raw code.
						if (item.has("order_check_type")) {
							checkTypeTmp = item.getString("order_check_type");
							if (checkTypeTmp.equals("0")) {
								checkTypeStr = "promise";
							} else if (checkTypeTmp.equals("1")) {
								checkTypeStr = "all";
							} else if (checkTypeTmp.equals("4")) {
								checkTypeStr = "financial";
							} else if (checkTypeTmp.equals("5")) {
								checkTypeStr = "goodcar";
							} else if (checkTypeTmp.equals("3")) {
								checkTypeStr = "taobao";
							} else if (checkTypeTmp.equals("7")) {
								checkTypeStr = "stores";
							} else if (checkTypeTmp.equals("8")) {
								checkTypeStr = "bazaar";
							} else if (checkTypeTmp.equals("9")) {
								checkTypeStr = "extend";
							} else if (checkTypeTmp.equals("10")) {
								checkTypeStr = "other";
							}
						}

						if (item.has("order_car_name")) {
							carName = item.getString("order_car_name");
						}

						// Status 1 marks the order as not checked; any other value leaves
						// orderNotCheck false.
						int status = item.getInt("order_status");
						boolean orderNotCheck = false;
						if (status == 1) {
							orderNotCheck = true;
						}

						// These keys, along with order_order_no, order_order_source,
						// order_car_condition_id, order_check_time, order_on_sale and
						// order_count_down, must be present; a missing one throws JSONException
						// and fails the whole page.
						int orderId = item.getInt("order_id");// 订单ID
						String orderUserName = item
								.getString("order_user_name");// 订单人名称
						String orderSystemType = item
								.getString("order_system_type");// 订单类型
						String orderSystemTypeCap = item
								.getString("order_system_type_cap");// 订单类型标价
						String orderCheckAdress = item
								.getString("order_check_address");// 检车地址
						String orderCarNumber = item
								.getString("order_car_number");// 车牌号
						String orderUserMoblie = item
								.getString("order_user_mobile");// 电话
						String orderPreviewUrl = "";
						String orderNotice = "";
						// order_preview is read only when order_notice exists, and then must be
						// present too, or a JSONException fails the task.
						if (item.has("order_notice")) {
							orderPreviewUrl = item.getString("order_preview");
							orderNotice = item.getString("order_notice");
						}

						String showTitle = "";
						String showDes = "";
						String showImg = "";
						// wx_share holds a nested JSON object as text; when present, it must
						// contain title, des and img.
						if (item.has("wx_share")) {
							JSONObject shareInfo = new JSONObject(
									item.getString("wx_share"));
							showTitle = shareInfo.getString("title");
							showDes = shareInfo.getString("des");
							showImg = shareInfo.getString("img");
						}
						String orderSource = item
								.getString("order_order_source");// 订单来源

						long carConditionId = item.getLong("order_car_condition_id");// 车况ID
						// Passed to Date as-is, so the value is read as milliseconds for
						// orderTime; the raw number is also stored in the model as text.
						long showTime = item.getLong("order_check_time");// 检车时间
						// Only the value 1 makes setNoSale true.
						int onSale = item.getInt("order_on_sale");
						String orderTime = sdf.format(new Date(showTime));
						String againTimes = item
								.getString("order_count_down");
						infoList.get("order_user_name").setStrValue(
								orderUserName);
						infoList.get("order_user_mobile").setStrValue(
								orderUserMoblie);
						infoList.get("order_car_name").setStrValue(carName);
						infoList.get("order_check_time").setStrValue(orderTime);
						infoList.get("order_check_address").setStrValue(
								orderCheckAdress);
						infoList.get("order_order_source").setStrValue(
								orderSource);
						// The raw status is passed here, and setNotcheck below separately stores
						// whether it was 1.
						OrderModel ordermodel = new OrderModel(orderNo,
								checkTypeStr, orderUserName, orderUserMoblie,
								carName, orderCheckAdress, false, false,
								showTime + "", againTimes, orderCarNumber,
								status);
						ordermodel.setOrderId(orderId);
						ordermodel.setCheckType(checkTypeTmp);
						ordermodel.setOrderInfo(infoList);
						ordermodel.setNotcheck(orderNotCheck);
						ordermodel.setOrderCarId(carConditionId);
						ordermodel.setNoSale(onSale == 1);
						ordermodel.setOrderSystemType(orderSystemType);
						ordermodel.setOrderSystemCap(orderSystemTypeCap);
						ordermodel.setOrderPreview(orderPreviewUrl);
						ordermodel.setOrderNotice(orderNotice);
						ordermodel.setShareTitle(showTitle);
						ordermodel.setShareDes(showDes);
						ordermodel.setShareImg(showImg);
						// Compared ignoring case with the detection string resource; only a match
						// calls setIsLocal, with true.
						if (mContext.getResources().getString(R.string.detection)
								.equalsIgnoreCase(item.getString("order_order_source"))) {// 是否本地订单
							ordermodel.setIsLocal(true);
						}

						mOrderLocalList.add(ordermodel);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The whole page is reported as failed, but entries added before the error stay in
				// mOrderLocalList and still reach the listener alongside success false.
				mError = String.format(mContext.getString(R.string.parse_published_list_fail), mContext.getString(R.string.submit_check));
				return false;
			}

			return true;
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Skipped once a cancel path has set mInterrupt, so a cancelled task never reports a
		// result.
		if (!mInterrupt) {
			if (mCompleteResultListener != null) {
				mCompleteResultListener.onResult(result, mOrderLocalList,
						total, mError);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no result is
	 * delivered.
	 */
	public void onCancel() {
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
	 * Receives success, this page's orders, the total count as text and the error message, which
	 * is empty on success.
	 */
	public interface ICompleteResultListener {
		void onResult(boolean success, ArrayList<OrderModel> mOrderLocalList,
				String total, String error);
	}
}
