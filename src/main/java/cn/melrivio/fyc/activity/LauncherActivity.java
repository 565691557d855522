/*
 * Launcher screen that cleans up old data, shows the app version and then routes the user onward.
 * It first registers a receiver for the "short" action and starts two cleanup tasks. getLogin then
 * decides between an auto-login LoginTask, whose callback calls enterMainApp, and startApp, which
 * calls enterMainApp after a two-second delay. enterMainApp opens OrderActivity for a logged-in
 * user still inside the 12-hour window. It sends the "short" broadcast once that window has
 * passed. It opens UserLoginActivity with the saved users when nobody is logged in. mForceUpgrade
 * blocks all navigation until onActivityResult clears it.
 */
package cn.melrivio.fyc.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.UserManager;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.model.User;
import cn.melrivio.fyc.receiver.Alarmreceiver;
import cn.melrivio.fyc.task.DeleteHistoryPhotoCacheTask;
import cn.melrivio.fyc.task.DeleteHistorySubmittedTask;
import cn.melrivio.fyc.task.LoginTask;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class LauncherActivity extends BaseActivity {

	/**
	 * 12 h × 60 min × 60 s × 1000 ms = 43,200,000 ms, compared in enterMainApp with the time since
	 * the stored login start.
	 */
	private static final int INTERVAL = 43200000;//60s*60*12*1000

	private ConfigHelper ch;
	/**
	 * Registered in onCreate for the "short" action that enterMainApp also sends, and unregistered
	 * in onDestroy.
	 */
	private Alarmreceiver alarmreceiver ;
	/**
	 * 登录任务
	 */
	private LoginTask mLoginTask = null;

	/** 是否已检测到升级 */
	private boolean mForceUpgrade = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

		ch = ConfigHelper.getInstance(context);
		alarmreceiver = new Alarmreceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("short");
		// Paired with unregisterReceiver in onDestroy, which nulls the field so the receiver is
		// released once.
		Utils.registerAppReceiver(this, alarmreceiver, intentFilter);

		// 清理一天前的提交记录和没有草稿或上传记录引用的旧照片
		new DeleteHistorySubmittedTask().executeOnExecutor(Executors.newCachedThreadPool());
		// Each task gets its own cached pool, so both cleanups run off the main thread and do not
		// wait for each other.
		new DeleteHistoryPhotoCacheTask(context).executeOnExecutor(Executors.newCachedThreadPool());

		// 显示应用版本号
		TextView textVersionName = (TextView) findViewById(R.id.text_version_name);
		// Shown as the fallback if the package lookup throws.
		String versionName = "1.0";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		textVersionName.setText(getString(R.string.version_name) + versionName);

		getLogin();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled result clears mForceUpgrade and reruns cleanup and login; other result
		// codes leave the splash waiting.
		if (resultCode == RESULT_CANCELED) {
			mForceUpgrade = false;
			new DeleteHistorySubmittedTask().executeOnExecutor(Executors.newCachedThreadPool());
			getLogin();
		}
	}

	/** 获取登录接口、是否加载默认账户 */
	private void getLogin() {
		ConfigHelper cfg = ConfigHelper.getInstance(context);
		boolean autoLogin = cfg.loadBooleanKey(ConfigHelper.CONFIG_KEY_AUTO_LOGIN, false);
		boolean isapitoken = HttpToolkit.CheckApiTokenValidity(context);
		// Auto-login is tried only when nobody is logged in or the stored API token fails the
		// validity check; otherwise the code falls through to startApp.
		if (!GlobalInfo.hasLogin(context) || !isapitoken) {
			//没有登录或者token过期
			if (autoLogin) {
				//渠道信息过期依然自动登录，更新token.
				// 自动登录
				String userid = cfg.loadKey(ConfigHelper.CONFIG_KEY_USER_ID).trim();
				// An empty user id, an unknown user or an empty stored password leaves mLoginTask
				// null, so getLogin ends in startApp.
				if (!TextUtils.isEmpty(userid)) {
					User user = UserManager.getInstance().getUserInfo(userid);
					if (user != null && !TextUtils.isEmpty(user.getPassword())) {
						String pwd = user.getPassword();
						mLoginTask = new LoginTask(context, userid, pwd, true, true, true, false,
								new LoginTask.ILoginResultListener() {

									@Override
									public void onResult(boolean result, User user, String msg) {
										// enterMainApp runs on success and on failure; failure
										// first shows the task's message, or login_fail when that
										// message is empty.
										if (result && user != null) {
											GlobalInfo.initCurrentUser(user);
										} else {
											msg = TextUtils.isEmpty(msg) ? context.getString(R.string.login_fail) : msg;
											Utils.showToast(context, msg, true);
										}
										enterMainApp();
									}
								});
					}
				}
			}
		}

		// mLoginTask is non-null only when the auto-login branch built one; otherwise the splash
		// waits its two seconds.
		if (mLoginTask == null) {
			startApp();
		} else {
			// 执行登录操作
			mLoginTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 开启展示页 */
	private void startApp() {
		// The Handler is created on the main thread, so enterMainApp runs there after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				/*** 进入主页面 **/
				enterMainApp();
			}
		}, 2000);
	}

	/** 进入主页面 */
	private void enterMainApp() {
		// While an upgrade is flagged, the splash stays open until onActivityResult resets the
		// flag.
		if (!mForceUpgrade) {
			Intent intent = new Intent();
            //登录
            if (GlobalInfo.hasLogin(context)) {
                long start = ch.loadLongKey(ConfigHelper.CONFIG_START_LOGIN_TIME,0);
                // Example: a start 13 h ago gives 46,800,000 ≥ 43,200,000, so the broadcast is
                // sent and the splash finishes. A missing key loads 0, so l is the full clock
                // value and also exceeds the interval.
                long l = System.currentTimeMillis() - start;
                if (l >= INTERVAL) {//12小时已到，回到登录界面
                    Intent login = new Intent();
                    login.setAction("short");
                    sendBroadcast(login);
                    finish();
					return;
                }

                intent.setClass(context, OrderActivity.class);
            } else {

                List<User> users = new ArrayList<>();
                users = UserManager.getInstance().getUsersInfo();
                Bundle bundle = new Bundle();
                // The cast requires the list from getUsersInfo to be Serializable so it can travel
                // in the Bundle.
                bundle.putSerializable("UsersInfo", (Serializable) users);

                intent.setClass(context, UserLoginActivity.class);
                intent.putExtras(bundle);
            }
			startActivity(intent);
			// 关闭欢迎页面
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Only a task that is still running is cancelled through its own onCancel before the
		// default back handling closes the screen.
		if (mLoginTask != null && mLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoginTask.onCancel();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alarmreceiver != null) {
			unregisterReceiver(alarmreceiver);
			alarmreceiver = null;
		}
	}
}
