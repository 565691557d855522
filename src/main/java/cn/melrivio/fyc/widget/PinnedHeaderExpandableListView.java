/*
 * Draws a pinned copy of a group row over the list after normal drawing, and routes taps on that
 * copy. dispatchDraw finds the group of the first visible row and reuses the adapter's group view
 * as mHeader. It measures the header to the list width and places it at the top padding, or just
 * above the next group row. It records mHeaderGroup, mHeaderTop and mHeaderHeight, which
 * dispatchTouchEvent reads to decide whether a touch lands on the header. mHeaderGroup of -1 means
 * no header was drawn in the last pass.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose expanded group keeps its group row pinned at the top while its children
 * scroll under it; the next group row pushes it away. Tapping the pinned row acts as a tap on that
 * group row.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	private View mHeader = null;
	private int mHeaderGroup = -1;
	private int mHeaderTop = 0;
	private int mHeaderHeight = 0;
	private boolean mHeaderTouched = false;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mHeaderGroup = -1;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		// The first visible flat position becomes a packed group/child position. A null type means
		// no row maps to it, and a collapsed group has no children to pin over.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || !isGroupExpanded(group)) {
			return;
		}
		// The group row itself still wholly in view needs no pinned copy.
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
				&& getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}
		// mHeader is passed back as convertView, so the adapter can reuse it between frames
		// instead of building a new view on each draw.
		mHeader = adapter.getGroupView(group, true, mHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// The header takes its height from the layout params when they fix one, and is otherwise
		// measured freely. Its width always matches the list's content width.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		mHeaderHeight = mHeader.getMeasuredHeight();
		mHeader.layout(0, 0, width, mHeaderHeight);
		mHeaderTop = getPaddingTop();
		if (group + 1 < adapter.getGroupCount()) {
			// The next group row's flat position becomes a child index; when that row is visible
			// below the first row, its top pushes the header up. Example: a 60 px header and a
			// next group row at top 40 give mHeaderTop -20, hiding 20 px above the clip.
			int index = getFlatListPosition(getPackedPositionForGroup(group + 1)) - getFirstVisiblePosition();
			if (index > 0 && index < getChildCount()) {
				mHeaderTop = Math.min(mHeaderTop, getChildAt(index).getTop() - mHeaderHeight);
			}
		}
		mHeaderGroup = group;
		canvas.save();
		// Clipping to the padding keeps a pushed-up header from drawing over the top padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
		canvas.translate(getPaddingLeft(), mHeaderTop);
		mHeader.draw(canvas);
		canvas.restore();
	}

	private boolean onHeader(MotionEvent ev) {
		return mHeaderGroup >= 0 && ev.getY() >= mHeaderTop && ev.getY() < mHeaderTop + mHeaderHeight;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Whether a gesture belongs to the header is decided once, on ACTION_DOWN, and holds
			// for the whole gesture.
			mHeaderTouched = onHeader(ev);
		}
		if (!mHeaderTouched) {
			return super.dispatchTouchEvent(ev);
		}
		// A tap counts only if the finger is still on the header when lifted. It is reported as an
		// item click on the group's flat position, and then the list moves to that group.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			mHeaderTouched = false;
			if (onHeader(ev)) {
				int group = mHeaderGroup;
				int flat = getFlatListPosition(getPackedPositionForGroup(group));
				performItemClick(mHeader, flat, getExpandableListAdapter().getGroupId(group));
				setSelectedGroup(group);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mHeaderTouched = false;
		}
		// Every event of a header gesture is consumed, so the rows underneath never see it.
		return true;
	}
}
