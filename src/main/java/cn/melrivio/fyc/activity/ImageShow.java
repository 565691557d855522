/*
 * Shows one image full screen from the "url" extra and closes on tap, or at once with a toast when
 * the extra is empty. Local paths load as file URIs; remote URLs are rewritten to ask for another
 * rendition, then loaded with memory and disc caching after a one-second delay.
 */
package cn.melrivio.fyc.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.RoundAngleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class ImageShow extends BaseActivity {
	private RoundAngleImageView mShowIv;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageshow);
		initView();
		mOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(1000)
				.cacheInMemory().cacheOnDisc().build();
		Bundle bundle = getIntent().getExtras();
		String mUrl = bundle.getString("url");
		if (TextUtils.isEmpty(mUrl)) {
			Utils.showToast(this, R.string.photo_read);
			ImageShow.this.finish();
		} else {
			String imageUrl = "";
			// imageUrls可包含本地地址及网络地址
			if (Utils.IsLocalFilePath(mUrl)) {
				imageUrl = Uri.fromFile(new File(mUrl)).toString();
			} else {
				// URLs on one particular image host get a fixed suffix appended; for others every
				// ".jpg" is replaced, so ".../a.jpg" becomes ".../a_1024-768_9_0_0.jpg".
				if (mUrl.indexOf("img.carphotos.example") != -1) { 
					imageUrl = mUrl + "!760";
				} else { // 通过替换字符串获取不同分辨率图片
					imageUrl = mUrl.replace(".jpg", "_1024-768_9_0_0.jpg");
				}
			}
			mImageLoader.displayImage(imageUrl, mShowIv, mOptions);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		mShowIv = (RoundAngleImageView) findViewById(R.id.pager_show);
		mShowIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageShow.this.finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Both caches of the shared loader are cleared when the screen closes, so the shown image
		// is not kept for later screens.
		clearCache();
		mImageLoader = null;
		mOptions = null;
		super.onDestroy();
	}

	private void clearCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiscCache();
	}
}
