/*
 * Builds the loading dialog by passing the message to CustomProgress.show, not cancelable and with
 * no cancel listener.
 */
package cn.melrivio.fyc.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载中对话框，由 CustomProgress 创建（布局 progress_custom，样式 Custom_Progress）。
 */
public class CustomProgressDialog {

	/**
	 * 返回的对话框已经显示；调用者随后设置是否可取消、取消监听并再 show()。
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		return CustomProgress.show(context, msg, false, null);
	}
}
