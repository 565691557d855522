/*
 * Shows up to five tabs, each a button inside its own row layout, all found by id once the XML
 * children are inflated. setTabItems fills the buttons in order from a string array resource and
 * makes their layouts visible. setOnTabSpecListener then sends clicks on a button or its
 * surrounding layout to one listener, reporting that button and its index. Both methods need
 * onFinishInflate to have run, because the view fields are null before then.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.melrivio.fyc.R;

public class SkeletonTabLayout extends LinearLayout{
    //Tab个数一共5个 分开设置
    private Button mTabBt0;
    private Button mTabBt1;
    private Button mTabBt2;
    private Button mTabBt3;
    private Button mTabBt4;
    private LinearLayout mLayout0 = null;
    private LinearLayout mLayout1 = null;
    private LinearLayout mLayout2 = null;
    private LinearLayout mLayout3 = null;
    private LinearLayout mLayout4 = null;
    /**
     * Set only by setOnTabSpecListener, which also installs the click handlers that read it.
     */
    private TabSpecClickListener listener = null;

    public interface TabSpecClickListener{
        public void onTabSpecClick(View view, int position);
    }

    /**
     * Binds a fixed view and index when created and ignores the clicked view v, so a click on
     * layout k reports button k.
     */
    private class MyOnClickListener implements OnClickListener {
        private View view;
        private int position = 0;

        public MyOnClickListener(View view,int position) {
            this.view = view;
            this.position = position;
        }

        public void onClick(View v) {
            // Throws NullPointerException if setOnTabSpecListener was given null.
            listener.onTabSpecClick(view,position);
        }
    }

    public SkeletonTabLayout(Context context) {
        super(context);
    }

    public SkeletonTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SkeletonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All ten ids must exist among the inflated children; a missing id leaves its field null
        // and later calls throw.
        mTabBt0 = (Button)findViewById(R.id.skeleton_tab_Bt0);
        mTabBt1 = (Button)findViewById(R.id.skeleton_tab_Bt1);
        mTabBt2 = (Button)findViewById(R.id.skeleton_tab_Bt2);
        mTabBt3 = (Button)findViewById(R.id.skeleton_tab_Bt3);
        mTabBt4 = (Button)findViewById(R.id.skeleton_tab_Bt4);
        mLayout0 = (LinearLayout)findViewById(R.id.skeleton_tab_layout0);
        mLayout1 = (LinearLayout)findViewById(R.id.skeleton_tab_layout1);
        mLayout2 = (LinearLayout)findViewById(R.id.skeleton_tab_layout2);
        mLayout3 = (LinearLayout)findViewById(R.id.skeleton_tab_layout3);
        mLayout4 = (LinearLayout)findViewById(R.id.skeleton_tab_layout4);
    }

    /**
     * 设置标签
     * @param tabItems
     */
    public void setTabItems(int tabItems) {
        // Array entries past index 4 are ignored, and layouts with no entry keep their XML
        // visibility. For example, a three-item array shows layouts 0 to 2 and leaves 3 and 4
        // untouched. A later call with a shorter array does not hide tabs shown earlier.
        String[] tabs = getResources().getStringArray(tabItems);
        int cnt = tabs.length;
        for(int i=0;i<cnt;i++) {
            switch (i) {
                case 0:
                    mTabBt0.setText(tabs[0]);
                    mLayout0.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mTabBt1.setText(tabs[1]);
                    mLayout1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mTabBt2.setText(tabs[2]);
                    mLayout2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mTabBt3.setText(tabs[3]);
                    mLayout3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mTabBt4.setText(tabs[4]);
                    mLayout4.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * 设置标签的点击事件
     * @param listener
     */
    public void setOnTabSpecListener(TabSpecClickListener listener) {
        // Stores the listener before attaching handlers; all ten views get handlers, including
        // tabs that are not shown.
        this.listener = listener;
        mTabBt0.setOnClickListener(new MyOnClickListener(mTabBt0,0));
        mLayout0.setOnClickListener(new MyOnClickListener(mTabBt0,0));
        mTabBt1.setOnClickListener(new MyOnClickListener(mTabBt1, 1));
        mLayout1.setOnClickListener(new MyOnClickListener(mTabBt1, 1));
        mTabBt2.setOnClickListener(new MyOnClickListener(mTabBt2,2));
        mLayout2.setOnClickListener(new MyOnClickListener(mTabBt2,2));
        mTabBt3.setOnClickListener(new MyOnClickListener(mTabBt3,3));
        mLayout3.setOnClickListener(new MyOnClickListener(mTabBt3,3));
        mTabBt4.setOnClickListener(new MyOnClickListener(mTabBt4, 4));
        mLayout4.setOnClickListener(new MyOnClickListener(mTabBt4, 4));
    }
}
