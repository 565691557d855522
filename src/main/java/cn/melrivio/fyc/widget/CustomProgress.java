/*
 * Shows a small progress dialog that the static show() builds from the progress_custom layout and
 * Custom_Progress style. The dialog has an optional message, a cancel listener, centered placement
 * and a light dim behind it. setMessage changes the text later and relies on the layout that
 * show() installs.
 */
package cn.melrivio.fyc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.melrivio.fyc.R;

public class CustomProgress extends Dialog {
	
	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}
	
	public CustomProgress(Context context) {
		super(context);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
    }
	 
	/**
	 * 
	 * setMessage 提示内容
	 * @param strMessage
	 *
	 */
	public void setMessage(CharSequence strMessage)
	{
		// Null or empty text is ignored, leaving the current message and its visibility as they
		// were.
		if (strMessage != null && strMessage.length() > 0) {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.message);
			txt.setText(strMessage);
			txt.invalidate();
		}
	}
 
	 /**
	  * 
	  *       show 弹出自定义dialog
	  * @param context
	  * @param message 提示内容
	  * @param cancelable
	  * @param cancelListener
	  * @return CustomProgress
	  *
	  */
	public static CustomProgress show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
		CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.progress_custom);
		// An empty message sets the text view to GONE, so no blank line takes space.
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}
		//按返回键是否取消
		dialog.setCancelable(cancelable);
		//监听返回键处理
		dialog.setOnCancelListener(cancelListener);
		//设置居中
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		//设置背景层透明度
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

}
