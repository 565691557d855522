/*
 * Builds one image by drawing each overlay asset onto a mutable copy of the base asset, with each
 * overlay stretched to the base's full size. The result is shown in the ImageView and recycled in
 * onDestroy.
 */
package cn.melrivio.fyc.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.melrivio.fyc.R;

import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 骨架损伤示意图（对话框样式）：在底图 "src" 上依次画出 "add" 中的各部位损伤图（assets:// 地址），
 * 点击关闭。
 */
public class SkeletonImageDialog extends BaseActivity {

	private ImageView mImageView = null;
	private Bitmap mBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skeleton_image_dialog);
		mImageView = (ImageView) findViewById(R.id.skeleton_image_iv);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bitmap src = loadAsset(getIntent().getStringExtra("src"));
		// decodeStream returns an immutable bitmap, so a mutable ARGB_8888 copy is made for the
		// Canvas, and the decoded original is recycled right away.
		mBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		src.recycle();
		Canvas canvas = new Canvas(mBitmap);
		// Every overlay is scaled into this rectangle, so an overlay of a different size is
		// stretched to cover the base exactly.
		Rect dst = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		ArrayList<String> adds = getIntent().getStringArrayListExtra("add");
		if (adds != null) {
			for (String uri : adds) {
				// 部位没有对应图片时（文件名前缀为 null）跳过
				Bitmap cover = loadAsset(uri);
				if (cover != null) {
					canvas.drawBitmap(cover, null, dst, null);
					cover.recycle();
				}
			}
		}
		mImageView.setImageBitmap(mBitmap);
	}

	private Bitmap loadAsset(String uri) {
		try {
			// crop removes the assets scheme prefix so the rest is read as a path inside the app's
			// assets.
			InputStream in = getAssets().open(Scheme.ASSETS.crop(uri));
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable asset gives null, which the overlay loop skips.
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ImageView lets go of the bitmap before it is recycled, so the view never draws a
		// recycled bitmap.
		mImageView.setImageBitmap(null);
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}
}
