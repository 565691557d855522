/*
 * ListView that takes over fast scroll to draw its own index column from the adapter's sections.
 * getSections decides whether there is an index at all, and dispatchDraw paints the column after
 * the rows. The touch methods claim touches in the rightmost 24 dp strip, map the finger's height
 * to a section and jump there with setSelection. They also set mTouchedSection, so the next draw
 * shows a shaded column and a large letter preview. Lifting or cancelling resets it to -1.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 带字母索引的列表。<br>
 * When fast scroll is enabled and the adapter is a SectionIndexer, the adapter's sections are drawn
 * as a column of letters on the right edge; touching or dragging on it jumps to the section's first
 * row and shows the letter large in the middle of the list.
 */
public class IndexableListView extends ListView {

	private boolean mIndexEnabled = false;
	/**
	 * Stays -1 while no finger is on the index. Otherwise it holds the section last jumped to,
	 * which keeps a drag owned by the index even after the finger slides left of the column.
	 */
	private int mTouchedSection = -1;
	private final float mDensity;
	private final Paint mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public IndexableListView(Context context) {
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes here are in dp scaled by density; for example, 12 dp index text is 24 px at
		// density 2.0.
		mDensity = getResources().getDisplayMetrics().density;
		mIndexPaint.setColor(Color.DKGRAY);
		mIndexPaint.setTextSize(12 * mDensity);
		mIndexPaint.setTextAlign(Paint.Align.CENTER);
		mPreviewPaint.setTextSize(40 * mDensity);
		mPreviewPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Replaces the platform fast scroller with the letter index. */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// Only the flag changes; super is not called, so the platform fast scroller is never
		// turned on.
		mIndexEnabled = enabled;
		invalidate();
	}

	@Override
	public boolean isFastScrollEnabled() {
		return mIndexEnabled;
	}

	/** Sections of the adapter, or null when there is no index to show. */
	private Object[] getSections() {
		ListAdapter adapter = getAdapter();
		// An index needs the flag, a SectionIndexer adapter, at least one row and at least one
		// section.
		if (!mIndexEnabled || !(adapter instanceof SectionIndexer) || adapter.isEmpty()) {
			return null;
		}
		Object[] sections = ((SectionIndexer) adapter).getSections();
		return sections == null || sections.length == 0 ? null : sections;
	}

	private float indexWidth() {
		return 24 * mDensity;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = getSections();
		if (sections == null) {
			return;
		}
		float left = getWidth() - indexWidth();
		float top = getPaddingTop();
		// The height inside the padding is split evenly among the sections; for example, 520 px
		// and 26 sections give 20 px per letter.
		float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
		if (mTouchedSection >= 0) {
			mRect.set(left, top, getWidth(), getHeight() - getPaddingBottom());
			mPreviewPaint.setColor(0x22000000);
			canvas.drawRoundRect(mRect, 6 * mDensity, 6 * mDensity, mPreviewPaint);
		}
		for (int i = 0; i < sections.length; i++) {
			// Centres the text vertically in its cell. ascent is negative, so with cell 20, ascent
			// -10 and descent 3 the baseline sits (20+10-3)/2 = 13.5 px below the cell top.
			float baseline = top + cell * i + (cell - mIndexPaint.ascent() - mIndexPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), left + indexWidth() / 2, baseline, mIndexPaint);
		}
		// The bounds check covers a section count that shrank while a finger is still down.
		if (mTouchedSection >= 0 && mTouchedSection < sections.length) {
			float size = 70 * mDensity;
			mRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2,
					(getHeight() + size) / 2);
			mPreviewPaint.setColor(0x99000000);
			canvas.drawRoundRect(mRect, 8 * mDensity, 8 * mDensity, mPreviewPaint);
			mPreviewPaint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf(sections[mTouchedSection]), mRect.centerX(),
					mRect.centerY() - (mPreviewPaint.ascent() + mPreviewPaint.descent()) / 2, mPreviewPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming ACTION_DOWN inside the column keeps the touch from the list's children, so the
		// rest of the gesture comes to onTouchEvent here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && inIndex(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		// Touches outside the column scroll the list as usual. A gesture that began in the column
		// stays here, because mTouchedSection is then 0 or more.
		if (sections == null || (mTouchedSection < 0 && !inIndex(ev))) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
			// The y position maps to a cell and is clamped, so dragging above or below the column
			// picks the first or last section. Example: top padding 0, cell 20 and y 205 give
			// section 10.
			int section = (int) ((ev.getY() - getPaddingTop()) / cell);
			section = Math.max(0, Math.min(sections.length - 1, section));
			// The list jumps only when the section changes, so small moves inside one cell do not
			// jump again.
			if (section != mTouchedSection) {
				mTouchedSection = section;
				setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
				invalidate();
			}
			return true;
		// UP, CANCEL and any other action end the index gesture and remove the preview.
		default:
			mTouchedSection = -1;
			invalidate();
			return true;
		}
	}

	private boolean inIndex(MotionEvent ev) {
		return getSections() != null && ev.getX() >= getWidth() - indexWidth();
	}
}
