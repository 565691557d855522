/*
 * Lets the grid grow to the full height of its rows instead of scrolling within a limited height.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MaintenGridView extends GridView {
	public MaintenGridView(Context context) {
		super(context);
	}

	public MaintenGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaintenGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Measure at the full content height so every row is shown.
	@Override  
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        int heightSpec;  
        // Shifting right by 2 keeps the size inside the bits a MeasureSpec can hold, since its top
        // two bits store the mode.
        heightSpec = MeasureSpec.makeMeasureSpec(  
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, heightSpec);  
    }
}
