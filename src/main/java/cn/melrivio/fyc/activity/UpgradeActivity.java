/*
 * Shows an upgrade prompt built from an UpgradeInfo passed in the starting intent, then downloads
 * either a full APK or a delta patch on a background thread and installs the result. The download
 * runnable reports progress, completion or failure to mHandler, which does the UI work on the main
 * thread. On completion a full package is installed directly. A patch is first merged with the
 * installed APK by PatchThread through PatchUtils, and the result code goes to mtHandler. Both
 * install paths compare the new package's signature with the installed app's and refuse to install
 * on mismatch.
 */
package cn.melrivio.fyc.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.UpgradeInfo;
import cn.melrivio.fyc.util.ApkUtils;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.PatchUtils;
import cn.melrivio.fyc.util.SignUtils;
import cn.melrivio.fyc.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Cache file name for this run, set once in onCreate: the full-package name when the upgrade
	 * type is "1", the patch name otherwise; the download runnable reads it to build both the temp
	 * and final paths.
	 */
	private String APK_FILE_NAME = "";
	private final static String APK_FILE_NAME_ALL = "ckb.apk";
	private final static String APK_FILE_NAME_ADD = "ckb.patch";
	/**
	 * Output file of the patch merge; PatchThread writes it and mtHandler installs it, so both
	 * must build the same cache path from this name.
	 */
	private final static String APK_FILE_NEW_APK = "ckbtoNew.apk";
	/**
	 * Codes sent from the download thread to mHandler: UPDATE carries a percent in arg1, and OVER
	 * carries the saved file path under EXTRA_FILE_PATH.
	 */
	private static final int MESSAGE_DOWNLOAD_UPDATE = 1;
	private static final int MESSAGE_DOWNLOAD_OVER = 2;
	private static final int MESSAGE_DOWNLOAD_FALIED = 3;
	private static final String EXTRA_FILE_PATH = "file_path";
	/**
	 * Intent extra key under which the caller must put a serializable UpgradeInfo; without it the
	 * activity finishes at once.
	 */
	public static final String EXTRA_UPGRADE_INFO = "upgrade_info";
	private String mPackageName = "";
	private TextView mTitleTv = null;
	private TextView mMessageTv = null;
	private LinearLayout mOkLayout = null;
	private LinearLayout mDownloadController = null;
	private ProgressBar mProgressBar = null;
	private UpgradeInfo mUpgradeInfo = null;
	private Context mContext = UpgradeActivity.this;
	private Thread downLoadThread = null;
	/**
	 * Downloaded file, set by mHandler when a download completes and read afterwards by
	 * PatchThread as the patch input.
	 */
	private File apkfile = null;

	static {
		// Loads the native ApkPatch library when the class is first initialised, so it is loaded
		// before any patch merge is started.
		System.loadLibrary("ApkPatch");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		if (getIntent().hasExtra(EXTRA_UPGRADE_INFO)) {
			mUpgradeInfo = (UpgradeInfo) getIntent().getSerializableExtra(EXTRA_UPGRADE_INFO);
		}
		// Without upgrade info there is nothing to show or download, so the activity closes before
		// any view is touched.
		if (mUpgradeInfo == null) {
			finish();
			return;
		}
		mPackageName = this.getPackageName();
		// 1为全量更新，其他为增量更新
		if (mUpgradeInfo.getType().equals("1")) {
			APK_FILE_NAME = APK_FILE_NAME_ALL;
		} else {
			APK_FILE_NAME = APK_FILE_NAME_ADD;
		}
		// Non-cancelable spinner shown only while a patch is merged; mtHandler dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式
		mProgressDialog.setMessage(getString(R.string.upgrade_progres)); // 设置ProgressDialog 提示信息
		mProgressDialog.setCancelable(false);// 设置ProgressDialog 是否可以按退回按键取消
		mTitleTv = (TextView) findViewById(R.id.title);
		mMessageTv = (TextView) findViewById(R.id.message);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressBar.setVisibility(View.GONE);
		mOkLayout = (LinearLayout) findViewById(R.id.positive_layout);
		mDownloadController = (LinearLayout) findViewById(R.id.download_control_layout);
		mOkLayout.setOnClickListener(this);
		String version = String.format(getString(R.string.upgrade_version), mUpgradeInfo.getVersion());
		mTitleTv.setText(version);
		// The remark may contain literal backslash-n pairs, which are turned into real line
		// breaks; for example "a\\nb" displays as two lines.
		mMessageTv.setText(mUpgradeInfo.getRemark().replace("\\n", "\n"));
	}

	/**
	 * Empty override swallows the back key so the prompt cannot be dismissed that way.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks every touch reaching the activity as handled.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.negative_layout:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.positive_layout:
				// A download starts only with a network connection and a free-size value above 20
				// from Utils.getSDFreeSize; otherwise a toast explains which check failed.
				if (!Utils.CheckNetworkConnection(context)) {
					Utils.showToast(context, R.string.networkerror);
				} else if (Utils.getSDFreeSize() > 20) {
					// Hides the buttons so a second download cannot be started while this one
					// runs, and resets the bar to zero.
					mDownloadController.setVisibility(View.GONE);
					mProgressBar.setProgress(0);
					mProgressBar.setVisibility(View.VISIBLE);
					downloadApk();
				} else {
					Utils.showToast(context, R.string.upgrad_deficiency);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on downLoadThread. It streams the URL into a ".download" temp file and posts a percent
	 * update after each read of up to 1024 bytes. When the byte count reaches the Content-Length,
	 * it renames the temp file to the final name and posts OVER with that path; otherwise it posts
	 * FALIED.
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(mUpgradeInfo.getDownloadUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// 超时响应时间为5秒
				conn.setConnectTimeout(5 * 1000);
				conn.connect();
				// When the server sends no Content-Length this is -1, so the computed percent is
				// negative, never reaches 100, and the download ends as a failure.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				int count = 0;
				String fileDir = Utils.getCacheDir(context).getAbsolutePath();
				File fileDirF = new File(fileDir);
				if (!fileDirF.exists()) {
					fileDirF.mkdir();
				}
				String fileName = fileDir + APK_FILE_NAME;
				File APKFile = new File(fileName);
				// Any earlier file under the final name is removed first, so the reuse branch
				// below runs only when that delete did not succeed.
				APKFile.delete();
				if (APKFile.exists()) {
					if (APKFile.length() == length) {
						// send handler
						Message msg = new Message();
						msg.what = UpgradeActivity.MESSAGE_DOWNLOAD_OVER;
						Bundle b = new Bundle();
						b.putString(EXTRA_FILE_PATH, fileName);
						msg.setData(b);
						mHandler.sendMessage(msg);
						return;
					} else {
						APKFile.delete();
					}
				}
				// Data goes to a separate temp name so a partial download never sits under the
				// final name that mHandler checks.
				String DownLoadFileName = fileDir + APK_FILE_NAME + ".download";
				File ApkFileDownLoad = new File(DownLoadFileName);
				FileOutputStream fos = new FileOutputStream(ApkFileDownLoad);
				int numread;
				byte[] buf = new byte[1024];
				int progress = 0;
				while ((numread = is.read(buf)) != -1) {
					count += numread;
					fos.write(buf, 0, numread);
					// Float division avoids integer truncation: 512000 of 1024000 bytes gives 0.5
					// × 100 = 50, and values above 100 are clamped.
					progress = (int) ((count / (float) length) * 100);
					if (progress >= 100) {
						progress = 100;
					}
					// send handler
					Message msg = new Message();
					msg.what = UpgradeActivity.MESSAGE_DOWNLOAD_UPDATE;
					msg.arg1 = progress;
					mHandler.sendMessage(msg);
				}
				// Completion is judged by bytes received against Content-Length, not by the stream
				// ending; a short body such as 900 of 1000 bytes gives 90 and is reported as a
				// failure.
				progress = (int) ((count / (float) length) * 100);
				if (progress >= 100) {
					if (ApkFileDownLoad.exists()) {
						File dest = new File(fileName);
						if (!dest.exists()) {
							fileDirF.mkdirs();
						}
						// The rename result is not checked here; mHandler checks that the final
						// file exists before using it.
						ApkFileDownLoad.renameTo(dest);
					}
					// send handler
					Message msg = new Message();
					msg.what = UpgradeActivity.MESSAGE_DOWNLOAD_OVER;
					Bundle b = new Bundle();
					b.putString(EXTRA_FILE_PATH, fileName);
					msg.setData(b);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(UpgradeActivity.MESSAGE_DOWNLOAD_FALIED);
				}
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(UpgradeActivity.MESSAGE_DOWNLOAD_FALIED);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(UpgradeActivity.MESSAGE_DOWNLOAD_FALIED);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message message) {
			switch (message.what) {
				case UpgradeActivity.MESSAGE_DOWNLOAD_OVER:
					// Success requires message data holding a non-empty path to a file that
					// exists; any missing piece ends in a failure toast.
					boolean isSuccess = true;
					Bundle b = message.getData();
					if (b != null) {
						String fileName = b.getString(EXTRA_FILE_PATH, "");
						if (!TextUtils.isEmpty(fileName)) {
							apkfile = new File(fileName);
							if (!apkfile.exists()) {
								isSuccess = false;
							}
						} else {
							isSuccess = false;
						}
					} else {
						isSuccess = false;
					}
					// The bar is hidden and the buttons shown again whatever the outcome, so the
					// user can retry.
					mProgressBar.setVisibility(View.GONE);
					mDownloadController.setVisibility(View.VISIBLE);
					if (!isSuccess) {
						Utils.showToast(context, R.string.upgrade_failed);
					} else {
						// Type "1" selects the full-package path, the same test onCreate used to
						// pick the file name.
						if (mUpgradeInfo.getType().equals("1")) {
							if (apkfile.exists()) {
								System.out.println("是否执行！！！！");
								String newSignature = SignUtils.getUnInstalledApkSignature(apkfile.getAbsolutePath());
								String installSignature = SignUtils.InstalledApkSignature(mContext, mPackageName);
								// Installs only when both signatures are non-empty and equal; an
								// empty result from either side blocks the install just like a
								// mismatch.
								if (!TextUtils.isEmpty(newSignature) && !TextUtils.isEmpty(installSignature) && newSignature.equals(installSignature)) {
									installApk(apkfile);
								} else {
									Utils.showToast(mContext, R.string.upgrade_signature);
								}
							}
						} else {
							// A patch needs the installed app as its base, so nothing is merged
							// when the package is not found.
							if (!ApkUtils.isInstalled(mContext, mPackageName)) {
								Utils.showToast(mContext, R.string.upgrade_old);
								return;
							}
							if (!apkfile.exists()) {
								// apk文件不存在
								Utils.showToast(mContext, R.string.upgrade_delta);
								return;
							}
							// The spinner stays up until mtHandler receives the merge result.
							mProgressDialog.show();
							new PatchThread().start();
						}
					}
					break;
				case UpgradeActivity.MESSAGE_DOWNLOAD_UPDATE:
					int process = message.arg1;
					Log.i("UpgardeActivity", "progress:" + process);
					mProgressBar.setProgress(process);
					break;
				// On failure the bar is hidden and the confirm layout shown again for a retry.
				case UpgradeActivity.MESSAGE_DOWNLOAD_FALIED:
					Utils.showToast(context, R.string.upgrade_failed);
					mProgressBar.setVisibility(View.GONE);
					mOkLayout.setVisibility(View.VISIBLE);
					break;

				default:
					break;
			}
		}
	};
	private ProgressDialog mProgressDialog;

	/**
	 * 安装apk文件
	 * @param file
	 */
	private void installApk(File file) {
		// Opens the system installer on the file. From API 24 a FileProvider content URI with a
		// temporary read grant is used, because file URIs may not be passed to other apps there;
		// older versions get a plain file URI.
		String filePath = file.toString();
		if (context == null || TextUtils.isEmpty(filePath)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= 24) {
			Uri contentUri = FileProvider.getUriForFile(context, "cn.melrivio.fyc.fileprovider", file);
			// 给目标应用一个临时授权
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	Handler mtHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int code = msg.what;
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss(); // 关闭ProgressDialog
			}
			if (code == 0) {// 合并成功
				// Rebuilds the output path PatchThread wrote and checks its signature against the
				// installed app before passing it to ApkUtils for installation.
				String sourceFileNewApk = Utils.getCacheDir(context).getAbsolutePath() + APK_FILE_NEW_APK;
				String newSignature = SignUtils.getUnInstalledApkSignature(sourceFileNewApk);
				String installSignature = SignUtils.InstalledApkSignature(mContext, mPackageName);
				if (!TextUtils.isEmpty(newSignature) && !TextUtils.isEmpty(installSignature) && newSignature.equals(installSignature)) {
					ApkUtils.installApk(UpgradeActivity.this, sourceFileNewApk);
				} else {
					Utils.showToast(mContext, R.string.upgrade_signature);
				}
			} else if (code == -9999) {// 获取不到原安装应用的包名
				Utils.showToast(mContext, String.format(getString(R.string.upgrade_packagename), mPackageName));
			} else { // 合并错误
				Utils.showToast(mContext, R.string.upgrade_failure);
			}
		}
	};

	// 子线程来合并下载的增量补丁包和原来的apk
	class PatchThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread and sends only a result code to mtHandler, which does all
			// UI work.
			String localPath = ApkUtils.getSourceApkPath(mContext, mPackageName);
			if (!TextUtils.isEmpty(localPath)) { // 安装包存/data/app中，本地应用名取自包名，
				String sourceFileNewApk = Utils.getCacheDir(context).getAbsolutePath() + APK_FILE_NEW_APK;
				// The base path is looked up again with getSourceApkPath; the earlier lookup only
				// decides whether a base exists. Any non-zero merge result is reduced to -1.
				int code = PatchUtils.patch(getSourceApkPath(mContext, mPackageName), // 本地已经安装的apk
						sourceFileNewApk, // 合并后的apk名称
						apkfile.getAbsolutePath()); // 补丁包
				if (code == 0) {// 合并成功
					mtHandler.sendEmptyMessage(0);
				} else {// 合并错误
					mtHandler.sendEmptyMessage(-1);
				}
			} else {// 获取不到原安装应用的包名
				mtHandler.sendEmptyMessage(-9999);
			}
		}
	}

	/**
	 * Returns the installed APK path (ApplicationInfo.sourceDir) for a package. It returns null
	 * for an empty name or when the lookup throws, as it does for a package that is not installed.
	 */
	public static String getSourceApkPath(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
			return ai.sourceDir;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 开辟线程下载APK
	 */
	private void downloadApk() {
		// Each call starts a new thread; onClick hides the buttons first so another start is not
		// offered while one runs.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private class MyHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	private class MyTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}
}
