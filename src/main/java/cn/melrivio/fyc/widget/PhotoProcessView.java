package cn.melrivio.fyc.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 照片处理画布：打马赛克、模糊、标注、旋转、撤销。<br>
 * srcBitmap is a working copy of the photo, at most MAX_SIZE on its long edge, drawn fitted and
 * centred; originW and originH keep the size of the photo file, so the activity can scale the result
 * back when it saves. A finger stroke paints, in the current mode, pixelated or blurred copies of the
 * photo or a red line. Mosaic and annotation strokes go straight into srcBitmap; blur strokes stay
 * pending over it until saveBluredBitmap() writes them in. Each stroke written into srcBitmap first
 * keeps a copy of the bitmap for undo().
 */
public class PhotoProcessView extends View {

	public static final int MODE_NEUTRAL = 0;
	public static final int MODE_MOSAIC = 1;
	public static final int MODE_BLUR = 2;
	public static final int MODE_BIAOZHU = 3;

	/**
	 * Long-edge limit of the working copy, and the number of undo snapshots kept. Each snapshot is
	 * a full ARGB_8888 copy of srcBitmap.
	 */
	private static final int MAX_SIZE = 1280;
	private static final int MAX_UNDO = 5;

	public int photoMode = MODE_NEUTRAL;
	public Bitmap srcBitmap = null;
	public int originW = 0;
	public int originH = 0;

	private Bitmap mMosaicBitmap = null;
	private Bitmap mBlurBitmap = null;
	private final LinkedList<Bitmap> mUndoList = new LinkedList<Bitmap>();
	private final List<Path> mBlurPaths = new ArrayList<Path>();
	private Path mStroke = null;

	private final Paint mMosaicPaint = strokePaint();
	private final Paint mBlurPaint = strokePaint();
	private final Paint mBiaozhuPaint = strokePaint();
	private final Matrix mMatrix = new Matrix();
	private final Matrix mInverse = new Matrix();
	private final float[] mPoint = new float[2];

	public PhotoProcessView(Context context) {
		this(context, null);
	}

	public PhotoProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The activity's undo button moves focus here so that the focused tool button lets go.
		setFocusable(true);
		setFocusableInTouchMode(true);
		mBiaozhuPaint.setColor(Color.RED);
	}

	private static Paint strokePaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		return paint;
	}

	/**
	 * Loads the photo at path. The current mode stays and is set up again for the new photo; undo
	 * history and pending blur strokes are dropped.
	 */
	public void init(Activity activity, String path) {
		// The mode is saved because it is set to neutral below, and it is set up again only once a
		// photo has been decoded. If decoding fails the view stays neutral and ignores touches.
		int mode = photoMode;
		setNullBitmap();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		originW = options.outWidth;
		originH = options.outHeight;
		int sample = 1;
		// Halves until the long edge fits: a 4000 x 3000 photo gives sample 4 and a working copy
		// of about 1000 x 750.
		while (Math.max(originW, originH) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Mutable, because strokes are drawn into srcBitmap through a Canvas.
		options.inMutable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		srcBitmap = BitmapFactory.decodeFile(path, options);
		photoMode = MODE_NEUTRAL;
		if (srcBitmap == null) {
			return;
		}
		if (mode == MODE_MOSAIC) {
			mosaicInit();
		} else if (mode == MODE_BLUR) {
			blurInit();
		} else if (mode == MODE_BIAOZHU) {
			biaozhuInit();
		}
	}

	/** 马赛克: strokes show the photo in blocks of about a fiftieth of its long edge. */
	public void mosaicInit() {
		photoMode = MODE_MOSAIC;
		// Block size is a fiftieth of the long edge, at least 4 px: 1000 px gives 20 px blocks
		// and, below, a 50 px brush.
		int block = Math.max(4, Math.max(srcBitmap.getWidth(), srcBitmap.getHeight()) / 50);
		recycle(mMosaicBitmap);
		mMosaicBitmap = resample(srcBitmap, block, false);
		setBrush(mMosaicPaint, mMosaicBitmap, 20);
	}

	/** 模糊: strokes show a blurred copy of the photo, pending until saveBluredBitmap(). */
	public void blurInit() {
		photoMode = MODE_BLUR;
		mBlurPaths.clear();
		recycle(mBlurBitmap);
		// Two filtered passes of shrinking by four and scaling back. The brush is a fifteenth of
		// the long edge, 66 px for 1000.
		Bitmap half = resample(srcBitmap, 4, true);
		mBlurBitmap = resample(half, 4, true);
		half.recycle();
		setBrush(mBlurPaint, mBlurBitmap, 15);
	}

	/** 标注: strokes draw thin red lines. */
	public void biaozhuInit() {
		photoMode = MODE_BIAOZHU;
		// 1000 px on the long edge gives a 6 px line, and the line is at least 3 px.
		mBiaozhuPaint.setStrokeWidth(Math.max(3, Math.max(srcBitmap.getWidth(), srcBitmap.getHeight()) / 150));
	}

	/** Shrinks bmp by factor and scales it back up: blocky without filtering, blurred with it. */
	private static Bitmap resample(Bitmap bmp, int factor, boolean filter) {
		// At least 1 px on each side, as a zero-sized bitmap cannot be created.
		Bitmap small = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / factor),
				Math.max(1, bmp.getHeight() / factor), filter);
		Bitmap big = Bitmap.createScaledBitmap(small, bmp.getWidth(), bmp.getHeight(), filter);
		// createScaledBitmap can hand back its input when the size is unchanged, and in that case
		// that bitmap is the result.
		if (small != big) {
			small.recycle();
		}
		return big;
	}

	/** The brush paints source, and is a widthDivisor-th of the photo's long edge wide. */
	private void setBrush(Paint paint, Bitmap source, int widthDivisor) {
		// The shader bitmap is the size of srcBitmap and strokes are in bitmap coordinates, so
		// each stroke shows the matching pixels.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setStrokeWidth(Math.max(srcBitmap.getWidth(), srcBitmap.getHeight()) / widthDivisor);
	}

	/** Writes the pending blur strokes into srcBitmap, one undo step each. */
	public void saveBluredBitmap() {
		for (Path path : mBlurPaths) {
			drawIntoSource(path, mBlurPaint);
		}
		mBlurPaths.clear();
		invalidate();
	}

	private void drawIntoSource(Path path, Paint paint) {
		// The snapshot is taken before drawing. The newest is at the front, and beyond five the
		// oldest is recycled.
		mUndoList.addFirst(srcBitmap.copy(Bitmap.Config.ARGB_8888, true));
		if (mUndoList.size() > MAX_UNDO) {
			mUndoList.removeLast().recycle();
		}
		new Canvas(srcBitmap).drawPath(path, paint);
	}

	/** Takes back the last pending blur stroke, or else the last stroke written into srcBitmap. */
	public void undo() {
		// In blur mode, pending strokes are taken back before any written stroke. In other modes
		// pending strokes stay.
		if (photoMode == MODE_BLUR && !mBlurPaths.isEmpty()) {
			mBlurPaths.remove(mBlurPaths.size() - 1);
		} else if (!mUndoList.isEmpty()) {
			srcBitmap.recycle();
			srcBitmap = mUndoList.removeFirst();
		}
		invalidate();
	}

	/**
	 * Returns bmp turned 90° clockwise. Rotating srcBitmap first writes its pending blur strokes
	 * in; the undo history, kept in the old orientation, is dropped.
	 */
	public Bitmap rotateBitmap(Bitmap bmp) {
		// The passed bitmap is recycled, so the caller must keep only the returned one, assigning
		// it back to srcBitmap when that was passed.
		if (bmp == srcBitmap) {
			saveBluredBitmap();
			clearUndo();
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		// Bitmap.createBitmap with a matrix can return an immutable bitmap, and strokes need a
		// mutable one.
		if (!rotated.isMutable()) {
			Bitmap copy = rotated.copy(Bitmap.Config.ARGB_8888, true);
			rotated.recycle();
			rotated = copy;
		}
		bmp.recycle();
		return rotated;
	}

	/** Releases every bitmap of the view. */
	public void setNullBitmap() {
		// photoMode is left as it is.
		clearUndo();
		mBlurPaths.clear();
		mStroke = null;
		recycle(srcBitmap);
		recycle(mMosaicBitmap);
		recycle(mBlurBitmap);
		srcBitmap = null;
		mMosaicBitmap = null;
		mBlurBitmap = null;
		mMosaicPaint.setShader(null);
		mBlurPaint.setShader(null);
	}

	private void clearUndo() {
		for (Bitmap bmp : mUndoList) {
			bmp.recycle();
		}
		mUndoList.clear();
	}

	private static void recycle(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
		}
	}

	private Paint currentPaint() {
		if (photoMode == MODE_MOSAIC) {
			return mMosaicPaint;
		}
		return photoMode == MODE_BLUR ? mBlurPaint : mBiaozhuPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			return;
		}
		// Fit and centre: a 1000 x 750 bitmap in a 500 x 500 view is scaled by 0.5 to 500 x 375
		// and moved down 62.5 px.
		float scale = Math.min((float) getWidth() / srcBitmap.getWidth(), (float) getHeight() / srcBitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - srcBitmap.getWidth() * scale) / 2,
				(getHeight() - srcBitmap.getHeight() * scale) / 2);
		// onTouchEvent maps touches back with this inverse, so it is only current after a draw.
		mMatrix.invert(mInverse);
		canvas.drawBitmap(srcBitmap, mMatrix, null);
		canvas.save();
		// Paths are in bitmap coordinates and are drawn under the same matrix as the photo.
		canvas.concat(mMatrix);
		for (Path path : mBlurPaths) {
			canvas.drawPath(path, mBlurPaint);
		}
		if (mStroke != null) {
			canvas.drawPath(mStroke, currentPaint());
		}
		canvas.restore();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here declines the down event, so the rest of that gesture does not come
		// here.
		if (srcBitmap == null || photoMode == MODE_NEUTRAL) {
			return false;
		}
		mPoint[0] = event.getX();
		mPoint[1] = event.getY();
		mInverse.mapPoints(mPoint);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStroke = new Path();
			mStroke.moveTo(mPoint[0], mPoint[1]);
			// A tap leaves a dot.
			mStroke.lineTo(mPoint[0] + 0.1f, mPoint[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStroke != null) {
				mStroke.lineTo(mPoint[0], mPoint[1]);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mStroke != null) {
				// Blur strokes stay pending. Other strokes are written into srcBitmap with an undo
				// snapshot.
				if (photoMode == MODE_BLUR) {
					mBlurPaths.add(mStroke);
				} else {
					drawIntoSource(mStroke, currentPaint());
				}
			}
			mStroke = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			mStroke = null;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
