/*
 * Binds a list of DipModel rows to a sticky-header list. Each row shows a title, a selection field
 * filled from item.getValue(), and a star when item.isTrue() holds. When the row has images, it
 * also shows a thumbnail of the first one with a badge counting them all. Views are recycled
 * through holders kept in view tags, and header grouping and text come from each item's header tag
 * and name. The adapter changes the caller's own list in place, sends taps to an
 * IItemOnClickListener, and uses a submitted flag set at construction to hide the add button and
 * disable the selection field.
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
import cn.melrivio.fyc.model.DipModel;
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

public class DipAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * The constructor swaps this initial list for the caller's, so both hold the same list object.
	 */
	private ArrayList<DipModel> mArrayData = new ArrayList<DipModel>();
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Shared singleton loader; clearing its caches affects every other holder of this instance.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
	/**
	 * When true, the add-photo button is hidden without a listener and the selection field is
	 * disabled, for every row.
	 */
	private boolean mIsSubmitted;
	public IItemOnClickListener mItemOnClickListener = null;

	public DipAdapter(Context context, ArrayList<DipModel> data,
			boolean isSubmit, IItemOnClickListener l) {
		this.mContext = context;
		this.mArrayData = data;
		mInflater = LayoutInflater.from(context);
		// Decode options for the loader; the final values win, so inJustDecodeBounds ends false
		// and full RGB_565 bitmaps are decoded.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 120;
		options.inJustDecodeBounds = false;
		this.mIsSubmitted = isSubmit;
		mItemOnClickListener = l;
		// Exact scaling to the target view, a small default image while loading, and memory plus
		// disk caching, so repeated URIs in recycled rows can come from cache.
		mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(R.mipmap.default_image_small).decodingOptions(options)
				.cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * Hands out the live list itself; callers who edit it must call notifyDataSetChanged
	 * afterwards.
	 */
	public ArrayList<DipModel> getData() {
		return mArrayData;
	}

	@Override
	public int getCount() {
		return mArrayData.size();
	}

	@Override
	public Object getItem(int position) {
		// Past the end this yields null rather than an exception.
		if (position < mArrayData.size()) {
			return mArrayData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids are not stable when rows move.
		return position;
	}

	/**
	 * Holds a row's child views, including the star, so rebinding a recycled row avoids
	 * findViewById.
	 */
	class ViewHolder {
		TextView titleTv = null;
		NewTextView newTextTv = null;
		FrameLayout photoFl = null;
		RoundAngleImageView photoIv = null;
		ImageView photoAddIv = null;
		BadgeView badge = null;
		View star = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A holder and its badge are created only when a new row view is inflated, so each row
		// view gets its badge attached once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dip_list_item, parent,
					false);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.subject_tv);
			holder.newTextTv = (NewTextView) convertView
					.findViewById(R.id.detection_result_tv);
			holder.photoFl = (FrameLayout) convertView
					.findViewById(R.id.dip_item_photo_fl);
			holder.photoIv = (RoundAngleImageView) convertView
					.findViewById(R.id.dip_item_photo_iv);
			holder.photoAddIv = (ImageView) convertView
					.findViewById(R.id.dip_item_add_photo_iv);
			holder.star = (View) convertView.findViewById(R.id.show_star);
			holder.badge = new BadgeView(mContext, holder.photoFl);
			holder.badge.setBadgePosition(2);
			holder.badge.setBadgeMargin(0, 0);
			holder.badge.setBadgeBackgroundColor(mContext.getResources()
					.getColor(R.color.tanl3));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DipModel item = (DipModel) getItem(position);
		holder.titleTv.setText(item.getTitle());
		// Restored on every bind so the recycled view's earlier state does not carry over before
		// the submitted check.
		holder.newTextTv.setEnabled(true);
		holder.newTextTv.setMinWidth(120);
		// Set in both branches because a recycled view may still show the previous row's star.
		if (item.isTrue()) {
			holder.star.setVisibility(View.VISIBLE);
		} else {
			holder.star.setVisibility(View.GONE);
		}
		if (mIsSubmitted) {
			holder.newTextTv.setEnabled(false);
		}

		holder.newTextTv.setSelectItem(R.array.have_entries, item.getValue(), 1);
		holder.newTextTv.setTag(position);
		// Captures this bind's item directly, so the listener is rebuilt each time the row is
		// bound.
		holder.newTextTv.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {
				if (mItemOnClickListener != null)
					mItemOnClickListener.onClickItems(item);
			}
		});

		// Hidden first so a row whose item has no images does not keep a badge from the view's
		// last use.
		holder.badge.hide();
		int imgSize = item.getImageList().size();
		if (!mIsSubmitted) {
			holder.photoAddIv.setVisibility(View.VISIBLE);
		} else {
			holder.photoAddIv.setVisibility(View.GONE);
		}
		// Example: two paths give a thumbnail of the first and a badge reading 2; zero paths hide
		// the photo frame.
		if (imgSize == 0) {
			holder.photoFl.setVisibility(View.GONE);
		} else {
			String path = item.getImageList().get(0);
			String uri = "";
			// Local paths become file URIs. Paths with Utils.CONSTANT get "!1024" replaced by
			// "!72", and the rest get "_1024-1024_9_0_0" replaced by "_72-72_9_0_0", as
			// "b_1024-1024_9_0_0.png" to "b_72-72_9_0_0.png". Paths lacking the marker stay
			// unchanged.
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
		// Taps read the position back from this tag, which is refreshed on each bind to match the
		// row currently shown.
		holder.photoFl.setTag(position);
		holder.photoFl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object o = v.getTag();
				if (o == null || !(o instanceof Integer))
					return;
				// The tag is known to be an Integer here, so parsing its text returns the stored
				// position.
				int pos = Integer.valueOf(v.getTag().toString());
				DipModel item = (DipModel) getItem(pos);
				if (item == null || mItemOnClickListener == null)
					return;
				if (mArrayData.get(pos) == null
						|| mArrayData.get(pos).getImageList() == null)
					return;
				// A fresh array of the paths is passed, so the listener cannot alter the item's
				// list through it.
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
					DipModel item = (DipModel) getItem(pos);
					if (item == null || mItemOnClickListener == null)
						return;
					mItemOnClickListener.onAddPhotoClick(item, pos);
				}
			});
		} else {
			// In submitted mode the hidden button is left without a handler.
			holder.photoAddIv.setOnClickListener(null);
		}
		return convertView;
	}

	class HeaderViewHolder {
		TextView title;
	}

	@Override
	public long getHeaderId(int position) {
		// Adjacent rows returning the same header tag are grouped under one sticky header; the
		// position must be in range.
		return mArrayData.get(position).getHeaderTag();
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
		// An out-of-range position leaves the recycled header's text as it was rather than
		// throwing.
		if (position < mArrayData.size()) {
			String title = mArrayData.get(position).getHeaderName();
			holder.title.setText(title);
		}
		return convertView;
	}

	/**
	 * Callbacks for row taps: path array, title and position for the thumbnail; item and position
	 * for the add button; item alone for the selection field.
	 */
	public interface IItemOnClickListener {
		public void onPhotoClick(String[] data, String name, int pos);

		public void onAddPhotoClick(DipModel item, int pos);

		public void onClickItems(DipModel item);
	}

	/**
	 * Ignores positions outside the list. The list is not redrawn here, so the caller must notify
	 * before the badge count updates.
	 */
	public void addItemPhoto(int position, String path) {
		if (position < 0 || position >= mArrayData.size())
			return;
		mArrayData.get(position).getImageList().add(path);
	}

	/**
	 * Clears the row's paths and copies in the given ones in order, then redraws and returns true.
	 * A bad position or null array returns false and leaves the data alone. An empty array leaves
	 * the row with no images and hides its photo frame.
	 */
	public boolean updateItemImages(int position, String[] path) {
		boolean result = false;
		if (position < 0 || position >= mArrayData.size() || path == null) {
			return result;
		}
		mArrayData.get(position).getImageList().clear();
		for (int i = 0; i < path.length; i++) {
			mArrayData.get(position).getImageList().add(path[i]);
		}
		notifyDataSetChanged();
		result = true;
		return result;
	}

	/**
	 * Plays a 500 ms fade only the first time a URI completes loading. The static list records
	 * seen URIs for all rows and instances of this adapter, so repeat loads show without a fade.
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

	/**
	 * Clears the loader's memory and disk caches and redraws, so shown thumbnails are fetched
	 * again.
	 */
	public void clearCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
		this.notifyDataSetChanged();
	}

	/**
	 * Every row reports disabled, so the list does not select or click rows itself; only the child
	 * views' listeners respond to taps.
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
