/*
 * Renders a fixed four-row menu from Map items, choosing each row's label key by position: 0 reads
 * "draft", 1 "submit", 2 "compelete" and 3 "upgrade". Rows 0 to 2 also show the item's "count"
 * value, while row 3 turns the number view into a small 12 by 12 icon. Taps on a row's layout
 * report its position to OnItemClickListener.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 用户任务列表
 */
public class UserTaskAdapter extends ConvenAdapter<Map>{
	
	private OnItemClickListener onItemClickListener = null;
	private Context mContext;

	public UserTaskAdapter(Context context, List<Map> lists, int item_res,OnItemClickListener onItemClickListener) {
		super(context, lists, item_res);
		this.onItemClickListener = onItemClickListener;
		this.mContext = context;
	}
	@Override
	public void convert(ViewHolder holder, Map item, final int position,
			ViewGroup parent) {
		TextView drafts = holder.getView(R.id.usertask_item_tv);//获取item布局id
		LinearLayout layout = holder.getView(R.id.usertask_item_layout);//获取item布局id
		TextView numv = holder.getView(R.id.usertask_item_num);
		// Each map must hold its row's key, plus "count" for rows 0 to 2, or get returns null and
		// toString throws; positions above 3 set no text.
		if(position == 0){
			drafts.setText(item.get("draft").toString());
			numv.setText(item.get("count").toString());
		}
		if(position == 1){
			drafts.setText(item.get("submit").toString());
			numv.setText(item.get("count").toString());
		}
		if(position == 2){
			drafts.setText(item.get("compelete").toString());
			numv.setText(item.get("count").toString());
		}
		if(position == 3){
			drafts.setText(item.get("upgrade").toString());
			// Sizes are in pixels, so the badge stays 12 by 12 pixels whatever the screen density.
			numv.setHeight(12);
			numv.setWidth(12);
			numv.setBackgroundResource(R.drawable.about_pic_upgrade_selector);
		}
		// With no listener no handler is attached, so rows cannot be tapped.
		if(onItemClickListener != null){
			layout.setTag(position);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object posObj = v.getTag();
					if(null != posObj && posObj instanceof Integer){
						int pos = Integer.valueOf(posObj.toString());
						if(null != onItemClickListener){
							onItemClickListener.OnItemClick(pos);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 用户委托
	 */
	public interface OnItemClickListener {
		void OnItemClick(int position);
	}
}
