/*
 * Holds the order-info page of an inspection as a map of BaseInfo keyed by field name. onCreate
 * starts from the getDefInfo defaults, overlays any map passed in the Intent, then binds each key
 * to its view by position in the parallel arrays; edits in EditText fields are written back as
 * they happen. The car-source field is filled from CarFromActivity's result and also saved in
 * ConfigHelper. The host reads the map with getOrderInfoValues and checks isComplete.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import java.util.HashMap;

/**
 * 订单信息（检测表单的 "order_info" 页）：客户姓名、电话、车型、检测时间、检测地址、订单来源、车辆来源。
 * 检测时间和订单来源来自订单，只显示；其余可编辑。客户姓名和电话为必填。
 */
public class OrderDetailsActivity extends BaseActivity {
	public static final String ORDER_INFO = "order_info";

	/** 字段 key，同时是草稿和订单列表任务使用的 key */
	private static final String[] KEYS = { "order_user_name", "order_user_mobile", "order_car_name",
			"order_check_time", "order_check_address", "order_order_source", "order_car_from" };
	/**
	 * LABELS and VIEWS must keep the length and order of KEYS, since all three are read with the
	 * same index i.
	 */
	private static final int[] LABELS = { R.string.order_user_name, R.string.order_user_mobile, R.string.car_model,
			R.string.order_check_time, R.string.order_check_address, R.string.order_order_source,
			R.string.title_activity_car_from };
	/** 与 KEYS 对应的控件，EditText 可编辑，TextView 只显示 */
	private static final int[] VIEWS = { R.id.order_user_name_et, R.id.order_user_mobile_et, R.id.order_car_name_et,
			R.id.order_check_time_tv, R.id.order_check_address_et, R.id.order_order_source_tv, R.id.order_car_from_tv };
	/**
	 * Checked by isComplete; only the display string of each field is tested.
	 */
	private static final String[] REQUIRED = { "order_user_name", "order_user_mobile" };
	private static final int REQUEST_CAR_FROM = 1;

	private HashMap<String, BaseInfo> mDatas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		status = getIntent().getIntExtra("status", 0);
		// 草稿或订单中缺少的字段用默认值补齐
		mDatas = getDefInfo(this);
		HashMap<String, BaseInfo> values = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra(ORDER_INFO);
		if (values != null) {
			// putAll overwrites only the keys present in the passed map, so every KEYS entry still
			// has a BaseInfo, at least the empty default.
			mDatas.putAll(values);
		}

		((TextView) findViewById(R.id.order_number_tv)).setText(getString(R.string.order_number,
				getIntent().getStringExtra(CheckOrderActivity.ORDER_NUMBER_INFO)) + "  "
				+ getIntent().getStringExtra(EXTRA_CAR_PLATE));
		for (int i = 0; i < KEYS.length; i++) {
			final BaseInfo info = mDatas.get(KEYS[i]);
			final TextView view = (TextView) findViewById(VIEWS[i]);
			view.setText(info.getStrValue());
			shouldShowHintColor(info, view);
			// Only editable fields get a watcher; TextView fields are set by code, as in
			// onActivityResult for car source.
			if (view instanceof EditText) {
				view.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The value and the display string both get the trimmed text, so "  abc "
						// is stored as "abc".
						String text = s.toString().trim();
						info.setStrValue(text);
						info.setValue(text);
						shouldShowHintColor(info, view);
						isChange = true;
					}
				});
			}
		}
		if (getIntent().getBooleanExtra(EXTRA_IS_SUBMITTED, false)) {
			Utils.disableSubControls((LinearLayout) findViewById(R.id.order_details_layout));
		}
		findViewById(R.id.order_car_from_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(OrderDetailsActivity.this, CarFromActivity.class), REQUEST_CAR_FROM);
			}
		});
	}

	/**
	 * 车辆来源：城市、门店、顾问按检测类型和车牌记下（上传时读取），并作为 order_car_from
	 * （"城市,门店,门店名,顾问"）存进订单信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled result and a null Intent are all ignored.
		if (requestCode != REQUEST_CAR_FROM || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bundle from = data.getExtras();
		String city = from.getString(CarFromActivity.EXTRA_CITY_ID, "");
		String dept = from.getString(CarFromActivity.EXTRA_DEPT_ID, "");
		String deptName = from.getString(CarFromActivity.EXTRA_DEPT_NAME, "");
		String adviser = from.getString(CarFromActivity.EXTRA_ADVISER_ID, "");
		// The key is the inspection-type extra followed by the plate; type "A" and plate "X1" give
		// "AX1", and a missing extra is joined as the text "null".
		String key = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE) + getIntent().getStringExtra(EXTRA_CAR_PLATE);
		ConfigHelper ch = ConfigHelper.getInstance(this);
		ch.saveKey(ConfigHelper.CONFIG_CAR_FROM_CITY_ID + key, city);
		ch.saveKey(ConfigHelper.CONFIG_CAR_FROM_DEPT_ID + key, dept);
		ch.saveKey(ConfigHelper.CONFIG_CAR_FROM_DEPT_NAME + key, deptName);
		ch.saveKey(ConfigHelper.CONFIG_CAR_FROM_ADVISER_ID + key, adviser);
		BaseInfo info = mDatas.get("order_car_from");
		// The value keeps city id, department id, department name and adviser id comma-joined; the
		// display string joins the three names with spaces.
		info.setValue(city + "," + dept + "," + deptName + "," + adviser);
		info.setStrValue(from.getString("City_Name", "") + " " + from.getString("Dept_Name", "") + " "
				+ from.getString("Adviser_Name", ""));
		((TextView) findViewById(R.id.order_car_from_tv)).setText(info.getStrValue());
		isChange = true;
	}

	public HashMap<String, BaseInfo> getOrderInfoValues() {
		return mDatas;
	}

	public boolean isComplete() {
		for (String key : REQUIRED) {
			// Fails on a null or empty display string; text from edited fields has already been
			// trimmed.
			if (TextUtils.isEmpty(mDatas.get(key).getStrValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each call builds a new map of new BaseInfo objects with the label set and empty value and
	 * display strings, so callers can change it freely.
	 */
	public static HashMap<String, BaseInfo> getDefInfo(Context context) {
		HashMap<String, BaseInfo> defInfo = new HashMap<String, BaseInfo>();
		for (int i = 0; i < KEYS.length; i++) {
			defInfo.put(KEYS[i], new BaseInfo(KEYS[i], context.getString(LABELS[i]), "", ""));
		}
		return defInfo;
	}
}
