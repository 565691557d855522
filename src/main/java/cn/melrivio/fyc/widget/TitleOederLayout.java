/*
 * A RelativeLayout title bar for an order page that caches five child views in onFinishInflate and
 * exposes setters that reveal and wire them. Unlike TitleLayout, it overrides setOnClickListener
 * so a listener given to the bar goes to the menu editor child. It adds setVisibility(boolean,
 * boolean), which toggles the save child and moves the menu editor's right margin to match. Every
 * setter with a body touches a cached child, so onFinishInflate must run before any of them.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

/**
 * 标题栏控件<br>
 * 
 * 
 */
public class TitleOederLayout extends RelativeLayout {

	/**
	 * All five children are null until onFinishInflate; as in TitleLayout, calling a setter before
	 * inflation throws NullPointerException.
	 */
	private TextView backIb = null;                 //返回

	private TextView saveTv = null;

	private ImageView shareIv = null;
	
	private TextView orderTv = null;
	
	private TextView menuEditorTv = null;

	/**
	 * {@link cn.melrivio.fyc.widget.TitleOederLayout TitleOederLayout}构造方法
	 * 
	 * @param context
	 */
	public TitleOederLayout(Context context) {
		super(context);
	}

	/**
	 * {@link cn.melrivio.fyc.widget.TitleOederLayout TitleOederLayout}构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public TitleOederLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		backIb = (TextView) findViewById(R.id.title_back_ib);
		saveTv = (TextView) findViewById(R.id.title_save_tv);
		orderTv = (TextView) findViewById(R.id.title_order_tv);
		// The parent of menu_editor_tv in the XML must be a LinearLayout, because
		// setVisibility(boolean, boolean) casts its layout params to LinearLayout.LayoutParams.
		menuEditorTv = (TextView)findViewById(R.id.menu_editor_tv);
		shareIv = (ImageView)findViewById(R.id.share_iv);
	}

	public void setTitle(CharSequence text) {
	}
	public void setOrder(CharSequence text) {
		// The order text view is revealed whenever text is set; nothing in this class hides it
		// again.
		orderTv.setVisibility(View.VISIBLE);
		orderTv.setText(text);
	}

	/**
	 * 设置后退按钮事件
	 * 
	 * @param listener
	 */
	public void setBackBtClickListener(OnClickListener listener) {
		backIb.setVisibility(View.VISIBLE);
		backIb.setOnClickListener(listener);
	}


	/**
	 * 设置menu_editor
	 * @param listener
	 */
	@Override
	public void setOnClickListener(OnClickListener listener){
		// The listener is attached to menuEditorTv instead of this layout, so it fires only for
		// taps on that child.
		menuEditorTv.setVisibility(View.VISIBLE);
		menuEditorTv.setOnClickListener(listener);
	}

	public void setSearchIvClickListener(OnClickListener listener){

	}

	public void setShareOnClickListener(OnClickListener listener){
		shareIv.setVisibility(View.VISIBLE);
		shareIv.setOnClickListener(listener);
	}
	/**
	 * 设置编辑按钮事件
	 * 
	 * @param listener
	 */
	public void setSaveBtClickListener(OnClickListener listener) {
		// Unlike the edit and refresh setters this leaves saveTv's visibility alone, so the
		// listener only matters once something else shows the view.
		saveTv.setOnClickListener(listener);
	}

	public void setMenuBtClickListener(OnClickListener listener) {
	}

	/**
	 * Overloads, rather than overrides, View.setVisibility(int); it never changes this layout's
	 * own visibility.
	 */
	public void setVisibility(boolean isNavgationMsg,boolean isUrl ){
		LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)menuEditorTv.getLayoutParams();
		// Only isNavgationMsg true with isUrl false shows saveTv and sets a 100 px right margin on
		// menuEditorTv; (true, true), (false, true) or (false, false) hide saveTv and use 30 px.
		// LayoutParams margins are raw pixels, not dp.
		if (isNavgationMsg&&!isUrl) {
			saveTv.setVisibility(View.VISIBLE);
			params.rightMargin=100;
		}else {
			saveTv.setVisibility(View.GONE);
			params.rightMargin=30;
		}
		// Assigning the params back requests a new layout; changing the margin field alone would
		// not re-lay out the view until something else did.
		menuEditorTv.setLayoutParams(params);
	}

	/**
	 * 显示编辑按钮并设置事件
	 * 
	 * @param listener
	 */
	public void setEditBtClickListener(OnClickListener listener) {
		// Save, edit and refresh setters all target saveTv, so the last listener set wins.
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setOnClickListener(listener);
	}

	/**
	 * 更改编辑按钮左方图片
	 * 
	 * @param resId
	 */
	public void setEditBtLeftBackgroundResource(int resId) {
		// Resolves the resource id to a drawable and delegates to the Drawable overload.
		setEditBtLeftBackground(getResources().getDrawable(resId));
	}

	public void setAddBtClickListener(OnClickListener listener) {

	}
	
	/**
	 * 更改编辑按钮前方文字
	 * 
	 * @param text
	 */
	public void setEditBtText(CharSequence text) {
		saveTv.setText(text);
	}

	/**
	 * 更改编辑按钮左方图片
	 * 
	 * @param drawable
	 */
	public void setEditBtLeftBackground(Drawable drawable) {
		// Places the drawable left of the text at its intrinsic size and clears any top, right or
		// bottom drawable.
		saveTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
	}

	/**
	 * 显示刷新按钮并设置事件
	 * 
	 * @param listener
	 */
	public void setRefreshBtClickListener(OnClickListener listener) {
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setOnClickListener(listener);
	}

	public void setCloseVisibility(boolean b){}

	public void setCloseBtClickListener(OnClickListener listener){

	}

	public String showEd(){
		return null;
	}
}
