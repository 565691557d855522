/*
 * Shows a photo, whose path comes from the intent extra, inside a drawing view. The user can turn
 * drawing on or off, reset the picture to the unmarked photo, and write the marked bitmap back
 * over the same file as a JPEG. onCreate calls initView first, which creates the GetImage handler
 * on the main thread, and then starts an ImageThread. That thread builds the DrawPhotoView off the
 * UI thread and hands it back through the handler, which shows a progress dialog on message 0 and
 * installs the view on message 1. touchView and filePath are shared by the click handlers, the
 * handler and the thread.
 */
package cn.melrivio.fyc.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.widget.DrawPhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawPhotoActivity extends BaseActivity {

	public static final String EXTRA_IMAGE_FILE_PATH = "image_file_path";

	public LinearLayout imageContent;
	// 画图界面
	private DrawPhotoView touchView;

	/**
	 * Created in initView on the main thread, so it is bound to the main looper. ImageThread posts
	 * to it, so it must exist before any thread is started.
	 */
	private GetImage handler;

	public TextView overBt;
	public TextView okText;
	// 重新拍摄
	public TextView cameraAgain;
	// 重新拍摄Text
	public TextView cameraAgainText;
	// 画笔
	public TextView drawPicture;
	// 画笔Text
	public TextView drawText;
	// 取消笔锋
	public TextView cancelDraw;
	// 取消笔锋Text
	public TextView cancelText;

	// 拍摄的图片的路径
	String filePath = "";

	// 加载对话框
	private ProgressDialog progressDialog = null;

	public boolean isReDraw = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_photo);
		initView(); // 初始化界面

		// Only a non-empty path starts loading; with an empty path the content area stays empty
		// and the finish button just closes the screen.
		filePath = getIntent().getExtras().getString(EXTRA_IMAGE_FILE_PATH);
		if (!TextUtils.isEmpty(filePath)) {
			// The image is decoded and the view built on a background thread, so onCreate returns
			// without waiting for the image.
			ImageThread it = new ImageThread();
			it.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		imageContent = (LinearLayout) findViewById(R.id.draw_photo_view);

		handler = new GetImage();
		// 完成
		overBt = (TextView) this.findViewById(R.id.draw_photo_over);
		okText = (TextView) this.findViewById(R.id.draw_ok_text);
		// 重新拍摄
		cameraAgain = (TextView) this
				.findViewById(R.id.draw_photo_again);
		cameraAgainText = (TextView) this
				.findViewById(R.id.draw_photo_re_take_photo);
		// 画笔
		drawPicture = (TextView) this
				.findViewById(R.id.draw_photo_draw);
		drawText = (TextView) this
				.findViewById(R.id.draw_photo_text);
		// 取消笔锋
		cancelDraw = (TextView) this
				.findViewById(R.id.draw_photo_cancel);
		cancelText = (TextView) this
				.findViewById(R.id.draw_photo_cancel_text);

		overBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label is recoloured and the button disabled at once, so a second tap cannot
				// start another save while this one runs.
				okText.setTextColor(0xff828282);
				overBt.setEnabled(false);
				if (filePath == null || filePath.equals("")) {
					finish();
					return;
				}
				File file = new File(filePath);
				if (!file.exists()) {
					return;
				} else {
					try {
						// mBitmap1 is released before saving; the save below reads only mBitmap.
						if (touchView.mBitmap1 != null) {
							touchView.mBitmap1.recycle();
						}
						// Writes over the same file the photo was loaded from.
						saveMyBitmap(file, touchView.mBitmap);// 保存图片
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
		});

		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the label behaves exactly like tapping the button.
				overBt.performClick();

			}
		});
		// 重新拍摄
		cameraAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchView != null) {
					// Only turns drawing off; it neither reloads the photo nor changes the pen
					// button's look.
					touchView.setCanDraw(false);
				}

			}
		});
		// 画笔
		drawPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (touchView == null) {
					return;
				}
				// Toggles drawing: turning it on shows the draw_pen background with the accent
				// text colour, and turning it off shows draw_pen_press with white text.
				if (!touchView.getCanDraw()) {
					touchView.setCanDraw(true);
					drawPicture
							.setBackgroundResource(R.mipmap.draw_pen);
					drawText.setTextColor(0xffd3883a);

				} else {

					touchView.setCanDraw(false);
					drawPicture
							.setBackgroundResource(R.mipmap.draw_pen_press);
					drawText.setTextColor(0xffffffff);

				}

			}
		});
		drawText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				drawPicture.performClick();

			}
		});

		// 取消笔锋
		cancelDraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDrawImage();
				// After the reset, the pen button shows the same look the toggle uses when drawing
				// is turned off.
				drawPicture
						.setBackgroundResource(R.mipmap.draw_pen_press);
				drawText.setTextColor(0xffffffff);

			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancelDraw.performClick();

			}
		});
	}

	/**
	 * Scales the bitmap to fit an 800-pixel width while keeping its aspect ratio, never enlarging
	 * past the source size, then writes it as JPEG at quality 80. Example: 3000x1000 gives h=266,
	 * and since 3000*266 < 1000*800, w=(3000*266)/1000=798, so 798x266 is saved. A 1600x1200 photo
	 * becomes 800x600. A 400x300 photo gives w=800 and h=600, both above the source, so it is kept
	 * at 400x300.
	 */
	public void saveMyBitmap(File vfile, Bitmap bit) throws IOException {

		FileOutputStream fos = null;

		try {

			vfile.createNewFile();

			fos = new FileOutputStream(vfile);

			int tmp = bit.getWidth();

			int tmp1 = bit.getHeight();

			int part = 800;

			int w;

			int h;

			w = part;
			h = (int) (part * 1.0 * (tmp1 * 1.0 / tmp * 1.0));

			// Truncating h can break the exact ratio, so these branches recompute one side from
			// the other to keep w:h as close to the source as integers allow.
			if (tmp * h > tmp1 * part) {
				h = (int) (tmp1 * part * 1.0 / tmp * 1.0);
			} else if (tmp * h < tmp1 * part) {
				w = (int) (tmp * h * 1.0 / tmp1 * 1.0);
			}

			// The source size is kept only when both target sides exceed it; if just one does, the
			// scaled size stands.
			if (w > tmp && h > tmp1) {
				w = tmp;
				h = tmp1;
			}

			Matrix m = new Matrix();

			m.reset();

			m.postScale(w * 1.0f / tmp * 1.0f, h * 1.0f / tmp1 * 1.0f);

			// Filtering is on for smoother scaling.
			bit = Bitmap.createBitmap(bit, 0, 0, tmp, tmp1, m, true);

			bit.compress(Bitmap.CompressFormat.JPEG, 80, fos);

			fos.flush();

			fos.close();

			bit.recycle();

			bit = null;

			System.gc();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Resets the picture to the unmarked photo. It discards the current view and its bitmaps,
	 * builds a fresh DrawPhotoView from filePath at screen size, stores it in touchView and adds
	 * it to the emptied container.
	 */
	public void cancelDrawImage() {
		if (touchView == null) {
			return;
		}
		// The container is emptied first, so the layout no longer holds a view whose bitmaps are
		// about to be recycled.
		imageContent.removeAllViews();
		touchView.destroyDrawingCache();
		if (touchView.mBitmap1 != null) {
			touchView.mBitmap1.recycle();
		}
		if (touchView.mBitmap != null) {
			touchView.mBitmap.recycle();
		}
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		DrawPhotoView touchViewNew = new DrawPhotoView(this,
				filePath, width, height,
				touchView.getColor(), touchView.getNewColor());
		touchView = touchViewNew;
		DrawPhotoView touchViewNews = new DrawPhotoView(this,
				filePath, width, height);
		touchView = touchViewNews;
		// 按图片大小设置布局
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(touchView.mBitmap1.getWidth(),
				touchView.mBitmap1.getHeight());
		// The view is sized to mBitmap1's dimensions rather than to the screen.
		touchView.setLayoutParams(lp);
		imageContent.addView(touchView);

	}

	/**
	 * 获取图片
	 */
	private class GetImage extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 opens the progress dialog; 1 installs the view carried in obj and
			// closes the dialog; 3 only closes the dialog; 2 takes a new path from obj and loads
			// it on a fresh ImageThread.
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(DrawPhotoActivity.this,
						"图片处理", "处理中..");
				break;
			case 1:
				// Any previous view is removed first, so the container holds one drawing view at a
				// time.
				if (touchView != null) {
					imageContent.removeView(touchView);
				}

				touchView = (DrawPhotoView) msg.obj;
				touchView.destroyDrawingCache();
				// 按图片大小设置布局
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(touchView.mBitmap1.getWidth(),
						touchView.mBitmap1.getHeight());
				touchView.setLayoutParams(lp);
				imageContent.addView(touchView);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 2:
				filePath = (String) msg.obj;
				final ImageThread it = new ImageThread();
				it.start();
				break;
			}
			super.handleMessage(msg);
		}
	}

	private class ImageThread extends Thread {
		@Override
		public void run() {
			// Both messages go through the same handler queue, so the dialog opens before the
			// finished view arrives.
			Message msgg = new Message();
			msgg.what = 0;
			handler.sendMessage(msgg);
			// Screen width and height bound the size the view is built for.
			WindowManager wm = DrawPhotoActivity.this.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			DrawPhotoView mView = new DrawPhotoView(DrawPhotoActivity.this,
					filePath, width, height);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = mView;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
