/*
 * Shows three tabs as text views with icons on top, finds them by id after inflation and exposes
 * them so callers can attach handlers. setCheck marks one tab as selected by a tag string. The
 * selected tab gets its icon variant ending in _c and condition_square_color. The other two get
 * their plain icon and login_text_color.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

public class TabBar extends LinearLayout {
    private TextView firstTv = null;
    private TextView secondTv = null;
    private TextView thirdTv = null;

    public TabBar(Context context) {
        super(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstTv = (TextView) findViewById(R.id.tab_bar_first);
        secondTv = (TextView) findViewById(R.id.tab_bar_second);
        thirdTv = (TextView) findViewById(R.id.tab_bar_third);
    }

    /**
     * These getters return null until onFinishInflate has run.
     */
    public TextView getFirstView() {
        return firstTv;
    }

    public TextView getSecondView() {
        return secondTv;
    }

    public TextView getThirdView() {
        return thirdTv;
    }

    /**
     * Each case sets all three tabs, so the result does not depend on the earlier state. For
     * example, member_center_tag gives detection, tab_complete and tab_members_c and colours only
     * the third text. A null tag throws NullPointerException from the String switch.
     */
    public void setCheck(String tag) {
        switch (tag) {
            case "order_complete_tag":
                // The second argument places the icon above the text, sized to its intrinsic
                // bounds.
                firstTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.detection_c), null, null);
                secondTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_complete), null, null);
                thirdTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_members), null, null);

                firstTv.setTextColor(getResources().getColor(R.color.condition_square_color));
                secondTv.setTextColor(getResources().getColor(R.color.login_text_color));
                thirdTv.setTextColor(getResources().getColor(R.color.login_text_color));

                break;

            case "order_been_complete_tag":
                firstTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.detection), null, null);
                secondTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_complete_c), null, null);
                thirdTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_members), null, null);

                firstTv.setTextColor(getResources().getColor(R.color.login_text_color));
                secondTv.setTextColor(getResources().getColor(R.color.condition_square_color));
                thirdTv.setTextColor(getResources().getColor(R.color.login_text_color));

                break;

            case "member_center_tag":
                firstTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.detection), null, null);
                secondTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_complete), null, null);
                thirdTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_members_c), null, null);

                firstTv.setTextColor(getResources().getColor(R.color.login_text_color));
                secondTv.setTextColor(getResources().getColor(R.color.login_text_color));
                thirdTv.setTextColor(getResources().getColor(R.color.condition_square_color));

                break;

            // Unknown tags leave icons and colours as they were.
            default:
                break;
        }
    }

}
