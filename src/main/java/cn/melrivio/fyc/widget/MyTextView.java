/*
 * Shows one entry from a string array and colors itself by whether that entry is the ok choice.
 * The ok choice gets a deep blue background and the blue yes icon; any other entry gets deep red
 * and the red cross. The drop arrow on the right appears only if the view is enabled at the moment
 * of drawing. mSelectCount of 2, 3 or 4 picks a built-in array; otherwise callers pass their own
 * array resource. The public setters turn one-based indexes into the zero-based mSelectIndex and
 * then redraw.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.melrivio.fyc.R;

public class MyTextView extends TextView {

	private Context mContext = null;

	/**
	 * Number of choices; only 2, 3 and 4 map to built-in arrays, and any other value makes
	 * initDrawable() return without changes.
	 */
	private int mSelectCount = 0;
	/**
	 * Zero-based position in the current array; a negative value clears the text.
	 */
	private int mSelectIndex = 0;

	public MyTextView(Context context) {
		super(context);
		mContext = context;
		setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.my_text_view_drawable_padding));
		initDrawable();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Attributes are read by position in the styleable, and the index is taken as zero-based
		// as it stands, unlike in the setters.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
		mSelectCount = array.getInt(0, 2);
		mSelectIndex = array.getInt(1, 0);
		array.recycle();
		setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.my_text_view_drawable_padding));
		initDrawable();
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
		mSelectCount = array.getInt(0, 2);
		mSelectIndex = array.getInt(1, 0);
		array.recycle();
		setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.my_text_view_drawable_padding));
		initDrawable();
	}
	
	/**
	 * The index is one-based. For example, setSelect(3, 2) stores 1 and shows the second of three
	 * entries in red. Zero or below shows the first entry.
	 */
	public void setSelect(int count, int index) {
		mSelectCount = count;
		mSelectIndex = index - 1;
		if (mSelectIndex < 0) {
			mSelectIndex = 0;
		}
		initDrawable();
	}
	
	/**
	 * Keeps the current count and uses the given array; as with the built-in arrays, only the
	 * first entry counts as ok.
	 */
	public void setSelectItem(int arrayId, int index) {
		mSelectIndex = index - 1;
		if (mSelectIndex < 0) {
			mSelectIndex = 0;
		}
		initDrawable(arrayId);
	}
	
	/**
	 * okIndex is zero-based and is compared with the converted index. For example, selectIndex 2
	 * with okIndex 1 gives index 1, so the entry is shown in blue.
	 */
	public void setSelectItem(int arrayId, int selectIndex, int okIndex) {
		mSelectIndex = selectIndex;
		mSelectIndex--;
		if (mSelectIndex < 0) {
			mSelectIndex = 0;
		}
		initDrawable(arrayId, okIndex);
	}
	
	/**
	 * The ok entry is the second one. An index of 0 or below is not raised to zero here, so it
	 * leaves a negative index and clears the text.
	 */
	public void setSelectItemWithSecondOkDrawable(int arrayId, int index) {
		mSelectIndex = index - 1;
		initDrawable(arrayId, 1);
	}
	
	public int getSelectCount() {
		return mSelectCount;
	}

	/**
	 * Indexes past the end are lowered to the last entry; for example, count 3 with index 5
	 * becomes 2. A negative index only clears the text and leaves the background and icons as they
	 * were.
	 */
	private void initDrawable() {
		String[] stringArray;
		switch (mSelectCount) {
		case 2:
			stringArray = mContext.getResources().getStringArray(R.array.boolean_entries);
			break;

		case 3:
			stringArray = mContext.getResources().getStringArray(R.array.engine_manual_three_select_values);
			break;

		case 4:
			stringArray = mContext.getResources().getStringArray(R.array.engine_manual_four_select_values);
			break;

		default:
			return;
		}
		if (mSelectIndex >= mSelectCount) {
			mSelectIndex = mSelectCount - 1;
		}
		if (mSelectIndex >= 0) {
			setText(stringArray[mSelectIndex]);

			if (mSelectIndex == 0) {
				setBackgroundColor(mContext.getResources().getColor(R.color.deep_blue));

				// Enabled state is read only at this call, so later enabling or disabling does not
				// change the icons until one of these methods runs again.
				if (isEnabled()) {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_blue_yes), null,
							mContext.getResources().getDrawable(R.mipmap.ic_blue_drop_arrow), null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_blue_yes), null, null, null);
				}
			} else {
				setBackgroundColor(mContext.getResources().getColor(R.color.deep_red));

				if (isEnabled()) {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_red_cross), null,
							mContext.getResources().getDrawable(R.mipmap.ic_red_drop_arrow), null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_red_cross), null, null, null);
				}
			}
		} else {
			setText("");
		}
	}
	
	/**
	 * Bounds come from the array length. An empty array drives the index to -1, which clears the
	 * text.
	 */
	private void initDrawable(int arrayRes) {
		String[] stringArray = mContext.getResources().getStringArray(arrayRes);
		int length = stringArray.length;
		if (mSelectIndex >= length) {
			mSelectIndex = length - 1;
		}
		if (mSelectIndex >= 0) {
			setText(stringArray[mSelectIndex]);

			if (mSelectIndex == 0) {
				setBackgroundColor(mContext.getResources().getColor(R.color.deep_blue));

				if (isEnabled()) {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_blue_yes), null,
							mContext.getResources().getDrawable(R.mipmap.ic_blue_drop_arrow), null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_blue_yes), null, null, null);
				}
			} else {
				setBackgroundColor(mContext.getResources().getColor(R.color.deep_red));

				if (isEnabled()) {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_red_cross), null,
							mContext.getResources().getDrawable(R.mipmap.ic_red_drop_arrow), null);
				} else {
					setBackgroundColor(mContext.getResources().getColor(R.color.deep_red));
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_red_cross), null, null, null);
				}
			}
		} else {
			setText("");
		}
	}
	
	/**
	 * The ok test is against okIndex instead of the first entry, and everything else matches the
	 * single-array version.
	 */
	private void initDrawable(int arrayRes, int okIndex) {
		String[] stringArray = mContext.getResources().getStringArray(arrayRes);
		int length = stringArray.length;
		if (mSelectIndex >= length) {
			mSelectIndex = length - 1;
		}
		if (mSelectIndex >= 0) {
			setText(stringArray[mSelectIndex]);

			if (mSelectIndex == okIndex) {
				setBackgroundColor(mContext.getResources().getColor(R.color.deep_blue));

				if (isEnabled()) {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_blue_yes), null,
							mContext.getResources().getDrawable(R.mipmap.ic_blue_drop_arrow), null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_blue_yes), null, null, null);
				}
			} else {
				setBackgroundColor(mContext.getResources().getColor(R.color.deep_red));

				if (isEnabled()) {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_red_cross), null,
							mContext.getResources().getDrawable(R.mipmap.ic_red_drop_arrow), null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_red_cross), null, null, null);
				}
			}
		} else {
			setText("");
		}
	}
	
	/**
	 * The given text and ok flag are used directly. mSelectIndex only decides whether anything
	 * shows: if it is negative, the text is cleared whatever is passed in.
	 */
	public void initDrawable(String text, boolean isOk) {
		if (mSelectIndex >= 0) {
			setText(text);

			if (isOk) {
				setBackgroundColor(mContext.getResources().getColor(R.color.deep_blue));
				if (isEnabled()) {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_blue_yes), null,
							mContext.getResources().getDrawable(R.mipmap.ic_blue_drop_arrow), null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_blue_yes), null, null, null);
				}
			} else {
				setBackgroundColor(mContext.getResources().getColor(R.color.deep_red));

				if (isEnabled()) {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_red_cross), null,
							mContext.getResources().getDrawable(R.mipmap.ic_red_drop_arrow), null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_red_cross), null, null, null);
				}
			}
		} else {
			setText("");
		}
	}
}
