/*
 * Makes an activity's status bar transparent, with content laid out beneath it, and picks the
 * method by API level. The singleton holds no state, and getInstance does not keep its context.
 */
package cn.melrivio.fyc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：状态栏全透明，内容延伸到状态栏下面（配合 Statusbar 占位，见 Utils.getStatusBarHeight）。
 */
public class TransparencyUtils {

	private static TransparencyUtils mInstance;

	public static synchronized TransparencyUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TransparencyUtils();
		}
		return mInstance;
	}

	public void setStatusBarFullTransparent(Activity activity) {
		Window window = activity.getWindow();
		// From API 21 the translucent flag is cleared and the window draws the bar background
		// itself, in a transparent colour. The layout flags let content start at the top edge
		// while the insets stay stable.
		if (Build.VERSION.SDK_INT >= 21) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
