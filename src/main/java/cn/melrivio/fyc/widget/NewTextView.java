/*
 * A TextView that shows one entry from a string array as its text, with background, text colour
 * and compound drawables changing according to which entry is selected and whether the view is
 * enabled. Every setter first stores a zero-based index in the shared field mSelectIndex, then
 * calls an initDrawable overload. That overload looks up the array, clamps the index to the last
 * entry, writes the text and picks the "first or marked entry" look or the "other entry" look. A
 * negative index clears the text instead.
 */
package cn.melrivio.fyc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.melrivio.fyc.R;

@SuppressLint("AppCompatCustomView")
public class NewTextView extends TextView{

	private Context mContext = null;
	
	/**
	 * Picks the built-in array that the no-argument initDrawable uses: 2, 3 or 4 entries. Any
	 * other count makes that method return without touching the view.
	 */
	private int mSelectCount = 0;
	/**
	 * Zero-based and shared by all overloads. Each initDrawable writes its clamp back here, so the
	 * clamped value outlives the call.
	 */
	private int mSelectIndex = 0;
	
	public NewTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
		// Attributes are read by position in the MyTextView styleable. Here the index is taken as
		// zero-based, unlike the setters, which subtract one.
		mSelectCount = a.getInt(0, 2);
		mSelectIndex = a.getInt(1, 0);
		a.recycle();
		
		setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.my_text_view_drawable_padding));
		
		initDrawable();
	}

	public NewTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
		mSelectCount = a.getInt(0, 2);
		mSelectIndex = a.getInt(1, 0);
		a.recycle();
		
		setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.my_text_view_drawable_padding));
		
		initDrawable();
	}

	public NewTextView(Context context) {
		super(context);
		
		mContext = context;
		
		setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.my_text_view_drawable_padding));

		initDrawable();
	}
	
	/**
	 * selectIndex is one-based. For example, setSelect(3, 2) stores 1 and shows the second entry
	 * of the three-select array. setSelect(3, 0) is raised to 0.
	 */
	public void setSelect( int selectCount, int selectIndex ){
		mSelectCount = selectCount;
		mSelectIndex = selectIndex-1;
		if( mSelectIndex < 0 ){
			mSelectIndex = 0;
		}
		initDrawable();
	}
	
	public void setSelectItem( int strId , int selectIndex ){
		mSelectIndex = selectIndex-1;
		if( mSelectIndex < 0 ){
			mSelectIndex = 0;
		}
		initDrawable(strId);
	}
	
	/**
	 * Entry index secondSelectIndex, not entry 0, gets the grey text and plain-arrow look.
	 */
	public void setSelectItem( int strId , int selectIndex, int secondSelectIndex){
		mSelectIndex = selectIndex;
		mSelectIndex -- ;
		if( mSelectIndex < 0 ){
			mSelectIndex = 0;
		}
		initDrawable(strId, secondSelectIndex);
	}
	
/**
 * The index is not raised to zero here. A selectIndex below 1 leaves mSelectIndex negative, so
 * initDrawable clears the text. Entry 1 (selectIndex 2) gets the grey look.
 */
public void setSelectItemWithSecondOkDrawable( int strId , int selectIndex){
		
		mSelectIndex = selectIndex-1;
		
		initDrawable(strId, 1);
	}
	
	/**
	 * Returns the stored count even when the array lookup did not accept it.
	 */
	public int getSelectCount(){
		return mSelectCount;
	}
	
	private void initDrawable(){
		String[] index = null;
		switch( mSelectCount ){
		case 2:
			index = mContext.getResources().getStringArray(R.array.boolean_entries);
			break;
		case 3:
			index = mContext.getResources().getStringArray(R.array.engine_manual_three_select_values);
			break;
		case 4:
			index = mContext.getResources().getStringArray(R.array.engine_manual_four_select_values);
			break;
		default:
			return;
		}
		
		// Clamp to the last entry. For example, count 3 with index 5 becomes 2.
		if( mSelectIndex >=  mSelectCount ){
			mSelectIndex = mSelectCount - 1;
		}
		
		if( mSelectIndex >= 0 ){
			this.setText(index[mSelectIndex]);
			
			// Entry 0 gets a transparent background and only the right-hand arrow. Any other entry
			// gets the press colour with a cross on the left. This overload never sets the text
			// colour.
			if( mSelectIndex == 0 ){			
				this.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));

				if (isEnabled()) {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.drop_arrow_new), //选择
							null);
				} else {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}else{
				this.setBackgroundColor(mContext.getResources().getColor(R.color.complete_title_square_press_color));
				if (isEnabled()) {
					this.setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources().getDrawable(R.mipmap.ic_red_cross),
							null, mContext.getResources().getDrawable(R.mipmap.drop_arrow_new), //选择
							null);
				} else {
					this.setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources().getDrawable(R.mipmap.ic_red_cross), null, null, null);
				}
			}
		}else{
			this.setText("");
		}
	}
	
	/**
	 * Uses the length of the given array for clamping. An empty array sets mSelectIndex to -1 and
	 * the text to an empty string.
	 */
	private void initDrawable( int strId ){
		String[] index = mContext.getResources().getStringArray(strId); 
		
		int length = index.length;
		
		if( mSelectIndex >=  length ){
			mSelectIndex = length - 1;
		}
		
		if( mSelectIndex >= 0 ){
			this.setText(index[mSelectIndex]);
			
			// Entry 0 shows grey text and the drop_arrow_new arrow. Other entries use the press
			// colour and the drop_arrow_new_s arrow. The background stays transparent in both
			// cases.
			if( mSelectIndex == 0 ){			
				this.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				
				if (isEnabled()) {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.drop_arrow_new), //选择
							null);
				} else {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				this.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
			}else{
				this.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				
				if (isEnabled()) {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.drop_arrow_new_s), 
							null);
				} else {
					this.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				
				this.setTextColor(mContext.getResources().getColor(R.color.complete_title_square_press_color));
			}
		}else{
			this.setText("");
		}
		
	}
	
	/**
	 * Same steps as initDrawable(int), except the grey look is keyed on secondEntryId rather than
	 * on entry 0.
	 */
	private void initDrawable( int entryResId,int secondEntryId ){
	
		String[] index = mContext.getResources().getStringArray(entryResId); 
		
		int length = index.length;
		
		if( mSelectIndex >=  length ){
			mSelectIndex = length - 1;
		}
		
		if( mSelectIndex >= 0 ){
			this.setText(index[mSelectIndex]);
			
			if( mSelectIndex == secondEntryId ){			
				this.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				
				if (isEnabled()) {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.drop_arrow_new), //选择
							null);
				} else {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				this.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
			}else{
				this.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				
				if (isEnabled()) {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.drop_arrow_new_s), 
							null);
				} else {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				
				this.setTextColor(mContext.getResources().getColor(R.color.complete_title_square_press_color));
			}
		}else{
			this.setText("");
		}
		
	}
	
	/**
	 * Shows the caller's text without any array lookup. The only check is that mSelectIndex is not
	 * negative, and that value is left over from the previous setter call. flag true gives the
	 * grey look and flag false gives the press-colour look.
	 */
	public void initDrawable( String text,boolean  flag ){
		if( mSelectIndex >= 0 ){
			this.setText(text);
			
			if( flag ){			
				this.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				
				if (isEnabled()) {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.drop_arrow_new), //选择
							null);
				} else {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				this.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
			}else{
				this.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				
				if (isEnabled()) {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.drop_arrow_new_s), 
							null);
				} else {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				
				this.setTextColor(mContext.getResources().getColor(R.color.complete_title_square_press_color));
			}
		}else{
			this.setText("");
		}
	}
}
