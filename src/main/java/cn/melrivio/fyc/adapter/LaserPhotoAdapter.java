/*
 * Displays a grid of CarPhoto slots, loading each slot's image through Universal Image Loader and
 * offering click, long-press and delete callbacks. Slots with a path show the image and a delete
 * label; empty slots show an add-photo background. Local paths become file URIs, while remote
 * paths are rewritten to a smaller size variant before loading. The isDraft flag given to the
 * constructor hides every delete label, and addItemPhoto and removeItemPhoto set or clear one
 * slot's path and refresh.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.util.ViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 激光拍摄适配器
 * 
 * */
public class LaserPhotoAdapter extends ConvenAdapter<CarPhoto> implements AbsListView.OnScrollListener{
	/**
	 * Shared loader singleton; the options built in the constructor are reused for every slot.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;
	private IItemOnClickListener mListener = null;
	private boolean isSubmitted = false;

	/**
	 * 圖片適配器
	 * @param isDraft 为true时不显示删除按钮
	 * */
	public LaserPhotoAdapter(Context mContext, ArrayList<CarPhoto> datas, Boolean isDraft, IItemOnClickListener mListener) {
		super(mContext, datas, R.layout.upload_photo_item);
		this.mListener = mListener;
		// Stored as isSubmitted; when true, delete labels stay hidden even on slots that have a
		// photo.
		isSubmitted = isDraft;
		
		// RGB_565 uses half the memory per pixel of ARGB_8888; images are cached in memory and on
		// disk, the stub shows while loading, and loading starts after 100 ms.
		mOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showStubImage(R.mipmap.default_image_small)
		.cacheOnDisc()
		.cacheInMemory()
		.delayBeforeLoading(100)
		.build();
	}
	
	@Override
	public void convert(ViewHolder holder,final CarPhoto item, final int position, ViewGroup parent) {
		final ImageView photoIv = (ImageView) holder.getView(R.id.upload_photo_iv);
		final TextView deleteTv = (TextView) holder.getView(R.id.upload_photo_delete_tv);
		TextView defaultTv = (TextView) holder.getView(R.id.upload_photo_tv);
		defaultTv.setText(item.getStrPos());
		if (!TextUtils.isEmpty(item.getPath())) {
			deleteTv.setVisibility(View.VISIBLE);
			String url = item.getPath();
			if (Utils.IsLocalFilePath(url)) {
				// Local paths are turned into file URIs, the form the loader uses for disk files.
				url = Uri.fromFile(new File(url)).toString();
			}else{
				// E.g. a path ending _1024-1024_9_0_0.jpg becomes _350-260_9_0_0.jpg; a path
				// without that token is loaded unchanged.
				url=item.getPath().replace("_1024-1024_9_0_0","_350-260_9_0_0");
			}
			photoIv.setBackgroundResource(R.drawable.btn_bg_d);
			photoIv.setTag(url);
			mImageLoader.displayImage(url, photoIv, mOptions, null);
			
		}else{
			photoIv.setBackgroundResource(R.drawable.add_photo_bg);
			photoIv.setImageDrawable(null);
			deleteTv.setVisibility(View.GONE);
		}
		
		
		// Runs after the path branch so it overrides the visible state set there.
		if (isSubmitted) {
			deleteTv.setVisibility(View.GONE);
		}
		
		
		// The position tag replaces the URL tag set above, and all three handlers read it back;
		// item itself is captured per bind.
		photoIv.setTag(position);
		photoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				if (obj != null && obj instanceof Integer) {
					int i = Integer.valueOf(v.getTag().toString());
					if (item != null && mListener != null) {
						mListener.onPhotoClick(item, i);
					}
				}
			}
		});
		photoIv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Object obj = v.getTag();
				if (obj != null && obj instanceof Integer) {
					int i = Integer.valueOf(v.getTag().toString());
					if (item != null && mListener != null) {
						mListener.onPhotoLongClick(item, i);;
					}
				}
				// Returning true consumes the long press so no normal click follows it.
				return true;
			}
		});
		deleteTv.setTag(position);
		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				if (obj != null && obj instanceof Integer) {
					int i = Integer.valueOf(v.getTag().toString());
					if (item != null && mListener != null) {
						mListener.onDeletePhotoClick(item, i);
					}
				}
			}
		});
	}
	
	/**
	 * Swaps the list reference when non-null; a null argument keeps the current data and triggers
	 * no refresh.
	 */
	public void setData(ArrayList<CarPhoto> datas){
		if (datas == null) {
			new ArrayList<CarPhoto>();
		}else {
			this.mDatas=datas;
			notifyDataSetChanged();
		}
	}
	
	/**追加适配器数据*/
	public void addData(ArrayList<CarPhoto> datas){
		// Null or empty input is ignored.
		if (datas == null || datas.size() < 1) {
			return;
		}
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}
	
	/**获取适配器内数据的副本*/
	public ArrayList<CarPhoto> getData(){
		// The copy is shallow: the CarPhoto objects are shared, so editing one alters the
		// adapter's row, while adding or removing entries does not.
		ArrayList<CarPhoto> datas=new ArrayList<CarPhoto>();
		for (CarPhoto carPhoto : mDatas) {
			datas.add(carPhoto);
		}
		return datas;
	}
	
    /**
     * 设置数据源中某一项的图片路径
     */
    public void addItemPhoto(int index, String path) {
    	// Out-of-range indexes are ignored silently.
    	if (index < 0 || index >= mDatas.size()) {
			return;
		}
    	mDatas.get(index).setPath(path);
        notifyDataSetChanged();
    }
    
    /**
     * 清除数据源中某一项的图片路径
     */
    public void removeItemPhoto(int index) {
    	if (index < 0 || index >= mDatas.size()) {
			return;
		}
    	// An empty path makes the slot render as the add-photo placeholder on the next bind.
    	mDatas.get(index).setPath("");
        notifyDataSetChanged();
    }
    
	/**
	 * 适配器 条目回调监听
	 * */
	public interface IItemOnClickListener{
		void onPhotoClick(CarPhoto value, int i);
		void onDeletePhotoClick(CarPhoto value, int i);
		void onPhotoLongClick(CarPhoto value, int i);
	}
	
    
	/**
	 * Clears the singleton loader's memory and disk caches, then rebinds so visible images load
	 * again.
	 */
	public void clearCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
		notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		PauseOnScrollListener listener = new PauseOnScrollListener(mImageLoader, true, true); 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
