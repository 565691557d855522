/*
 * Stand-in for StickyListHeadersListView of the StickyListHeaders library, old 1.x package
 * (com.emilsjolander.components.stickylistheaders), where it is a ListView. No package registry
 * serves that package. Written from the app's calls.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a {@link StickyListHeadersAdapter}: the first row of each section shows the
 * section header above itself, and the header of the topmost visible section stays pinned at the
 * top of the list until the next section's header pushes it away.
 */
public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter mAdapter = null;
	private View mPinnedHeader = null;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinnedHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mAdapter = (StickyListHeadersAdapter) adapter;
			adapter = new SectionAdapter(mAdapter);
		} else {
			mAdapter = null;
		}
		super.setAdapter(adapter);
	}

	private static boolean isSectionStart(StickyListHeadersAdapter adapter, int position) {
		return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= mAdapter.getCount()) {
			return;
		}
		int top = getPaddingTop();
		// A section start still wholly in view shows its own header.
		if (isSectionStart(mAdapter, first) && getChildAt(0).getTop() >= top) {
			return;
		}
		mPinnedHeader = mAdapter.getHeaderView(first, mPinnedHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mPinnedHeader.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = mPinnedHeader.getMeasuredHeight();
		mPinnedHeader.layout(0, 0, width, height);
		// The next section's header pushes the pinned one up.
		for (int i = 1; i < getChildCount() && first + i < mAdapter.getCount(); i++) {
			if (isSectionStart(mAdapter, first + i)) {
				top = Math.min(top, getChildAt(i).getTop() - height);
				break;
			}
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
		canvas.translate(getPaddingLeft(), top);
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}

	/** Wraps each row of the app's adapter, adding the header above the first row of a section. */
	private class SectionAdapter extends BaseAdapter {

		private final StickyListHeadersAdapter mInner;

		SectionAdapter(StickyListHeadersAdapter inner) {
			mInner = inner;
		}

		@Override
		public int getCount() {
			return mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mInner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mInner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mInner.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mInner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mInner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInner.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView
					: new SectionRow(getContext());
			View item = mInner.getView(position, row.mItem, parent);
			View header = isSectionStart(mInner, position)
					? mInner.getHeaderView(position, row.mHeader, row) : null;
			row.bind(item, header);
			return row;
		}
	}

	/** One list row: an optional section header above the adapter's item view. */
	private static class SectionRow extends LinearLayout {
		View mHeader = null;
		View mItem = null;

		SectionRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void bind(View item, View header) {
			if (item != mItem) {
				if (mItem != null) {
					removeView(mItem);
				}
				addView(item);
				mItem = item;
			}
			if (header != null && header != mHeader) {
				if (mHeader != null) {
					removeView(mHeader);
				}
				addView(header, 0);
				mHeader = header;
			}
			if (mHeader != null) {
				mHeader.setVisibility(header != null ? VISIBLE : GONE);
			}
		}
	}
}
