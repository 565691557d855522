/*
 * Shows one grid of photos per car model, grouped under sticky headers by each model's header tag.
 * Each bind builds a new UploadPhotoAdapter for the row's photo list. Photo taps and delete taps
 * are forwarded to PhotoItemOnClickListener with the row position added, while long presses are
 * forwarded without it. The adapter field keeps only the grid adapter from the most recent bind,
 * and count and clearCache act on that one.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.CarModel;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.widget.MaintenGridView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CarPhotoAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private ArrayList<CarModel> mArrayData = new ArrayList<CarModel>();
	private Context mContext = null;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private UploadPhotoAdapter adapter;
	private PhotoItemOnClickListener mListener;
	/**
	 * Passed to every grid adapter created in getView.
	 */
	private boolean isSubmitted = false;

	public CarPhotoAdapter(Context context, ArrayList<CarModel> models,
			boolean isSubmitted, PhotoItemOnClickListener listener) {
		this.mContext = context;
		this.mArrayData = models;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mListener = listener;
		this.isSubmitted = isSubmitted;
	}

	@Override
	public int getCount() {
		return mArrayData.size();
	}

	/**
	 * Counts the items of the grid bound last, not the number of car models.
	 */
	public int count() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		if (position < mArrayData.size()) {
			return mArrayData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<CarModel> getData() {
		return mArrayData;
	}

	/**
	 * A null list leaves the current data in place. On a tablet the new list is stored without
	 * notifyDataSetChanged, so the caller has to refresh the list itself.
	 */
	public void setData(ArrayList<CarModel> models) {
		ArrayList<CarModel> tempArrayList = null;
		if (models == null) {
			tempArrayList = new ArrayList<CarModel>();
		} else {
			mArrayData = models;
			if (!isTablet()) {
				notifyDataSetChanged();
			}
		}
	}

	private boolean isTablet() {
		// True for large and extra-large screens: the size bits of screenLayout are compared
		// against SCREENLAYOUT_SIZE_LARGE.
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.carphoto_item, parent,
					false);
			holder.gv = (MaintenGridView) convertView
					.findViewById(R.id.test_gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarModel carModel = (CarModel) getItem(position);
		// A new grid adapter is created on every bind, even for a recycled row. The row position
		// is captured as final for the click and delete callbacks.
		adapter = new UploadPhotoAdapter(mContext, carModel.getCarPhotos(),
				isSubmitted, new UploadPhotoAdapter.IItemOnClickListener() {
					@Override
					public void onPhotoLongClick(CarPhoto photo, int index) {
						if (mListener != null) {
							mListener.onPhotoLongClick(photo, index);
						}
					}

					@Override
					public void onPhotoClick(CarPhoto photo, int index) {
						if (mListener != null) {
							mListener.onPhotoClick(photo, position, index);
						}
					}

					@Override
					public void onDeletePhotoClick(CarPhoto photo, int index) {
						if (mListener != null) {
							mListener.onDeletePhotoClick(photo, position, index);
						}
					}
				});
		holder.gv.setAdapter(adapter);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.photo_layout, parent,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		if (position < mArrayData.size()) {
			String title = mArrayData.get(position).getHeaderName();
			holder.title.setText(title);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Adjacent models with the same header tag share one header.
		return mArrayData.get(position).getHeaderTag();
	}

	class ViewHolder {
		MaintenGridView gv;
	}

	class HeaderViewHolder {
		TextView title;
	}

	/**
	 * Clears the cache of the last-bound grid adapter. Notifying then rebinds the rows, which
	 * creates fresh grid adapters.
	 */
	public void clearCache() {
		adapter.clearCache();
		notifyDataSetChanged();
	}

	public interface PhotoItemOnClickListener {
		void onPhotoClick(CarPhoto photo, int position, int index);
		void onPhotoLongClick(CarPhoto photo, int index);
		void onDeletePhotoClick(CarPhoto photo, int position, int index);
	}

}
