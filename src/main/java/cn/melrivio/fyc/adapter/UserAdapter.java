/*
 * Shows each User's real name in the item's text view and, when a listener is given, reports taps
 * on that text with the item's position.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.User;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends ConvenAdapter<User> {
	
	private OnClickItemListener onClickItemListener = null;
	private List<User> datas = new ArrayList<User>();

	/**
	 * 构造
	 */
	
	public UserAdapter(Context mContext, List<User> mLists, int item_res,OnClickItemListener onClickItemListener) {
		super(mContext, mLists, item_res);
		// Holds the same list object passed to the superclass, not a copy.
		this.datas = mLists;
		this.onClickItemListener = onClickItemListener;
	}

	@Override
	public void convert(ViewHolder helper, final User item, final int position,
			ViewGroup parent) {
		TextView tvBack = helper.getView(R.id.tv_user_back);
		tvBack.setText(item.getRealName());
		
		// With no listener, no click handler is attached, so the name cannot be tapped.
		if(onClickItemListener!=null){
			tvBack.setTag(position);
			tvBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object mObj = v.getTag();
					if(null != mObj && mObj instanceof Integer){
						// The tag was set to the Integer position just above, so this parses back
						// the same position.
						int pos = Integer.valueOf(v.getTag().toString());
						if(null != onClickItemListener){
							onClickItemListener.ItemOnClick(pos);
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * 用户委托
	 *
	 */
	public interface OnClickItemListener{
		void ItemOnClick(int position);
	}
}
