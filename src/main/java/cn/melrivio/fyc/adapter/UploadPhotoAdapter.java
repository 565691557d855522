/*
 * Binds a list of CarPhoto slots to item views: a slot with an empty path shows an add-photo
 * placeholder, and a slot with a path loads a thumbnail through Universal Image Loader and shows a
 * delete button unless the list was submitted. addItemPhoto and removeItemPhoto never change the
 * list size; they only set or clear the path of an existing slot. Taps, long presses and delete
 * taps go to IItemOnClickListener with the slot and its position.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.util.ArrayList;

/**
 * 上传图片Adapter
 */
public class UploadPhotoAdapter extends
		ConvenAdapter<CarPhoto> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and used for every thumbnail: RGB_565, exact scaling, a stub
	 * image while loading, and memory plus disk caching.
	 */
	private DisplayImageOptions mOptions = null;

	/**
	 * May be null, in which case the click handlers below do nothing.
	 */
	private IItemOnClickListener mListener = null;
	// 是否已提交 true:隐藏删除按钮 false:显示删除按钮
	private boolean isSubmitted = false;

	/**
	 * 构造
	 */
	public UploadPhotoAdapter(Context mContext,
			ArrayList<CarPhoto> mLists, boolean isSubmitted,
			IItemOnClickListener listener) {
		super(mContext, mLists,
				R.layout.upload_photo_item);

		// Assigned only here, so the delete-button rule stays fixed for this adapter's lifetime.
		this.isSubmitted = isSubmitted;
		this.mListener = listener;

		// bitmap options
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 200;
		// Resetting this leaves inJustDecodeBounds false, so the options handed to the loader
		// decode pixels rather than only bounds.
		options.inJustDecodeBounds = false;

		// 初始化显示图片配置
		mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.mipmap.default_image_small)
				.decodingOptions(options).cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * Stores the caller's list by reference, not a copy; null becomes an empty list so later size
	 * and addAll calls work. The view is not refreshed here.
	 */
	public void setData(ArrayList<CarPhoto> lists) {
		if (lists == null) {
			mDatas = new ArrayList<CarPhoto>();
		} else {
			mDatas = lists;
		}
	}

	/**
	 * Null or empty input is ignored; otherwise items are appended to the stored list, which after
	 * setData is the caller's own list, so that list grows too.
	 */
	public void addData(ArrayList<CarPhoto> lists) {
		if (lists == null || lists.size() < 1) {
			return;
		}

		mDatas.addAll(lists);
	}

	/**
	 * Shallow copy: changing the returned list's size leaves the adapter alone, but edits to its
	 * CarPhoto objects show up in the adapter.
	 */
	public ArrayList<CarPhoto> getData() {
		ArrayList<CarPhoto> mLists = new ArrayList<CarPhoto>();
		for (CarPhoto item : mDatas) {
			mLists.add(item);
		}
		return mLists;
	}

	/**
	 * 添加图片
	 * 
	 * @param index
	 *            相对位置
	 * @param path
	 *            文件路径(本地路径或网络路径)
	 */
	public void addItemPhoto(int index, String path) {

		// Out-of-range indexes are silently ignored, e.g. index 3 on a three-slot list does
		// nothing.
		if (0 <= index && index < mDatas.size()) {
			CarPhoto temp = mDatas.get(index);
			temp.setPath(path);
		}
	}

	/**
	 * 删除图片
	 * 
	 * @param index
	 *            相对位置
	 */
	public void removeItemPhoto(int index) {
		if (0 <= index && index < mDatas.size()) {
			CarPhoto temp = mDatas.get(index);
			// An empty path makes convert show the add-photo placeholder and hide the delete
			// button again.
			temp.setPath("");
		}
	}

	public void clearCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
	}

	@Override
	public void convert(ViewHolder helper, final CarPhoto item, final int position,
			ViewGroup parent) {

		// Binds only when position equals the number of children the parent already holds; other
		// calls leave the view as it is.
		if (parent.getChildCount() == position) {

			ImageView photoView = helper.getView(R.id.upload_photo_iv);
			TextView deleteView = helper
					.getView(R.id.upload_photo_delete_tv);
			TextView photoNameTV = helper.getView(R.id.upload_photo_tv);
			photoNameTV.setText(item.getStrPos());

			// 图片
			if (TextUtils.isEmpty(item.getPath())) {
				photoView.setBackgroundResource(R.drawable.add_photo_bg);
				photoView.setImageDrawable(null);
				// 删除按钮
				deleteView.setVisibility(View.GONE);

			} else {
				deleteView.setVisibility(View.VISIBLE);

				String imageUriStr = item.getPath();
				// 是否为本地path
				if (Utils.IsLocalFilePath(imageUriStr)) {
					imageUriStr = Uri.fromFile(new File(imageUriStr))
							.toString();
				} else {
					// Remote URLs are switched to a smaller thumbnail size: with Utils.CONSTANT
					// present "!1024" becomes "!350x260", otherwise "_1024-1024_9_0_0" becomes
					// "_350-260_9_0_0"; a URL with neither pattern is loaded unchanged.
					if (imageUriStr.indexOf(Utils.CONSTANT) != -1) {
						imageUriStr = imageUriStr.replace("!1024", "!350x260");
					} else {
						imageUriStr = imageUriStr.replace("_1024-1024_9_0_0",
								"_350-260_9_0_0");
					}
				}

				photoView.setBackgroundResource(R.drawable.photo_bg_check);
				mImageLoader.displayImage(imageUriStr, photoView, mOptions,
						null);
			}

			// 提交后无法删除图片
			if (isSubmitted) {
				// Overrides the visibility set above, so submitted lists never offer deletion,
				// even for filled slots.
				deleteView.setVisibility(View.GONE);
			}
			
			// The position is kept in the tag and read back in each handler, while the slot itself
			// is captured by the closures.
			photoView.setTag(position);
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Object posObj = v.getTag();
					if (null != posObj && posObj instanceof Integer) {
						int itemPos = Integer.valueOf(v.getTag().toString());

						if (null != item && mListener != null) {
							mListener.onPhotoClick(item, itemPos);
						}
					}
				}
			});
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Object posObj = v.getTag();
					if (null != posObj && posObj instanceof Integer) {
						int itemPos = Integer.valueOf(v.getTag().toString());

						if (null != item && mListener != null) {
							mListener.onPhotoLongClick(item, itemPos);
						}
					}
					// Returning true consumes the long press, so a plain click does not also fire
					// after it.
					return true;
				}
			});

			deleteView.setTag(position);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object posObj = v.getTag();
					if (null != posObj && posObj instanceof Integer) {
						int itemPos = Integer.valueOf(v.getTag().toString());

						// 删除图片
						if (null != item && mListener != null) {
							mListener.onDeletePhotoClick(item, itemPos);
						}
					}
				}
			});

		}

	}

	/**
	 * 回调
	 */
	public interface IItemOnClickListener {

		/**
		 * positon receives the position stored in the tapped view's tag.
		 */
		void onDeletePhotoClick(CarPhoto photo, int positon);

		void onPhotoClick(CarPhoto photo, int positon);

		void onPhotoLongClick(CarPhoto photo, int positon);
	}
}
