/*
 * Runs a vehicle inspection form as a TabActivity whose tabs are child activities, each started
 * from an Intent that carries results saved earlier. onCreate reads the plate, order number and
 * service type from its Intent and loads completion counters from the Intent or the local draft
 * store. initMenu then fills the left index and adds every tab through the *Main builders. When
 * the user leaves a group, the matching save* method pulls values from that group's child pages,
 * serialises them and writes a draft through DraftManager with per-item done flags that drive the
 * index icons and "done/total" counters. The field group records which group is open (-1 for the
 * order tab) and so selects the change check and the save. The service type string checktype, and
 * for type "4" the MenuModel lists, decide which optional pages exist.
 */
package cn.melrivio.fyc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.ArrMapValue;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.model.CompleteDatas;
import cn.melrivio.fyc.model.CompleteModel;
import cn.melrivio.fyc.model.ConfigItem;
import cn.melrivio.fyc.model.DetectionItem;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.MenuModel;
import cn.melrivio.fyc.model.PriceParameterModel;
import cn.melrivio.fyc.model.QueryFourShopModel;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.task.GetDraftOnlineTask;
import cn.melrivio.fyc.task.GetQueryFourShopTask;
import cn.melrivio.fyc.util.CloseActivityClass;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.TransparencyUtils;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.LeftIndexPinnedLayout;
import cn.melrivio.fyc.widget.Statusbar;
import cn.melrivio.fyc.widget.TitleOederLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测界面
 */
public class CheckOrderActivity extends TabActivity{

	public static final String CAR_TYPE = "car_type";
	public static final String PAINT_SURFACE_IMAGE_URL = "paintSurfaceImageUrl";
	/**
	 * Each tab tag is also the id the LocalActivityManager uses for that tab's child activity, so
	 * getLocalActivityManager().getActivity(tag) finds a page only by this exact string, and only
	 * after the page has been started.
	 */
	private static final String TAB_CAR_PHOTO = "car_photo";
	public static final String TAB_CONFIG_CHECK = "config_check";
	public static final String TAB_CONFIG_INFO = "config_info";
	public static final String TAB_COVER = "cover";
	public static final String TAB_DIP = "dip";
	public static final String TAB_DIP_FAULT = "dipfault";
	public static final String TAB_ENGINE_INNERLOOK = "engine_innerlook";
	public static final String TAB_ENGINE_MANUAL = "engineManual";
	public static final String TAB_FIRE = "fire";
	public static final String TAB_FIRE_FAULT = "firefault";
	public static final String TAB_FUNCTION = "function";
	public static final String TAB_GUISE = "guise";
	public static final String TAB_INTERIOR = "interior";
	public static final String TAB_LASER_PHOTO = "laser_photo";
	public static final String TAB_LASER_RANGING = "laser_ranging";
	public static final String TAB_MAINTENANCE = "maintenance";
	public static final String TAB_PAINT_SURFACE = "paintSurface";
	public static final String TAB_PAINT_THICKNESS = "paintThickness";
	public static final String TAB_PERFORMANCE = "performance";
	public static final String TAB_PERFORMANCE_ENGINE = "performanceengine";
	public static final String TAB_REINFORCEMENT = "reinforcement";
	public static final String TAB_SKELETON = "skeleton";

	private TitleOederLayout mTitleLayout = null;
	private LeftIndexPinnedLayout indexLayout = null;
	private TabHost tabHost = null;
	private String mCarPlate = "";
	/**
	 * Per-group completion summaries shown by the left index. They are read from the Intent for a
	 * fresh form or from the draft store, and initMenu and the type "4" save paths overwrite
	 * entries.
	 */
	private SparseArray<CompleteDatas> mCompleteValue;
	/**
	 * Per-group lists of per-item done flags. temsave and initMenu read key 1 for base items and
	 * key 2 for condition items, while the type "4" save paths replace entries by position with
	 * setValueAt.
	 */
	private SparseArray<ArrayList<Boolean>> mCompleteNumber;
	private String checkTypeName = "";
	public static final String CHECK_TYPE = "check_type";
	private ConfigHelper configHelper;
	private String mOrderNumber = "";
	public static final String ORDER_NUMBER_INFO = "order_numbre_info";
	public static final String STATUS = "status";
	private Intent vinIntent = null;
	public static final String VIN_ACTION = "cn.melrivio.fyc.vin";
	private boolean mFromDraft = false;
	/**
	 * Set from the "already_exist_result" extra. When true, onCreate takes the draft branch for
	 * the counters and skips the online draft fetch, the same as a form opened from a draft.
	 */
	private boolean alreadyExist = false;
	/**
	 * Previously saved result whose per-group DetectionItems seed the tabs. It stays null for a
	 * new inspection, and then every *Main builder starts its pages empty.
	 */
	private DetectionResult mDetectionResult = null;

	private Intent baseIntent = null;
	private Intent formalityIntent = null;
	private Intent contactIntent = null;

	private Intent mPaintThickness = null;
	private Intent mPaintSurface = null;
	private Intent mObdIntent = null;
	private Intent mFunctionIntent = null;
	private Intent mGuiseIntent = null;
	private Intent mInteriorIntent = null;
	private Intent mMaintenanceIntent = null;
	private Intent mEngineIntent = null;
	private Intent mEngineInnerLookIntent = null;
	private Intent mConfigIntent = null;

	private Intent mCoverIntent = null;
	private Intent mReinforcementIntent = null;
	private Intent mSkeletonIntent = null;
	private Intent mLaserRangingIntent = null;
	private HashMap<String, String> umeng = new HashMap<String, String>();
	
	private Intent mDipintent = null;
	private Intent mDipFault = null;
	
	private Intent mFireIntent = null;
	private Intent mFireFaultIntent = null;
	
	private Activity baseInfoActivity = null;
	private Activity formalityInfoActivity = null;
	private Activity contactActivity = null;

	private HashMap<String, Value> mCoverResultMap = new HashMap<String, Value>();
	private HashMap<String, Value> mReinforcementResultMap = new HashMap<String, Value>();
	private HashMap<String, Value> mSkeletonResultMap = new HashMap<String, Value>();
	private HashMap<String, Value> mLaserPhotoResultMap = new HashMap<String, Value>();
	private HashMap<String, ArrMapValue> mLaserResultMap= new HashMap<String, ArrMapValue>();

	private HashMap<String, Value> mDipResultMap = new HashMap<String, Value>();
	private HashMap<String, Integer> mDipFaultResultMap = new HashMap<String, Integer>();
	private String mCarVin = "";
	private String mCarBrand = "";
	private String mInfoNumber = "";
	/**
	 * Stays -1 until initData reads "car_type" from a saved condition result. The value is passed
	 * to both paint pages so they open on the stored car type.
	 */
	private int mPaintType = -1;
	private boolean mHasCollectData = false;

	private boolean mObdEnable = true;
	private boolean mIsSubmitted = false;

	public String mOwnersName = "";
	public String mOwnersCarId = "";
	public String mOwnersNumber = "";

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private HashMap<String, ArrayList<Float>> mPaintResultMap = new HashMap<String, ArrayList<Float>>();
	private HashMap<String, Value> mPaintSurfaceResultMap = new HashMap<String, Value>();
	private HashMap<String, Float> mObdResultMap = new HashMap<String, Float>();

	private HashMap<String, ArrayList<Object>> mOutFunctionResultMap = new HashMap<String, ArrayList<Object>>();
	private HashMap<String, Value> mGuiseResultMap = new HashMap<String, Value>();
	private HashMap<String, ArrayList<Integer>> mInteriorResultMap = new HashMap<String, ArrayList<Integer>>();
	private HashMap<String, Integer> mPerformanceResultMap = new HashMap<String, Integer>();
	private HashMap<String, BaseInfo> mConfigResultMap = new HashMap<String, BaseInfo>();
	private HashMap<String, BaseInfo> mConfigCheckResultMap = new HashMap<String, BaseInfo>();
	private HashMap<String, Integer> mMaintenancesResultMap = new HashMap<String, Integer>();
	private HashMap<String, ArrMapValue> mInnerLookResultMap = new HashMap<String, ArrMapValue>();
	private HashMap<String, BaseInfo> mNote = new HashMap<String, BaseInfo>();
	
	private HashMap<String, Value> mFireResultMap = new HashMap<String, Value>();
	private HashMap<String, Integer> mFireFaultResultMap = new HashMap<String, Integer>();

	private String mPsImageUrl = "";
	/**
	 * Index of the group now open in the left index, with -1 meaning the order tab. isChanged,
	 * saveData and showDialog all switch on it, so it must be updated whenever the open group
	 * changes.
	 */
	private int group = -1;
	private boolean mBrand = false;
	private Context mContext = this;
	/**
	 * Static, so all instances of this activity share the value read by the latest onCreate. Every
	 * branch that compares service types reads this field.
	 */
	private static String checktype= "";
	private String orderComple ="";
	private Gson gson = null;
	/**
	 * True when the order already exists. Leaving the form then goes through showDialogInfo
	 * instead of going straight back. Any save through the index or saveData resets it to false.
	 */
	private boolean isOrderExtis = false;

	private PriceParameterModel mPricemodel = null;
	private GetQueryFourShopTask mGetQueryFourShopTask = null;
	private GetDraftOnlineTask getDraft=null;
	/**
	 * Titles of the condition group's children handed to the left index. It is null when service
	 * type "4" has no condition item ticked.
	 */
	private String[] childs =null;
	private String basevalue = "";
	private String conditionvalue = "";
	protected List<MenuModel> basemodel;
	private List<MenuModel> conditionmodel;
	private String engine_photo;

	private boolean isAllGranted;
	private String[] permission = new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA };

	/**
	 * Group titles from R.array.main. showDialog indexes it with group, so it must hold an entry
	 * for every group value from 0 to 5.
	 */
	private String[] gropuMeun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkorder);
		// Makes the status bar transparent and sizes the custom status bar view to the system
		// status bar height, so the layout does not slide under it.
		TransparencyUtils.getInstance(mContext).setStatusBarFullTransparent(this);
		Statusbar bar = (Statusbar) findViewById(R.id.status_bar_layout);
		//获取状态栏高度
		Utils.getStatusBarHeight(CheckOrderActivity.this,bar);

		// The dialog only asks for storage and camera permissions when the user taps agree.
		// onCreate continues either way, so the pages must cope without these permissions.
		isAllGranted = Utils.checkPermissionAllGranted(mContext, permission);
		if(!isAllGranted){
			Utils.ShowCustomDialog(mContext, "提示", "为了更好的为您服务，需要获取您设备的照片、媒体内容、文件的权限和相机权限。", "同意", "取消", new Utils.OnDialogDismissListener() {
				@Override
				public void onClick() {
					ActivityCompat.requestPermissions(CheckOrderActivity.this, permission, 10000);
				}
			}, null);
		}

		configHelper = ConfigHelper.getInstance(this);
		gson = new Gson();

		mCarPlate = getIntent().getStringExtra("car_plate");
		mInfoNumber = getIntent().getStringExtra("info_number");
		// Every later branch calls checktype.equals, so the starting Intent must carry
		// ConfigHelper.CONFIG_TYPE or a NullPointerException follows.
		checktype = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);
		mFromDraft = getIntent().getBooleanExtra("from_draft", false);
		mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		checkTypeName = getIntent().getStringExtra(CHECK_TYPE);
		if(getIntent().hasExtra("basecheck")) {
			basevalue = getIntent().getStringExtra("basecheck");
		}
		if(getIntent().hasExtra("conditiocheck")) {
			conditionvalue = getIntent().getStringExtra("conditiocheck");
		}
		// The order number is normalised to "" because it is concatenated into preference and
		// draft keys. A null would turn into the text "null" inside those keys and fail the
		// TextUtils.isEmpty checks.
		if (getIntent().getStringExtra(ORDER_NUMBER_INFO) == null) {
			mOrderNumber = "";
		} else {
			mOrderNumber = getIntent().getStringExtra(ORDER_NUMBER_INFO);
		}
		mCarVin = getIntent().getStringExtra("car_vin");
		isOrderExtis = getIntent().getBooleanExtra("order_exist", false);

		if (getIntent().hasExtra("detection_result")) {
			mDetectionResult = (DetectionResult) getIntent().getSerializableExtra(
					"detection_result");
		}
		if(getIntent().hasExtra("already_exist_result")){// 车牌是否已经存在
			alreadyExist = getIntent().getBooleanExtra("already_exist_result", false);
		}
		// A fresh form takes its counters from the Intent's "complete" array and a fresh flag set.
		// A draft or an existing plate reloads counters, flags and the order header text from
		// DraftManager instead.
		if (!mFromDraft && !alreadyExist) {
			// getExtras() must be non-null here, so a caller starting a fresh form must put at
			// least the "complete" array into the Intent.
			mCompleteValue = getIntent().getExtras()
					.getSparseParcelableArray("complete");
			mCompleteNumber = Utils.getCompleteNum();
			if (!TextUtils.isEmpty(mOrderNumber)) {
				// The header shows the finished count (1/1) only when a city id was stored for this
				// type and plate. Without an order number it always shows the unfinished one (0/1).
				if(!TextUtils.isEmpty(ConfigHelper.getInstance(this).loadKey(
						ConfigHelper.CONFIG_CAR_FROM_CITY_ID + checktype + mCarPlate))) {
					orderComple = getString(R.string.order_info_header);
				}else {
					orderComple = getString(R.string.order_info_header_unfinished);
				}
			}else {
				orderComple = getString(R.string.order_info_header_unfinished);
			}
		} else {
			// 本地草稿
			mCompleteValue = DraftManager.getInstance().getComplete(mCarPlate,checktype, mOrderNumber,this);
			mCompleteNumber = DraftManager.getInstance().getCompleteNum(mCarPlate,mOrderNumber,this);
			orderComple = DraftManager.getInstance().getOrderComplete(mCarPlate,mOrderNumber,this);
			// The draft may hold no order completion count, so the header falls back to the
			// unfinished one.
			if(orderComple == null)
				orderComple = getString(R.string.order_info_header_unfinished);
		}
		// Brand and brand flag are stored under plate + type + order number. For example plate P,
		// type "4" and an empty order give the key "P4", and "P4brand" for the flag.
		mCarBrand = ConfigHelper.getInstance(this).loadDetection(mCarPlate + checktype+mOrderNumber);
		mBrand = ConfigHelper.getInstance(this).loadBooleanKey(mCarPlate + checktype+mOrderNumber + "brand",false);
		// The receiver keeps mCarVin in step with VINs broadcast by the save paths. onDestroy
		// unregisters it.
		Utils.registerAppReceiver(this, vinReceiver, new IntentFilter(VIN_ACTION));
		// initView must run before initMenu, because initMenu adds tabs to tabHost and fills
		// indexLayout, which initView looks up.
		initView();
		// Gson writes the text "null" for a null list, which is what MenuMain sends when no menu
		// exists. Only a real JSON list for service type "4" rebuilds the menu with both lists;
		// otherwise the default menu is built with no model.
		if (!basevalue.equals("null") && !TextUtils.isEmpty(basevalue)&& checktype.equals("4")) {
			basemodel=gson.fromJson(basevalue, new TypeToken<List<MenuModel>>(){}.getType());
			conditionmodel=gson.fromJson(conditionvalue, new TypeToken<List<MenuModel>>(){}.getType());
			// baseStatus 1 and conditionstatus 0 make initMenu show the order tab, pad the
			// condition flags, and restore the saved icon state because both change flags are
			// true.
			initMenu(basemodel, conditionmodel, 1, 0, true, true);
		} else {
			initMenu(null, null, 0, 0, false, false);
		}
		// 图标状态保存
		if (checktype.equals("4")&& !TextUtils.isEmpty(mOrderNumber)&& mFromDraft&&(!configHelper.contains("menu_save_item" + mOrderNumber+"base") || !configHelper.contains("menu_save_item"+ mOrderNumber+"condition"))) {
			temsave();
		}
		// 本机没有该订单的草稿时取线上草稿，取到后从草稿打开
		if (!mFromDraft && !alreadyExist && !mIsSubmitted && !TextUtils.isEmpty(mOrderNumber)) {
			getDraft = new GetDraftOnlineTask(mContext, mOrderNumber, new GetDraftOnlineTask.ICloseOrderListener() {
				@Override
				public void onResult(boolean result, String orderNumber, String error) {
					if (result) {
						DetectionResult draft = DraftManager.getInstance().getDraftByOrderNumber(mOrderNumber);
						// Copying getIntent() keeps every original extra, such as plate, type and
						// order number. Only the draft flag, the draft result and its VIN are
						// overridden.
						Intent intent = new Intent(getIntent());
						intent.putExtra("from_draft", true);
						intent.putExtra("detection_result", draft);
						intent.putExtra("car_vin", draft.getCarVin());
						startActivity(intent);
						finish();
					}
				}
			});
			getDraft.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	// 保存草稿图标状态
	private void temsave() {
		if(basemodel!=null&&mCompleteNumber!=null&&mCompleteNumber.size()>0&&(mCompleteNumber.get(1)!=null)){
			HashMap<Integer, Boolean> hashMap=new HashMap<Integer, Boolean>();
			ArrayList<Object> checkID=new ArrayList<Object>();
			for (int i = 0; i < basemodel.size(); i++) {
				if(basemodel.get(i).ischeck()){
					checkID.add(i);
				}
			}
			// With fewer flags than ticked items, get throws IndexOutOfBoundsException. The catch
			// then keeps the entries filled so far.
			try {
				for (int i = 0; i < checkID.size(); i++) {
					hashMap.put( (int) checkID.get(i),mCompleteNumber.get(1).get(i));
				}
			}catch (Exception e){
			}
			String string = gson.toJson(hashMap);
			if(!TextUtils.isEmpty(mOrderNumber)){
				configHelper.saveKey("menu_save_item"+mOrderNumber+"base", string);
			}else {
				configHelper.saveKey("menu_save_item"+mCarPlate+"base", string);
			}
		}
		if(conditionmodel!=null&&mCompleteNumber!=null&&mCompleteNumber.size()>0&&(mCompleteNumber.get(2)!=null)) {
			HashMap<Integer, Boolean> hashMap=new HashMap<Integer, Boolean>();
			ArrayList<Object> CheckID=new ArrayList<Object>();
			for (int i = 0; i < conditionmodel.size(); i++) {
				if(conditionmodel.get(i).ischeck()){
					CheckID.add(i);
				}
			}
			// This loop has no catch, so it requires at least as many condition flags as ticked
			// condition items.
			for (int i = 0; i < CheckID.size(); i++) {
				hashMap.put((Integer) CheckID.get(i),mCompleteNumber.get(2).get(i));
			}
			String string = gson.toJson(hashMap);
			if(!TextUtils.isEmpty(mOrderNumber)) {
				configHelper.saveKey("menu_save_item" + mOrderNumber + "condition", string);
			} else {
				configHelper.saveKey("menu_save_item"+mCarPlate+"condition", string);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("check", "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("check", "onResume");
		// 统计每次点开检测项计数
		umeng.clear();
		umeng.put("carNum", mCarPlate);
		umeng.put("userName", GlobalInfo.getUserRealName());
		umeng.put("time", sdf.format(new Date()));
	}

	private void initView() {
		mTitleLayout = (TitleOederLayout) findViewById(R.id.title_layout);
		mTitleLayout.setVisibility(true, mIsSubmitted);
		mTitleLayout.setOrder(mCarPlate);
		// Back button: a submitted form just closes, unsaved changes in the open group bring up
		// the save prompt, an existing order brings up the keep-type prompt, and otherwise the
		// user returns to the order list.
		mTitleLayout.setBackBtClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIsSubmitted) {
					finish();
				} else if (isChanged()) {
					showDialog();
				} else if (isOrderExtis){
					showDialogInfo();//当存在重复提交工单询问
				} else {
					backOrder();
				}
				Utils.closeEditer(CheckOrderActivity.this);
			}
		});
		if (TextUtils.isEmpty(mOrderNumber)) {
			mTitleLayout.setVisibility(true, mIsSubmitted);
		}
		// The save button saves only the group now open, chosen by group inside saveData.
		mTitleLayout.setSaveBtClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		indexLayout = (LeftIndexPinnedLayout) findViewById(R.id.left_index_layout);
		// The host starts empty; initMenu adds all tabs.
		tabHost = getTabHost();
	}

	/**
	 * Builds the left index and all tabs. baseStatus and conditionstatus select the default tab,
	 * and the two change flags mark a rebuild after the menu page changed the ticked items. For
	 * type "4" the lists decide which sub-pages exist, and the saved icon maps are read back into
	 * the index.
	 */
	public void initMenu(List<MenuModel> basemodel,List<MenuModel> conditionmodel, int baseStatus,int conditionstatus, boolean baseChange,
			boolean conditionChange) {
		String[] basecheck = getResources().getStringArray(R.array.base_promise_all);
		ArrayList<Object> baseAllCheckList=new ArrayList<Object>();
		// A rebuild re-adds every tag, so existing tabs are cleared first; otherwise the host
		// would hold duplicate tabs for the same ids.
		if(baseStatus==1&&(baseChange||conditionChange)){
			tabHost.clearAllTabs();//解决切换重用问题
			tabHost.clearFocus();
		}
		//在这里开始遍历服务，确定基本信息tab显示
		if (basemodel!=null) {
			this.basemodel=basemodel;//记录服务选项的选中项目
			int i2=0;
			for (int i = 0; i < basemodel.size(); i++) {
				if(checktype.equals("4")){
					if (basemodel.get(i).ischeck()||i==1) {//车型需要判断，在服务取消也显示
						baseAllCheckList.add(basemodel.get(i).getTitle());
						i2++;
					}
				}else {
					baseAllCheckList.add(basemodel.get(i).getTitle());
				}
			}
			// Requires mCompleteValue to hold key 1. The new base total replaces the old one so
			// "done/total" matches the pages now listed.
			if(baseChange)
				mCompleteValue.get(1).getModel().setCount(i2);//判断基本信息数量是否改变，如果是重新赋值
		}else {
			// Without a model, type "4" drops resource entries 0 and 2. This matches BaseMain,
			// which adds only use_info when basemodel is null.
			for (int i = 0; i < basecheck.length; i++) {
				if(checktype.equals("4")){
					if(!(i==0||i==2))//基础页的第0和第2项默认隐藏
						baseAllCheckList.add(basecheck[i]);
				}else {
					baseAllCheckList.add(basecheck[i]);
				}
			}
		}

		if (checktype.equals("0")) {
			childs = getResources().getStringArray(R.array.condition_promise);
		} else if (checktype.equals("1")) {
			childs = getResources().getStringArray(R.array.condition_all);
		}else if(checktype.equals("3")){
			childs = getResources().getStringArray(R.array.preview_promise);
		} else if(checktype.equals("4")){//在这里开始遍历服务，确定状况检查tab显示
			// Only ticked condition items become index children, in menu order. For example, ticks
			// at 0, 2 and 5 give three titles and i3 = 3.
			if (conditionmodel!=null&&conditionmodel.size()>0) {
				this.conditionmodel=conditionmodel;//记录状况服务选项的选中项目
				ArrayList<Object> conditionObjects = new ArrayList<Object>();
				int i3 = 0;
				for (int i = 0; i < conditionmodel.size(); i++) {
					if (conditionmodel.get(i).ischeck()) {
						conditionObjects.add(conditionmodel.get(i).getTitle());
						i3++;
					}
				}
				if(conditionObjects.size()>0){
					childs= (String[]) conditionObjects.toArray(new String[conditionObjects.size()]);
				}else {
					childs = null;
					//清除已选的状态检测所有记录保存
					if(conditionChange&&conditionstatus==1){
						if(!TextUtils.isEmpty(mOrderNumber)) {
							configHelper.removeKey("menu_lable_check_condition"+mOrderNumber);
						}else {
							configHelper.removeKey("menu_lable_check_condition"+mCarPlate);
						}
						DraftManager.getInstance().cleareCondition(mContext,mCarPlate,mOrderNumber);//清除草稿并保存空的草稿
					}
				}
				// Requires mCompleteValue to hold key 2. The total becomes the number of ticked
				// condition items.
				if(conditionChange)
					mCompleteValue.get(2).getModel().setCount(i3);//判断状态检测数量是否改变，如果是重新赋值
			} else{
				childs=null;
			}
		}else {
			childs = getResources().getStringArray(R.array.condition_other);
		}
		gropuMeun = getResources().getStringArray(R.array.main);
		// The base menu changed while the condition group was never opened. The condition flag
		// list is padded with false so each ticked item has a flag. For example, three ticked
		// items and a list of size 1 add false at positions 1 and 2.
		if(baseStatus==1&&(conditionstatus==0)&&mCompleteNumber.get(2)!=null){
			//如果基础页有勾选新功能，状况检查没有进入过，则将基础页的数据在状况检查正确的位置表明完成状态
			if(conditionmodel!=null){
				if(conditionmodel.size()>mCompleteNumber.get(2).size()){
					ArrayList<Object> checkLabel = new ArrayList<Object>();//保存在草稿里状况检查的设置项
					for (int i = 0; i < conditionmodel.size(); i++) {
						if (conditionmodel.get(i).ischeck()) {
							checkLabel.add(i);
						}
					}
					for (int index = mCompleteNumber.get(2).size(); index < checkLabel.size(); index++) {
						mCompleteNumber.get(2).add(index,false);// 补数量
					}
				}
			}
		}
		indexLayout.setIndexItems(gropuMeun, mCompleteValue, mCompleteNumber,checktype, mIsSubmitted, orderComple,mOrderNumber, baseAllCheckList.toArray(new String[baseAllCheckList.size()]), childs);

		indexLayout.setOnIndexItemClick(new LeftIndexPinnedLayout.OnIndexItemClickListener() {

			@Override
			public void onIndexItemClick(int groupIndex, int childIndex) {
				// Tab positions are offset by one because OrderMain adds order_info first.
				tabHost.setCurrentTab(childIndex + 1);
				Utils.closeEditer(CheckOrderActivity.this);
			}

			@Override
			public void onIndexGroupItemClick(int group,int item) {
				mTitleLayout.setVisibility(true, mIsSubmitted);
				Utils.closeEditer(CheckOrderActivity.this);
				if (item != CheckOrderActivity.this.group) {
					switch (CheckOrderActivity.this.group) {
					// saveOrderData declares throws Exception, so this case alone is wrapped in a
					// try.
					case -1:try {
						if (isOrderChanged()) {
							saveOrderData(false);
							setIsOrderChanged(false);
							isOrderExtis = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
						break;
					case 0:
						if (isBaseChanged()) {
							saveBaseTestData(false);
							setIsBaseChanged(false);
							isOrderExtis = false;
						}
						break;
					case 1:
						if (isConditionChanged()) {
							saveConditionDetection(false);
							setIsConditionChanged(false);
							isOrderExtis = false;
						}
						break;
					case 2:
						if (isAccidentChanged()) {
							saveAccidentData(false);
							setIsAccidentChanged(false);
							isOrderExtis = false;
						}
						break;
					case 3:
						if (isDipChanged()) {
							saveDipData(false);
							setIsDipChanged(false);
							isOrderExtis = false;
						}
						break;
					case 4:
						if (isFireChanged()) {
							saveFireDetection(false);
							setIsFireChanged(false);
							isOrderExtis = false;
						}
						break;
					case 5:
						if (isUploadPhotoChanged()) {
							saveUploadPhotoData(false);
							setIsUploadPhotoChanged(false);
							isOrderExtis = false;
						}
						break;
					default:
						break;
					}
				}
				tabHost.setCurrentTab(group + 1);
				CheckOrderActivity.this.group = item;
			}

			@Override
			public void onIndexTest(int group,int item) {
				Utils.closeEditer(CheckOrderActivity.this);
				// For item 1 the title bar gets true as its second argument, the same value a
				// submitted form passes.
				if(item==1){
					mTitleLayout.setVisibility(true,true);
				}else {
					mTitleLayout.setVisibility(true, mIsSubmitted);
				}
				switch (CheckOrderActivity.this.group) {
				case -1:
					try {
						if (isOrderChanged()) {
							saveOrderData(false);
							setIsOrderChanged(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 0:
					if (isBaseChanged()) {
						saveBaseTestData(false);
						setIsBaseChanged(false);
					}
					break;
				case 1:
					if (isConditionChanged()) {
						saveConditionDetection(false);
						setIsConditionChanged(false);
					}
					break;
				case 2:
					if (isAccidentChanged()) {
						saveAccidentData(false);
						setIsAccidentChanged(false);
					}
					break;
				case 3:
					if (isDipChanged()) {
						saveDipData(false);
						setIsDipChanged(false);
					}
					break;
				case 4:
					if (isFireChanged()) {
						saveFireDetection(false);
						setIsFireChanged(false);
					}
					break;
				case 5:
					if (isUploadPhotoChanged()) {
						saveUploadPhotoData(false);
						setIsUploadPhotoChanged(false);
					}
					break;
				default:
					break;
				}
				tabHost.setCurrentTab(group);
				CheckOrderActivity.this.group = -1;
			}
		});
		mTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				indexLayout.onClickMenu();
			}
		});
		// The call order fixes the tab order: order_info is first, then base, condition, accident,
		// dip, fire, photo, query and menu. The +1 offset in the index callbacks relies on
		// order_info staying first.
		OrderMain();
		BaseMain();
		ConditionMain();
		AccidentMain();
		DipMain();
		FireMain();
		PhotoMain();
		QueryFourShopMain();
		MenuMain();
		// 判断默认显示的Tab
		if(baseStatus==0){
			tabHost.setCurrentTabByTag("order_info");
		} else {
			if (conditionstatus == 0) {
				tabHost.setCurrentTabByTag("order_info");
			}else{
				tabHost.setCurrentTabByTag("edit_menu");
			}
			// Saved icon state is read back by walking ticked items in menu order. For example,
			// ticks at 0, 1 and 2 with saved {0:true,2:false} give [true,false,false] and count2 =
			// 1, shown as "1/3". An index missing from the map counts as not done.
			if (baseChange || conditionChange) {
				// 取得保存选中的所有信息（图标状态显示判断）
				String json = null;
				if (!TextUtils.isEmpty(mOrderNumber)) {
					json = configHelper
							.loadKey("menu_save_item" + mOrderNumber + "base");
				} else {
					json = configHelper.loadKey("menu_save_item" + mCarPlate + "base");
				}
				if (!TextUtils.isEmpty(json)) {
					HashMap<Integer, Boolean> saveIson = gson.fromJson(json,
							new TypeToken<HashMap<Integer, Boolean>>() {}.getType());
					ArrayList<Boolean> booleanIson = new ArrayList<Boolean>();
					int count2 = 0;
					for (int i = 0; i < basemodel.size(); i++) {
						if (basemodel.get(i).ischeck()) {
							if (saveIson.containsKey(i) && saveIson.get(i)) {
								booleanIson.add(true);
								count2++;
							} else {
								booleanIson.add(false);
							}
						}
					}
					// A submitted form always shows every base child as done, e.g. "3/3", whatever
					// was saved.
					if (mIsSubmitted) {
						indexLayout.setNum(indexLayout.getCountChilder(0)+ "/" + indexLayout.getCountChilder(0),	 0);
					} else {
						indexLayout.updateStatus(booleanIson, 0);
						indexLayout.setNum(count2 + "/" + indexLayout.getCountChilder(0),0);
					}
				}
			}
			if (conditionChange||baseChange) {
				String json = null;
				if (!TextUtils.isEmpty(mOrderNumber)) {
					json = configHelper
							.loadKey("menu_save_item" + mOrderNumber + "condition");
				} else {
					json = configHelper.loadKey("menu_save_item" + mCarPlate+ "condition");
				}
				if (!TextUtils.isEmpty(json)) {
					HashMap<Integer, Boolean> saveIson = gson.fromJson(json,
							new TypeToken<HashMap<Integer, Boolean>>() {}.getType());
					ArrayList<Boolean> booleanIson = new ArrayList<Boolean>();
					int count2 = 0;
					// Reached only after a saved condition map was found, so conditionmodel must
					// be non-null here.
					for (int i2 = 0; i2 < conditionmodel.size(); i2++) {
						if (conditionmodel.get(i2).ischeck()) {
							if (saveIson.containsKey(i2) && saveIson.get(i2)) {
								booleanIson.add(true);
								count2++;
							} else {
								booleanIson.add(false);
							}
						}
					}
					if (mIsSubmitted) {
						indexLayout.setNum(indexLayout.getCountChilder(1) + "/" + indexLayout.getCountChilder(1),1);
						
					} else {
						indexLayout.updateStatus(booleanIson, 1);
						indexLayout.setNum(count2 + "/" + indexLayout.getCountChilder(1),1);
					}
				}
			}
		}
		// Each tab switch hides the keyboard and refreshes pages that depend on the VIN or on
		// another page. The VIN is pushed to use_info and config_info until those pages confirm
		// it, the four-shop query runs with the current VIN and order, and the paint surface is
		// redrawn.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Utils.closeEditer(CheckOrderActivity.this);
				if (TextUtils.isEmpty(tabId)) {
					return;
				}
				if (tabId.equals("use_info")) {
					Activity activity = getLocalActivityManager().getActivity(
							"use_info");
					// getActivity returns null until the tab has been shown or started, so a page
					// never opened is skipped.
					if (activity != null
							&& activity instanceof BaseUseInfoActivity) {
						BaseUseInfoActivity baseInfoActivity = (BaseUseInfoActivity) activity;
						if (!baseInfoActivity.isUseTrue()) {
							baseInfoActivity.resetCarVin(mCarVin);
						}
					}
				} else if (tabId.equals("config_info")) {
					Activity activity = getLocalActivityManager().getActivity(
							"config_info");
					if (activity != null
							&& activity instanceof BaseConfigInfoActivity) {
						if (!TextUtils.isEmpty(mCarVin)) {
							BaseConfigInfoActivity configInfoActivity = (BaseConfigInfoActivity) activity;
							if (!configInfoActivity.isTrue()) {
								configInfoActivity.resetCarVin(mCarVin);
								Activity useActivity = getLocalActivityManager()
										.getActivity("use_info");
								if (useActivity != null
										&& useActivity instanceof BaseUseInfoActivity) {
									ConfigItem carInfoVin = ((BaseUseInfoActivity) useActivity)
											.getCarInfoVin();
									// The car info from the use_info page is passed only when that
									// page exists and returns a non-null result.
									if (carInfoVin != null) {
										configInfoActivity
												.resetCarInfoVin(carInfoVin);
									}
								}
							}
						}
					}
				} else if (tabId.equals("query_four_shop")) {
					Activity activity = getLocalActivityManager().getActivity(
							"query_four_shop");
					if (activity != null
							&& activity instanceof QueryFourShopActivity) {
						((QueryFourShopActivity) activity)
								.QueryFourShop(mCarVin, mOrderNumber);
					}
				} else if (tabId.equals(TAB_PAINT_SURFACE)) {
					// 只在车检服务且未提交时重绘漆面图
					if(checktype.equals("4")&&!mIsSubmitted){
						Activity activity = getLocalActivityManager().getActivity(
								"paintSurface");
						if (activity != null
								&& activity instanceof PaintSurfaceDrawActivity) {
							// The paint surface is redrawn only for an unsubmitted type "4" form,
							// and only once the paint thickness page has been started.
							Activity activity1 = getLocalActivityManager().getActivity("paintThickness");
							if (activity1 != null) {
								((PaintSurfaceDrawActivity) activity).PaintBitmap();
							}
						}
					}
				}
			}
		});
	}

	// 检测订单
	private void OrderMain() {
		HashMap<String, BaseInfo> values = new HashMap<String, BaseInfo>();
		int status = 0;
		if (mOrderNumber != null && !TextUtils.isEmpty(mOrderNumber)) {
			boolean exist = DraftManager.getInstance().checkDraftOrderExist(mOrderNumber);
			if (exist == true) {
				if (mDetectionResult != null	&& mDetectionResult.getOrderInfoDetection() != null) {
					if (mDetectionResult.getOrderInfoDetection() != null	&& mDetectionResult.getOrderInfoDetection().getResult() != null) {
						DetectionItem item = mDetectionResult.getOrderInfoDetection();
						mIsSubmitted = item.isSubmitted();
						status = item.getStatus();
						String result = item.getResult();
						// The stored result is a JSON object of field name to BaseInfo.
						Type type = new TypeToken<HashMap<String, BaseInfo>>(){}.getType();
						values = gson.fromJson(result, type);
					} else {//车牌草稿携带值
						values = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra("order_from");
					}
				} else {
					values = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra("order_from");
				}
			} else {
				// 车牌检测的携带值
				values = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra("order_from");
			}
		} else if(mDetectionResult != null	&& mDetectionResult.getBaseInfoDetection() != null
				&& mDetectionResult.getOrderInfoDetection() != null) {
			DetectionItem item = mDetectionResult.getOrderInfoDetection();
			mIsSubmitted = item.isSubmitted();
			status = item.getStatus();
			String result = item.getResult();
			Type type = new TypeToken<HashMap<String, BaseInfo>>(){}.getType();
			values = gson.fromJson(result, type);
		}
		Intent intent = new Intent(this, OrderDetailsActivity.class);
		intent.putExtra(CHECK_TYPE, checkTypeName);// 检测类型
		intent.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
		intent.putExtra("car_plate", mCarPlate);// 车牌号
		intent.putExtra(ORDER_NUMBER_INFO,this.mOrderNumber);// 电子工单号
		intent.putExtra("is_submitted", mIsSubmitted);// 是否已提交
		intent.putExtra("order_info", values);
		intent.putExtra("status", status);
		tabHost.addTab(buildTabSpec("order_info", intent));
	}

	// 信息登记
	private void BaseMain() {
		int status = 0;
		HashMap<String, HashMap<String, BaseInfo>> values = new HashMap<String, HashMap<String, BaseInfo>>();
		if (mDetectionResult != null	&& mDetectionResult.getBaseInfoDetection() != null) {
			DetectionItem item = mDetectionResult.getBaseInfoDetection();
			mIsSubmitted = item.isSubmitted();
			status = item.getStatus();
			String result = item.getResult();
			Type type = new TypeToken<HashMap<String, HashMap<String, BaseInfo>>>(){}.getType();
			values = gson.fromJson(result, type);
		}
		//先判断协议，是隐藏是否添加这个界面，在下面判断是否进入
		if (checktype.equals("4")&&basemodel!=null&&basemodel.get(0).ischeck()||!checktype.equals("4")) {
			formalityIntent = new Intent(this, BaseFormalityActivity.class);
			formalityIntent.putExtra("is_submitted", mIsSubmitted);
			formalityIntent.putExtra("status", status);
			if (values != null) {
				formalityIntent.putExtra("formality_info",	values.get("formality_info"));
			}
			tabHost.addTab(buildTabSpec("formality_info", formalityIntent));
		}

			baseIntent = new Intent(this, BaseUseInfoActivity.class);
			baseIntent.putExtra("is_submitted", mIsSubmitted);
			baseIntent.putExtra("status", status);
			baseIntent.putExtra("vin", mCarVin);
			baseIntent.putExtra("infoNumber", mInfoNumber);
			baseIntent.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
			if (values != null) {
				baseIntent.putExtra("use_info", values.get("use_info"));
				baseIntent.putExtra("car_type_info",values.get("car_type_info"));
				String drivingLicenseTime = "";
				String remindTime = "";
				String driveRegion = "";
				String modelId = "";
				String kilometers = "";
				String drivingLicensePlace = "";
				if(values.get("use_info") != null){
					// get returns an empty BaseInfo for a missing key, so the getters below never
					// see null.
					BaseInfo drivingLicenseDate = get((HashMap<String, BaseInfo>) values.get("use_info"), "card_time");
					BaseInfo orderCity = get((HashMap<String, BaseInfo>) values.get("use_info"), "city");
					BaseInfo car_model = get((HashMap<String, BaseInfo>) values.get("use_info"), "model_id");
					BaseInfo provinceimage = get((HashMap<String, BaseInfo>) values.get("use_info"), "province");
					if(!TextUtils.isEmpty(drivingLicenseDate.getStrValue())){
						//防止本地数据异常
						if(drivingLicenseDate.getStrValue().contains("-")) {
							// "X-Y" gives X as the licence time and Y as the remind time; any
							// further parts are ignored. Text without a dash is taken whole as the
							// licence time.
							String[] str = drivingLicenseDate.getStrValue().split("-");
							drivingLicenseTime = str[0];
							remindTime = str[1];
						} else {
							drivingLicenseTime = drivingLicenseDate.getStrValue();
						}
					}
					if(!TextUtils.isEmpty(orderCity.getValue())){
						driveRegion = orderCity.getValue();
					}
					if(!TextUtils.isEmpty(car_model.getValue())){
						modelId = car_model.getValue();
					}
					if(!TextUtils.isEmpty(provinceimage.getValue())){
						drivingLicensePlace = provinceimage.getValue();
					}
				}
				if(values.get("car_type_info") != null){
					BaseInfo shili = get((HashMap<String, BaseInfo>) values.get("car_type_info"), "kilometer");
					if(!TextUtils.isEmpty(shili.getStrValue())){
						NumberFormat numberFormat =  NumberFormat.getInstance();  
						DecimalFormat df = (DecimalFormat)numberFormat;  
						// The kilometre text is scaled down by 10000 and formatted with up to five
						// decimals in the default locale. For example, "123456" becomes 12.3456
						// and "50000" becomes "5". Text that is not a number makes Float.valueOf
						// throw NumberFormatException.
						float kilometer = Float.valueOf(shili.getStrValue()) / 10000;
						df.setMaximumFractionDigits(5);
						kilometers = df.format(kilometer); 
					}
				}
				mPricemodel = new PriceParameterModel(drivingLicenseTime,remindTime,driveRegion,modelId,kilometers,drivingLicensePlace);
			}
			// use_info is added for every service type and menu choice, which is why initMenu
			// always lists base index 1.
			tabHost.addTab(buildTabSpec("use_info", baseIntent));
		
		//先判断协议，是隐藏是否添加这个界面，在下面判断是否进入
		if (checktype.equals("4")&&basemodel!=null&&basemodel.get(2).ischeck()||!checktype.equals("4")) {
			contactIntent = new Intent(this, BaseContactActivity.class);
			contactIntent.putExtra("is_submitted", mIsSubmitted);
			contactIntent.putExtra("status", status);
			contactIntent.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
			if (values != null) {
				contactIntent.putExtra("contact_info",	values.get("contact_info"));
			}
			tabHost.addTab(buildTabSpec("contact_info", contactIntent));
		}
	}

	// 状态检测
	private void ConditionMain() {
		//状况检查
		int status = 0;
		if (mDetectionResult != null && mDetectionResult.getConditionDetection() != null) {
			DetectionItem item = mDetectionResult.getConditionDetection();
			mIsSubmitted = item.isSubmitted();
			status = item.getStatus();
			initData(item);
		}
		//先判断协议，是隐藏是否添加这个界面，在下面判断是否进入
		if ((!checktype.equals("4")||(conditionmodel!=null&&conditionmodel.get(0).ischeck()))&&!checktype.equals("3")) {//服务为预检，不加车漆检测
			mPaintThickness = new Intent(this, AccidentPaintActivity.class);
			mPaintThickness.putExtra("is_submitted", mIsSubmitted);
			mPaintThickness.putExtra("paint_type", mPaintType);
			mPaintThickness.putExtra("paint_detection_result", mPaintResultMap);
			mPaintThickness.putExtra("brand", mCarBrand);
			mPaintThickness.putExtra("brand_boolean", mBrand);
			mPaintThickness.putExtra("order_numbre_info",mOrderNumber);
			mPaintThickness.putExtra("car_plate", mCarPlate);// 车牌号
			mPaintThickness.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
			tabHost.addTab(buildTabSpec(TAB_PAINT_THICKNESS, mPaintThickness));
		}

		// Type "0" gets a fixed set of pages: paint surface, function, performance and
		// maintenance, with no guise, interior or config page.
		if (checktype.equals("0")) {
			mPaintSurface = new Intent(this, PaintSurfaceDrawActivity.class);
			mPaintSurface.putExtra("is_submitted", mIsSubmitted);
			mPaintSurface.putExtra("car_plate", mCarPlate);
			mPaintSurface.putExtra("car_vin", mCarVin);
			mPaintSurface.putExtra("paint_type", mPaintType);
			mPaintSurface.putExtra("paintSurfaceImageUrl", mPsImageUrl);
			mPaintSurface.putExtra("order_numbre_info",mOrderNumber);
			mPaintSurface.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
			mPaintSurface.putExtra("condition_paint_surface_result",mPaintSurfaceResultMap);
			tabHost.addTab(buildTabSpec(TAB_PAINT_SURFACE, mPaintSurface));

			mFunctionIntent = new Intent(this, ConditionOutFunctionActivity.class);
			mFunctionIntent.putExtra("is_submitted", mIsSubmitted);
			mFunctionIntent.putExtra("status", status);
			mFunctionIntent.putExtra("condition_out_function_result",mOutFunctionResultMap);
			mFunctionIntent.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
			tabHost.addTab(buildTabSpec(TAB_FUNCTION, mFunctionIntent));

			mEngineIntent = new Intent(this, ConditionEngineActivity.class);
			mEngineIntent.putExtra("is_submitted", mIsSubmitted);
			mEngineIntent.putExtra("status", status);
			mEngineIntent.putExtra("condition_performance_result",mPerformanceResultMap);
			tabHost.addTab(buildTabSpec(TAB_PERFORMANCE, mEngineIntent));

			mMaintenanceIntent = new Intent(this,ConditionMaintenanceActivity.class);
			mMaintenanceIntent.putExtra("is_submitted", mIsSubmitted);
			mMaintenanceIntent.putExtra("condition_maintenance_result",mMaintenancesResultMap);
			mMaintenanceIntent.putExtra("note", mNote);
			tabHost.addTab(buildTabSpec(TAB_MAINTENANCE, mMaintenanceIntent));
		} else {
			//漆面
			if(!checktype.equals("4")||(conditionmodel!=null&&conditionmodel.get(1).ischeck()))
			{
				mPaintSurface = new Intent(this, PaintSurfaceDrawActivity.class);
				mPaintSurface.putExtra("is_submitted", mIsSubmitted);
				mPaintSurface.putExtra("car_plate", mCarPlate);
				mPaintSurface.putExtra("car_vin", mCarVin);
				mPaintSurface.putExtra("paint_type", mPaintType);
				mPaintSurface.putExtra("paintSurfaceImageUrl", mPsImageUrl);
				mPaintSurface.putExtra("order_numbre_info",mOrderNumber);
				mPaintSurface.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
				mPaintSurface.putExtra("condition_paint_surface_result", mPaintSurfaceResultMap);
				tabHost.addTab(buildTabSpec(TAB_PAINT_SURFACE, mPaintSurface));
			}

			if((!checktype.equals("4"))||(conditionmodel!=null&&conditionmodel.get(2).ischeck()) )
			//车身外观
			{
				if(!checktype.equals("3")) {
					mGuiseIntent = new Intent(this, ConditionGuiseActivity.class);
					mGuiseIntent.putExtra("is_submitted", mIsSubmitted);
					mGuiseIntent.putExtra("condition_guise_result", mGuiseResultMap);
					tabHost.addTab(buildTabSpec(TAB_GUISE, mGuiseIntent));
				}
			}
			//车辆内饰
			if((!checktype.equals("4"))||(conditionmodel!=null&&conditionmodel.get(3).ischeck()))
			{
				if(!checktype.equals("3")) {
					mInteriorIntent = new Intent(this, ConditionInteriorActivity.class);
					mInteriorIntent.putExtra("is_submitted", mIsSubmitted);
					mInteriorIntent.putExtra("condition_interior_result", mInteriorResultMap);
					tabHost.addTab(buildTabSpec(TAB_INTERIOR, mInteriorIntent));
				}
			}
			//配置信息
			if((!checktype.equals("4"))||(conditionmodel!=null&&conditionmodel.get(4).ischeck()) )
			{
				if(!checktype.equals("3")) {
					mConfigIntent = new Intent(this, BaseConfigInfoActivity.class);
					mConfigIntent.putExtra("is_submitted", mIsSubmitted);
					mConfigIntent.putExtra("status", status);
					mConfigIntent.putExtra("car_plate", mCarPlate);
					mConfigIntent.putExtra("car_vin", mCarVin);
					mConfigIntent.putExtra("config_info", mConfigResultMap);
					mConfigIntent.putExtra("config_check", mConfigCheckResultMap);
					tabHost.addTab(buildTabSpec(TAB_CONFIG_INFO, mConfigIntent));
				}
			}
			//外部功能
			if((!checktype.equals("4"))||(conditionmodel!=null&&conditionmodel.get(5).ischeck()))
			{
				mFunctionIntent = new Intent(this, ConditionOutFunctionActivity.class);
				mFunctionIntent.putExtra("is_submitted", mIsSubmitted);
				mFunctionIntent.putExtra("status", status);
				mFunctionIntent.putExtra("condition_out_function_result", mOutFunctionResultMap);
				mFunctionIntent.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
				tabHost.addTab(buildTabSpec(TAB_FUNCTION, mFunctionIntent));
			}
			//性能
			if((!checktype.equals("4"))||(conditionmodel!=null&&conditionmodel.get(6).ischeck()))
			{
				mEngineIntent = new Intent(this, ConditionEngineActivity.class);
				mEngineIntent.putExtra("is_submitted", mIsSubmitted);
				mEngineIntent.putExtra("status", status);
				mEngineIntent.putExtra("condition_performance_result", mPerformanceResultMap);
				mEngineIntent.putExtra("condition_performance_photo", engine_photo);
				tabHost.addTab(buildTabSpec(TAB_PERFORMANCE, mEngineIntent));
			}
			if(checktype.equals("1")){
				mEngineInnerLookIntent=new Intent(this, ConditionEngineInnerLookActivity.class);
				mEngineInnerLookIntent.putExtra("is_submitted", mIsSubmitted);
				mEngineInnerLookIntent.putExtra("status", status);
				mEngineInnerLookIntent.putExtra("condition_innerlook_result", mInnerLookResultMap);
				tabHost.addTab(buildTabSpec(TAB_ENGINE_INNERLOOK, mEngineInnerLookIntent));
			}
			//维护
			if((!checktype.equals("4"))||(conditionmodel!=null&&conditionmodel.get(7).ischeck()) )
			{
				mMaintenanceIntent = new Intent(this,ConditionMaintenanceActivity.class);
				mMaintenanceIntent.putExtra("is_submitted", mIsSubmitted);
				mMaintenanceIntent.putExtra("condition_maintenance_result",mMaintenancesResultMap);
				mMaintenanceIntent.putExtra("note", mNote);
				tabHost.addTab(buildTabSpec(TAB_MAINTENANCE, mMaintenanceIntent));
			}

			// Opens the first ticked page. Index 1, the paint surface page, has no case, so when
			// it is the first ticked the current tab stays as it was.
			if(checktype.equals("4")&&conditionmodel!=null&&conditionmodel.size()>0) {
				for (int i = 0; i < conditionmodel.size(); i++) {
					if(conditionmodel.get(i).ischeck()){
						//跳到第一个勾选的小项
						switch (i) {
							case 0:
								tabHost.setCurrentTabByTag(TAB_PAINT_THICKNESS);break;
							case 2:
								tabHost.setCurrentTabByTag(TAB_GUISE);break;
							case 3:
								tabHost.setCurrentTabByTag(TAB_INTERIOR);break;
							case 4:
								tabHost.setCurrentTabByTag(TAB_CONFIG_INFO);break;
							case 5:
								tabHost.setCurrentTabByTag(TAB_FUNCTION);break;
							case 6:
								tabHost.setCurrentTabByTag(TAB_PERFORMANCE);break;
							case 7:
								tabHost.setCurrentTabByTag(TAB_MAINTENANCE);break;
						}
						break;
					}
				}
			}else{
				tabHost.setCurrentTabByTag(TAB_PAINT_THICKNESS);
			}
		}
		// The listener is attached only if the thickness page was already started, for example by
		// the setCurrentTabByTag calls above.
		Activity activity = getLocalActivityManager().getActivity(TAB_PAINT_THICKNESS);
		if(activity!=null&&activity instanceof AccidentPaintActivity) {
			((AccidentPaintActivity) activity).setObservePaintSurfaceListener(new AccidentPaintActivity.IObservePaintSurfaceListener() {

				@Override
				public boolean onChangeNeedConfirm() {
					// If the paint surface page was never opened, it is started here so it can be
					// asked whether changing car type needs confirmation; a form without that page
					// (not ticked in the menu) has no intent for it.
					Activity activity = getLocalActivityManager().getActivity(TAB_PAINT_SURFACE);
					if (activity == null && mPaintSurface != null) {
						getLocalActivityManager().startActivity(TAB_PAINT_SURFACE, mPaintSurface);
						activity = getLocalActivityManager().getActivity(TAB_PAINT_SURFACE);
					}
					if (activity != null && activity instanceof PaintSurfaceDrawActivity) {
						return ((PaintSurfaceDrawActivity) activity).changeCarTypeNeedConfirm();
					}
					return false;
				}

				@Override
				public boolean isCurrentTab() {
					String tabId = tabHost.getCurrentTabTag();
					if (!TextUtils.isEmpty(tabId) && tabId.equals(TAB_PAINT_THICKNESS)) {
						return true;
					}
					return false;
				}
			});
		}

	}
	// 重大事故
	private void AccidentMain() {
		HashMap<String, HashMap<String, BaseInfo>> values = new HashMap<String, HashMap<String, BaseInfo>>();
		int status = 0;
		boolean isSubmitted = false;
		if (mDetectionResult != null && mDetectionResult.getAccidentDetection() != null) {
			DetectionItem item = mDetectionResult.getAccidentDetection();
			isSubmitted = item.isSubmitted();
			initAccidentData(item);
			status = item.getStatus();
		}
		mCoverIntent = new Intent(this, AccidentCoverActivity.class);
		mCoverIntent.putExtra("is_submitted", isSubmitted);
		mCoverIntent.putExtra("accident_cover_result", mCoverResultMap);
		tabHost.addTab(buildTabSpec(TAB_COVER, mCoverIntent));
		mReinforcementIntent = new Intent(this, AccidentReinforcementActivity.class);
		mReinforcementIntent.putExtra("is_submitted", isSubmitted);
		mReinforcementIntent.putExtra("accident_reinforcement_result",	mReinforcementResultMap);
		tabHost.addTab(buildTabSpec(TAB_REINFORCEMENT,mReinforcementIntent));
		mSkeletonIntent = new Intent(this, AccidentSkeletonActivity.class);
		mSkeletonIntent.putExtra("is_submitted", isSubmitted);
		mSkeletonIntent.putExtra("skeleton_detection_result",mSkeletonResultMap);
		tabHost.addTab(buildTabSpec(TAB_SKELETON, mSkeletonIntent));
		if (checktype.equals("1")) {
			mLaserRangingIntent = new Intent(this,AccidentLaserRangingActivity.class);
			mLaserRangingIntent.putExtra("is_submitted", isSubmitted);
			mLaserRangingIntent.putExtra("accident_laserranging_result", mLaserResultMap);
			mLaserRangingIntent.putExtra("laser_photo", mLaserPhotoResultMap);
			tabHost.addTab(buildTabSpec(TAB_LASER_RANGING, mLaserRangingIntent));
		}
	}

	
	
	// 车辆图片
	private void PhotoMain() {
		boolean isSubmitted = false;
		int status = 0;
		ArrayList<CarPhoto> photos = new ArrayList<CarPhoto>();
		if (mDetectionResult != null && mDetectionResult.getPhotoDetection() != null) {
			DetectionItem item = mDetectionResult.getPhotoDetection();
			isSubmitted = item.isSubmitted();
			status = item.getStatus();
			String result = item.getResult();
			Type type = new TypeToken<ArrayList<CarPhoto>>() {}.getType();
			if(!TextUtils.isEmpty(result)) {
				photos = gson.fromJson(result, type);
			}
		}
		Intent photoIntent = new Intent(this, UploadPhotoActivity.class);
		photoIntent.putExtra("is_submitted", isSubmitted);
		photoIntent.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
		if (photos != null && photos.size() > 0) {
			photoIntent.putExtra("car_photo", photos);
		}
		tabHost.addTab(buildTabSpec(TAB_CAR_PHOTO, photoIntent));
	}
	/**
	 * Stored dip data is loaded only when both the base item and the dip item exist. initPhotoData
	 * fills the dip and dip fault maps.
	 */
	private void DipMain() {
		boolean isSubmitted = false;
		if (mDetectionResult != null && mDetectionResult.getBaseInfoDetection() != null
				&& mDetectionResult.getDipDetection() != null) {
			DetectionItem item = mDetectionResult.getDipDetection();
			isSubmitted = item.isSubmitted();
			int status = item.getStatus();
			initPhotoData(item);
		}
		
		mDipintent = new Intent(this, DipActivity.class);
		mDipintent.putExtra("is_submitted", isSubmitted);
		mDipintent.putExtra("dip_detection_result", mDipResultMap);
		mDipintent.putExtra(ConfigHelper.CONFIG_TYPE,checktype);// 服务
		tabHost.addTab(buildTabSpec(TAB_DIP, mDipintent));
		
		mDipFault = new Intent(this, DipFaultActivity.class);
		mDipFault.putExtra("is_submitted", isSubmitted);
		mDipFault.putExtra("dip_fault_result",mDipFaultResultMap);
		tabHost.addTab(buildTabSpec(TAB_DIP_FAULT, mDipFault));
	}
	
	/**
	 * initFireData fills both fire maps before they are put into the intents.
	 */
	private void FireMain() {
		boolean isSubmitted = false;
		if (mDetectionResult != null && mDetectionResult.getFireDetection() != null) {
			DetectionItem item = mDetectionResult.getFireDetection();
			isSubmitted = item.isSubmitted();
			int status = item.getStatus();
			initFireData(item);
		}
		
		mFireIntent = new Intent(this, FireActivity.class);
		mFireIntent.putExtra("is_submitted", isSubmitted);
		mFireIntent.putExtra("fire_detection_result", mFireResultMap);
		tabHost.addTab(buildTabSpec(TAB_FIRE, mFireIntent));
		
		mFireFaultIntent = new Intent(this, FireFaultActivity.class);
		mFireFaultIntent.putExtra("is_submitted", isSubmitted);
		mFireFaultIntent.putExtra("fire_fault_result",mFireFaultResultMap);
		tabHost.addTab(buildTabSpec(TAB_FIRE_FAULT, mFireFaultIntent));
	}
	
	/**四店联查**/
	private void QueryFourShopMain() {
		Intent QueryFourShopIntent = new Intent(this, QueryFourShopActivity.class);
		tabHost.addTab(buildTabSpec("query_four_shop", QueryFourShopIntent));
	}
	/**菜单**/
	private void MenuMain() {
		Intent MenuIntent = new Intent(this, MenuActivity.class);
		MenuIntent.putExtra("basecheck", gson.toJson(basemodel));
		MenuIntent.putExtra("conditiocheck", gson.toJson(conditionmodel));
		MenuIntent.putExtra(ConfigHelper.CONFIG_TYPE, checktype);
		MenuIntent.putExtra("car_plate", mCarPlate);
		MenuIntent.putExtra(ORDER_NUMBER_INFO, mOrderNumber);
		MenuIntent.putExtra("is_submitted", mIsSubmitted);
		tabHost.addTab(buildTabSpec("edit_menu", MenuIntent));
	}
	
	/**
	 * The tag serves as both the indicator label and the child activity id, which the lookups by
	 * tag depend on.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, Intent intent) {
		return tabHost.newTabSpec(tag).setContent(intent)
				.setIndicator(tag, null);
	}

	/**
	 * Saves the order tab. A complete page gives header "1/1" and draft status 2, an incomplete
	 * one "0/1" and status 1. A submitted form writes nothing and counts as saved.
	 */
	private void saveOrderData(boolean finish) throws Exception {
		HashMap<String, BaseInfo> value = new HashMap<String, BaseInfo>();
		boolean isExist = false;
		Activity activity = getLocalActivityManager().getActivity(
				"order_info");
		boolean isSuccess = true;
		if (activity != null
				&& activity instanceof OrderDetailsActivity) {
			value = ((OrderDetailsActivity) activity).getOrderInfoValues();
			isSuccess = isSuccess	& ((OrderDetailsActivity) activity).isComplete();
		}
		String result = gson.toJson(value);
		int status=0;
		// toJson yields at least "{}" or "null", so this branch runs on each call.
		if (!TextUtils.isEmpty(result)) {
			int draftStatus;
			if (isSuccess) {
				status=1;
				draftStatus = 2;
			} else {
				status=0;
				draftStatus = 1;
			}
			if (!mIsSubmitted) {
				// Owner fields and the info number are reloaded from an existing draft, so the
				// rewritten draft keeps them.
				if (DraftManager.getInstance().checkDraftExist(mCarPlate,
						mOrderNumber, this)) {
					DetectionResult result2 = DraftManager.getInstance()
							.getDraftByCarPlate(mCarPlate, mOrderNumber,
									CheckOrderActivity.this);
					mOwnersName = result2.getOwners_name();
					mOwnersCarId = result2.getOwners_carid();
					mOwnersNumber = result2.getOwners_number();
					mInfoNumber = result2.getInfoNumber();
				}
				isExist = DraftManager.getInstance().addDraft(mCarPlate,
						mCarVin, mInfoNumber, "order_info", mOwnersName,
						mOwnersCarId, mOwnersNumber, result,
						draftStatus, "order_complete",
						status+"/"+1, "order_count", "0", mOrderNumber,gson.toJson(basemodel),gson.toJson(conditionmodel), this);
				indexLayout.setHeaderNum(status+"/"+1);
			} else {
				isExist = true;
			}
		}
		if (!isExist) {
			Utils.showToast(this, String.format(
					getString(R.string.save_failed_message),
					getString(R.string.order)), true);
		} else {
			Utils.showToast(getApplicationContext(), getString(
					R.string.save_success_message,
					getString(R.string.order)));
			// After a successful save the temporary menu keys for this order, or this plate when
			// there is no order, are removed.
			if(checktype.equals("4")){
				if(!TextUtils.isEmpty(mOrderNumber)) {
					configHelper.removeKey("tem_basecheck" + mOrderNumber);
					configHelper.removeKey("tem_conditiocheck" + mOrderNumber);
				}else {
					configHelper.removeKey("tem_basecheck" + mCarPlate);
					configHelper.removeKey("tem_conditiocheck" + mCarPlate);
				}
			}
			orderComple = status+"/"+1;
		}
		Utils.closeEditer(this);
	}

	/**
	 * 保存基本信息检测
	 */
	public void saveBaseTestData(boolean finish) {
		ArrayList<Boolean> ImageList = new ArrayList<Boolean>();
		boolean isExist = false;
		boolean isSuccess = true;
		int count = 0;
		HashMap<String, HashMap<String, BaseInfo>> base = new HashMap<String, HashMap<String, BaseInfo>>();
		final HashMap<Integer, Boolean> saveIson = new HashMap<Integer, Boolean>();
		HashMap<String, BaseInfo> formalityValues = new HashMap<String, BaseInfo>();
		baseInfoActivity = getLocalActivityManager().getActivity("use_info");
		//先判断协议，是隐藏是否添加这个界面，在下面判断是否进入
		if (checktype.equals("4")&&basemodel!=null&&basemodel.get(0).ischeck()||!checktype.equals("4"))
		{
			formalityInfoActivity = getLocalActivityManager().getActivity("formality_info");
			if (formalityInfoActivity != null	&& formalityInfoActivity instanceof BaseFormalityActivity) {
				formalityValues = ((BaseFormalityActivity) formalityInfoActivity).getBaseInfoValues();
				boolean complete = ((BaseFormalityActivity) formalityInfoActivity).isComplete();
				int position = ((BaseFormalityActivity) formalityInfoActivity).position;
				isSuccess = isSuccess & complete;
				if (!complete && tabHost.getCurrentTabTag().equals("formality_info") && !finish) {

				}
				if (complete) {
					count++;
					ImageList.add(true);
					if (checktype.equals("4"))
						saveIson.put(0, true);
				} else {
					ImageList.add(false);
					if (checktype.equals("4"))
						saveIson.put(0, false);
				}
				base.put("formality_info", formalityValues);
			}
		}

		HashMap<String, BaseInfo> infoValues = new HashMap<String, BaseInfo>();
			baseInfoActivity = getLocalActivityManager().getActivity("use_info");
			// A page never opened is started here so its values can be read; the other save paths
			// do the same.
			if (baseInfoActivity == null) {
				getLocalActivityManager().startActivity("use_info", baseIntent);
				baseInfoActivity = getLocalActivityManager().getActivity("use_info");
			}
			if (baseInfoActivity != null && baseInfoActivity instanceof BaseUseInfoActivity) {
				infoValues = ((BaseUseInfoActivity) baseInfoActivity).getBaseInfoValues();
				base.put("use_info", infoValues);
				HashMap<String, BaseInfo> carTypeValues = ((BaseUseInfoActivity) baseInfoActivity).getBaseCarTypeValues();
				base.put("car_type_info", carTypeValues);
				// The VIN is broadcast only inside this package. vinReceiver, and any page
				// listening for VIN_ACTION, updates its VIN when the plate matches.
				mCarVin = ((BaseUseInfoActivity) baseInfoActivity).getVin();
				if (vinIntent == null) {
					vinIntent = new Intent(VIN_ACTION);
				}
				vinIntent.setPackage(getPackageName());
				vinIntent.putExtra("car_plate", mCarPlate);
				vinIntent.putExtra("car_vin", mCarVin);
				sendBroadcast(vinIntent);
				mCarBrand = ((BaseUseInfoActivity) baseInfoActivity).getBrand();
				// A non-empty brand is stored for the paint pages, and getCarBrand records whether
				// it is in the car_brand list.
				if (!TextUtils.isEmpty(mCarBrand)) {
					ConfigHelper.getInstance(this).saveDetection(mCarPlate + checktype+mOrderNumber,mCarBrand);
					getCarBrand(mCarBrand);
				}
				///判断是否执行再次查询四店
				if (checktype.equals("0")&&checktype.equals("1")) {
					if (!TextUtils.isEmpty(mOrderNumber)
							&& !TextUtils.isEmpty(mCarVin)
							&& !TextUtils.isEmpty(mOrderNumber)
							&& (mGetQueryFourShopTask == null || mGetQueryFourShopTask.isCancelled() 
							|| mGetQueryFourShopTask.getStatus() == AsyncTask.Status.FINISHED)) {
						mGetQueryFourShopTask = new GetQueryFourShopTask(mContext, mCarVin,mOrderNumber,new GetQueryFourShopTask.IQueryFourShopListener() {
							@Override
							public void onResult(boolean success, QueryFourShopModel shopModel,	String message) {
							}
						});
						mGetQueryFourShopTask.executeOnExecutor(Executors.newCachedThreadPool());
					}
				}
				// The info number from the use page replaces mInfoNumber and is written into the
				// draft below.
				mInfoNumber = ((BaseUseInfoActivity) baseInfoActivity)
						.getInfoNumber();
				boolean complete = ((BaseUseInfoActivity) baseInfoActivity)
						.isComplete();
				int position = ((BaseUseInfoActivity) baseInfoActivity).position;
				isSuccess = isSuccess & complete;
				if (!complete && tabHost.getCurrentTabTag().equals("use_info") && !finish) {

				}
				if (complete) {
					count++;
					ImageList.add(true);
					if (checktype.equals("4"))
						saveIson.put(1, true);
				} else {
					ImageList.add(false);
					if (checktype.equals("4"))
						saveIson.put(1, false);
				}
			}
		
		//先判断协议，是隐藏是否添加这个界面，在下面判断是否进入
		if (checktype.equals("4")&&basemodel!=null&&basemodel.get(2).ischeck()||!checktype.equals("4")){
			HashMap<String, BaseInfo> contactValues = new HashMap<String, BaseInfo>();
			contactActivity = getLocalActivityManager().getActivity("contact_info");
			if (contactActivity == null) {
				getLocalActivityManager().startActivity("contact_info", contactIntent);
				contactActivity = getLocalActivityManager().getActivity("contact_info");
			}
			if (contactActivity != null && contactActivity instanceof BaseContactActivity) {
				contactValues = ((BaseContactActivity) contactActivity).getBaseInfoValues();
				boolean complete = ((BaseContactActivity) contactActivity).isComplete();
				int position = ((BaseContactActivity) contactActivity).position;
				isSuccess = isSuccess & complete;
				if (!complete && tabHost.getCurrentTabTag().equals("contact_info") && !finish) {

				}
				if (complete) {
					count++;
					ImageList.add(true);
					if (checktype.equals("4"))
						saveIson.put(2, true);
				} else {
					ImageList.add(false);
					if (checktype.equals("4"))
						saveIson.put(2, false);
				}
				base.put("contact_info", contactValues);
			}
		}
		
		String result = gson.toJson(base);
		if (!TextUtils.isEmpty(result)) {
			int status = isSuccess ? 2 : 1;
			((BaseUseInfoActivity) baseInfoActivity).setStatusIfSave(status);
			if (!mIsSubmitted) {
				if (DraftManager.getInstance().checkDraftExist(mCarPlate, mOrderNumber, this)) {
					DetectionResult result2 = DraftManager.getInstance().getDraftByCarPlate(mCarPlate, mOrderNumber,	CheckOrderActivity.this);
					mOwnersName = result2.getOwners_name();
					mOwnersCarId = result2.getOwners_carid();
					mOwnersNumber = result2.getOwners_number();
				}
				// The total is the number of children in index group 0, and count is the number of
				// complete pages.
				CompleteModel model = new CompleteModel(indexLayout.getCountChilder(0), count);
				String complete = gson.toJson(model);
				String ImageLists = gson.toJson(ImageList);
				isExist = DraftManager.getInstance().addDraft(mCarPlate,
						mCarVin, mInfoNumber, "base_info", mOwnersName,
						mOwnersCarId, mOwnersNumber, result,
						status, "base_complete",
						complete, "base_number", ImageLists, mOrderNumber,gson.toJson(basemodel),gson.toJson(conditionmodel), this);
				// 匹配相应大小项图标
				indexLayout.updateStatus(ImageList, 0);
				indexLayout.setNum(count + "/"	+ indexLayout.getCountChilder(0), 0);
			} else {
				isExist = true;
			}
		}
		if (!isExist) {
			Utils.showToast(this,
					String.format(getString(R.string.save_failed_message),getString(R.string.base_info)),true);
		} else {
			Utils.showToast(getApplicationContext(),
					getString(R.string.save_success_message,
							getString(R.string.base_info)));
			// For type "4" the menu-indexed flags become the saved icon state that initMenu reads,
			// and the temporary and label keys are removed.
			if(checktype.equals("4")){
				String json = gson.toJson(saveIson);
				if(!TextUtils.isEmpty(mOrderNumber)) {
					configHelper.saveKey("menu_save_item"+mOrderNumber+"base", json);
					configHelper.removeKey("tem_basecheck" + mOrderNumber);
					configHelper.removeKey("tem_conditiocheck" + mOrderNumber);
					configHelper.removeKey("menu_lable_check_base"+mOrderNumber);
				}else {
					configHelper.saveKey("menu_save_item"+mCarPlate+"base",
						json);
					configHelper.removeKey("tem_basecheck" + mCarPlate);
					configHelper.removeKey("tem_conditiocheck" + mCarPlate);
					configHelper.removeKey("menu_lable_check_base"+mCarPlate);
				}
			}
		}
		Utils.closeEditer(this);
	}
	// 居中提示框提示
	private void showToast(String text) {
		Toast toast = Toast.makeText(CheckOrderActivity.this, "", Toast.LENGTH_SHORT);
		toast.setText(Html.fromHtml(text));
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * Writes false for each list entry before the match, then true, and stops. The stored flag
	 * ends true only if the brand is in car_brand. For example, list [A,B,C] with B writes false
	 * and then true.
	 */
	private void getCarBrand(String carBrand) {
		String[] brands = getResources().getStringArray(R.array.car_brand);
		for (String string : brands) {
			if (carBrand.equals(string)) {
				ConfigHelper.getInstance(this).saveBooleanKey(
						mCarPlate + checktype+mOrderNumber + "brand", true);
				break;
			}
			ConfigHelper.getInstance(this).saveBooleanKey(
					mCarPlate + checktype +mOrderNumber+ "brand", false);
		}
	}

	/**
	 * True only if the order page has been started and reports a change.
	 */
	private boolean isOrderChanged() {
		Activity activity = getLocalActivityManager().getActivity("order_info");
		if (activity != null && activity instanceof OrderDetailsActivity && ((OrderDetailsActivity) activity).isChanged()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the same pages BaseMain adds, with the same menu conditions, and returns at the first
	 * one that reports a change.
	 */
	private boolean isBaseChanged() {
		//先判断协议，是隐藏是否进入检查点变化
		if (checktype.equals("4")&&basemodel!=null&&basemodel.get(0).ischeck()||!checktype.equals("4")) {
			formalityInfoActivity = getLocalActivityManager().getActivity("formality_info");
			if (formalityInfoActivity != null && formalityInfoActivity instanceof BaseFormalityActivity) {
				if (((BaseFormalityActivity) formalityInfoActivity).isChanged()) {
					return true;
				}
			}
		}
		{
			baseInfoActivity = getLocalActivityManager().getActivity("use_info");
			if (baseInfoActivity != null && baseInfoActivity instanceof BaseUseInfoActivity) {
				if (((BaseUseInfoActivity) baseInfoActivity).isChanged()) {
					return true;
				}
			}
		}
		
		//先判断协议，是隐藏是否进入检查点变化
		if (checktype.equals("4")&&basemodel!=null&&basemodel.get(2).ischeck()||!checktype.equals("4")) {
			contactActivity = getLocalActivityManager().getActivity("contact_info");
			if (contactActivity != null && contactActivity instanceof BaseContactActivity) {
				if (((BaseContactActivity) contactActivity).isChanged()) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Uses the same conditions as ConditionMain. A page whose tag was never added has no activity,
	 * so it adds nothing.
	 */
	private boolean isConditionChanged() {
		Activity activity = getLocalActivityManager().getActivity(TAB_PAINT_THICKNESS);
		//先判断协议，是隐藏是否进入检查点变化
		if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(0).ischeck())&&!checktype.equals("3")) {
			if (activity != null && activity instanceof AccidentPaintActivity) {
				if (((AccidentPaintActivity) activity).isChanged()) {
					return true;
				}
			}
		}
		//先判断协议，是隐藏是否进入检查点变化
		if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(1).ischeck()||!checktype.equals("4")) {
			activity = getLocalActivityManager().getActivity(TAB_PAINT_SURFACE);
			if (activity != null && activity instanceof PaintSurfaceDrawActivity) {
				if (((PaintSurfaceDrawActivity) activity).isChanged()) {
					return true;
				}
			}
		}
		//先判断协议，是隐藏是否进入检查点变化
		if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(2).ischeck())&&!checktype.equals("3")) {
			activity = getLocalActivityManager().getActivity(TAB_GUISE);
			if (activity != null && activity instanceof ConditionGuiseActivity) {
				if (((ConditionGuiseActivity) activity).isChanged()) {
					return true;
				}
			}
		}
		//先判断协议，是隐藏是否进入检查点变化
		if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(3).ischeck())&&!checktype.equals("3")) {
			activity = getLocalActivityManager().getActivity(TAB_INTERIOR);
			if (activity != null && activity instanceof ConditionInteriorActivity) {
				if (((ConditionInteriorActivity) activity).isChanged()) {
					return true;
				}
			}
		}
		//先判断协议，是隐藏是否进入检查点变化
		if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(4).ischeck())&&!checktype.equals("3")) {
			activity = getLocalActivityManager().getActivity(TAB_CONFIG_INFO);
			if (activity != null && activity instanceof BaseConfigInfoActivity) {
				if (((BaseConfigInfoActivity) activity).isChanged()) {
					return true;
				}
			}
		}
		//先判断协议，是隐藏是否进入检查点变化
		if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(5).ischeck()||!checktype.equals("4")) {
			activity = getLocalActivityManager().getActivity(TAB_FUNCTION);
			if (activity != null && activity instanceof ConditionOutFunctionActivity) {
				if (((ConditionOutFunctionActivity) activity).isChanged()) {
					return true;
				}
			}
		}
		//先判断协议，是隐藏是否进入检查点变化
		if (checktype.equals("1")) {
			
			activity = getLocalActivityManager().getActivity(TAB_ENGINE_INNERLOOK);
			if (activity != null && activity instanceof ConditionEngineInnerLookActivity) {
				if (((ConditionEngineInnerLookActivity) activity).isChanged()) {
					return true;
				}
			}
		}
		//先判断协议，是隐藏是否进入检查点变化
		if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(6).ischeck()||!checktype.equals("4"))
		{
			activity = getLocalActivityManager().getActivity(TAB_PERFORMANCE);
			if (activity != null && activity instanceof ConditionEngineActivity) {
				if (((ConditionEngineActivity) activity).isChanged()) {
					return true;
				}
			}
		}
		//先判断协议，是隐藏是否进入检查点变化
		if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(7).ischeck()||!checktype.equals("4")) {

			activity = getLocalActivityManager().getActivity(TAB_MAINTENANCE);
			if (activity != null && activity instanceof ConditionMaintenanceActivity) {
				if (((ConditionMaintenanceActivity) activity).isChanged()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Laser ranging is checked only for type "1", the only type that adds it.
	 */
	private boolean isAccidentChanged() {
		Activity activity = getLocalActivityManager().getActivity(TAB_COVER);
		if (activity != null && activity instanceof AccidentCoverActivity && ((AccidentCoverActivity) activity).isChanged()) {
			return true;
		}
		activity = getLocalActivityManager().getActivity(TAB_REINFORCEMENT);
		if (activity != null && activity instanceof AccidentReinforcementActivity && ((AccidentReinforcementActivity) activity).isChanged()) {
			return true;
		}
		activity = getLocalActivityManager().getActivity(TAB_SKELETON);
		if (activity != null && activity instanceof AccidentSkeletonActivity && ((AccidentSkeletonActivity) activity).isChanged()) {
			return true;
		}
		if (checktype.equals("1")) {
			activity = getLocalActivityManager().getActivity(TAB_LASER_RANGING);
			if (activity != null && activity instanceof AccidentLaserRangingActivity && ((AccidentLaserRangingActivity) activity).isChanged()) {
				return true;
			}
		}
		return false;
	}
	private boolean isUploadPhotoChanged() {
		Activity activity = getLocalActivityManager().getActivity(TAB_CAR_PHOTO);
		if (activity != null && activity instanceof UploadPhotoActivity && ((UploadPhotoActivity) activity).isChanged()) {
			return true;
		}
		return false;
	}
	
	private boolean isDipChanged() {
		Activity activity = getLocalActivityManager().getActivity(TAB_DIP);
		if (activity != null && activity instanceof DipActivity && ((DipActivity) activity).isChanged()) {
			return true;
		}
		activity = getLocalActivityManager().getActivity(TAB_DIP_FAULT);
		if (activity != null && activity instanceof DipFaultActivity && ((DipFaultActivity) activity).isChanged()) {
			return true;
		}
		return false;
	}
	
	private boolean isFireChanged() {
		Activity activity = getLocalActivityManager().getActivity(TAB_FIRE);
		if (activity != null && activity instanceof FireActivity && ((FireActivity) activity).isChanged()) {
			return true;
		}
		activity = getLocalActivityManager().getActivity(TAB_FIRE_FAULT);
		if (activity != null && activity instanceof FireFaultActivity && ((FireFaultActivity) activity).isChanged()) {
			return true;
		}
		return false;
	}

	private void setIsOrderChanged(boolean changed) {
		Activity activity = getLocalActivityManager().getActivity("order_info");
		if (activity != null && activity instanceof OrderDetailsActivity) {
			((OrderDetailsActivity) activity).setChanged(false);
		}
	}

	/**
	 * Sets the changed flag on each base page that BaseMain adds and that has been started.
	 */
	private void setIsBaseChanged(boolean changed) {
		//先判断协议，是隐藏是否设置检查点变化
		if (checktype.equals("4")&&basemodel!=null&&basemodel.get(0).ischeck()||!checktype.equals("4")) {
			formalityInfoActivity = getLocalActivityManager().getActivity("formality_info");
			if (formalityInfoActivity != null && formalityInfoActivity instanceof BaseFormalityActivity) {
				((BaseFormalityActivity) formalityInfoActivity).setChanged(changed);
			}
		}
		{
			baseInfoActivity = getLocalActivityManager().getActivity("use_info");
			if (baseInfoActivity != null && baseInfoActivity instanceof BaseUseInfoActivity) {
				((BaseUseInfoActivity) baseInfoActivity).setChanged(changed);
			}
		}
		//先判断协议，是隐藏是否设置检查点变化
		if (checktype.equals("4")&&basemodel!=null&&basemodel.get(2).ischeck()||!checktype.equals("4")) {
			contactActivity = getLocalActivityManager().getActivity("contact_info");
			if (contactActivity != null && contactActivity instanceof BaseContactActivity) {
				((BaseContactActivity) contactActivity).setChanged(changed);
			}
		}
	}

	/**
	 * Same conditions as isConditionChanged; only pages that have been started are touched.
	 */
	private void setIsConditionChanged(boolean changed) {
		Activity activity = getLocalActivityManager().getActivity(TAB_PAINT_THICKNESS);
		//先判断协议，是隐藏是否设置检查点变化
		if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(0).ischeck())&&!checktype.equals("3")) {
			if (activity != null && activity instanceof AccidentPaintActivity) {
				((AccidentPaintActivity) activity).setChanged(changed);
			}
		}
		//先判断协议，是隐藏是否设置检查点变化
		if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(1).ischeck()||!checktype.equals("4")) {
			activity = getLocalActivityManager().getActivity(TAB_PAINT_SURFACE);
			if (activity != null && activity instanceof PaintSurfaceDrawActivity) {
				((PaintSurfaceDrawActivity) activity).setChanged(changed);
			}
		}
		//先判断协议，是隐藏是否设置检查点变化
		if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(2).ischeck())&&!checktype.equals("3")) {
			activity = getLocalActivityManager().getActivity(TAB_GUISE);
			if (activity != null && activity instanceof ConditionGuiseActivity) {
				((ConditionGuiseActivity) activity).setChanged(changed);
			}
		}
		//先判断协议，是隐藏是否设置检查点变化
		if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(3).ischeck())&&!checktype.equals("3")) {
			activity = getLocalActivityManager().getActivity(TAB_INTERIOR);
			if (activity != null && activity instanceof ConditionInteriorActivity) {
				((ConditionInteriorActivity) activity).setChanged(changed);
			}
		}
		//先判断协议，是隐藏是否设置检查点变化
		if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(4).ischeck())&&!checktype.equals("3")) {
			activity = getLocalActivityManager().getActivity(TAB_CONFIG_INFO);
			if (activity != null && activity instanceof BaseConfigInfoActivity) {
				((BaseConfigInfoActivity) activity).setChanged(changed);
			}
		}
		//先判断协议，是隐藏是否设置检查点变化
		if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(5).ischeck()||!checktype.equals("4")) {
			activity = getLocalActivityManager().getActivity(TAB_FUNCTION);
			if (activity != null && activity instanceof ConditionOutFunctionActivity) {
				((ConditionOutFunctionActivity) activity).setChanged(changed);
			}
		}
		//先判断协议，是隐藏是否设置检查点变化
		if (checktype.equals("1")) {
			activity = getLocalActivityManager().getActivity(TAB_ENGINE_INNERLOOK);
			if (activity != null && activity instanceof ConditionEngineInnerLookActivity) {
				((ConditionEngineInnerLookActivity) activity).setChanged(changed);
			}
		}
		//先判断协议，是隐藏是否设置检查点变化
		if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(6).ischeck()||!checktype.equals("4"))
		{
			activity = getLocalActivityManager().getActivity(TAB_PERFORMANCE);
			if (activity != null && activity instanceof ConditionEngineActivity) {
				((ConditionEngineActivity) activity).setChanged(changed);
			}
		}
		//先判断协议，是隐藏是否设置检查点变化
		if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(7).ischeck()||!checktype.equals("4")) {
			activity = getLocalActivityManager().getActivity(TAB_MAINTENANCE);
			if (activity != null && activity instanceof ConditionMaintenanceActivity) {
				((ConditionMaintenanceActivity) activity).setChanged(changed);
			}
		}
	}

	private void setIsAccidentChanged(boolean changed) {
		Activity activity = getLocalActivityManager().getActivity(TAB_COVER);
		if (activity != null && activity instanceof AccidentCoverActivity) {
			((AccidentCoverActivity) activity).setChanged(changed);
		}
		activity = getLocalActivityManager().getActivity(TAB_REINFORCEMENT);
		if (activity != null && activity instanceof AccidentReinforcementActivity) {
			((AccidentReinforcementActivity) activity).setChanged(changed);
		}
		activity = getLocalActivityManager().getActivity(TAB_SKELETON);
		if (activity != null && activity instanceof AccidentSkeletonActivity) {
			((AccidentSkeletonActivity) activity).setChanged(changed);
		}
		if (checktype.equals("1")) {
			activity = getLocalActivityManager().getActivity(TAB_LASER_RANGING);
			if (activity != null && activity instanceof AccidentLaserRangingActivity) {
				((AccidentLaserRangingActivity) activity).setChanged(changed);
			}
		}
	}
	
	private void setIsUploadPhotoChanged(boolean changed) {
		Activity activity = getLocalActivityManager().getActivity(TAB_CAR_PHOTO);
		if (activity != null && activity instanceof UploadPhotoActivity) {
			((UploadPhotoActivity) activity).setChanged(false);
		}
	}

	private void setIsDipChanged(boolean changed) {
		Activity activity = getLocalActivityManager().getActivity(TAB_DIP);
		if (activity != null && activity instanceof DipActivity) {
			((DipActivity) activity).setChanged(changed);
		}
		activity = getLocalActivityManager().getActivity(TAB_DIP_FAULT);
		if (activity != null && activity instanceof DipFaultActivity) {
			((DipFaultActivity) activity).setChanged(changed);
		}
	}
	
	private void setIsFireChanged(boolean changed) {
		Activity activity = getLocalActivityManager().getActivity(TAB_FIRE);
		if (activity != null && activity instanceof FireActivity) {
			((FireActivity) activity).setChanged(changed);
		}
		activity = getLocalActivityManager().getActivity(TAB_FIRE_FAULT);
		if (activity != null && activity instanceof FireFaultActivity) {
			((FireFaultActivity) activity).setChanged(changed);
		}
	}
	
	/**
	 * The stored condition result is a JSON object whose values are JSON strings, one per page.
	 * Each is parsed into the field its page receives. A Gson error on one key is logged and
	 * leaves that field as it was. A JSONException from the outer parse or a getString stops
	 * parsing the remaining keys.
	 */
	private void initData(DetectionItem item) {
		if (item != null) {
			mIsSubmitted = item.isSubmitted();
			String result = item.getResult();
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("car_type")) {
						// optInt gives 0 if the value is not a number.
						mPaintType = jsonObject.optInt("car_type");
					}
					if (jsonObject.has("paintThickness")) {
						String value = jsonObject.getString("paintThickness");
						if (!TextUtils.isEmpty(value)) {
							try {
								Type type3 = new TypeToken<HashMap<String, ArrayList<Float>>>() {}.getType();
								mPaintResultMap = gson.fromJson(value, type3);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (jsonObject.has("paintSurface")) {
						String value = jsonObject.getString("paintSurface");
						if (!TextUtils.isEmpty(value)) {
							try {
								Type type2 = new TypeToken<HashMap<String, Value>>() {}.getType();
								mPaintSurfaceResultMap = gson.fromJson(value,type2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (jsonObject.has("paintSurfaceImageUrl")) {
						String value = jsonObject.getString("paintSurfaceImageUrl");
						mPsImageUrl = value;
						if (mPsImageUrl == null) {
							mPsImageUrl = "";
						}
					}
					
					if (jsonObject.has("guise")) {
						String value = jsonObject.getString("guise");
						if (!TextUtils.isEmpty(value)) {
							try {
								Type type5 = new TypeToken<HashMap<String, Value>>() {}.getType();
								mGuiseResultMap = gson.fromJson(value, type5);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (jsonObject.has("function")) {
						String value = jsonObject.getString("function");
						if (!TextUtils.isEmpty(value)) {
							try {
								Type type6 = new TypeToken<HashMap<String, ArrayList<Object>>>() {}.getType();
								mOutFunctionResultMap = gson.fromJson(value, type6);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (jsonObject.has("interior")) {
						String value = jsonObject.getString("interior");
						if (!TextUtils.isEmpty(value)) {
							try {
								Type type7 = new TypeToken<HashMap<String, ArrayList<Integer>>>() {}.getType();
								mInteriorResultMap = gson.fromJson(value,type7);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (jsonObject.has("performance")) {
						String value = jsonObject.getString("performance");
						if (!TextUtils.isEmpty(value)) {
							try {
								Type type2 = new TypeToken<HashMap<String, ArrayList<Integer>>>() {}.getType();
								mPerformanceResultMap = gson.fromJson(value,type2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (jsonObject.has("engine_innerlook")) {
						String value = jsonObject.getString("engine_innerlook");
						if (!TextUtils.isEmpty(value)) {
							try {
								Type type19 = new TypeToken<ArrMapValue>() {}.getType();
								ArrMapValue Result2 = gson.fromJson(value,type19);
								// Stored under the fixed key the inner look intent extra uses.
								mInnerLookResultMap.put("condition_innerlook_result", Result2);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
					}
					if (jsonObject.has("performanceengine")) {
						String value = jsonObject.getString("performanceengine");
						if (!TextUtils.isEmpty(value)) {
							engine_photo = value;
						}
					}
					if (jsonObject.has("config_info")) {
						String value = jsonObject.getString("config_info");
						if (!TextUtils.isEmpty(value)) {
							try {
								Type type12 = new TypeToken<HashMap<String, BaseInfo>>() {}.getType();
								mConfigResultMap = gson.fromJson(value,type12);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (jsonObject.has("config_check")) {
						String value = jsonObject.getString("config_check");
						if (!TextUtils.isEmpty(value)) {
							try {
								Type type12 = new TypeToken<HashMap<String, BaseInfo>>() {}.getType();
								mConfigCheckResultMap = gson.fromJson(value,type12);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (jsonObject.has("maintenance")) {
						String value = jsonObject.getString("maintenance");
						// getString throws when "note" is absent, which ends parsing here;
						// maintenance is the last key read.
						String value2 = jsonObject.getString("note");
						if (!TextUtils.isEmpty(value)) {
								try {
									Type type2 = new TypeToken<HashMap<String, Integer>>(){}.getType();
									Type type3 = new TypeToken<HashMap<String, BaseInfo>>(){}.getType();
									mMaintenancesResultMap = gson.fromJson(value, type2);
									mNote = gson.fromJson(value2, type3);
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Collects the condition pages, appends a done flag per page in page order, and for type "4"
	 * records flags under the menu index. Status starts at 1 and becomes 2 when the thickness page
	 * is complete. Each later incomplete page drops it back to 1, and for type "4" it is finally
	 * replaced by isSuccess. For example, thickness complete and guise incomplete give status 1.
	 */
	private void saveConditionDetection(boolean finish) {
		int count = 0;
		ArrayList<Boolean> ImageList = new ArrayList<Boolean>();
		boolean isSuccess = true;
		boolean isExist = false;
		int status = 0;
		HashMap<Integer, Boolean> saveIson = new HashMap<Integer, Boolean>();
		Utils.closeEditer(this);
		JSONObject object = new JSONObject();
		// The stored CONFIG_TYPE key must exist, since equals is called on it. Any value other
		// than "promise" and "preview" takes this menu-aware branch.
		if(!ConfigHelper.getInstance(CheckOrderActivity.this).loadKey(ConfigHelper.CONFIG_TYPE).equals("promise")&&!ConfigHelper.getInstance(this).loadKey(ConfigHelper.CONFIG_TYPE).equals("preview")){
			Activity activity = getLocalActivityManager().getActivity(TAB_PAINT_THICKNESS);
			int type = 1;
			status = 1;
			if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(0).ischeck())&&!checktype.equals("3")) {
				if (activity != null && activity instanceof AccidentPaintActivity) {
					AccidentPaintActivity acciActivity = (AccidentPaintActivity) activity;
					HashMap<String, ArrayList<Float>> paintResults = acciActivity.getPaintDetectionValues();
					String paintResultString = gson.toJson(paintResults);
					type = acciActivity.getType();

					try {
						object.put("paintThickness", paintResultString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An incomplete thickness page blocks success only for type "4".
					if(!acciActivity.isAllPaintAllPointComplete()) {
						isSuccess = !checktype.equals("4");
						ImageList.add(false);
						saveIson.put(0, false);
					}else {
						status = 2;//工单完成
						ImageList.add(true);
						count++;
						saveIson.put(0, true);
					}
				}
				try {
					object.put("car_type", type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(1).ischeck()||!checktype.equals("4")) {
				// Type "3" has no thickness page, so status starts from 2 here.
				if (checktype.equals("3")) {
					status = 2;
				}
				activity = getLocalActivityManager().getActivity(TAB_PAINT_SURFACE);
				if (activity == null) {
					getLocalActivityManager().startActivity(TAB_PAINT_SURFACE, mPaintSurface);
					activity = getLocalActivityManager().getActivity(TAB_PAINT_SURFACE);
				}
				if (activity != null && activity instanceof PaintSurfaceDrawActivity) {
					PaintSurfaceDrawActivity pdActivity = (PaintSurfaceDrawActivity) activity;
					HashMap<String, Value> values = new HashMap<String, Value>();
					String shapData = "";// 车型改变时图形数据保存空
					// Shape data is kept only when the thickness page's car type equals the
					// surface page's. Otherwise the surface page is reset to the new type and an
					// empty shape is saved.
					if (type == pdActivity.getCurrentCarType()) {
						shapData = pdActivity.getCurrentShapData();
					} else {
						pdActivity.resetCarType(type);
					}
					String vin ="";
					// The VIN and info number for the shape draft come from an existing order
					// draft, else the VIN stays "".
					if(DraftManager.getInstance().checkDraftExist(mCarPlate, mOrderNumber, this)){
						DetectionResult orderDraft = DraftManager.getInstance().getDraftByCarPlate(mCarPlate,mOrderNumber, this);
						mInfoNumber = orderDraft.getInfoNumber();
						vin = orderDraft.getCarVin();
					}
					DraftManager.getInstance().addPaintSurfaceDraw(mCarPlate, vin, mInfoNumber, shapData,mOrderNumber, this);
					boolean isComplete  = pdActivity.retrieveDetectionValues(values);
					if (isComplete) {
						count++;
						ImageList.add(true);
						saveIson.put(1, true);
					} else {
						ImageList.add(false);
						saveIson.put(1, false);
					}
					String result = gson.toJson(values);
					try {
						object.put("paintSurface", result);
						if(status == 2){
							if (!isComplete)
								status = 1;
						}
					} catch (JSONException e) {
						status = 1;
						e.printStackTrace();
					}
				}
			}

			if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(2).ischeck())&&!checktype.equals("3")) {
				activity = getLocalActivityManager().getActivity(TAB_GUISE);
				if (activity == null) {
					getLocalActivityManager().startActivity(TAB_GUISE, mGuiseIntent);
					activity = getLocalActivityManager().getActivity(TAB_GUISE);
				}
				if (activity != null && activity instanceof ConditionGuiseActivity) {
					ConditionGuiseActivity guiseActivity = (ConditionGuiseActivity) activity;
					HashMap<String, Value> values = new HashMap<String, Value>();
					boolean isComplete = guiseActivity.retrieveDetectionValues(values);
					String result = gson.toJson(values);
					try {
						object.put("guise", result);
						if (status == 2) {
							if (!isComplete)
								status = 1;
						}
						if (isComplete) {
							count++;
							ImageList.add(true);
							saveIson.put(2, true);
						} else {
							ImageList.add(false);
							saveIson.put(2, false);
							if (checktype.equals("4"))
								isSuccess = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						status = 1;
					}
				}
			}

			if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(3).ischeck())&&!checktype.equals("3")) {
				activity = getLocalActivityManager().getActivity(TAB_INTERIOR);
				if (activity == null) {
					getLocalActivityManager().startActivity(TAB_INTERIOR, mInteriorIntent);
					activity = getLocalActivityManager().getActivity(TAB_INTERIOR);
				}
				if (activity != null && activity instanceof ConditionInteriorActivity) {
					HashMap<String, ArrayList<Integer>> values = ((ConditionInteriorActivity) activity).getDetectionValues();
					String result = gson.toJson(values);
					try {
						object.put("interior", result);
						// The interior page counts as complete whenever its values are stored.
						count++;
						ImageList.add(true);
						saveIson.put(3, true);
					} catch (JSONException e) {
						e.printStackTrace();
						ImageList.add(false);
						saveIson.put(3, false);
						status = 1;
						if (checktype.equals("4"))
							isSuccess = false;
					}
				}
			}

			if ((!checktype.equals("4")||conditionmodel!=null&&conditionmodel.get(4).ischeck())&&!checktype.equals("3")) {
				activity = getLocalActivityManager().getActivity(TAB_CONFIG_INFO);
				if (activity == null) {
					getLocalActivityManager().startActivity(TAB_CONFIG_INFO, mConfigIntent);
					activity = getLocalActivityManager().getActivity(TAB_CONFIG_INFO);
				}
				if (activity != null && activity instanceof BaseConfigInfoActivity) {
					BaseConfigInfoActivity configActivity = (BaseConfigInfoActivity) activity;
					HashMap<String, BaseInfo> values = configActivity.getBaseInfoValues();
					if (configActivity.isTrue()) {
						mCarVin = configActivity.getVin();
						if (vinIntent == null) {
							vinIntent = new Intent(VIN_ACTION);
						}
						vinIntent.setPackage(getPackageName());
						vinIntent.putExtra("car_plate", mCarPlate);
						vinIntent.putExtra("car_vin", mCarVin);
						sendBroadcast(vinIntent);
					}
					String result = gson.toJson(values);
					try {
						object.put("config_info", result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HashMap<String, BaseInfo> checkValues = configActivity.getBaseInfoCheckValues();
					String checkResult = gson.toJson(checkValues);
					try {
						object.put("config_check", checkResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					boolean isComplete = configActivity.isComplete();
					// The config page counts as done when it is complete or a VIN is known. For
					// example, an incomplete page with a VIN still adds a true flag.
					if (status == 2 && !isComplete && TextUtils.isEmpty(mCarVin)) {
						status = 1;
					}
					if (!isComplete && TextUtils.isEmpty(mCarVin)) {
						ImageList.add(false);
						saveIson.put(4, false);
						if (checktype.equals("4"))
							isSuccess = false;
					} else {
						count++;
						ImageList.add(true);
						saveIson.put(4, true);
					}
				}
			}

			if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(5).ischeck()||!checktype.equals("4")) {
				activity = getLocalActivityManager().getActivity(TAB_FUNCTION);
				if (activity == null) {
					getLocalActivityManager().startActivity(TAB_FUNCTION, mFunctionIntent);
					activity = getLocalActivityManager().getActivity(TAB_FUNCTION);
				}
				if (activity != null && activity instanceof ConditionOutFunctionActivity) {
					ConditionOutFunctionActivity acciActivity = (ConditionOutFunctionActivity) activity;
					HashMap<String, ArrayList<Object>> values = new HashMap<String, ArrayList<Object>>();
					boolean isComplete  = acciActivity.getDetectionValues(values);
					String result = gson.toJson(values);
					try {
						object.put("function", result);
						if(status == 2){
							if (!isComplete)
								status = 1;
						}
						if (isComplete) {
							count++;
							ImageList.add(true);
							saveIson.put(5, true);
						} else {
							ImageList.add(false);
							saveIson.put(5, false);
							if (checktype.equals("4"))
								isSuccess = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						status = 1;
						if (checktype.equals("4"))
							isSuccess = false;
					}
				}
			}
			if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(6).ischeck()||!checktype.equals("4")) {
				activity = getLocalActivityManager().getActivity(TAB_PERFORMANCE);
				if (activity == null) {
					getLocalActivityManager().startActivity(TAB_PERFORMANCE, mEngineIntent);
					activity = getLocalActivityManager().getActivity(TAB_PERFORMANCE);
				}
				if (activity != null && activity instanceof ConditionEngineActivity) {
					ConditionEngineActivity acciActivity = (ConditionEngineActivity) activity;
					HashMap<String, ArrayList<Integer>> values = new HashMap<String, ArrayList<Integer>>();
					boolean isComplete = acciActivity.getDetectionValues(values);
					String performance_photo = "";
					boolean uploadPhoto = true;
					if (checktype.equals("1")) {
						uploadPhoto = acciActivity.getUploadPhoto();
						performance_photo = acciActivity.getPhoto();
					}

					String result = gson.toJson(values);
					try {
						object.put("performance", result);
						object.put("performanceengine", performance_photo);
						if (status == 2) {
							if (!isComplete)
								status = 1;
						}
						// For type "1" the performance page also needs its photo uploaded to count
						// as done.
						if ((isComplete) && uploadPhoto) {
							count++;
							ImageList.add(true);
							saveIson.put(6, true);
						} else {
							ImageList.add(false);
							saveIson.put(6, false);
							if (checktype.equals("4"))
								isSuccess = false;
						}
					} catch (JSONException e) {
						status = 1;
						if (checktype.equals("4"))
							isSuccess = false;
					}
				}
			}

			if (checktype.equals("1")) {

				activity = getLocalActivityManager().getActivity(TAB_ENGINE_INNERLOOK);
				if (activity == null) {
					getLocalActivityManager().startActivity(TAB_ENGINE_INNERLOOK,mEngineInnerLookIntent);
					activity = getLocalActivityManager().getActivity(TAB_ENGINE_INNERLOOK);
				}
				if (activity != null && activity instanceof ConditionEngineInnerLookActivity) {
					ConditionEngineInnerLookActivity acciActivity = (ConditionEngineInnerLookActivity) activity;
					ArrMapValue resultmap = acciActivity.retrieveLaserDetectionValues();
					Boolean isComplete = false;
					// Any non-empty laser result marks the inner look page complete. It adds a
					// flag but no saveIson entry.
					if (!resultmap.getLaserResult().isEmpty()) {
						isComplete = true; // 保存任意一组即可完成
					}
					String result = gson.toJson(resultmap);
					try {
						object.put("engine_innerlook", result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (status == 2)
						if (!(isComplete))
							status = 1;
					if (isComplete) {
						count++;
						ImageList.add(true);
					} else {
						ImageList.add(false);
					}
				}
			}
			if (checktype.equals("4")&&conditionmodel!=null&&conditionmodel.get(7).ischeck()||!checktype.equals("4")) {
				activity = getLocalActivityManager().getActivity(TAB_MAINTENANCE);
				if (activity == null) {
					getLocalActivityManager().startActivity(TAB_MAINTENANCE, mMaintenanceIntent);
					activity = getLocalActivityManager().getActivity(TAB_MAINTENANCE);
				}
				if (activity != null && activity instanceof ConditionMaintenanceActivity) {
					ConditionMaintenanceActivity acciActivity = (ConditionMaintenanceActivity) activity;
					HashMap<String, Integer> values = acciActivity.getMaintenance();
					HashMap<String, BaseInfo> values2 = acciActivity.getNoteInfo();
					String resultString = gson.toJson(values2);
					String result = gson.toJson(values);
					try {
						object.put("maintenance", result);
						object.put("note", resultString);
						// The maintenance page always counts as done once its values are stored.
						if (checktype.equals("1")) {
							count++;
							ImageList.add(true);
							saveIson.put(7, true);

						} else {
							count++;
							ImageList.add(true);
							saveIson.put(7, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						status = 1;
						if (checktype.equals("4"))
							isSuccess = false;
					}
	
				}
			}

		}else {
			// The promise/preview branch uses a fixed page set with no menu checks and no saveIson
			// entries.
			Activity activity = getLocalActivityManager().getActivity(TAB_PAINT_THICKNESS);
			int type = 1;
			status = 1;
			if (activity != null && activity instanceof AccidentPaintActivity) {
				AccidentPaintActivity acciActivity = (AccidentPaintActivity) activity;
				HashMap<String, ArrayList<Float>> paintResults = acciActivity.getPaintDetectionValues();
				String paintResultString = gson.toJson(paintResults);
				type = acciActivity.getType();
				
				try {
					object.put("paintThickness", paintResultString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!acciActivity.isAllPaintAllPointComplete()){
					ImageList.add(false);
				}else {
					status = 2;//工单完成
					ImageList.add(true);
					count++;
				}
			}
			try {
				object.put("car_type", type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			activity = getLocalActivityManager().getActivity(TAB_PAINT_SURFACE);
			if (activity == null) {
				getLocalActivityManager().startActivity(TAB_PAINT_SURFACE, mPaintSurface);
				activity = getLocalActivityManager().getActivity(TAB_PAINT_SURFACE);
			}
			if (activity != null && activity instanceof PaintSurfaceDrawActivity) {
                PaintSurfaceDrawActivity pdActivity = (PaintSurfaceDrawActivity) activity;
                HashMap<String, Value> values = new HashMap<String, Value>();
                String shapData = "";// 车型改变时图形数据保存空
                if (type == pdActivity.getCurrentCarType()) {
                	shapData = pdActivity.getCurrentShapData();
                } else {
                    pdActivity.resetCarType(type);
                }
                String vin ="";
                if(DraftManager.getInstance().checkDraftExist(mCarPlate, mOrderNumber, this)){
                    DetectionResult orderDraft = DraftManager.getInstance().getDraftByCarPlate
			                (mCarPlate,mOrderNumber, this);
                    mInfoNumber = orderDraft.getInfoNumber();
                    vin = orderDraft.getCarVin();
                }
				DraftManager.getInstance().addPaintSurfaceDraw(mCarPlate, vin, mInfoNumber, shapData,mOrderNumber, this);
				boolean isComplete  = pdActivity.retrieveDetectionValues(values);
				
				if (isComplete) {
					count++;
					// On this path the paint surface flag is inserted at index 1, after the
					// thickness flag at index 0; when the thickness page is missing, it goes at
					// index 0 instead.
					ImageList.add(Math.min(1, ImageList.size()), true);
				} else {
					ImageList.add(Math.min(1, ImageList.size()), false);
				}
				String result = gson.toJson(values);
				try {
					object.put("paintSurface", result);
					if(status == 2){
						if (!isComplete)
							status = 1;
					}
				} catch (JSONException e) {
					status = 1;
					e.printStackTrace();
				}
			}
			
			activity = getLocalActivityManager().getActivity(TAB_FUNCTION);
			if (activity == null) {
				getLocalActivityManager().startActivity(TAB_FUNCTION, mFunctionIntent);
				activity = getLocalActivityManager().getActivity(TAB_FUNCTION);
			}
			if (activity != null && activity instanceof ConditionOutFunctionActivity) {
	            ConditionOutFunctionActivity acciActivity = (ConditionOutFunctionActivity) activity;
	            HashMap<String, ArrayList<Object>> values = new HashMap<String, ArrayList<Object>>();
				boolean isComplete  = acciActivity.getDetectionValues(values);
				String result = gson.toJson(values);
				if (isComplete) {
					count++;
					ImageList.add(true);
				} else {
					ImageList.add(false);
				}
				try {
					object.put("function", result);
					if(status == 2){
						if (!isComplete)
							status = 1;
					}
				} catch (JSONException e) {
					status = 1;
					e.printStackTrace();
				}
			}
			
			activity = getLocalActivityManager().getActivity(TAB_PERFORMANCE);
			if (activity == null) {
				getLocalActivityManager().startActivity(TAB_PERFORMANCE, mEngineIntent);
				activity = getLocalActivityManager().getActivity(TAB_PERFORMANCE);
			}
			if (activity != null && activity instanceof ConditionEngineActivity) {
				ConditionEngineActivity acciActivity = (ConditionEngineActivity) activity;
				HashMap<String, ArrayList<Integer>> values = new HashMap<String, ArrayList<Integer>>();
				boolean isComplete  = acciActivity.getDetectionValues(values);
				String result = gson.toJson(values);
				try {
					object.put("performance", result);
					if(status == 2){
						if (!isComplete)
							status = 1;
					}
					if (isComplete) {
						count++;
						ImageList.add(true);

					} else {
						ImageList.add(false);
					}
				} catch (JSONException e) {
					status = 1;
				}
			}
			
			activity = getLocalActivityManager().getActivity(TAB_MAINTENANCE);
			if (activity == null) {
				getLocalActivityManager().startActivity(TAB_MAINTENANCE, mMaintenanceIntent);
				activity = getLocalActivityManager().getActivity(TAB_MAINTENANCE);
			}
			if (activity != null && activity instanceof ConditionMaintenanceActivity) {
				ConditionMaintenanceActivity acciActivity = (ConditionMaintenanceActivity) activity;
				HashMap<String, Integer> values = acciActivity.getMaintenance();
				HashMap<String, BaseInfo> values2 = acciActivity.getNoteInfo();
				count++;
				ImageList.add(true);
				String resultString = gson.toJson(values2);
				String result = gson.toJson(values);
				try {
					object.put("maintenance", result);
					object.put("note", resultString);
				} catch (JSONException e) {
					e.printStackTrace();
					status = 1;
				}
			}

		}

		// For type "4" the status depends only on isSuccess: 2 when no checked page failed, 1
		// otherwise.
		if (checktype.equals("4")) {
			status=isSuccess?2:1;
		}
		
		String data = object.toString();
		if (!TextUtils.isEmpty(data)) {
			if (mIsSubmitted) {
				isExist = true;
			} else {
				if(DraftManager.getInstance().checkDraftExist(mCarPlate, mOrderNumber, this)){
	                DetectionResult orderDraft = DraftManager.getInstance().getDraftByCarPlate
	                    (mCarPlate,mOrderNumber, this);
	                mOwnersName = orderDraft.getOwners_name();
	                mOwnersCarId = orderDraft.getOwners_carid();
	                mOwnersNumber = orderDraft.getOwners_number();
	                mInfoNumber = orderDraft.getInfoNumber();
				}

				// The total is the number of children in index group 1.
				CompleteModel model = new CompleteModel(indexLayout.getCountChilder(1), count);
				String complete = gson.toJson(model);
				String ImageLists = gson.toJson(ImageList);
				isExist = DraftManager.getInstance().addDraft(mCarPlate,
						mCarVin, mInfoNumber, "condition", mOwnersName,
						mOwnersCarId, mOwnersNumber, data,
						status, "condition_complete",
						complete, "condition_number", ImageLists, mOrderNumber, gson.toJson(basemodel),gson.toJson(conditionmodel),this);
				indexLayout.updateStatus(ImageList, 1);
				indexLayout.setNum(count+ "/"+ indexLayout.getCountChilder(1), 1);
			}
		}else{
			isExist = false;
		}
		if (!isExist) {
			Utils.showToast(this, String.format(getString(R.string.save_failed_message),
					getString(R.string.condition_check)), true);
		} else {
			Utils.showToast(getApplicationContext(), getString(
					R.string.save_success_message,
					getString(R.string.condition_check)));
			// For type "4" the flags keyed by menu index become the saved icon state read by
			// initMenu.
			if(checktype.equals("4")){
					String json = gson.toJson(saveIson);
				if(!TextUtils.isEmpty(mOrderNumber)) {
					configHelper.saveKey("menu_save_item"+mOrderNumber+"condition", json);
					configHelper.removeKey("tem_basecheck" + mOrderNumber);
					configHelper.removeKey("tem_conditiocheck" + mOrderNumber);
					configHelper.removeKey("menu_lable_check_condition"+mOrderNumber);
				}else {
					configHelper.saveKey("menu_save_item"+mCarPlate+"condition",json);
					configHelper.removeKey("tem_basecheck" + mCarPlate);
					configHelper.removeKey("tem_conditiocheck" + mCarPlate);
					configHelper.removeKey("menu_lable_check_condition"+mCarPlate);
				}
			}
		}
	}

	/**
	 * 保存重大事故检测
	 */
	public void saveAccidentData(boolean finish) {
		ArrayList<Boolean> ImageList = new ArrayList<Boolean>();
		int count = 0;
		JSONObject object = new JSONObject();
		boolean isExist = false;
		int status = 2;

		Activity activity = getLocalActivityManager().getActivity(TAB_COVER);
		if (activity == null) {
			getLocalActivityManager().startActivity(TAB_COVER, mCoverIntent);
			activity = getLocalActivityManager().getActivity(TAB_COVER);
		}
		if (activity != null && activity instanceof AccidentCoverActivity) {
			AccidentCoverActivity acciActivity = (AccidentCoverActivity) activity;
			HashMap<String, Value> values = new HashMap<String, Value>();
			boolean isComplete  = acciActivity.retrieveDetectionValues(values);
			String result = gson.toJson(values);
			try {
				object.put("cover", result);
				if(!isComplete){
					status = 1;
				}else {
					status = 2;
				}
				if (isComplete) {
					count++;
					ImageList.add(true);
				} else {
					ImageList.add(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		activity = getLocalActivityManager().getActivity(TAB_REINFORCEMENT);
		if (activity == null) {
			getLocalActivityManager().startActivity(TAB_REINFORCEMENT, mReinforcementIntent);
			activity = getLocalActivityManager().getActivity(TAB_REINFORCEMENT);
		}
		if (activity != null && activity instanceof AccidentReinforcementActivity) {
			AccidentReinforcementActivity acciActivity = (AccidentReinforcementActivity) activity;
			HashMap<String, Value> values = new HashMap<String, Value>();
			boolean isComplete  = acciActivity.getDetectionValues(values);
			
			if (isComplete) {
				count++;
				ImageList.add(true);
			} else {
				ImageList.add(false);
			}
			String result = gson.toJson(values);
			try {
				object.put("reinforcement", result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		activity = getLocalActivityManager().getActivity(TAB_SKELETON);
		if (activity == null) {
			getLocalActivityManager().startActivity(TAB_SKELETON, mSkeletonIntent);
			activity = getLocalActivityManager().getActivity(TAB_SKELETON);
		}
		if (activity != null && activity instanceof AccidentSkeletonActivity) {
            AccidentSkeletonActivity acciActivity = (AccidentSkeletonActivity) activity;
            HashMap<String, Value> values = new HashMap<String, Value>();
			boolean isComplete  = acciActivity.retrieveSkeletonDetectionValues(values);
			
			String result = gson.toJson(values);
			try {
				object.put("skeleton", result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status == 2){
				if (!isComplete)
					status = 1;
			}
			if(isComplete){
				count++;
				ImageList.add(true);
			}else {
				ImageList.add(false);
			}
		}

		if (checktype.equals("1")) {
			activity = getLocalActivityManager().getActivity(TAB_LASER_RANGING);
			if (activity == null) {
				getLocalActivityManager().startActivity(TAB_LASER_RANGING, mLaserRangingIntent);
				activity = getLocalActivityManager().getActivity(TAB_LASER_RANGING);
			}
			if (activity != null && activity instanceof AccidentLaserRangingActivity) {
				AccidentLaserRangingActivity acciActivity = (AccidentLaserRangingActivity) activity;
				HashMap<String, Value> resultlaserphoto = new HashMap<String, Value>();
				ArrMapValue resultmap = acciActivity.retrieveLaserDetectionValues();
				Boolean isPhotoComplete = acciActivity.ResultLaser(resultlaserphoto);
				Boolean isComplete = false;
				// Laser ranging is complete when any laser group is saved and the photo step
				// reports complete.
				if (!resultmap.getLaserResult().isEmpty() && isPhotoComplete) {
					isComplete =true;//保存任意一组即可完成
				}
				String result = gson.toJson(resultmap);
				String laserphoto = gson.toJson(resultlaserphoto);
				try {
					object.put("laser_ranging", result);
					object.put("laser_photo", laserphoto);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(status == 2)
					if(!(isComplete))
						status = 1;
				if(isComplete){
					count++;
					ImageList.add(true);
				}else {
					ImageList.add(false);
				}
			}
		}

		String data = object.toString();
		if (!TextUtils.isEmpty(data)) {
			if (mIsSubmitted) {
				isExist = true;
			} else {
				if(DraftManager.getInstance().checkDraftExist(mCarPlate, mOrderNumber, this)){
	                DetectionResult orderDraft = DraftManager.getInstance().getDraftByCarPlate
	                    (mCarPlate,mOrderNumber, this);
	                mOwnersName = orderDraft.getOwners_name();
	                mOwnersCarId = orderDraft.getOwners_carid();
	                mOwnersNumber = orderDraft.getOwners_number();
	                mInfoNumber = orderDraft.getInfoNumber();
				}
				
				CompleteModel model = new CompleteModel(indexLayout.getCountChilder(2), count);
				String complete = gson.toJson(model);
				String ImageLists = gson.toJson(ImageList);
				isExist = DraftManager.getInstance().addDraft(mCarPlate,
						mCarVin, mInfoNumber, "accident", mOwnersName,
						mOwnersCarId, mOwnersNumber, data, status,
						"accident_complete", complete, "accident_number",
						ImageLists, mOrderNumber, gson.toJson(basemodel),gson.toJson(conditionmodel),this);
				indexLayout.updateStatus(ImageList, 2);
				indexLayout.setNum(count + "/"+ indexLayout.getCountChilder(2), 2);
			}
			
		}
		if (!isExist) {
			Utils.showToast(this,
					String.format(getString(R.string.save_failed_message), getString(R.string.accident_check)),true);
		} else {
			Utils.showToast(getApplicationContext(), getString(
							R.string.save_success_message, getString(R.string.accident_check)));
			if(checktype.equals("4")){
				if(!TextUtils.isEmpty(mOrderNumber)) {
					configHelper.removeKey("tem_basecheck" + mOrderNumber);
					configHelper.removeKey("tem_conditiocheck" + mOrderNumber);
				}else {
					configHelper.removeKey("tem_basecheck" + mCarPlate);
					configHelper.removeKey("tem_conditiocheck" + mCarPlate);
				}
				// For type "4" the in-memory counters are replaced by position 2 with a fixed
				// total of 3, so later index rebuilds in this activity show the new state.
				mCompleteNumber.setValueAt(2, ImageList);
				CompleteModel model = new CompleteModel(3, count);
				CompleteDatas datas = new CompleteDatas(3, model);
				mCompleteValue.setValueAt(2, datas);
			}
		}
	}

	/**
	 * Fills the accident maps from the stored JSON object whose values are JSON strings. Gson
	 * errors are logged per key; a JSONException stops the remaining keys.
	 */
	private void initAccidentData(DetectionItem item) {
		if (item != null) {
			mIsSubmitted = item.isSubmitted();
			String result = item.getResult();
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("cover")) {
						String resultString = jsonObject.getString("cover");
						if (!TextUtils.isEmpty(resultString)) {
							Type type = new TypeToken<HashMap<String, Value>>() {}.getType();
							try {
								mCoverResultMap = gson.fromJson(resultString,type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					}
					if (jsonObject.has("reinforcement")) {
						String resultString = jsonObject.getString("reinforcement");
						if (!TextUtils.isEmpty(resultString)) {
							Type type2 = new TypeToken<HashMap<String, Value>>() {}.getType();
							try {
								mReinforcementResultMap = gson.fromJson(resultString,
										type2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					}
					if (jsonObject.has("skeleton")) {
						String resultString = jsonObject.getString("skeleton");
						{
							Type type3 = new TypeToken<HashMap<String, Value>>() {}.getType();
							try {
								mSkeletonResultMap = gson.fromJson(resultString,type3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					}
					if (checktype.equals("1")) {
						if (jsonObject.has("laser_ranging")) {
							String value = jsonObject.getString("laser_ranging");
							{
								Type type12 = new TypeToken<ArrMapValue>() {}.getType();
								try {
									ArrMapValue Result = gson.fromJson(value, type12);
									mLaserResultMap.put("accident_laserranging_result", Result);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if (jsonObject.has("laser_photo")) {
							String value = jsonObject.getString("laser_photo");
							{
								Type type13 = new TypeToken<HashMap<String, Value>>() {}.getType();
								try {
									mLaserPhotoResultMap = gson.fromJson(value,	type13);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 保存车辆拍照
	 */
	private void saveUploadPhotoData(boolean finish) {
		ArrayList<Boolean> ImageList = new ArrayList<Boolean>();
		boolean isExist = false;
		boolean complete = false;
		int count = 0;
		ArrayList<CarPhoto> photos = new ArrayList<CarPhoto>();
		Activity activity = getLocalActivityManager().getActivity(TAB_CAR_PHOTO);
		if (activity != null && activity instanceof UploadPhotoActivity) {
			photos = ((UploadPhotoActivity) activity).getUploadPhoto();
			complete = ((UploadPhotoActivity) activity).isComplete();
			if (complete) {
				count = 1;
				ImageList.add(true);
			} else {
				ImageList.add(false);
			}
		}
		String value = gson.toJson(photos);
		if (!TextUtils.isEmpty(value)) {
			int status = complete ? 2 : 1;
			if (mIsSubmitted) {
				isExist = true;
			} else {
				if(DraftManager.getInstance().checkDraftExist(mCarPlate, mOrderNumber, this)){
	                DetectionResult orderDraft = DraftManager.getInstance().getDraftByCarPlate
	                    (mCarPlate,mOrderNumber, this);
	                mOwnersName = orderDraft.getOwners_name();
	                mOwnersCarId = orderDraft.getOwners_carid();
	                mOwnersNumber = orderDraft.getOwners_number();
	                mInfoNumber = orderDraft.getInfoNumber();
				}
				CompleteModel model = new CompleteModel(indexLayout.getCountChilder(5), count);
				String completeString = gson.toJson(model);
				String ImageLists = gson.toJson(ImageList);
				isExist = DraftManager.getInstance().addDraft(mCarPlate,
						mCarVin, mInfoNumber, "photo", mOwnersName,
						mOwnersCarId, mOwnersNumber, value, status,
						"photo_complete", completeString, "photo_number",
						ImageLists, mOrderNumber,gson.toJson(basemodel),gson.toJson(conditionmodel), this);
				indexLayout.updateStatus(ImageList, 5);
				indexLayout.setNum(count+ "/"+ indexLayout.getCountChilder(5), 5);
			}
		}
		if (!isExist) {
			Utils.showToast(this,
					String.format(getString(R.string.save_failed_message),getString(R.string.upload_photo)),true);
		} else {
			Utils.showToast(getApplicationContext(),
					getString(R.string.save_success_message,
							getString(R.string.upload_car_photo)));
			if(checktype.equals("4")){
				if(!TextUtils.isEmpty(mOrderNumber)) {
					configHelper.removeKey("tem_basecheck" + mOrderNumber);
					configHelper.removeKey("tem_conditiocheck" + mOrderNumber);
				}else {
					configHelper.removeKey("tem_basecheck" + mCarPlate);
					configHelper.removeKey("tem_conditiocheck" + mCarPlate);
				}
				// For type "4" the photo counters at position 5 become a single flag with total 1.
				mCompleteNumber.setValueAt(5, ImageList);
				CompleteModel model = new CompleteModel(1, count);
				CompleteDatas datas = new CompleteDatas(6, model);
				mCompleteValue.setValueAt(5, datas);
			}
		}
	}
	/**
	 * Reads the dip and dip fault maps from the stored dip item; a JSONException stops parsing the
	 * rest.
	 */
	private void initPhotoData(DetectionItem item) {
		if (item != null) {
			mIsSubmitted = item.isSubmitted();
			String result = item.getResult();
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("dip")) {
						String resultString = jsonObject.getString("dip");
						{
							Type type11 = new TypeToken<HashMap<String, Value>>() {}.getType();
							try {
								mDipResultMap = gson.fromJson(resultString,type11);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					}
					if (jsonObject.has("dipfault")) {
						String resultString = jsonObject.getString("dipfault");
						if (!TextUtils.isEmpty(resultString)) {
							Type type17 = new TypeToken<HashMap<String, Integer>>() {}.getType();
							try {
								mDipFaultResultMap = gson.fromJson(resultString,type17);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 保存dip检测
	 */
	private void saveDipData(boolean finish) {
		ArrayList<Boolean> ImageList = new ArrayList<Boolean>();
		JSONObject object = new JSONObject();
		boolean isExist = false;
		int count =0;
		int status = 2;
		Activity activity = getLocalActivityManager().getActivity(TAB_DIP);
		if (activity == null) {
			getLocalActivityManager().startActivity(TAB_DIP, mDipintent);
			activity = getLocalActivityManager().getActivity(TAB_DIP);
		}
		if (activity != null && activity instanceof DipActivity) {
            DipActivity dipActivity = (DipActivity) activity;
            HashMap<String, Value> dipvalues = new HashMap<String, Value>();
			boolean dipBoolean = dipActivity.getDipDetectionValues(dipvalues);
			String dipresult = gson.toJson(dipvalues);
			try {
				object.put("dip", dipresult);
				if(!dipBoolean){
					status = 1;
				}else {
					status = 2;
				}
				
				if (dipBoolean) {
					count++;
					ImageList.add(true);
				} else {
					ImageList.add(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		activity = getLocalActivityManager().getActivity(TAB_DIP_FAULT);
		if (activity == null) {
			getLocalActivityManager().startActivity(TAB_DIP_FAULT, mDipFault);
			activity = getLocalActivityManager().getActivity(TAB_DIP_FAULT);
		}
		if (activity != null && activity instanceof DipFaultActivity) {
            DipFaultActivity dipActivity = (DipFaultActivity) activity;
            HashMap<String, Integer> dipfaultvalues = dipActivity.getDipFault();
			String dipfaultresult = gson.toJson(dipfaultvalues);
			try {
				object.put("dipfault", dipfaultresult);
				if(dipfaultvalues != null && !dipfaultvalues.isEmpty()){
					count++;
					ImageList.add(true);
				} else {
					ImageList.add(false);
				}
				
				// An empty fault map lowers a status of 2 to 1; a status already at 1 stays.
				if(status == 2){
					if (!(dipfaultvalues != null && !dipfaultvalues.isEmpty()))
						status = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String data = object.toString();
		if (!TextUtils.isEmpty(data)) {
			if (mIsSubmitted) {
				isExist = true;
			} else {
				if(DraftManager.getInstance().checkDraftExist(mCarPlate, mOrderNumber, this)){
	                DetectionResult orderDraft = DraftManager.getInstance().getDraftByCarPlate
	                    (mCarPlate,mOrderNumber, this);
	                mOwnersName = orderDraft.getOwners_name();
	                mOwnersCarId = orderDraft.getOwners_carid();
	                mOwnersNumber = orderDraft.getOwners_number();
	                mInfoNumber = orderDraft.getInfoNumber();
				}

				CompleteModel model = new CompleteModel(indexLayout.getCountChilder(3), count);
				String complete = gson.toJson(model);
				String ImageLists = gson.toJson(ImageList);
				isExist = DraftManager.getInstance().addDraft(mCarPlate,
						mCarVin, mInfoNumber, "dip", mOwnersName,
						mOwnersCarId, mOwnersNumber, data, status, "dip_complete",
						complete, "dip_number", ImageLists, mOrderNumber,gson.toJson(basemodel),gson.toJson(conditionmodel), this);
				indexLayout.updateStatus(ImageList, 3);
				indexLayout.setNum(count + "/"+ indexLayout.getCountChilder(3), 3);
			}
		}
		if (!isExist) {
			Utils.showToast(this,
					String.format(getString(R.string.save_failed_message),
							getString(R.string.dip_check)),true);
		} else {
			Utils.showToast(getApplicationContext(), getString(
					R.string.save_success_message,
					getString(R.string.dip_check)));
			if(checktype.equals("4")){
				if(!TextUtils.isEmpty(mOrderNumber)) {
					configHelper.removeKey("tem_basecheck" + mOrderNumber);
					configHelper.removeKey("tem_conditiocheck" + mOrderNumber);
				}else {
					configHelper.removeKey("tem_basecheck" + mCarPlate);
					configHelper.removeKey("tem_conditiocheck" + mCarPlate);
				}
				// For type "4" the dip counters at position 3 are replaced with a fixed total of
				// 2.
				mCompleteNumber.setValueAt(3, ImageList);
				CompleteModel model = new CompleteModel(2, count);
				CompleteDatas datas = new CompleteDatas(4, model);
				mCompleteValue.setValueAt(3, datas);
			}
		}
	}
	/**
	 * When there is no "fire" key, each key listed in fire_key_entries is read from the top level
	 * as an int id and wrapped in a Value.
	 */
	private void initFireData(DetectionItem item) {
		if (item != null) {
			mIsSubmitted = item.isSubmitted();
			String result = item.getResult();
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("fire")) {
						String resultString = jsonObject.getString("fire");
						{
							Type type = new TypeToken<HashMap<String, Value>>() {}.getType();
							try {
								mFireResultMap = gson.fromJson(resultString,type);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					} else {
						String[] keys = getResources().getStringArray(R.array.fire_key_entries);
						for (String key : keys) {
							if (jsonObject.has(key)) {
								Value ids = new Value();
								ids.setId(jsonObject.getInt(key));
								mFireResultMap.put(key, ids);
							}
						}
					}
					if (jsonObject.has("firefault")) {
						String resultString = jsonObject.getString("firefault");
						if (!TextUtils.isEmpty(resultString)) {
							Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
							try {
								mFireFaultResultMap = gson.fromJson(resultString,type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 保存fire检测
	 */
	private void saveFireDetection(boolean finish) {
		ArrayList<Boolean> ImageList = new ArrayList<Boolean>();
		JSONObject object = new JSONObject();
		boolean isExist = false;
		int count =0;
		int status = 0;

		Activity activity = getLocalActivityManager().getActivity(TAB_FIRE);
		if (activity == null) {
			getLocalActivityManager().startActivity(TAB_FIRE, mFireIntent);
			activity = getLocalActivityManager().getActivity(TAB_FIRE);
		}		
		if (activity != null && activity instanceof FireActivity) {
	        FireActivity fireActivity = (FireActivity) activity;
	        HashMap<String, Value> firevalues = new HashMap<String, Value>();
			boolean fireBoolean = fireActivity.getFireDetectionValues(firevalues);
			String dipresult = gson.toJson(firevalues);
			try {
				object.put("fire", dipresult);
				if(!fireBoolean){
					status = 1;
				}
				else {
					status = 2;
				}
				
				if (fireBoolean) {
					count++;
					ImageList.add(true);
				} else {
					ImageList.add(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		activity = getLocalActivityManager().getActivity(TAB_FIRE_FAULT);
		if (activity == null) {
			getLocalActivityManager().startActivity(TAB_FIRE_FAULT, mFireFaultIntent);
			activity = getLocalActivityManager().getActivity(TAB_FIRE_FAULT);
		}
		if (activity != null && activity instanceof FireFaultActivity) {
            FireFaultActivity dipActivity = (FireFaultActivity) activity;
            HashMap<String, Integer> firefaultvalues = dipActivity.getFireFault();
			String dipfaultresult = gson.toJson(firefaultvalues);
			// The fire fault key is written only when it has entries. Status becomes 2 only when
			// the fire page was not incomplete; an empty fault page sets it to 1.
			if(firefaultvalues != null && !firefaultvalues.isEmpty()){
				count++;
				ImageList.add(true);
				try {
					object.put("firefault", dipfaultresult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				status = (status == 1) ? 1 : 2;
			} else {
				ImageList.add(false);
				status = 1;
			}
		}
		
		String data = object.toString();
		if (!TextUtils.isEmpty(data)) {
			if (mIsSubmitted) {
				isExist = true;
			} else {
				if(DraftManager.getInstance().checkDraftExist(mCarPlate, mOrderNumber, this)){
					DetectionResult orderDraft = DraftManager.getInstance().getDraftByCarPlate
							(mCarPlate,mOrderNumber, this);
					mOwnersName = orderDraft.getOwners_name();
					mOwnersCarId = orderDraft.getOwners_carid();
					mOwnersNumber = orderDraft.getOwners_number();
					mInfoNumber = orderDraft.getInfoNumber();
				}

				CompleteModel model = new CompleteModel(indexLayout.getCountChilder(4), count);
				String complete = gson.toJson(model);
				String ImageLists = gson.toJson(ImageList);
				isExist = DraftManager.getInstance().addDraft(mCarPlate,
						mCarVin, mInfoNumber, "fire", mOwnersName,
						mOwnersCarId, mOwnersNumber, data, status, "fire_complete",
						complete, "fire_number", ImageLists, mOrderNumber, gson.toJson(basemodel),gson.toJson(conditionmodel), this);

				indexLayout.updateStatus(ImageList, 4);
				indexLayout.setNum(count + "/"+ indexLayout.getCountChilder(4), 4);
			}
		}
		if (!isExist) {
			Utils.showToast(this,
					String.format(getString(R.string.save_failed_message),
							getString(R.string.fire_check)),true);
		} else {
			Utils.showToast(getApplicationContext(), getString(
					R.string.save_success_message,
					getString(R.string.fire_check)));
			if(checktype.equals("4")){
				if(!TextUtils.isEmpty(mOrderNumber)) {
					configHelper.removeKey("tem_basecheck" + mOrderNumber);
					configHelper.removeKey("tem_conditiocheck" + mOrderNumber);
				}else {
					configHelper.removeKey("tem_basecheck" + mCarPlate);
					configHelper.removeKey("tem_conditiocheck" + mCarPlate);
				}
				// For type "4" the fire counters at position 4 are replaced with a fixed total of
				// 2.
				mCompleteNumber.setValueAt(4, ImageList);
				CompleteModel model = new CompleteModel(2, count);
				CompleteDatas datas = new CompleteDatas(5, model);
				mCompleteValue.setValueAt(4, datas);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("check", "onDestroy");
		// Pairs with the registration in onCreate. The stored VIN_ACTION key is removed, and
		// references are dropped so the child pages and maps can be collected.
		unregisterReceiver(vinReceiver);
		ConfigHelper.getInstance(this).removeKey(VIN_ACTION);
		gson = null;
		gropuMeun = null;
		mDetectionResult = null;
		mPaintThickness = null;
		mPaintSurface = null;
		mObdIntent = null;
		mFunctionIntent = null;
		mGuiseIntent = null;
		mInteriorIntent = null;
		mMaintenanceIntent = null;
		
		mPaintResultMap = null;
		mPaintSurfaceResultMap = null;
		mObdResultMap = null;
		mOutFunctionResultMap = null;
		mGuiseResultMap = null;
		mInteriorResultMap = null;
		mPerformanceResultMap = null;
		mConfigResultMap = null;
		mConfigCheckResultMap = null;
		mMaintenancesResultMap = null;
		mInnerLookResultMap = null;
		
		mFireResultMap = null;
		mFireFaultResultMap = null;
		mCoverResultMap = null;
		mReinforcementResultMap = null;
		mSkeletonResultMap = null;
		mLaserResultMap = null;
		mDipResultMap = null;
		mDipFaultResultMap = null;
		mNote = null;

		baseIntent = null;
		formalityIntent = null;
		contactIntent = null;

		mPaintThickness = null;
		mPaintSurface = null;
		mObdIntent = null;
		mFunctionIntent = null;
		mGuiseIntent = null;
		mInteriorIntent = null;
		mMaintenanceIntent = null;
		mEngineIntent = null;
		mEngineInnerLookIntent = null;
		mConfigIntent = null;

		mCoverIntent = null;
		mReinforcementIntent = null;
		mSkeletonIntent = null;
		mLaserRangingIntent = null;
		
		baseInfoActivity = null;
		formalityInfoActivity = null;
		contactActivity = null;
		setContentView(R.layout.view_null);
	}

	/**
	 * Asks the open group's pages whether anything changed; an unknown group counts as unchanged.
	 */
	private boolean isChanged() {
		boolean changed = false;
		switch (group) {
		case -1:
			changed = isOrderChanged();
			break;
		case 0:
			changed = isBaseChanged();
			break;
		case 1:
			changed = isConditionChanged();
			break;
		case 2:
			changed = isAccidentChanged();
			break;
		case 3:
			changed = isDipChanged();
			break;
		case 4:
			changed = isFireChanged();
			break;
		case 5:
			changed = isUploadPhotoChanged();
			break;
		}
		return changed;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On the four-shop tab every key goes to default handling, so back there neither prompts
		// nor saves.
		if (tabHost.getCurrentTabTag().equals("query_four_shop")) {
			return super.dispatchKeyEvent(event);
		}
		// Back released with unsaved changes shows the save prompt and consumes the event.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && !mIsSubmitted
				&& (event.getAction() == KeyEvent.ACTION_UP) && isChanged()) {
			showDialog();
			return true;
		}
		// Back without changes closes a submitted form, asks about an existing order, or returns
		// to the order list and still passes the event on. An IllegalStateException closes the
		// form.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
				try {
					if (mIsSubmitted) {
						finish();
					} else {
						if (isOrderExtis){
							showDialogInfo();//当存在重复提交工单询问
							return true;
						} else {
							backOrder();
						}
					}
					return super.dispatchKeyEvent(event);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					finish();
					return false;
				}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The message names the order or the open group's title. OK saves the open group and leaves;
	 * Cancel hides the keyboard and leaves without saving.
	 */
	private void showDialog() {
		Utils.showMessageDialog(
				this,
				getString(R.string.prompt),
				group==-1 ? String.format(getString(R.string.save_info_message),getString(R.string.order))
						: String.format(getString(R.string.save_info_message),	gropuMeun[group]),
				getString(R.string.ok), getString(R.string.cancel), new Utils.OnDialogDismissListener() {
					@Override
					public void onClick() {
						saveData();
						backOrder();
					}
				}, new Utils.OnDialogDismissListener() {
					@Override
					public void onClick() {
						Utils.closeEditer(CheckOrderActivity.this);
						backOrder();
					}
				});
	}
	/**
	 * OK stores the service type under the order number plus "order" before leaving; Cancel leaves
	 * without storing it.
	 */
	private void showDialogInfo() {
		Utils.showMessageDialog(
				this,
				getString(R.string.prompt),
				String.format(getString(R.string.save_info_message),getString(R.string.order_type_check)),
				getString(R.string.ok), getString(R.string.cancel), new Utils.OnDialogDismissListener() {
					@Override
					public void onClick() {//保留检测类型
						ConfigHelper.getInstance(
								CheckOrderActivity.this).saveKey(mOrderNumber+"order", checktype);
						backOrder();
					}
				}, new Utils.OnDialogDismissListener() {
					@Override
					public void onClick() {
						Utils.closeEditer(CheckOrderActivity.this);
						backOrder();
					}
				});
	}


	/**
	 * Saves only the open group, clears its changed flags and drops the duplicate-order prompt.
	 */
	private void saveData() {
		switch (group) {
		case -1:
			try {
				saveOrderData(false);
				setIsOrderChanged(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0:
			saveBaseTestData(false);
			setIsBaseChanged(false);
			break;
		case 1:
			saveConditionDetection(false);
			setIsConditionChanged(false);
			break;
		case 2:
			saveAccidentData(false);
			setIsAccidentChanged(false);
			break;
		case 3:
			saveDipData(false);
			setIsDipChanged(false);
			break;
		case 4:
			saveFireDetection(false);
			setIsFireChanged(false);
			break;
		case 5:
			saveUploadPhotoData(false);
			setIsUploadPhotoChanged(false);
			break;
		}
		isOrderExtis = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The order list is started right away with CLEAR_TOP. Closing all tracked activities is
	 * posted, so it runs after this call returns, on the main thread.
	 */
	private void backOrder() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				CloseActivityClass.getInstance().exitAllActivity(mContext);
			}
		});
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("order", "orderPage");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Returns the stored value, or an empty BaseInfo for the key when none exists, so callers can
	 * read its fields without null checks.
	 */
	private BaseInfo get(HashMap<String, BaseInfo> hashMap, String key) {
        BaseInfo value = hashMap.get(key);
        if (value != null) {
            return value;
        }
        return new BaseInfo(key, "", "", "");
    }
	private void uploadOnline() {
	}
	/**
	 * Takes a VIN broadcast only when it carries both extras and its plate equals this form's
	 * plate, so a form for another car is not affected.
	 */
	private BroadcastReceiver vinReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(VIN_ACTION)) {
				if (intent.hasExtra("car_plate") && intent.hasExtra("car_vin")
						&& intent.getStringExtra("car_plate").equals(mCarPlate)) {
					mCarVin = intent.getStringExtra("car_vin");
				}
			}
		}
	};
}
