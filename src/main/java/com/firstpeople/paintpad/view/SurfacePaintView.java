package com.firstpeople.paintpad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import cn.melrivio.fyc.model.Graphics;

import com.firstpeople.paintpad.interfaces.PaintViewCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 车漆表面手绘：the finger draws damage marks of the current shape type over the car outline. A
 * scratch follows the finger, a deform oval or a discoloration rectangle spans from where the finger
 * came down to where it lifts, and a nick star sits where it lifts. Type 0 (the start) draws nothing.
 */
public class SurfacePaintView extends PaintView {

	private int mShapeType = 0;
	private int mEdgeWidth = 0;
	private int mEdgeHeight = 0;
	private PaintViewCallBack mCallBack = null;
	private Shape mCurrent = null;
	private final List<Float> mPoints = new ArrayList<Float>();

	public SurfacePaintView(Context context) {
		super(context);
	}

	/** The drawing area, from the top left: touches outside it are ignored. */
	public void setDrawEnableEdge(int width, int height) {
		mEdgeWidth = width;
		mEdgeHeight = height;
	}

	@Override
	protected int areaWidth() {
		// A width of 0 or less, the default, means the whole view width. The same rule holds for
		// the height below.
		return mEdgeWidth > 0 ? mEdgeWidth : getWidth();
	}

	@Override
	protected int areaHeight() {
		return mEdgeHeight > 0 ? mEdgeHeight : getHeight();
	}

	/** 2 nick, 3 scratch, 5 deform, 8 discoloration. */
	public void setCurrentShapType(int type) {
		mShapeType = type;
	}

	public void setCallBack(PaintViewCallBack callBack) {
		mCallBack = callBack;
	}

	public boolean canUndo() {
		return !mShapes.isEmpty();
	}

	/** Removes the last editable shape. */
	public void undo() {
		if (!mShapes.isEmpty()) {
			mShapes.remove(mShapes.size() - 1);
			// The cached bitmap already has the removed shape drawn into it, so it cannot be kept.
			recycleMBitmap();
			invalidate();
		}
	}

	/** Removes every editable shape, and with withOriginal the fixed original drawing too. */
	public void clearAll(boolean withOriginal) {
		mShapes.clear();
		recycleMBitmap();
		if (withOriginal) {
			mOrgShapes.clear();
			recycleOrgBitmap();
		}
		invalidate();
	}

	/**
	 * The drawing as the app stores it: the JSON array and the number of marks of each figure,
	 * line for scratches, rect for discolorations, oval for deforms and star for nicks.
	 */
	public Graphics toJsonString() {
		int line = 0, rect = 0, oval = 0, star = 0;
		// The counts cover the fixed original shapes as well as the editable ones. Other types add
		// to no count.
		List<Shape> all = new ArrayList<Shape>(mOrgShapes);
		all.addAll(mShapes);
		for (Shape shape : all) {
			switch (shape.type) {
			case TYPE_SCRATCH:
				line++;
				break;
			case TYPE_DISCOLORATION:
				rect++;
				break;
			case TYPE_DEFORM:
				oval++;
				break;
			case TYPE_NICK:
				star++;
				break;
			default:
				break;
			}
		}
		return new Graphics(shapesToJson(), line, rect, oval, star);
	}

	/**
	 * Draws the marks over background, scaled to its size, and returns it (a mutable copy when
	 * background is immutable).
	 */
	public Bitmap getSnapShootBmp(Bitmap background) {
		Bitmap bmp = background.isMutable() ? background : background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp);
		// Original shapes are drawn first, so editable marks are painted over them.
		drawShapes(canvas, mOrgShapes, bmp.getWidth(), bmp.getHeight());
		drawShapes(canvas, mShapes, bmp.getWidth(), bmp.getHeight());
		return bmp;
	}

	/** x, y as fractions of the drawing area, to four places. */
	private void setPoint(int index, float x, float y) {
		// For example, x = 150 in a 600-wide area gives 0.25. A touch past the edge clamps to 1,
		// and the value is rounded to four places.
		float fx = Math.round(Math.max(0, Math.min(1, x / areaWidth())) * 10000) / 10000f;
		float fy = Math.round(Math.max(0, Math.min(1, y / areaHeight())) * 10000) / 10000f;
		// Pads with zeros so that index and index + 1 exist. A scratch always appends at the
		// current size.
		while (mPoints.size() < index + 2) {
			mPoints.add(0f);
		}
		mPoints.set(index, fx);
		mPoints.set(index + 1, fy);
		float[] points = new float[mPoints.size()];
		for (int i = 0; i < points.length; i++) {
			points[i] = mPoints.get(i);
		}
		mCurrent.points = points;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on the down leaves the rest of the gesture unhandled here, so the
			// move and up branches only run with mCurrent set. A touch exactly on the edge is
			// accepted.
			if (mShapeType == 0 || x > areaWidth() || y > areaHeight()) {
				return false;
			}
			mCurrent = new Shape();
			mCurrent.type = mShapeType;
			mPoints.clear();
			setPoint(0, x, y);
			if (mCallBack != null) {
				mCallBack.onTouchDown();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			movePoint(x, y);
			break;
		case MotionEvent.ACTION_UP:
			movePoint(x, y);
			finishShape();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is dropped without being kept or reported.
			mCurrent = null;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void movePoint(float x, float y) {
		// A scratch grows point by point. A nick keeps only its latest point. An oval or box
		// replaces its second corner in slots 2 and 3.
		if (mCurrent.type == TYPE_SCRATCH) {
			setPoint(mPoints.size(), x, y);
		} else if (mCurrent.type == TYPE_NICK) {
			setPoint(0, x, y);
		} else {
			setPoint(2, x, y);
		}
	}

	/** Keeps the shape unless it has no extent: a scratch of one point, an empty box. */
	private void finishShape() {
		Shape shape = mCurrent;
		mCurrent = null;
		float[] p = shape.points;
		// Compares rounded fractions, so a box under 0.0001 of the area on either axis counts as
		// empty. A nick is never empty.
		boolean empty = shape.type == TYPE_SCRATCH ? p.length < 4
				: shape.type != TYPE_NICK && (p.length < 4 || p[0] == p[2] || p[1] == p[3]);
		if (empty) {
			return;
		}
		mShapes.add(shape);
		if (mBitmap != null) {
			drawShapes(new Canvas(mBitmap), Collections.singletonList(shape), areaWidth(), areaHeight());
		}
		if (mCallBack != null) {
			mCallBack.onHasDraw();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCurrent != null) {
			// The shape in progress is painted last, on top of everything kept.
			drawShapes(canvas, Collections.singletonList(mCurrent), areaWidth(), areaHeight());
		}
	}
}
