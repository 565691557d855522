/*
 * Builds a grid of menu cells from an array of titles and a parallel list of image resource ids,
 * each cell showing an icon and title. Cells are recycled through a holder kept in the view tag,
 * and taps report the title and index to InitialItemOnClickListener. The title array sets the
 * count, so pic must hold at least as many entries as mMenu or binding throws
 * IndexOutOfBoundsException.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

import java.util.List;

public class InitialAdapter extends BaseAdapter{
	private Context mContext=null;
	private LayoutInflater mInflater=null;
	private String[] mMenu=null;
    private List<Integer> pic;
	private InitialItemOnClickListener mItemOnClickListener=null;
	
	public InitialAdapter(Context context, String[] menu, List<Integer> pic,InitialItemOnClickListener mItemOnClickListener) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mItemOnClickListener=mItemOnClickListener;
		this.mMenu = menu;
        this.pic = pic;
	}
	
	public interface InitialItemOnClickListener{
		public void onClick(String title,int n);
	}
	@Override
	public int getCount() {
		// The count comes from the titles alone.
		return mMenu.length;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		if(position < mMenu.length){
			return mMenu[position];
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new view is inflated and its children looked up once; a recycled view reuses the
		// holder saved in its tag, avoiding repeated findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.initial_gridview_item,null);
			holder.menuLl = (LinearLayout) convertView.findViewById(R.id.inital_linear);
			holder.menuTv=(TextView)convertView.findViewById(R.id.inital_menuTv);
			holder.menuIv=(ImageView)convertView.findViewById(R.id.inital_menuIv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

        holder.menuIv.setImageResource(pic.get(position));
		holder.menuTv.setText(mMenu[position]);
		if(mItemOnClickListener != null){
			// The index is kept in the tag and read back at click time, so a recycled cell reports
			// its current position.
			holder.menuLl.setTag(position);
			holder.menuLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object obj = view.getTag();
					if (obj != null && (obj instanceof Integer)) {
						int n = Integer.valueOf(view.getTag().toString());
						if (mItemOnClickListener != null) {
							mItemOnClickListener.onClick(mMenu[n], n);
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the three child views of one cell.
	 */
	public class ViewHolder{
		ImageView menuIv;
		LinearLayout menuLl;
		TextView menuTv;
	}
}
