package com.firstpeople.paintpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import cn.melrivio.fyc.util.BitmapToolkit;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A drawing of damage marks, kept as shapes and stored as a JSON array such as
 * {@code [{"type":3,"points":[0.12,0.4,0.15,0.42]},{"type":2,"points":[0.5,0.5]}]}.
 * Points are x, y pairs as fractions of the drawing area, so a drawing can be replayed at any
 * size. Types: 2 nick (a star at one point), 3 scratch (a line through all points), 5 deform (an
 * oval in the box of two corners), 8 discoloration (a rectangle of two corners).<br>
 * Shapes loaded as not editable form the fixed original drawing (drawn on mOrgBitmap); editable
 * shapes (drawn on mBitmap) are the ones a subclass can undo and clear.
 */
public class PaintView extends View {

	/**
	 * These numbers are what the JSON stores, so changing one changes how saved drawings are read.
	 */
	static final int TYPE_NICK = 2;
	static final int TYPE_SCRATCH = 3;
	static final int TYPE_DEFORM = 5;
	static final int TYPE_DISCOLORATION = 8;

	/** Size of a snapshot taken before the view is laid out: the app's 610:750 paint area. */
	private static final int SNAPSHOT_WIDTH = 610;
	private static final int SNAPSHOT_HEIGHT = 750;

	protected final List<Shape> mOrgShapes = new ArrayList<Shape>();
	protected final List<Shape> mShapes = new ArrayList<Shape>();
	protected Bitmap mOrgBitmap = null;
	protected Bitmap mBitmap = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintView(Context context) {
		super(context);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * Replaces the drawing with the shapes of json ("" or null: none). Editable shapes can be
	 * undone and cleared; the others become the fixed original drawing.
	 */
	public void parseJsonArray(String json, boolean editable) {
		mOrgShapes.clear();
		mShapes.clear();
		// Gson gives null for null or empty input, leaving the drawing empty. Malformed JSON
		// throws after both lists have been cleared.
		Shape[] shapes = new Gson().fromJson(json, Shape[].class);
		if (shapes != null) {
			(editable ? mShapes : mOrgShapes).addAll(Arrays.asList(shapes));
		}
		// The cached layers belong to the old shapes, and onDraw rebuilds them.
		recycleOrgBitmap();
		recycleMBitmap();
		invalidate();
	}

	/** The whole drawing as its JSON array, "[]" when empty. */
	protected String shapesToJson() {
		// Which shapes were editable is not stored, so parsing the result puts them all in one
		// list. Original shapes come first, in drawing order.
		List<Shape> all = new ArrayList<Shape>(mOrgShapes);
		all.addAll(mShapes);
		return new Gson().toJson(all);
	}

	/**
	 * Saves the drawing, red on white, at the view's size (or 610 x 750 before layout), as a JPEG
	 * in BitmapToolkit.DIR_PHOTO and returns its path; "" when there is nothing drawn or the file
	 * cannot be written.
	 */
	public String getSnapShootBmp() {
		if (mOrgShapes.isEmpty() && mShapes.isEmpty()) {
			return "";
		}
		// Points are fractions, so the shapes fit whatever size is used.
		int width = getWidth() > 0 ? getWidth() : SNAPSHOT_WIDTH;
		int height = getHeight() > 0 ? getHeight() : SNAPSHOT_HEIGHT;
		// RGB_565 has no alpha, so the white fill is the background of the JPEG.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		drawShapes(canvas, mOrgShapes, width, height);
		drawShapes(canvas, mShapes, width, height);
		File dir = new File(BitmapToolkit.DIR_PHOTO);
		dir.mkdirs();
		// Named by the current time in milliseconds, without an extension.
		File file = new File(dir, String.valueOf(System.currentTimeMillis()));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs after the return value is computed, so the bitmap is freed on both paths.
			bmp.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Frees the layer of editable shapes; it is drawn again when needed. */
	public void recycleMBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/** Frees the layer of the fixed original shapes; it is drawn again when needed. */
	public void recycleOrgBitmap() {
		if (mOrgBitmap != null) {
			mOrgBitmap.recycle();
			mOrgBitmap = null;
		}
	}

	/** Width of the drawing area the points are fractions of. */
	protected int areaWidth() {
		return getWidth();
	}

	protected int areaHeight() {
		return getHeight();
	}

	protected void drawShapes(Canvas canvas, List<Shape> shapes, int width, int height) {
		// A hundred-and-fiftieth of the width, at least 2 px: 600 px gives 4 px.
		mPaint.setStrokeWidth(Math.max(2f, width / 150f));
		for (Shape shape : shapes) {
			shape.draw(canvas, width, height, mPaint);
		}
	}

	private Bitmap layer(List<Shape> shapes) {
		// A layer is cached at the area size it was made with until it is freed.
		Bitmap bmp = Bitmap.createBitmap(areaWidth(), areaHeight(), Bitmap.Config.ARGB_8888);
		drawShapes(new Canvas(bmp), shapes, areaWidth(), areaHeight());
		return bmp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before layout nothing is drawn and no layer is made.
		if (areaWidth() <= 0 || areaHeight() <= 0) {
			return;
		}
		if (mOrgBitmap == null && !mOrgShapes.isEmpty()) {
			mOrgBitmap = layer(mOrgShapes);
		}
		if (mBitmap == null && !mShapes.isEmpty()) {
			mBitmap = layer(mShapes);
		}
		if (mOrgBitmap != null) {
			canvas.drawBitmap(mOrgBitmap, 0, 0, null);
		}
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	/** One mark; serialised by Gson with these field names. */
	protected static class Shape {
		int type;
		float[] points;

		void draw(Canvas canvas, int width, int height, Paint paint) {
			// points needs at least one x, y pair. An x of 0.5 on a 600 px area is 300.
			float x0 = points[0] * width;
			float y0 = points[1] * height;
			// With one point the box has no size.
			float x1 = points.length >= 4 ? points[2] * width : x0;
			float y1 = points.length >= 4 ? points[3] * height : y0;
			RectF box = new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
			switch (type) {
			case TYPE_NICK:
				canvas.drawPath(star(x0, y0, width / 40f), paint);
				break;
			case TYPE_DEFORM:
				canvas.drawOval(box, paint);
				break;
			case TYPE_DISCOLORATION:
				canvas.drawRect(box, paint);
				break;
			// Any other type, unknown ones included, is drawn as a line.
			default: // TYPE_SCRATCH
				Path path = new Path();
				path.moveTo(x0, y0);
				for (int i = 2; i + 1 < points.length; i += 2) {
					path.lineTo(points[i] * width, points[i + 1] * height);
				}
				canvas.drawPath(path, paint);
				break;
			}
		}

		/** A five-pointed star around (cx, cy) with outer radius r. */
		private static Path star(float cx, float cy, float r) {
			Path path = new Path();
			// Ten corners every 36 degrees from the top, alternating between the outer radius and
			// 0.4 of it. r is a fortieth of the width, 15 px at 600.
			for (int i = 0; i < 10; i++) {
				double angle = Math.PI / 5 * i - Math.PI / 2;
				float radius = i % 2 == 0 ? r : r * 0.4f;
				float x = cx + (float) (radius * Math.cos(angle));
				float y = cy + (float) (radius * Math.sin(angle));
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			path.close();
			return path;
		}
	}
}
