/*
 * Supplies the rows of a left-side index list. Each row shows one string from datas, a left icon
 * picked by the matching flag in compeleteTip, and highlight colors when its position equals
 * selectPosition. The constructor builds a ColorStateList from an XML resource. getView either
 * inflates a row or reuses one, then resets the icon, text and colors on every call. Callers move
 * the highlight with setSelectPosition and must refresh the list themselves, because the setter
 * only stores the value.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 左边tab item 点击后选择的名称
 */
public class LeftIndexListAdapter extends BaseAdapter {
	private Context context = null;
	private List<String> datas = new ArrayList<String>();
	/**
	 * May be null or shorter than datas. Rows with no true flag get the incomplete icon, and a
	 * null list leaves the icon untouched.
	 */
	private ArrayList<Boolean> compeleteTip = new ArrayList<Boolean>();
	private LayoutInflater inflater = null;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectPosition is called.
	 */
	private int selectPosition = -1;
	private XmlPullParser xrp = null;
	private ColorStateList csl = null;

	public LeftIndexListAdapter(Context context, List<String> datas,
			ArrayList<Boolean> compeleteTip) {
		this.context = context;
		this.datas = datas;
		this.compeleteTip = compeleteTip;
		this.inflater = LayoutInflater.from(context);
		// Loading the color list can throw. The failure is only printed, which leaves xrp and csl
		// null while the adapter still works.
		try {
			xrp = context.getResources().getXml(R.xml.left_index_tv_msg_color);
			csl = ColorStateList.createFromXml(context.getResources(), xrp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing. Negative positions are not
		// checked.
		if (position < datas.size()) {
			return datas.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A fresh row caches its views in a ViewHolder stored as the view's tag, so recycled rows
		// read the holder back instead of searching again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.left_index_item, null);
			viewHolder.msgTv = (TextView) convertView.findViewById(R.id.left_index_item_msg_tv);
			viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.left_index_item_layout);
			if (compeleteTip != null) {
				// The size check covers a flag list shorter than datas. For example, with 2 flags,
				// position 3 takes the incomplete-icon branch.
				if (position < compeleteTip.size()&& compeleteTip.get(position)) {
					Drawable leftDrawable = context.getResources().getDrawable(R.mipmap.compeletetip);
					// setCompoundDrawables draws nothing unless the drawable already has bounds,
					// so setBounds must run first.
					leftDrawable.setBounds(0, 0,leftDrawable.getMinimumHeight(),leftDrawable.getIntrinsicWidth());
					viewHolder.msgTv.setCompoundDrawables(leftDrawable, null, null, null);
				} else {
					Drawable leftDrawable = context.getResources().getDrawable(R.mipmap.nocompeletetip);
					leftDrawable.setBounds(0, 0,leftDrawable.getMinimumHeight(),leftDrawable.getIntrinsicWidth());
					viewHolder.msgTv.setCompoundDrawables(leftDrawable, null, null, null);
				}
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Recycled rows still show the icon of the position they held before, so the icon is
			// decided again here.
			if (compeleteTip != null) {
				if (position < compeleteTip.size()&& compeleteTip.get(position)) {
					Drawable leftDrawable = context.getResources().getDrawable(R.mipmap.compeletetip);
					leftDrawable.setBounds(0, 0,leftDrawable.getMinimumHeight(),leftDrawable.getIntrinsicWidth());
					viewHolder.msgTv.setCompoundDrawables(leftDrawable, null, null, null);
				} else {
					Drawable leftDrawable = context.getResources().getDrawable(R.mipmap.nocompeletetip);
					leftDrawable.setBounds(0, 0,leftDrawable.getMinimumHeight(),leftDrawable.getIntrinsicWidth());
					viewHolder.msgTv.setCompoundDrawables(leftDrawable, null, null, null);
				}
			}
		}
		// Unlike getItem, this get is unchecked, so position must be below getCount.
		String msg = datas.get(position);
		viewHolder.msgTv.setText(msg);
		// Both branches set text and background colors, so a recycled row never keeps an earlier
		// highlight.
		if (position == selectPosition) {
			viewHolder.msgTv.setTextColor(Color.parseColor("#ffffffff"));
			viewHolder.mLayout.setBackgroundColor(Color.parseColor("#5093e1"));
		} else {
			viewHolder.mLayout.setBackgroundColor(Color.parseColor("#eef0f6"));
			viewHolder.msgTv.setTextColor(Color.parseColor("#ff000000"));
		}
		return convertView;
	}

	/**
	 * Caches the views found once per inflated row, so later getView calls skip findViewById.
	 */
	private final class ViewHolder {
		public TextView msgTv = null;
		public ImageView arrow = null;
		private LinearLayout mLayout = null;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

}
