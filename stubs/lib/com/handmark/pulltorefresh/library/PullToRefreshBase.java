/*
 * Stand-in for PullToRefreshBase of the Android-PullToRefresh library
 * (com.handmark.pulltorefresh.library), which no package registry serves. Written from the app's
 * calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout with a refresh indicator above a refreshable view. Pulling the view down
 * from its top past a threshold, or calling setRefreshing, shows the indicator and calls the
 * OnRefreshListener; onRefreshComplete hides the indicator again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final String LABEL_PULL = "下拉刷新";
	private static final String LABEL_RELEASE = "松开刷新";
	private static final String LABEL_REFRESHING = "正在刷新…";
	/** The indicator grows by half the finger's travel. */
	private static final float FRICTION = 2f;

	private final LinearLayout mHeader;
	private final TextView mLabel;
	private final TextView mLastUpdatedLabel;
	private final FrameLayout mRefreshableViewWrapper;
	private final T mRefreshableView;
	private final int mThreshold;
	private final int mTouchSlop;

	private OnRefreshListener<T> mOnRefreshListener = null;
	private boolean mRefreshing = false;
	private boolean mPulling = false;
	private float mDownY;
	private int mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// Release-to-refresh starts at a fixed 60 dp here, while the library uses its loading
		// layout's height.
		mThreshold = (int) (60 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		int pad = (int) (10 * density);
		mHeader.setPadding(0, pad, 0, pad);
		mLabel = new TextView(context);
		mLastUpdatedLabel = new TextView(context);
		mLastUpdatedLabel.setVisibility(GONE);
		mHeader.addView(mLabel);
		mHeader.addView(mLastUpdatedLabel);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Creates the view that is scrolled and refreshed. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is scrolled to its top, so a downward drag is a pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdatedLabel.setText(label);
				mLastUpdatedLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
			}
		};
	}

	/**
	 * Starts a refresh as if the user had pulled: the listener is called. doScroll shows the
	 * indicator; without it the refresh runs unseen.
	 */
	public void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			startRefreshing(doScroll);
		}
	}

	public void onRefreshComplete() {
		// The indicator disappears at once here, while the library scrolls it back out of view.
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	private void startRefreshing(boolean showHeader) {
		mRefreshing = true;
		mLabel.setText(LABEL_REFRESHING);
		setHeaderHeight(LayoutParams.WRAP_CONTENT);
		mHeader.setVisibility(showHeader ? VISIBLE : GONE);
		// The listener runs at once here. When the library shows the indicator, it calls the
		// listener only after the indicator has scrolled into place.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && !mRefreshing && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
				mPulling = true;
				mDownY = ev.getY();
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. over an empty list.
			return !mRefreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && !mRefreshing && ev.getY() - mDownY > mTouchSlop) {
				mPulling = true;
				mDownY = ev.getY();
			}
			if (mPulling) {
				mPullDistance = (int) Math.max(0, (ev.getY() - mDownY) / FRICTION);
				mLabel.setText(mPullDistance >= mThreshold ? LABEL_RELEASE : LABEL_PULL);
				setHeaderHeight(mPullDistance);
				mHeader.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mPullDistance >= mThreshold && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefreshing(true);
				} else {
					mHeader.setVisibility(GONE);
				}
			}
			return true;
		default:
			return mPulling;
		}
	}
}
