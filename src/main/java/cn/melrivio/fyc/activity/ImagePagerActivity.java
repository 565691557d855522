/*
 * Shows a list of image paths or URLs as swipeable, zoomable pages and, when editing is allowed,
 * lets the user delete pages or send one to PhotoProcessActivity for editing. onCreate reads the
 * images, optional ids and descriptions, and the start page from the intent extras, then hands
 * them to the inner ImagePagerAdapter, which keeps its own arrays that each deletion replaces. The
 * title carries a page counter, refreshed on page change and after each delete. Every exit path
 * (back key, back button, tapping an image, deleting the last image) goes through goBack, which
 * returns the adapter's current images, ids and the isChanged flag as a RESULT_OK result.
 */
package cn.melrivio.fyc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.TitleLayout;
import cn.melrivio.fyc.widget.TouchImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

/**
 * the image viewing Activity
 *
 */
public class ImagePagerActivity extends BaseActivity {

	/**
	 * Intent extra keys read in onCreate; IMAGES, IMAGE_IDS and IMAGE_IS_CHANGED are also the keys
	 * of the result built in saveChanges.
	 */
	public static final String IMAGE_INDEX = "index";
	public static final String IMAGES = "images";
	public static final String IMAGE_IDS = "ids";
	public static final String IMAGE_DESC = "desc";
	public static final String IMAGE_POSITION = "image_position";
	public static final String IMAGE_EDITABLE = "editable";
	public static final String IMAGE_IS_CHANGED = "isChanged";
	
	public static final String IMAGE_PAGE_DISPLAY = "page_display";
	
	/**
	 * 标题常量
	 */
	public static final String TITLE = "title";

	/**
	 * Bundle key for the current page, written in onSaveInstanceState and read back in onCreate so
	 * a recreated screen reopens on the same page.
	 */
	private static final String STATE_POSITION = "state_position";
	/**
	 * Matched in onActivityResult to tell a finished photo edit apart from other results.
	 */
	private static final int REQUEST_CODE_EDIT_PHOTO = 1;
	

	/**
	 * 图片的展示参数
	 */
	private DisplayImageOptions mOptions = null;

	/**
	 * Its current item is the page that the delete button, the title counter and the edit action
	 * act on.
	 */
	private ViewPager mViewPager = null;
	
	/**
	 * universal-image-loader 图片加载工具
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private TitleLayout titleLayout = null;

	/**
	 * 是否可编辑
	 */
	private boolean mEditable = true;

	/**
	 * 图片是否改变
	 */
	private boolean isChanged = false;

	/**
	 * 标题
	 */
	private String mTitle = "";
	
	/**
	 * 是否显示页码
	 */
	private Boolean mPageDisplay = true;
	/**
	 * Holds the live image, id and description arrays; after a delete only the adapter's arrays
	 * are current, so saveChanges reads from it rather than from the intent.
	 */
	private ImagePagerAdapter mAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		Bundle bundle = getIntent().getExtras();

		String[] imageUrls = bundle.getStringArray(IMAGES);// 图片的集合
		String[] desc = bundle.getStringArray(IMAGE_DESC);//图片的描述集合
		int[] ids = bundle.getIntArray(IMAGE_IDS);// 图片的ID集合
		int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);// 图片的开始位置
		mEditable = bundle.getBoolean(IMAGE_EDITABLE, true);//是否可编辑
		mPageDisplay = bundle.getBoolean(IMAGE_PAGE_DISPLAY, true);//是否显示总页码
		// A saved position from a recreated activity wins over the IMAGE_POSITION extra.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		
		
		// Disc cache only, no memory cache, RGB_565 (2 bytes per pixel instead of 4) and a 300 ms
		// fade; resetViewBeforeLoading clears the view before a new image is loaded into it.
		mOptions = new DisplayImageOptions.Builder() 
		.resetViewBeforeLoading()  
		.cacheOnDisc(true) 
		.cacheInMemory(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)) //淡入淡出
		.build(); 
		
		titleLayout = (TitleLayout)findViewById(R.id.title_layout);
		mTitle = bundle.getString(TITLE);
		
		titleLayout.setBackBtClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// The delete button gets a listener only when IMAGE_EDITABLE is true, which is also the
		// default when the extra is absent.
		if(mEditable){
			titleLayout.setDelClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDeleteConfirmDialog(mViewPager.getCurrentItem());
				}
			});
		}
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Both callbacks end the screen with a result: onDeleteAll fires when the last image is
		// deleted, onGoback when an image is tapped.
		mAdapter =new ImagePagerAdapter(imageUrls,new DeleteAllListener() {
			
			@Override
			public void onDeleteAll() {
				goBack();
			}

			@Override
			public void onGoback() {
				goBack();
			}
		});
		mViewPager.setAdapter(mAdapter);
		
		// Missing or empty arrays are not passed on, so the adapter keeps null and hides
		// descriptions, and saveChanges then returns null ids.
		if (desc != null && desc.length > 0) {
			mAdapter.setDesc(desc);
		}
		if (ids != null && ids.length > 0) {
			mAdapter.setIds(ids);
		}
		
		// The page listener is attached after this jump, so the start page raises no
		// onPageSelected and the title is set by the explicit resetTitle call below.
		mViewPager.setCurrentItem(pagerPosition);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				resetTitle();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		resetTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mViewPager.getCurrentItem());
	}

	/**
	 * 重新设置标题 显示当前所在页及总页数
	 */
	private void resetTitle() {
		// Example: title "Photos" on the second of 5 pages gives "Photos 2/5"; with
		// IMAGE_PAGE_DISPLAY false only "Photos" is shown.
		StringBuilder builder = new StringBuilder(mTitle);
		if (mPageDisplay) {
			builder.append(" ").append(mViewPager.getCurrentItem() + 1).append("/").append(mAdapter.getCount());
		}
		titleLayout.setTitle(builder.toString());
	}
	
	/**
	 * 编辑对话框
	 * 
	 * @param index
	 */
	private void showEditOptionDialog(final int index) {
		// Choice 0 of R.array.photo_edit_entries opens the photo editor for the current page; any
		// other choice asks to delete the page at index.
		Utils.showAlertDialog(context, getString(R.string.select), R.array.photo_edit_entries,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							String imageSrcPath = mAdapter.getItem(mViewPager.getCurrentItem());
							// A non-empty path that is not an existing file stops here with a
							// toast; an empty path skips the check.
							if(!TextUtils.isEmpty(imageSrcPath)){
								File srcFile = new File(imageSrcPath);
								if (!srcFile.exists()) {
									Utils.showToast(context, R.string.photo_not_exist, true);
									return;
								}
							}
							Intent intent = new Intent(ImagePagerActivity.this, PhotoProcessActivity.class);
							intent.putExtra("image_file_path", imageSrcPath);
							// The result arrives in onActivityResult under
							// REQUEST_CODE_EDIT_PHOTO.
							startActivityForResult(intent, REQUEST_CODE_EDIT_PHOTO);
						} else {
							showDeleteConfirmDialog(index);
						}
					}
				});
	}

	/**
	 * 删除确认对话框
	 * 
	 * @param index
	 */
	private void showDeleteConfirmDialog(final int index) {
		// Builds a custom-layout confirmation dialog; the deletion happens only in the confirm
		// button's listener, using the index captured when the dialog was shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
		builder.setView(layout);
		TextView alertDialogTitleTV = (TextView) layout.findViewById(R.id.alert_dialog_title);
		// 标题
		alertDialogTitleTV.setText("提示");
		TextView dialogMessageTV = (TextView) layout.findViewById(R.id.dialog_message_tv);
		dialogMessageTV.setText(R.string.delete_photo_message);

		TextView cancelTV = (TextView) layout.findViewById(R.id.dialog_cancel_tv);
		TextView deleteTV = (TextView) layout.findViewById(R.id.dialog_determine_tv);
		final Dialog dialogDel = builder.create();
		deleteTV.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Set before the delete because deleteItem may end the activity through
				// onDeleteAll when this was the last image, and the result must already report the
				// change.
				isChanged = true;
				String item = mAdapter.getItem(index);
				mAdapter.deleteItem(item,index);
				// Same text as resetTitle, recomputed after the adapter shrank: deleting one of 3
				// images while on the first page shows "Photos 1/2".
				StringBuilder builder = new StringBuilder(mTitle);
				if (mPageDisplay) {
					builder.append(" ").append(mViewPager.getCurrentItem() + 1).append("/")
					.append(mAdapter.getCount());
				}
				titleLayout.setTitle(builder.toString());
				dialogDel.dismiss();
			}
		});
		
		cancelTV.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialogDel.dismiss();

			}
		});
		dialogDel.show();
		
		WindowManager.LayoutParams params = dialogDel.getWindow().getAttributes();
		// The dialog width is shared with OrderActivity's dialogs through its static
		// dialogWidthSize.
		params.width=OrderActivity.dialogWidthSize;
		dialogDel.getWindow().setAttributes(params);

	}
	
	/**
	 * Pager adapter over the image array, with optional id and description arrays kept in the same
	 * order; deleteItem replaces all three with shorter copies.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private String[] descs = null;
		private int[] ids = null;
		private LayoutInflater inflater;
		private DeleteAllListener mListener = null;

		public ImagePagerAdapter(String[] images, DeleteAllListener mListener) {
			this.images = images;
			inflater = getLayoutInflater();
			this.mListener = mListener;
		}

		public void setDesc(String[] desc) {
			this.descs = desc;
		}

		public void setIds(int[] ids) {
			this.ids = ids;
		}
		
		public String[] getImages() {
			return images;
		}
		
		public int[] getIds() {
			return ids;
		}
		
		/**
		 * Returns "" for an index outside the array, which deleteItem treats as nothing to delete.
		 */
		public String getItem(int index) {
			String str = "";
			if(index >= 0 && index < images.length){
				str =  images[index];
			}
			return str;
		}

		/**
		 * 删除该图片
		 * 
		 * @param image
		 *            要删除的图片地址
		 * @param position
		 *            图片在viewpager中页码
		 */
		public void deleteItem(String image,int position) {
			// An empty image string, such as getItem returns for a bad index, leaves every array
			// untouched.
			if(TextUtils.isEmpty(image)){
				return;
			}
			// Images are removed by value: every entry equal to image goes, and empty entries are
			// dropped as well.
			ArrayList<String> list = new ArrayList<String>();
			for (String item : images) {
				if(!TextUtils.isEmpty(item)){
					if (!item.equals(image)) {
						list.add(item);
					}
				}
			}
			images = list.toArray(new String[list.size()]);
			
			// Ids and descriptions are removed by position instead; with ids {7, 8, 9} and
			// position 1 the result is {7, 9}.
			if (ids != null && ids.length > 0) {
				ArrayList<Integer> idList = new ArrayList<Integer>();
				for (int i = 0; i < ids.length; i++) {
					if (i != position) {
						idList.add(ids[i]);
					}
				}

				ids = new int[idList.size()];
				for (int i = 0; i < idList.size(); i++) {
					ids[i] = idList.get(i);
				}

			}
			
			if (descs != null && position < descs.length) {
				ArrayList<String> descList = new ArrayList<String>();
				for (int i = 0; i < descs.length; i++) {
					if (i != position) {
						descList.add(descs[i]);
					}
				}
				descs = descList.toArray(new String[descList.size()]);
			}
			
			// With no images left the listener ends the screen; notifyDataSetChanged below still
			// runs.
			if (images.length == 0) {
				if (mListener != null) {
					mListener.onDeleteAll();
				}
			}
			
			// Because getItemPosition returns POSITION_NONE, every page is destroyed and rebuilt,
			// so descriptions and URLs follow their new positions.
			this.notifyDataSetChanged();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// Each page is built fresh from the current arrays; the description row shows only
			// when descs has an entry for this position.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

			TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);

			TextView desc_tv = (TextView) imageLayout.findViewById(R.id.image_desc_tv);
			// Descriptions are matched by position and are removed by position on delete, like
			// the ids.
			if (descs != null && position < descs.length) {
				desc_tv.setVisibility(View.VISIBLE);
				desc_tv.setText(descs[position]);
			} else {
				desc_tv.setVisibility(View.GONE);
			}
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			
			//imageUrls可包含本地地址及网络地址
			String imageUrl = images[position];
			if (Utils.IsLocalFilePath(imageUrl)) {
				imageUrl = Uri.fromFile(new File(imageUrl)).toString();
			}
			
			// Tapping the image leaves the screen, returning the current result through onGoback.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//图片点击事件
					if (mListener != null) {
						mListener.onGoback();
					}
				}
			});
			// The spinner shows while loading and hides on completion or failure; a failure also
			// shows a toast naming the FailReason type.
			mImageLoader.displayImage(imageUrl, imageView, mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					}
					Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself, so equality of the
			// two decides the match.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; only the page index survives recreation, via
			// STATE_POSITION.
			return null;
		}

		/**
		 * Clears the disc and memory caches of the shared ImageLoader instance, so an edited file
		 * is decoded again instead of served from cache.
		 */
		public void clearCache() {
			mImageLoader.clearDiscCache();
			mImageLoader.clearMemoryCache();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Makes every existing page count as removed on notifyDataSetChanged, which is what
			// makes deletions and edits redraw.
			return POSITION_NONE;
		}
		
		@Override
		public void startUpdate(View container) {
		}
		
		@Override
		public void finishUpdate(View container) {

		}
	}
	
	/**
	 * ids may be null when none were passed in; isChanged is true after any confirmed delete or
	 * successful edit.
	 */
	private void saveChanges() {
		Intent intent = new Intent();
		intent.putExtra(IMAGES, mAdapter.getImages());
		intent.putExtra(IMAGE_IDS, mAdapter.getIds());
		intent.putExtra(IMAGE_IS_CHANGED, isChanged);
		setResult(RESULT_OK, intent);
	}
	
	/**
	 * Every exit funnels here, so the caller always gets RESULT_OK with the current lists, even
	 * when nothing changed.
	 */
	private void goBack(){
		saveChanges();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled edit leaves the pages and isChanged as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch(requestCode){
			case REQUEST_CODE_EDIT_PHOTO:
				isChanged = true;
				// The adapter keeps the same path after an edit, so caches are cleared and pages
				// rebuilt to show the new content.
				mAdapter.clearCache();
				mAdapter.notifyDataSetChanged();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Callbacks from the adapter to the activity; here both end the screen through goBack.
	 */
	public interface DeleteAllListener {
		void onDeleteAll();
		void onGoback();
	}

}
