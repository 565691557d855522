/*
 * Stand-in for BadgeView of the android-viewbadger library (com.readystatesoftware.viewbadger),
 * which no package registry serves. Written from the app's calls: a small count badge drawn over
 * a target view.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A rounded count label pinned to a corner of its target. It starts hidden; show() and hide()
 * toggle it.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;

	private int mPosition = POSITION_TOP_RIGHT;
	private int mMarginH = 0;
	private int mMarginV = 0;
	private final GradientDrawable mBackground = new GradientDrawable();

	/**
	 * Badge over target. A FrameLayout target takes the badge as its top child; any other target
	 * is first moved into a new FrameLayout that takes its place and layout parameters.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		init();
		FrameLayout frame;
		if (target instanceof FrameLayout) {
			frame = (FrameLayout) target;
		} else {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			frame = new FrameLayout(context);
			parent.addView(frame, index, lp);
			frame.addView(target);
		}
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mBackground.setCornerRadius(8 * density);
		mBackground.setColor(Color.RED);
		setBackgroundDrawable(mBackground);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padH = (int) (5 * density);
		setPadding(padH, 0, padH, 0);
		setMinWidth((int) (16 * density));
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position) {
		mPosition = position;
		applyPosition();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		mMarginH = horizontal;
		mMarginV = vertical;
		applyPosition();
	}

	public void setBadgeBackgroundColor(int color) {
		mBackground.setColor(color);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** Only a badge inside a FrameLayout can be moved to a corner. */
	private void applyPosition() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// Any position other than POSITION_TOP_RIGHT goes top left here, while the library also
		// places badges in the bottom corners and the center.
		lp.gravity = mPosition == POSITION_TOP_RIGHT ? Gravity.TOP | Gravity.RIGHT
				: Gravity.TOP | Gravity.LEFT;
		lp.setMargins(mMarginH, mMarginV, mMarginH, mMarginV);
		setLayoutParams(lp);
	}
}
