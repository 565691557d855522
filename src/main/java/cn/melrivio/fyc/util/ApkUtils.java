/*
 * Helpers for incremental upgrade: whether a package is installed, where its source apk is, and
 * how to launch the system installer for an apk file. isInstalled and getSourceApkPath both
 * delegate to UpgradeActivity, so any change in that lookup changes both.
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.melrivio.fyc.activity.UpgradeActivity;

import java.io.File;

/**
 * 增量升级用的 apk 工具，行为与 UpgradeActivity.getSourceApkPath / installApk 相同。
 */
public class ApkUtils {

	public static boolean isInstalled(Context context, String packageName) {
		return !TextUtils.isEmpty(getSourceApkPath(context, packageName));
	}

	public static String getSourceApkPath(Context context, String packageName) {
		return UpgradeActivity.getSourceApkPath(context, packageName);
	}

	public static void installApk(Context context, String apkPath) {
		File file = new File(apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(FileProvider.getUriForFile(context, "cn.melrivio.fyc.fileprovider", file),
					"application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}
}
