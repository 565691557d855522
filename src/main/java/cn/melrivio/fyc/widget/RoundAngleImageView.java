/*
 * Draws the image and its background clipped to a rounded rectangle the size of the view; the clip
 * path is rebuilt whenever the size changes and applied around every draw.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：draws the image (and its background) clipped to a rectangle with rounded corners.
 */
public class RoundAngleImageView extends ImageView {

	private final float mRadius;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The corner radius is 6 dp in pixels, so on a density of 2 it is 12 px.
		mRadius = 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRect.set(0, 0, w, h);
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// Clipping before super.draw clips the background as well as the image, and the restore
		// keeps the clip from reaching later drawing on the same canvas.
		canvas.clipPath(mClipPath);
		super.draw(canvas);
		canvas.restore();
	}
}
