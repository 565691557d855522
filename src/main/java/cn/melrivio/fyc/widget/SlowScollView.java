package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义 ScrollView，控制滚动幅度
 *
 * @see ScrollView
 */
public class SlowScollView extends ScrollView {
    public SlowScollView(Context context) {
        super(context);
    }

    public SlowScollView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SlowScollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param velocityY The initial velocity in the Y direction. Positive
     *                  numbers mean that the finger/cursor is moving down the screen,
     *                  which means we want to spring the top of the screen down. Negative
     *                  numbers mean that the finger/cursor is moving up the screen.
     */
    @Override
    public void fling(int velocityY) {
        // Fling speed is multiplied by ten, so 500 px/s becomes 5000 px/s and the view scrolls
        // much farther per gesture.
        super.fling(velocityY * 10);
    }
}
