/*
 * Keeps a mutable copy of the view's background bitmap, paints cover images onto it or erases them
 * from it, and draws that copy scaled to the view. onSizeChanged builds the copy once. The public
 * add, remove and set methods edit a list of resource ids, pick a DrawMode and invalidate. The
 * next onDraw then runs drawByMode against the copy until it reports no more steps, and drawByMode
 * hands each cover to drawCover. The list, mode, index and pending id are state shared across
 * these calls, and no drawing happens before the first size change creates the copy.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class CoverImage extends ImageView {
	
	private enum DrawMode{
		None,
		DrawBG,
		DrawCover,
		DrawAll,
		EraseCover,
	}
	
	/**
	 * Canvas over mStoreBitmap; onDraw skips all store drawing while it is null, which holds until
	 * the first onSizeChanged and again after setNullBitmap.
	 */
	private Canvas mStoreCanvas;
	private ArrayList<Integer> mCoverResources = new ArrayList<Integer>();
	/**
	 * Zero means erased covers become transparent and are refilled from the background; any other
	 * value paints erased covers in this color.
	 */
	private int mClearColor;
	private Bitmap mStoreBitmap;
	private DrawMode mDrawMode = DrawMode.None;
	private int mDrawingIndex;
	/**
	 * One id to draw or erase on the next pass instead of walking the list; 0 means none, and it
	 * is reset to 0 after use.
	 */
	private int mDrawingResource;
	/**
	 * Source covers the whole store bitmap and destination the view, so a 720x1280 copy in a
	 * 360x640 view is drawn at half scale.
	 */
	private Rect mSrcBounds,mDstBounds;
	private PaintFlagsDrawFilter mPfd;
	private Paint mPaint; 

	public CoverImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public CoverImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverImage(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    // Called first, so the ImageView's own content lies beneath the store bitmap.
	    super.onDraw(canvas);
		
		if (mStoreCanvas != null) {
		    mPfd = new PaintFlagsDrawFilter(0,  
		            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		    mPaint = new Paint();
		    mPaint.setAntiAlias(true);
		    canvas.setDrawFilter(mPfd);
            while (drawByMode(mStoreCanvas, mDrawMode));
			// drawByMode reads mDrawMode afresh on each turn of the loop above; with three listed
			// covers in DrawCover it returns true three times and false on the fourth call.
			canvas.drawBitmap(
			        mStoreBitmap, mSrcBounds, mDstBounds, mPaint);
		}
		
		mPfd = null;
		mPaint = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);

		// The background must be a BitmapDrawable, and copy() yields a mutable ARGB_8888 bitmap
		// that a Canvas can draw into.
		if (mStoreCanvas == null) {
			mStoreBitmap = Bitmap
					.createBitmap(
					        ((BitmapDrawable) this.getBackground()).getBitmap())
					.copy(Bitmap.Config.ARGB_8888, true);
			mSrcBounds = new Rect(0, 0,
					mStoreBitmap.getWidth(), mStoreBitmap.getHeight());
			mDstBounds = new Rect(0, 0, w, h);
			mStoreCanvas = new Canvas(mStoreBitmap);
		}
	}
	
	public void addCoverResource(Integer backgroundImage) {
		mCoverResources.add(backgroundImage);
	}
	
	public void removeCoverResource(Integer backgroundImage) {
		// The argument is an Integer, so List.remove(Object) runs and drops the first equal id,
		// not an index.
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
	 * null repaints the background; otherwise every cover is drawn in list order from index 0 over
	 * what the copy already holds.
	 */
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
	
	/**
	 * Returns the live list, so a caller's edits change what later passes draw.
	 */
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
	 * Clearing the canvas first stops onDraw from touching the bitmap, and the next onSizeChanged
	 * builds a fresh copy.
	 */
	public void setNullBitmap() {
	    mStoreCanvas = null;
        if (mStoreBitmap != null && !mStoreBitmap.isRecycled()) {
    	    mStoreBitmap.recycle();
    	    mStoreBitmap = null;
        }
	}
	
	/**
	 * Draws the background and every listed cover at the origin at their own size, without
	 * drawCover's stretching; new Canvas requires a mutable bitmap.
	 */
	public void drawToBitmap(Bitmap bitmap) {
	    Canvas canvas = new Canvas(bitmap);
	    BitmapDrawable bg = (BitmapDrawable)getBackground();
	    if (bg != null) {
	        canvas.drawBitmap(bg.getBitmap(), 0, 0, null);
	    }
		for (int resId : mCoverResources) {
			canvas.drawBitmap(((BitmapDrawable)getResources()
                    .getDrawable(resId)).getBitmap(), 0, 0, null);
		}
	}
	
	// Returns true while there are more cover resources left to draw one by one.
	private boolean drawByMode(Canvas canvas, DrawMode mode) {
		boolean hasDrawable = false;
		switch (mode) {
		// The mode is not reset, so each later onDraw paints the background again.
		case DrawBG:
			BitmapDrawable bd = (BitmapDrawable)getBackground();
			if (bd != null)
				canvas.drawBitmap(bd.getBitmap(), 0, 0, null);
			break;
		case DrawCover:
		    // A pending id wins over the list and ends the mode; otherwise one entry is drawn per
		    // call, and true keeps onDraw looping.
		    if (mDrawingResource != 0) {
		        drawCover(canvas, mDrawingResource, false);
		        mDrawingResource = 0;
		        mDrawMode = DrawMode.None;
		    } else if (mDrawingIndex < mCoverResources.size()){
		        drawCover(canvas, mCoverResources.get(mDrawingIndex), false);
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
		    if (mDrawingResource != 0) {
                drawCover(canvas, mDrawingResource, true);
                mDrawingResource = 0;
                mDrawMode = DrawMode.None;
            } else {
            	for (int i = 0; i < mCoverResources.size(); i ++) {
					drawCover(canvas, mCoverResources.get(i), true);
				}
            }
		    // DST_OVER paints the background beneath existing pixels, so it shows only where
		    // erasing left transparency.
		    if (mClearColor == 0) {
		        BitmapDrawable b = (BitmapDrawable)getBackground();
                if (b != null) {
                    Paint p = new Paint();
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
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
	    
	    try {
		    Drawable bd = this.getResources().getDrawable(resId);
		    if (bd == null)
		        return;
		    // Covers are stretched to the full store bitmap whatever their own size.
		    bd.setBounds(mSrcBounds);
		    // SRC_IN keeps the cover's alpha but replaces its colors with mClearColor, so erasing
		    // paints the cover's shape in that color.
		    if (mClearColor != 0) {
			    if (erase) {
					bd.setColorFilter(mClearColor, PorterDuff.Mode.SRC_IN);		    
			    } else {
			        bd.setColorFilter(null);
			    }
	            bd.draw(canvas);
		    } else {
		        if (erase) {
    		        Paint p = new Paint();
    		        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    	            // The cover goes into an offscreen layer, and restore composites it with
    	            // DST_OUT, removing store pixels wherever the cover is opaque.
    	            canvas.saveLayer(new RectF(mSrcBounds), p,
    	                        Canvas.MATRIX_SAVE_FLAG |
    	                        Canvas.CLIP_SAVE_FLAG |
    	                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
    	                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
    	                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);
    	            bd.draw(canvas);
    	            canvas.restore();
		        } else {
		            bd.draw(canvas);
		        }
		    }
	    } catch (OutOfMemoryError e) {
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		
	}
	
	/**
	 * A second call before the redraw replaces the mode, so only the last request runs.
	 */
	private void requestDraw(DrawMode mode) {
	    mDrawMode = mode;
	    invalidate();
	}
	
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
