/*
 * Binds a list of Guise paint and exterior check items to rows that show a title, a result label,
 * a thumbnail of the first exception photo with a count badge, an add-photo button and a mark
 * flag. Each result comes from the item's value list: 1 means normal, and values 2 and up pick
 * labels from the string array whose id is passed in. The submitted flag is fixed at construction
 * and decides whether rows are editable or read-only. Clicks go to an IItemOnClickListener with
 * the row position read back from view tags. addItemPhoto and setItemPhotos change photo lists and
 * refresh the list.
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
import cn.melrivio.fyc.widget.MyTextView;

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
 * 车况评估车漆外观评估适配器
 */
public class ConditionPaintSurfaceAdapter extends ConvenAdapter<Guise> {

	/**
	 * Universal Image Loader singleton used for both the exception thumbnail and the mark flag
	 * image; clearCache empties its memory and disk caches.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

	private IItemOnClickListener mItemOnClickListener = null;
	private boolean mIsSubmitted = false; // 评估单是否已提交
	/**
	 * Labels for result values, loaded once in the constructor; index 0 is shown for the normal
	 * value 1, and index v−1 is shown for value v.
	 */
	private String[] mSelectValues = null;
	/**
	 * Image shown on the mark flag once the form is submitted; while it is empty, the flag is
	 * hidden on every row.
	 */
	private String mPsImageUrl = "";

    public ConditionPaintSurfaceAdapter(Context context, ArrayList<Guise> data, int selectValuesResId,
										IItemOnClickListener onClickListener, boolean isSubmitted) {
		super(context, data, R.layout.condition_paint_surface_item);
    	mContext = context;

		// Decoding options handed to the loader; inJustDecodeBounds ends false, so pixels are
		// really decoded, in RGB_565 at two bytes per pixel.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inInputShareable = true;
		opts.inPurgeable = true;// 同时设置才会有效
		opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		opts.inSampleSize = 120;
		opts.inJustDecodeBounds = false;

		// 显示图片的配置
		mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.mipmap.default_image_small)
				.decodingOptions(opts).cacheInMemory().cacheOnDisc()
				.delayBeforeLoading(100).build();

		mItemOnClickListener = onClickListener;
		mIsSubmitted = isSubmitted;

		// getStringArray throws if the id is not a string array resource, and convert reads index
		// 0, so the array needs at least one entry.
		mSelectValues = mContext.getResources().getStringArray(
				selectValuesResId);
    }
	
	/**
	 * Only read during convert, so rows already on screen show a new value only after the list is
	 * refreshed.
	 */
	public void setPsImageUrl(String psImageUrl) {
		mPsImageUrl = psImageUrl;
	}

	/**
	 * add the new picture to selected item image list
	 */
	public void addItemPhoto(int itemPos, String imageUrl) {
		// Out-of-range positions are ignored. The URL is appended, so once a photo exists the
		// thumbnail, which is the first photo, stays the same.
		if (itemPos >= 0 && itemPos < mDatas.size()) {
			mDatas.get(itemPos).getImageList().add(imageUrl);
			notifyDataSetChanged();
		}
	}

	public void setItemPhotos(int itemPos, String[] imageUrls) {
		// A null array or a bad position changes nothing, while an empty array clears the list and
		// the row's photo frame then hides.
		if (itemPos >= 0 && itemPos < mDatas.size() && imageUrls != null) {
			mDatas.get(itemPos).getImageList().clear();
			for (int i = 0; i < imageUrls.length; i++) {
				mDatas.get(itemPos).getImageList().add(imageUrls[i]);
			}
			notifyDataSetChanged();
		}
	}

	public int getNoPhotoCount() {
		int count = 0;

		// Counts items whose getValue() is not 1 and that have no photos; e.g. values 1, 2 and 3,
		// where only the third item has a photo, give 1. It reads getValue, not the value list
		// that convert displays.
		for (int i = 0; i < mDatas.size(); i++) {
			Guise item = mDatas.get(i);
			if (item.getValue() != 1) {
				if (item.getImageList().size() == 0) {
					count++;
				}
			}
		}

		return count;
	}

	public List<Guise> getData() {
		return mDatas;
	}

	public  void clearCache() {
		// The cache calls act on the shared singleton; the rebind that follows makes thumbnails
		// load again.
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder holder, Guise guise, int position,
						ViewGroup parent) {
		final TextView titleTv = holder.getView(R.id.subject_tv);
		final MyTextView resultTv = holder.getView(R.id.guise_result_tv);
		final LinearLayout exceptionPhotoContainerLl = holder
				.getView(R.id.exception_photo_container_ll);
		final FrameLayout exceptionPhotoLayout = holder
				.getView(R.id.exception_photo_layout);
		final View gapView = holder.getView(R.id.gap_view);
		final ImageView exceptionPhotoIv = holder.getView(R.id.exception_photo_iv);
		final ImageView addExceptionPhotoIv = holder
				.getView(R.id.add_exception_photo_iv);
		final ImageView markFlagIv = holder.getView(R.id.mark_flag_iv);
		BadgeView photoNumTv = (BadgeView) holder.getBadge(mContext,
				exceptionPhotoLayout);
		photoNumTv.setBadgePosition(2);

		titleTv.setText(guise.getTitle());
		photoNumTv.hide();

		// A null list is replaced by a local [1] that is not stored on the item, whereas an empty
		// list from the item gets 1 added in place, so the model changes.
		ArrayList<Integer> values = guise.getValues();
		if (values == null) {
			values = new ArrayList<Integer>();
			values.add(1);
		} else if (values.size() < 1) {
			values.add(1);
		}

		// Any selection without 1 counts as an exception, which reveals the photo area and the
		// mark flag.
		if (!values.contains(1)) { // 没有值为“正常”
			int photoCount = guise.getImageList().size();
			
			if (!mIsSubmitted) {
				addExceptionPhotoIv.setVisibility(View.VISIBLE);
			} else {
				addExceptionPhotoIv.setVisibility(View.GONE);
			}
			
			exceptionPhotoContainerLl.setVisibility(View.VISIBLE);
			markFlagIv.setVisibility(View.VISIBLE);

			// With no photos only the add button remains; the thumbnail frame and the gap beside
			// it are hidden.
			if (photoCount == 0) {
				exceptionPhotoLayout.setVisibility(View.GONE);
				gapView.setVisibility(View.GONE);
			} else {
				String photoUrl = guise.getImageList().get(0);
				String imgUrl = "";
				// Local files load as file URIs; remote URLs are rewritten to their 72 variant,
				// and whether the URL contains Utils.CONSTANT picks which pattern is replaced.
				if (Utils.IsLocalFilePath(photoUrl)) { // 本地路径
					imgUrl = Uri.fromFile(new File(photoUrl)).toString();
				} else {
					if (photoUrl.indexOf(Utils.CONSTANT) != -1) {
						imgUrl = photoUrl.replace("!1024", "!72");
					} else {
						imgUrl = photoUrl.replace("_1024-1024_9_0_0",
								"_72-72_9_0_0");
					}
				}

				exceptionPhotoIv.setTag(imgUrl);
				mImageLoader.displayImage(imgUrl, exceptionPhotoIv, mOptions,
						mAnimateFirstListener);

				// The badge shows the total photo count; e.g. three stored photos show 3, even
				// though only the first is drawn.
				photoNumTv.setText(photoCount + "");
				photoNumTv.show();
				exceptionPhotoLayout.setVisibility(View.VISIBLE);
				gapView.setVisibility(View.VISIBLE);
			}
		} else {
			exceptionPhotoContainerLl.setVisibility(View.INVISIBLE);
			markFlagIv.setVisibility(View.INVISIBLE);
		}

		if (!mIsSubmitted) { // 评估单还没保存
			resultTv.setEnabled(true);

			// Recycled views keep their listeners, so the position is kept in the tag and
			// overwritten on each bind; a click then resolves to the row the view currently shows.
			resultTv.setTag(position);
			resultTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object tag1 = v.getTag();
					if (tag1 != null && tag1 instanceof Integer) {
						int itemPos = (Integer.valueOf(v.getTag().toString()));
						Guise guise = getItem(itemPos);
						if (guise != null && mItemOnClickListener != null) {
							mItemOnClickListener.onClick(guise);
						}
					}
				}
			});

			markFlagIv.setTag(position);
			markFlagIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mIsSubmitted) { // 评估单还没保存
						if (mItemOnClickListener != null) {
							Object tag1 = v.getTag();
							if (tag1 != null && tag1 instanceof Integer) {
								int itemPos = (Integer.valueOf(v.getTag()
										.toString()));
								Guise guise = getItem(itemPos);
								
								mItemOnClickListener.onDrawShap(guise);
							}
						}
					}
				}
			});
		} else {
			resultTv.setEnabled(false);

			// 标记图标
			if (TextUtils.isEmpty(mPsImageUrl)) {
				markFlagIv.setVisibility(View.INVISIBLE);
			} else {
				String imgUrl = mPsImageUrl.replace("_1024-1024_9_0_0",
						"_72-72_9_0_0");
				mImageLoader.displayImage(imgUrl, markFlagIv, mOptions,
						mAnimateFirstListener);

				markFlagIv.setTag(position);
				markFlagIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mIsSubmitted) { // 评估单已经保存
							if (mItemOnClickListener != null) {
								ArrayList<String> dataList = new ArrayList<>();
								dataList.add(mPsImageUrl);

								String[] imageUrls = dataList.toArray(new String[dataList
										.size()]);

								mItemOnClickListener.onFlagImageClick(
										imageUrls,
										mContext.getString(R.string.mark_flag));
							}
						}
					}
				});
			}
		}

		// Value 1 takes precedence over any other value present and shows label 0 in the normal
		// style.
		if (values.contains(1)) {// 正常
			String selectValue = mSelectValues[0];
			resultTv.initDrawable(selectValue, true);
		} else {
			int count = mSelectValues.length;
			String selectItemText = "";
			String selectValue = "";
			int itemValue = 0;

			// Builds a label joined with spaces from values 2 up to the array length; e.g. values
			// [2,4] with four labels gives labels 1 and 3. Values outside that range are ignored.
			for (int i = 1; i < count; i++) {
				itemValue = i + 1;
				if (values.contains(itemValue)) {
					selectItemText = selectItemText + selectValue + mSelectValues[i];
					selectValue = " ";
				}
			}

			// When no value matches a label, the list is reset to [1] in place, which writes back
			// to the item when the list came from it.
			if (TextUtils.isEmpty(selectItemText)) {
				values.clear();
				values.add(1);
				resultTv.initDrawable(mSelectValues[0], true);
			} else {
				resultTv.initDrawable(selectItemText.trim(), false);
			}
		}

		// Set whether or not the form is submitted, so photos can still be opened for viewing in
		// read-only mode.
		exceptionPhotoLayout.setTag(position);
		exceptionPhotoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof Integer) {
					int itemPos = (Integer.valueOf(v.getTag().toString()));
					Guise item = getItem(itemPos);
					if (item != null && mItemOnClickListener != null) {
						Guise curItem = mDatas.get(itemPos);
						if (curItem != null) {
							if (curItem.getImageList() != null) {
								// The whole photo list is sent, not just the first photo, together
								// with the title and the position of the row.
								ArrayList<String> dataList = item.getImageList();
								String[] imageUrls = dataList
										.toArray(new String[dataList.size()]);

								mItemOnClickListener.onPhotoClick(imageUrls,
										item.getTitle(), itemPos);
							}
						}
					}
				}
			}
		});

		addExceptionPhotoIv.setTag(position);
		if (!mIsSubmitted) { // 评估单还没保存
			addExceptionPhotoIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag != null && tag instanceof Integer) {
						int itemPos = (Integer.valueOf(v.getTag().toString()));
						Guise item = getItem(itemPos);
						if (item != null && mItemOnClickListener != null) {
							mItemOnClickListener.onAddPhotoClick(item, itemPos);
						}
					}
				}
			});
		} else {
			// Clears the listener so the add button does nothing in read-only mode.
			addExceptionPhotoIv.setOnClickListener(null);
		}
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the URI list is
	 * static, so every adapter instance shares it for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
	 * onClick serves the result label, onAddPhotoClick and onPhotoClick serve the exception
	 * photos, onFlagImageClick serves the read-only flag, and onDrawShap serves the editable flag.
	 */
	public interface IItemOnClickListener {

		void onClick(Guise guise);

		void onAddPhotoClick(Guise guise, int position);

		void onPhotoClick(String[] imageUrls, String itemName,
                          int position);

		void onFlagImageClick(String[] imageUrls, String itemName);

		void onDrawShap(Guise guise);
	}
}
