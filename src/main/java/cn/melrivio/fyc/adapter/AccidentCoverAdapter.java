/*
 * Shows a list of Covertion inspection items as cover_item rows, each with a title, a result
 * selector and, for some results, a photo thumbnail with a count badge and an add-photo button.
 * Taps are passed to the IItemOnClickListener given at construction. Once the list is submitted,
 * the result selector is disabled and the add button gets no click handler. updateItemImages and
 * addItemPhoto change an item's photo list in place, then call updateItem, which redraws just that
 * row if it is on screen instead of refreshing the whole adapter. Images load through the shared
 * ImageLoader singleton, and a static listener fades each URI in only on its first display.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Covertion;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.util.ViewHolder;
import cn.melrivio.fyc.widget.NewTextView;
import cn.melrivio.fyc.widget.RoundAngleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 覆盖件检测项适配器
 */
public class AccidentCoverAdapter extends ConvenAdapter<Covertion> {
	// 图片加载
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and reused by every displayImage call in convert and
	 * updateItem.
	 */
	private DisplayImageOptions mOptions = null;
	// 动画效果
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * updateItem finds a row's current child view here, so this must be the ListView the adapter
	 * is attached to.
	 */
	private ListView mListView = null;
	// item点击回调
	private IItemOnClickListener mItemOnClickListener = null;
	// 是否已提交
	private boolean mIsSubmitted = false;
	// 图标索引
	private int mOkDrawableIndex = 1;

	/**
	 * drawableIndex is passed to every setSelectItem call as the icon index. isSubmitted is fixed
	 * for the adapter's lifetime and controls whether rows accept edits.
	 */
	public AccidentCoverAdapter(Context context, ListView listView, ArrayList<Covertion> data, int drawableIndex, IItemOnClickListener listener, boolean isSubmitted) {
		super(context, data, R.layout.cover_item);
		BitmapFactory.Options decodingOpts = new BitmapFactory.Options();
		decodingOpts.inJustDecodeBounds = true;
		decodingOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		decodingOpts.inInputShareable = true;
		decodingOpts.inPurgeable = true;
		decodingOpts.inInputShareable = true;
		decodingOpts.inSampleSize = 120;
		decodingOpts.inJustDecodeBounds = false;
		mItemOnClickListener = listener;
		mIsSubmitted = isSubmitted;
		mOkDrawableIndex = drawableIndex;
		mListView = listView;
		// The stub image shows while the real one loads after a 100 ms delay, and results are
		// cached in both memory and disk so a recycled row can show its image again without a new
		// fetch.
		mOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.mipmap.default_image_small).cacheInMemory().cacheOnDisc().decodingOptions(decodingOpts).delayBeforeLoading(100).build();
	}

	/**
	 * Returns the inherited field itself, so changes made through it show up only after a redraw.
	 */
	public List<Covertion> getData() {
		return mDatas;
	}

	/**
	 * Replaces the photo list at position with images, in order, and returns true. Nothing changes
	 * and false is returned if position is out of range or images is null. An empty array clears
	 * the list, so the row's photo frame is hidden. For example, {"a","b"} at position 1 gives
	 * list [a,b] and a badge of 2.
	 */
	public boolean updateItemImages(int position, String[] images) {
		boolean isValid = false;
		if (position >= 0 && position < mDatas.size()) {
			if (images != null) {
				isValid = true;
				mDatas.get(position).getImageList().clear();
				for (int i = 0; i < images.length; i++) {
					mDatas.get(position).getImageList().add(images[i]);
				}
				updateItem(position);
			}
		}
		return isValid;
	}

	// 重写此方法可以自定义视图
	@Override
	public void convert(ViewHolder holder, final Covertion item, final int position, final ViewGroup parent) {
		// The same view lookups and binding steps are repeated in updateItem, so a change to the
		// row layout or rules must be made in both places.
		TextView titleTv = (TextView) holder.getView(R.id.cover_item_title_tv);
		NewTextView resultTv = (NewTextView) holder.getView(R.id.cover_item_result_tv);
		LinearLayout photoContainer = (LinearLayout) holder.getView(R.id.cover_item_photo_container);
		FrameLayout photoFl = (FrameLayout) holder.getView(R.id.cover_item_photo_fl);
		RoundAngleImageView photoIv = (RoundAngleImageView) holder.getView(R.id.cover_item_photo_iv);
		ImageView addIv = (ImageView) holder.getView(R.id.cover_item_add_photo_iv);
		// The badge is fetched through the holder for the photo frame, and its position, margin
		// and colour are reapplied on every bind.
		BadgeView badge = (BadgeView) holder.getBadge(mContext, photoFl);
		badge.setBadgePosition(2);
		badge.setBadgeMargin(0, 0);
		badge.setBadgeBackgroundColor(mContext.getResources().getColor(R.color.tanl3));

		titleTv.setText(item.getTitle());
		resultTv.setMinWidth(160);

		if (!mIsSubmitted) {
			resultTv.setEnabled(true);
			// The tag is checked in the click handler below. The item and position themselves come
			// from the captured finals.
			resultTv.setTag(position);
			resultTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null && (v.getTag() instanceof Integer)) {
						if (mItemOnClickListener != null)
							mItemOnClickListener.onClick(item, position);
					}
				}
			});
		} else {
			resultTv.setEnabled(false);
		}

		// Stored values 5 to 8 become selector entries 3 to 6, and other values pass through
		// unchanged. For example, a value of 7 selects entry 5, and 2 selects entry 2.
		int resultIndex = item.getIntValue();
		if (item.getIntValue() == 5)
			resultIndex = 3;
		else if (item.getIntValue() == 6)
			resultIndex = 4;
		else if (item.getIntValue() == 7)
			resultIndex = 5;
		else if (item.getIntValue() == 8)
			resultIndex = 6;

		// Rows 2, 3 and 10 use the fix entries array, so this choice depends on the order of items
		// in the list.
		if (position == 2 || position == 3 || position == 10) {
			resultTv.setSelectItem(R.array.cover_select_entries_fix, resultIndex, mOkDrawableIndex);
		} else {
			resultTv.setSelectItem(R.array.cover_select_entries, resultIndex, mOkDrawableIndex);
		}

		// The badge is hidden first so a recycled row does not keep the previous item's count.
		badge.hide();
		// The photo area is shown only for values above 1. Otherwise INVISIBLE keeps its space, so
		// row height stays the same.
		if (item.getIntValue() > 1) {
			int imageCount = item.getImageList().size();
			photoContainer.setVisibility(View.VISIBLE);
			if (imageCount == 0) {
				photoFl.setVisibility(View.GONE);
			} else {
				// Only the first photo is shown, and the badge gives the total count.
				String photoPath = item.getImageList().get(0);
				// Local paths are turned into file URIs for the image loader.
				if (Utils.IsLocalFilePath(photoPath)) {
					File file = new File(photoPath);
					photoPath = Uri.fromFile(file).toString();
				} else {
					// 远程图片使用缩略图地址
					if (photoPath.indexOf(Utils.CONSTANT) != -1) {
						// A remote URL is swapped to its 72-pixel variant. For example,
						// "x_1024-1024_9_0_0.jpg" becomes "x_72-72_9_0_0.jpg", and "y!1024"
						// becomes "y!72" when the URL contains Utils.CONSTANT.
						photoPath = photoPath.replace("!1024", "!72");
					} else {
						photoPath = photoPath.replace("_1024-1024_9_0_0", "_72-72_9_0_0");
					}
				}
				photoIv.setTag(photoPath);
				mImageLoader.displayImage(photoPath, photoIv, mOptions, mAnimateFirstListener);
				badge.setText("" + imageCount);
				badge.show();
				photoFl.setVisibility(View.VISIBLE);
			}
		} else {
			photoContainer.setVisibility(View.INVISIBLE);
		}

		// Tapping the frame sends the item's whole photo list as an array, plus its title and row
		// index. mDatas must still be set when the tap happens.
		photoFl.setTag(position);
		photoFl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				if (obj != null && obj instanceof Integer) {
					int index = Integer.valueOf(v.getTag().toString());
					if (item != null && mItemOnClickListener != null && mDatas.get(index) != null && mDatas.get(index).getImageList() != null) {
						List<String> imageList = item.getImageList();
						String[] imgLists = imageList.toArray(new String[imageList.size()]);
						mItemOnClickListener.onPhotoClick(imgLists, item.getTitle(), index);
					}
				}
			}
		});

		addIv.setTag(position);
		// The handler is set only before submission.
		if (!mIsSubmitted) {
			addIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj = v.getTag();
					if (obj != null && obj instanceof Integer) {
						int index = Integer.valueOf(v.getTag().toString());
						if (item != null && mItemOnClickListener != null) {
							mItemOnClickListener.onAddPhotoClick(item, index);
						}
					}
				}
			});
		}
	}

	/**
	 * Appends one photo and redraws the row. An out-of-range position is ignored, and duplicates
	 * are allowed.
	 */
	public void addItemPhoto(int position, String photo) {
		if (position >= 0 && position < mDatas.size()) {
			mDatas.get(position).getImageList().add(photo);
			updateItem(position);
		}
	}

	/**
	 * After this call, updateItem returns at once.
	 */
	public void clear() {
		mDatas = null;
	}

	/**
	 * Both caches belong to the ImageLoader singleton, so this clears images for every user of it
	 * in the app.
	 */
	public void clearCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
	}

	/**
	 * The row's child is found by subtracting the first visible position. For example, position 12
	 * with the first visible row at 10 gives child 2. An off-screen row has no child and is
	 * skipped; convert rebinds it when it scrolls in.
	 */
	public void updateItem(final int position) {
		if (mDatas == null)
			return;
		int firstPos = mListView.getFirstVisiblePosition();
		View convertView = mListView.getChildAt(position - firstPos);
		// 不可见的项没有子视图，无需刷新
		if (convertView == null)
			return;
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder != null) {
			TextView titleTv = (TextView) holder.getView(R.id.cover_item_title_tv);
			NewTextView resultTv = (NewTextView) holder.getView(R.id.cover_item_result_tv);
			LinearLayout photoContainer = (LinearLayout) holder.getView(R.id.cover_item_photo_container);
			FrameLayout photoFl = (FrameLayout) holder.getView(R.id.cover_item_photo_fl);
			RoundAngleImageView photoIv = (RoundAngleImageView) holder.getView(R.id.cover_item_photo_iv);
			ImageView addIv = (ImageView) holder.getView(R.id.cover_item_add_photo_iv);
			BadgeView badge = (BadgeView) holder.getBadge(mContext, photoFl);
			badge.setBadgePosition(2);
			badge.setBadgeMargin(0, 0);
			badge.setBadgeBackgroundColor(mContext.getResources().getColor(R.color.tanl3));

			titleTv.setText(mDatas.get(position).getTitle());
			resultTv.setMinWidth(160);

			if (!mIsSubmitted) {
				resultTv.setEnabled(true);
				resultTv.setTag(position);
				resultTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() != null && (v.getTag() instanceof Integer)) {
							if (mItemOnClickListener != null)
								mItemOnClickListener.onClick(mDatas.get(position), position);
						}
					}
				});
			} else {
				resultTv.setEnabled(false);
			}

			int resultIndex = mDatas.get(position).getIntValue();
			if (mDatas.get(position).getIntValue() == 5)
				resultIndex = 3;
			else if (mDatas.get(position).getIntValue() == 6)
				resultIndex = 4;
			else if (mDatas.get(position).getIntValue() == 7)
				resultIndex = 5;
			else if (mDatas.get(position).getIntValue() == 8)
				resultIndex = 6;

			if (position == 2 || position == 3 || position == 10) {
				resultTv.setSelectItem(R.array.cover_select_entries_fix, resultIndex, mOkDrawableIndex);
			} else {
				resultTv.setSelectItem(R.array.cover_select_entries, resultIndex, mOkDrawableIndex);
			}

			badge.hide();
			if (mDatas.get(position).getIntValue() > 1) {
				int imageCount = mDatas.get(position).getImageList().size();
				// Unlike convert, this also sets the add button's visibility, showing it only
				// before submission.
				if (!mIsSubmitted)
					addIv.setVisibility(View.VISIBLE);
				else
					addIv.setVisibility(View.GONE);
				photoContainer.setVisibility(View.VISIBLE);
				if (imageCount == 0) {
					photoFl.setVisibility(View.GONE);
				} else {
					String photoPath = mDatas.get(position).getImageList().get(0);
					if (Utils.IsLocalFilePath(photoPath)) {
						File file = new File(photoPath);
						photoPath = Uri.fromFile(file).toString();
					}
					photoIv.setTag(photoPath);
					mImageLoader.displayImage(photoPath, photoIv, mOptions, mAnimateFirstListener);
					badge.setText("" + imageCount);
					badge.show();
					photoFl.setVisibility(View.VISIBLE);
				}
			} else {
				photoContainer.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The static list is shared by all adapters and threads. It grows by one entry for each
	 * distinct URI, and contains scans it linearly.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}

	/**
	 * All three callbacks get the row position. onPhotoClick gets a copy of the photo list as an
	 * array.
	 */
	public interface IItemOnClickListener {
		void onClick(Covertion item, int position);

		void onPhotoClick(String[] imgLists, String title, int position);

		void onAddPhotoClick(Covertion item, int position);
	}
}
