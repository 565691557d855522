/*
 * Shows the signed-in user's name and loads that user's QR code image into the page. GetUserQrTask
 * fetches the image URL in the background, and its callback hands the URL to Universal Image
 * Loader or shows the failure message as a toast. A static listener fades each image URI in only
 * the first time it is displayed in the process.
 */
package cn.melrivio.fyc.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.task.GetUserQrTask;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.HomeTitleLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

public class DetectionQrActivity extends BaseActivity {

	private HomeTitleLayout mTitleLayout = null;
	private TextView mPlaceTv;
	private ImageView mPlaceQrIv;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;
	/**
	 * Shared by any load this screen starts, so the fade-in decision depends on the static list
	 * below.
	 */
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	private GetUserQrTask mUserQrTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detection_qr);
		initView();
		// Decoding to RGB_565 with exact scaling and a disk-only cache keeps QR bitmaps out of the
		// memory cache; the stub image shows during the 100 ms delay and the load.
		mOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).showStubImage(R.mipmap.default_image_small)
				.cacheInMemory(false).cacheOnDisc(true).delayBeforeLoading(100).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		String name = GlobalInfo.getUserRealName();

		mTitleLayout = (HomeTitleLayout) findViewById(R.id.title_layout);
		mTitleLayout.setTitle(getString(R.string.order_place));
		mPlaceTv = (TextView) findViewById(R.id.place_name_tv);
		mPlaceQrIv = (ImageView) findViewById(R.id.place_qr_iv);

		mTitleLayout.setBackBtClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.closeEditer(DetectionQrActivity.this);
				finish();
			}
		});

		mPlaceTv.setText(String.format(getString(R.string.place_name), name));

		// A new request starts only when there is no task, or the last one was cancelled or
		// finished, so a request still running is not duplicated.
		if (mUserQrTask == null || mUserQrTask.isCancelled() || mUserQrTask.getStatus() == AsyncTask.Status.FINISHED) {
			mUserQrTask = new GetUserQrTask(context, new GetUserQrTask.IGetUserQrListener() {

				@Override
				public void onResult(boolean isSuccess, String imageUrl, String resultMsg) {
					if (isSuccess) {
						mImageLoader.displayImage(imageUrl, mPlaceQrIv, mOptions, mAnimateFirstListener);
					} else {
						Utils.showToast(context, resultMsg);
					}

				}
			});
			// Runs on its own cached thread pool rather than the shared serial AsyncTask executor.
			mUserQrTask.executeOnExecutor(Executors.newCachedThreadPool());
		}

	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every instance of the screen shares it for the life of the
		 * process, and loader callbacks can touch it safely.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI already in the list skips the 500 ms fade, so later displays of the same
				// QR appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
