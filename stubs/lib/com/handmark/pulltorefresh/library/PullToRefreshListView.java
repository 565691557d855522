/*
 * Stand-in for PullToRefreshListView of the Android-PullToRefresh library
 * (com.handmark.pulltorefresh.library), which no package registry serves. Written from the app's
 * calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. It also reports when the list has been scrolled to its last
 * item, which the screens use to load the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener = null;
	private boolean mLastItemVisible = false;
	private View mEmptyView = null;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The inner list takes the XML styling (divider, selector), but not the outer view's id.
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		if (listView.getCount() == 0 || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * Shows view in place of the list while the list's adapter is empty; null removes the
	 * current empty view.
	 */
	public void setEmptyView(View view) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null) {
			wrapper.removeView(mEmptyView);
		}
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			wrapper.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		mEmptyView = view;
		getRefreshableView().setEmptyView(view);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}
}
