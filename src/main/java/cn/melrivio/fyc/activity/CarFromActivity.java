/*
 * Collects where a car came from as a city, a department and, for ordinary departments, an
 * adviser, and returns the choice to the calling activity as a result. Each choice opens
 * NewIndexSelectActivity through showAdapterDialog with its own request code, and onActivityResult
 * stores the picked id and label. The steps go in order: the department button acts only once a
 * city id is set, and the adviser button only once a department id is set. A new city clears the
 * department and adviser, and a new department clears the adviser. A city saved in ConfigHelper is
 * filled in on start.
 */
package cn.melrivio.fyc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.db.ExtendsDataBaseHelper;
import cn.melrivio.fyc.model.City;
import cn.melrivio.fyc.model.Province;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.HomeTitleLayout;

/**
 * 车源
 * 
 */
public class CarFromActivity extends Activity {
	private HomeTitleLayout mTitleLayout = null;
	private Button mCityBt = null;
	private Button mDeptBt = null;
	private Button mAdvisersBt = null;
	private EditText mOtherEt = null;
	private Button mSubmitBt = null;

	/**
	 * An empty string means not yet chosen; the submit checks and the department and adviser
	 * buttons test these fields with TextUtils.isEmpty.
	 */
	private String mCityId = "";
	private String mDeptId = "";
	private String mAdviserId = "";
	private String cityName = "";
	private String deptName = "";
	private String advisersName = "";

	/**
	 * These negative department ids need no adviser; OTHER_DEPT instead requires the free text in
	 * mOtherEt, which is sent back under EXTRA_DEPT_NAME.
	 */
	public static final String FINANCIAL_DEPT = "-2";// 专享金融代表
	public static final String GAC_DEPT = "-3";// GAC代表
	public static final String OTHER_DEPT = "-1";// 其他
	public static final String DEALER_DEPT = "-4";//经销商代表
	public static final String MARKET_DEPT = "-5";//市场代表

	public static final String EXTRA_CITY_ID = "city_id";
	public static final String EXTRA_DEPT_ID = "dept_id";

	public static final String EXTRA_DEPT_NAME = "dept_name";
	public static final String EXTRA_ADVISER_ID = "adviser_id";

	private Province selectedProvince = null;
	private City selectedCity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_from);
		initView();
		addListener();
		// 获取用户所在省份默认值
		int provinceId = ConfigHelper.getInstance(this).loadIntKey(
				ConfigHelper.CONFIG_KEY_USER_PROVINCE_ID, -1);
		if (provinceId != -1) {
			selectedProvince = ExtendsDataBaseHelper.getProvinceById(this,
					provinceId + "");
		}
		// 获取用户所在城市初始值
		int cityId = ConfigHelper.getInstance(this).loadIntKey(
				ConfigHelper.CONFIG_KEY_USER_CITY_ID, -1);
		if (cityId != -1) {
			selectedCity = ExtendsDataBaseHelper.getCityById(this, cityId + "");
		}
		// The default is applied only when both the province and the city are found; for example,
		// province "A" and city "B" give the label "A-B", and mCityId is set to the stored city
		// id.
		if (selectedProvince != null && selectedCity != null) {
			cityName = selectedProvince.getName() + "-" + selectedCity.getName();
			mCityId = cityId + "";
			mCityBt.setText(cityName);
			mDeptBt.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		mTitleLayout = (HomeTitleLayout) findViewById(R.id.title_layout);
		mTitleLayout.initUserStatus();
		mTitleLayout.setUserStatusVisibility(View.GONE);
		mTitleLayout.setTitle(getString(R.string.title_activity_car_from));
		mCityBt = (Button) findViewById(R.id.car_from_city_bt);
		mDeptBt = (Button) findViewById(R.id.car_from_dept_bt);
		mAdvisersBt = (Button) findViewById(R.id.car_from_dept_advisers_bt);
		mOtherEt = (EditText) findViewById(R.id.car_from_other_et);
		mSubmitBt = (Button) findViewById(R.id.car_from_submit_bt);
	}

	private void addListener() {
		mTitleLayout.setBackBtClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mCityBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the picker with data type "province" and no filters; its result comes back
				// under request code 65538 and sets the city.
				showAdapterDialog(
						"province",
						65538,
						getString(R.string.base_registered_province), "", "");
			}
		});
		mDeptBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignored until a city id is set, because the department list is filtered by that
				// city.
				if (!TextUtils.isEmpty(mCityId)) {
					showAdapterDialog(
					"dept",
					65539,
					getString(R.string.dept_list), mCityId, "");
				}
			}
		});
		mAdvisersBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(mDeptId)) {
					showAdapterDialog(
					"adviser",
					65540,
					getString(R.string.advisers_list), "", mDeptId);
				}
			}
		});
		mSubmitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.closeEditer(CarFromActivity.this);
				if (TextUtils.isEmpty(mCityId)) {
					Utils.showToast(CarFromActivity.this,
							R.string.please_select_car_source_city);
					return;
				}
				if (TextUtils.isEmpty(mDeptId)) {
					Utils.showToast(CarFromActivity.this,
							R.string.please_select_car_source_dept);
					return;
				}

				// An adviser is required only for departments other than the five special ids.
				if (!OTHER_DEPT.equals(mDeptId)
						&& !FINANCIAL_DEPT.equals(mDeptId)
						&& !GAC_DEPT.equals(mDeptId) 
						&& !MARKET_DEPT.equals(mDeptId) 
						&& !DEALER_DEPT.equals(mDeptId)
						&& TextUtils.isEmpty(mAdviserId)) {
					Utils.showToast(CarFromActivity.this,
							R.string.please_select_car_source_adviser);
					return;
				}
				String deptNameStr = "";
				// For OTHER_DEPT the trimmed free text must be non-empty; otherwise focus moves to
				// the field, an error is shown, and nothing is returned.
				if (OTHER_DEPT.equals(mDeptId)) {
					if (TextUtils.isEmpty(mOtherEt.getText().toString().trim())) {
						mOtherEt.requestFocus();
						mOtherEt.setError(getString(R.string.dept_input_error));
						return;
					}
					deptNameStr = mOtherEt.getText().toString().trim();
				}
				Intent intent = new Intent();
				intent.putExtra(EXTRA_CITY_ID, mCityId);
				intent.putExtra(EXTRA_DEPT_ID, mDeptId);
				// The display labels go back under literal keys; deptName is the picker's label,
				// even for OTHER_DEPT, where the typed text is sent separately.
				intent.putExtra("City_Name", cityName);
				intent.putExtra("Dept_Name", deptName);
				intent.putExtra("Adviser_Name",advisersName);
				if (!TextUtils.isEmpty(mAdviserId)){
					intent.putExtra(EXTRA_ADVISER_ID, mAdviserId);

				}
				if (OTHER_DEPT.equals(mDeptId)){

					intent.putExtra(EXTRA_DEPT_NAME, deptNameStr);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	/**
	 * Empty cityid or deptid values are left out of the bundle, so the picker receives only the
	 * filter that applies to that data type.
	 */
	private void showAdapterDialog(String dataType,int requestCode, String title, String
			cityid, String deptid) {
		Intent intent = new Intent(this, NewIndexSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("data_type", dataType);
		bundle.putString("title", title);
		if (!TextUtils.isEmpty(cityid)){
			bundle.putString("city_id", cityid);

		}
		if (!TextUtils.isEmpty(deptid)){
			bundle.putString("dep_id", deptid);

		}
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or data-less result changes nothing, so earlier choices stay.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == 65538) {
			if (data.hasExtra("str_value")){
				cityName = data.getStringExtra("str_value");
			}
			// If the picker sends no "value", the previous mCityId is kept while the label may
			// still change.
			if (data.hasExtra("value")){
				mCityId = data.getStringExtra("value");
			}
			mCityBt.setText(cityName);
			// A new city invalidates the department and adviser, so both are reset and the
			// department must be picked again.
			mDeptBt.setText(R.string.please_select_dept);
			mDeptBt.setVisibility(View.VISIBLE);
			mDeptId = "";
			if (mOtherEt.getVisibility() != View.GONE) {
				mOtherEt.setVisibility(View.GONE);
				mOtherEt.setText("");
			}
			if (mAdvisersBt.getVisibility() != View.GONE) {
				mAdvisersBt.setVisibility(View.GONE);
				mAdvisersBt.setText("");
			}
			mAdviserId = "";

		}
		if (requestCode == 65539) {
			if (data.hasExtra("str_value")){
				deptName = data.getStringExtra("str_value");
			}
			if (data.hasExtra("value")){
				mDeptId = data.getStringExtra("value");
			}
			mDeptBt.setText(deptName);

			// Special departments hide and clear the adviser, and OTHER_DEPT also shows the
			// free-text field; ordinary departments show the adviser button and hide that field.
			if (OTHER_DEPT.equals(mDeptId)
					|| FINANCIAL_DEPT.equals(mDeptId)
					|| GAC_DEPT.equals(mDeptId) || (MARKET_DEPT.equals(mDeptId)) || DEALER_DEPT.equals(mDeptId)) {
				if(OTHER_DEPT.equals(mDeptId)){
					mOtherEt.setVisibility(View.VISIBLE);
				}
				mAdvisersBt.setVisibility(View.GONE);
				mAdvisersBt.setText("");
				mAdviserId = "";
			} else {
				mAdvisersBt.setText(R.string.please_select_advisers);
				mAdvisersBt.setVisibility(View.VISIBLE);
				mOtherEt.setVisibility(View.GONE);
			}
			// Both branches end with no adviser and empty free text, so nothing from a previous
			// department carries over.
			mAdviserId = "";
			mOtherEt.setText("");
		}
		if (requestCode == 65540) {
			if (data.hasExtra("str_value")){
				advisersName = data.getStringExtra("str_value");
			}
			if (data.hasExtra("value")){
				mAdviserId = data.getStringExtra("value");
			}
			// The adviser label is shown as picked; submit then sends mAdviserId only when it is
			// non-empty.
			mAdvisersBt.setText(advisersName);
		}

	}

}
