package cn.melrivio.fyc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片：the image starts fitted and centred; two fingers zoom it (up to four times the
 * fitted size), one finger drags a zoomed image, a double tap zooms in or back to fit, and a single
 * tap is a click. While the image can still move sideways it keeps the drag from a ViewPager.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private Matrix mMatrix;
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private float mFitScale = 1f;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				// The new scale stays between fit and four times fit; with a fit of 0.5 that is
				// 0.5 to 2.0. It is applied as a ratio around the pinch centre.
				float target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above 1.05 times fit counts as zoomed, allowing for float drift. Zooming from
				// about fit multiplies by 2.5, so at most 2.625 times fit, within the limit.
				if (currentScale() > mFitScale * 1.05f) {
					fitImage();
				} else {
					mMatrix.postScale(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
					fixTranslation();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also called from ImageView's constructor, before this class has set up its matrix.
		if (mMatrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// Before layout the width is 0, and onSizeChanged fits the image later. Drawables without
		// an intrinsic size, such as colours, return -1.
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// A 2000 x 1000 image in a 1000 x 1000 view gives 0.5, drawn 1000 x 500 and moved down 250
		// px.
		mFitScale = Math.min(getWidth() / dw, getHeight() / dh);
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float currentScale() {
		mMatrix.getValues(mValues);
		// Valid as the scale because the matrix is only ever scaled and translated.
		return mValues[Matrix.MSCALE_X];
	}

	/** The image bounds on the view, or false when there is no image. */
	private boolean imageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return false;
		}
		mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		return true;
	}

	/** Centres an image smaller than the view and keeps a larger one from leaving a gap. */
	private void fixTranslation() {
		if (!imageRect()) {
			return;
		}
		float dx = offset(mRect.left, mRect.right, getWidth());
		float dy = offset(mRect.top, mRect.bottom, getHeight());
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/**
	 * Along one axis, a smaller image is centred and a larger one is moved back to the edge it has
	 * left. For 1200 px on an 800 px view, a left at 50 gives -50 and a right at 700 gives 100.
	 */
	private static float offset(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!imageRect()) {
			return false;
		}
		// Half a pixel of slack. Returning true keeps a ViewPager from paging while the image can
		// still move that way.
		return direction < 0 ? mRect.left < -0.5f : mRect.right > getWidth() + 0.5f;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and always returning true keeps the whole gesture here.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Single-finger drag only, and not during a pinch.
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				fixTranslation();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The remaining finger continues the drag from where it is.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		default:
			break;
		}
		return true;
	}
}
