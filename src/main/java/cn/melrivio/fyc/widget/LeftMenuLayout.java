/*
 * A vertical container that, once inflated from XML, finds its title text view and expandable list
 * by id and lets callers set the title. It also declares a callback interface that reports item
 * clicks by position.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuLayout extends LinearLayout {
	private TextView titleTv = null;
	private ExpandableListView indexList = null;

	private Context mContext = LeftMenuLayout.this.getContext();

	private ImageView mImageView;

	/** 数据 */
	private List<String> items = new ArrayList<String>();


	public LeftMenuLayout(Context context) {
		super(context);
	}

	public LeftMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setTitle needs this to have run first and the inflated children to include a view with the
	 * title id; otherwise titleTv is still null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleTv = (TextView) findViewById(R.id.left_menu_title_tv);
		indexList = (ExpandableListView) findViewById(R.id.left_menu_list);
	}

	public void setTitle(CharSequence title) {
		titleTv.setText(title);
	}
	
	/**
	 * 条目点击监听
	 * 
	 */
	public interface OnIndexItemClickListener {
		public void onIndexItemClick(int position);
	}
}
