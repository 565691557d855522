/*
 * Paints cover images onto a mutable copy of the background bitmap and draws that copy scaled to
 * the view, decoding each cover from its raw resource stream into a short-lived bitmap. The public
 * methods edit the id list and set a DrawMode through requestDraw. onDraw then loops drawByMode
 * over the copy, and each step calls drawCover and then SetRecycle. The decoded bitmap passes
 * between those two through the SofBitmap and drawable fields. The Erase mode runs the same steps
 * as EraseCover.
 */
package cn.melrivio.fyc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Same idea as CoverImage but with covers decoded from raw streams, each
 * bitmap recycled right after drawing.
 */
public class CoverImageView extends ImageView {

	private enum DrawMode {
		None, DrawBG, DrawCover, DrawAll, EraseCover, Erase
	}

	private Canvas mStoreCanvas;
	private ArrayList<Integer> mCoverResources = new ArrayList<Integer>();
	private int mClearColor;
	private Bitmap mStoreBitmap;
	private DrawMode mDrawMode = DrawMode.None;
	private int mDrawingIndex;
	private int mDrawingResource;
	private Rect mSrcBounds, mDstBounds;

	public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public CoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverImageView(Context context) {
		super(context);
	}
	/**
	 * Weak reference to the most recently decoded cover; SetRecycle recycles it and sets the field
	 * to null.
	 */
	private WeakReference<Bitmap> SofBitmap = null;
	 private Drawable drawable;
	 /**
	  * Canvas from the first onDraw, reused by RefreshTask.
	  */
	 private Canvas mSystemCanvas;
	private RefreshTask task = null;
	@Override
	protected void onDraw(Canvas canvas) {
		try {
		if(mSystemCanvas == null){
			mSystemCanvas = canvas;
		}
		
		// The loop ends once a step returns false or the mode is None; the store bitmap is drawn
		// before super.onDraw, so the ImageView content lies on top of it.
		if (mStoreCanvas != null) {
			while (drawByMode(mStoreCanvas, mDrawMode));
			canvas.drawBitmap(mStoreBitmap, mSrcBounds, mDstBounds, null);
			
		} 
		super.onDraw(canvas);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * When executed it does no background work, then calls onDraw on the UI thread with the canvas
	 * saved from the first draw.
	 */
	class RefreshTask extends AsyncTask<String, Boolean, Boolean> {

			@Override
			protected Boolean doInBackground(String... arg0) {
				return null;
			}

			@SuppressLint("WrongCall")
			@Override
			protected void onPostExecute(Boolean result) {
				onDraw(mSystemCanvas);
			}

		}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Built once; copying the background's bitmap gives a mutable ARGB_8888 bitmap, which a
		// Canvas needs.
		if (mStoreCanvas == null) {
			mStoreBitmap = ((BitmapDrawable) this.getBackground()).getBitmap()
					.copy(Bitmap.Config.ARGB_8888, true);
			mSrcBounds = new Rect(0, 0, mStoreBitmap.getWidth(),
					mStoreBitmap.getHeight());
			mDstBounds = new Rect(0, 0, w, h);
			mStoreCanvas = new Canvas(mStoreBitmap);
		}
	}

	public void addCoverResource(Integer backgroundImage) {
		mCoverResources.add(backgroundImage);
	}

	public void removeCoverResource(Integer backgroundImage) {
		// The argument is an Integer, so List.remove(Object) drops the first equal id rather than
		// an index.
		mCoverResources.remove(backgroundImage);
	}

	public void addCoverResourceAndPost(Integer backgroundImage) {
		addCoverResource(backgroundImage);
		mDrawingResource = backgroundImage;
		requestDraw(DrawMode.DrawCover);
	}

	public void removeCoverResourceAndPost(Integer backgroundImage) {
		removeCoverResource(backgroundImage);
		mDrawingResource = backgroundImage;
		requestDraw(DrawMode.EraseCover);
	}
	
	/**
	 * Like removeCoverResourceAndPost, but the erase runs under the Erase mode.
	 */
	public void removeCoverPost(Integer backgroundImage) {
		removeCoverResource(backgroundImage);
		mDrawingResource = backgroundImage;
		requestDraw(DrawMode.Erase);
	}

	public void setCoverResources(ArrayList<Integer> backgroundImages) {
		mCoverResources.clear();
		if (backgroundImages == null) {
			requestDraw(DrawMode.DrawBG);
		} else {
			mCoverResources.addAll(backgroundImages);
			mDrawingIndex = 0;
			requestDraw(DrawMode.DrawCover);
		}
	}

	public ArrayList<Integer> getCoverResources() {
		return mCoverResources;
	}

	public void setClearColor(int color) {
		mClearColor = color;
	}

	public Bitmap getBitmap() {
		return mStoreBitmap;
	}

	/**
	 * Recycles the store bitmap and any decoded cover still held, then requests a collection;
	 * mStoreCanvas keeps its value.
	 */
	public void setNullBitmap() {
		if (mStoreBitmap != null && !mStoreBitmap.isRecycled()) {
			mStoreBitmap.recycle();
			mStoreBitmap = null;
			SetRecycle();
			System.gc();
		}
	}


	// Returns true when another pass over the store canvas is needed.
	private boolean drawByMode(Canvas canvas, DrawMode mode) {
		boolean hasDrawable = false;
		switch (mode) {
		case DrawBG:
			BitmapDrawable bd = (BitmapDrawable) getBackground();
			if (bd != null) {
				canvas.drawBitmap(bd.getBitmap(), 0, 0, null);
			}
			break;
		case DrawCover:
			// A pending id draws once and ends the mode; otherwise each call draws one listed
			// cover, frees its bitmap, and returns true until the index reaches the list size.
			if (mDrawingResource != 0) {
				drawCover(canvas, mDrawingResource, false);
				SetRecycle();
				mDrawingResource = 0;
				mDrawMode = DrawMode.None;
			} else if (mDrawingIndex < mCoverResources.size()) {
				drawCover(canvas, mCoverResources.get(mDrawingIndex), false);
				SetRecycle();
				mDrawingIndex++;
				hasDrawable = true;
			}
			break;
		case DrawAll:
			mDrawingIndex = 0;
			drawByMode(canvas, DrawMode.DrawBG);
			drawByMode(canvas, DrawMode.DrawCover);
			break;
		case EraseCover:
			// A pending id erases only that cover; otherwise all listed covers are erased in a
			// single call.
			if (mDrawingResource != 0) {
				drawCover(canvas, mDrawingResource, true);
				SetRecycle();
				mDrawingResource = 0;
				mDrawMode = DrawMode.None;

			} else {
				for (int i = 0; i < mCoverResources.size(); i++) {
					drawCover(canvas, mCoverResources.get(i), true);
					SetRecycle();
					// The flag gives onDraw one more pass, which finds the mode reset to None.
					hasDrawable = true;
				}
				mDrawMode = DrawMode.None;
			}
			// DST_OVER paints the background beneath existing pixels, so it fills only the
			// transparent cut-outs left by DST_OUT erasing.
			if (mClearColor == 0) {
				BitmapDrawable b = (BitmapDrawable) getBackground();
				if (b != null) {
					Paint p = new Paint();
					p.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_OVER));
					canvas.drawBitmap(b.getBitmap(), 0, 0, p);
				}
			}
			break;
		case Erase:
			if (mDrawingResource != 0) {
				drawCover(canvas, mDrawingResource, true);
				SetRecycle();
				mDrawingResource = 0;
				mDrawMode = DrawMode.None;

			} else {
				for (int i = 0; i < mCoverResources.size(); i++) {
					drawCover(canvas, mCoverResources.get(i), true);
					SetRecycle();
					hasDrawable = true;
				}
				mDrawMode = DrawMode.None;
			}
			if (mClearColor == 0) {
				BitmapDrawable b = (BitmapDrawable) getBackground();
				if (b != null) {
					Paint p = new Paint();
					p.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_OVER));
					canvas.drawBitmap(b.getBitmap(), 0, 0, p);
				}
			}
			break;
		default:
			break;
		}
		return hasDrawable;
	}

	private void drawCover(Canvas canvas, int resId, boolean erase) {
		if (resId == 0) {
			return;
		}
		
		// The decode options request RGB_565 pixels and a purgeable bitmap.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is;
		try {

			is = this.getResources().openRawResource(resId);
			// decodeStream returns null for undecodable data, which the check below turns into an
			// early return.
			SofBitmap = new WeakReference<Bitmap>(
					BitmapFactory.decodeStream(is, null, opt));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (SofBitmap.get() == null) {
			return;
		}
		drawable = new BitmapDrawable(null,
				SofBitmap.get());
		if (drawable == null) {
			return;
		}
		// The cover is stretched over the whole store bitmap.
		drawable.setBounds(mSrcBounds);
		// With a clear color, SRC_IN paints an erased cover's shape in that color; without one,
		// the cover is drawn into a layer composited with DST_OUT, which removes store pixels
		// under its opaque parts.
		if (mClearColor != 0) {
			if (erase) {
				drawable.setColorFilter(mClearColor, PorterDuff.Mode.SRC_IN);
			} else {
				drawable.setColorFilter(null);
			}
			drawable.draw(canvas);		
		} else {
			if (erase) {
				Paint p = new Paint();
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				canvas.saveLayer(new RectF(mSrcBounds), p,
						Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
								| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
								| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

				drawable.draw(canvas);
				canvas.restore();
			} else {

				drawable.draw(canvas);
				
			}
		}
		

	}

	/**
	 * Does nothing if the reference is unset, already cleared by the collector, or holds a
	 * recycled bitmap.
	 */
	private void SetRecycle() {
		if (SofBitmap != null && SofBitmap.get() != null
				&& !SofBitmap.get().isRecycled()) {
			
			SofBitmap.get().recycle();
			SofBitmap = null;
			System.gc();

        }
	}

	@SuppressLint("WrongCall")
	private void requestDraw(DrawMode mode) {
		mDrawMode = mode;
		// Asks for a layout pass and a redraw; the new mode is applied on the next
		// onDraw.
		requestLayout();
		invalidate();
	}

}
