/*
 * Checks whether the server offers a newer build than the installed one and, if so, guides the
 * user from a notice dialog to a progress dialog. It then downloads the APK on a background thread
 * into the cache directory and hands the file to the system installer. The download thread never
 * touches views: it posts progress and completion messages to mHandler, which moves the progress
 * bar and then installs the file or shows a failure toast. The cancel button and the download loop
 * share only interceptFlag, which the loop checks after each chunk. checkUpgrade separately
 * cancels earlier requests, issues an asynchronous GET and logs its lifecycle and failures.
 */
package cn.melrivio.fyc.buss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import cn.melrivio.fyc.R;
import com.loopj.android.http.AsyncHttpClient;
import cn.melrivio.fyc.http.CkbRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeManager {
	
	/**
	 * Created lazily by getInstance and reused afterwards, so it keeps the Context passed on the
	 * first call.
	 */
	private static UpgradeManager mInstance;
	
	/**
	 * Bundle key under which the download thread passes the saved APK path to the handler's
	 * completion branch.
	 */
	private static final String EXTRA_FILE_PATH = "file_path";
	
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";
	private static final String APK_FILE_NAME = "car273.apk";	
	
	/**
	 * Inflated in showDownloadDialog before the download thread starts, so the handler always has
	 * a bar to update.
	 */
	private ProgressBar mProgress;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Set to true only by the download dialog's cancel button; the download loop stops after the
	 * chunk it is currently writing.
	 */
	private boolean interceptFlag = false;
	private Context mContext;
	
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	private AsyncHttpClient mHttpClient;
	
	private Thread downLoadThread;
	
	public UpgradeManager(Context context){
		mContext = context;
		mHttpClient = new AsyncHttpClient();
	}
	
	/**
	 * Later calls return the existing instance and ignore the context they pass.
	 */
	public static UpgradeManager getInstance(Context context){
		if(mInstance == null){
			mInstance = new UpgradeManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this object. DOWN_UPDATE carries a percentage in arg1, and DOWN_OVER carries the file path
	 * in its Bundle.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE:
					int progress = msg.arg1;
					mProgress.setProgress(progress);
					break;
				case DOWN_OVER:
					Bundle d = msg.getData();
					boolean fileExist = false;
					File apk = null;
					// Installs only when the message holds a non-empty path to a file that exists;
					// any other case ends in the failure toast.
					if(d != null){
						String apkFilePath = d.getString(EXTRA_FILE_PATH, "");
						if(!TextUtils.isEmpty(apkFilePath)){
							apk = new File(apkFilePath);
							fileExist = apk.exists();
						}
					}
					if(!fileExist){
						Utils.showToast(mContext, R.string.upgrade_failed, true);
					}else{
						installApk(apk);
					}
					
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * 
	 * 检查更新
	 * 
	 * @param versionCode
	 * @return
	 */
	public boolean checkUpdateInfo(int versionCode) {
		
		int serviceCode = versionCode;

		// 版本判断
		int code = 0;
		// If the package lookup throws, code stays 0, so any positive server code counts as newer.
		// For example, server 5 against installed 3 shows the dialog and returns true, while 5
		// against 5 returns false.
		try {
			code = getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 版本判断
		if (serviceCode > code) {
			showNoticeDialog();
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * 显示提示更新对话框
	 * 
	 */
	private void showNoticeDialog() {
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.upgrade_title));
		builder.setMessage(updateMsg);
		builder.setPositiveButton(mContext.getString(R.string.download),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The notice is dismissed first so only the progress dialog remains while
						// the download runs.
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.upgrade_title));

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// mProgress must be assigned here, before downloadApk runs, because progress messages
		// dereference it.
		View v = inflater.inflate(R.layout.upgrade_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);

		builder.setView(v);
		builder.setNegativeButton(mContext.getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling only raises the flag. The loop then exits without posting DOWN_OVER
				// unless it had already reached end of stream, so no install starts.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();

		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		// Each call builds a new thread around the same runnable.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 */
	private void installApk(File file) {
		if(file == null){
			return ;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + file.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称
	 * @throws Exception
	 */
	public String getVersionName() throws Exception {
		PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
	
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 * @throws Exception
	 */
	private int getVersionCode() throws Exception {
		PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		
		return packInfo.versionCode;
	}
	
	/**
	 * 
	 * 外部方法：检测版本升级
	 * 
	 * @param activity
	 * void
	 */
	public void checkUpgrade(Activity activity){
		if(activity == null){
			return ;
		}
		if(!Utils.CheckNetworkConnection(mContext)){
			return ;
		}
		// Passing true lets loopj interrupt requests already running for this context before the
		// new one is sent.
		mHttpClient.cancelRequests(mContext, true);
		mHttpClient.get("upgrade", null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				Log.i("AsyncHttpClient", "onFailure JSONObject errorResponse:" + errorResponse);
				super.onFailure(e, errorResponse);
			}
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				Log.i("AsyncHttpClient", "onFailure JSONArrayJSONArray errorResponse:" + errorResponse);
				super.onFailure(e, errorResponse);
			}
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				Log.i("AsyncHttpClient", "onFailure content:" + errorResponse);
				super.onFailure(e, errorResponse);
			}
			@Override
			public void onStart() {
				Log.i("AsyncHttpClient", "onStart");
				super.onStart();
			}

			@Override
			public void onFinish() {
				Log.i("AsyncHttpClient", "onFinish");
				super.onFinish();
			}

			@Deprecated
			@Override
			public void onFailure(Throwable error) {
				Log.i("AsyncHttpClient", "onFailure");
				super.onFailure(error);
			}
		});
	}
	
	/**
	 * 下载apk的线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// The absolute download address comes from CkbRestClient for the "upgrade" path.
				URL url = new URL(CkbRestClient.getAbsoluteUrl("upgrade"));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				String path = Utils.getCacheDir(mContext).getAbsolutePath();
				File file = new File(path);
				if (!file.exists()) {
					file.mkdir();
				}
				// The APK always goes to the same fixed file name, so a new download overwrites
				// the previous one.
				String apkFilePath = path + APK_FILE_NAME;
				File ApkFile = new File(apkFilePath);
				FileOutputStream fos = new FileOutputStream(ApkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				// Reads in 1 KB chunks and posts a percentage after every read. For example,
				// 512000 of 1024000 bytes gives (512000/1024000)*100 = 50.
				do {
					int numread = is.read(buf);
					count += numread;
					// 计算进度条位置
					int progress = (int) (((float) count / length) * 100);
					// 更新进度
					Message msg = new Message();
					msg.what = DOWN_UPDATE;
					msg.arg1 = progress;
					mHandler.sendMessage(msg);

					// read returns -1 at end of stream; at that point DOWN_OVER is posted with the
					// path and the loop exits before any write.
					if (numread <= 0) {
						// 下载完成
						Message finishMsg = new Message();
						finishMsg.what = DOWN_OVER;
						
						Bundle d = new Bundle();
						d.putString(EXTRA_FILE_PATH, apkFilePath);
						finishMsg.setData(d);
						mHandler.sendMessage(finishMsg);
						break;
					}
					// Writes only the bytes actually read, since the final chunk is usually
					// shorter than the buffer.
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};
	
}
