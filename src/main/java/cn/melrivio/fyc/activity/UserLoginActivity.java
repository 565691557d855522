/*
 * Signs a user in, either from the form or automatically at start. onCreate fills the form from
 * the first saved account. It logs in the stored user at once when the Intent flag and the stored
 * setting both allow auto login and a saved password exists. Both paths go through login, which
 * lets only one LoginTask run at a time. On success it records the current user and the login
 * start time, then opens OrderActivity.
 */
package cn.melrivio.fyc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.UserAdapter;
import cn.melrivio.fyc.buss.UserManager;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.User;
import cn.melrivio.fyc.task.LoginTask;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * 登录界面。"UsersInfo" 为保存过的账号（最近登录的在前），可从下拉列表选择；
 * 记住密码的账号带出保存的 MD5 密码，登录时不再加密。
 * "autologin_tag" 为 false（注销、登录过期、账号被屏蔽）时不自动登录。
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mUserIdEt;
	private EditText mPasswordEt;
	private CheckBox mRememberCb;
	private CheckBox mAutoLoginCb;
	private ListView mUsersLv;
	/**
	 * Saved accounts from the Intent; must not be null, as onCreate calls isEmpty on it.
	 */
	private List<User> mUsers;
	/** 带出保存密码的账号 */
	private User mSavedUser = null;
	private LoginTask mLoginTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		mUserIdEt = (EditText) findViewById(R.id.login_user_id_et);
		mPasswordEt = (EditText) findViewById(R.id.login_password_et);
		mRememberCb = (CheckBox) findViewById(R.id.login_remember_cb);
		mAutoLoginCb = (CheckBox) findViewById(R.id.login_auto_cb);
		mUsersLv = (ListView) findViewById(R.id.login_users_lv);
		findViewById(R.id.login_users_iv).setOnClickListener(this);
		findViewById(R.id.login_bt).setOnClickListener(this);

		mUsers = (List<User>) getIntent().getSerializableExtra("UsersInfo");
		mUsersLv.setAdapter(new UserAdapter(this, mUsers, R.layout.user_login_item, new UserAdapter.OnClickItemListener() {
			@Override
			public void ItemOnClick(int position) {
				selectUser(mUsers.get(position));
				mUsersLv.setVisibility(View.GONE);
			}
		}));
		// The first account in the list is preselected.
		if (!mUsers.isEmpty()) {
			selectUser(mUsers.get(0));
		}

		// 与启动页相同：开启自动登录且保存过密码的账号直接登录
		ConfigHelper ch = ConfigHelper.getInstance(this);
		// The Intent flag defaults to true, so only an explicit false blocks auto login; the
		// stored auto-login setting defaults to false.
		if (getIntent().getBooleanExtra(ConfigHelper.CONFIG_KEY_AUTOLOGIN_TAG, true)
				&& ch.loadBooleanKey(ConfigHelper.CONFIG_KEY_AUTO_LOGIN, false)) {
			User user = UserManager.getInstance().getUserInfo(ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID).trim());
			if (user != null && !TextUtils.isEmpty(user.getPassword())) {
				// useRemember is true because the stored password is already the saved hash;
				// remember comes from the stored setting and autoLogin is true.
				login(user.getUserId(), user.getPassword(), true,
						ch.loadBooleanKey(ConfigHelper.CONFIG_KEY_REMEMBER_PASSWORD, false), true);
			}
		}
	}

	private void selectUser(User user) {
		mUserIdEt.setText(user.getUserId());
		mRememberCb.setChecked(user.isRemPSW());
		mAutoLoginCb.setChecked(user.isAutoLgoin());
		// Kept only when a password was filled in, so onClick can tell whether the form still
		// holds the saved value.
		mSavedUser = user.isRemPSW() ? user : null;
		mPasswordEt.setText(user.isRemPSW() ? user.getPassword() : "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_users_iv:
			mUsersLv.setVisibility(mUsersLv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.login_bt:
			String userId = mUserIdEt.getText().toString().trim();
			String password = mPasswordEt.getText().toString();
			if (TextUtils.isEmpty(userId)) {
				Utils.showToast(this, R.string.user_name_is_empty);
				return;
			}
			if (TextUtils.isEmpty(password)) {
				Utils.showToast(this, R.string.password_is_empty);
				return;
			}
			// 未修改带出的账号和密码时，密码已是 MD5
			boolean useRemember = mSavedUser != null && userId.equals(mSavedUser.getUserId())
					&& password.equals(mSavedUser.getPassword());
			login(userId, password, useRemember, mRememberCb.isChecked(), mAutoLoginCb.isChecked());
			break;
		}
	}

	private void login(String userId, String password, boolean useRemember, boolean remember, boolean autoLogin) {
		// Only a running task blocks; a finished one is replaced by a new task.
		if (mLoginTask != null && mLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		mLoginTask = new LoginTask(this, userId, password, useRemember, remember, autoLogin, true,
				new LoginTask.ILoginResultListener() {
					@Override
					public void onResult(boolean result, User user, String err) {
						if (result && user != null) {
							GlobalInfo.initCurrentUser(user);
							// 12 小时登录有效期从此刻开始（LauncherActivity 读取）
							ConfigHelper.getInstance(context).saveLongKey(ConfigHelper.CONFIG_START_LOGIN_TIME,
									System.currentTimeMillis());
							startActivity(new Intent(context, OrderActivity.class));
							finish();
						} else {
							Utils.showToast(context, TextUtils.isEmpty(err) ? getString(R.string.login_fail) : err);
						}
					}
				});
		// Each call creates a new cached thread pool for this one task instead of using the
		// default serial executor.
		mLoginTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
