/*
 * A LinearLayout whose child text view, looked up after inflation, shows a title set by callers.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

/**
 * 主页主题布局
 *
 * @see LinearLayout
 */
public class SubjectLayout extends LinearLayout {
    private TextView subjectTv = null;

    public SubjectLayout(Context context) {
        super(context);
    }

    public SubjectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subjectTv = (TextView) findViewById(R.id.subject_tv);
    }

    /**
     * Call only after inflation; before onFinishInflate, subjectTv is null and this throws
     * NullPointerException.
     */
    public void setTitle(CharSequence chr) {
        subjectTv.setText(chr);
    }
}
