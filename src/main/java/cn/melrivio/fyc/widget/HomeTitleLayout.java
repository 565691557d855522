/*
 * Title bar with three parts: a back text on the left, a single-line title in the centre, and a
 * two-line user block on the right. Callers set the title and the back listener, then call
 * initUserStatus to read the login state from GlobalInfo. The two visibility setters hide either
 * the status line or the whole user block.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrivio.fyc.global.GlobalInfo;

/**
 * 首页类标题栏：左边返回，中间标题，右边当前用户及其登录状态。<br>
 * The children are built here, so the layout declares the bar without children.
 */
public class HomeTitleLayout extends RelativeLayout {

	private TextView backTv = null;
	private TextView titleTv = null;
	private LinearLayout userLayout = null;
	private TextView userNameTv = null;
	private TextView userStatusTv = null;

	public HomeTitleLayout(Context context) {
		super(context);
		init(context);
	}

	public HomeTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Ten density-independent pixels converted to pixels, for example 20 at density 2.0. Used
		// as side padding for the back text and the user block.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);

		backTv = new TextView(context);
		backTv.setText("返回");
		backTv.setGravity(Gravity.CENTER_VERTICAL);
		backTv.setPadding(pad, 0, pad, 0);
		// Full height with vertical centring makes the whole left strip of the bar respond to the
		// back listener, not just the text.
		LayoutParams backLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backLp.addRule(ALIGN_PARENT_LEFT);
		addView(backTv, backLp);

		titleTv = new TextView(context);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTv.setSingleLine(true);
		LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred in the whole bar rather than between its neighbours, so the title stays centred
		// whatever the widths of the side parts.
		titleLp.addRule(CENTER_IN_PARENT);
		addView(titleTv, titleLp);

		userLayout = new LinearLayout(context);
		userLayout.setOrientation(LinearLayout.VERTICAL);
		userLayout.setGravity(Gravity.CENTER);
		userLayout.setPadding(pad, 0, pad, 0);
		userNameTv = new TextView(context);
		userStatusTv = new TextView(context);
		userStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		userLayout.addView(userNameTv);
		userLayout.addView(userStatusTv);
		LayoutParams userLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		userLp.addRule(ALIGN_PARENT_RIGHT);
		addView(userLayout, userLp);
	}

	/**
	 * 设置标题文字
	 */
	public void setTitle(String text) {
		titleTv.setText(text);
	}

	/**
	 * 设置后退按钮事件
	 */
	public void setBackBtClickListener(OnClickListener listener) {
		backTv.setOnClickListener(listener);
	}

	/**
	 * 显示当前用户的姓名和登录状态
	 */
	public void initUserStatus() {
		boolean login = GlobalInfo.hasLogin(getContext());
		// When logged out the name is cleared, so a previous user's name does not stay on screen.
		userNameTv.setText(login ? GlobalInfo.getUserRealName() : "");
		userStatusTv.setText(login ? "已登录" : "未登录");
		// The view does not refresh itself; call this again after a login or logout.
		userStatusTv.setTextColor(login ? Color.GREEN : Color.GRAY);
	}

	/**
	 * 登录状态的可见性（View.VISIBLE、View.GONE……）
	 */
	public void setUserStatusVisibility(int visibility) {
		// Hides or shows only the status line; the name stays. setUserVisibility hides both.
		userStatusTv.setVisibility(visibility);
	}

	/**
	 * 是否显示右边的用户区
	 */
	public void setUserVisibility(boolean visible) {
		userLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
