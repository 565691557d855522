/*
 * Shows car information as rows of two title and content pairs, grouped under sticky headers. Rows
 * with equal header tags share one header, whose text comes from the header name of the row passed
 * to getHeaderView. The list is held by reference and replaced through setItemData, which also
 * triggers a redraw.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.CarInfoModel;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class CarInfoAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	private List<CarInfoModel> datas;
	private LayoutInflater inflater;
	private Context context;
	private boolean mIsSubmitted = false;
	public CarInfoAdapter(Context context,List<CarInfoModel> datas,boolean isSubmitted) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.datas = datas;
		this.mIsSubmitted = isSubmitted;
	}
	
	/**
	 * Null is ignored. The old list is cleared before the new one is swapped in, so a caller still
	 * holding the old list sees it emptied. Passing the same list back keeps its rows and just
	 * refreshes.
	 */
	public void setItemData(List<CarInfoModel> datas){
		if(datas!=null){
			if(this.datas!=datas)
			this.datas.clear();
			this.datas=datas;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		if(position<datas.size())
		return datas.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once. Recycled rows reuse the ViewHolder in the tag and have all
		// four texts overwritten below, so no text from an earlier row remains.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_info_popup_item, parent, false);
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_car_info_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content_car_info_tv);

			holder.title2Tv = (TextView) convertView.findViewById(R.id.title_sencond_tv);
			holder.content2Tv = (TextView) convertView.findViewById(R.id.content_car_info2_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		CarInfoModel model = datas.get(position);
		holder.titleTv.setText(model.getTitle());
		holder.contentTv.setText(model.getKey());
		holder.content2Tv.setText(model.getKey2());
		holder.title2Tv.setText(model.getTitle2());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if(convertView==null){
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.car_info_title_layout, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		}else{
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The title is set only for positions inside the list. Otherwise a recycled header keeps
		// its old text.
		if (position<datas.size()) {
			String title = datas.get(position).getHeaderName();
			holder.title.setText(title);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// StickyListHeaders groups adjacent rows with the same id under one header, so rows of a
		// group must sit next to each other to share it.
		return datas.get(position).getHeaderTag();

	}
	
	class ViewHolder{
		TextView titleTv;
		TextView contentTv;

		TextView title2Tv;
		TextView content2Tv;
	}
	class HeaderViewHolder{
		TextView title;
	}
}
