/*
 * Shows the signed-in user's panel: real name, stored user id, app version, department name and
 * balance, and a QR image. onCreate calls initView, which binds views, wires the click handlers
 * and starts the QR fetch. It then calls initData, which reads the upgrade extras and starts the
 * balance fetch. A successful balance fetch stores the pay URL, which the top-up click passes to
 * RechargeActivity; an OK result from that screen starts another balance fetch. Logout clears the
 * global session, broadcasts ACTION_LOGOUT, opens the login screen with auto-login off, and then
 * closes every tracked activity.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.UserManager;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.StoresAmountModel;
import cn.melrivio.fyc.model.UpgradeInfo;
import cn.melrivio.fyc.model.User;
import cn.melrivio.fyc.task.GetDeptBalanceTask;
import cn.melrivio.fyc.task.GetUserQrTask;
import cn.melrivio.fyc.util.CloseActivityClass;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

public class UserTaskInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView mUserInfo,userNumTv,usertaskTv,mLogout,versionTv;
	private LinearLayout mLayout_no_use,mVersionItemLl;
	private Context mContext = this;
	/**
	 * Copied from the "hasnewVersion" extra; when true, the upgrade row is shown and mInfo is
	 * read.
	 */
	private boolean hasnewVersion = false;
	/**
	 * Stays null when no new version is reported, and the upgrade click passes it on as it is.
	 */
	private UpgradeInfo mInfo = null;
	/**
	 * Bundle key under which logout hands false to the login screen.
	 */
	public static final String AutoLoginTag= "autologin_tag";
	private GetDeptBalanceTask mGetDeptBalanceTask = null;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;
	/**
	 * Shared listener that fades an image in only the first time its URI is displayed.
	 */
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	private ImageView mQrIv;
	private GetUserQrTask mUserQrTask = null;
	private TextView mTopUpTv;
	private TextView mStoresTv,mBalanceTv;
	/**
	 * Null until a balance fetch succeeds, and replaced by each later success.
	 */
	private String PayUrl;//充值所用的路径
	/**
	 * Matched in onActivityResult to refresh the balance after recharging.
	 */
	private static final int REQUEST_CODE_RECHARGE = 3;//充值
	/**
	 * Action of the broadcast sent when the user logs out.
	 */
	public static  final String  ACTION_LOGOUT="action_logout";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_taskinfo);
		initView();
		initData();
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888. Images are cached
		// on disk only, not in memory, and the stub image shows during the 100 ms delay and the
		// load.
		mOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.mipmap.default_image_small)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.delayBeforeLoading(100)
				.build();
	}

	private void initData() {
		// Expects the starting intent to carry "hasnewVersion" and, when that is true, a
		// serializable "upgrade_info".
		Bundle bundle = getIntent().getExtras();
		hasnewVersion = bundle.getBoolean("hasnewVersion");
		if (hasnewVersion) {
			mVersionItemLl.setVisibility(View.VISIBLE);
			mInfo = (UpgradeInfo) bundle.getSerializable("upgrade_info");
		}
		// A new task is made only when none exists, the old one was cancelled, or it has finished,
		// so a running fetch is never duplicated; on the first call the field is null, so a fetch
		// always starts.
		if(mGetDeptBalanceTask == null || mGetDeptBalanceTask.isCancelled() || mGetDeptBalanceTask.getStatus() == AsyncTask.Status.FINISHED){
			mGetDeptBalanceTask = new GetDeptBalanceTask(context, new GetDeptBalanceTask.GetDeptBalanceListener() {
				@Override
				public void onResult(boolean result, StoresAmountModel model, String msg) {
					// On success the department name and balance are shown (a balance of 12.5
					// reads "12.5 元"), and the pay URL is kept for top-up. On failure top-up is
					// hidden and the message is toasted.
					if(result){
						mStoresTv.setText(model.getDept_name());
						mBalanceTv.setText(model.getAvailableBalance()+" 元");
						PayUrl =model.getPay_url();
						mTopUpTv.setVisibility(View.VISIBLE);
					}else{
						mTopUpTv.setVisibility(View.GONE);
						Utils.showToast(context,msg);
					}
				}
			});
			// Each run gets its own cached pool instead of AsyncTask's serial default, so this
			// fetch can run alongside the QR fetch.
			mGetDeptBalanceTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}


	private void initView() {
		mUserInfo = (TextView) findViewById(R.id.taskinfo_user_tv);
		mLogout = (TextView) findViewById(R.id.taskinfo_user_logout);
		mLayout_no_use = (LinearLayout) findViewById(R.id.layout_no_use);
		mVersionItemLl = (LinearLayout) findViewById(R.id.usertask_item_layout);
		userNumTv = (TextView) findViewById(R.id.user_no_tv);
		versionTv = (TextView) findViewById(R.id.version_tv);
		mStoresTv = (TextView) findViewById(R.id.user_stores_tv);
		mBalanceTv = (TextView) findViewById(R.id.user_stores_balance_tv);
		mTopUpTv= (TextView) findViewById(R.id.top_up_tv);
		mQrIv = (ImageView) findViewById(R.id.qr_iv);
		mTopUpTv.setOnClickListener(this);
		//添加头部版本及编号信息
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// Version name is formatted into R.string.version; if the lookup fails, the version
			// text is left as the layout set it.
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;
			versionTv.setText(String.format(getString(R.string.version),
					version));
		} catch (Exception e) {
		}
		// The user id saved in ConfigHelper is shown as the user number.
		String userInfo = ConfigHelper.getInstance(context).loadKey(
				ConfigHelper.CONFIG_KEY_USER_ID);
		userNumTv.setText(userInfo);
		usertaskTv = (TextView) findViewById(R.id.usertask_item_tv);
		// Opens the upgrade screen with whatever mInfo holds.
		usertaskTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserTaskInfoActivity.this,UpgradeActivity.class);
				intent.putExtra("upgrade_info", mInfo);
				startActivity(intent);
			}
		});
		String inspectorName = GlobalInfo.getUserRealName();
		mUserInfo.setText(inspectorName);
		// Tapping the name or the area outside the panel closes it with the slide animations.
		mUserInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.tasklist_showaction,R.anim.tasklist_hideaction);
			}
		});
		mLayout_no_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.tasklist_showaction,R.anim.tasklist_hideaction);
			}
		});
		mLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Order matters: clear the session, notify listeners, start login, then close the
				// tracked activities and this one.
				try {
					GlobalInfo.logout(mContext);
					Intent intent = new Intent();
					intent.setAction(ACTION_LOGOUT);
					mContext.sendBroadcast(intent);
					Intent intent_login = new Intent(UserTaskInfoActivity.this, UserLoginActivity.class);
					List<User> list = new ArrayList<User>();
					List<User> userlist =   UserManager.getInstance().getUsersInfo();
					Bundle bundle = new Bundle();
					bundle.putSerializable("UsersInfo",(Serializable)userlist);
					bundle.putBoolean(AutoLoginTag, false);
					intent_login.putExtras(bundle);
					startActivity(intent_login);
					// Posting defers closing all tracked activities until this click handler has
					// returned and the login start is already queued.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							CloseActivityClass.getInstance().exitAllActivity(mContext);
						}
					});
					UserTaskInfoActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Same guard as the balance task, so only one QR fetch runs at a time.
		if(mUserQrTask == null || mUserQrTask.isCancelled() || mUserQrTask.getStatus() == AsyncTask.Status.FINISHED){
			mUserQrTask = new GetUserQrTask(context, new GetUserQrTask.IGetUserQrListener() {
				@Override
				public void onResult(boolean result, String content, String msg) {
					if(result){
						// content is the image URI, loaded into the QR view with the shared
						// options and the fade-in listener.
						mImageLoader.displayImage(content,mQrIv,mOptions,mAnimateFirstListener);
					}else{
						Utils.showToast(context,msg);
					}
				}
			});
			mUserQrTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	/**
	 * View.OnClickListener 接口实现
	 */
	@Override
	public void onClick(View v) {
		// Only the top-up view registers this activity as its click listener.
		switch (v.getId()){
			case R.id.top_up_tv:
				Intent intent = new Intent(this,RechargeActivity.class);
				intent.putExtra("payurl",PayUrl);
				intent.putExtra("path",0);
				intent.putExtra("index",0);
				startActivityForResult(intent,REQUEST_CODE_RECHARGE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed recharge leaves the displayed balance unchanged.
		if(RESULT_OK != resultCode){
			return;
		}
		switch (requestCode){
			case REQUEST_CODE_RECHARGE:
				// Refreshes the balance after a recharge; unlike initData, it does not change the
				// top-up button's visibility.
				if(mGetDeptBalanceTask == null || mGetDeptBalanceTask.isCancelled() || mGetDeptBalanceTask.getStatus() == AsyncTask.Status.FINISHED){
					mGetDeptBalanceTask = new GetDeptBalanceTask(context, new GetDeptBalanceTask.GetDeptBalanceListener() {
						@Override
						public void onResult(boolean result, StoresAmountModel model, String msg) {
							if(result){
								mStoresTv.setText(model.getDept_name());
								mBalanceTv.setText(model.getAvailableBalance()+" 元");
								PayUrl =model.getPay_url();
							}else{
								Utils.showToast(context,msg);
							}
						}
					});
					mGetDeptBalanceTask.executeOnExecutor(Executors.newCachedThreadPool());
				}
				break;
		}
	}


	protected void onDestroy() {
		super.onDestroy();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so a URI that has faded in once is not animated again for the life of the
		 * process, even in a new instance of this screen.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the loaded bitmap in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
