/*
 * Reads an apk's first signing certificate as text, either from an apk file through
 * getPackageArchiveInfo or from an installed package. The two strings can then be compared with
 * equals. Null comes back when the file cannot be parsed or the package is not installed.
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.melrivio.fyc.activity.FycApplication;

/**
 * apk 签名（第一个签名证书的十六进制文本），升级前比较新包和已安装包是否同一签名。
 */
@SuppressWarnings("deprecation")
public class SignUtils {

	/**
	 * 未安装的 apk 文件的签名，取不到时为 null
	 */
	public static String getUnInstalledApkSignature(String apkPath) {
		PackageInfo info = FycApplication.getApplication().getPackageManager()
				.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		// Each null or empty step short-circuits to null before signatures[0] is read.
		return info == null || info.signatures == null || info.signatures.length == 0 ? null
				: info.signatures[0].toCharsString();
	}

	/**
	 * 已安装应用的签名，未安装时为 null
	 */
	public static String InstalledApkSignature(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
					.signatures[0].toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
