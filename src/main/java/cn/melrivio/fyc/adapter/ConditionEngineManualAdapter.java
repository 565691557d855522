/*
 * Shows engine check items in two forms. A choice item (value type above 1) appears as a tappable
 * result text. A numeric item appears as an edit box whose value is classified against 80 into one
 * of two results. User actions go to IItemOnClickListener with the row position and item. Items at
 * positions the activity marks as needing photos can show a thumbnail, a count badge and an add
 * button; their paths come in through addItemPhoto or setItemPhotos. Once mIsSubmitted is set,
 * editing and adding photos are disabled, but existing photos can still be opened. Click handlers
 * and the text watcher read the row position from view tags, because recycled views move between
 * rows.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.activity.ConditionEngineManualActivity;
import cn.melrivio.fyc.model.EngineManual;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.MyTextView;
import cn.melrivio.fyc.widget.PanningEditText;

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
 * 车况报告数据界面
 *
 */
public class ConditionEngineManualAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<EngineManual> mArrayData = new ArrayList<EngineManual>();
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * A nonzero status makes empty numeric items show the input tip icon.
	 */
	private int mStatus = 0;
	private boolean mIsSubmitted = false;
	public IItemOnClickListener mItemOnClickListener = null;

	/**
	 * @param isSubmitted 是否已提交
	 */
	public ConditionEngineManualAdapter(Context context, ArrayList<EngineManual> arrayData, IItemOnClickListener itemOnClickListener, int status, boolean isSubmitted) {
		mContext = context;
		mArrayData = arrayData;
		mItemOnClickListener = itemOnClickListener;
		mStatus = status;
		mIsSubmitted = isSubmitted;
		// RGB_565 uses two bytes per pixel instead of four. Thumbnails use the stub image while
		// loading, are cached in memory and on disk, and start loading after 100 ms.
		mOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showStubImage(R.mipmap.default_image_small)
		.cacheInMemory()
		.cacheOnDisc()
		.delayBeforeLoading(100)
		.build();
	}


	/**
	 * onClick fires for choice items, onChanged on every edit of a numeric item, onPhotoClick with
	 * all image paths of an item, and onAddPhotoClick when the add button is tapped.
	 */
	public interface IItemOnClickListener {
		public void onPhotoClick(String[] urlPaths, String title, int position);
		public void onChanged();
		public void onAddPhotoClick(EngineManual item, int position);
		public void onClick(int position, EngineManual item);
	}

	/**
	 * Positions that do not need photos are ignored, and the path is not added.
	 */
	public void addItemPhoto(int position, String filePath) {
		if (ConditionEngineManualActivity.IsNeedPhotoPosition(position)) {
			mArrayData.get(position).getImageList().add(filePath);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the item's whole image list. A null array or a position that needs no photos leaves
	 * it unchanged.
	 */
	public void setItemPhotos(int position, String[] filePaths) {
		if (!ConditionEngineManualActivity.IsNeedPhotoPosition(position) || null == filePaths) {
			return;
		}
		mArrayData.get(position).getImageList().clear();
		for (int i = 0; i < filePaths.length; i++) {
			mArrayData.get(position).getImageList().add(filePaths[i]);
		}
		notifyDataSetChanged();
	}

	public ArrayList<EngineManual> getData() {
		return mArrayData;
	}

	@Override
	public int getCount() {
		return mArrayData.size();
	}

	@Override
	public Object getItem(int position) {
		
		Object object = null;
		// Positions past the end return null, and every handler checks for null before using the
		// item.
		if (position < mArrayData.size()) {
			object = mArrayData.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		// Views are looked up once per new row and cached in the holder. The badge is attached to
		// the photo frame.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.condition_engine_manual_item, null);
			viewHolder.titleTv = (TextView) view.findViewById(R.id.subject_tv);
			viewHolder.inputTipIv = (ImageView) view.findViewById(R.id.noise_input_tip_iv);
			viewHolder.resultTv = (MyTextView) view.findViewById(R.id.manual_result_tv);
			viewHolder.resultEt = (PanningEditText) view.findViewById(R.id.manula_result_et);
			viewHolder.resultUnitTv = (TextView) view.findViewById(R.id.manula_result_unit_tv);
			viewHolder.photoContainerLl = (LinearLayout) view.findViewById(R.id.exception_photo_container_ll);
			viewHolder.photoFl = (FrameLayout) view.findViewById(R.id.exception_photo_layout);
			viewHolder.gapView = view.findViewById(R.id.gap_view);
			viewHolder.photoIv = (ImageView) view.findViewById(R.id.exception_photo_iv);
			viewHolder.photoAddIv = (ImageView) view.findViewById(R.id.add_exception_photo_iv);
			viewHolder.badge = new BadgeView(mContext, viewHolder.photoFl);
			viewHolder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		

		EngineManual item = (EngineManual) getItem(position);
		//初始化
		viewHolder.photoContainerLl.setVisibility(View.INVISIBLE);
		viewHolder.photoFl.setOnClickListener(null);
		viewHolder.photoAddIv.setOnClickListener(null);
		viewHolder.badge.hide();
		viewHolder.inputTipIv.setVisibility(View.INVISIBLE);
		viewHolder.titleTv.setText(item.getTitle());
		if (item.getValueType() > 1) {//单选条目
			viewHolder.resultTv.setVisibility(View.VISIBLE);
			viewHolder.resultEt.setVisibility(View.GONE);
			viewHolder.resultUnitTv.setVisibility(View.GONE);
			if (!mIsSubmitted) {
				viewHolder.resultTv.setEnabled(true);
				viewHolder.resultTv.setTag(position);
				viewHolder.resultTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Object tag = view.getTag();
						if (null != tag && tag instanceof Integer) {
							int position = Integer.valueOf(view.getTag().toString());
							EngineManual item = (EngineManual) getItem(position);
							if (null == item) {
								return;
							}
							if (null != mItemOnClickListener) {
								mItemOnClickListener.onClick(position, item);
							}
						}
					}
				});
			} else {
				viewHolder.resultTv.setEnabled(false);
			}
			// Rows 7 and 8 pick from the boolean entries list. Other choice rows let the value
			// type decide their options.
			if (position == 7 || position == 8) {
				viewHolder.resultTv.setSelectItem(R.array.boolean_entries, item.getIntValue(), 1);
			} else {
				viewHolder.resultTv.setSelect(item.getValueType(), item.getIntValue());
			}
			if (ConditionEngineManualActivity.IsNeedPhotoPosition(position)) {
				// && binds tighter than ||. Oil photo items need photos when their value is 1, and
				// other photo items when their value is above 1; for example, a non-oil item with
				// value 2 shows the area but one with value 1 does not.
				if ((ConditionEngineManualActivity.IsOilItemNeedPhotoPosition(position)
						&& item.getIntValue() == 1)
						|| !ConditionEngineManualActivity.IsOilItemNeedPhotoPosition(position)
						&& item.getIntValue() > 1) {//需要照片
					int photoCount = item.getImageList().size();
					if (!mIsSubmitted) {
						viewHolder.photoAddIv.setVisibility(View.VISIBLE);
					} else {
						viewHolder.photoAddIv.setVisibility(View.GONE);
					}
					viewHolder.photoContainerLl.setVisibility(View.VISIBLE);
					// With no photos only the add button remains, and it shows only when the
					// report is not yet submitted.
					if (photoCount == 0) {
						viewHolder.photoFl.setVisibility(View.GONE);
						viewHolder.gapView.setVisibility(View.GONE);
					} else {
						String uri = (String) item.getImageList().get(0);
						String url = "";
						// A local path is turned into a file URI. A remote URL has the token
						// swapped as shown, and a URL without that token is loaded unchanged.
						if (Utils.IsLocalFilePath(uri)){
							url = Uri.fromFile(new File(uri)).toString();
						} else {
							url = uri.replace("_1024-1024_9_0_0", "_72-72_9_0_0");
						}
						viewHolder.photoIv.setTag(url);
						mImageLoader.displayImage(url, viewHolder.photoIv, mOptions, mAnimateFirstListener);
						// The badge shows the total number of images, while the thumbnail shows
						// only the first one.
						viewHolder.badge.setText(photoCount + "");
						viewHolder.badge.show();
						viewHolder.photoFl.setVisibility(View.VISIBLE);
						viewHolder.gapView.setVisibility(View.VISIBLE);
					}
					viewHolder.photoFl.setTag(position);
					viewHolder.photoFl.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Object tag = view.getTag();
							if (null != tag && tag instanceof Integer) {
								int position = Integer.valueOf(view.getTag().toString());
								EngineManual item = (EngineManual) getItem(position);
								if (null == item) {
									return;
								}
								if (mItemOnClickListener != null && mArrayData.get(position) != null && mArrayData.get(position).getImageList() != null) {
									ArrayList<String> imageList = item.getImageList();
									// The full path list and the item title go to the viewer
									// callback, not only the thumbnail.
									String[] array = (String[]) imageList.toArray(new String[imageList.size()]);
									mItemOnClickListener.onPhotoClick(array, item.getTitle(), position);
								}
							}
						}
					});
					viewHolder.photoAddIv.setTag(position);
					// When the report is submitted, the add button is hidden and gets no listener.
					if (!mIsSubmitted) {
						viewHolder.photoAddIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Object tag = view.getTag();
								if (null != tag && tag instanceof Integer) {
									int position = Integer.valueOf(view.getTag().toString());
									EngineManual item = (EngineManual) getItem(position);
									if (null == item) {
										return;
									}
									if (null != mItemOnClickListener) {
										mItemOnClickListener.onAddPhotoClick(item, position);
									}
								}
							}
						});
					}
				}
			}
		} else {
			viewHolder.resultTv.setVisibility(View.VISIBLE);
			viewHolder.resultTv.setEnabled(false);
			// An empty or unparsable value counts as 0. So "" shows option 1, "79.9" shows option
			// 1, and "85.5" shows option 2.
			float value = 0;
			if (!TextUtils.isEmpty(item.getStrValue())) {
				try {
					value = Float.parseFloat(item.getStrValue());
				} catch (NumberFormatException exception) {
					exception.printStackTrace();
				}
			}
			viewHolder.resultTv.setSelectItem(R.array.funciton_two_select_values, value < 80 ? 1 : 2, 0);
			viewHolder.resultTv.setTag(position);
			// Clears any choice-item click listener left from a recycled row, because numeric
			// results are not tappable.
			viewHolder.resultTv.setOnClickListener(null);
			viewHolder.resultEt.setVisibility(View.VISIBLE);
			viewHolder.resultUnitTv.setVisibility(View.VISIBLE);
			viewHolder.resultEt.setText(item.getStrValue());
			if (!mIsSubmitted) {
				// The tip icon flags a missing value only when the status is nonzero.
				if (mStatus != 0 && TextUtils.isEmpty(item.getStrValue())) {
					viewHolder.inputTipIv.setVisibility(View.VISIBLE);
				}
				viewHolder.resultEt.setEnabled(true);
				viewHolder.resultEt.setTag(position);
				//默认获取焦点
				viewHolder.resultEt.requestFocus();
				// The watcher from an earlier bind is removed before a new one is added, so one
				// runs per edit. It reads the current tag for its position.
				if (viewHolder.resultWatcher != null) {
					viewHolder.resultEt.removeTextChangedListener(viewHolder.resultWatcher);
				}
				viewHolder.resultWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Edits are handled only while the field is shown. The position comes from
						// the field's current tag, so a recycled field updates the item it now
						// shows.
						if (viewHolder.resultEt.isShown()) {
							int position = Integer.valueOf(viewHolder.resultEt.getTag().toString());
							EngineManual item = (EngineManual) getItem(position);
							if (null == item) {
								return;
							}
							// Only items of value type 1 are updated here, and other value types
							// are left unchanged.
							if (item.getValueType() == 1) {
								if (null != mItemOnClickListener) {
									mItemOnClickListener.onChanged();
								}
								String strRecord = s.toString().trim();
								// replace removes every dot, so ".5" becomes "5". The setText call
								// re-enters this watcher once with text that no longer starts with
								// a dot, so it stops there.
								if (!TextUtils.isEmpty(strRecord) && strRecord.startsWith(".")) {//防止用户只输入小数点
									strRecord = strRecord.replace(".", "");
									viewHolder.resultEt.setText(strRecord);
								}
								// The cleaned text is stored on the item, and the result text is
								// classified again with the same rule of 80 used at bind time.
								item.setStrValue(strRecord);
								float value = 0;
								if (!TextUtils.isEmpty(item.getStrValue())) {
									try {
										value = Float.parseFloat(item.getStrValue());
									} catch (NumberFormatException exception) {
										exception.printStackTrace();
									}
								}
								viewHolder.resultTv.setSelectItem(R.array.funciton_two_select_values, value < 80 ? 1 : 2, 0);
								if (mStatus != 0 && TextUtils.isEmpty(item.getStrValue())) {
									viewHolder.inputTipIv.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				};
				viewHolder.resultEt.addTextChangedListener(viewHolder.resultWatcher);
			} else {
				viewHolder.resultEt.setEnabled(false);
			}
		}
		return view;
	}


	/**
	 * resultWatcher is kept with the views so the next bind can remove it from the recycled field.
	 */
	private final class ViewHolder {
		TextView titleTv = null;
		MyTextView resultTv = null;
		ImageView inputTipIv = null;
		PanningEditText resultEt = null;
		TextWatcher resultWatcher = null;
		TextView resultUnitTv = null;
		LinearLayout photoContainerLl = null;
		FrameLayout photoFl = null;
		View gapView = null;
		ImageView photoIv = null;
		ImageView photoAddIv = null;
		BadgeView badge = null;
	}

	/**
	 * Clears both image caches and rebinds, so visible thumbnails are loaded again.
	 */
	public void clearCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
		this.notifyDataSetChanged();
	}

	/**
	 * Fades in each image URI only the first time it loads. The list is static, so it is shared by
	 * every adapter instance, lasts as long as the process, and grows with each distinct URI.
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


}
