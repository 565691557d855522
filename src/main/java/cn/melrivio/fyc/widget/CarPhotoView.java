/*
 * Keeps one composite bitmap of width by height, 285 by 355 unless given, and draws it at the
 * view's top-left corner. addPhoto scales each layer to that size, stacks the layers in array
 * order onto a new bitmap and recycles every input, so callers must not reuse the bitmaps they
 * pass in. drawPhoto then asks for a redraw.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

/**
 * @ClassName CarPhotoView
 * @TODO 处理车辆的事故,气缸和修复图片的方法类
 */
public class CarPhotoView extends View {
	Context context;

	public CarPhotoView(Context context) {
		super(context);
		this.context = context;
		width = WIDTH;
		height = HEIGHT;
	}

	/**
	 * width and height are set first because createScaledBitmap reads them.
	 */
	public CarPhotoView(Context context, Bitmap bitmap, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		mBitmap = createScaledBitmap(bitmap);
	}

	public static final int WIDTH = 285;
	public static final int HEIGHT = 355;

	private Bitmap mBitmap = null;

	private Canvas canvas;
	/**
	 * Field initializers run before the rest of a constructor's body, so the constructors'
	 * assignments replace these zeros.
	 */
	private int width = 0;
	private int height = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, 0, 0, null);
		super.onDraw(canvas);
	}

	public void addPhoto(Bitmap[] bitmaps) {
		if (bitmaps == null)
			return;
		for (int i = 0; i < bitmaps.length; i++) {
			// Each array slot is replaced with its scaled copy, and toNewBitmap recycles those
			// copies once they are drawn.
			bitmaps[i] = createScaledBitmap(bitmaps[i]);
		}
		mBitmap = toNewBitmap(bitmaps);
	}

	public void drawPhoto() {
		invalidate();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void addPhoto(ArrayList<Bitmap> bitmapList) {
		Bitmap[] bitmap = bitmapList.toArray(new Bitmap[bitmapList.size()]);
		addPhoto(bitmap);
	}

	private Bitmap createScaledBitmap(final Bitmap bitmap) {
		final int bitmapWidth = width;
		final int bitmapHeight = height;
		// The result may be the source itself when no scaling is needed; otherwise the source is
		// recycled on another thread.
		final Bitmap bitmaps = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
		// 在后台线程回收原图
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (bitmap != null && bitmap != bitmaps && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}).start();
		return bitmaps;
	}

	private Bitmap toNewBitmap(Bitmap[] bitmaps) {
		// ARGB_4444 uses two bytes per pixel, so the default 285 by 355 composite takes 202,350
		// bytes.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(bitmap);
		if (bitmaps != null) {
			for (Bitmap b : bitmaps) {
				// Layers are drawn at the origin in array order, so later bitmaps cover earlier
				// ones wherever they are opaque.
				canvas.drawBitmap(b, 0, 0, null);
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		if (bitmaps != null) {
			for (Bitmap b : bitmaps) {
				if (!b.isRecycled() && b != null) {
					b.recycle();
				}
			}
		}

		return bitmap;
	}
}
