/*
 * Shows a dialog pinned to the bottom of the screen with two share buttons, closed by a touch
 * outside it or by Back. Callers attach a click listener to each button through the two setters.
 */
package cn.melrivio.fyc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.melrivio.fyc.R;

/**
 * 底部分享框：微信好友、微信朋友圈两个按钮，贴在屏幕底部，点外面或返回键关闭。
 */
public class ShowBottomDialog extends Dialog {

	private View mWeChatView = null;
	private View mWeChatFriendsView = null;

	public ShowBottomDialog(Context context) {
		super(context);
		// Android requires window features to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_show_bottom);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setGravity(Gravity.BOTTOM);
		// Full screen width; the height follows the layout's content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		// Both views are looked up once, so the layout must contain these ids or the setters below
		// get null.
		mWeChatView = findViewById(R.id.share_wechat_tv);
		mWeChatFriendsView = findViewById(R.id.share_wechat_friends_tv);
	}

	/**
	 * 分享给微信好友
	 */
	public void setWeChatOnClickListener(View.OnClickListener listener) {
		mWeChatView.setOnClickListener(listener);
	}

	/**
	 * 分享到微信朋友圈
	 */
	public void setWeChatFriendsOnClickListener(View.OnClickListener listener) {
		mWeChatFriendsView.setOnClickListener(listener);
	}
}
