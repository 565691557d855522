/*
 * Member center screen that shows the real name, the account id, the department name and the app
 * version, and handles logout and manual upgrade checks. The department name arrives
 * asynchronously from GetDeptBalanceTask. Logout clears the session through GlobalInfo, broadcasts
 * ACTION_LOGOUT and opens UserLoginActivity with the saved users. It then closes the tracked
 * activities and this one. The upgrade check first compares upgrade data cached in ConfigHelper
 * with the installed version. If no newer cached version has a download URL, the cache is cleared
 * and VersionUpgradeTask asks again.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.UserManager;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.StoresAmountModel;
import cn.melrivio.fyc.model.UpgradeInfo;
import cn.melrivio.fyc.model.User;
import cn.melrivio.fyc.task.GetDeptBalanceTask;
import cn.melrivio.fyc.task.VersionUpgradeTask;
import cn.melrivio.fyc.util.CloseActivityClass;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.Statusbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 会员中心
 */
public class MemberCenterActivity extends BaseActivity implements View.OnClickListener {
	/** 注销登录 */
	public static final String ACTION_LOGOUT = "action_logout";

	private TextView realNameTv;
	private TextView addressTv;
	private TextView accountTv;
	private TextView updateTv;
	private TextView versionTv;
	private TextView logOutTv;

	/**
	 * Holds this activity; it is used by the logout path and by the Runnable posted there.
	 */
	private Context mContext = this;

	private GetDeptBalanceTask mGetDeptBalanceTask = null;

	/**
	 * Comes from the "hasnewVersion" extra and decides whether the upgrade badge is drawn next to
	 * the update entry.
	 */
	private boolean newVersion = false;

	/** 自动登录标签 */
	public static final String AutoLoginTag = "autologin_tag";

	/** 主页Tab签 */
	public static final String MEMBER_CENTER_TAB = "member_center_tag";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_center_layout);
		Statusbar status_bar_layout = (Statusbar) findViewById(R.id.status_bar_layout);
		status_bar_layout.setBackgroundColor(getResources().getColor(R.color.tanl));
		Utils.getStatusBarHeight(this, status_bar_layout);
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras, because the bundle is read directly; getBoolean
		// gives false when the key is absent.
		newVersion = bundle.getBoolean("hasnewVersion");
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		realNameTv = (TextView) findViewById(R.id.real_name_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);
		accountTv = (TextView) findViewById(R.id.account_tv);
		updateTv = (TextView) findViewById(R.id.version_update_tv);
		versionTv = (TextView) findViewById(R.id.version_tv);
		logOutTv = (TextView) findViewById(R.id.log_out_tv);

		logOutTv.setOnClickListener(this);
		updateTv.setOnClickListener(this);


		if(newVersion) {
			Drawable drawable= getResources().getDrawable(R.drawable.about_pic_upgrade_selector);
			// setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken
			// from the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			updateTv.setCompoundDrawablePadding(10);
			updateTv.setCompoundDrawables(drawable,null,null,null);
		} else {
			updateTv.setCompoundDrawables(null,null,null,null);
		}
		//个人信息
		String realName = GlobalInfo.getUserRealName();
		realNameTv.setText(realName);

		ConfigHelper instance = ConfigHelper.getInstance(context);
		String account = instance.loadKey(ConfigHelper.CONFIG_KEY_USER_ID);
		accountTv.setText(account);

		// If the lookup fails, the version view keeps its layout text and the exception is
		// ignored.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTv.setText(String.format(getString(R.string.version), versionName));
		} catch (Exception e) {
		}
	}

	private void initData() {
		// A new task is built only when none exists or the last one was cancelled or finished, so
		// a pending or running request is never duplicated.
		if (mGetDeptBalanceTask == null || mGetDeptBalanceTask.isCancelled()
				|| mGetDeptBalanceTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetDeptBalanceTask = new GetDeptBalanceTask(context, new GetDeptBalanceTask.GetDeptBalanceListener() {

				@Override
				public void onResult(boolean result, StoresAmountModel model, String msg) {
					// The model is read only on success; on failure the address view keeps its
					// current text.
					if (result) {
						addressTv.setText(model.getDept_name());
					}
				}
			});

			mGetDeptBalanceTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.log_out_tv):
			try {
				// The order is: clear the session, broadcast, start the login screen, post the
				// mass close, finish. Posting exitAllActivity lets it run after this click handler
				// returns. Any exception is printed and the screen stays open.
				GlobalInfo.logout(mContext);

				Intent i = new Intent();
				i.setAction(ACTION_LOGOUT);
				mContext.sendBroadcast(i);
				Intent intent = new Intent(MemberCenterActivity.this, UserLoginActivity.class);
				List<User> users = new ArrayList<>();
				users = UserManager.getInstance().getUsersInfo();
				Bundle bundle = new Bundle();
				bundle.putSerializable("UsersInfo",(Serializable) users);
				// The login screen gets an explicit false under AutoLoginTag, since the user chose
				// to log out.
				bundle.putBoolean(AutoLoginTag,false);
				intent.putExtras(bundle);
				startActivity(intent);

				//关闭所有的TAB
				new Handler().post(new Runnable() {
					public void run() {
						CloseActivityClass.getInstance().exitAllActivity(mContext);
					}
				});

				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}


			break;
		case (R.id.version_update_tv): //版本升级
			update();
			break;
		default:
			break;
		}
	}

	/** 版本升级 */
	private void update() {
		// Fallback used if the installed version cannot be read.
		String versionName = "1.0";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ConfigHelper instance = ConfigHelper.getInstance(context);
		String upgradeVersion = instance.loadKey(ConfigHelper.CONFIG_UPGRADE_VERSION);
		String upgradeRemark = instance.loadKey(ConfigHelper.CONFIG_UPGRADE_MSG);
		String upgradeUrl = instance.loadKey(ConfigHelper.CONFIG_UPGRADE_URL);
		String upgradeType = instance.loadKey(ConfigHelper.CONFIG_UPGRADE_TYPE);

		// v1 starts at 0 and v2 at 1, so a missing or unparsable cached version never counts as
		// newer. Example: cached "2.1" and installed "2.0" give 2.1 > 2.0, so UpgradeActivity
		// opens if a URL is cached.
		float v1 = 0;
		if (!TextUtils.isEmpty(upgradeVersion)) {
			try {
				v1 = Float.valueOf(upgradeVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		float v2 = 1;
		try {
			v2 = Float.valueOf(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 如果有新版本,则提示升级
		if (v1 > v2 && !TextUtils.isEmpty(upgradeUrl)) {
			Intent intent = new Intent(context, UpgradeActivity.class);
			UpgradeInfo info = new UpgradeInfo();
			info.setVersion(upgradeVersion);
			info.setRemark(upgradeRemark);
			info.setDownloadUrl(upgradeUrl);
			info.setType(upgradeType);
			intent.putExtra("upgrade_info", info);
			// Request code 0 marks an upgrade built from cached data; the server path below uses
			// 1.
			startActivityForResult(intent, 0);

		} else {
			// Stale cache entries are removed before the server is asked, so an outdated prompt
			// cannot come back from the cache.
			instance.removeKey(ConfigHelper.CONFIG_UPGRADE_VERSION);
			instance.removeKey(ConfigHelper.CONFIG_UPGRADE_MSG);
			instance.removeKey(ConfigHelper.CONFIG_UPGRADE_URL);
			instance.removeKey(ConfigHelper.CONFIG_UPGRADE_TYPE);

			// 如果没有新版本,手动检测更新
			VersionUpgradeTask versionUpgradeTask = new VersionUpgradeTask(context, new VersionUpgradeTask.IResultListener() {

				@Override
				public void onResult(Context context, boolean result, UpgradeInfo info) {
					// A false result means the server offered nothing newer, and a toast says the
					// app is current.
					if (!result) {
						Utils.showToast(context, "当前已是最新版本！");
					} else {
						Intent intent = new Intent(context, UpgradeActivity.class);
						intent.putExtra("upgrade_info", info);
						startActivityForResult(intent, 1);
					}
				}
			});
			versionUpgradeTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

}
