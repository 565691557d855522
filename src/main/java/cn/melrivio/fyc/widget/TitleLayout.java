/*
 * A RelativeLayout title bar that, when inflated from XML, looks up four child views once in
 * onFinishInflate and keeps them in fields. Every public setter then forwards text, drawables,
 * visibility or click listeners to one of those cached children, so onFinishInflate must run
 * before any setter. The save, edit and refresh setters all drive the same saveTv child.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

/**
 * 标题栏控件<br>
 * 
 *
 */
public class TitleLayout extends RelativeLayout {
	
	/**
	 * Each child reference stays null until onFinishInflate fills it, so a setter called earlier,
	 * or on an instance built in code without XML inflation, throws NullPointerException.
	 */
	private TextView backIb = null;
	private TextView titleTv = null;
	private TextView saveTv = null;

	private  ImageView delIv =null;
	
	/**
	 * {@link cn.melrivio.fyc.widget.TitleLayout TitleLayout}构造方法
	 * @param context
	 */
	public TitleLayout(Context context) {
		super(context);
	}

	/**
	 * {@link cn.melrivio.fyc.widget.TitleLayout TitleLayout}构造方法
	 * @param context
	 * @param attrs
	 */
	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// findViewById searches this layout's subtree; an id missing from the inflated XML leaves
		// the field null, and a view of another type makes the cast throw ClassCastException.
		backIb = (TextView) findViewById(R.id.title_back_ib);
		titleTv = (TextView) findViewById(R.id.title_title_tv);
		saveTv = (TextView) findViewById(R.id.title_save_tv);
		delIv = (ImageView) findViewById(R.id.del_img_iv);

	}
	
	/**
	 * 设置标题文字
	 * @param text
	 */
	public void setTitle(CharSequence text) {
		titleTv.setText(text);
	}
	
	/**
	 * 设置后退按钮事件
	 * @param listener
	 */
	public void setBackBtClickListener(OnClickListener listener) {
		backIb.setOnClickListener(listener);
	}
	
	public void setDelClickListener (OnClickListener listener){
		// The delete icon is made visible here, when a listener is attached; nothing in this class
		// hides it again.
		delIv.setVisibility(View.VISIBLE);
		delIv.setOnClickListener(listener);
	}
	
	/**
	 * 显示编辑按钮并设置事件
	 * @param listener
	 */
	public void setSaveBtClickListener(OnClickListener listener) {
		// Save, edit and refresh share saveTv and a View holds one click listener, so whichever of
		// these three is called last decides what the button does.
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setOnClickListener(listener);
	}
	/**
	 * 显示编辑按钮并设置事件
	 * @param listener
	 */
	public void setEditBtClickListener(OnClickListener listener) {
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setOnClickListener(listener);
	}
	
	/**
	 * 更改编辑按钮左方图片
	 * @param resId
	 */
	public void setEditBtLeftBackgroundResource(int resId) {
		// Loads the drawable from resources, then reuses setEditBtLeftBackground so both overloads
		// place it the same way.
		setEditBtLeftBackground(getResources().getDrawable(resId));
	}
	
	/**
	 * 更改编辑按钮前方文字
	 * @param text
	 */
	public void setEditBtText (CharSequence text) {
		saveTv.setText(text);
	}
	
	/**
	 * 更改编辑按钮左方图片
	 * @param drawable
	 */
	public void setEditBtLeftBackground(Drawable drawable) {
		// Intrinsic bounds size the drawable to its own width and height; the null arguments
		// remove any top, right or bottom drawable already set.
		saveTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}
	
	/**
	 * 显示刷新按钮并设置事件
	 * @param listener
	 */
	public void setRefreshBtClickListener(OnClickListener listener) {
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setOnClickListener(listener);
	}
}
