/*
 * Wraps one inflated list row and caches its child views by id, so an adapter looks each child up
 * once per row instead of on every bind. get either inflates a new row or recovers the holder
 * stored in a recycled row's tag. The setters find children through getView and return the holder,
 * and getBadge keeps one BadgeView per anchor view.
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;

public final class ViewHolder {

	private SparseArray<View> mViews;
	private HashMap<View, View> mBadge;
	private View mConvertView;

	public ViewHolder(Context context, ViewGroup parent, Integer layoutId, int position) {
		this.mViews = new SparseArray<View>();
		this.mBadge = new HashMap<View, View>();
		// The parent only supplies layout params here; with attachToRoot false the list, not this
		// call, adds the row.
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// setTag
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个ViewHolder对象
	 * 
	 * @param context
	 * @param convertView
	 * @param parent
	 * @param layoutId
	 * @param position
	 * @return
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// A recycled row is reused as it is, whatever layoutId is passed, so this suits adapters
		// with a single row layout; the tag must be the ViewHolder set by the constructor.
		return (ViewHolder) convertView.getTag();
	}

	/**
	 * 通过viewId获取控件
	 * 
	 * @param viewId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// On a cache miss the row is searched once and the result is remembered for later binds.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong type fails with ClassCastException at the
		// caller's assignment.
		return (T) view;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T getBadge(Context context, View anchor){
		View badge = mBadge.get(anchor);
		// A second call with the same anchor returns the badge made by the first call instead of
		// wrapping the anchor again.
		if(badge==null){
			badge = new BadgeView(context, anchor);
			mBadge.put(anchor, badge);
		}
		return (T) badge;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 设置TextView的值
	 * 
	 * @param viewId
	 * @param text
	 * @return
	 */
	public ViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		// Returning the holder lets calls chain, as in setText(a, x).setImageResource(b, r).
		return this;
	}
	
	public ViewHolder setText(int viewId, String text, int visibility) {
		TextView view = getView(viewId);
		view.setText(text);
		view.setVisibility(visibility);
		return this;
	}

	/**
	 * 设置imageView的图片
	 * 
	 * @param viewId
	 * @param resId
	 * @return
	 */
	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/**
	 * 设置imageView的图片
	 * 
	 * @param viewId
	 * @param bitmap
	 * @return
	 */
	public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}
	
	/**
	 * 预留的图片地址设置方法，当前不加载图片
	 * 
	 * @param viewId
	 * @param Url
	 * @return
	 */
	public ViewHolder setImageUrl(int viewId, String Url) {
		ImageView view = getView(viewId);
		return this;
	}
}
