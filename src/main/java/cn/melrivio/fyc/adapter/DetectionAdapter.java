/*
 * Binds a list of FireModel rows to a sticky-header list. Each row shows a title and a selection
 * field filled from item.getValue(). When the row has images, it also shows a thumbnail of the
 * first one with a badge counting them all. Row and header views are recycled through holder
 * objects kept in view tags, and headers take their grouping and text from each item's header tag
 * and name. The adapter edits the caller's own list in place, and taps on the selection field,
 * thumbnail and add button go to an IItemOnClickListener. A submitted flag fixed at construction
 * hides the add button and disables the selection field.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.FireModel;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.NewTextView;
import cn.melrivio.fyc.widget.RoundAngleImageView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DetectionAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Replaced in the constructor by the caller's list, so adapter and caller share one list
	 * object.
	 */
	private ArrayList<FireModel> mArrayData = new ArrayList<FireModel>();
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Fixed at construction; when true the add-photo button is hidden and gets no listener, and
	 * the selection field is disabled.
	 */
	private boolean mIsSubmitted;
	public IItemOnClickListener mItemOnClickListener = null;
	/**
	 * Image loader singleton for the whole process, so clearCache on it empties caches used by
	 * every other user of the same instance.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();

	public DetectionAdapter(Context mContext, ArrayList<FireModel> data,
			boolean isSubmit, IItemOnClickListener l) {
		this.mContext = mContext;
		this.mArrayData = data;
		mInflater = LayoutInflater.from(mContext);
		this.mIsSubmitted = isSubmit;
		// Decode options handed to the image loader; only the values left at the end of this block
		// take effect, so inJustDecodeBounds ends false and full bitmaps are decoded in RGB_565.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 120;
		options.inJustDecodeBounds = false;
		mItemOnClickListener = l;
		// Thumbnails are scaled exactly to the target view and show the small default image while
		// loading. They are cached in memory and on disk, so a recycled row showing the same URI
		// again can be served from cache.
		mOptions = new DisplayImageOptions.Builder()
		 .bitmapConfig(Bitmap.Config.RGB_565)
		 .imageScaleType(ImageScaleType.EXACTLY)
		 .showStubImage(R.mipmap.default_image_small).cacheInMemory()
		 .cacheOnDisc()
		 .decodingOptions(options)
		 .build();
	}
	
	/**
	 * Returns the live list, not a copy; changes made through it need notifyDataSetChanged before
	 * the list redraws.
	 */
	public ArrayList<FireModel> getData() {
		return mArrayData;
	}

	@Override
	public int getCount() {
		return mArrayData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end instead of throwing.
		if (position < mArrayData.size()) {
			return mArrayData.get(position);
		}
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever rows are inserted or removed.
		return position;
	}
	

	/**
	 * Caches a row's child views so recycled rows skip findViewById; stored in the row view's tag.
	 */
	class ViewHolder {
		TextView titleTv = null;
		NewTextView newTextTv = null;
		FrameLayout photoFl = null;
		RoundAngleImageView photoIv = null;
		ImageView photoAddIv = null;
		BadgeView badge = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh inflate builds a holder and a badge. Recycled views reuse both from the
		// tag, so each row view gets exactly one badge attached to its photo frame.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.diporfire_item, parent,
					false);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.subject_tv);
			holder.newTextTv = (NewTextView) convertView
					.findViewById(R.id.detection_result_tv);
			holder.photoIv = (RoundAngleImageView) convertView
					.findViewById(R.id.dip_item_photo_iv);
			holder.photoFl = (FrameLayout) convertView
					.findViewById(R.id.dip_item_photo_fl);
			holder.photoAddIv = (ImageView) convertView
					.findViewById(R.id.dip_item_add_photo_iv);
			holder.badge = new BadgeView(mContext, holder.photoFl);
			holder.badge.setBadgePosition(2);
			holder.badge.setBadgeMargin(0, 0);
			holder.badge.setBadgeBackgroundColor(mContext.getResources()
					.getColor(R.color.tanl3));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind so a recycled view starts from the same state before the submitted
		// flag disables it.
		holder.newTextTv.setEnabled(true);
		holder.newTextTv.setMinWidth(120);
		final FireModel item = (FireModel) getItem(position);
		holder.titleTv.setText(item.getTitle());
		if (mIsSubmitted) {
			holder.newTextTv.setEnabled(false);
		}
		holder.newTextTv.setSelectItem(R.array.have_entries, item.getValue(), 1);
		holder.newTextTv.setTag(position);
		holder.newTextTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemOnClickListener != null)
					mItemOnClickListener.onClickItems(item);
			}
		});
		// Hidden first so a recycled row that showed a badge loses it when this item has no
		// images.
		holder.badge.hide();
		int imgSize = item.getImageList().size();
		if (!mIsSubmitted) {
			holder.photoAddIv.setVisibility(View.VISIBLE);
		} else {
			holder.photoAddIv.setVisibility(View.GONE);
		}
		// Example: an item with three paths shows the first as a thumbnail with a badge reading 3;
		// an item with none hides the whole photo frame.
		if (imgSize == 0) {
			holder.photoFl.setVisibility(View.GONE);
		} else {
			String path = item.getImageList().get(0);
			String uri = "";
			// Local files become file URIs. Paths containing Utils.CONSTANT have "!1024" swapped
			// for "!72", and other paths have "_1024-1024_9_0_0" swapped for "_72-72_9_0_0", so
			// "a_1024-1024_9_0_0.jpg" becomes "a_72-72_9_0_0.jpg". A path without the marker
			// passes through unchanged.
			if (Utils.IsLocalFilePath(path)) {
				uri = Uri.fromFile(new File(path)).toString();
			} else if (path.indexOf(Utils.CONSTANT) != -1) {
				uri = path.replace("!1024", "!72");
			}else{
				uri = path.replace("_1024-1024_9_0_0", "_72-72_9_0_0");
			}
			mImageLoader.displayImage(uri, holder.photoIv, mOptions,
					mAnimateFirstDisplayListener);
			holder.badge.setText(imgSize + "");
			holder.badge.show();
			holder.photoFl.setVisibility(View.VISIBLE);
		}
		// The position is read back from the tag at tap time, and the tag is rewritten on every
		// bind so it matches the row the recycled view now shows.
		holder.photoFl.setTag(position);
		holder.photoFl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object o = v.getTag();
				if (o == null || !(o instanceof Integer))
					return;
				// The tag was just checked to be an Integer, so parsing its text yields the same
				// position.
				int pos = Integer.valueOf(v.getTag().toString());
				FireModel item = (FireModel) getItem(pos);
				if (item == null || mItemOnClickListener == null)
					return;
				if (mArrayData.get(pos) == null
						|| mArrayData.get(pos).getImageList() == null)
					return;
				// The listener receives a new array of the paths, so changes to that array do not
				// reach the item's list.
				ArrayList<String> list = item.getImageList();
				String[] data = list.toArray(new String[list.size()]);
				mItemOnClickListener.onPhotoClick(data, item.getTitle(), pos);
			}
		});
		holder.photoAddIv.setTag(position);
		if (!mIsSubmitted) {
			holder.photoAddIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object o = v.getTag();
					if (o == null || !(o instanceof Integer))
						return;
					int pos = Integer.valueOf(v.getTag().toString());
					FireModel item = (FireModel) getItem(pos);
					if (item == null || mItemOnClickListener == null)
						return;
					mItemOnClickListener.onAddPhotoClick(item, pos);
				}
			});
		} else {
			// Cleared in submitted mode so the hidden button carries no handler.
			holder.photoAddIv.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Out-of-range positions are ignored. No notifyDataSetChanged happens here, so the caller must
	 * refresh the list before the new badge count appears.
	 */
	public void addItemPhoto(int position, String path) {
		if (position < 0 || position >= mArrayData.size())
			return;
		mArrayData.get(position).getImageList().add(path);
	}

	/**
	 * Replaces the row's paths with the given ones in order, then redraws and returns true. A bad
	 * position or null array returns false with no change. An empty array clears the list, which
	 * hides the photo frame.
	 */
	public boolean updateItemImages(int position, String[] path) {
		boolean result = false;
		if (position < 0 || position >= mArrayData.size() || path == null)
			return result;
		mArrayData.get(position).getImageList().clear();
		for (int i = 0; i < path.length; i++) {
			mArrayData.get(position).getImageList().add(path[i]);
		}
		notifyDataSetChanged();
		result = true;
		return result;
	}

	/**
	 * The position is not range-checked, so callers must pass an index within getData().
	 */
	public void clearImagelist(int position) {
		mArrayData.get(position).getImageList().clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Receives row taps: the path array, title and position for a thumbnail, the item and position
	 * for the add button, and the item for the selection field.
	 */
	public interface IItemOnClickListener {
		public void onPhotoClick(String[] data, String name, int pos);

		public void onAddPhotoClick(FireModel item, int pos);

		public void onClickItems(FireModel item);
	}
	
	/**
	 * Empties the loader's memory and disk caches, then redraws so visible thumbnails load again.
	 */
	public void clearCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static list
	 * remembers URIs across rows and adapter instances, so later loads of the same URI appear
	 * without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		final static List<String> displayedImages = Collections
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

	@Override
	public long getHeaderId(int position) {
		// Adjacent rows with equal header tags share one sticky header; the position must be
		// within the list.
		return mArrayData.get(position).getHeaderTag();
	}

	class HeaderViewHolder {
		TextView title;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder = null;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.photo_layout, parent,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// Guarded so an out-of-range position keeps the recycled header's old text instead of
		// throwing.
		if (position < mArrayData.size()) {
			String title = mArrayData.get(position).getHeaderName();
			holder.title.setText(title);
		}
		return convertView;
	}
	
	/**
	 * With isEnabled false for every row, the list does not treat rows as selectable or clickable;
	 * all interaction goes through the child views' own listeners.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
