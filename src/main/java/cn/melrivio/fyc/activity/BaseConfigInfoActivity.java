/*
 * Edits a vehicle's base configuration, a VIN plus 23 equipment fields, in a header above a
 * sticky-header list of check items, and decides which check items appear from the equipment
 * chosen. onCreate loads three parallel check arrays and fills the BaseInfo models from the intent
 * maps or from empty defaults. addListener then binds each control so that every pick writes both
 * a display label (strValue) and a code (value) into its model. Picks on equipment that has an
 * IDX_ constant call refreshList, which recomputes the visible positions, rebuilds mDatasCheck
 * while keeping earlier answers, and installs a new adapter. A VIN lookup runs GetVinTask, passes
 * its result through handler and fills the models in setDataByVIN, and a broadcast for the same
 * plate can set the VIN directly. Callers read results back through getBaseInfoValues and
 * getBaseInfoCheckValues.
 */
package cn.melrivio.fyc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.BaseConfigCheckAdapter;
import cn.melrivio.fyc.listener.DialogItemClickListener;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.ConfigItem;
import cn.melrivio.fyc.task.GetVinTask;
import cn.melrivio.fyc.util.Utils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseConfigInfoActivity extends BaseActivity {
	/**
	 * Intent extra names read in onCreate. Each extra holds a HashMap<String, BaseInfo>, and a
	 * missing or empty map makes onCreate build fresh entries instead.
	 */
	public static final String CONFIG_INFO = "config_info";
	public static final String CONFIG_CHECK = "config_check";
	/**
	 * "1" has two roles here: it marks an entry of the need-show array as always visible, and it
	 * is the starting value of every check item that initDataCheck creates.
	 */
	public static final String DEFAULT_VALUE = "1";

	/**
	 * What-codes for messages that handler receives from the VIN lookup callback; handler
	 * re-enables the lookup button for either one.
	 */
	private static final int GET_VIN_SUCCESS = 0x1000;
	private static final int GET_VIN_FAILED = 0x1001;

	/**
	 * Keys under which each header model is stored in mDatas, in the map from getBaseInfoValues
	 * and in getDefInfo. The same string is passed as the model's own key, and put relies on that
	 * to file it. There are 24 keys, one per model field.
	 */
	public static final class DEFAULT {
		public static final String VIN = "vin";
		public static final String ABS = "configure[abs]";
		public static final String HUB_MATERIAL = "configure[hub_material]";
		public static final String AIR_BAG = "configure[airbag]";
		public static final String LEATHER_SEATS = "configure[leather_seats]";
		public static final String E_WINDOW = "configure[electrically_window]";
		public static final String SKY_WINDOW = "configure[window]";
		public static final String NAVIGATOR = "configure[gps_navigator]";
		public static final String TURN_AROUND_POWER = "configure[booster_type]";
		public static final String E_SEAT = "configure[electrically_seat]";
		public static final String AIR_CONDITIONOR = "configure[air]";
		public static final String SOUND_SYSTEM = "configure[sound_system]";
		public static final String SPEED_CRUISE = "configure[auto_adapt_drive]";
		public static final String E_REFLECTOR = "configure[back_mirror_electrically]";
		public static final String SMART_KEY = "configure[smart_key]";
		public static final String DVD = "configure[dvd]";
		public static final String BACK_RANDAR = "configure[park_help]";
		public static final String BACK_IMAGE = "configure[reverse_view]";
		public static final String CENTER_LCD = "configure[centre_console_lcd]";
		public static final String FRONT_TIRE = "configure[front_tire_size]";
		public static final String BEHIND_TIRE = "configure[rear_tire_size]";
		public static final String SPARE_TIRE = "configure[spare_tire]";
		public static final String CAN_CHANGE_SUSPENSION = "configure[variable_suspension]";
		public static final String CAR_TOOL = "configure[tool]";
	}

	/**
	 * Each header field pairs a control (Bt or Et) with a BaseInfo model (Dt). The model is what
	 * callers get back; the control only shows it. initView sets the controls and initDatas or
	 * setDatas sets the models.
	 */
	private EditText mVinEt = null;
	private BaseInfo mVinDt = null;
	private Button mVinGetBt = null;

	private Button mABSBt = null;
	private BaseInfo mABSDt = null;

	/**
	 * The airbag count is typed, not picked, so its value and strValue always hold the same raw
	 * text.
	 */
	private EditText mAirbagCountEt = null;
	private BaseInfo mAirbagCountDt = null;

	private Button mLeatherSeatBt = null;
	private BaseInfo mLeatherSeatDt = null;

	private Button mECarWindowBt = null;
	private BaseInfo mECarWindowDt = null;

	private Button mSkyWindowBt = null;
	private BaseInfo mSkyWindowDt = null;

	private Button mNavigationBt = null;
	private BaseInfo mNavigationDt = null;

	private Button mTurnAroundPowerBt = null;
	private BaseInfo mTurnAroundPowerDt = null;

	private Button mESeatBt = null;
	private BaseInfo mESeatDt = null;

	private Button mAirConditionerBt = null;
	private BaseInfo mAirConditionerDt = null;

	private Button mSoundSysBt = null;
	private BaseInfo mSoundSysDt = null;

	private Button mSpeedCruiseBt = null;
	private BaseInfo mSpeedCruiseDt = null;

	private Button mEReflectorBt = null;
	private BaseInfo mEReflectorDt = null;

	private Button mSmartKeyBt = null;
	private BaseInfo mSmartKeyDt = null;

	private Button mDVDBt = null;
	private BaseInfo mDVDDt = null;

	private Button mBackCarRadarBt = null;
	private BaseInfo mBackCarRadarDt = null;

	private Button mBackCarImageBt = null;
	private BaseInfo mBackCarImageDt = null;

	private Button mCenterLCDBt = null;
	private BaseInfo mCenterLCDDt = null;

	private Button mCanChangSuspBt = null;
	private BaseInfo mCanChangSuspDt = null;

	private Button mCarToolsBt = null;
	private BaseInfo mCarToolsDt = null;

	private Button mHubMaterialBt = null;
	private BaseInfo mHubMaterialDt = null;

	/**
	 * Tire sizes are typed text with no IDX_ position, so editing them never rebuilds the check
	 * list.
	 */
	private EditText mFrontTiresEt = null;
	private BaseInfo mFrontTiresDt = null;

	private EditText mBehindTiresEt = null;
	private BaseInfo mBehindTiresDt = null;

	private Button mSpareTireBt = null;
	private BaseInfo mSpareTireDt = null;

	/**
	 * Holds the map passed in through the intent until getBaseInfoValues clears it and refills it
	 * from the model fields. Typing does not update it, and onDestroy sets it to null.
	 */
	private HashMap<String, BaseInfo> mDatas = new HashMap<String, BaseInfo>();

	/**
	 * From the intent. When true, the header controls are disabled after binding, the VIN watcher
	 * keeps the lookup button off, and the adapter is told as well.
	 */
	private boolean isSubmitted = false;
	/**
	 * Only the most recent lookup is kept, so onDestroy can cancel just that one.
	 */
	private GetVinTask mGetVinTask = null;

	/**
	 * Labels passed to showTipsIcon and shouldShowTipsIcon. A pick on a field hides the tip icon
	 * on its label, and an empty VIN shows it again.
	 */
	private TextView mVinTv = null;
	private TextView mABSTv = null;
	private TextView mAirbagCountTv = null;
	private TextView mLeatherSeatTv = null;
	private TextView mECarWindowTv = null;
	private TextView mSkyWindowTv = null;
	private TextView mNavigationTv = null;
	private TextView mTurnAroundPowerTv = null;
	private TextView mESeatTv = null;
	private TextView mAirConditionerTv = null;
	private TextView mSoundSysTv = null;
	private TextView mSpeedCruiseTv = null;
	private TextView mEReflectorTv = null;
	private TextView mSmartKeyTv = null;
	private TextView mDVDTv = null;
	private TextView mBackCarRadarTv = null;
	private TextView mBackCarImageTv = null;
	private TextView mCenterLCDTv = null;
	private TextView mCanChangSuspTv = null;
	private TextView mCarToolsTv = null;
	private TextView mHubMaterialTv = null;
	private TextView mFrontTiresTv = null;
	private TextView mBehindTiresTv = null;
	private TextView mSpareTireTv = null;

	// Positions in the config check key array
	public static final int IDX_ABS = 0;
	/**
	 * Only entries whose need-show flag is not "1" depend on these. Positions 2–5, 12 and 13 have
	 * no constant, so getShowIndex never adds them, and they appear only when their flag is "1".
	 */
	public static final int IDX_AIR_BAG = 1;
	public static final int IDX_NAVIGATION = 6;
	public static final int IDX_AIR_CONDITIONER = 7;
	public static final int IDX_BACK_RANDAR = 8;
	public static final int IDX_BACK_IMAGE = 9;
	public static final int IDX_SOUND = 10;
	public static final int IDX_DVD = 11;
	public static final int IDX_SKY_WINDOW = 14;
	public static final int IDX_E_SEAT = 15;
	public static final int IDX_E_WINDOW = 16;
	public static final int IDX_E_REFLACTOR = 17;
	public static final int IDX_CENTER_LCD = 18;
	public static final int IDX_CAN_CHANGE_SUSP = 19;

	/**
	 * Inflated in initView and attached above the list in initViewCheck. It is the view that
	 * disableSubControls works on when the record is already submitted.
	 */
	private LinearLayout header = null;
	private StickyListHeadersListView mListView = null;
	private BaseConfigCheckAdapter mAdapter = null;
	/**
	 * A single list instance goes to every adapter built in setAdapter. initDataCheck and
	 * setDataCheck clear and refill it in place rather than replacing it.
	 */
	private ArrayList<BaseInfo> mDatasCheck = new ArrayList<BaseInfo>();
	/**
	 * The three arrays are read with the same index i, so the strKey and need-show arrays must be
	 * at least as long as the key array.
	 */
	private String[] mDatasKey = null;
	private String[] mDatasStrKey = null;
	private String[] mDatasNeedShow = null;
	/**
	 * Compared with the car_plate extra in vinReceiver. If the intent carries no plate, this is
	 * null and equals never matches, so every VIN broadcast is ignored.
	 */
	private String mCarPlate = "";
	/**
	 * Set true by the VIN watcher when the typed VIN differs from mCarVin on an unsubmitted
	 * record. Nothing here sets it back to false.
	 */
	private boolean isTrue=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_test_config);

		// The arrays are loaded first because initDataCheck, which runs further down, indexes
		// them.
		mDatasKey = getStrArr(R.array.config_check_key_entries);
		mDatasStrKey = getStrArr(R.array.config_check_strKey_entries);
		mDatasNeedShow = getStrArr(R.array.config_check_need_show_entries);

		// Unchecked cast of the serialized map. If the extra resolves to null, the null test below
		// sends control to initDatas.
		if (getIntent().hasExtra(CONFIG_INFO)) {
			mDatas = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra(
					CONFIG_INFO);
		}
		// status is passed into every adapter created by setAdapter.
		isSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		mCarPlate = getIntent().getStringExtra("car_plate");
		status = getIntent().getIntExtra("status", 0);

		// initView must come before initViewCheck, which adds the header to the list, and before
		// addListener, which writes into its controls.
		initView();
		// With no saved map, every model starts empty with its label. Otherwise setDatas pulls
		// each model from the map, and a missing key becomes an empty model with no label.
		if (mDatas == null || mDatas.size() == 0) {
			initDatas();
		} else {
			setDatas();
		}
		HashMap<String, BaseInfo> checkDatas = null;
		if (getIntent().hasExtra(CONFIG_CHECK)) {
			checkDatas = (HashMap<String, BaseInfo>) getIntent()
					.getSerializableExtra(CONFIG_CHECK);
		}
		initViewCheck();
		// initDataCheck is called here with no indexes, so only "1"-flagged entries appear at
		// first. Equipment already set in a restored config adds its items only at the first
		// refreshList.
		if (checkDatas == null || checkDatas.size() == 0) {
			initDataCheck();
		} else {
			setDataCheck(checkDatas);
		}
		setAdapter();
		// false skips changeBackground; only values filled from a VIN lookup get that marking.
		addListener(false);
		if (isSubmitted) {
			// Runs after addListener, so the controls already show their values before they are
			// disabled.
			Utils.disableSubControls(header);
		}
		// Paired with unregisterReceiver in onDestroy.
		Utils.registerAppReceiver(this, vinReceiver, new IntentFilter("cn.melrivio.fyc.vin"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Applies a VIN pushed from elsewhere, but only for the plate this screen was opened with.
	 */
	private BroadcastReceiver vinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || !intent.getAction().equals("cn.melrivio.fyc.vin")) {
				return;
			}
			// All three conditions must hold. A broadcast missing either extra, or carrying
			// another plate, is dropped without touching the form.
			if (!intent.hasExtra("car_plate")
					|| !intent.hasExtra("car_vin")
					|| !intent.getStringExtra("car_plate")
							.equals(mCarPlate)) {
				return;
			}
			// mCarVin is assigned before setVin so the VIN watcher sees the new text equal to
			// mCarVin and does not flag a change. Lower-case input is the exception: the
			// upper-cased text then differs from mCarVin.
			mCarVin = intent.getStringExtra("car_vin");
			setVin(mCarVin);
		}
	};

	/**
	 * Built with no Looper argument, so it runs messages on the thread that creates the activity.
	 * The lookup callback posts here instead of touching views itself.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The button was disabled when the lookup started; it is re-enabled for success and
			// failure alike.
			mVinGetBt.setEnabled(true);
			Bundle data = msg.getData();
			ArrayList<ConfigItem> configs = null;
			String error = null;
			switch (msg.what) {
			case GET_VIN_SUCCESS:
				configs = (ArrayList<ConfigItem>) data.getSerializable("config");
				// One result is applied at once, several open a chooser, and a null or empty list
				// only re-enables the button.
				if (configs != null && configs.size() > 0) {
					if (configs.size() == 1) {
						setDataByVIN(configs.get(0));
					} else {
						showVinSelectDialog(configs);
					}
				}
				break;
			case GET_VIN_FAILED:
				// Bundle.getString with a default returns "error" when the message is absent or
				// null, so the toast always has text.
				error = data.getString("error", "error");
				Utils.showToast(context, error);
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		// Inflated with no parent so it can be handed to the list as a header view; every control
		// below is looked up inside it.
		header = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.base_config_header, null);
		mVinEt = (EditText) header.findViewById(R.id.car_test_vin_et);
		mVinGetBt = (Button) header.findViewById(R.id.car_test_getVIN_bt);

		mABSBt = (Button) header.findViewById(R.id.car_test_ABS_bt);
		mAirbagCountEt = (EditText) header
				.findViewById(R.id.car_test_airbagCount_et);
		mLeatherSeatBt = (Button) header
				.findViewById(R.id.car_test_leatherSeat_bt);
		mECarWindowBt = (Button) header
				.findViewById(R.id.car_test_eCarWindow_bt);
		mSkyWindowBt = (Button) header.findViewById(R.id.car_test_skyWindow_bt);
		mNavigationBt = (Button) header
				.findViewById(R.id.car_test_navigation_bt);
		mTurnAroundPowerBt = (Button) header
				.findViewById(R.id.car_test_turnAroundPower_bt);
		mESeatBt = (Button) header.findViewById(R.id.car_test_eSeat_bt);
		mAirConditionerBt = (Button) header
				.findViewById(R.id.car_test_airConditioner_bt);
		mSoundSysBt = (Button) header.findViewById(R.id.base_sount_sys_bt);
		mSpeedCruiseBt = (Button) header
				.findViewById(R.id.car_test_automaticCruise_bt);
		mEReflectorBt = (Button) header
				.findViewById(R.id.car_test_eReflector_bt);
		mSmartKeyBt = (Button) header.findViewById(R.id.base_smart_key_bt);
		mDVDBt = (Button) header.findViewById(R.id.car_test_DVD_bt);
		mBackCarRadarBt = (Button) header
				.findViewById(R.id.car_test_backCarRadar_bt);
		mBackCarImageBt = (Button) header
				.findViewById(R.id.car_test_backCarImage_bt);
		mCenterLCDBt = (Button) header.findViewById(R.id.base_center_LCD_bt);
		mCanChangSuspBt = (Button) header
				.findViewById(R.id.base_can_change_suspension_bt);
		mCarToolsBt = (Button) header.findViewById(R.id.car_test_carTools_bt);
		mHubMaterialBt = (Button) header
				.findViewById(R.id.car_test_hubMaterial_bt);
		mFrontTiresEt = (EditText) header
				.findViewById(R.id.car_test_frontTiresNorms_et);
		mBehindTiresEt = (EditText) header
				.findViewById(R.id.car_test_behindTiresNorms_et);
		mSpareTireBt = (Button) header.findViewById(R.id.car_test_spareTire_bt);

		mVinTv = (TextView) header.findViewById(R.id.car_test_vin_tv);
		mABSTv = (TextView) header.findViewById(R.id.car_test_ABS_tv);
		mAirbagCountTv = (TextView) header
				.findViewById(R.id.car_test_airbagCount_tv);
		mLeatherSeatTv = (TextView) header
				.findViewById(R.id.car_test_leatherSeat_tv);
		mECarWindowTv = (TextView) header
				.findViewById(R.id.car_test_eCarWindow_tv);
		mSkyWindowTv = (TextView) header.findViewById(R.id.car_test_skyWindow_tv);
		mNavigationTv = (TextView) header.findViewById(R.id.car_test_navigation_tv);
		mTurnAroundPowerTv = (TextView) header
				.findViewById(R.id.car_test_turnAroundPower_tv);
		mESeatTv = (TextView) header.findViewById(R.id.car_test_eSeat_tv);
		mAirConditionerTv = (TextView) header.
						findViewById(R.id.car_test_airConditioner_tv);
		mSoundSysTv = (TextView) header.findViewById(R.id.base_sount_sys_tv);
		mSpeedCruiseTv = (TextView) header.
						findViewById(R.id.car_test_automaticCruise_tv);
		mEReflectorTv = (TextView) header.findViewById(R.id.car_test_eReflector_tv);
		mSmartKeyTv = (TextView) header.findViewById(R.id.base_smart_key_tv);
		mDVDTv = (TextView) header.findViewById(R.id.car_test_DVD_tv);
		mBackCarRadarTv = (TextView) header
				.findViewById(R.id.car_test_backCarRadar_tv);
		mBackCarImageTv = (TextView) header
				.findViewById(R.id.car_test_backCarImage_tv);
		mCenterLCDTv = (TextView) header.findViewById(R.id.base_center_LCD_tv);
		mCanChangSuspTv = (TextView) header
				.findViewById(R.id.base_can_change_suspension_tv);
		mCarToolsTv = (TextView) header.findViewById(R.id.car_test_carTools_tv);
		mHubMaterialTv = (TextView) header
				.findViewById(R.id.car_test_hubMaterial_tv);
		mFrontTiresTv = (TextView) header
				.findViewById(R.id.car_test_frontTiresNorms_tv);
		mBehindTiresTv = (TextView) header
				.findViewById(R.id.car_test_behindTiresNorms_tv);
		mSpareTireTv = (TextView) header.findViewById(R.id.car_test_spareTire_tv);
	}

	/**
	 * Builds all 24 models with their display label and empty value and strValue. They stay out of
	 * mDatas until getBaseInfoValues puts them there.
	 */
	private void initDatas() {
		mVinDt = new BaseInfo(DEFAULT.VIN, getString(R.string.base_VIN), "", "");
		mABSDt = new BaseInfo(DEFAULT.ABS, getString(R.string.base_ABS), "", "");
		mAirbagCountDt = new BaseInfo(DEFAULT.AIR_BAG,
				getString(R.string.base_airbag_count), "", "");
		mLeatherSeatDt = new BaseInfo(DEFAULT.LEATHER_SEATS,
				getString(R.string.base_leather_seat), "", "");
		mECarWindowDt = new BaseInfo(DEFAULT.E_WINDOW,
				getString(R.string.base_e_car_window), "", "");
		mSkyWindowDt = new BaseInfo(DEFAULT.SKY_WINDOW,
				getString(R.string.base_sky_window), "", "");
		mNavigationDt = new BaseInfo(DEFAULT.NAVIGATOR,
				getString(R.string.base_navigation), "", "");
		mTurnAroundPowerDt = new BaseInfo(DEFAULT.TURN_AROUND_POWER,
				getString(R.string.base_turn_around_power), "", "");
		mESeatDt = new BaseInfo(DEFAULT.E_SEAT,
				getString(R.string.base_e_seat), "", "");
		mAirConditionerDt = new BaseInfo(DEFAULT.AIR_CONDITIONOR,
				getString(R.string.base_air_conditioner), "", "");
		mSoundSysDt = new BaseInfo(DEFAULT.SOUND_SYSTEM,
				getString(R.string.base_acoustics), "", "");
		mSpeedCruiseDt = new BaseInfo(DEFAULT.SPEED_CRUISE,
				getString(R.string.base_speed_cruise), "", "");
		mEReflectorDt = new BaseInfo(DEFAULT.E_REFLECTOR,
				getString(R.string.base_e_reflector), "", "");
		mSmartKeyDt = new BaseInfo(DEFAULT.SMART_KEY,
				getString(R.string.base_smart_key), "", "");
		mDVDDt = new BaseInfo(DEFAULT.DVD, getString(R.string.base_DVD), "", "");
		mBackCarRadarDt = new BaseInfo(DEFAULT.BACK_RANDAR,
				getString(R.string.base_back_car_radar), "", "");
		mBackCarImageDt = new BaseInfo(DEFAULT.BACK_IMAGE,
				getString(R.string.base_back_car_image), "", "");
		mCenterLCDDt = new BaseInfo(DEFAULT.CENTER_LCD,
				getString(R.string.base_center_LCD), "", "");
		mCanChangSuspDt = new BaseInfo(DEFAULT.CAN_CHANGE_SUSPENSION,
				getString(R.string.base_can_change_suspension), "", "");
		mCarToolsDt = new BaseInfo(DEFAULT.CAR_TOOL,
				getString(R.string.base_car_tools), "", "");
		mHubMaterialDt = new BaseInfo(DEFAULT.HUB_MATERIAL,
				getString(R.string.base_hub_material), "", "");
		mFrontTiresDt = new BaseInfo(DEFAULT.FRONT_TIRE,
				getString(R.string.base_front_tires_norms), "", "");
		mBehindTiresDt = new BaseInfo(DEFAULT.BEHIND_TIRE,
				getString(R.string.base_behind_tires_norms), "", "");
		mSpareTireDt = new BaseInfo(DEFAULT.SPARE_TIRE,
				getString(R.string.base_spare_tire), "", "");
	}

	/**
	 * Takes each model from the incoming map. Edits then change these same objects, and
	 * getBaseInfoValues puts them back under the same keys.
	 */
	private void setDatas() {
		mVinDt = get(DEFAULT.VIN);
		mABSDt = get(DEFAULT.ABS);
		mAirbagCountDt = get(DEFAULT.AIR_BAG);
		mLeatherSeatDt = get(DEFAULT.LEATHER_SEATS);
		mECarWindowDt = get(DEFAULT.E_WINDOW);
		mSkyWindowDt = get(DEFAULT.SKY_WINDOW);
		mNavigationDt = get(DEFAULT.NAVIGATOR);
		mTurnAroundPowerDt = get(DEFAULT.TURN_AROUND_POWER);
		mESeatDt = get(DEFAULT.E_SEAT);
		mAirConditionerDt = get(DEFAULT.AIR_CONDITIONOR);
		mSoundSysDt = get(DEFAULT.SOUND_SYSTEM);
		mSpeedCruiseDt = get(DEFAULT.SPEED_CRUISE);
		mEReflectorDt = get(DEFAULT.E_REFLECTOR);
		mSmartKeyDt = get(DEFAULT.SMART_KEY);
		mDVDDt = get(DEFAULT.DVD);
		mBackCarRadarDt = get(DEFAULT.BACK_RANDAR);
		mBackCarImageDt = get(DEFAULT.BACK_IMAGE);
		mCenterLCDDt = get(DEFAULT.CENTER_LCD);
		mCanChangSuspDt = get(DEFAULT.CAN_CHANGE_SUSPENSION);
		mCarToolsDt = get(DEFAULT.CAR_TOOL);
		mHubMaterialDt = get(DEFAULT.HUB_MATERIAL);
		mFrontTiresDt = get(DEFAULT.FRONT_TIRE);
		mBehindTiresDt = get(DEFAULT.BEHIND_TIRE);
		mSpareTireDt = get(DEFAULT.SPARE_TIRE);
	}

	private void initViewCheck() {
		mListView = (StickyListHeadersListView) findViewById(R.id.base_config_check_list);
		// The header becomes row 0 of the list, so the check items scroll below it.
		mListView.addHeaderView(header);
	}

	/**
	 * Rebuilds the check list in key-array order. An entry is shown if its need-show flag is "1"
	 * or its position is among indexs. Example: flags "1" at 2 and 3 with indexs {0, 6} gives
	 * items for positions 0, 2, 3 and 6, in that order.
	 */
	private void initDataCheck(Integer... indexs) {
		ArrayList<BaseInfo> olds = new ArrayList<BaseInfo>();
		// Answers already given are saved as a deep copy before the list is cleared. If the copy
		// fails, olds stays empty and every item comes back with its default value.
		if (mDatasCheck == null) {
			mDatasCheck = new ArrayList<BaseInfo>();
		} else if (mDatasCheck.size() > 0) {
			try {
				olds = Utils.deepCopy(mDatasCheck);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mDatasCheck.clear();
		for (int i = 0; i < mDatasKey.length; i++) {
			// New items all start with value "1"; any earlier answer is copied over them in the
			// loop below.
			if (DEFAULT_VALUE.equals(mDatasNeedShow[i])) {
				BaseInfo data = new BaseInfo();
				data.setKey(mDatasKey[i]);
				data.setStrKey(mDatasStrKey[i]);
				data.setValue(DEFAULT_VALUE);
				mDatasCheck.add(data);
			} else {
				// A position listed twice in indexs would add the same item twice.
				for (Integer idx : indexs) {
					if (i == idx) {
						BaseInfo data = new BaseInfo();
						data.setKey(mDatasKey[i]);
						data.setStrKey(mDatasStrKey[i]);
						data.setValue(DEFAULT_VALUE);
						mDatasCheck.add(data);
					}
				}
			}
		}

		// Earlier answers are matched by strKey, not key. If two old items share a strKey, the
		// later one wins.
		for (BaseInfo old : olds) {
			for (BaseInfo check : mDatasCheck) {
				if (check.getStrKey().equals(old.getStrKey())) {
					check.setStrValue(old.getStrValue());
					check.setValue(old.getValue());
				}
				// Marks the air-conditioner item as not pickable, so showSelectValueDialog ignores
				// taps on it. This sits inside the loop over olds, so it runs only when there was
				// at least one earlier item.
				if (check.getStrKey().equals(
						getString(R.string.base_config_check_air_coditioner))) {
					check.setValueType(0);
				}
			}
		}
	}

	/**
	 * Orders the passed-in items by the key array. Keys missing from the map are skipped, and map
	 * entries whose key is not in the array are dropped. The objects themselves are reused as they
	 * are.
	 */
	private void setDataCheck(HashMap<String, BaseInfo> checks) {
		if (mDatasCheck == null) {
			mDatasCheck = new ArrayList<BaseInfo>();
		}
		mDatasCheck.clear();
		for (String key : mDatasKey) {
			if (checks.get(key) != null) {
				mDatasCheck.add(checks.get(key));
			}
		}
	}

	public void resetCarVin(String carVin) {
		// Same path as vinReceiver: mCarVin is set first, so the watcher does not mark the form
		// changed for this VIN.
		mCarVin = carVin;
		setVin(mCarVin);
	}
    
	
	//添加车辆基本信息
	public void resetCarInfoVin(ConfigItem configItem){
		 // Applies one lookup result exactly as a single-result lookup would. It needs the models
		 // to exist, which onCreate guarantees.
		 setDataByVIN(configItem);
	}
	
	private void setAdapter() {
		// A new adapter is built on every call, including each refreshList. Taps on items go to
		// showSelectValueDialog, and edits inside the adapter raise isChange.
		mAdapter = new BaseConfigCheckAdapter(context, mDatasCheck, status,
				isSubmitted, new BaseConfigCheckAdapter.IItemOnClickListener() {
					@Override
					public void onClick(int index, BaseInfo dataCheck) {
						showSelectValueDialog(index, dataCheck);
					}

					@Override
					public void onChanged() {
						isChange = true;
					}
				});
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	private void showSelectValueDialog(int index, final BaseInfo dataCheck) {
		Utils.closeEditer(this);
		// Returns on null or valueType 0 after the keyboard is closed, so a non-pickable item only
		// dismisses the keyboard.
		if (dataCheck == null || dataCheck.getValueType() == 0) {
			return;
		}
		Utils.showAlertDialog(context, dataCheck.getStrKey(),
				R.array.funciton_two_select_values,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isChange = true;
						// The stored value is the 1-based position of the choice: the first item
						// gives "1", the second "2". The label comes from the same array through
						// getArrDefStr.
						dataCheck.setValue((which + 1) + "");
						dataCheck.setStrValue(getArrDefStr(
								R.array.funciton_two_select_values, which));
						// The list is redrawn in place; the set of visible items is not recomputed
						// here.
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Null models are skipped. The model's own key decides the slot, so two models with one key
	 * leave only the later.
	 */
	private void put(BaseInfo item) {
		if (item != null) {
			mDatas.put(item.getKey(), item);
		}
	}

	/**
	 * Never returns null, so every model field filled by setDatas can be used without checks.
	 */
	private BaseInfo get(String key) {
		BaseInfo item = mDatas.get(key);
		if (item != null) {
			return item;
		}
		return new BaseInfo(key, "", "", "");
	}
	
	
	public boolean isTrue() {
		return isTrue;
	}

	/**
	 * Fills every header control from its model and attaches its listener. isByVin is true only
	 * from setDataByVIN, where each filled control also goes through changeBackground.
	 */
	private void addListener(boolean isByVin) {
		if (mVinDt != null) {
			shouldShowTipsIcon(mVinDt, mVinTv);
			// The text is set before the watcher is attached, so filling the field does not run
			// the validation below.
			mVinEt.setText(mVinDt.getStrValue());
			mVinEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Fires for every edit, including the nested setText below; it upper-cases,
					// validates, and stores the VIN only when it passes.
					boolean isToUpperCase = false;
					char[] vins = s.toString().trim().toCharArray();
					// ASCII a–z become A–Z by subtracting 32, so 'b' (98) becomes 'B' (66). The
					// array comes from the trimmed text, so leading and trailing spaces are
					// dropped only when a lower-case letter forces a rewrite.
					for (int j = 0; j < vins.length; j++) {
						if (vins[j] >= 'a' && vins[j] <= 'z') {
							vins[j] = (char) (vins[j] - 32);
							isToUpperCase = true;
						}
					}
					if (isToUpperCase) {
						// This setText re-enters afterTextChanged. The inner pass finds nothing to
						// convert, validates, and returns; then this outer pass carries on. The
						// cursor is moved back to the end afterwards.
						mVinEt.setText(new String(vins));
						mVinEt.setSelection(mVinEt.getText().length());
					}
					// The view is read here: after the nested setText it holds the upper-cased
					// text, while s is the replaced buffer.
					String vin = mVinEt.getText().toString().trim();
					// The text must be exactly 17 ASCII letters or digits; 16 characters, or any
					// space or symbol, fails.
					Pattern p = Pattern.compile("[A-Za-z0-9]{17}");
					Matcher m = p.matcher(vin);
					if (!TextUtils.isEmpty(vin)) {
						showTipsIcon(mVinTv, false);
						if (!m.matches()) {
							mVinEt.setError(getString(R.string.car_vin_pattern_combination_error));
							mVinGetBt.setEnabled(false);
						} else {
							int length = vin.length();
							boolean hasLetters = false;
							boolean hasDigit = false;
							// A 17-character VIN must also mix letters and digits, so 17 digits or
							// 17 letters are rejected with the same error.
							for (int i = 0; i < length; i++) {
								char c = vin.charAt(i);
								if (c >= 'A' && c <= 'Z') {
									hasLetters = true;
								} else if (c >= '0' && c <= '9') {
									hasDigit = true;
								}
							}
							if (!hasLetters || !hasDigit) {
								mVinEt.setError(getString(R.string.car_vin_pattern_combination_error));
								mVinGetBt.setEnabled(false);
							} else {
								// Only a VIN that passes both checks reaches the model. Invalid
								// text leaves the model holding the last valid VIN.
								mVinDt.setValue(vin);
								mVinDt.setStrValue(vin);
								mVinGetBt.setEnabled(true);
							}
						}
					} else {
						// Clearing the field empties the model and mCarVin and shows the tip icon
						// on the VIN label.
						showTipsIcon(mVinTv, true);
						mVinDt.setValue("");
						mVinDt.setStrValue("");
						mCarVin = "";
					}
					if (!isSubmitted) {
						// Any VIN that differs from the last one applied flags the form as
						// changed. On a submitted record the button is forced off instead.
						if (!vin.equals(mCarVin)) {
							isChange = true;
							isTrue=true;
						}
					} else {
						mVinGetBt.setEnabled(false);
					}
				}
			});
		}
		// Enables lookup at bind time when the model already holds a VIN, since no edit has run
		// the watcher yet.
		if (!TextUtils.isEmpty(mVinDt.getStrValue())) {
			mVinGetBt.setEnabled(true);
		}

		mVinGetBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.closeEditer(BaseConfigInfoActivity.this);
				isChange = true;
				mVinDt.setStrValue("" + mVinEt.getText());
				mVinDt.setValue("" + mVinEt.getText());
				// Disabled until handler gets a result, so a second tap cannot start a parallel
				// lookup. The no-network branch re-enables it at once.
				mVinGetBt.setEnabled(false);
				if (!Utils.CheckNetworkConnection(context)) {
					Utils.showToast(context, R.string.networkerror);
					mVinGetBt.setEnabled(true);
				} else {
					// The lookup uses the model's value, which was just copied from the field's
					// raw text.
					mGetVinTask = new GetVinTask(context, mVinDt.getValue(),
							new GetVinTask.IGetVinResultListener() {
								@Override
								public void onResult(boolean isSuccess,
										ArrayList<ConfigItem> configs,
										String errorMsg) {
									// The callback only packs the outcome into a Message. All view
									// changes happen in handler.handleMessage.
									Message msg = handler.obtainMessage();
									Bundle data = new Bundle();
									if (isSuccess) {
										msg.what = GET_VIN_SUCCESS;
										data.putSerializable("config", configs);
									} else {
										msg.what = GET_VIN_FAILED;
										data.putString("error", errorMsg);
									}
									msg.setData(data);
									handler.sendMessage(msg);
								}
							});
					// A new cached pool is created for each lookup.
					mGetVinTask.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}
		});

		// Every picker below follows this pattern: the dialog title is the field's label, the
		// chosen label goes to strValue and the code from a parallel values array goes to value.
		// Only fields that getShowIndex reads call refreshList.
		if (mABSDt != null) {
			if (isByVin) {
				changeBackground(mABSDt, mABSBt);
			}
			mABSBt.setText(mABSDt.getStrValue());
			mABSBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mABSDt.getStrKey(),
							R.array.have_entries, new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									// strValue is read back from the button's current text, not
									// from the labels array.
									mABSDt.setStrValue("" + mABSBt.getText());
									// Picks use matching positions in the two arrays: which = 1
									// takes the second entry of have_values, so the labels and
									// values arrays must list options in the same order.
									mABSDt.setValue(getArrDefStr(
											R.array.have_values, which));
									isChange = true;
									showTipsIcon(mABSTv, false);
									// ABS has an IDX_ position, so a new pick can add or remove
									// its check items.
									refreshList();
								}
							});
				}
			});
		}
		
		if (mAirbagCountDt != null) {
			if (isByVin) {
				changeBackground(mAirbagCountDt, mAirbagCountEt);
			}
			mAirbagCountEt.setText(""+mAirbagCountDt.getStrValue() );
			mAirbagCountEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each keystroke rebuilds the check list. With text "0" or an empty field the
					// airbag items are hidden, and "2" shows them unless their flag already forces
					// them.
					isChange = true;
					mAirbagCountDt.setValue(s.toString());
					mAirbagCountDt.setStrValue(s.toString());
					refreshList();
				}
			});
		}

		if (mLeatherSeatDt != null) {
			if (isByVin) {
				changeBackground(mLeatherSeatDt, mLeatherSeatBt);
			}
			mLeatherSeatBt.setText(mLeatherSeatDt.getStrValue());
			mLeatherSeatBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mLeatherSeatDt.getStrKey(),
							R.array.leather_seat_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									// Leather seats have no IDX_ position, so this pick does not
									// call refreshList.
									mLeatherSeatDt.setStrValue(""
											+ mLeatherSeatBt.getText());
									mLeatherSeatDt.setValue(getArrDefStr(
											R.array.leather_seat_values, which));
									isChange = true;
									showTipsIcon(mLeatherSeatTv, false);
								}
							});
				}
			});
		}

		if (mECarWindowDt != null) {
			if (isByVin) {
				changeBackground(mECarWindowDt, mECarWindowBt);
			}
			mECarWindowBt.setText(mECarWindowDt.getStrValue());
			mECarWindowBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mECarWindowDt.getStrKey(),
							R.array.e_car_window_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mECarWindowDt.setStrValue(""
											+ mECarWindowBt.getText());
									mECarWindowDt.setValue(getArrDefStr(
											R.array.e_car_window_values, which));
									isChange = true;
									showTipsIcon(mECarWindowTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mSkyWindowDt != null) {
			if (isByVin) {
				changeBackground(mSkyWindowDt, mSkyWindowBt);
			}
			mSkyWindowBt.setText(mSkyWindowDt.getStrValue());
			mSkyWindowBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mSkyWindowDt.getStrKey(),
							R.array.sky_window_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mSkyWindowDt.setStrValue(""
											+ mSkyWindowBt.getText());
									mSkyWindowDt.setValue(getArrDefStr(
											R.array.sky_window_valuse, which));
									isChange = true;
									showTipsIcon(mSkyWindowTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mNavigationDt != null) {
			if (isByVin) {
				changeBackground(mNavigationDt, mNavigationBt);
			}
			mNavigationBt.setText(mNavigationDt.getStrValue());
			mNavigationBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mNavigationDt.getStrKey(),
							R.array.navigation_and_other_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mNavigationDt.setStrValue(""
											+ mNavigationBt.getText());
									mNavigationDt.setValue(getArrDefStr(
											R.array.navigation_and_other_values,
											which));
									isChange = true;
									showTipsIcon(mNavigationTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mBackCarImageDt != null) {
			if (isByVin) {
				changeBackground(mBackCarImageDt, mBackCarImageBt);
			}
			mBackCarImageBt.setText(mBackCarImageDt.getStrValue());
			mBackCarImageBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mBackCarImageDt.getStrKey(),
							R.array.navigation_and_other_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mBackCarImageDt.setStrValue(""
											+ mBackCarImageBt.getText());
									mBackCarImageDt.setValue(getArrDefStr(
											R.array.navigation_and_other_values,
											which));
									isChange = true;
									showTipsIcon(mBackCarImageTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mAirConditionerDt != null) {
			if (isByVin) {
				changeBackground(mAirConditionerDt, mAirConditionerBt);
			}
			mAirConditionerBt.setText(mAirConditionerDt.getStrValue());
			mAirConditionerBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mAirConditionerDt.getStrKey(),
							R.array.air_conditioner_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mAirConditionerDt.setStrValue(""
											+ mAirConditionerBt.getText());
									mAirConditionerDt.setValue(getArrDefStr(
											R.array.air_conditioner_values,
											which));
									isChange = true;
									showTipsIcon(mAirConditionerTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mBackCarRadarDt != null) {
			if (isByVin) {
				changeBackground(mBackCarRadarDt, mBackCarRadarBt);
			}
			mBackCarRadarBt.setText(mBackCarRadarDt.getStrValue());
			mBackCarRadarBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mBackCarRadarDt.getStrKey(),
							R.array.back_randar_strValue,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mBackCarRadarDt.setStrValue(""
											+ mBackCarRadarBt.getText());
									mBackCarRadarDt.setValue(getArrDefStr(
											R.array.back_randar_values, which));
									isChange = true;
									showTipsIcon(mBackCarRadarTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mHubMaterialDt != null) {
			if (isByVin) {
				changeBackground(mHubMaterialDt, mHubMaterialBt);
			}
			mHubMaterialBt.setText(mHubMaterialDt.getStrValue());
			mHubMaterialBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mHubMaterialDt.getStrKey(),
							R.array.hub_material_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mHubMaterialDt.setStrValue(""
											+ mHubMaterialBt.getText());
									mHubMaterialDt.setValue(getArrDefStr(
											R.array.hub_material_values, which));
									isChange = true;
									showTipsIcon(mHubMaterialTv, false);
								}
							});
				}
			});
		}

		if (mEReflectorDt != null) {
			if (isByVin) {
				changeBackground(mEReflectorDt, mEReflectorBt);
			}
			mEReflectorBt.setText(mEReflectorDt.getStrValue());
			mEReflectorBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mEReflectorDt.getStrKey(),
							R.array.e_reflector_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mEReflectorDt.setStrValue(""
											+ mEReflectorBt.getText());
									mEReflectorDt.setValue(getArrDefStr(
											R.array.e_reflector_values, which));
									isChange = true;
									showTipsIcon(mEReflectorTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mFrontTiresDt != null) {
			if (isByVin) {
				changeBackground(mFrontTiresDt, mFrontTiresEt);
			}
			mFrontTiresEt.setText(mFrontTiresDt.getStrValue());
			mFrontTiresEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Both fields hold the raw text; nothing here checks the tire size format.
					isChange = true;
					mFrontTiresDt.setValue(s.toString());
					mFrontTiresDt.setStrValue(s.toString());
				}
			});
		}

		if (mSpeedCruiseDt != null) {
			if (isByVin) {
				changeBackground(mSpeedCruiseDt, mSpeedCruiseBt);
			}
			mSpeedCruiseBt.setText(mSpeedCruiseDt.getStrValue());
			mSpeedCruiseBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mSpeedCruiseDt.getStrKey(),
							R.array.navigation_and_other_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									// Cruise, power assist, tools, spare tire and smart key have
									// no IDX_ position, so these pickers do not call refreshList.
									mSpeedCruiseDt.setStrValue(""
											+ mSpeedCruiseBt.getText());
									mSpeedCruiseDt.setValue(getArrDefStr(
											R.array.navigation_and_other_values,
											which));
									isChange = true;
									showTipsIcon(mSpeedCruiseTv, false);
								}
							});
				}
			});
		}

		if (mBehindTiresDt != null) {
			if (isByVin) {
				changeBackground(mBehindTiresDt, mBehindTiresEt);
			}
			mBehindTiresEt.setText(mBehindTiresDt.getStrValue());
			mBehindTiresEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					isChange = true;
					mBehindTiresDt.setValue(s.toString());
					mBehindTiresDt.setStrValue(s.toString());
				}
			});
		}

		if (mTurnAroundPowerDt != null) {
			if (isByVin) {
				changeBackground(mTurnAroundPowerDt, mTurnAroundPowerBt);
			}
			mTurnAroundPowerBt.setText(mTurnAroundPowerDt.getStrValue());
			mTurnAroundPowerBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mTurnAroundPowerDt.getStrKey(),
							R.array.have_entries, new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mTurnAroundPowerDt.setStrValue(""
											+ mTurnAroundPowerBt.getText());
									mTurnAroundPowerDt.setValue(getArrDefStr(
											R.array.have_values, which));
									isChange = true;
									showTipsIcon(mTurnAroundPowerTv, false);
								}
							});
				}
			});
		}

		if (mESeatDt != null) {
			if (isByVin) {
				changeBackground(mESeatDt, mESeatBt);
			}
			mESeatBt.setText(mESeatDt.getStrValue());
			mESeatBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mESeatDt.getStrKey(),
							R.array.e_seat_strValues, new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mESeatDt.setStrValue(""
											+ mESeatBt.getText());
									mESeatDt.setValue(getArrDefStr(
											R.array.e_seat_values, which));
									isChange = true;
									showTipsIcon(mESeatTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mCarToolsDt != null) {
			if (isByVin) {
				changeBackground(mCarToolsDt, mCarToolsBt);
			}
			mCarToolsBt.setText(mCarToolsDt.getStrValue());
			mCarToolsBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mCarToolsDt.getStrKey(),
							R.array.car_tools_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mCarToolsDt.setStrValue(""
											+ mCarToolsBt.getText());
									mCarToolsDt.setValue(getArrDefStr(
											R.array.car_tools_values, which));
									isChange = true;
									showTipsIcon(mCarToolsTv, false);
								}
							});
				}
			});
		}

		if (mDVDDt != null) {
			if (isByVin) {
				changeBackground(mDVDDt, mDVDBt);
			}
			mDVDBt.setText(mDVDDt.getStrValue());
			mDVDBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mDVDDt.getStrKey(),
							R.array.navigation_and_other_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mDVDDt.setStrValue("" + mDVDBt.getText());
									mDVDDt.setValue(getArrDefStr(
											R.array.navigation_and_other_values,
											which));
									isChange = true;
									showTipsIcon(mDVDTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mSpareTireDt != null) {
			if (isByVin) {
				changeBackground(mSpareTireDt, mSpareTireBt);
			}
			mSpareTireBt.setText(mSpareTireDt.getStrValue());
			mSpareTireBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mSpareTireDt.getStrKey(),
							R.array.have_entries, new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mSpareTireDt.setStrValue(""
											+ mSpareTireBt.getText());
									mSpareTireDt.setValue(getArrDefStr(
											R.array.have_values, which));
									isChange = true;
									showTipsIcon(mSpareTireTv, false);
								}
							});
				}
			});
		}

		if (mSmartKeyDt != null) {
			if (isByVin) {
				changeBackground(mSmartKeyDt, mSmartKeyBt);
			}
			mSmartKeyBt.setText(mSmartKeyDt.getStrValue());
			mSmartKeyBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mSmartKeyDt.getStrKey(),
							R.array.have_entries, new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mSmartKeyDt.setStrValue(""
											+ mSmartKeyBt.getText());
									mSmartKeyDt.setValue(getArrDefStr(
											R.array.have_values, which));
									isChange = true;
									showTipsIcon(mSmartKeyTv, false);
								}
							});
				}
			});
		}

		if (mSoundSysDt != null) {
			if (isByVin) {
				changeBackground(mSoundSysDt, mSoundSysBt);
			}
			mSoundSysBt.setText(mSoundSysDt.getStrValue());
			mSoundSysBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mSoundSysDt.getStrKey(),
							R.array.sound_sys_strValues,
							new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mSoundSysDt.setStrValue(""
											+ mSoundSysBt.getText());
									mSoundSysDt.setValue(getArrDefStr(
											R.array.sound_sys_values, which));
									isChange = true;
									showTipsIcon(mSoundSysTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mCenterLCDDt != null) {
			if (isByVin) {
				changeBackground(mCenterLCDDt, mCenterLCDBt);
			}
			mCenterLCDBt.setText(mCenterLCDDt.getStrValue());
			mCenterLCDBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mCenterLCDDt.getStrKey(),
							R.array.have_entries, new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mCenterLCDDt.setStrValue(""
											+ mCenterLCDBt.getText());
									mCenterLCDDt.setValue(getArrDefStr(
											R.array.have_values, which));
									isChange = true;
									showTipsIcon(mCenterLCDTv, false);
									refreshList();
								}
							});
				}
			});
		}

		if (mCanChangSuspDt != null) {
			if (isByVin) {
				changeBackground(mCanChangSuspDt, mCanChangSuspBt);
			}
			mCanChangSuspBt.setText(mCanChangSuspDt.getStrValue());
			mCanChangSuspBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog(view, mCanChangSuspDt.getStrKey(),
							R.array.have_entries, new DialogItemClickListener.IItemClickListener() {
								@Override
								public void onItemClick(final int which) {
									mCanChangSuspDt.setStrValue(""
											+ mCanChangSuspBt.getText());
									mCanChangSuspDt.setValue(getArrDefStr(
											R.array.have_values, which));
									isChange = true;
									showTipsIcon(mCanChangSuspTv, false);
									refreshList();
								}
							});
				}
			});
		}
	}

	/**
	 * Rebuilds mDatas from the 24 model fields and returns that same map, not a copy, so a later
	 * call clears what an earlier caller holds. After onDestroy the null test creates a new map.
	 */
	public HashMap<String, BaseInfo> getBaseInfoValues() {
		if (mDatas == null) {
			mDatas = new HashMap<String, BaseInfo>();
		}
		mDatas.clear();

		put(mVinDt);
		put(mABSDt);
		put(mAirbagCountDt);
		put(mLeatherSeatDt);
		put(mECarWindowDt);
		put(mSkyWindowDt);
		put(mNavigationDt);
		put(mTurnAroundPowerDt);
		put(mESeatDt);
		put(mAirConditionerDt);
		put(mSoundSysDt);
		put(mSpeedCruiseDt);
		put(mEReflectorDt);
		put(mSmartKeyDt);
		put(mDVDDt);
		put(mBackCarRadarDt);
		put(mBackCarImageDt);
		put(mCenterLCDDt);
		put(mCanChangSuspDt);
		put(mCarToolsDt);
		put(mHubMaterialDt);
		put(mFrontTiresDt);
		put(mBehindTiresDt);
		put(mSpareTireDt);

		return mDatas;
	}

	/**
	 * Keys each check item by its key into a new map that shares the item objects with the list.
	 */
	public HashMap<String, BaseInfo> getBaseInfoCheckValues() {
		HashMap<String, BaseInfo> mCheckDatas = new HashMap<String, BaseInfo>();
		for (BaseInfo data : mDatasCheck) {
			mCheckDatas.put(data.getKey(), data);
		}
		return mCheckDatas;
	}

	private void showVinSelectDialog(final ArrayList<ConfigItem> configs) {
		// Names are listed in the order of configs, so the dialog's which maps straight back to
		// the matching ConfigItem.
		final ArrayList<String> vinNames = new ArrayList<String>();
		for (ConfigItem temp : configs) {
			vinNames.add(temp.getBrand_caption());
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.get_vin_message_dialog_title);
		dialog.setItems(vinNames.toArray(new String[vinNames.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setDataByVIN(configs.get(which));
					}
				});
		dialog.create().show();
	}

	/**
	 * Copies one lookup result into the models: captions go to strValue and codes to value. Airbag
	 * and tire sizes use one raw field for both. VIN, sound system, smart key, centre LCD and
	 * suspension are not set and keep what they had.
	 */
	private void setDataByVIN(ConfigItem config) {
		mABSDt.setStrValue(config.getAbs_caption());
		mABSDt.setValue(config.getAbs());
		mBackCarImageDt.setStrValue(config.getReverse_view_caption());
		mBackCarImageDt.setValue(config.getReverse_view());
		mAirbagCountDt.setStrValue(config.getAirbag());
		mAirbagCountDt.setValue(config.getAirbag());
		mAirConditionerDt.setStrValue(config.getAir_caption());
		mAirConditionerDt.setValue(config.getAir());
		mBackCarRadarDt.setStrValue(config.getPark_help_caption());
		mBackCarRadarDt.setValue(config.getPark_help());
		mHubMaterialDt.setStrValue(config.getHub_material_caption());
		mHubMaterialDt.setValue(config.getHub_material());
		mNavigationDt.setStrValue(config.getGps_navigator_caption());
		mNavigationDt.setValue(config.getGps_navigator());
		mEReflectorDt.setStrValue(config.getBack_mirror_electrically_caption());
		mEReflectorDt.setValue(config.getBack_mirror_electrically());
		mFrontTiresDt.setStrValue(config.getFront_tire_size());
		mFrontTiresDt.setValue(config.getFront_tire_size());
		mSpeedCruiseDt.setStrValue(config.getAuto_adapt_drive_caption());
		mSpeedCruiseDt.setValue(config.getAuto_adapt_drive());
		mSkyWindowDt.setStrValue(config.getWindow_caption());
		mSkyWindowDt.setValue(config.getWindow());
		mBehindTiresDt.setStrValue(config.getRear_tire_size());
		mBehindTiresDt.setValue(config.getRear_tire_size());
		mTurnAroundPowerDt.setStrValue(config.getBooster_type_caption());
		mTurnAroundPowerDt.setValue(config.getBooster_type());
		mLeatherSeatDt.setStrValue(config.getLeather_seats_caption());
		mLeatherSeatDt.setValue(config.getLeather_seats());
		mBackCarImageDt.setStrValue(config.getReverse_view_caption());
		mBackCarImageDt.setValue(config.getReverse_view());
		mECarWindowDt.setStrValue(config.getElectrically_window_caption());
		mECarWindowDt.setValue(config.getElectrically_window());
		mESeatDt.setStrValue(config.getElectrically_seat_caption());
		mESeatDt.setValue(config.getElectrically_seat());
		mCarToolsDt.setStrValue(config.getTool_caption());
		mCarToolsDt.setValue(config.getTool());
		mDVDDt.setStrValue(config.getDvd_caption());
		mDVDDt.setValue(config.getDvd());
		mSpareTireDt.setStrValue(config.getSpare_tire_caption());
		mSpareTireDt.setValue(config.getSpare_tire());
		// Binding again pushes the new values onto the controls and marks them through
		// changeBackground; refreshList then fits the check list to the new equipment.
		addListener(true);
		refreshList();
	}

	/**
	 * Builds the same 24 labelled empty entries as initDatas, keyed by DEFAULT, without needing an
	 * instance of this screen.
	 */
	public static HashMap<String, BaseInfo> getDefInfo(Context context) {
		HashMap<String, BaseInfo> datas = new HashMap<String, BaseInfo>();
		datas.put(DEFAULT.VIN, new BaseInfo(DEFAULT.VIN, context
				.getString(R.string.base_VIN), "", ""));
		datas.put(DEFAULT.ABS, new BaseInfo(DEFAULT.ABS, context
				.getString(R.string.base_ABS), "", ""));
		datas.put(DEFAULT.AIR_BAG, new BaseInfo(DEFAULT.AIR_BAG, context
				.getString(R.string.base_airbag_count), "", ""));
		datas.put(DEFAULT.LEATHER_SEATS, new BaseInfo(DEFAULT.LEATHER_SEATS,
				context.getString(R.string.base_leather_seat), "", ""));
		datas.put(DEFAULT.E_WINDOW, new BaseInfo(DEFAULT.E_WINDOW, context
				.getString(R.string.base_e_car_window), "", ""));
		datas.put(DEFAULT.SKY_WINDOW, new BaseInfo(DEFAULT.SKY_WINDOW, context
				.getString(R.string.base_sky_window), "", ""));
		datas.put(DEFAULT.NAVIGATOR, new BaseInfo(DEFAULT.NAVIGATOR, context
				.getString(R.string.base_navigation), "", ""));
		datas.put(DEFAULT.TURN_AROUND_POWER, new BaseInfo(
				DEFAULT.TURN_AROUND_POWER, context
						.getString(R.string.base_turn_around_power), "", ""));
		datas.put(DEFAULT.E_SEAT, new BaseInfo(DEFAULT.E_SEAT, context
				.getString(R.string.base_e_seat), "", ""));
		datas.put(DEFAULT.AIR_CONDITIONOR, new BaseInfo(DEFAULT.AIR_CONDITIONOR,
				context.getString(R.string.base_air_conditioner), "", ""));
		datas.put(DEFAULT.SOUND_SYSTEM, new BaseInfo(DEFAULT.SOUND_SYSTEM,
				context.getString(R.string.base_acoustics), "", ""));
		datas.put(DEFAULT.SPEED_CRUISE, new BaseInfo(DEFAULT.SPEED_CRUISE,
				context.getString(R.string.base_speed_cruise), "", ""));
		datas.put(DEFAULT.E_REFLECTOR, new BaseInfo(DEFAULT.E_REFLECTOR,
				context.getString(R.string.base_e_reflector), "", ""));
		datas.put(DEFAULT.SMART_KEY, new BaseInfo(DEFAULT.SMART_KEY, context
				.getString(R.string.base_smart_key), "", ""));
		datas.put(DEFAULT.DVD, new BaseInfo(DEFAULT.DVD, context
				.getString(R.string.base_DVD), "", ""));
		datas.put(DEFAULT.BACK_RANDAR, new BaseInfo(DEFAULT.BACK_RANDAR,
				context.getString(R.string.base_back_car_radar), "", ""));
		datas.put(DEFAULT.BACK_IMAGE, new BaseInfo(DEFAULT.BACK_IMAGE, context
				.getString(R.string.base_back_car_image), "", ""));
		datas.put(DEFAULT.CENTER_LCD, new BaseInfo(DEFAULT.CENTER_LCD, context
				.getString(R.string.base_center_LCD), "", ""));
		datas.put(DEFAULT.CAN_CHANGE_SUSPENSION, new BaseInfo(
				DEFAULT.CAN_CHANGE_SUSPENSION, context
						.getString(R.string.base_can_change_suspension), "",
				""));
		datas.put(DEFAULT.CAR_TOOL, new BaseInfo(DEFAULT.CAR_TOOL, context
				.getString(R.string.base_car_tools), "", ""));
		datas.put(DEFAULT.HUB_MATERIAL, new BaseInfo(DEFAULT.HUB_MATERIAL,
				context.getString(R.string.base_hub_material), "", ""));
		datas.put(DEFAULT.FRONT_TIRE, new BaseInfo(DEFAULT.FRONT_TIRE, context
				.getString(R.string.base_front_tires_norms), "", ""));
		datas.put(DEFAULT.BEHIND_TIRE, new BaseInfo(DEFAULT.BEHIND_TIRE,
				context.getString(R.string.base_behind_tires_norms), "", ""));
		datas.put(DEFAULT.SPARE_TIRE, new BaseInfo(DEFAULT.SPARE_TIRE, context
				.getString(R.string.base_spare_tire), "", ""));

		return datas;
	}

	public String getVin() {
		// Reads mDatas, not the VIN model, so it shows typing only after getBaseInfoValues has
		// refilled the map. It returns "" when there is no VIN entry.
		BaseInfo vin = mDatas.get(DEFAULT.VIN);
		if (vin != null) {
			return vin.getValue();
		}
		return "";
	}

	public void setVin(String vin) {
		if (mVinDt != null) {
			mVinDt.setValue(vin);
			mVinDt.setStrValue(vin);
		}
		// setText runs the VIN watcher, which upper-cases and validates the value just written
		// into the model.
		mVinEt.setText(vin);
	}

	private void refreshList() {
		// The visible positions must be worked out from the current models before the list is
		// rebuilt and a new adapter installed.
		initDataCheck(getShowIndex());
		setAdapter();
	}

	/**
	 * Returns the IDX_ position of each feature the car has, in ascending order. A feature counts
	 * when its label is neither empty nor the have_not string. The airbag count instead counts
	 * when it is neither empty nor "0".
	 */
	private Integer[] getShowIndex() {
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		// The check compares the display label (strValue), not the code, so a value filled by a
		// VIN lookup works only if its caption matches this string.
		String no = getString(R.string.have_not);
		if (!TextUtils.isEmpty(mABSDt.getStrValue())
				&& !mABSDt.getStrValue().equals(no)) {
			indexList.add(IDX_ABS);
		}
		if (!TextUtils.isEmpty(mAirbagCountDt.getStrValue())
				&& !mAirbagCountDt.getStrValue().equals("0")) {
			indexList.add(IDX_AIR_BAG);
		}
		if (!TextUtils.isEmpty(mNavigationDt.getStrValue())
				&& !mNavigationDt.getStrValue().equals(no)) {
			indexList.add(IDX_NAVIGATION);
		}
		if (!TextUtils.isEmpty(mAirConditionerDt.getStrValue())
				&& !mAirConditionerDt.getStrValue().equals(no)) {
			indexList.add(IDX_AIR_CONDITIONER);
		}
		if (!TextUtils.isEmpty(mBackCarRadarDt.getStrValue())
				&& !mBackCarRadarDt.getStrValue().equals(no)) {
			indexList.add(IDX_BACK_RANDAR);
		}
		if (!TextUtils.isEmpty(mBackCarImageDt.getStrValue())
				&& !mBackCarImageDt.getStrValue().equals(no)) {
			indexList.add(IDX_BACK_IMAGE);
		}
		if (!TextUtils.isEmpty(mSoundSysDt.getStrValue())
				&& !mSoundSysDt.getStrValue().equals(no)) {
			indexList.add(IDX_SOUND);
		}
		if (!TextUtils.isEmpty(mDVDDt.getStrValue())
				&& !mDVDDt.getStrValue().equals(no)) {
			indexList.add(IDX_DVD);
		}
		if (!TextUtils.isEmpty(mSkyWindowDt.getStrValue())
				&& !mSkyWindowDt.getStrValue().equals(no)) {
			indexList.add(IDX_SKY_WINDOW);
		}
		if (!TextUtils.isEmpty(mESeatDt.getStrValue())
				&& !mESeatDt.getStrValue().equals(no)) {
			indexList.add(IDX_E_SEAT);
		}
		if (!TextUtils.isEmpty(mECarWindowDt.getStrValue())
				&& !mECarWindowDt.getStrValue().equals(no)) {
			indexList.add(IDX_E_WINDOW);
		}
		if (!TextUtils.isEmpty(mEReflectorDt.getStrValue())
				&& !mEReflectorDt.getStrValue().equals(no)) {
			indexList.add(IDX_E_REFLACTOR);
		}
		if (!TextUtils.isEmpty(mCenterLCDDt.getStrValue())
				&& !mCenterLCDDt.getStrValue().equals(no)) {
			indexList.add(IDX_CENTER_LCD);
		}
		if (!TextUtils.isEmpty(mCanChangSuspDt.getStrValue())
				&& !mCanChangSuspDt.getStrValue().equals(no)) {
			indexList.add(IDX_CAN_CHANGE_SUSP);
		}
		return indexList.toArray(new Integer[indexList.size()]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made at the end of onCreate.
		unregisterReceiver(vinReceiver);
		// A lookup still running must not show its result on this closed screen.
		if (mGetVinTask != null) {
			mGetVinTask.cancel(true);
		}
		// Dropped last. getVin reads this map, so it is not meant to be called after this point.
		mDatas = null;
	}

	/**
	 * Reports the form as complete unconditionally.
	 */
	public boolean isComplete() {
		return true;
	}
	
	
	class MyTextChangeWatch implements TextWatcher {
		private TextView tv;
		public MyTextChangeWatch(TextView tv) {
			this.tv = tv;
		}
		@Override
		public void afterTextChanged(Editable s) {
			isChange = true;
			if (tv != null) {
				if (!TextUtils.isEmpty(s)) {
					showTipsIcon(tv, false);
				} else {
					if (status != 0) {
						showTipsIcon(tv, true);
						tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.read_star, 0, 0, 0);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
}
