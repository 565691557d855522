/*
 * Hosts three tabbed child activities (orders to complete, completed orders, member center) behind
 * a custom TabBar, and runs background housekeeping while it lives. onCreate registers an
 * "order.count" receiver that refreshes the total order count from OrderManager. It also registers
 * a minute-tick receiver that restarts the GPS service when it is down, opens DialogActivity when
 * GPS is off and this app is in front, and refetches the app library once a day. Fetched app
 * library data and its timestamp go into the "DetectionAdmin" preferences. A version check then
 * opens UpgradeActivity when a newer release is known, and a second back press within two seconds
 * exits the client.
 */
package cn.melrivio.fyc.activity;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.OrderManager;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.UpgradeInfo;
import cn.melrivio.fyc.service.OrderGPSService;
import cn.melrivio.fyc.service.PackageNameService;
import cn.melrivio.fyc.task.GetAppLibraryTask;
import cn.melrivio.fyc.task.VersionUpgradeTask;
import cn.melrivio.fyc.util.CloseActivityClass;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.TransparencyUtils;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.TabBar;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * 订单列表
 */
public class OrderActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Short class names compared with the foreground activity; when either one is on top, the GPS
	 * prompt is not shown.
	 */
	private static String DIALOGACTIVITY = ".activity.DialogActivity";
	private static String SETTINGS = ".Settings$LocationSettingsActivity";
	/**
	 * Set in every onCreate from the dialog width dimension; being static, it holds the value
	 * written by the latest instance.
	 */
	public static int dialogWidthSize = 0;

    private TabHost tabHost = null;
	private Context mContext = this;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String mAppLibrary = null ;
	/**
	 * CACHE_TIME and APPLIBRARY are keys inside the SHARED_ADMIN preference file; CacheTime holds
	 * epoch milliseconds as a decimal string.
	 */
	public static final String CACHE_TIME = "CacheTime";
	public static final String SHARED_ADMIN = "DetectionAdmin";
	private SharedPreferences sp = null;
	public static final String APPLIBRARY = "applibrary";
	public static final String MANAGEMENT = "management";
	private Intent orderCompleteIntent = null;
	private Intent orderBeenCompleteIntent = null;
	private Intent memberCenterIntent = null;
	private HashMap<String, String> umeng=new HashMap<String, String>();
	private TabBar mTabBar;
	private TextView firstTv,secondTv,thirdTv;
	/**
	 * Only the "order.count" receiver writes this.
	 */
	private int count=0;
	/**
	 * Suffixes that isServiceWorked appends to the package name to build a full service class
	 * name.
	 */
	private static final String DETECTION_SERVICE = ".service.PackageNameService";
	private static final String DETECTION_GPS_SERVICE = ".service.OrderGPSService";
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("order.count")){
				count=OrderManager.getInstance().getAllCount(OrderActivity.this);
			}
		}
	};
	private BroadcastReceiver receiver;
	private boolean mForceUpgrade = false;
	private UpgradeInfo mUpgradeInfo = null;
	private Intent intent;
	private String version = "";
	private String msg = "";
	private String url = "";
	private String uptype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		TransparencyUtils.getInstance(mContext).setStatusBarFullTransparent(this);
		dialogWidthSize = getResources().getDimensionPixelOffset(R.dimen.dialog_windth);

		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("order.count");
		Utils.registerAppReceiver(this, stopReceiver, intentFilter);

		// When launched with an "order" extra, the initial fetch is skipped; the tick receiver
		// still refetches once the daily cache expires.
		if(!getIntent().hasExtra("order"))
			getAppLibrary();
		// ACTION_TIME_TICK fires once a minute, so every check below repeats each minute until
		// onDestroy unregisters this receiver.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				/** 检测GPS是否工作 */
				if (!isGpsWorked()) {
					startService(new Intent(mContext, OrderGPSService.class));
				}

				if (!Utils.isOPenGPS(mContext)) {
					ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
					ComponentName topActivity = manager.getRunningTasks(1).get(0).topActivity;
					// Both are short class names relative to the top activity's package.
					if(!topActivity.getShortClassName().equals(DIALOGACTIVITY)
	                        && !topActivity.getShortClassName().equals(SETTINGS)) {
						//前台为当前应用时提示打开GPS
						if (topActivity.getPackageName().equals(getPackageName())) {
							startActivity(new Intent(mContext, DialogActivity.class));
						}
					}
				}
                // Example: stored "1000" and now 86,401,001 give a difference of 86,400,001, just
                // over 86,400,000 ms (24 h), so a refetch starts. An empty key only stores now, so
                // the first daily refetch comes a day later.
                long now = System.currentTimeMillis();
                sp=mContext.getSharedPreferences(SHARED_ADMIN, MODE_PRIVATE);
                String cacheTime = sp.getString(CACHE_TIME, "");
                if(cacheTime.equals("")){
                    setSharedPreference(CACHE_TIME, String.valueOf(now));
                }else{
                    if((now - Long.valueOf(cacheTime) > 1000 * 60 * 60 * 24)){
                        if(Utils.CheckNetworkConnection(mContext)){
                            getAppLibrary();
                            // getAppLibrary returns before its task finishes, so this test reads
                            // mAppLibrary as set by an earlier completed fetch; when that is
                            // non-empty, the timestamp moves to now.
                            if(mAppLibrary != null && !TextUtils.isEmpty(mAppLibrary)){
                                setSharedPreference(APPLIBRARY, mAppLibrary);
                                setSharedPreference(CACHE_TIME, String.valueOf(now));
                            }
                        }
                    }
                }
			}
		};
		// Paired with the unregisterReceiver call in onDestroy, as is stopReceiver.
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));

		initView();
		upgrade(true);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
        // Rebuilt on each resume, so "time" is the moment of the latest resume.
        umeng.clear();
        umeng.put("carNum", "");
        umeng.put("userName", GlobalInfo.getUserRealName());
        umeng.put("time", sdf.format(new Date()));
	}

	/**
	 * Clicks on the TabBar switch the TabHost, and TabHost changes call mTabBar.setCheck, so the
	 * two stay in step whichever side starts the switch.
	 */
	private void initView() {
		mTabBar = (TabBar) findViewById(R.id.tab_bar_layout);
		mTabBar.getFirstView().setOnClickListener(this);
		mTabBar.getSecondView().setOnClickListener(this);
		mTabBar.getThirdView().setOnClickListener(this);
		tabHost = getTabHost();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				mTabBar.setCheck(tabId);

			}
		});

		orderCompleteIntent = new Intent(OrderActivity.this,
				OrderCompleteActivity.class);
        tabHost.addTab(buildTabSpec("order_complete_tag", orderCompleteIntent));

        orderBeenCompleteIntent = new Intent(OrderActivity.this,
                OrderBeenCompletedActivity.class);
        tabHost.addTab(buildTabSpec("order_been_complete_tag", orderBeenCompleteIntent));

		memberCenterIntent = new Intent(OrderActivity.this,
                MemberCenterActivity.class);
		// initView runs before upgrade in onCreate, so this extra carries mForceUpgrade's initial
		// false.
		Bundle memberDate = new Bundle();
		memberDate.putBoolean("hasnewVersion", mForceUpgrade);
		memberCenterIntent.putExtras(memberDate);
        tabHost.addTab(buildTabSpec("member_center_tag", memberCenterIntent));

		// Tag strings here must match those used in onClick and buildTabSpec calls.
		tabHost.setCurrentTabByTag("order_complete_tag");
	}

	@Override
	public void onClick(View v) {
		// Each TabBar id maps to one tab tag; any other id is ignored.
		switch (v.getId()) {
		case R.id.tab_bar_first:
            tabHost.setCurrentTabByTag("order_complete_tag");
            break;
        case R.id.tab_bar_second:
            tabHost.setCurrentTabByTag("order_been_complete_tag");
            break;
		case R.id.tab_bar_third:
            tabHost.setCurrentTabByTag("member_center_tag");
            break;
		default:
			break;
		}
	}

	/**
	 * The indicator is just the tag text with no icon.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, Intent intent) {
		return tabHost.newTabSpec(tag).setContent(intent)
				.setIndicator(tag, null);
	}

	private void getAppLibrary() {
		// Each call runs on a new cached thread pool. On success it stores the library and a fresh
		// timestamp, then starts PackageNameService if it is not found running; on failure the
		// preferences stay as they were and the error is ignored.
		new GetAppLibraryTask(mContext, new GetAppLibraryTask.IAppLibraryResultListener() {
			@Override
			public void onResult(boolean result, String appLibrary, String error) {
				if (result) {
					mAppLibrary = appLibrary;
					setSharedPreference(APPLIBRARY, mAppLibrary);
					setSharedPreference(CACHE_TIME, String.valueOf(System.currentTimeMillis()));
					if (!isServiceWorked(DETECTION_SERVICE)) {
						startService(new Intent(mContext, PackageNameService.class));
					}
				}
			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 保存本地数据
	 * @param key
	 * @param value
	 */
	public void setSharedPreference(String key,String value){
		// Reopens the preference file and reassigns sp on each call; commit writes synchronously
		// on the calling thread.
		sp=mContext.getSharedPreferences(SHARED_ADMIN, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		//存入数据
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 判断GPS服务是否启动
	 *
	 * @return
	 */
	public boolean isGpsWorked() {
		return isServiceWorked(DETECTION_GPS_SERVICE);
	}

	/**
	 * 判断服务是否启动
	 */
	private boolean isServiceWorked(String service) {
		// The full class name is the package name followed by the service's name, e.g.
		// ".service.OrderGPSService".
		StringBuffer gpsService = new StringBuffer();
		gpsService.append(this.getPackageName());
		gpsService.append(service);
		ActivityManager myManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are inspected, so a match beyond that count reads as
		// not running. Matching is by exact full class name.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString()
					.equals(gpsService.toString())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		orderCompleteIntent = null;
        orderBeenCompleteIntent = null;
		unregisterReceiver(receiver);
		unregisterReceiver(stopReceiver);
		setContentView(R.layout.view_null);
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long mBackKeyDown = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Example: a press at 10,000 ms with mBackKeyDown 0 shows the toast and stores 10,000. A
		// press at 11,500 gives 1,500 < 2,000 and exits, while a press at 12,500 shows the toast
		// again and restarts the window. Only ACTION_DOWN is handled here; key-up events go
		// straight to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (System.currentTimeMillis() - mBackKeyDown < 2 * 1000) {
					// Any exception from exitClient is swallowed, and the event is still
					// dispatched.
					try {
						CloseActivityClass
								.getInstance().exitClient(this);
					} catch (Exception e) {}
					return super.dispatchKeyEvent(event);
				} else {
					Utils.showToast(mContext, "再点击一次退出");
					mBackKeyDown = System.currentTimeMillis();
					return true;
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 检测版本
	 */
	private void upgrade(boolean local) {
		// Defaults apply when a lookup fails: curVer "1.0", cv 1f, and rv 0 when the cached
		// release is empty or unparseable. rv 0 never exceeds cv 1, so the server is queried
		// instead.
		String curVer = "1.0";
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			curVer = pi.versionName.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ConfigHelper configHelper = ConfigHelper.getInstance(mContext);
		String releaseVer = configHelper.loadKey(ConfigHelper.CONFIG_UPGRADE_VERSION);
		String remark = configHelper.loadKey(ConfigHelper.CONFIG_UPGRADE_MSG);
		String url = configHelper.loadKey(ConfigHelper.CONFIG_UPGRADE_URL);
		String type = configHelper.loadKey(ConfigHelper.CONFIG_UPGRADE_TYPE);

		// Versions compare as floats: "1.10" parses to 1.1, below "1.9" at 1.9, so 1.10 is not
		// treated as newer.
		float rv = 0;
		if (!TextUtils.isEmpty(releaseVer)) {
			try {
				rv = Float.valueOf(releaseVer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		float cv = 1f;
		try {
			cv = Float.valueOf(curVer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A cached newer release with a download URL opens UpgradeActivity with request code 0 and
		// skips the server. Otherwise the cached keys are cleared and the server is asked.
		if (rv > cv && !TextUtils.isEmpty(url)) {
			mForceUpgrade = true;
			Intent upgradeIntent = new Intent(mContext, UpgradeActivity.class);
			UpgradeInfo upgradeInfo = new UpgradeInfo();
			upgradeInfo.setVersion(releaseVer);
			upgradeInfo.setRemark(remark);
			upgradeInfo.setDownloadUrl(url);
			upgradeInfo.setType(type);
			upgradeIntent.putExtra("upgrade_info", upgradeInfo);
			startActivityForResult(upgradeIntent, 0);
		} else {
			// Cleared even when rv exceeds cv but the URL is empty.
			configHelper.removeKey(ConfigHelper.CONFIG_UPGRADE_VERSION);
			configHelper.removeKey(ConfigHelper.CONFIG_UPGRADE_MSG);
			configHelper.removeKey(ConfigHelper.CONFIG_UPGRADE_URL);
			configHelper.removeKey(ConfigHelper.CONFIG_UPGRADE_TYPE);

			// The listener receives its own context, which is used to build the intent; a newer
			// version uses request code 1.
			new VersionUpgradeTask(mContext, new VersionUpgradeTask.IResultListener() {
				@Override
				public void onResult(Context context, boolean hasNewVer, UpgradeInfo upgradeInfo) {
					if (hasNewVer) {
						mForceUpgrade = true;
						Intent upgradeIntent = new Intent(context, UpgradeActivity.class);
						upgradeIntent.putExtra("upgrade_info", upgradeInfo);
						startActivityForResult(upgradeIntent, 1);
					}
				}
			}).executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked for any request code. Result 0 is RESULT_CANCELED, which clears mForceUpgrade;
		// any other result leaves it set.
		if (resultCode == 0) {
			mForceUpgrade = false;
		}
	}
}
