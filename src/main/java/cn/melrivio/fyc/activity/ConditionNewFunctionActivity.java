/*
 * Shows and edits a vehicle exterior function check covering lamps, tire pressures and glass
 * panels. onCreate reads a serialized result map and two flags from the launching Intent. It
 * builds functionList from two parallel string arrays, paints every lamp, tire and window view
 * from that list, and wires buttons and tire text fields that change it. List indices are tied to
 * views by hard-coded numbers: entries 0–7 and 23–32 are three-state lamps, 8–15 are tire pressure
 * strings in out/in pairs, and 16–22 are four-state glass panels. Edits write back into
 * functionList and set the inherited isChange flag, and getDetectionValues turns the list into a
 * map in the same shape setData reads.
 */
package cn.melrivio.fyc.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Function;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.util.ViewById;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * functionList is the state shared by the setup code, the click handlers, the tire watchers and
 * getDetectionValues. All of them address entries by fixed index, so the order of the
 * out_function_values and out_function_keys arrays decides what each index means.
 */
public class ConditionNewFunctionActivity extends BaseActivity {

	/**
	 * Filled from the Intent in initData and read in setData. Keys come from out_function_keys,
	 * and each list carries its value at position 0, which is the layout getDetectionValues
	 * writes.
	 */
	private HashMap<String, ArrayList<Object>> mResultMap = new HashMap<String, ArrayList<Object>>();// 结果集

	/** 传递进来的车况信息KEY值 */
	public static final String EXTRA_CONDITION_OUT_FUNCTION_RESULT = "condition_out_function_result";

	/**
	 * Kept in the order of the resource arrays. Initialize reads index 32, so those arrays need at
	 * least 33 entries or get(32) throws.
	 */
	private ArrayList<Function> functionList = new ArrayList<Function>();//车况参数集合

	/**
	 * Default that setData writes for any integer-valued entry whose key is missing from the
	 * incoming map. For lamps it is the state that shows the out_function_normal text; for glass
	 * it is the state setCarWindow draws with its first drawable.
	 */
	public static final int NORMAL_VALUE = 1;//功能正常值
	/**
	 * Looked up with findViewById in onCreate instead of being injected with the other views.
	 */
	private ScrollView scrollView;

	/** 头灯层左侧部分 */
	@ViewById(R.id.headlights_ll)
	private LinearLayout headlight;

	/** 车尾层左侧部分 */
	@ViewById(R.id.taillight_ll)
	private LinearLayout tailligh;

	/** 左前车灯 */
	@ViewById(R.id.car_lamp_l_tv)
	private TextView mLamp_lTv;
	/** 右前车灯 */
	@ViewById(R.id.car_lamp_r_tv)
	private TextView mLamp_rTv;
	/** 左后车灯 */
	@ViewById(R.id.car_lamp_b_l_tv)
	private TextView mLampBack_lTv;
	/** 右后车灯 */
	@ViewById(R.id.car_lamp_b_r_tv)
	private TextView mLampBack_rTv;
	/**
	 * Shows the state of functionList entry 29; mLightBack_lBtn cycles it.
	 */
	@ViewById(R.id.car_light_b_l_tv)
	private TextView mLightBack_lTv;
	/**
	 * Shows the state of functionList entry 32; mLightBack_rBtn cycles it.
	 */
	@ViewById(R.id.car_light_b_r_tv)
	private TextView mLightBack_rTv;
	/** 左前转向灯开关 */
	@ViewById(R.id.car_signal_l_tv)
	private TextView mSignal_lTv;
	/** 右前转向灯开关 */
	@ViewById(R.id.car_signal_r_tv)
	private TextView mSignal_rTv;
	/**
	 * Shows the state of functionList entry 24; mModulation_lBtn cycles it.
	 */
	@ViewById(R.id.car_modulation_l_tv)
	private TextView mModulation_lTv;
	/**
	 * Shows the state of functionList entry 26; mModulation_rBtn cycles it.
	 */
	@ViewById(R.id.car_modulation_r_tv)
	private TextView mModulation_rTv;
	/** 左后刹车灯开关 */
	@ViewById(R.id.car_modulation_b_l_tv)
	private TextView mModulationBack_lTv;
	/**
	 * Shows the state of functionList entry 31, the right-hand partner of entry 28.
	 */
	@ViewById(R.id.car_modulation_b_r_tv)
	private TextView mModulationBack_rTv;
	/** 左转向灯 */
	@ViewById(R.id.car_turn_l_tv)
	private TextView mTurn_lTv;
	/** 右转向灯 */
	@ViewById(R.id.car_turn_r_tv)
	private TextView mTurn_rTv;
	/** 左牌照灯 */
	@ViewById(R.id.car_taillight_l_tv)
	private TextView mTaillight_lTv;
	/** 右牌照灯 */
	@ViewById(R.id.car_taillight_r_tv)
	private TextView mTaillight_rTv;
	/** 左前大灯 */
	@ViewById(R.id.car_out_l_tv)
	private TextView mOut_lTv;
	/** 右前大灯 */
	@ViewById(R.id.car_out_r_tv)
	private TextView mOut_rTv;

	/**
	 * Gets a fixed background once in initView and has it released in onDestroy; re_out below is
	 * handled the same way.
	 */
	@ViewById(R.id.le_out)
	private RelativeLayout le_out;
	@ViewById(R.id.re_out)
	private RelativeLayout re_out;
	/**
	 * Window layer container. Besides its background, it is the subtree passed to
	 * Utils.disableSubControls once the result has been submitted.
	 */
	@ViewById(R.id.re_window)
	private RelativeLayout re_car;

    /** 轮胎层右侧部分 */
	@ViewById(R.id.re_tire)
	private RelativeLayout re_tire;
	/**
	 * Holds the tire input rows. It is hidden when the check type is "3", and it is the view
	 * handed to Utils.HideKeyboard by closeEditText.
	 */
	@ViewById(R.id.tire_Ll)
	private LinearLayout mTireLl;
	
	/** 左前轮胎气压 */
	@ViewById(R.id.car_tire_l_front_out_et)
	private EditText mTireLeftFrontOutEt;
	/** 左前轮胎气压 */
	@ViewById(R.id.car_tire_l_front_in_et)
	private EditText mTireLeftFrontInEt;
	/** 右前轮胎气压 */
	@ViewById(R.id.car_tire_r_front_out_et)
	private EditText mTireRightFrontOutEt;
	/** 右前轮胎气压 */
	@ViewById(R.id.car_tire_r_front_in_et)
	private EditText mTireRightFrontInEt;
	/** 左后轮胎气压 */
	@ViewById(R.id.car_tire_l_post_out_et)
	private EditText mTireLeftPostOutEt;
	/** 左后轮胎气压 */
	@ViewById(R.id.car_tire_l_post_in_et)
	private EditText mTireLeftPostInEt;
	/** 右后轮胎气压 */
	@ViewById(R.id.car_tire_r_post_out_et)
	private EditText mTireRightPostOutEt;
	/** 右后轮胎气压 */
	@ViewById(R.id.car_tire_r_post_in_et)
	private EditText mTireRightPostInEt;
	
	/** 左前轮胎 */
	@ViewById(R.id.car_tire_l_t_tv)
	private TextView mTire_l_tTv;
	/** 右前轮胎 */
	@ViewById(R.id.car_tire_r_t_tv)
	private TextView mTire_r_tTv;
	/** 左后轮胎 */
	@ViewById(R.id.car_tire_l_b_tv)
	private TextView mTire_l_bTv;
	/** 右后轮胎 */
	@ViewById(R.id.car_tire_r_b_tv)
	private TextView mTire_r_bTv;

    /** 前档风玻璃 */
	@ViewById(R.id.car_wibdow_t_tv)
	private TextView mWibdow_tTv;
	/**
	 * Shows the glass state of functionList entry 22, painted by setCarWindow and cycled by
	 * setGlass.
	 */
	@ViewById(R.id.car_wibdow_c_tv)
	private TextView mWibdow_cTv;
	/** 右前车窗 */
	@ViewById(R.id.car_window_t_r_tv)
	private TextView mWindow_t_rTv;
	/** 右后车窗 */
	@ViewById(R.id.car_window_b_r_tv)
	private TextView mWindow_b_rTv;
	/** 后档风玻璃 */
	@ViewById(R.id.car_wibdow_b_tv)
	private TextView mWibdow_bTv;
	/** 左后车窗 */
	@ViewById(R.id.car_window_b_l_tv)
	private TextView mWindow_b_lTv;
    /** 左前车窗 */
	@ViewById(R.id.car_window_t_l_tv)
	private TextView mWindow_t_lTv;

	/** 左前转向灯故障按钮 */
	@ViewById(R.id.car_signal_l_bt)
	private Button mSignal_lBtn;
	/** 右前转向灯故障按钮 */
	@ViewById(R.id.car_signal_r_bt)
	private Button mSignal_rBtn;
	/**
	 * Cycles functionList entry 24 through states 1, 2 and 3.
	 */
	@ViewById(R.id.car_modulation_l_bt)
	private Button mModulation_lBtn;
	/**
	 * Cycles functionList entry 26 through states 1, 2 and 3.
	 */
	@ViewById(R.id.car_modulation_r_bt)
	private Button mModulation_rBtn;
	/** 左后刹车灯故障按钮 */
	@ViewById(R.id.car_modulation_b_l_bt)
	private Button mModulationBack_lBtn;
	/** 右后刹车灯故障按钮 */
	@ViewById(R.id.car_modulation_b_r_bt)
	private Button mModulationBack_rBtn;
	/** 左前车灯故障按钮 */
	@ViewById(R.id.car_lamp_l_btn)
	private Button mLamp_lBtn;
	/** 右前车灯故障按钮 */
	@ViewById(R.id.car_lamp_r_btn)
	private Button mLamp_rBtn;
	/** 左后车灯故障按钮 */
	@ViewById(R.id.car_lamp_b_l_btn)
	private Button mLampBack_lBtn;
	/** 右后车灯故障按钮 */
	@ViewById(R.id.car_lamp_b_r_btn)
	private Button mLampBack_rBtn;
	/**
	 * Cycles functionList entry 29 through states 1, 2 and 3.
	 */
	@ViewById(R.id.car_light_b_l_btn)
	private Button mLightBack_lBtn;
	/**
	 * Cycles functionList entry 32 through states 1, 2 and 3.
	 */
	@ViewById(R.id.car_light_b_r_btn)
	private Button mLightBack_rBtn;
	/** 左转向灯故障按钮 */
	@ViewById(R.id.car_turn_l_btn)
	private Button mTurn_lBtn;
	/** 右转向灯故障按钮 */
	@ViewById(R.id.car_turn_r_btn)
	private Button mTurn_rBtn;
	/** 左牌照灯故障按钮 */
	@ViewById(R.id.car_taillight_l_btn)
	private Button mTaillight_lBtn;
	/** 右牌照灯故障按钮 */
	@ViewById(R.id.car_taillight_r_btn)
	private Button mTaillight_rBtn;
	/** 左前大灯故障按钮 */
	@ViewById(R.id.car_out_l_btn)
	private Button mOut_lBtn;
	/** 右前大灯故障按钮 */
	@ViewById(R.id.car_out_r_btn)
	private Button mOut_rBtn;

	/** 左前轮胎破损按钮 */
	@ViewById(R.id.car_tire_l_t_btn)
	private Button mTire_l_tBtn;
	/** 右前轮胎破损按钮 */
	@ViewById(R.id.car_tire_r_t_btn)
	private Button mTire_r_tBtn;
	/** 左后轮胎破损按钮 */
	@ViewById(R.id.car_tire_l_b_btn)
	private Button mTire_l_bBtn;
	/** 右后轮胎破损按钮 */
	@ViewById(R.id.car_tire_r_b_btn)
	private Button mTire_r_bBtn;

    /** 前档风故障按钮 */
	@ViewById(R.id.car_wibdow_t_btn)
	private Button mWibdow_tBtn;
	/**
	 * Cycles glass entry 22 through setGlass.
	 */
	@ViewById(R.id.car_wibdow_c_btn)
	private Button mWibdow_cBtn;
	/** 右前车窗故障按钮 */
	@ViewById(R.id.car_window_t_r_btn)
	private Button mWindow_t_rBtn;
	/** 右后车窗故障按钮 */
	@ViewById(R.id.car_window_b_r_btn)
	private Button mWindow_b_rBtn;
	/** 后档风玻璃故障按钮 */
	@ViewById(R.id.car_wibdow_b_btn)
	private Button mWibdow_bBtn;
	/** 左后车窗故障按钮 */
	@ViewById(R.id.car_window_b_l_btn)
	private Button mWindow_b_lBtn;
    /** 左前车窗故障按钮 */
	@ViewById(R.id.car_window_t_l_btn)
	private Button mWindow_t_lBtn;


	/**
	 * Read from the "is_submitted" extra in initData. When true, onCreate disables the editable
	 * controls after they have been painted.
	 */
	private boolean mIsSubmitted = false;// 是否已经提交评估
	/**
	 * Comes from the ConfigHelper.CONFIG_TYPE extra and is compared with equals in initView and
	 * getDetectionValues. The launching Intent must therefore supply it, or initView throws a
	 * NullPointerException.
	 */
	private String mChecktype = "";// 车况类型

	/**
	 * The annotation covers the View.setBackground(Drawable) calls on the tire fields, which need
	 * API 16.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_condition_new_function);
		// Must be read before initView, which decides the tire section's visibility from it.
		mChecktype = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);
		scrollView = (ScrollView) findViewById(R.id.function_sv);
		// The ScrollView takes focus ahead of its children, so no tire EditText grabs focus (and
		// the keyboard) when the screen opens.
		scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		// Order matters. initData fills mResultMap, initView injects the views, setData builds
		// functionList from the map, and Initialize can only then read list entries by index and
		// paint the injected views. Swapping setData and Initialize would make the get(index)
		// calls fail on an empty list.
		initData();
		initView();
		setData();
		eventListeners();
		Initialize();
		// Locking runs after Initialize, so submitted values are already shown and the watchers
		// already attached when the controls are disabled.
		if (mIsSubmitted) {
			Utils.disableSubControls(headlight);
			Utils.disableSubControls(tailligh);
			Utils.disableSubControls(re_car);
			mTireLeftFrontOutEt.setEnabled(false);
			// Clearing the background as well as disabling leaves each pressure field showing only
			// its text; the same pair of calls is repeated for all eight fields.
			mTireLeftFrontOutEt.setBackground(null);
			mTireLeftFrontInEt.setEnabled(false);
			mTireLeftFrontInEt.setBackground(null);

			mTireRightFrontOutEt.setEnabled(false);
			mTireRightFrontOutEt.setBackground(null);
			mTireRightFrontInEt.setEnabled(false);
			mTireRightFrontInEt.setBackground(null);

			mTireLeftPostOutEt.setEnabled(false);
			mTireLeftPostOutEt.setBackground(null);
			mTireLeftPostInEt.setEnabled(false);
			mTireLeftPostInEt.setBackground(null);

			mTireRightPostOutEt.setEnabled(false);
			mTireRightPostOutEt.setBackground(null);
			mTireRightPostInEt.setEnabled(false);
			mTireRightPostInEt.setBackground(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the launch flags and the previous result. If the serialized extra is not a HashMap,
	 * the unchecked cast throws ClassCastException, which is caught, so the empty map from the
	 * field initializer stays in use and every entry falls back to its default.
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		// Writes an inherited field that this class does not read.
		status = getIntent().getIntExtra("status", 0);
		if (getIntent().hasExtra(EXTRA_CONDITION_OUT_FUNCTION_RESULT)) {
			try {
				mResultMap = (HashMap<String, ArrayList<Object>>) getIntent().getSerializableExtra(EXTRA_CONDITION_OUT_FUNCTION_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		Utils.autoInjectAllField(this);
		Utils.setBackground(re_out, context, R.mipmap.re_out_headlights, true);
		Utils.setBackground(le_out, context, R.mipmap.le_out_headlights, true);
		Utils.setBackground(re_tire, context, R.mipmap.condition_tire, true);
		Utils.setBackground(re_car, context, R.mipmap.car_window, true);
		// Check type "3" hides the whole tire section, and getDetectionValues skips the tire
		// strings for the same type.
		if (mChecktype.equals("3")) {
			mTireLl.setVisibility(View.GONE);
		} else {
			mTireLl.setVisibility(View.VISIBLE);
		}
	}

	/** 初始化车况数据 */
	private void setData(){
		String[] mLable=this.getResources().getStringArray(R.array.out_function_values);
		String[] mKeyLable=this.getResources().getStringArray(R.array.out_function_keys);
		int size = mLable.length;
		for(int i=0;i<size;i++){
			Function function = new Function();
			function.setTitle(mLable[i]);
			String key = mKeyLable[i];
			function.setKey(key);
			// A present key with an empty list still takes this branch; the size checks below then
			// keep the defaults.
			if (mResultMap.containsKey(key)) {
				ArrayList<Object> value = mResultMap.get(key);
				// Entries 0–7 are lamps with integer states.
				if (i < 8) {
					function.setValueType(3);
					int j = 1;
					try {
						if (value.size() > 0) {
							// The first element is converted to text, read as a float and then
							// truncated, so both an Integer 2 and the string "2.0" give 2, while
							// "2.9" gives 2 as well. An unparseable value is caught and leaves the
							// default 1.
							j = (int) Float.valueOf(value.get(0).toString()).floatValue();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					function.setValue(j);
				} else if (i < 16) {
					function.setValueType(1);
					String mStrValues = "";
					if (value.size() > 0) {
						mStrValues = value.get(0).toString();
					}
					function.setStrValue(mStrValues);
					// Tire entries also carry the funciton_two_select_values array id, which no
					// code in this class reads back.
					function.setResId(R.array.funciton_two_select_values);
				} else {
					// From index 16 the type is first set to 2. Entries 23 and above then
					// overwrite it with 3, so type 2 remains only on the glass entries 16–22.
					function.setValueType(2);
					if (i < 23) {
						int j = 1;
						try {
							if (value.size() > 0) {
								j = (int) Float.valueOf(value.get(0).toString()).floatValue();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						function.setValue(j);
					} else {
						function.setValueType(3);
						int j = 1;
						try {
							if (value.size() > 0) {
								j = (int) Float.valueOf(value.get(0).toString()).floatValue();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						function.setValue(j);
					}
				}
			} else {
				// Missing key: lamps and glass start at NORMAL_VALUE and tires start with an empty
				// string, which Initialize treats as having no reading.
				if (i < 8) {
					function.setValueType(3);
					function.setValue(NORMAL_VALUE);
				} else if (i < 16) {
					function.setValueType(1);
					function.setStrValue("");
					function.setResId(R.array.funciton_two_select_values);
				} else {
					if (i < 23) {
						function.setValueType(2);
						function.setValue(NORMAL_VALUE);
					} else {
						function.setValueType(3);
						function.setValue(NORMAL_VALUE);
					}
				}
			}
			// Appended in array order, so a Function's list position equals its array index, which
			// is what every hard-coded index in the class relies on.
			functionList.add(function);
		}
	}

	/**
	 * Paints every part view from functionList. Each lamp switch maps states 1, 2 and 3 to three
	 * drawables and texts through setInitData; any other stored value matches no case, so that
	 * view and button keep whatever the layout gives them. The tire fields then get their text and
	 * colour, the TireTextWatchers are attached, and the glass views are painted last.
	 */
	private void Initialize() {
		// Entry 2 pairs with mLamp_rTv and mLamp_rBtn. The switches below follow the index-to-view
		// pairing listed in the field declarations.
		switch (functionList.get(2).getValue()) {
			case 1:
				setInitData(mLamp_rTv,mLamp_rBtn,R.mipmap.condition_lamp_r_s_n, functionList.get(2).getValue());
				break;
			case 2:
				setInitData(mLamp_rTv,mLamp_rBtn,R.mipmap.condition_lamp_r_s_n_h, functionList.get(2).getValue());
				break;
			case 3:
				setInitData(mLamp_rTv,mLamp_rBtn,R.mipmap.condition_lamp_r_s_n_c, functionList.get(2).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(0).getValue()) {
			case 1:
				setInitData(mLamp_lTv, mLamp_lBtn, R.mipmap.condition_lamp_l_s_n, functionList.get(0).getValue());
				break;
			case 2:
				setInitData(mLamp_lTv,mLamp_lBtn,R.mipmap.condition_lamp_l_s_n_h, functionList.get(0).getValue());
				break;
			case 3:
				setInitData(mLamp_lTv,mLamp_lBtn,R.mipmap.condition_lamp_l_s_n_c, functionList.get(0).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(3).getValue()) {
			case 1:
				setInitData(mOut_rTv,mOut_rBtn,R.mipmap.condition_out_r_s_n, functionList.get(3).getValue());
				break;
			case 2:
				setInitData(mOut_rTv,mOut_rBtn,R.mipmap.condition_out_r_s_n_h, functionList.get(3).getValue());
				break;
			case 3:
				setInitData(mOut_rTv,mOut_rBtn,R.mipmap.condition_out_r_s_n_c, functionList.get(3).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(1).getValue()) {
			case 1:
				setInitData(mOut_lTv, mOut_lBtn, R.mipmap.condition_out_l_s_n, functionList.get(1).getValue());
				break;
			case 2:
				setInitData(mOut_lTv,mOut_lBtn,R.mipmap.condition_out_l_s_n_h, functionList.get(1).getValue());
				break;
			case 3:
				setInitData(mOut_lTv,mOut_lBtn,R.mipmap.condition_out_l_s_n_c, functionList.get(1).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(5).getValue()) {
			case 1:
				setInitData(mTaillight_lTv,mTaillight_lBtn,R.mipmap.condition_taillight_l_n, functionList.get(5).getValue());
				break;
			case 2:
				setInitData(mTaillight_lTv,mTaillight_lBtn, R.mipmap.condition_taillight_l_n_h, functionList.get(5).getValue());
				break;
			case 3:
				setInitData(mTaillight_lTv,mTaillight_lBtn,R.mipmap.condition_taillight_l_n_c, functionList.get(5).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(4).getValue()) {
			case 1:
				setInitData(mTurn_lTv,mTurn_lBtn,R.mipmap.condition_turn_l_n, functionList.get(4).getValue());
				break;
			case 2:
				setInitData(mTurn_lTv,mTurn_lBtn,R.mipmap.condition_turn_l_n_h, functionList.get(4).getValue());
				break;
			case 3:
				setInitData(mTurn_lTv,mTurn_lBtn, R.mipmap.condition_turn_l_n_c, functionList.get(4).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(6).getValue()) {
			case 1:
				setInitData(mTurn_rTv,mTurn_rBtn, R.mipmap.condition_turn_r_n, functionList.get(6).getValue());
				break;
			case 2:
				setInitData(mTurn_rTv,mTurn_rBtn, R.mipmap.condition_turn_r_n_h, functionList.get(6).getValue());
				break;
			case 3:
				setInitData(mTurn_rTv,mTurn_rBtn, R.mipmap.condition_turn_r_n_c, functionList.get(6).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(7).getValue()) {
			case 1:
				setInitData(mTaillight_rTv,mTaillight_rBtn, R.mipmap.condition_taillight_r_n, functionList.get(7).getValue());
				break;
			case 2:
				setInitData(mTaillight_rTv,mTaillight_rBtn, R.mipmap.condition_taillight_r_n_h, functionList.get(7).getValue());
				break;
			case 3:
				setInitData(mTaillight_rTv,mTaillight_rBtn, R.mipmap.condition_taillight_r_n_c, functionList.get(7).getValue());
				break;
			default:
				break;
		}
		// Entries 23–32 are the second group of lamps; their index-to-view pairing must match the
		// one used in eventListeners.
		switch (functionList.get(23).getValue()) {
			case 1:
				setInitData(mSignal_lTv,mSignal_lBtn,R.mipmap.condition_signal_l_s_n, functionList.get(23).getValue());
				break;
			case 2:
				setInitData(mSignal_lTv,mSignal_lBtn,R.mipmap.condition_signal_l_s_n_h, functionList.get(23).getValue());
				break;
			case 3:
				setInitData(mSignal_lTv,mSignal_lBtn,R.mipmap.condition_signal_l_s_n_c, functionList.get(23).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(24).getValue()) {
			case 1:
				setInitData(mModulation_lTv,mModulation_lBtn,R.mipmap.condition_modulation_l_s_n, functionList.get(24).getValue());
				break;
			case 2:
				setInitData(mModulation_lTv,mModulation_lBtn,R.mipmap.condition_modulation_l_s_n_h, functionList.get(24).getValue());
				break;
			case 3:
				setInitData(mModulation_lTv,mModulation_lBtn,R.mipmap.condition_modulation_l_s_n_c, functionList.get(24).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(25).getValue()) {
			case 1:
				setInitData(mSignal_rTv,mSignal_rBtn,R.mipmap.condition_signal_r_s_n, functionList.get(25).getValue());
				break;
			case 2:
				setInitData(mSignal_rTv,mSignal_rBtn,R.mipmap.condition_signal_r_s_n_h, functionList.get(25).getValue());
				break;
			case 3:
				setInitData(mSignal_rTv,mSignal_rBtn,R.mipmap.condition_signal_r_s_n_c, functionList.get(25).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(26).getValue()) {
			case 1:
				setInitData(mModulation_rTv,mModulation_rBtn,R.mipmap.condition_modulation_r_s_n, functionList.get(26).getValue());
				break;
			case 2:
				setInitData(mModulation_rTv,mModulation_rBtn,R.mipmap.condition_modulation_r_s_n_h, functionList.get(26).getValue());
				break;
			case 3:
				setInitData(mModulation_rTv,mModulation_rBtn,R.mipmap.condition_modulation_r_s_n_c, functionList.get(26).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(27).getValue()) {
			case 1:
				setInitData(mLampBack_lTv,mLampBack_lBtn,R.mipmap.condition_lamp_b_l, functionList.get(27).getValue());
				break;
			case 2:
				setInitData(mLampBack_lTv,mLampBack_lBtn,R.mipmap.condition_lamp_b_l_h, functionList.get(27).getValue());
				break;
			case 3:
				setInitData(mLampBack_lTv,mLampBack_lBtn, R.mipmap.condition_lamp_b_l_c, functionList.get(27).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(28).getValue()) {
			case 1:
				setInitData(mModulationBack_lTv,mModulationBack_lBtn,R.mipmap.condition_modulation_b_l_s_n, functionList.get(28).getValue());
				break;
			case 2:
				setInitData(mModulationBack_lTv,mModulationBack_lBtn,R.mipmap.condition_modulation_b_l_s_n_h, functionList.get(28).getValue());
				break;
			case 3:
				setInitData(mModulationBack_lTv,mModulationBack_lBtn,R.mipmap.condition_modulation_b_l_s_n_c, functionList.get(28).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(29).getValue()) {
			case 1:
				setInitData(mLightBack_lTv,mLightBack_lBtn, R.mipmap.condition_light_b_l_n, functionList.get(29).getValue());
				break;
			case 2:
				setInitData(mLightBack_lTv,mLightBack_lBtn, R.mipmap.condition_light_b_l_n_h, functionList.get(29).getValue());
				break;
			case 3:
				setInitData(mLightBack_lTv,mLightBack_lBtn, R.mipmap.condition_light_b_l_n_c, functionList.get(29).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(30).getValue()) {
			case 1:
				setInitData(mLampBack_rTv,mLampBack_rBtn,R.mipmap.condition_lamp_b_r, functionList.get(30).getValue());
				break;
			case 2:
				setInitData(mLampBack_rTv,mLampBack_rBtn,R.mipmap.condition_lamp_b_r_h, functionList.get(30).getValue());
				break;
			case 3:
				setInitData(mLampBack_rTv,mLampBack_rBtn,R.mipmap.condition_lamp_b_r_c, functionList.get(30).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(31).getValue()) {
			case 1:
				setInitData(mModulationBack_rTv,mModulationBack_rBtn,R.mipmap.condition_modulation_b_r_s_n, functionList.get(31).getValue());
				break;
			case 2:
				setInitData(mModulationBack_rTv,mModulationBack_rBtn,R.mipmap.condition_modulation_b_r_s_n_h, functionList.get(31).getValue());
				break;
			case 3:
				setInitData(mModulationBack_rTv,mModulationBack_rBtn,R.mipmap.condition_modulation_b_r_s_n_c, functionList.get(31).getValue());
				break;
			default:
				break;
		}
		switch (functionList.get(32).getValue()) {
			case 1:
				setInitData(mLightBack_rTv,mLightBack_rBtn, R.mipmap.condition_light_b_r_n, functionList.get(32).getValue());
				break;
			case 2:
				setInitData(mLightBack_rTv,mLightBack_rBtn, R.mipmap.condition_light_b_r_n_h, functionList.get(32).getValue());
				break;
			case 3:
				setInitData(mLightBack_rTv,mLightBack_rBtn, R.mipmap.condition_light_b_r_n_c, functionList.get(32).getValue());
				break;
			default:
				break;
		}
		// setText runs before the TireTextWatchers are attached further down, so filling the
		// fields here does not fire them and does not set isChange.
		mTireLeftFrontOutEt.setText(functionList.get(8).getStrValue());
		mTireLeftFrontInEt.setText(functionList.get(9).getStrValue());
		// Tire colour rule. With both readings empty, the drawable is unbound. With both present,
		// the selected drawable needs both at or above 1.66, so "2.1" and "1.5" give the normal
		// one. With one present, that reading alone decides. Entries 8 and 9 colour mTire_r_tTv.
		if (TextUtils.isEmpty(functionList.get(8).getStrValue())
				&& TextUtils.isEmpty(functionList.get(9).getStrValue())) {
			Utils.unbindDrawables(mTire_r_tTv);
		} else if (!TextUtils.isEmpty(functionList.get(8).getStrValue())
				&& !TextUtils.isEmpty(functionList.get(9).getStrValue())) {
			// No catch surrounds these parses, so a stored tire string that Float.parseFloat
			// rejects makes onCreate throw a NumberFormatException.
			float outTire = Float.parseFloat(functionList.get(8).getStrValue());
			float inTire = Float.parseFloat(functionList.get(9).getStrValue());
			if (outTire >= 1.66f && inTire >= 1.66f) {
				Utils.setBackground(mTire_r_tTv, context,
						R.mipmap.condition_tire_r_t_s, false);
			} else {
				Utils.setBackground(mTire_r_tTv, context,
						R.mipmap.condition_tire_r_t, false);
			}
		} else if (TextUtils.isEmpty(functionList.get(8).getStrValue())) {
			float inTire = Float.valueOf(functionList.get(9).getStrValue());
			if (inTire >= 1.66f) {
				Utils.setBackground(mTire_r_tTv, context,
						R.mipmap.condition_tire_r_t_s, false);
			} else {
				Utils.setBackground(mTire_r_tTv, context,
						R.mipmap.condition_tire_r_t, false);
			}
		} else if (TextUtils.isEmpty(functionList.get(9).getStrValue())) {
			float outTire = Float.valueOf(functionList.get(8).getStrValue());
			if (outTire >= 1.66f) {
				Utils.setBackground(mTire_r_tTv, context,
						R.mipmap.condition_tire_r_t_s, false);
			} else {
				Utils.setBackground(mTire_r_tTv, context,
						R.mipmap.condition_tire_r_t, false);
			}
		}
		// Entries 10 and 11 colour mTire_l_bTv by the same rule.
		mTireLeftPostOutEt.setText(functionList.get(10).getStrValue());
		mTireLeftPostInEt.setText(functionList.get(11).getStrValue());
		if (TextUtils.isEmpty(functionList.get(10).getStrValue())
				&& TextUtils.isEmpty(functionList.get(11).getStrValue())) {
			Utils.unbindDrawables(mTire_l_bTv);
		} else if (!TextUtils.isEmpty(functionList.get(10).getStrValue())
				&& !TextUtils.isEmpty(functionList.get(11).getStrValue())) {
			float outTire = Float
					.parseFloat(functionList.get(10).getStrValue());
			float inTire = Float.parseFloat(functionList.get(11).getStrValue());
			if (outTire >= 1.66f && inTire >= 1.66f) {
				Utils.setBackground(mTire_l_bTv, context,
						R.mipmap.condition_tire_l_b_s, false);
			} else {
				Utils.setBackground(mTire_l_bTv, context,
						R.mipmap.condition_tire_l_b, false);
			}
		} else if (TextUtils.isEmpty(functionList.get(10).getStrValue())) {
			float inTire = Float
					.parseFloat(functionList.get(11).getStrValue());
			if (inTire >= 1.66f) {
				Utils.setBackground(mTire_l_bTv, context,
						R.mipmap.condition_tire_l_b_s, false);
			} else {
				Utils.setBackground(mTire_l_bTv, context,
						R.mipmap.condition_tire_l_b, false);
			}
		} else if (TextUtils.isEmpty(functionList.get(11).getStrValue())) {
			float outTire = Float
					.parseFloat(functionList.get(10).getStrValue());
			if (outTire >= 1.66f) {
				Utils.setBackground(mTire_l_bTv, context,
						R.mipmap.condition_tire_l_b_s, false);
			} else {
				Utils.setBackground(mTire_l_bTv, context,
						R.mipmap.condition_tire_l_b, false);
			}
		}
		// Entries 12 and 13 colour mTire_l_tTv by the same rule.
		mTireRightFrontOutEt.setText(functionList.get(12).getStrValue());
		mTireRightFrontInEt.setText(functionList.get(13).getStrValue());
		if (TextUtils.isEmpty(functionList.get(12).getStrValue())
				&& TextUtils.isEmpty(functionList.get(13).getStrValue())) {
			Utils.unbindDrawables(mTire_l_tTv);
		} else if (!TextUtils.isEmpty(functionList.get(12).getStrValue())
				&& !TextUtils.isEmpty(functionList.get(13).getStrValue())) {
			float outTire = Float
					.parseFloat(functionList.get(12).getStrValue());
			float inTire = Float.parseFloat(functionList.get(13).getStrValue());
			if (outTire >= 1.66f && inTire >= 1.66f) {
				Utils.setBackground(mTire_l_tTv, context,
						R.mipmap.condition_tire_l_t_s, false);
			} else {
				Utils.setBackground(mTire_l_tTv, context,
						R.mipmap.condition_tire_l_t, false);
			}
		} else if (TextUtils.isEmpty(functionList.get(12).getStrValue())) {
			float inTire = Float
					.parseFloat(functionList.get(13).getStrValue());
			if (inTire >= 1.66f) {
				Utils.setBackground(mTire_l_tTv, context,
						R.mipmap.condition_tire_l_t_s, false);
			} else {
				Utils.setBackground(mTire_l_tTv, context,
						R.mipmap.condition_tire_l_t, false);
			}
		} else if (TextUtils.isEmpty(functionList.get(13).getStrValue())) {
			float outTire = Float
					.parseFloat(functionList.get(12).getStrValue());
			if (outTire >= 1.66f) {
				Utils.setBackground(mTire_l_tTv, context,
						R.mipmap.condition_tire_l_t_s, false);
			} else {
				Utils.setBackground(mTire_l_tTv, context,
						R.mipmap.condition_tire_l_t, false);
			}
		}
		// Entries 14 and 15 colour mTire_r_bTv by the same rule.
		mTireRightPostOutEt.setText(functionList.get(14).getStrValue());
		mTireRightPostInEt.setText(functionList.get(15).getStrValue());
		if (TextUtils.isEmpty(functionList.get(14).getStrValue())
				&& TextUtils.isEmpty(functionList.get(15).getStrValue())) {
			Utils.unbindDrawables(mTire_r_bTv);
		} else if (!TextUtils.isEmpty(functionList.get(14).getStrValue())
				&& !TextUtils.isEmpty(functionList.get(15).getStrValue())) {
			float outTire = Float
					.parseFloat(functionList.get(14).getStrValue());
			float inTire = Float.parseFloat(functionList.get(15).getStrValue());
			if (outTire >= 1.66f && inTire >= 1.66f) {
				Utils.setBackground(mTire_r_bTv, context,
						R.mipmap.condition_tire_r_b_s, false);
			} else {
				Utils.setBackground(mTire_r_bTv, context,
						R.mipmap.condition_tire_r_b, false);
			}
		} else if (TextUtils.isEmpty(functionList.get(14).getStrValue())) {
			float inTire = Float
					.parseFloat(functionList.get(15).getStrValue());
			if (inTire >= 1.66f) {
				Utils.setBackground(mTire_r_bTv, context,
						R.mipmap.condition_tire_r_b_s, false);
			} else {
				Utils.setBackground(mTire_r_bTv, context,
						R.mipmap.condition_tire_r_b, false);
			}
		} else if (TextUtils.isEmpty(functionList.get(15).getStrValue())) {
			float outTire = Float
					.parseFloat(functionList.get(14).getStrValue());
			if (outTire >= 1.66f) {
				Utils.setBackground(mTire_r_bTv, context,
						R.mipmap.condition_tire_r_b_s, false);
			} else {
				Utils.setBackground(mTire_r_bTv, context,
						R.mipmap.condition_tire_r_b, false);
			}
		}
		// Each field gets a watcher naming its own entry first and its partner second, for example
		// 8 with 9 and 9 with 8. This lets either field recompute the shared view from both
		// readings, and the view and drawable pairs match the static painting above.
		mTireLeftFrontOutEt.addTextChangedListener(new TireTextWatcher(
				mTire_r_tTv, R.mipmap.condition_tire_r_t_s,
				R.mipmap.condition_tire_r_t, 8, 9));
		mTireLeftFrontInEt.addTextChangedListener(new TireTextWatcher(
				mTire_r_tTv, R.mipmap.condition_tire_r_t_s,
				R.mipmap.condition_tire_r_t, 9, 8));
		mTireLeftPostOutEt.addTextChangedListener(new TireTextWatcher(
				mTire_l_bTv, R.mipmap.condition_tire_l_b_s,
				R.mipmap.condition_tire_l_b, 10, 11));
		mTireLeftPostInEt.addTextChangedListener(new TireTextWatcher(
				mTire_l_bTv, R.mipmap.condition_tire_l_b_s,
				R.mipmap.condition_tire_l_b, 11, 10));
		mTireRightFrontOutEt.addTextChangedListener(new TireTextWatcher(
				mTire_l_tTv, R.mipmap.condition_tire_l_t_s,
				R.mipmap.condition_tire_l_t, 12, 13));
		mTireRightFrontInEt.addTextChangedListener(new TireTextWatcher(
				mTire_l_tTv, R.mipmap.condition_tire_l_t_s,
				R.mipmap.condition_tire_l_t, 13, 12));
		mTireRightPostOutEt.addTextChangedListener(new TireTextWatcher(
				mTire_r_bTv, R.mipmap.condition_tire_r_b_s,
				R.mipmap.condition_tire_r_b, 14, 15));
		mTireRightPostInEt.addTextChangedListener(new TireTextWatcher(
				mTire_r_bTv, R.mipmap.condition_tire_r_b_s,
				R.mipmap.condition_tire_r_b, 15, 14));

		// Glass entries 16–22 are painted by setCarWindow. The index-to-view pairs here must match
		// those passed to setGlass in eventListeners.
		setCarWindow(16, mWibdow_tTv, R.mipmap.car_wibdow_t_s,
				R.mipmap.car_wibdow_t, R.mipmap.car_wibdow_t_s_d,
				R.mipmap.car_wibdow_t_d);

		setCarWindow(22, mWibdow_cTv, R.mipmap.car_wibdow_c_s,
				R.mipmap.car_wibdow_c, R.mipmap.car_wibdow_c_s_d,
				R.mipmap.car_wibdow_c_d);

		setCarWindow(21, mWindow_t_rTv, R.mipmap.car_window_t_r_s,
				R.mipmap.car_window_t_r, R.mipmap.car_window_t_r_s_d,
				R.mipmap.car_window_t_r_d);

		setCarWindow(20, mWindow_b_rTv, R.mipmap.car_window_b_r_s,
				R.mipmap.car_window_b_r, R.mipmap.car_window_b_r_s_d,
				R.mipmap.car_window_b_r_d);

		setCarWindow(19, mWibdow_bTv, R.mipmap.car_wibdow_b_s,
				R.mipmap.car_wibdow_b, R.mipmap.car_wibdow_b_s_d,
				R.mipmap.car_wibdow_b_d);

		setCarWindow(18, mWindow_b_lTv, R.mipmap.car_window_b_l_s,
				R.mipmap.car_window_b_l, R.mipmap.car_window_b_l_s_d,
				R.mipmap.car_window_b_l_d);

        setCarWindow(17, mWindow_t_lTv, R.mipmap.car_window_t_l_s,
                R.mipmap.car_window_t_l, R.mipmap.car_window_t_l_s_d,
                R.mipmap.car_window_t_l_d);
	}

	/**
	 * Wires every lamp and glass button. Each handler first hides the keyboard, then advances the
	 * entry's state, repaints its view and marks the screen as changed.
	 */
	private void eventListeners() {
		mLamp_lBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				// Lamp cycle: 1 goes to 2, 2 to 3, 3 back to 1. Starting from the default 1, two
				// taps give 3 (light_darker text) and a third returns to 1. The list is updated
				// before setInitData so the painted state and the stored value agree.
				switch (functionList.get(0).getValue()) {
				case 1:
					functionList.get(0).setValue(2);
					setInitData(mLamp_lTv,mLamp_lBtn,R.mipmap.condition_lamp_l_s_n_h, 2);
					break;
				case 2:
					functionList.get(0).setValue(3);
					setInitData(mLamp_lTv,mLamp_lBtn,R.mipmap.condition_lamp_l_s_n_c, 3);
					break;
				case 3:
					functionList.get(0).setValue(1);
					setInitData(mLamp_lTv,mLamp_lBtn,R.mipmap.condition_lamp_l_s_n, 1);
					break;
				default:
					break;
				}
				// Set even when the stored value was outside 1–3 and no case ran, so a tap always
				// counts as a change.
				isChange = true;
			}
		});
		mOut_lBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(1).getValue()) {
				case 1:
					functionList.get(1).setValue(2);
					setInitData(mOut_lTv,mOut_lBtn,R.mipmap.condition_out_l_s_n_h, 2);
					break;
				case 2:
					functionList.get(1).setValue(3);
					setInitData(mOut_lTv,mOut_lBtn,R.mipmap.condition_out_l_s_n_c, 3);
					break;
				case 3:
					functionList.get(1).setValue(1);
					setInitData(mOut_lTv,mOut_lBtn,R.mipmap.condition_out_l_s_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mSignal_lBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				// Entry 23 is paired with mSignal_lTv and mSignal_lBtn, the same pairing
				// Initialize uses.
				switch (functionList.get(23).getValue()) {
				case 1:
					functionList.get(23).setValue(2);
					setInitData(mSignal_lTv,mSignal_lBtn,R.mipmap.condition_signal_l_s_n_h, 2);
					break;
				case 2:
					functionList.get(23).setValue(3);
					setInitData(mSignal_lTv,mSignal_lBtn,R.mipmap.condition_signal_l_s_n_c, 3);
					break;
				case 3:
					functionList.get(23).setValue(1);
					setInitData(mSignal_lTv,mSignal_lBtn,R.mipmap.condition_signal_l_s_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mModulation_lBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(24).getValue()) {
				case 1:
					functionList.get(24).setValue(2);
					setInitData(mModulation_lTv,mModulation_lBtn,R.mipmap.condition_modulation_l_s_n_h, 2);
					break;
				case 2:
					functionList.get(24).setValue(3);
					setInitData(mModulation_lTv,mModulation_lBtn,R.mipmap.condition_modulation_l_s_n_c, 3);
					break;
				case 3:
					functionList.get(24).setValue(1);
					setInitData(mModulation_lTv,mModulation_lBtn,R.mipmap.condition_modulation_l_s_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});

		mLamp_rBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(2).getValue()) {
				case 1:
					functionList.get(2).setValue(2);
					setInitData(mLamp_rTv,mLamp_rBtn,R.mipmap.condition_lamp_r_s_n_h, 2);
					break;
				case 2:
					functionList.get(2).setValue(3);
					setInitData(mLamp_rTv,mLamp_rBtn,R.mipmap.condition_lamp_r_s_n_c, 3);
					break;
				case 3:
					functionList.get(2).setValue(1);
					setInitData(mLamp_rTv,mLamp_rBtn,R.mipmap.condition_lamp_r_s_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mOut_rBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(3).getValue()) {
				case 1:
					functionList.get(3).setValue(2);
					setInitData(mOut_rTv,mOut_rBtn,R.mipmap.condition_out_r_s_n_h, 2);
					break;
				case 2:
					functionList.get(3).setValue(3);
					setInitData(mOut_rTv,mOut_rBtn,R.mipmap.condition_out_r_s_n_c, 3);
					break;
				case 3:
					functionList.get(3).setValue(1);
					setInitData(mOut_rTv,mOut_rBtn,R.mipmap.condition_out_r_s_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});

		mSignal_rBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(25).getValue()) {
				case 1:
					functionList.get(25).setValue(2);
					setInitData(mSignal_rTv,mSignal_rBtn,R.mipmap.condition_signal_r_s_n_h, 2);
					break;
				case 2:
					functionList.get(25).setValue(3);
					setInitData(mSignal_rTv,mSignal_rBtn,R.mipmap.condition_signal_r_s_n_c, 3);
					break;
				case 3:
					functionList.get(25).setValue(1);
					setInitData(mSignal_rTv,mSignal_rBtn,R.mipmap.condition_signal_r_s_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mModulation_rBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(26).getValue()) {
				case 1:
					functionList.get(26).setValue(2);
					setInitData(mModulation_rTv,mModulation_rBtn,R.mipmap.condition_modulation_r_s_n_h, 2);
					break;
				case 2:
					functionList.get(26).setValue(3);
					setInitData(mModulation_rTv,mModulation_rBtn,R.mipmap.condition_modulation_r_s_n_c, 3);
					break;
				case 3:
					functionList.get(26).setValue(1);
					setInitData(mModulation_rTv,mModulation_rBtn,R.mipmap.condition_modulation_r_s_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mTurn_lBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(4).getValue()) {
				case 1:
					functionList.get(4).setValue(2);
					setInitData(mTurn_lTv,mTurn_lBtn,R.mipmap.condition_turn_l_n_h, 2);
					break;
				case 2:
					functionList.get(4).setValue(3);
					setInitData(mTurn_lTv,mTurn_lBtn,R.mipmap.condition_turn_l_n_c, 3);
					break;
				case 3:
					functionList.get(4).setValue(1);
					setInitData(mTurn_lTv,mTurn_lBtn,R.mipmap.condition_turn_l_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mTaillight_lBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(5).getValue()) {
				case 1:
					functionList.get(5).setValue(2);
					setInitData(mTaillight_lTv,mTaillight_lBtn,R.mipmap.condition_taillight_l_n_h, 2);
					break;
				case 2:
					functionList.get(5).setValue(3);
					setInitData(mTaillight_lTv,mTaillight_lBtn,R.mipmap.condition_taillight_l_n_c, 3);
					break;
				case 3:
					functionList.get(5).setValue(1);
					setInitData(mTaillight_lTv,mTaillight_lBtn,R.mipmap.condition_taillight_l_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mTurn_rBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(6).getValue()) {
				case 1:
					functionList.get(6).setValue(2);
					setInitData(mTurn_rTv,mTurn_rBtn,R.mipmap.condition_turn_r_n_h, 2);
					break;
				case 2:
					functionList.get(6).setValue(3);
					setInitData(mTurn_rTv,mTurn_rBtn,R.mipmap.condition_turn_r_n_c, 3);
					break;
				case 3:
					functionList.get(6).setValue(1);
					setInitData(mTurn_rTv,mTurn_rBtn,R.mipmap.condition_turn_r_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mTaillight_rBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(7).getValue()) {
				case 1:
					functionList.get(7).setValue(2);
					setInitData(mTaillight_rTv,mTaillight_rBtn,R.mipmap.condition_taillight_r_n_h, 2);
					break;
				case 2:
					functionList.get(7).setValue(3);
					setInitData(mTaillight_rTv,mTaillight_rBtn,R.mipmap.condition_taillight_r_n_c, 3);
					break;
				case 3:
					functionList.get(7).setValue(1);
					setInitData(mTaillight_rTv,mTaillight_rBtn,R.mipmap.condition_taillight_r_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		// Entries 27–32 drive the rear lamp views with the same three-state cycle.
		mLampBack_lBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(27).getValue()) {
				case 1:
					functionList.get(27).setValue(2);
					setInitData(mLampBack_lTv,mLampBack_lBtn,R.mipmap.condition_lamp_b_l_h, 2);
					break;
				case 2:
					functionList.get(27).setValue(3);
					setInitData(mLampBack_lTv,mLampBack_lBtn,R.mipmap.condition_lamp_b_l_c, 3);
					break;
				case 3:
					functionList.get(27).setValue(1);
					setInitData(mLampBack_lTv,mLampBack_lBtn,R.mipmap.condition_lamp_b_l, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mModulationBack_lBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(28).getValue()) {
				case 1:
					functionList.get(28).setValue(2);
					setInitData(mModulationBack_lTv,mModulationBack_lBtn,R.mipmap.condition_modulation_b_l_s_n_h, 2);
					break;
				case 2:
					functionList.get(28).setValue(3);
					setInitData(mModulationBack_lTv,mModulationBack_lBtn,R.mipmap.condition_modulation_b_l_s_n_c, 3);
					break;
				case 3:
					functionList.get(28).setValue(1);
					setInitData(mModulationBack_lTv,mModulationBack_lBtn,R.mipmap.condition_modulation_b_l_s_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mLightBack_lBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(29).getValue()) {
				case 1:
					functionList.get(29).setValue(2);
					setInitData(mLightBack_lTv,mLightBack_lBtn, R.mipmap.condition_light_b_l_n_h, 2);
					break;
				case 2:
					functionList.get(29).setValue(3);
					setInitData(mLightBack_lTv,mLightBack_lBtn, R.mipmap.condition_light_b_l_n_c, 3);
					break;
				case 3:
					functionList.get(29).setValue(1);
					setInitData(mLightBack_lTv,mLightBack_lBtn, R.mipmap.condition_light_b_l_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mLampBack_rBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(30).getValue()) {
				case 1:
					functionList.get(30).setValue(2);
					setInitData(mLampBack_rTv,mLampBack_rBtn,R.mipmap.condition_lamp_b_r_h, 2);
					break;
				case 2:
					functionList.get(30).setValue(3);
					setInitData(mLampBack_rTv,mLampBack_rBtn,R.mipmap.condition_lamp_b_r_c, 3);
					break;
				case 3:
					functionList.get(30).setValue(1);
					setInitData(mLampBack_rTv,mLampBack_rBtn,R.mipmap.condition_lamp_b_r, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mModulationBack_rBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(31).getValue()) {
				case 1:
					functionList.get(31).setValue(2);
					setInitData(mModulationBack_rTv,mModulationBack_rBtn,R.mipmap.condition_modulation_b_r_s_n_h, 2);
					break;
				case 2:
					functionList.get(31).setValue(3);
					setInitData(mModulationBack_rTv,mModulationBack_rBtn,R.mipmap.condition_modulation_b_r_s_n_c, 3);
					break;
				case 3:
					functionList.get(31).setValue(1);
					setInitData(mModulationBack_rTv,mModulationBack_rBtn,R.mipmap.condition_modulation_b_r_s_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		mLightBack_rBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				switch (functionList.get(32).getValue()) {
				case 1:
					functionList.get(32).setValue(2);
					setInitData(mLightBack_rTv,mLightBack_rBtn, R.mipmap.condition_light_b_r_n_h, 2);
					break;
				case 2:
					functionList.get(32).setValue(3);
					setInitData(mLightBack_rTv,mLightBack_rBtn, R.mipmap.condition_light_b_r_n_c, 3);
					break;
				case 3:
					functionList.get(32).setValue(1);
					setInitData(mLightBack_rTv, mLightBack_rBtn, R.mipmap.condition_light_b_r_n, 1);
					break;
				default:
					break;
				}
				isChange = true;
			}
		});
		// Glass buttons delegate to setGlass, which both repaints and advances the stored state.
		mWibdow_tBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				// Drawables are passed in setGlass's order, which differs from setCarWindow's: the
				// first is the one setCarWindow shows for state 3.
				setGlass(16,mWibdow_tTv,R.mipmap.car_wibdow_t_s_d,R.mipmap.car_wibdow_t_d,R.mipmap.car_wibdow_t,R.mipmap.car_wibdow_t_s);
                isChange = true;
			}
		});
		mWibdow_cBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				setGlass(22,mWibdow_cTv,R.mipmap.car_wibdow_c_s_d,R.mipmap.car_wibdow_c_d,R.mipmap.car_wibdow_c,R.mipmap.car_wibdow_c_s);
				isChange = true;
			}
		});
		mWindow_t_rBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				setGlass(21,mWindow_t_rTv,R.mipmap.car_window_t_r_s_d,R.mipmap.car_window_t_r_d,R.mipmap.car_window_t_r,R.mipmap.car_window_t_r_s);
				isChange = true;
			}
		});
		mWindow_b_rBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEditText();
				setGlass(20,mWindow_b_rTv,R.mipmap.car_window_b_r_s_d,R.mipmap.car_window_b_r_d,R.mipmap.car_window_b_r,R.mipmap.car_window_b_r_s);
				isChange = true;
			}
		});
		mWibdow_bBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				setGlass(19,mWibdow_bTv,R.mipmap.car_wibdow_b_s_d,R.mipmap.car_wibdow_b_d,R.mipmap.car_wibdow_b,R.mipmap.car_wibdow_b_s);
				isChange = true;
			}
		});
		mWindow_b_lBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditText();
				setGlass(18,mWindow_b_lTv,R.mipmap.car_window_b_l_s_d,R.mipmap.car_window_b_l_d,R.mipmap.car_window_b_l,R.mipmap.car_window_b_l_s);
				isChange = true;
			}
		});
        mWindow_t_lBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditText();
                setGlass(17,mWindow_t_lTv,R.mipmap.car_window_t_l_s_d,R.mipmap.car_window_t_l_d,R.mipmap.car_window_t_l,R.mipmap.car_window_t_l_s);
                isChange = true;
            }
        });
	}

	/**
	 * Paints a glass view from its stored state: 1 uses s, 2 uses n, 3 uses s_d, 4 uses n_d. Any
	 * other value leaves the background unchanged.
	 */
	private void setCarWindow(int index, TextView TV, int s, int n, int s_d,int n_d) {
		switch (functionList.get(index).getValue()) {
		case 1:
			Utils.setBackground(TV, context, s, false);
			break;
		case 2:
			Utils.setBackground(TV, context, n, false);
			break;
		case 3:
			Utils.setBackground(TV, context, s_d, false);
			break;
		case 4:
			Utils.setBackground(TV, context, n_d, false);
			break;

		default:
			break;
		}
	}

	/**
	 * Advances a glass entry along 1 → 3 → 2 → 4 → 1 and paints the drawable for the new state.
	 * Example: stored 1 paints the first drawable (what setCarWindow shows for 3) and stores 3. A
	 * tap on 3 then paints the third drawable (setCarWindow's 2) and stores 2. After each tap the
	 * view therefore matches what setCarWindow would draw on the next Initialize. Values outside
	 * 1–4 are left untouched.
	 */
	private void setGlass(int index, TextView TV, int s_clean, int n_clean, int s_dire, int n_dire){
		switch (functionList.get(index).getValue()) {
			case 1:
				Utils.setBackground(TV,context,s_clean,false);
				functionList.get(index).setValue(3);
				break;
			case 2:
				Utils.setBackground(TV,context,n_clean,false);
				functionList.get(index).setValue(4);
				break;
			case 3:
				Utils.setBackground(TV,context,s_dire,false);
				functionList.get(index).setValue(2);
				break;
			case 4:
				Utils.setBackground(TV,context,n_dire,false);
				functionList.get(index).setValue(1);
				break;
			default:
				break;
		}
	}

	/**
	 * Keeps a tire entry in functionList in step with its EditText and recolours the shared tire
	 * view from this reading and its partner's, using the same 1.66 rule Initialize applies.
	 */
	class TireTextWatcher implements TextWatcher {
		private TextView view;
		/**
		 * Drawable ids used when the readings reach the threshold (selected) or fall short of it
		 * (normal).
		 */
		private int selected, normal;
		private int tireIndex;
		private int indexItem;

		/**
		 * tireIndex is the entry this watcher's field writes; indexitem is the partner entry read
		 * for comparison.
		 */
		public TireTextWatcher(TextView view, int selected, int normal,
				int tireIndex, int indexitem) {
			this.view = view;
			this.selected = selected;
			this.normal = normal;
			this.tireIndex = tireIndex;
			this.indexItem = indexitem;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String tire = s.toString();
			// The partner is read from functionList, not from the other EditText; it stays current
			// because the partner's own watcher writes it on every edit.
			String otherTire = functionList.get(indexItem).getStrValue();
			// Stored before any parsing, so text that does not parse is still kept and later
			// reaches getDetectionValues.
			functionList.get(tireIndex).setStrValue(tire);
			try {
				if (TextUtils.isEmpty(tire) && TextUtils.isEmpty(otherTire)) {
					Utils.unbindDrawables(view);
				} else if (!TextUtils.isEmpty(tire)
						&& !TextUtils.isEmpty(otherTire)) {
					float tireValue = Float.parseFloat(tire);
					float otherTireValue = Float.parseFloat(otherTire);
					// Example: this field "1.7" and partner "1.66" both reach 1.66, so the
					// selected drawable is shown; a partner of "1.6" gives the normal one.
					if (tireValue >= 1.66f && otherTireValue >= 1.66f) {
						Utils.setBackground(view, context, selected, false);
					} else {
						Utils.setBackground(view, context, normal, false);
					}
				} else if (TextUtils.isEmpty(tire)) {
					float otherTireValue = Float.parseFloat(otherTire);
					if (otherTireValue >= 1.66f) {
						Utils.setBackground(view, context, selected, false);
					} else {
						Utils.setBackground(view, context, normal, false);
					}
				} else if (TextUtils.isEmpty(otherTire)) {
					float tireValue = Float.parseFloat(tire);
					if (tireValue >= 1.66f) {
						Utils.setBackground(view, context, selected, false);
					} else {
						Utils.setBackground(view, context, normal, false);
					}
				}
			} catch (NumberFormatException e) {
				// unfinished input such as "." is not a number yet
			}
			// Set after every edit, including ones whose text could not be parsed.
			isChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	/** 获取选择的值 */
	public boolean getDetectionValues(HashMap<String, ArrayList<Object>> mResultMap){
		// Writes one list per Function into the given map under its key and returns false if any
		// tire string is empty (only checked when the check type is not "3"). Tire entries get
		// their text first and then an Integer; every other entry gets only the Integer from
		// getValue. setData reads position 0, so both shapes round-trip. A null argument is
		// replaced by a new local map that the caller never receives.
		boolean isVitiate = true;
		if (mResultMap == null) {
			mResultMap = new HashMap<String, ArrayList<Object>>();
		}
		int size = functionList.size();
		int index = 0;
		for (Function function : functionList) {
			ArrayList<Object> values = new ArrayList<Object>();
			// With check type "3" the tire rows are hidden, so their text is neither validated nor
			// written.
			if (function.getValueType() == 1 && !mChecktype.equals("3")) {
				String strvalue = function.getStrValue();
				// The trim-and-check block is skipped only for the last list entry; the empty
				// check after it still applies to every tire entry.
				if (index < size-1) {
					if (!TextUtils.isEmpty(strvalue) && !strvalue.equals(".")) {
						int length = strvalue.length();
						// A trailing dot is dropped, so "2." becomes "2". A lone "." counts as
						// empty, clears the flag and is stored as "".
						if (strvalue.endsWith(".")) {
							strvalue = strvalue.substring(0, length - 1);
						}
					} else {
						isVitiate = false;
						strvalue = "";
					}
				}
				if (TextUtils.isEmpty(strvalue)) {
					isVitiate = false;
					strvalue = "";
				}
				values.add(strvalue);
			}
			// No entry built by setData has type 10, so every entry in this screen takes the
			// getValue branch.
			if (function.getValueType() == 10) {
				values.addAll(function.getValues());
			} else {
				values.add(Integer.valueOf(function.getValue()));
			}
			// put replaces any list already stored under the same key, so calling this again
			// overwrites the earlier result.
			mResultMap.put(function.getKey(), values);
			index++;
		}
		return isVitiate;
	}

	/**
	 * Paints a lamp view with drawable id and sets its button's text and colour from type: 1 gives
	 * the normal text in base_voucher_true, 2 gives the damage text in base_voucher_false, 3 gives
	 * the light_darker text in condition_function. Any other type keeps the normal text and colour
	 * but still applies the drawable.
	 */
	private void setInitData(View view, Button btn, int id,int type){
		String str = getString(R.string.out_function_normal);
		int color = R.color.base_voucher_true;
		switch (type){
			case 1:
				str = getString(R.string.out_function_normal);
				break;
			case 2:
				color = R.color.base_voucher_false;
				str = getString(R.string.damage);
				break;
			case 3:
				color = R.color.condition_function;
				str = getString(R.string.light_darker);
				break;
		}
		Utils.setBackground(view, context, id, false);
		btn.setTextColor(getResources().getColor(color));
		btn.setText(str);
	}

	/**
	 * Called at the start of every button handler so that tapping a part closes the keyboard left
	 * open by a tire field.
	 */
	private void closeEditText(){
		Utils.HideKeyboard(context, mTireLl);
	}

    /**
     * After the framework teardown, releases the drawables set on the layer containers and every
     * part view, then asks the runtime for a garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unbindDrawables(re_out);
        Utils.unbindDrawables(le_out);
        Utils.unbindDrawables(re_tire);
        Utils.unbindDrawables(re_car);
        Utils.unbindDrawables(mOut_lTv);
        Utils.unbindDrawables(mOut_rTv);
        Utils.unbindDrawables(mLamp_lTv);
        Utils.unbindDrawables(mLamp_rTv);
        Utils.unbindDrawables(mTaillight_lTv);
        Utils.unbindDrawables(mTaillight_rTv);
        Utils.unbindDrawables(mTurn_lTv);
        Utils.unbindDrawables(mTurn_rTv);
        Utils.unbindDrawables(mSignal_rTv);
        Utils.unbindDrawables(mSignal_lTv);
        Utils.unbindDrawables(mModulation_rTv);
        Utils.unbindDrawables(mModulation_lTv);
        Utils.unbindDrawables(mLampBack_rTv);
        Utils.unbindDrawables(mLampBack_lTv);
        Utils.unbindDrawables(mModulationBack_rTv);
        Utils.unbindDrawables(mModulationBack_lTv);
        Utils.unbindDrawables(mLightBack_rTv);
        Utils.unbindDrawables(mLightBack_lTv);
        Utils.unbindDrawables(mTire_r_tTv);
        Utils.unbindDrawables(mTire_l_tTv);
        Utils.unbindDrawables(mTire_l_bTv);
        Utils.unbindDrawables(mTire_r_bTv);
        Utils.unbindDrawables(mWibdow_tTv);
        Utils.unbindDrawables(mWibdow_cTv);
        Utils.unbindDrawables(mWindow_t_rTv);
        Utils.unbindDrawables(mWindow_b_rTv);
        Utils.unbindDrawables(mWibdow_bTv);
        Utils.unbindDrawables(mWindow_b_lTv);
        Utils.unbindDrawables(mWindow_t_lTv);
        // Runtime.gc is only a request; the VM may ignore it.
        Runtime.getRuntime().gc();
    }
}
