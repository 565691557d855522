/*
 * Declares a RelativeLayout subtype that has only the two standard constructors and adds no
 * behaviour.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 状态栏布局
 *
 * @see RelativeLayout
 */
public class Statusbar extends RelativeLayout{
    public Statusbar(Context context) {
        super(context);
    }

    public Statusbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
