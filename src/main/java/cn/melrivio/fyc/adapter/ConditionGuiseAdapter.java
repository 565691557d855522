/*
 * Binds Guise inspection items to rows that show a title and a selectable result. When the result
 * list holds 2, 3 or 4, a photo area appears with the first photo as a thumbnail and a badge
 * counting all the photos. Images load through the shared Universal Image Loader instance with
 * memory and disk caching, and a static listener fades in a URI only the first time any adapter
 * shows it. Once mIsSubmitted is set, the result and add-photo views stop taking taps, but tapping
 * an existing photo still reports the photo list. Callers add photos with addItemPhoto or
 * setItemPhotos and use getNoPhotoCount to count items that still lack one.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Guise;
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

public class ConditionGuiseAdapter extends ConvenAdapter<Guise> {
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	private IItemOnClickListener mItemOnClickListener = null;

	private boolean mIsSubmitted = false; // 是否提交了，如果提交不能编辑了
	/**
	 * Result labels by index: index 0 for value 1, index 1 for value 9, indexes 2 and 3 for values
	 * 2 and 3, and the last entry for value 4.
	 */
	private String[] mTextValues = null;

	public ConditionGuiseAdapter(Context context, ArrayList<Guise> arrayData,
			IItemOnClickListener itemOnClickListener, boolean isSubmitted) {
		super(context, arrayData, R.layout.condition_guise_item);

		// Only the last assignment to each field counts, so inJustDecodeBounds is false by the
		// time these options reach the loader below.
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inJustDecodeBounds = true;
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapFactoryOptions.inInputShareable = true;
		bitmapFactoryOptions.inPurgeable = true;
		bitmapFactoryOptions.inInputShareable = true;
		bitmapFactoryOptions.inSampleSize = 120;
		bitmapFactoryOptions.inJustDecodeBounds = false;

		mItemOnClickListener = itemOnClickListener;
		mIsSubmitted = isSubmitted;
		// A stub image shows while an image loads, and each load waits 100 ms before it starts.
		mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.mipmap.default_image_small)
				.decodingOptions(bitmapFactoryOptions).cacheInMemory()
				.cacheOnDisc().delayBeforeLoading(100).build();
		mTextValues = mContext.getResources().getStringArray(
				R.array.guise_select_values);
	}

	/**
	 * Out-of-range indexes are ignored; unlike setItemPhotos this does not redraw, so the caller
	 * must call notifyDataSetChanged to see the new photo.
	 */
	public void addItemPhoto(int index, String url) {
		if (index >= 0 && index < mDatas.size()) {
			mDatas.get(index).getImageList().add(url);
		}
	}

	public void setItemPhotos(int index, String[] urls) {
		// Replaces the item's photo list with urls, in order; a null array or a bad index leaves
		// everything unchanged and skips the redraw.
		if (index >= 0 && index < mDatas.size() && urls != null) {
			mDatas.get(index).getImageList().clear();
			for (int i = 0; i < urls.length; i++) {
				mDatas.get(index).getImageList().add(urls[i]);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取缺少图片的个数
	 */
	public int getNoPhotoCount() {
		int count = 0;
		for (int i = 0; i < mDatas.size(); i++) {
			Guise item = mDatas.get(i);
			// Checks the single getValue field, not the getValues list that convert uses; an item
			// with value 2 and no images is counted, and one with value 1 never is.
			if (item.getValue() != 1
					&& item.getImageList().size() == 0) {
				count++;
			}
		}
		return count;
	}

	public List<Guise> getData() {
		return mDatas;
	}

	/**
	 * Both caches belong to the shared loader instance, so clearing them affects every user of it;
	 * the redraw makes visible thumbnails load again.
	 */
	public void clearCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
		notifyDataSetChanged();
	}

	public interface IItemOnClickListener {
		void onClick(Guise guise);

		void onAddPhotoClick(Guise guise, int position);

		void onPhotoClick(String[] urls, String title, int position);
	};

	@Override
	public void convert(ViewHolder helper, final Guise item,
			final int position, ViewGroup parent) {
		TextView titleView = (TextView) helper.getView(R.id.subject_tv);
		NewTextView resultTv = (NewTextView) helper
				.getView(R.id.guise_result_tv);
		LinearLayout photoContainer = (LinearLayout) helper
				.getView(R.id.exception_photo_container_ll);
		FrameLayout photoLayout = (FrameLayout) helper
				.getView(R.id.exception_photo_layout);
		RoundAngleImageView photoView = (RoundAngleImageView) helper
				.getView(R.id.exception_photo_iv);
		ImageView addPhotoView = (ImageView) helper
				.getView(R.id.add_exception_photo_iv);

		// The badge is attached to the photo layout and hidden on every bind, then shown below
		// only when there is at least one photo; without the hide, a recycled row would keep an
		// old count.
		BadgeView badgeView = (BadgeView) helper.getBadge(mContext, photoLayout);
		badgeView.setBadgePosition(2);
		badgeView.setBadgeMargin(0, 0);
		badgeView.setBadgeBackgroundColor(mContext.getResources().getColor(
				R.color.tanl3));

		titleView.setText(item.getTitle());
		badgeView.hide();

		ArrayList<Integer> values = item.getValues();
		// A missing or empty list is treated as holding 1; an empty list stored on the item is
		// filled in place, while a null one is replaced by a new local list.
		if (values == null) {
			// 空对象新建并添加
			values = new ArrayList<Integer>();
			values.add(1);
		} else {
			// 不空情况下，有可能是空数组
			if (values.size() < 1) {
				values.add(1);
			}
		}

		// 只要是有异常这项才需要照片
		if (values.contains(2) || values.contains(3)
				|| values.contains(4)) {
			int count = item.getImageList().size();

			if (!mIsSubmitted) {
				// 没有提交，可以添加照片
				addPhotoView.setVisibility(View.VISIBLE);
			} else {
				addPhotoView.setVisibility(View.GONE);
			}
			// 有异常就显示
			photoContainer.setVisibility(View.VISIBLE);
			// With no photos, the container shows only the add button, and only while not
			// submitted.
			if (count == 0) {
				photoLayout.setVisibility(View.GONE);
			} else {
				String photoUrl = item.getImageList().get(0);

				// Local paths become file URIs for the loader. A remote URL has its size suffix
				// rewritten: one containing Utils.CONSTANT changes !1024 to !72, and any other
				// changes _1024-1024_9_0_0 to _72-72_9_0_0.
				if (Utils.IsLocalFilePath(photoUrl)) {
					// 使用本地路径
					photoUrl = Uri.fromFile(new File(photoUrl)).toString();
				} else {

					if (photoUrl.indexOf(Utils.CONSTANT) != -1) {
						photoUrl = photoUrl.replace("!1024", "!72");
					} else {
						photoUrl = photoUrl.replace("_1024-1024_9_0_0",
								"_72-72_9_0_0");
					}

				}

				photoView.setTag(photoUrl);
				mImageLoader.displayImage(photoUrl, photoView, mOptions,
						mAnimateFirstListener);

				// The badge counts all photos, although only the first one is displayed.
				badgeView.setText("" + count);
				badgeView.show();

				photoLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// 没有异常就不显示 ,复位
			photoContainer.setVisibility(View.INVISIBLE);
		}

		// 未提交时才能设置“点击”。
		if (!mIsSubmitted) {
			// The position goes in the tag, and the handler reads it back at tap time, so a
			// recycled view reports its current row.
			resultTv.setEnabled(true);
			resultTv.setTag(position);
			resultTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object object = v.getTag();

					if (object != null && object instanceof Integer) {
						int pos = Integer.valueOf(v.getTag().toString());

						Guise item = getItem(pos);
						if (item != null && mItemOnClickListener != null) {
							mItemOnClickListener.onClick(item);
						}
					}

				}
			});
		} else {
			resultTv.setEnabled(false);
		}

		// 设置文本
		int len = mTextValues.length;
		// Precedence is 1, then 9, then 4, and 2 and 3 are combined only when none of those is
		// present. For example, [2, 3] shows labels 2 and 3 joined by a space, and [2, 4] shows
		// only the last label. The second argument is true only in the 1 and 9 cases and in the
		// reset below.
		if (values.contains(1)) {
			resultTv.initDrawable(mTextValues[0], true);
		} else if (values.contains(9)) {
			resultTv.initDrawable(mTextValues[1], true);
		} else if (values.contains(4)) {
			resultTv.initDrawable(mTextValues[len - 1], false);
		} else {
			String selectText = "";
			if (values.contains(2)) {
				selectText += " " + mTextValues[2];
			}

			if (values.contains(3)) {
				selectText += " " + mTextValues[3];
			}

			// Reached when the list holds only other values, for example [5]; the list is reset to
			// [1] and shows the first label.
			if (TextUtils.isEmpty(selectText)) {
				// 空，且非法检查设置为不空
				values.clear();
				values.add(1);
				resultTv.initDrawable(mTextValues[0], true);
			} else {
				resultTv.initDrawable(selectText.trim(), false);
			}
		}

		// 照片点击事件
		photoLayout.setTag(position);
		// Set whatever the submit state, so photos can still be opened after submission; urls is
		// an array copy of the image list taken at tap time.
		photoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object object = v.getTag();

				if (object != null && object instanceof Integer) {
					int pos = Integer.valueOf(v.getTag().toString());

					Guise item = getItem(pos);
					if (item != null && mItemOnClickListener != null
							&& mDatas.get(pos) != null
							&& mDatas.get(pos).getImageList() != null) {
						List<String> list = item.getImageList();
						String[] urls = list.toArray(new String[list.size()]);

						mItemOnClickListener.onPhotoClick(urls, item.getTitle(),
								pos);
					}
				}

			}
		});

		// The tag is set in both states; when submitted the listener is removed, so a recycled
		// view cannot keep an older handler.
		addPhotoView.setTag(position);
		if (!mIsSubmitted) {
			// 照片添加点击事件
			addPhotoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object object = v.getTag();

					if (object != null && object instanceof Integer) {
						int pos = Integer.valueOf(v.getTag().toString());

						Guise item = getItem(pos);
						if (item != null && mItemOnClickListener != null) {
							mItemOnClickListener.onAddPhotoClick(item, pos);
						}
					}

				}
			});
		} else {
			// 反注册
			addPhotoView.setOnClickListener(null);
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so it is shared by all adapters and written from the loader's
		 * callbacks; it gains one entry per distinct URI, and nothing here removes entries.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI already in the list is shown without the 500 ms fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
