/*
 * Collects one vehicle's base details (type, brand, series, model, colour, first registration and
 * manufacture dates, registration province and city, use), its second-page data (displacement and
 * unit, gearbox, mileage, dealer price, QR code) and its VIN. Each field lives in a BaseInfo
 * holding a key, a label, a value and a display string; onCreate fills these from serialized maps
 * in the intent or from defaults, then addListener draws every field and wires its view. Choices
 * come back through onActivityResult from a list picker, the camera, the album or the QR scanner,
 * and from date dialogs and VIN lookups. Callers read the state back through getBaseInfoValues and
 * getBaseCarTypeValues, which rebuild the maps from the fields, and check it with isComplete.
 */
package cn.melrivio.fyc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.db.ExtendsDataBaseHelper;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.listener.DialogItemClickListener.IItemClickListener;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.CarBrand;
import cn.melrivio.fyc.model.CarFamily;
import cn.melrivio.fyc.model.CarInfoConfig;
import cn.melrivio.fyc.model.CarType;
import cn.melrivio.fyc.model.CarVehicle;
import cn.melrivio.fyc.model.City;
import cn.melrivio.fyc.model.ConfigItem;
import cn.melrivio.fyc.model.GetDentifyVinModel;
import cn.melrivio.fyc.model.PriceParameterModel;
import cn.melrivio.fyc.model.Province;
import cn.melrivio.fyc.task.CarInfoVINTask;
import cn.melrivio.fyc.task.GetVinTask;
import cn.melrivio.fyc.task.IdentifyImageTask;
import cn.melrivio.fyc.task.IdentifyImageTask.IRepairListener;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CarInfoPopup;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for two views only, the VIN info button and the VIN photo icon;
 * every other view gets its own anonymous listener in addListener or addCarTypeListener.
 */
public class BaseUseInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Intent extra keys under which the caller passes the serialized first-page and second-page
	 * maps; a missing or empty map makes onCreate build default field objects instead.
	 */
	public static final String USE_INFO = "use_info";
	public static final String CAR_TYPE_INFO = "car_type_info";
	public static final int MAX_INPUT = 300;

	/**
	 * Request codes for startActivityForResult; every code must be distinct because
	 * onActivityResult routes each result solely by this number.
	 */
	private static final int REQUEST_REG_PROVINCE = 0X01;
	private static final int REQUEST_REG_CITY = 0X02;

	private static final int REQUEST_CAR_TYPE = 0X0A;
	private static final int REQUEST_CAR_BRAND = 0X0B;
	private static final int REQUEST_CAR_SERIES = 0X0C;

	private static final int REQUEST_CAR_MODEL = 0X0D;

	private static final int REQUEST_CODE_CAMERA = 0X0E;
	private static final int REQUEST_CODE_ALBUM = 0X0F;

	private static final int REQUEST_CAR_QR = 0X05;

	private LinearLayout parentLayout = null;
	private TextView mCarBrandTv = null;
	/**
	 * Filled from the database on the first brand click and then reused, since the click handler
	 * reloads only while the list is null or empty.
	 */
	private ArrayList<CarBrand> mCarBrandList = new ArrayList<CarBrand>();
	private BaseInfo mCarBrandDt = null;
	private LinearLayout mCarBrandLl = null;

	private TextView mCarTypeTv = null;
	private BaseInfo mCarTypeDt = null;
	private ArrayList<CarType> mCarTypes = new ArrayList<CarType>();

	private TextView mCarSeriesTv = null;
	private EditText mCarSeriesEt = null;
	private LinearLayout mCarSeriesLl = null;
	private LinearLayout mCarSeriesSalLl = null;

	private BaseInfo mCarSeriesDt = null;
	/**
	 * Rebuilt on every series click for the current brand, with a self-entry item of id -1
	 * appended last, so a returned position indexes this exact list.
	 */
	private ArrayList<CarFamily> mCarSeriesList = null;

	private TextView mCarModelTv = null;
	private LinearLayout mCarModelLl = null;
	private BaseInfo mCarModelDt = null;

	private EditText mCarModelEt = null;
	private LinearLayout mCarModeSalfLl = null;

	/**
	 * Models for the chosen brand and series; reloaded when a series is chosen, and the click
	 * handler loads it only while it is empty.
	 */
	private ArrayList<CarVehicle> mCarModelList = new ArrayList<CarVehicle>();

	private TextView mCarColorTv = null;
	private BaseInfo mCarColorDt = null;
	private EditText mCarColorNameEt = null;
	private BaseInfo mCarColorNameDt = null;
	private LinearLayout mCarColorLl = null;

	private TextView mFirstCarDateTv = null;
	private BaseInfo mFirstCarDateDt = null;
	private TextView mMakeCarDateTv = null;
	private BaseInfo mMakeCarDateDt = null;

	/**
	 * Milliseconds of the last picked or parsed date, clamped to the current time by both date
	 * dialogs.
	 */
	private long mFirstCarTime = 0;
	private BaseInfo mCarAgeDt = null;

	private TextView mRegProvinceTv = null;
	private BaseInfo mRegProvinceDt = null;
	private List<Province> mProvinceList = new ArrayList<Province>();
	/**
	 * Must be set before the city picker can open, because the city click handler returns at once
	 * while this is null.
	 */
	private Province selectedProvince = null;

	private TextView mRegCityTv = null;
	private LinearLayout mRegCityLl = null;
	private BaseInfo mRegCityDt = null;

	private List<City> mCityList = null;
	private City selectedCity = null;

	private TextView mCarUsefulTv = null;
	private BaseInfo mCarUsefulDt = null;

	/**
	 * First-page fields keyed by the DEFAULT constants; setDatas reads from it and
	 * getBaseInfoValues clears and refills it.
	 */
	private HashMap<String, BaseInfo> mDatas = new HashMap<String, BaseInfo>();

	// second page
	private EditText mDisplaceEt = null;
	private BaseInfo mDisplaceDt = null;
	private TextView mChangSpeedTypeTv = null;
	private BaseInfo mChangSpeedTypeDt = null;
	private EditText mKilometerEt = null;
	private BaseInfo mKilometerDt = null;
	private EditText mDealerEt = null;
	private BaseInfo mDealerDt = null;
	private ImageView mQrIv = null;
	private TextView mQrTv = null;
	private BaseInfo mQrDt = null;
	private LinearLayout mQrLl = null;
	/**
	 * Second-page fields keyed by the DEFAULT.CarType constants, read by setDatasCarType and
	 * refilled by getBaseCarTypeValues.
	 */
	private HashMap<String, BaseInfo> mDatasCarType = new HashMap<String, BaseInfo>();
	private EditText mCarVinEt = null;
	private String mCarVin;
	/**
	 * VIN lookup task; onDestroy cancels it so a late result is not shown on a closed screen.
	 */
	private GetVinTask mGetVinTask = null;
	private CarInfoVINTask mCarInfoVinTask = null;
	private TextView mDisplaceLTv = null;
	private TextView mDisplaceTTv = null;
	private BaseInfo mDisplaceUnitDt = null;
	/**
	 * When true, onCreate disables every control under the root layout and several redraw steps
	 * skip their colour changes.
	 */
	private boolean isSubmitted = false;
	/**
	 * Set by isComplete to the number of failed checks, so a caller can tell how many fields still
	 * need input.
	 */
	public int position = 0;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat mMakeCardf = new SimpleDateFormat("yyyy-MM");
	private DatePickerDialog mFirstCarDialog = null;
	private DatePickerDialog mDatePicker = null;
	/**
	 * VIN format flag kept by MyVinChangeWatch; isComplete rejects the form while it is false,
	 * even when the box is not empty.
	 */
	private boolean isTrue = true;
	private Animation mShowAnimation;
	/**
	 * Check type from the intent; initCarTypeView shows the QR row only for the value "5".
	 */
	private String mChecktype = "";
	/**
	 * Message codes handled by the handler at the end of the class: success carries a config list,
	 * failure an error text.
	 */
	private static final int GET_VIN_SUCCESS = 0X1000;
	private static final int GET_VIN_FAILED = 0X1001;
	/**
	 * Candidate configurations from a VIN lookup, with index holding the one the user picked, so
	 * later calls reuse that choice.
	 */
	private ArrayList<ConfigItem> items;
	private CarInfoPopup popup;
	/**
	 * Raised by the VIN watcher when the user changes the VIN away from mCarVin, and read through
	 * isUseTrue.
	 */
	private boolean isVinTrue = false;
	/**
	 * Passed to the price model by getPriceValue and then reset to true; editing the first
	 * registration date, mileage, region or model clears it first.
	 */
	private boolean isPricChuang=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_car_info);
		if (getIntent().hasExtra(USE_INFO))
			mDatas = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra(USE_INFO);
		if (getIntent().hasExtra(CAR_TYPE_INFO))
			mDatasCarType = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra(CAR_TYPE_INFO);
		if (getIntent().hasExtra("vin"))
			mCarVin = getIntent().getStringExtra("vin");
		if (getIntent().hasExtra("infoNumber")) {
			mInfoNumber = getIntent().getStringExtra("infoNumber");
		}
		isSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		status = getIntent().getIntExtra("status", 0);
		mChecktype = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);
		initView();

		// An empty or missing map means a new form: initDatas builds blank fields, while setDatas
		// adopts the objects from the map so later edits change them in place.
		if (mDatas == null || mDatas.size() == 0)
			initDatas();
		else
			setDatas();

		if (mDatasCarType == null || mDatasCarType.size() == 0)
			initDatasCarType();
		else
			setDatasCarType();

		addListener();
		// Runs after addListener so every view exists and is wired before the whole subtree is
		// disabled for a submitted record.
		if (isSubmitted)
			Utils.disableSubControls(parentLayout);

		// Lets another screen push a plate and VIN pair into this form while it is alive;
		// onDestroy unregisters it.
		Utils.registerAppReceiver(this, vinReceiver, new IntentFilter("cn.melrivio.fyc.vin"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("check", "onResume-Use");
	}

	private BroadcastReceiver vinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast is applied only when it carries both car_plate and car_vin, though only
			// the VIN is used; setting the text runs MyVinChangeWatch, which validates and
			// upper-cases it.
			if (null == intent)
				return;
			String action = intent.getAction();
			if (action.equals("cn.melrivio.fyc.vin")) {
				if (intent.hasExtra("car_plate") && intent.hasExtra("car_vin")) {
					mCarVin = intent.getStringExtra("car_vin");
					mCarVinEt.setText(mCarVin);
				}
			}
		}
	};

	/**
	 * Setting the text runs MyVinChangeWatch; since mCarVin already equals the new text, the
	 * watcher does not flag a change for it.
	 */
	public void resetCarVin(String vin) {
		mCarVin = vin;
		mCarVinEt.setText(mCarVin);
	}

	/**
	 * Looks up the first-page views and shows the VIN from the intent; initCarTypeView then finds
	 * the second-page views, and all of them must exist before addListener runs.
	 */
	private void initView() {
		parentLayout = (LinearLayout) findViewById(R.id.base_car_info_layout);
		mCarVinEt = (EditText) findViewById(R.id.base_car_vin_et);
		mCarVinEt.setText(mCarVin);
		mCarVinEt.addTextChangedListener(new MyVinChangeWatch());
		findViewById(R.id.base_car_vin_photo_iv).setOnClickListener(this);
		findViewById(R.id.base_car_info_tv).setOnClickListener(this);

		// 车辆类型
		mCarBrandLl = (LinearLayout) findViewById(R.id.base_car_brand_ll);
		mCarBrandTv = (TextView) findViewById(R.id.base_car_brand_tv);

		mCarSeriesTv = (TextView) findViewById(R.id.base_car_series_tv);
		mCarSeriesEt = (EditText) findViewById(R.id.base_car_series_self_et);
		mCarSeriesLl = (LinearLayout) findViewById(R.id.base_car_series_ll);

		mCarModelTv = (TextView) findViewById(R.id.base_car_model_tv);
		mCarModelLl = (LinearLayout) findViewById(R.id.base_car_model_ll);
		mCarModelEt = (EditText) findViewById(R.id.base_car_model_self_et);

		mCarSeriesSalLl = (LinearLayout) findViewById(R.id.base_car_series_self_ll);
		mCarModeSalfLl = (LinearLayout) findViewById(R.id.base_car_model_self_ll);

		mRegProvinceTv = (TextView) findViewById(R.id.base_reg_addr_province_tv);
		mRegCityTv = (TextView) findViewById(R.id.base_reg_addr_city_tv);
		mRegCityLl = (LinearLayout) findViewById(R.id.base_reg_addr_city_ll);
		mCarColorTv = (TextView) findViewById(R.id.base_car_color_tv);
		mCarColorLl = (LinearLayout) findViewById(R.id.base_car_color_self_ll);
		mCarColorNameEt = (EditText) findViewById(R.id.base_car_color_et);
		mCarUsefulTv = (TextView) findViewById(R.id.base_car_poperty_tv);
		mFirstCarDateTv = (TextView) findViewById(R.id.base_first_card_time_tv);
		mMakeCarDateTv = (TextView) findViewById(R.id.base_make_card_time_tv);
		mCarTypeTv = (TextView) findViewById(R.id.base_car_type_tv);
		TextView sub_title = (TextView) findViewById(R.id.title_tv);
		sub_title.setText(getString(R.string.base_use_info_subtitle));
		initCarTypeView();
	}

	/**
	 * Item 0 opens the in-app camera and any other item opens the system content picker for
	 * images; the results come back under REQUEST_CODE_CAMERA and REQUEST_CODE_ALBUM.
	 */
	private void showSelectPhotoDialog() {
		Utils.showAlertDialog(context, R.string.select, R.array.photo_entries,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent();
							intent.setClass(BaseUseInfoActivity.this, CameraActivity.class);
							startActivityForResult(intent, REQUEST_CODE_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_CODE_ALBUM);
						}
					}
				});
	}

	/**
	 * Photo recognition task; a new one starts only when there is none, or the last one is
	 * cancelled or finished, so a second photo taken meanwhile is not sent.
	 */
	private IdentifyImageTask mIdentifyTask = null;

	/**
	 * Copies displacement, gearbox, type, brand, series and model ids and captions from a
	 * looked-up configuration into the existing field objects, hides the self-entered model row,
	 * then runs addListener so every view shows the new values.
	 */
	private void setDataByVIN(ConfigItem info) {

		if (mCarModeSalfLl.getVisibility() == View.VISIBLE) {
			mCarModeSalfLl.setVisibility(View.GONE);
			mCarModelEt.setText("");
		}

		mDisplaceDt.setValue(info.getDisplacement());
		mDisplaceDt.setStrValue(info.getDisplacement());
		mChangSpeedTypeDt.setValue(info.getGearbox_type());
		mChangSpeedTypeDt.setStrValue(info.getGearbox_type_caption());
		// 车型
		mCarTypeDt.setValue(info.getType_id());
		mCarTypeDt.setStrValue(info.getType_id_caption());
		// 品牌
		mCarBrandDt.setValue(info.getBrand_id());
		mCarBrandDt.setStrValue(info.getBrand_id_caption());
		// 车系
		mCarSeriesDt.setValue(info.getSeries_id());
		mCarSeriesDt.setStrValue(info.getSeries_id_caption());
		// 车型
		mCarModelDt.setValue(info.getModel_id());
		mCarModelDt.setStrValue(info.getModel_id_caption());
		addListener();
	}

	/**
	 * Position of the configuration the user picked from a VIN list; -1 means none, and the VIN
	 * watcher resets it whenever the VIN is edited.
	 */
	private int index = -1;

	/**
	 * Returns the only candidate when there is one, the picked one when several exist and a choice
	 * was made, and null otherwise, including when several exist but none was picked.
	 */
	public ConfigItem getCarInfoVin() {
		if (items == null || items.size() <= 0) {
			return null;
		} else if (items.size() == 1) {
			return items.get(0);
		} else if (index != -1) {
			return items.get(index);
		}
		return null;
	}

	/**
	 * Builds price query parameters from the form. The first registration date splits at dashes,
	 * so "2015-06-12" gives year "2015" and month "06", and a value without a dash is taken whole
	 * as the year. Mileage is divided by 10000 and formatted with the default locale, so "35000"
	 * becomes "3.5". A number that does not parse leaves the mileage empty.
	 */
	public PriceParameterModel getPriceValue() {
		String registerYear = "";
		String registerMon = "";
		String pricCityId = "";
		String pricModelId = "";
		String pricKilemeter = "";
		String pricProvinceId = "";
		if (!TextUtils.isEmpty(mFirstCarDateDt.getStrValue())) {
			if (mFirstCarDateDt.getStrValue().contains("-")) {
				String[] car = mFirstCarDateDt.getStrValue().split("-");
				registerYear = car[0];
				registerMon = car[1];
			} else {
				registerYear = mFirstCarDateDt.getStrValue();
			}

		}
		if (!TextUtils.isEmpty(mRegCityDt.getValue())) {
			pricCityId = mRegCityDt.getValue();
		}
		if (!TextUtils.isEmpty(mCarModelDt.getValue())) {
			pricModelId = mCarModelDt.getValue();
		}
		if (!TextUtils.isEmpty(mKilometerDt.getStrValue())) {
			float decKilem;
			DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
			try {
				decKilem = Float.valueOf(mKilometerDt.getStrValue()) / 10000;
				df.setMaximumFractionDigits(5);
				pricKilemeter = df.format(decKilem);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(mRegProvinceDt.getValue())) {
			pricProvinceId = mRegProvinceDt.getValue();
		}
		PriceParameterModel pricParameterModel = new PriceParameterModel(registerYear, registerMon, pricCityId,
				pricModelId, pricKilemeter, pricProvinceId);
		// Hands over the current flag and resets it to true, so only the first call after an edit
		// reports false.
		pricParameterModel.setChuang(isPricChuang);
		isPricChuang=true;
		return pricParameterModel;
	}

	/**
	 * Labels each candidate by its brand caption; picking one applies it at once and stores its
	 * position in index for getCarInfoVin and the handler.
	 */
	private void showVinSelectDialog(final ArrayList<ConfigItem> datas) {
		ArrayList<CharSequence> items = new ArrayList<CharSequence>();
		for (ConfigItem data : datas) {
			items.add(data.getBrand_caption());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.get_vin_message_dialog_title);
		builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDataByVIN(datas.get(which));
				index = which;
			}
		});
		builder.create().show();
	}

	/**
	 * Picking an entry opens a popup with that entry's details over the form; the same index field
	 * is shared with the config list above.
	 */
	private void showCarVinSelectDialog(final ArrayList<CarInfoConfig> datas) {
		ArrayList<CharSequence> items = new ArrayList<CharSequence>();
		for (CarInfoConfig data : datas) {
			items.add(data.getBrand_caption());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.get_vin_message_dialog_title);

		builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				popup = new CarInfoPopup(context, datas, which);
				popup.showPop(parentLayout);

				index = which;
			}
		});
		builder.create().show();
	}

	/**
	 * Finds the second-page views; the QR row stays visible only for check type "5" and is hidden
	 * for any other type.
	 */
	private void initCarTypeView() {
		mDisplaceEt = (EditText) findViewById(R.id.base_displace_et);
		mKilometerEt = (EditText) findViewById(R.id.base_kilometer_et);
		mDealerEt = (EditText) findViewById(R.id.base_car_dealer_pric_et);
		mChangSpeedTypeTv = (TextView) findViewById(R.id.base_change_speed_type_tv);
		mDisplaceLTv = (TextView) findViewById(R.id.base_displace_unitL_tv);
		mDisplaceTTv = (TextView) findViewById(R.id.base_displace_unitT_tv);
		mQrLl = (LinearLayout) findViewById(R.id.base_car_qr_ll);
		mQrTv = (TextView) findViewById(R.id.base_qr_code_tv);
		mQrIv = (ImageView) findViewById(R.id.scanning_iv);
		if (mChecktype.equals("5")) {
			mQrLl.setVisibility(View.VISIBLE);
		} else {
			mQrLl.setVisibility(View.GONE);
		}
	}

	/** Init car info in first page */
	private void initDatas() {
		mCarBrandDt = new BaseInfo(DEFAULT.CAR_BRAND, getString(R.string.car_brand), "", "");
		mCarSeriesDt = new BaseInfo(DEFAULT.CAR_SERIES, getString(R.string.car_series), "", "");
		mCarModelDt = new BaseInfo(DEFAULT.CAR_MODEL, getString(R.string.car_model), "", "");
		mCarColorDt = new BaseInfo(DEFAULT.COLOR, getString(R.string.base_car_color), "", "");
		mCarColorNameDt = new BaseInfo(DEFAULT.COLOR_NAME, getString(R.string.base_car_color), "", "");
		// 首次上牌日期
		mFirstCarDateDt = new BaseInfo(DEFAULT.CARD_TIME, getString(R.string.base_first_card_time), "", "");
		// 首次出厂日期
		mMakeCarDateDt = new BaseInfo(DEFAULT.MAKE_DATE, getString(R.string.base_first_factory_time), "", "");
		mCarAgeDt = new BaseInfo(DEFAULT.CAR_AGE, getString(R.string.base_car_age), "", "");
		mRegProvinceDt = new BaseInfo(DEFAULT.REG_PROVINCE, getString(R.string.base_registered_province), "", "");
		mRegCityDt = new BaseInfo(DEFAULT.REG_CITY, getString(R.string.base_registered_city), "", "");
		mCarUsefulDt = new BaseInfo(DEFAULT.CAR_USEFUL, getString(R.string.base_car_poperty),
				getArrDefStr(R.array.car_useful_values, 0), getArrDefStr(R.array.car_useful_strValues, 0));
		// 车型
		mCarTypeDt = new BaseInfo(DEFAULT.CAR_TYPE, getString(R.string.car_type), "", "");
		int provinceId = ConfigHelper.getInstance(context).loadIntKey(ConfigHelper.CONFIG_KEY_USER_PROVINCE_ID, -1);
		if (provinceId != -1) {
			selectedProvince = ExtendsDataBaseHelper.getProvinceById(context, provinceId + "");
			mRegProvinceDt.setStrValue(selectedProvince.getName());
			mRegProvinceDt.setValue(selectedProvince.getId() + "");
		}
		int cityId = ConfigHelper.getInstance(context).loadIntKey(ConfigHelper.CONFIG_KEY_USER_CITY_ID, -1);
		if (cityId != -1) {
			selectedCity = ExtendsDataBaseHelper.getCityById(context, cityId + "");
			mRegCityDt.setStrValue(selectedCity.getName());
			mRegCityDt.setValue(selectedCity.getId() + "");
		}

	}

	/** Display car info in first page */
	private void setDatas() {
		mCarTypeDt = get(DEFAULT.CAR_TYPE);
		mCarBrandDt = get(DEFAULT.CAR_BRAND);
		mCarSeriesDt = get(DEFAULT.CAR_SERIES);
		mCarModelDt = get(DEFAULT.CAR_MODEL);
		mCarColorDt = get(DEFAULT.COLOR);
		mCarColorNameDt = get(DEFAULT.COLOR_NAME);
		mFirstCarDateDt = get(DEFAULT.CARD_TIME);
		mMakeCarDateDt = get(DEFAULT.MAKE_DATE);
		mCarAgeDt = get(DEFAULT.CAR_AGE);
		mRegProvinceDt = get(DEFAULT.REG_PROVINCE);
		mRegCityDt = get(DEFAULT.REG_CITY);
		mCarUsefulDt = get(DEFAULT.CAR_USEFUL);
		if (!isSubmitted) {
			if (!TextUtils.isEmpty(mRegProvinceDt.getValue())) {
				selectedProvince = new Province(Integer.parseInt(mRegProvinceDt.getValue()), mRegProvinceDt
						.getStrValue(), "");
			}
			if (selectedProvince != null) {
				if (!TextUtils.isEmpty(mRegCityDt.getValue())) {
					selectedCity = new City(Integer.parseInt(mRegCityDt.getValue()), mRegCityDt.getStrValue(),
							selectedProvince.getId(), "");
				}
			}
			try {
				if (mFirstCarDateDt != null && !TextUtils.isEmpty(mFirstCarDateDt.getStrValue())) {
					// The stored date may use year and month characters instead of dashes;
					// replacing them lets "2015年06月12" parse as "2015-06-12". A failed parse is
					// only logged and leaves mFirstCarTime unchanged.
					String tmp=mFirstCarDateDt.getStrValue().replace("年","-").replace("月","-");
					mFirstCarTime = sdf.parse(tmp).getTime();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns an empty string for a blank VIN, while getBrand below returns null for a blank
	 * brand.
	 */
	public String getVin() {
		if (!TextUtils.isEmpty(mCarVinEt.getText())) {
			return mCarVinEt.getText().toString();
		} else {
			return "";
		}
	}

	public String getBrand() {
		if (!TextUtils.isEmpty(mCarBrandTv.getText())) {
			return mCarBrandTv.getText().toString();
		} else {
			return null;
		}
	}

	/** Init car info in second page */
	private void initDatasCarType() {
		mDisplaceDt = new BaseInfo(DEFAULT.CarType.DISPLACE, getString(R.string.base_displace), "", "");
		mChangSpeedTypeDt = new BaseInfo(DEFAULT.CarType.CHANGE_SPEED_TYPE, getString(R.string.base_change_speed_type),
				"", "");
		mKilometerDt = new BaseInfo(DEFAULT.CarType.KILEMETER, getString(R.string.base_kilometer), "", "");
		mDealerDt = new BaseInfo(DEFAULT.CarType.DEALER_PRICE, getString(R.string.base_car_dealer_price), "", "");
		mDisplaceUnitDt = new BaseInfo(DEFAULT.CarType.DISPLACE_UNTI, getString(R.string.base_displace_unit_naem), "1",
				"");
		mQrDt = new BaseInfo(DEFAULT.CarType.LINK_QR, getString(R.string.base_qr_code), "", "");
	}

	/** Display car info in second page */
	private void setDatasCarType() {
		mDisplaceDt = get(DEFAULT.CarType.DISPLACE);
		mChangSpeedTypeDt = get(DEFAULT.CarType.CHANGE_SPEED_TYPE);
		mKilometerDt = get(DEFAULT.CarType.KILEMETER);
		mDealerDt = get(DEFAULT.CarType.DEALER_PRICE);
		mQrDt = get(DEFAULT.CarType.LINK_QR);
		mDisplaceUnitDt = get(DEFAULT.CarType.DISPLACE_UNTI);
	}

	/** Set listener to car info */
	private void addListener() {
		// 车型
		if (mCarTypeDt != null) {
			shouldShowHintColor(mCarTypeDt, mCarTypeTv);
			mCarTypeTv.setText(mCarTypeDt.getStrValue());
			mCarTypeTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCarTypes == null || mCarTypes.size() == 0) {
						// Vehicle types are loaded on the first click and cached for later clicks.
						mCarTypes = Utils.getCarType(context);
					}
					showAdapterDialog(mCarTypes, "carType", REQUEST_CAR_TYPE, mCarTypeDt.getStrKey());
				}
			});
		}

		if (mCarBrandDt != null) {
			shouldShowHintColor(mCarBrandDt, mCarBrandTv);
			// The brand row appears once a type is chosen or a brand is already stored, as with a
			// record loaded from the intent.
			if (!TextUtils.isEmpty(mCarTypeDt.getValue()) || !TextUtils.isEmpty(mCarBrandDt.getValue()))
				mCarBrandLl.setVisibility(View.VISIBLE);

			mCarBrandTv.setText(mCarBrandDt.getStrValue());
			mCarBrandTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCarBrandList == null || mCarBrandList.size() == 0) {
						mCarBrandList = ExtendsDataBaseHelper.getAllCarBrand(context);
					}
					showAdapterDialog(mCarBrandList, "carBrand", REQUEST_CAR_BRAND, mCarBrandDt.getStrKey());
				}
			});
		}

		if (mCarSeriesDt != null) {
			shouldShowHintColor(mCarSeriesDt, mCarSeriesTv);
			if (!TextUtils.isEmpty(mCarBrandDt.getValue()))
				mCarSeriesLl.setVisibility(View.VISIBLE);
			// Series value "-1" is the self-entry choice: the picker label reads as
			// input-by-myself and the typed name sits in the edit box below it.
			if (mCarSeriesDt.getValue().equals("-1")) {
				mCarSeriesSalLl.setVisibility(View.VISIBLE);
				mCarSeriesTv.setText(getString(R.string.car_model_input_myself));
				mCarSeriesEt.setText(mCarSeriesDt.getStrValue());
				shouldShowHintColor(mCarSeriesDt, mCarSeriesEt);
			} else {
				mCarSeriesSalLl.setVisibility(View.GONE);
				// Trims the name and removes any literal backslash-N text from the database
				// caption before showing it.
				mCarSeriesTv.setText(mCarSeriesDt.getStrValue().trim().replace("\\N",""));
			}
			if (!isSubmitted) {
				// A display string equal to the series placeholder caption is drawn in the lighter
				// gray, so default records show as unfilled.
				if (mCarSeriesDt.getStrValue().equals(getString(R.string.car_series)))
					mCarSeriesTv.setTextColor(getResources().getColor(R.color.gray_font));
				else
					mCarSeriesTv.setTextColor(getResources().getColor(R.color.gray_new_font));
			}
			mCarSeriesTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a brand id there is nothing to list, so the click is ignored.
					if (TextUtils.isEmpty(mCarBrandDt.getValue()))
						return;
					mCarSeriesList = ExtendsDataBaseHelper.getCarFamily(context,
							Integer.parseInt(mCarBrandDt.getValue()));

					// The self-entry item with id -1 goes last, so picking it is seen in
					// onActivityResult by that id.
					mCarSeriesList.add(mCarSeriesList.size(), new CarFamily(-1, 0, 0, getString(R.string.car_model_input_myself), "input_self", ""));
					showAdapterDialog(mCarSeriesList, "carFamily", REQUEST_CAR_SERIES, mCarSeriesDt.getStrKey());
				}
			});
			mCarSeriesEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// A typed series name is stored only as the display string; its value stays
					// "-1", set when the self-entry item was picked.
					mCarSeriesDt.setStrValue(s.toString().trim());
					if (TextUtils.isEmpty(s.toString()))
						showHint(mCarModelEt, true);
					isChange = true;
				}
			});
		}

		if (mCarModelDt != null) {
			shouldShowHintColor(mCarModelDt, mCarModelTv);
			// "GONE" is the display string onActivityResult sets when a chosen series has no
			// models, and it keeps the model row hidden on later redraws.
			if ("GONE".equals(mCarModelDt.getStrValue())) {
				mCarModelLl.setVisibility(View.GONE);
			} else {
				// The model row shows once a series name exists or the self-entered series is
				// chosen.
				if (!TextUtils.isEmpty(mCarSeriesDt.getStrValue()) || mCarSeriesDt.getValue().equals("-1"))
					mCarModelLl.setVisibility(View.VISIBLE);
				else
					mCarModelLl.setVisibility(View.GONE);

				if (mCarModelDt.getValue().equals("-1")) {
					mCarModelTv.setText(R.string.car_model_input_myself);
					mCarModeSalfLl.setVisibility(View.VISIBLE);
					mCarModelEt.setText(mCarModelDt.getStrValue());
					shouldShowHintColor(mCarModelDt, mCarModelEt);
				} else {
					mCarModelTv.setText(mCarModelDt.getStrValue().trim().replace("\\N",""));
				}

				if (!isSubmitted) {
					if (mCarModelDt.getStrValue().equals(getString(R.string.car_model))) {
						mCarModelTv.setTextColor(getResources().getColor(R.color.gray_font));
					} else {
						mCarModelTv.setTextColor(getResources().getColor(R.color.gray_new_font));
					}
				}
				mCarModelTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(mCarSeriesDt.getValue()))
							return;
						// The cached list is reused; picking a series in onActivityResult replaces
						// it with that series' models, so this load runs only when the list is
						// empty.
						if (mCarModelList == null || mCarModelList.size() == 0) {
							mCarModelList = ExtendsDataBaseHelper.getCarVehicle(context,
									Integer.parseInt(mCarBrandDt.getValue()), Integer.parseInt(mCarSeriesDt.getValue()));
							CarVehicle vehicle = new CarVehicle(-1, 0, 0, 0, getString(R.string.car_model_input_myself), "");
							mCarModelList.add(mCarModelList.size(),vehicle);
						}
						showAdapterDialog(mCarModelList, "carVehicle", REQUEST_CAR_MODEL, mCarModelDt.getStrKey());
					}
				});
			}
		}

		mCarModelEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A typed model name is stored as the display string only; the value keeps the
				// "-1" set by the self-entry choice.
				mCarModelDt.setStrValue(s.toString().trim());
				if (TextUtils.isEmpty(s.toString()))
					showHint(mCarModelEt, true);
				isChange = true;
			}
		});

		if (mCarColorDt != null) {
			shouldShowHintColor(mCarColorDt, mCarColorTv);
			mCarColorTv.setText(mCarColorDt.getStrValue());
			// Colour value "99" is the custom colour, which shows the free-text colour name row.
			if (mCarColorDt.getValue().equals("99")) {
				mCarColorLl.setVisibility(View.VISIBLE);
			} else {
				mCarColorLl.setVisibility(View.GONE);
			}
			mCarColorTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSelectDialog(v, mCarColorDt.getStrKey(), R.array.car_color_strValues,
							new IItemClickListener() {

								@Override
								public void onItemClick(int which) {
									// True when the picked colour equals the colour already
									// stored, so picking custom colour again keeps the typed name,
									// while switching into it from another colour clears the name.
									boolean isColorFormat99 = getArrDefStr(R.array.car_color_values, which).equals(
											mCarColorDt.getValue());

									mCarColorDt.setStrValue(getArrDefStr(R.array.car_color_strValues, which));
									mCarColorDt.setValue(getArrDefStr(R.array.car_color_values, which));
									mCarColorTv.setText(mCarColorDt.getStrValue());
									isChange = true;
									if ("99".equals(mCarColorDt.getValue())) {// 自定义颜色
										shouldShowHintColor(mCarColorNameDt, mCarColorNameEt);
										mCarColorLl.setVisibility(View.VISIBLE);
										if (!isColorFormat99) {
											mCarColorNameDt.setValue("");
											mCarColorNameDt.setStrValue("");
											mCarColorNameEt.setText("");
										}
									} else {
										showHint(mCarColorTv, false);

										mCarColorLl.setVisibility(View.GONE);
									}
								}
							});
				}
			});
		}

		if (mCarColorNameDt != null) {
			shouldShowHintColor(mCarColorNameDt, mCarColorNameEt);
			mCarColorNameEt.setText(mCarColorNameDt.getStrValue());
			mCarColorNameEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String tmp = s.toString();
					mCarColorNameDt.setStrValue(tmp);
					// The typed colour name is stored as both value and display string.
					mCarColorNameDt.setValue(tmp);
					shouldShowHintColor(mCarColorNameDt, mCarColorNameEt);
					isChange = true;
				}
			});
		}

		if (mMakeCarDateDt != null) {
			if (!TextUtils.isEmpty(mMakeCarDateDt.getStrValue())) {
				mMakeCarDateTv.setText(mMakeCarDateDt.getStrValue());
			} else {
				shouldShowHintColor(mMakeCarDateDt, mMakeCarDateTv);
			}
			if (!isSubmitted) {
				// Colours the manufacture date red when it falls after the first registration
				// date; submitted records keep their colours.
				IsCarDate(mFirstCarDateDt.getStrValue(), mMakeCarDateDt.getStrValue(), mMakeCarDateTv);
			}
			mMakeCarDateTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// showDate creates and shows the dialog first, so its DatePicker can be found
					// in the window's view tree and adjusted. The latest date allowed is the first
					// registration date when one with a dash exists, otherwise now. A stored
					// "2014-03" opens the picker at year 2014, month index 2, day 1, since months
					// count from zero.
					showDate();
					DatePicker mDatePicker1 = findDatePicker((ViewGroup) mDatePicker.getWindow().getDecorView());
					mDatePicker1.setCalendarViewShown(false);
					if (mDatePicker1 != null) {
						if (!TextUtils.isEmpty(mFirstCarDateDt.getStrValue())&&mFirstCarDateDt.getStrValue().contains(
								"-")) {
							mDatePicker1.setMaxDate(Utils.dataOne(mFirstCarDateDt.getStrValue()));
						} else {
							mDatePicker1.setMaxDate(System.currentTimeMillis());
						}

						if (!TextUtils.isEmpty(mMakeCarDateDt.getStrValue())
								&& mMakeCarDateDt.getStrValue().contains("-")) {
							String[] time = mMakeCarDateDt.getStrValue().split("-");
							mDatePicker1.init(Integer.valueOf(time[0]), Integer.valueOf(time[1]) - 1, 1, null);
						} else {
							if (!TextUtils.isEmpty(mFirstCarDateDt.getStrValue())
									&& mFirstCarDateDt.getStrValue().contains("-")) {
								String[] time = mFirstCarDateDt.getStrValue().split("-");
								mDatePicker1.init(Integer.valueOf(time[0]), Integer.valueOf(time[1]) - 1, 1, null);
							}
						}
						// On newer platforms all picker parts are disabled and then the year and
						// month spinners re-enabled and the day spinner hidden, by walking the
						// picker's inner child layout.
						if (Utils.hasHoneycomb()) {
							Utils.disableSubControls(mDatePicker1);// 不可编辑
							((ViewGroup) ((ViewGroup) mDatePicker1.getChildAt(0)).getChildAt(0)).getChildAt(0).setEnabled(
									true);// 可编辑年份
							((ViewGroup) ((ViewGroup) mDatePicker1.getChildAt(0)).getChildAt(0)).getChildAt(1).setEnabled(
									true);// 可编辑月份
							((ViewGroup) ((ViewGroup) mDatePicker1.getChildAt(0)).getChildAt(0)).getChildAt(2)
									.setVisibility(View.GONE);// 不可编辑天
						} else {
							((ViewGroup) mDatePicker1.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
						}
					}

				}
			});
		}
		if (mFirstCarDateDt != null) {
			shouldShowHintColor(mFirstCarDateDt, mFirstCarDateTv);
			mFirstCarDateTv.setText(mFirstCarDateDt.getStrValue());
			mFirstCarDateTv.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Opens the first registration dialog capped at today and positioned on the
					// stored date, so "2015-06-12" opens at 2015, month index 5, day 12; without
					// one it starts from the manufacture month. Opening the dialog already marks
					// the form changed and clears the price flag.
					showDateDialog(1);
					DatePicker mDatePicker1 = findDatePicker((ViewGroup) mFirstCarDialog.getWindow().getDecorView());
					mDatePicker1.setCalendarViewShown(false);
					if (mDatePicker1 != null) {
						mDatePicker1.setMaxDate(System.currentTimeMillis());
						if (!TextUtils.isEmpty(mFirstCarDateDt.getStrValue())
								&& mFirstCarDateDt.getStrValue().contains("-")) {
							String[] time = mFirstCarDateDt.getStrValue().split("-");
							mDatePicker1.init(Integer.valueOf(time[0]), Integer.valueOf(time[1]) - 1, Integer
									.valueOf(time[2]), null);
						} else {
							if (!TextUtils.isEmpty(mMakeCarDateDt.getStrValue())
									&& mMakeCarDateDt.getStrValue().contains("-")) {
								String[] time = mMakeCarDateDt.getStrValue().split("-");
								mDatePicker1.init(Integer.valueOf(time[0]), Integer.valueOf(time[1]) - 1, 1, null);
							}
						}
						if (Utils.hasHoneycomb()) {
							Utils.disableSubControls(mDatePicker1);// 不可编辑
							((ViewGroup) ((ViewGroup) mDatePicker1.getChildAt(0)).getChildAt(0)).getChildAt(0).setEnabled(
									true);// 可编辑年份
							((ViewGroup) ((ViewGroup) mDatePicker1.getChildAt(0)).getChildAt(0)).getChildAt(1).setEnabled(
									true);// 可编辑月份
							((ViewGroup) ((ViewGroup) mDatePicker1.getChildAt(0)).getChildAt(0)).getChildAt(2).setEnabled(
									true);// 可编辑天
						} else {
							((ViewGroup) mDatePicker1.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
						}
					}
					isChange = true;
					isPricChuang=false;
				}
			});
		}
		if (mRegProvinceDt != null) {
			shouldShowHintColor(mRegProvinceDt, mRegProvinceTv);
			mRegProvinceTv.setText(mRegProvinceDt.getStrValue());
			mRegProvinceTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Provinces load on the first click and are cached; onActivityResult indexes
					// this same list with the returned province position.
					if (mProvinceList == null || mProvinceList.size() == 0) {
						mProvinceList = ExtendsDataBaseHelper.getProvince(context);
					}
					showAdapterDialog(mProvinceList, "province", REQUEST_REG_PROVINCE, mRegProvinceDt.getStrKey());
				}
			});
		}

		if (mRegCityDt != null) {
			shouldShowHintColor(mRegCityDt, mRegCityTv);
			if (!TextUtils.isEmpty(mRegCityDt.getStrValue())) {
				mRegCityLl.setVisibility(View.VISIBLE);
				mRegCityTv.setText(mRegCityDt.getStrValue());
			}
			mRegCityTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cities are listed only for a chosen province, and the list is reloaded on
					// every click so it always matches the current province.
					if (selectedProvince == null)
						return;
					mCityList = ExtendsDataBaseHelper.getCity(context, selectedProvince.getId() + "");
					showAdapterDialog(mCityList, "city", REQUEST_REG_CITY, selectedProvince.getName());
				}
			});
		}

		if (mCarUsefulDt != null) {
			shouldShowHintColor(mCarUsefulDt, mCarUsefulTv);
			mCarUsefulTv.setText(mCarUsefulDt.getStrValue());
			mCarUsefulTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The car use picker stores the caption and the value at the same position of
					// two parallel resource arrays.
					showSelectDialog(v, mCarUsefulDt.getStrKey(), R.array.car_useful_strValues,
							new IItemClickListener() {

								@Override
								public void onItemClick(int which) {
									mCarUsefulDt.setStrValue(getArrDefStr(R.array.car_useful_strValues, which));
									mCarUsefulDt.setValue(getArrDefStr(R.array.car_useful_values, which));
									mCarUsefulTv.setText(mCarUsefulDt.getStrValue());
									isChange = true;
								}
							});
				}
			});
		}
		// The second-page fields are wired last, on each run of this method.
		addCarTypeListener();
	}

	/**
	 * Draws and wires the second-page fields; text watchers write each edit straight into the
	 * matching BaseInfo and mark the form changed.
	 */
	private void addCarTypeListener() {
		if (mDisplaceDt != null) {
			shouldShowHintColor(mDisplaceDt, mDisplaceEt);
			mDisplaceEt.setText(mDisplaceDt.getStrValue());
			mDisplaceEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					isChange = true;
					// Keeps at most two decimals: "1.598" is cut to "1.59" and written back, which
					// runs this watcher again with "1.59". The rest then goes through Float, so
					// "2" is stored as "2.0" and "." as an empty value.
					String replace = s.toString().trim();
					int flag = replace.indexOf(".");
					if (flag >= 0) {
						String str = replace.substring(flag+1);
						if (str.length() > 2) {
							replace = replace.substring(0, flag) + "." + str.substring(0, 2);
							mDisplaceEt.setText(replace);
							mDisplaceEt.setSelection(replace.length());
						}
					}
					if (TextUtils.isEmpty(replace)) {
						mDisplaceDt.setStrValue("");
						mDisplaceDt.setValue("");
					} else {
						try {
							replace = String.valueOf(Float.parseFloat(replace));
						} catch (NumberFormatException e) {
							replace = "";
						}
						mDisplaceDt.setStrValue(replace);
						mDisplaceDt.setValue(replace);
					}
					shouldShowHintColor(mDisplaceDt, mDisplaceEt);
				}
			});
		}

		if (mChangSpeedTypeDt != null) {
			shouldShowHintColor(mChangSpeedTypeDt, mChangSpeedTypeTv);
			mChangSpeedTypeTv.setText(mChangSpeedTypeDt.getStrValue());
			mChangSpeedTypeTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSelectDialog(v, mChangSpeedTypeDt.getStrKey(), R.array.change_speed_type_strValues,
							new IItemClickListener() {

								@Override
								public void onItemClick(int which) {
									mChangSpeedTypeDt
											.setStrValue(getArrDefStr(R.array.change_speed_type_strValues, which));
									mChangSpeedTypeDt.setValue(getArrDefStr(R.array.change_speed_type_values, which));
									mChangSpeedTypeTv.setText(mChangSpeedTypeDt.getStrValue());
									isChange = true;
								}
							});
				}
			});
		}
		if (mKilometerDt != null) {
			shouldShowHintColor(mKilometerDt, mKilometerEt);
			mKilometerEt.setText(mKilometerDt.getStrValue());
			mKilometerEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Mileage is stored as typed after trimming; it is converted to a number only
					// when getPriceValue builds the price query.
					isChange = true;
					isPricChuang=false;
					String tmp = s.toString().trim();
					mKilometerDt.setStrValue(tmp);
					mKilometerDt.setValue(tmp);
					shouldShowHintColor(mKilometerDt, mKilometerEt);
				}
			});
		}
		if (mDealerDt != null) {
			shouldShowHintColor(mDealerDt, mDealerEt);
			mDealerEt.setText(mDealerDt.getStrValue());
			mDealerEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The dealer price is stored as typed, without trimming.
					String tmp = s.toString();
					mDealerDt.setStrValue(tmp);
					mDealerDt.setValue(tmp);
					shouldShowHintColor(mDealerDt, mDealerEt);
					isChange = true;
				}
			});
		}

		if (mDisplaceUnitDt != null) {
			// Value "1" highlights the left unit button and any other value the right one; a click
			// stores "1" or "2" with its caption and marks a change only when the unit actually
			// switches.
			if (mDisplaceUnitDt.getValue().equals("1")) {
				mDisplaceLTv.setBackgroundResource(R.drawable.displace_l);
				mDisplaceLTv.setTextColor(Color.WHITE);
				mDisplaceTTv.setBackgroundDrawable(null);
				mDisplaceTTv.setTextColor(Color.BLACK);
			} else {
				mDisplaceTTv.setBackgroundResource(R.drawable.displace_r);
				mDisplaceTTv.setTextColor(Color.WHITE);
				mDisplaceLTv.setBackgroundDrawable(null);
				mDisplaceLTv.setTextColor(Color.BLACK);
			}
			mDisplaceLTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDisplaceLTv.setBackgroundResource(R.drawable.displace_l);
					mDisplaceLTv.setTextColor(Color.WHITE);
					mDisplaceTTv.setBackgroundDrawable(null);
					mDisplaceTTv.setTextColor(Color.BLACK);
					if (!mDisplaceUnitDt.getValue().equals("1")) {
						isChange = true;
					}
					mDisplaceUnitDt.setValue("1");
					mDisplaceUnitDt.setStrValue(getString(R.string.base_displace_unit));
				}
			});
			mDisplaceTTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDisplaceTTv.setBackgroundResource(R.drawable.displace_r);
					mDisplaceTTv.setTextColor(Color.WHITE);
					mDisplaceLTv.setBackgroundDrawable(null);
					mDisplaceLTv.setTextColor(Color.BLACK);
					if (!mDisplaceUnitDt.getValue().equals("2")) {
						isChange = true;
					}
					mDisplaceUnitDt.setValue("2");
					mDisplaceUnitDt.setStrValue(getString(R.string.base_displace_unit_t));
				}
			});
		}

		if (mQrDt != null) {
			if (!TextUtils.isEmpty(mQrDt.getStrValue())) {
				mQrTv.setText(mQrDt.getStrValue());
			}
			// Starts the scanner; the scanned text comes back under REQUEST_CAR_QR.
			mQrIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseUseInfoActivity.this, CaptureActivity.class);
					startActivityForResult(intent, REQUEST_CAR_QR);
				}
			});
		}
	}

	/**
	 * Stores the mileage in normalized form, so "12" becomes "12.0". Text that does not parse, or
	 * a number below 0 or above 100, shows an error on the box and clears the stored value, so
	 * "150" is rejected.
	 */
	private void validateKil() {
		String kil = mKilometerEt.getText().toString();
		if (TextUtils.isEmpty(kil)) {
			mKilometerDt.setStrValue("");
			mKilometerDt.setValue("");
			return;
		}
		float kilf;
		try {
			kilf = Float.parseFloat(kil);
			String temp = String.valueOf(kilf);
			mKilometerDt.setStrValue(temp);
			mKilometerDt.setValue(temp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mKilometerEt.setError(getString(R.string.base_kilometer_msg));
			mKilometerDt.setStrValue("");
			mKilometerDt.setValue("");
			return;
		}
		if (kilf < 0 || kilf > 100) {
			mKilometerEt.setError(getString(R.string.base_kilometer_msg));
			mKilometerDt.setStrValue("");
			mKilometerDt.setValue("");
		}
	}

	/**
	 * The info button looks up configurations for the current VIN on a new thread pool and offers
	 * them in a list, or shows the failure message; the only other view sent here is the photo
	 * icon.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_car_info_tv) {
			mCarInfoVinTask = new CarInfoVINTask(context, getVin(), new CarInfoVINTask.IGetCarInfoVinResultListener() {
				@Override
				public void onResult(boolean isSuccess, ArrayList<CarInfoConfig> result, String message) {
					if (isSuccess) {
						showCarVinSelectDialog(result);
					} else {
						Utils.showToast(context, message);
					}
				}
			});
			mCarInfoVinTask.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			showSelectPhotoDialog();
		}
	}

	/**
	 * Skips null fields and stores each object under its own key, so a later object with the same
	 * key replaces the earlier one.
	 */
	private void put(BaseInfo data) {
		if (data != null)
			mDatas.put(data.getKey(), data);
	}

	private void putCarType(BaseInfo data) {
		if (data != null)
			mDatasCarType.put(data.getKey(), data);
	}

	/**
	 * Looks in the first-page map, then the second-page map, and finally returns a new blank
	 * object with that key, so callers never receive null.
	 */
	private BaseInfo get(String key) {
		BaseInfo temp = mDatas.get(key);
		if (temp != null)
			return temp;
		temp = mDatasCarType.get(key);
		if (temp != null)
			return temp;
		return new BaseInfo(key, "", "", "");
	}

	/**
	 * Clears the map and refills it from the current field objects, so it holds exactly these
	 * twelve fields, whatever the intent first passed in.
	 */
	public HashMap<String, BaseInfo> getBaseInfoValues() {
		if (mDatas == null)
			mDatas = new HashMap<String, BaseInfo>();
		mDatas.clear();

		put(mCarTypeDt);
		put(mCarBrandDt);
		put(mCarSeriesDt);
		put(mCarModelDt);
		put(mCarColorDt);
		put(mCarColorNameDt);
		put(mFirstCarDateDt);
		put(mMakeCarDateDt);
		put(mCarAgeDt);
		put(mRegProvinceDt);
		put(mRegCityDt);
		put(mCarUsefulDt);
		return mDatas;
	}

	/**
	 * Same rebuild for the six second-page fields, returning the same map instance each time.
	 */
	public HashMap<String, BaseInfo> getBaseCarTypeValues() {
		if (mDatasCarType == null)
			mDatasCarType = new HashMap<String, BaseInfo>();
		mDatasCarType.clear();

		putCarType(mDisplaceDt);
		putCarType(mChangSpeedTypeDt);
		putCarType(mKilometerDt);
		putCarType(mDealerDt);
		putCarType(mQrDt);
		putCarType(mDisplaceUnitDt);
		return mDatasCarType;
	}

	/**
	 * Opens the list picker with the items, their type tag and a title; the list must be
	 * serializable. When a model is set, its id, possibly -1 for self-entry, is passed as well.
	 */
	private void showAdapterDialog(Object datas, String dataType, int requestCode, String title) {
		Intent intent = new Intent(this, IndexSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("datas", (Serializable) datas);
		bundle.putString("dataType", dataType);
		bundle.putString("title", title);
		if (!TextUtils.isEmpty(mCarModelDt.getValue()))
			bundle.putInt("id", Integer.valueOf(mCarModelDt.getValue()));
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child screen changes nothing; any accepted result marks the form
		// changed.
		if (resultCode != RESULT_OK) {
			return;
		}
		isChange = true;
		// item_position indexes whichever list was last handed to the picker for this request
		// code.
		int position = data.getIntExtra("item_position", 0);
		switch (requestCode) {
		case REQUEST_REG_PROVINCE:
			// The province picker returns both a province position and a city position, so
			// province and city are set in one step, with the city list reloaded for the new
			// province.
			int pPosition = data.getIntExtra("province_position", 0);
			selectedProvince = mProvinceList.get(pPosition);
			mRegProvinceTv.setText(selectedProvince.getName());
			mRegProvinceDt.setStrValue(selectedProvince.getName());
			mRegProvinceDt.setValue(selectedProvince.getId() + "");

			mRegCityTv.setText("");
			mCityList = ExtendsDataBaseHelper.getCity(context, selectedProvince.getId() + "");
			selectedCity = mCityList.get(position);
			mRegCityTv.setText(selectedCity.getName());
			mRegCityDt.setStrValue(selectedCity.getName());
			mRegCityDt.setValue(selectedCity.getId() + "");
			mRegCityLl.setVisibility(View.VISIBLE);
			showHint(mRegProvinceTv, false);
			isPricChuang=false;
			break;
		case REQUEST_REG_CITY:
			selectedCity = mCityList.get(position);
			mRegCityTv.setText(selectedCity.getName());
			mRegCityDt.setStrValue(selectedCity.getName());
			mRegCityDt.setValue(selectedCity.getId() + "");
			isPricChuang=false;
			showHint(mRegCityTv, false);
			break;
		// A new type clears brand, series and model and hides their rows, so no stale lower choice
		// survives; only the brand row opens for the next pick.
		case REQUEST_CAR_TYPE:
			mCarTypeTv.setText(mCarTypes.get(position).getName());
			mCarTypeTv.setTextColor(getResources().getColor(R.color.gray_new_font));
			mCarTypeDt.setValue(mCarTypes.get(position).getId() + "");
			mCarTypeDt.setStrValue(mCarTypes.get(position).getName());
			mCarBrandLl.setVisibility(View.VISIBLE);
			if (mCarSeriesLl.getVisibility() == View.VISIBLE)
				mCarSeriesLl.setVisibility(View.GONE);
			if (mCarSeriesSalLl.getVisibility() == View.VISIBLE)
				mCarSeriesSalLl.setVisibility(View.GONE);
			if (mCarModelLl.getVisibility() == View.VISIBLE)
				mCarModelLl.setVisibility(View.GONE);
			if (mCarModeSalfLl.getVisibility() == View.VISIBLE)
				mCarModeSalfLl.setVisibility(View.GONE);

			mCarBrandDt.setValue("");
			mCarBrandDt.setStrValue("");

			mCarSeriesDt.setValue("");
			mCarSeriesDt.setStrValue("");

			mCarModelDt.setValue("");
			mCarModelDt.setStrValue("");

			mCarBrandTv.setText("");
			mCarSeriesTv.setText("");
			mCarModelTv.setText(mCarModelDt.getStrValue().trim().replace("\\N",""));
			if (status != 0) {
				showHint(mCarBrandTv, true);
				showHint(mCarSeriesTv, true);
			}
			break;
		// A new brand clears series and model and opens only the series row.
		case REQUEST_CAR_BRAND:
			mCarBrandTv.setText(mCarBrandList.get(position).getName());
			mCarBrandTv.setTextColor(getResources().getColor(R.color.gray_new_font));
			mCarBrandDt.setValue(mCarBrandList.get(position).getId() + "");
			mCarBrandDt.setStrValue(mCarBrandList.get(position).getName());
			if (mCarSeriesSalLl.getVisibility() == View.VISIBLE)
				mCarSeriesSalLl.setVisibility(View.GONE);
			if (mCarModelLl.getVisibility() == View.VISIBLE)
				mCarModelLl.setVisibility(View.GONE);
			if (mCarModeSalfLl.getVisibility() == View.VISIBLE)
				mCarModeSalfLl.setVisibility(View.GONE);

			mCarSeriesLl.setVisibility(View.VISIBLE);

			mCarSeriesDt.setValue("");
			mCarSeriesDt.setStrValue("");

			mCarModelDt.setValue("");
			mCarModelDt.setStrValue("");

			mCarSeriesTv.setText("");
			mCarModelTv.setText(mCarModelDt.getStrValue().trim().replace("\\N",""));
			if (status != 0) {
				showHint(mCarBrandTv, true);
				showHint(mCarSeriesTv, true);
			}
			break;
		case REQUEST_CAR_SERIES:
			CarFamily cf = mCarSeriesList.get(position);
			if (mCarModeSalfLl.getVisibility() == View.VISIBLE) {
				mCarModeSalfLl.setVisibility(View.GONE);
			}
			// The self-entry series (id -1) opens edit boxes for both series and model, keeps any
			// text already typed with the cursor at its end, and sets the model value to "-1" too.
			if (cf.getId() == -1) {
				mCarSeriesSalLl.setVisibility(View.VISIBLE);
				String temp2 = mCarSeriesEt.getText().toString().trim();
				if (!TextUtils.isEmpty(temp2)) {
					mCarSeriesEt.setSelection(temp2.length());
				}
				mCarSeriesDt.setStrValue(temp2);
				shouldShowHintColor(mCarSeriesDt, mCarSeriesEt);

				mCarModeSalfLl.setVisibility(View.VISIBLE);
                mCarModelLl.setVisibility(View.VISIBLE);
				mCarModelTv.setText(getString(R.string.car_model_input_myself));

				String temp = mCarModelEt.getText().toString().trim();
				if (!TextUtils.isEmpty(temp)) {
					mCarModelEt.setSelection(temp.length());
				}
				mCarModelDt.setValue(cf.getId() + "");
				mCarModelDt.setStrValue(temp);
				mCarModelEt.setText(mCarModelDt.getStrValue());
				shouldShowHintColor(mCarModelDt, mCarModelEt);
			} else {
				mCarSeriesSalLl.setVisibility(View.GONE);
				mCarSeriesEt.setText("");
				mCarSeriesDt.setStrValue(cf.getName());
				mCarModelDt.setValue("");
				mCarModelDt.setStrValue("");
				mCarModelTv.setText(mCarModelDt.getStrValue().trim().replace("\\N",""));
				mCarModelEt.setText("");
			}

			mCarSeriesTv.setText(cf.getName());
			mCarSeriesTv.setTextColor(getResources().getColor(R.color.gray_new_font));
			mCarSeriesDt.setValue(cf.getId() + "");

			// Loads models for the new brand and series. An empty result for a real series sets
			// the display string "GONE" and hides the model row, and it returns early; otherwise a
			// self-entry model with id -1 is appended and the row is shown.
			mCarModelList = ExtendsDataBaseHelper.getCarVehicle(context, Integer.parseInt(mCarBrandDt.getValue()),
					cf.getId());
			if (mCarModelList == null || mCarModelList.size() == 0) {
				if (!mCarSeriesDt.getValue().equals("-1")) {
					mCarModelDt.setStrValue("GONE");
					mCarModelLl.setVisibility(View.GONE);
					if (status != 0) {
						showHint(mCarModelTv, true);
					} else {
						showHint(mCarModelTv, false);
					}


				}
				return;
			}
			CarVehicle vehicleCar = new CarVehicle(-1, 0, 0, 0, getString(R.string.car_model_input_myself), "");
			mCarModelList.add(mCarModelList.size(),vehicleCar);
			mCarModelLl.setVisibility(View.VISIBLE);

			if (status != 0) {
				showHint(mCarBrandTv, true);
				showHint(mCarSeriesTv, true);
				showHint(mCarModelTv, true);
			}
			break;
		case REQUEST_CAR_MODEL:
			// Self-entry (id -1) opens the model edit box and keeps its text; any other model
			// shows its cleaned name. Either way the value becomes the item's id.
			CarVehicle cv = mCarModelList.get(position);
			if (cv.getId() == -1) {
				mCarModeSalfLl.setVisibility(View.VISIBLE);
				mCarModelTv.setText(R.string.car_model_input_myself);

				String temp = mCarModelEt.getText().toString().trim();
				if (!TextUtils.isEmpty(temp)) {
					mCarModelEt.setSelection(temp.length());
				}
				mCarModelDt.setStrValue(temp);
				shouldShowHintColor(mCarModelDt, mCarModelEt);

			} else {
				mCarModeSalfLl.setVisibility(View.GONE);
				mCarModelTv.setText(cv.getName().trim().replace("\\N",""));
				mCarModelDt.setStrValue(cv.getName());
			}
			mCarModelDt.setValue(cv.getId() + "");
			isPricChuang=false;
			showHint(mCarBrandTv, false);
			break;
		case REQUEST_CODE_CAMERA:
			if (data == null)
				return;
			// CameraActivity returns a file path; recognition runs only if that file exists.
			String path = data.getStringExtra("path");
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				if (mIdentifyTask == null || mIdentifyTask.isCancelled()
						|| mIdentifyTask.getStatus() == AsyncTask.Status.FINISHED) {
					mIdentifyTask = new IdentifyImageTask(context, path, RequestUrl.UPLOAD_VIN_PHOTO,
							new IRepairListener() {
								@Override
								public void onResult(boolean success, GetDentifyVinModel data, String message) {
									if (success) {
										if (data == null)
											return;
										mCarVinEt.setText(data.getVin());
										String register = data.getRegister();

										if (register != null && !TextUtils.isEmpty(register)) {
											try {
												// The registration time is taken as seconds since
												// the epoch, so it is multiplied by 1000 before
												// formatting, and it also sets the car age. A value
												// that does not parse is skipped silently and leaves
												// both fields as they were.
												long longValue = Long.parseLong(register);
												mFirstCarDateTv.setText(sdf.format(new Date(longValue * 1000)));
												mFirstCarDateDt.setValue("" + mFirstCarDateTv.getText());
												mFirstCarDateDt.setStrValue("" + mFirstCarDateTv.getText());

												// 车龄
												String carAge = Utils.getStandardDate(longValue * 1000);
												mCarAgeDt.setStrValue(carAge);
												mCarAgeDt.setValue(carAge);
											} catch (Exception e) {
											}

										} else {
											// Recognition without a registration time clears the
											// first registration date and car age.
											mFirstCarDateTv.setText("");
											mFirstCarDateDt.setValue("");
											mFirstCarDateDt.setStrValue("");
											mCarAgeDt.setStrValue("");
											mCarAgeDt.setValue("");
										}
									} else
										Utils.showToast(context, message);
								}
							});
					mIdentifyTask.executeOnExecutor(Executors.newCachedThreadPool());
				}
			} else {
				Utils.showToast(context, R.string.camera_failed, true);
			}
			break;
		case REQUEST_CODE_ALBUM:
			if (data == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}
			Uri uri = data.getData();
			if (uri == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}
			// Images from this remote gallery provider are rejected with a message rather than
			// read.
			if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
				Utils.showToast(context, R.string.can_not_get_picasa_image, false);
				return;
			}
			// The picked image is compressed into a new file named by the current millisecond
			// time, and that copy is what gets uploaded.
			String outImageName = Long.toString(System.currentTimeMillis());
			File outImageFile = new File(BitmapToolkit.DIR_PHOTO, outImageName);
			WeakReference<Bitmap> reference = BitmapToolkit.GetBitMap(context, uri);
			if (reference != null)
				BitmapToolkit.compressBitmapToFile(reference, outImageFile.getAbsolutePath());
			if (outImageFile.exists() && outImageFile.isFile()) {
				isChange = true;
				String mainPicturePath = outImageFile.getAbsolutePath();
				if (mIdentifyTask == null || mIdentifyTask.isCancelled()
						|| mIdentifyTask.getStatus() == AsyncTask.Status.FINISHED) {
					mIdentifyTask = new IdentifyImageTask(context, mainPicturePath, RequestUrl.UPLOAD_VIN_PHOTO,
							new IRepairListener() {
								@Override
								public void onResult(boolean success, GetDentifyVinModel data, String message) {
									if (success) {
										if (data == null)
											return;
										mCarVinEt.setText(data.getVin());
										String register = data.getRegister();

										// Same handling as the camera case: seconds are turned
										// into milliseconds for the first registration date and
										// car age, or both are cleared.
										if (register != null && !TextUtils.isEmpty(register)) {
											try {
												long longValue = Long.parseLong(register);
												mFirstCarDateTv.setText(sdf.format(new Date(longValue * 1000)));
												mFirstCarDateDt.setValue("" + mFirstCarDateTv.getText());
												mFirstCarDateDt.setStrValue("" + mFirstCarDateTv.getText());

												// 车龄
												String carAge = Utils.getStandardDate(longValue * 1000);
												mCarAgeDt.setStrValue(carAge);
												mCarAgeDt.setValue(carAge);
											} catch (Exception e) {
											}

										} else {
											mFirstCarDateTv.setText("");
											mFirstCarDateDt.setValue("");
											mFirstCarDateDt.setStrValue("");
											mCarAgeDt.setStrValue("");
											mCarAgeDt.setValue("");
										}
									} else
										Utils.showToast(context, message);
								}
							});
					mIdentifyTask.executeOnExecutor(Executors.newCachedThreadPool());
				}

			} else {
				Utils.showToast(context, R.string.select_photo_from_album_failed, true);
			}
			break;
		case REQUEST_CAR_QR:
			// An empty scan result leaves the stored QR code unchanged.
			String code = data.getStringExtra("qr_code");
			if (!TextUtils.isEmpty(code)) {
				mQrTv.setText(code);
				mQrDt.setValue(code);
				mQrDt.setStrValue(code);
			}
			break;
		}
	}

	/**
	 * A non-zero status turns on the red hints that shouldShowHintColor and isComplete show on
	 * empty fields.
	 */
	public void setStatusIfSave(int status) {
		this.status = status;
	}

	/**
	 * Checks only the keys present in the two maps, so call getBaseInfoValues and
	 * getBaseCarTypeValues first to bring them up to date. Each failed check turns its view's hint
	 * red and adds one to position; a blank VIN plus a missing colour gives position 2 and false.
	 * Dependent fields are checked only when the level above is set.
	 */
	public boolean isComplete() {
		position = 0;
		boolean isComplete = true;
		for (Entry<String, BaseInfo> entry : mDatasCarType.entrySet()) {
			if (TextUtils.isEmpty(entry.getValue().getValue())) {
				if (entry.getKey().equals(DEFAULT.CarType.DISPLACE)
						&& TextUtils.isEmpty(mDatasCarType.get(DEFAULT.CarType.DISPLACE).getStrValue())) {
					showHint(mDisplaceEt, true);
					position++;
					isComplete = false;
				}
				if (entry.getKey().equals(DEFAULT.CarType.KILEMETER)
						&& TextUtils.isEmpty(mDatasCarType.get(DEFAULT.CarType.KILEMETER).getStrValue())) {
					showHint(mKilometerEt, true);
					position++;
					isComplete = false;
				}
				if (entry.getKey().equals(DEFAULT.CarType.DEALER_PRICE)
						&& TextUtils.isEmpty(mDatasCarType.get(DEFAULT.CarType.DEALER_PRICE).getStrValue())) {
					showHint(mDealerEt, true);
					position++;
					isComplete = false;
				}
				if (entry.getKey().equals(DEFAULT.CarType.CHANGE_SPEED_TYPE)
						&& TextUtils.isEmpty(mDatasCarType.get(DEFAULT.CarType.CHANGE_SPEED_TYPE).getStrValue())) {
					showHint(mChangSpeedTypeTv, true);
					position++;
					isComplete = false;
				}
				if (mChecktype.equals("3") || mChecktype.equals("7")
						|| mChecktype.equals("8") || mChecktype.equals("9")) {
				}
				if (mChecktype.equals("10")) {
				}
			}
		}
		for (Entry<String, BaseInfo> entry : mDatas.entrySet()) {
			BaseInfo nbi = entry.getValue();
			if (TextUtils.isEmpty(nbi.getValue())) {
				if (nbi.getKey().equals(DEFAULT.CAR_TYPE)
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.CAR_TYPE).getStrValue())) {
					showHint(mCarTypeTv, true);
					position++;
					isComplete = false;
				}

				if (nbi.getKey().equals(DEFAULT.CAR_BRAND) && !TextUtils.isEmpty(mDatas.get(DEFAULT.CAR_TYPE).getStrValue())
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.CAR_BRAND).getStrValue())) {
					showHint(mCarBrandTv, true);
					position++;
					isComplete = false;
				}
				if (nbi.getKey().equals(DEFAULT.CAR_SERIES) && !TextUtils.isEmpty(mDatas.get(DEFAULT.CAR_BRAND).getStrValue())
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.CAR_SERIES).getStrValue())) {
					showHint(mCarSeriesTv, true);
					position++;
					isComplete = false;
				}
				if (nbi.getKey().equals(DEFAULT.CAR_MODEL)
						&& !TextUtils.isEmpty(mDatas.get(DEFAULT.CAR_SERIES).getValue())
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.CAR_MODEL).getStrValue())) {
					showHint(mCarModelTv, true);
					position++;
					isComplete = false;
				}

				if (nbi.getKey().equals(DEFAULT.REG_PROVINCE)
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.REG_PROVINCE).getStrValue())) {
					showHint(mRegProvinceTv, true);
					position++;
					isComplete = false;
				}
				if (nbi.getKey().equals(DEFAULT.REG_CITY) && !TextUtils.isEmpty(mDatas.get(DEFAULT.REG_PROVINCE).getStrValue())
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.REG_CITY).getStrValue())) {
					showHint(mRegCityTv, true);
					position++;
					isComplete = false;
				}
				if (nbi.getKey().equals(DEFAULT.COLOR) && TextUtils.isEmpty(mDatas.get(DEFAULT.COLOR).getStrValue())) {
					showHint(mCarColorTv, true);
					position++;
					isComplete = false;
				}
				if (nbi.getKey().equals(DEFAULT.COLOR_NAME) && mDatas.get(DEFAULT.COLOR).getValue().equals("99")
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.COLOR_NAME).getStrValue())) {
					showHint(mCarColorNameEt, true);
					position++;
					isComplete = false;
				}
				if (nbi.getKey().equals(DEFAULT.CAR_USEFUL)
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.CAR_USEFUL).getStrValue())) {
					showHint(mCarUsefulTv, true);
					position++;
					isComplete = false;
				}

				if (nbi.getKey().equals(DEFAULT.MAKE_DATE)
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.MAKE_DATE).getStrValue())) {
					showHint(mMakeCarDateTv, true);
					position++;
					isComplete = false;
				}
				if (nbi.getKey().equals(DEFAULT.CARD_TIME)
						&& TextUtils.isEmpty(mDatas.get(DEFAULT.CARD_TIME).getStrValue())) {
					showHint(mFirstCarDateTv, true);
					position++;
					isComplete = false;
				}

			}
		}
		// Fails both for a blank VIN and for one that MyVinChangeWatch judged malformed, and
		// colours the VIN text red.
		if (TextUtils.isEmpty(mCarVinEt.getText()) || !isTrue) {
			showHint(mCarVinEt, true);
			mCarVinEt.setTextColor(Color.RED);
			position++;
			isComplete = false;

		}

		// A self-entered series or model needs its typed name, whatever the map check above found.
		if (mCarSeriesDt.getValue().equals("-1") && TextUtils.isEmpty(mCarSeriesEt.getText())) {
			showHint(mCarSeriesEt, true);
			position++;
			isComplete = false;
		}
		if (mCarModelDt.getValue().equals("-1") && TextUtils.isEmpty(mCarModelEt.getText())) {
			showHint(mCarModelEt, true);
			position++;
			isComplete = false;
		}
		// A manufacture date later than the first registration date fails the form and shows a
		// message.
		if (IsCarDate(mFirstCarDateDt.getStrValue(), mMakeCarDateDt.getStrValue(), mMakeCarDateTv)) {
			position++;
			isComplete = false;
			Utils.showToast(context, R.string.base_car_make_date);
		}
		return isComplete;
	}

	/**
	 * Builds a blank first-page map for a new record; brand, series and model carry their own
	 * captions as the display string, which addListener draws in the lighter placeholder gray. It
	 * also holds keys that no field here is loaded from.
	 */
	public static HashMap<String, BaseInfo> getDefInfo(Context context) {
		HashMap<String, BaseInfo> datas = new HashMap<String, BaseInfo>();

		datas.put(DEFAULT.CAR_TYPE, new BaseInfo(DEFAULT.CAR_TYPE, context.getString(R.string.car_type), "", ""));

		datas.put(DEFAULT.CAR_BRAND, new BaseInfo(DEFAULT.CAR_BRAND, context.getString(R.string.car_brand), "",
				context.getString(R.string.car_brand)));

		datas.put(DEFAULT.CAR_SERIES, new BaseInfo(DEFAULT.CAR_SERIES, context.getString(R.string.car_series), "",
				context.getString(R.string.car_series)));

		datas.put(DEFAULT.CAR_MODEL, new BaseInfo(DEFAULT.CAR_MODEL, context.getString(R.string.car_model), "",
				context.getString(R.string.car_model)));

		datas.put(DEFAULT.COLOR, new BaseInfo(DEFAULT.COLOR, context.getString(R.string.base_car_color), "", ""));

		datas.put(DEFAULT.COLOR_NAME, new BaseInfo(DEFAULT.COLOR_NAME, context.getString(R.string.base_car_color), "",
				""));

		datas.put(DEFAULT.CARD_TIME, new BaseInfo(DEFAULT.CARD_TIME, context.getString(R.string.base_first_card_time), "",
				""));

		datas.put(DEFAULT.CAR_AGE, new BaseInfo(DEFAULT.CAR_AGE, context.getString(R.string.base_car_age), "", ""));

		datas.put(DEFAULT.REG_PROVINCE, new BaseInfo(DEFAULT.REG_PROVINCE, context
				.getString(R.string.base_registered_province), "", ""));

		datas.put(DEFAULT.REG_CITY, new BaseInfo(DEFAULT.REG_CITY, context.getString(R.string.base_registered_city), "",
				""));

		datas.put(DEFAULT.USE_POPERTY, new BaseInfo(DEFAULT.USE_POPERTY, context.getString(R.string.base_use_poperty),
				"", ""));

		datas.put(DEFAULT.MAKE_DATE, new BaseInfo(DEFAULT.MAKE_DATE, context.getString(R.string.base_first_factory_time),
				"", ""));

		datas
				.put(DEFAULT.CAR_USEFUL, new BaseInfo(DEFAULT.CAR_USEFUL,
						context.getString(R.string.base_car_poperty), "", ""));

		datas
				.put(DEFAULT.KEEP_FIT, new BaseInfo(DEFAULT.KEEP_FIT, context.getString(R.string.base_keep_fit), "", ""));

		return datas;
	}

	/**
	 * Blank second-page map with every car-type key, more keys than the fields this activity
	 * keeps.
	 */
	public static HashMap<String, BaseInfo> getDefCarTypeInfo(Context context) {
		HashMap<String, BaseInfo> datas = new HashMap<String, BaseInfo>();

		datas
				.put(DEFAULT.CarType.IMPORT_TYPE, new BaseInfo(DEFAULT.CarType.IMPORT_TYPE, context
						.getString(R.string.base_import_flag), "", ""));

		datas.put(DEFAULT.CarType.DISPLACE_STANDARD, new BaseInfo(DEFAULT.CarType.DISPLACE_STANDARD, context
				.getString(R.string.car_model), "", ""));

		datas.put(DEFAULT.CarType.DISPLACE, new BaseInfo(DEFAULT.CarType.DISPLACE, context
				.getString(R.string.base_displace), "", ""));

		datas.put(DEFAULT.CarType.DISPLACE_UNTI, new BaseInfo(DEFAULT.CarType.DISPLACE_UNTI, context
				.getString(R.string.base_displace_unit_naem), "", ""));

		datas.put(DEFAULT.CarType.DRIVER_NUM, new BaseInfo(DEFAULT.CarType.DRIVER_NUM, context
				.getString(R.string.base_drive_num), "", ""));

		datas.put(DEFAULT.CarType.CHANGE_SPEED_TYPE, new BaseInfo(DEFAULT.CarType.CHANGE_SPEED_TYPE, context
				.getString(R.string.base_change_speed_type), "", ""));

		datas
				.put(DEFAULT.CarType.KILEMETER, new BaseInfo(DEFAULT.CarType.KILEMETER, context
						.getString(R.string.base_kilometer), "", ""));

		datas.put(DEFAULT.CarType.DEALER_PRICE, new BaseInfo(DEFAULT.CarType.DEALER_PRICE, context
				.getString(R.string.base_kilometer), "", ""));

		datas.put(DEFAULT.CarType.DRVIE_TYPE, new BaseInfo(DEFAULT.CarType.DRVIE_TYPE, context
				.getString(R.string.base_drive_way), "", ""));

		datas.put(DEFAULT.CarType.LINK_QR, new BaseInfo(DEFAULT.CarType.LINK_QR, context.getString(R.string.base_qr_code),
				"", ""));

		datas.put(DEFAULT.CarType.CAR_DESCRIBE, new BaseInfo(DEFAULT.CarType.CAR_DESCRIBE, context
				.getString(R.string.base_car_describe), "", ""));

		return datas;
	}

	/**
	 * Manufacture month dialog: the picked day is ignored and set to 1, a future month is clamped
	 * to now, and the text is stored as "yyyy-MM", so picking 2014 with month index 2 gives
	 * "2014-03". The positive button uses the dialog as its own listener, so pressing it calls
	 * onDateSet.
	 */
	private void showDate() {
		final Calendar c = Calendar.getInstance();
		mDatePicker = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Date date = new Date(year - 1900, month, 1);
				mFirstCarTime = date.getTime();
				if (mFirstCarTime > System.currentTimeMillis())
					mFirstCarTime = System.currentTimeMillis();
				mMakeCarDateTv.setText(mMakeCardf.format(new Date(mFirstCarTime)));

				mMakeCarDateDt.setValue("" + mMakeCarDateTv.getText());
				mMakeCarDateDt.setStrValue("" + mMakeCarDateTv.getText());
				isChange = true;
				IsCarDate(mFirstCarDateDt.getStrValue(), mMakeCarDateDt.getStrValue(), mMakeCarDateTv);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		mDatePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), mDatePicker);
		mDatePicker.show();
		// The width can be set only after show, once the dialog's window exists.
		WindowManager.LayoutParams lp = mDatePicker.getWindow().getAttributes();
		lp.width = OrderActivity.dialogWidthSize;// 定义宽度
		mDatePicker.getWindow().setAttributes(lp);
	}

	@SuppressWarnings("deprecation")
	private void showDateDialog(final int i) {
		final Calendar c = Calendar.getInstance();
		mFirstCarDialog = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Date date = new Date(year - 1900, month, day);
				mFirstCarTime = date.getTime();
				if (mFirstCarTime > System.currentTimeMillis())
					mFirstCarTime = System.currentTimeMillis();
				mFirstCarDateTv.setText(sdf.format(new Date(mFirstCarTime)));

				mFirstCarDateDt.setValue("" + mFirstCarDateTv.getText());
				mFirstCarDateDt.setStrValue("" + mFirstCarDateTv.getText());

				isChange = true;
				String carAge = Utils.getStandardDate(mFirstCarTime);
				mCarAgeDt.setStrValue(carAge);
				mCarAgeDt.setValue(carAge);
				IsCarDate(mFirstCarDateDt.getStrValue(), mMakeCarDateDt.getStrValue(), mMakeCarDateTv);

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mFirstCarDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), mFirstCarDialog);
		mFirstCarDialog.show();
		WindowManager.LayoutParams lp = mFirstCarDialog.getWindow().getAttributes();
		lp.width = OrderActivity.dialogWidthSize;// 定义宽度
		mFirstCarDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Searches the view tree depth first and returns the first DatePicker found, or null when the
	 * group has none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * True once the user has changed the VIN away from the value held in mCarVin.
	 */
	public boolean isUseTrue() {
		return isVinTrue;
	}

	/**
	 * Keeps the VIN upper-case and records whether it is valid. Lower-case letters are shifted by
	 * 32 to upper case ('a' 97 becomes 'A' 65) and written back, which runs this watcher again
	 * with no lower case left. A valid VIN is 17 letters or digits with at least one of each, so
	 * "12345678901234567" fails.
	 */
	class MyVinChangeWatch implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			char[] tmpChs = s.toString().trim().toCharArray();
			boolean isedt = false;
			for (int i = 0; i < tmpChs.length; i++) {
				if (tmpChs[i] >= 'a' && tmpChs[i] <= 'z') {
					tmpChs[i] -= 32;
					isedt = true;
				}
			}
			if (isedt) {
				mCarVinEt.setText(new String(tmpChs));
				mCarVinEt.setSelection(mCarVinEt.getText().length());
			}
			String vinNumber = mCarVinEt.getText().toString().trim();
			Pattern p = Pattern.compile("[A-Za-z0-9]{17}");
			Matcher m = p.matcher(vinNumber);
			if (!TextUtils.isEmpty(vinNumber)) {
				if (!m.matches()) {
					isTrue = false;
				} else {
					boolean isNumber = false;
					boolean isChar = false;
					int length = vinNumber.length();
					for (int i = 0; i < length; i++) {
						char charAt = vinNumber.charAt(i);
						if (charAt >= 'A' && charAt <= 'Z') {
							isNumber = true;
						} else if (charAt >= '0' && charAt <= '9') {
							isChar = true;
						}
					}
					if (isNumber && isChar) {
						isTrue = true;
						mCarVinEt.setTextColor(getResources().getColor(R.color.gray_new_font));
					} else {
						isTrue = false;
					}
				}

			} else {
				// Clearing the box also clears mCarVin, so the blank text then equals it and is
				// not counted as a user change.
				isTrue = false;
				mCarVin="";
			}
				if (!isSubmitted) {

				// Any other change made while the record is open marks the form changed, raises
				// isVinTrue and drops the earlier configuration choice.
				if (!vinNumber.equals(mCarVin)) {
					isChange = true;
					isVinTrue=true;
					index=-1;
				}

			}
		}

	}

	/**
	 * Map keys shared by the field objects, the passed maps and the default builders; the nested
	 * class holds the second-page keys.
	 */
	public static final class DEFAULT {
		// car brand select info
		public static final String CAR_TYPE = "car_type_id";
		public static final String CAR_BRAND = "brand_id";
		public static final String CAR_SERIES = "series_id";
		public static final String CAR_MODEL = "model_id";
		public static final String COLOR = "color";
		public static final String COLOR_NAME = "color_name";
		public static final String CARD_TIME = "card_time";
		public static final String CAR_AGE = "car_age";
		public static final String REG_PROVINCE = "province";
		public static final String REG_CITY = "city";
		public static final String USE_POPERTY = "car_owner_type";
		public static final String MAKE_DATE = "make_date";
		public static final String CAR_USEFUL = "use_quality";
		public static final String KEEP_FIT = "maintenance_at_4s";

		// car model info
		public static class CarType {
			public static final String IMPORT_TYPE = "configure[import_type]";
			public static final String DISPLACE_STANDARD = "configure[emission_standards]";
			public static final String DISPLACE = "configure[car_engines]";
			public static final String DISPLACE_UNTI = "configure[displace_unti]";
			public static final String DRIVER_NUM = "driver_number";
			public static final String CHANGE_SPEED_TYPE = "configure[trans_type]";
			public static final String KILEMETER = "kilometer";
			public static final String DEALER_PRICE = "dealer_price";
			public static final String DRVIE_TYPE = "configure[drive_type]";
			public static final String LINK_QR = "configure[qr]";
			public static final String CAR_DESCRIBE = "configure[describe]";
		}

	}

	/**
	 * Returns true and shows a red hint only when status is non-zero and the field's display
	 * string is empty; otherwise sets a gray hint and returns false.
	 */
	@Override
	public boolean shouldShowHintColor(BaseInfo data, View view) {
		if (status != 0) {
			if (TextUtils.isEmpty(data.getStrValue())) {
				showHint(view, true);
				return true;
			} else {
				showHint(view, false);
			}
		} else {
			showHint(view, false);
		}
		return false;
	}

	@Override
	public void showHint(View view, boolean isShow) {
		if (view instanceof TextView) {
			if (isShow)
				((TextView) view).setHintTextColor(Color.RED);
			else
				((TextView) view).setHintTextColor(Color.GRAY);
		} else if (view instanceof EditText) {
			if (isShow)
				((EditText) view).setHighlightColor(Color.RED);
			else
				((EditText)view).setHighlightColor(Color.GRAY);
		} else {
			return;
		}
	}

	/**
	 * Plays the show animation on the given view and keeps it in a field, which onDestroy
	 * releases.
	 */
	private void showAction(View view) {
		mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.showaction);
		view.startAnimation(mShowAnimation);
	}

	/**
	 * Returns true, and colours the view red, when the manufacture date is later than the first
	 * registration date. Years are compared first and months only when the years match:
	 * "2015-06-12" against "2015-08" gives 8 over 6 and true, against "2014-12" false. Either date
	 * missing or lacking a dash counts as no conflict.
	 */
	private boolean IsCarDate(String carFirstDate, String carMakeDate, TextView carDateTextView) {
		if (!TextUtils.isEmpty(carFirstDate) && !TextUtils.isEmpty(carMakeDate) && carFirstDate.contains("-")
				&& carMakeDate.contains("-")) {
			String[] firstYM = carFirstDate.split("-");
			String[] makeYM = carMakeDate.split("-");
			if (Integer.valueOf(makeYM[0]) <= Integer.valueOf(firstYM[0])) {
				if (makeYM[0].equals(firstYM[0])) {
					if (Integer.valueOf(makeYM[1]) <= Integer.valueOf(firstYM[1])) {
						carDateTextView.setTextColor(getResources().getColor(R.color.gray_new_font));
						return false;
					} else {
						carDateTextView.setTextColor(Color.RED);
						return true;
					}
				}
				carDateTextView.setTextColor(getResources().getColor(R.color.gray_new_font));
				return false;
			} else {
				carDateTextView.setTextColor(Color.RED);
				return true;
			}
		} else {
			carDateTextView.setTextColor(getResources().getColor(R.color.gray_new_font));
			return false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A lookup still running must not show its result on this closed screen.
		if (mCarInfoVinTask != null) {
			mCarInfoVinTask.cancel(true);
		}
		// Drops the lists and maps held by this screen and unregisters the VIN receiver registered
		// in onCreate.
		mDatasCarType = null;
		mDatas = null;
		mCarBrandList = null;
		mCarTypes = null;
		mCarSeriesList = null;
		mCarModelList = null;
		mProvinceList = null;
		mCityList = null;
		mShowAnimation = null;
		unregisterReceiver(vinReceiver);
	}

	public String getInfoNumber() {
		return null;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_VIN_SUCCESS:
				Bundle bundle = msg.getData();
				items = (ArrayList<ConfigItem>) bundle.getSerializable("config");
				if (items == null || items.size() <= 0) {
					return;
				} else if (items.size() == 1) {
					setDataByVIN(items.get(0));
				} else {
					if (index != -1) {
						setDataByVIN(items.get(index));
						return;
					}
					showVinSelectDialog(items);
				}
				break;
			case GET_VIN_FAILED:
				Utils.showToast(context, msg.getData().getString("error", "error"));
				break;
			}
		}
	};

}
