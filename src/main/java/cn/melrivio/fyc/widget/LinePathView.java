/*
 * A freehand signature pad that draws each touch as smoothed quadratic curves onto an off-screen
 * bitmap sized to the view. Each finished stroke is also recorded as a start point plus lists of
 * raw x and y coordinates. Those records can be turned into JSON with Gson and replayed later
 * through draw, which rebuilds the curves with the same 3-pixel threshold. save crops the bitmap
 * to the inked area plus a margin and writes it as a PNG. onSizeChanged must run before any touch,
 * draw or save, because they all use the cache bitmap and canvas it creates.
 */
package cn.melrivio.fyc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.melrivio.fyc.model.CanvasModel;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class LinePathView extends View {

    private final static String TAG = LinePathView.class.getSimpleName();
    private final Paint mGesturePaint = new Paint();
    private final Path mPath = new Path();
    /**
     * Last point that added a curve segment; the next move is measured from here and the next
     * curve starts here.
     */
    private float mX, mY;
    /**
     * Becomes true once a move passes the threshold; size changes and clear reset it, and clear1
     * sets it from whether strokes existed.
     */
    private boolean isTouched = false;
    /**
     * Read through getClear: true after drawing or clear, false after clear1.
     */
    private boolean isClrea = true;
    private int mPaintWidth = 8;
    private int mPenColor = Color.BLACK;
    private int mBackColor = Color.TRANSPARENT;
    /**
     * Holds every committed stroke; onDraw paints this bitmap first and the live mPath on top of
     * it.
     */
    private Canvas cacheCanvas;
    private Bitmap cachebBitmap;
    /**
     * The stroke being recorded between a down and an up event; each down replaces all three.
     */
    CanvasModel model = null;
    ArrayList<Float> listx;
    ArrayList<Float> listy;
    /**
     * Finished strokes in drawing order; save writes them as JSON, and draw replaces them with
     * parsed ones.
     */
    private List<CanvasModel> moveDatas;
    private Gson gson;
    private ConfigHelper configHelper;
    private Context mContext;

    public LinePathView(Context context) {
        super(context);
        init(context);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public LinePathView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        mGesturePaint.setAntiAlias(true);
        mGesturePaint.setStyle(Paint.Style.STROKE);
        // This runs before the stroke width is applied, so it only changes the starting width;
        // setPaintWidth can still override it.
        if (Utils.getModel().equals("3")) {
            mPaintWidth = 17;
        }
        mGesturePaint.setStrokeWidth(mPaintWidth);
        mGesturePaint.setColor(mPenColor);
        moveDatas = new ArrayList<CanvasModel>();
        gson = new Gson();
        configHelper = ConfigHelper.getInstance(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap replaces the old one on every size change, so the image loses what was
        // drawn while moveDatas keeps the stroke records.
        cachebBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cachebBitmap);
        // Clears no flags and sets anti-aliasing and bitmap filtering, so every draw into the
        // cache uses both, whatever the paint says.
        cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        cacheCanvas.drawColor(mBackColor);
        isTouched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down starts a fresh record. The up commits the live path into the cache and stores the
        // stroke, then resets the path so onDraw does not paint it a second time.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                model = new CanvasModel();
                listx = new ArrayList<Float>();
                listy = new ArrayList<Float>();
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                cacheCanvas.drawPath(mPath, mGesturePaint);
                model.setX(listx);
                model.setY(listy);
                moveDatas.add(model);
                mPath.reset();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the later move and up events come back to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(cachebBitmap, 0, 0, mGesturePaint);
        canvas.drawPath(mPath, mGesturePaint);
    }

    private void touchDown(MotionEvent event) {
        mPath.reset();
        float x = event.getX();
        float y = event.getY();

        mX = x;
        mY = y;
        mPath.moveTo(x, y);
        model.setStartX(x);
        model.setStartY(y);

    }

    /**
     * Every raw point is recorded, even when it adds no segment, so replay sees the same input and
     * applies the same filter. For example, with the previous point at (100,100), a move to
     * (102,101) gives dx 2 and dy 1, so no segment is added and mX stays put. A following move to
     * (104,101) gives dx 4, which adds a curve with control (100,100) ending at (102,100.5).
     */
    private void touchMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        final float previousX = mX;
        final float previousY = mY;
        listx.add(x);
        listy.add(y);
        final float dx = Math.abs(x - previousX);
        final float dy = Math.abs(y - previousY);

        if (dx >= 3 || dy >= 3) {
            isTouched = true;
            isClrea = true;
            // Each curve ends halfway to the finger, so consecutive segments join smoothly and the
            // path trails the touch by half a step.
            float cX = (x + previousX) / 2;
            float cY = (y + previousY) / 2;
            mPath.quadTo(previousX, previousY, cX, cY);
            mX = x;
            mY = y;
        }
    }

    /**
     * Empty input or the literal text "null" returns with nothing changed. Otherwise the parsed
     * strokes replace moveDatas and are drawn over whatever the cache already shows, without
     * wiping it first.
     */
    public void draw(String info) {
        if (TextUtils.isEmpty(info) || info.equals("null")) {
            return;
        }
        moveDatas = gson.fromJson(info, new TypeToken<List<CanvasModel>>() {
        }.getType());
        for (CanvasModel model : moveDatas) {
            touch(model.getStartX(), model.getStartY(), model.getX(),
                    model.getY());
            cacheCanvas.drawPath(mPath, mGesturePaint);
            mPath.reset();
        }
        invalidate();
    }

    /**
     * Rebuilds one recorded stroke into mPath using the same rules as touchMove; X and Y are read
     * at the same index, so they must be the same length.
     */
    private void touch(float startX, float startY, List<Float> X, List<Float> Y) {
        mPath.reset();
        mPath.moveTo(startX, startY);
        float previousX = startX, previousY = startY;
        for (int i = 0; i < X.size(); i++) {
            // The first point is measured from the stroke's start point and later points from the
            // last point that added a segment. As in touchMove, a skipped point keeps the previous
            // reference.
            final float dx = Math.abs(X.get(i) - previousX);
            final float dy = Math.abs(Y.get(i) - previousY);
            if (dx >= 3 || dy >= 3) {
                float cX = (X.get(i) + previousX) / 2;
                float cY = (Y.get(i) + previousY) / 2;
                mPath.quadTo(previousX, previousY, cX, cY);
                previousX = X.get(i);
                previousY = Y.get(i);
            }
        }
    }

    /**
     * SRC mode writes the background color straight into every pixel. With a transparent
     * background, the default blending would leave the old strokes visible, so SRC is what
     * actually wipes them.
     */
    public void clear() {
        if (cacheCanvas != null) {
            isTouched = false;
            mGesturePaint.setColor(mPenColor);
            cacheCanvas.drawColor(mBackColor, PorterDuff.Mode.SRC);
            mGesturePaint.setColor(mPenColor);
            moveDatas.clear();
            isClrea = true;
            invalidate();
        }
    }

    /**
     * Wipes the image the same way as clear, but isTouched reports whether any strokes existed
     * before the wipe, and getClear then returns false.
     */
    public void clear1() {
        if (cacheCanvas != null) {
            if (moveDatas != null && moveDatas.size() > 0) {
                isTouched = true;
            } else {
                isTouched = false;
            }
            mGesturePaint.setColor(mPenColor);
            cacheCanvas.drawColor(mBackColor, PorterDuff.Mode.SRC);
            mGesturePaint.setColor(mPenColor);
            moveDatas.clear();
            isClrea = false;
            invalidate();
        }
    }

    /**
     * Names the file after the current time in milliseconds inside BitmapToolkit.DIR_PHOTO and
     * crops with a 10-pixel margin. The map holds the stroke JSON under "info" and the file path
     * under "url", which is an empty string when nothing was recorded.
     */
    public HashMap<String, String> save(String prev) throws IOException {
        HashMap<String, String> map = new HashMap<String, String>();
        String time = System.currentTimeMillis() + "";
        String str = save(
                new File(BitmapToolkit.DIR_PHOTO, time).getAbsolutePath(),
                true, 10, prev);
        String info = gson.toJson(moveDatas);
        map.put("info", info);
        map.put("url", str);
        return map;
    }

    /**
     * The file at prev is deleted before the check for recorded strokes, so it is removed even
     * when no new image is written and the result is an empty string. Missing parent folders are
     * created before writing. PNG is lossless, so the quality value of 100 has no effect on the
     * output.
     */
    @SuppressLint("WrongThread")
    public String save(String imgPath, boolean isSaveBitmap,
                       int backgroundColor, String prev) throws IOException {

        String imagePath = "";
        Bitmap bitmap = cachebBitmap;
        if (!TextUtils.isEmpty(prev)) {
            try {
                File file = new File(prev);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (moveDatas == null || moveDatas.size() <= 0) {
            return imagePath;
        }

        Bitmap saveBitmap;

        if (isSaveBitmap) {
            saveBitmap = clearBlank(bitmap, backgroundColor);
        } else {
            saveBitmap = bitmap;
        }

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
        byte[] bis = bs.toByteArray();
        if (bis != null) {
            File image = new File(imgPath);
            if (!image.getParentFile().exists()) {
                image.getParentFile().mkdirs();
            }
            image.createNewFile();
            OutputStream os = new FileOutputStream(image);
            os.write(bis);
            os.close();
            imagePath = image.getAbsolutePath();
        }
        return imagePath;
    }

    /**
     * Captures the view's current rendering through the drawing cache, which includes any stroke
     * still in progress on top of the cache bitmap.
     */
    public Bitmap getBitMap() {
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap drawingCache = getDrawingCache();
        setDrawingCacheEnabled(false);
        return drawingCache;
    }

    /**
     * Scans rows from the top and from the bottom, then columns from the left and from the right,
     * stopping at the first pixel that differs from mBackColor. The blank argument is the margin
     * added around that box. For example, a 500x300 bitmap with ink between x 120..260 and y
     * 80..150, with a margin of 10, gives a crop at (110,70) of size 160x90. If no pixel differs,
     * all bounds stay 0 and the crop is the top-left corner, margin by margin.
     */
    private Bitmap clearBlank(Bitmap bp, int blank) {
        int HEIGHT = bp.getHeight();
        int WIDTH = bp.getWidth();
        int top = 0, left = 0, right = 0, bottom = 0;
        int[] pixs = new int[WIDTH];
        boolean isStop = false;

        // The height value of the upper and lower boundaries of the cut
        for (int y = 0; y < HEIGHT; y++) {
            // Reads one full row: the stride equals the width, and the row is one pixel tall.
            bp.getPixels(pixs, 0, WIDTH, 0, y, WIDTH, 1);
            for (int pix : pixs) {
                if (pix != mBackColor) {
                    top = y;
                    isStop = true;
                    break;
                }
            }
            if (isStop) {
                break;
            }
        }
        isStop = false;
        for (int y = HEIGHT - 1; y >= 0; y--) {
            bp.getPixels(pixs, 0, WIDTH, 0, y, WIDTH, 1);
            for (int pix : pixs) {
                if (pix != mBackColor) {
                    bottom = y;
                    isStop = true;
                    break;
                }
            }
            if (isStop) {
                break;
            }
        }

        // The buffer is resized to a column's height, and a stride of 1 reads a single column top
        // to bottom.
        pixs = new int[HEIGHT];
        isStop = false;
        for (int x = 0; x < WIDTH; x++) {
            bp.getPixels(pixs, 0, 1, x, 0, 1, HEIGHT);

            for (int pix : pixs) {
                if (pix != mBackColor) {
                    left = x;
                    isStop = true;
                    break;
                }
            }
            if (isStop) {
                break;
            }
        }
        isStop = false;
        for (int x = WIDTH - 1; x > 0; x--) {
            bp.getPixels(pixs, 0, 1, x, 0, 1, HEIGHT);

            for (int pix : pixs) {
                if (pix != mBackColor) {
                    right = x;
                    isStop = true;
                    break;
                }
            }
            if (isStop) {
                break;
            }
        }

        if (blank < 0) {
            blank = 0;
        }

        // beyond Range
        int newLeft = left - blank > 0 ? left - blank : 0;

        int newTop = top - blank > 0 ? top - blank : 0;

        int newRight = right + blank > WIDTH - 1 ? WIDTH - 1 : right + blank;

        int newBottom = bottom + blank > HEIGHT - 1 ? HEIGHT - 1 : bottom
                + blank;

        return Bitmap
                .createBitmap(bp, newLeft, newTop, newRight - newLeft, newBottom
                        - newTop);
    }

    /**
     * Zero or negative widths fall back to 8. This only affects strokes drawn after the call,
     * including replayed ones; strokes already in the bitmap keep their width.
     */
    public void setPaintWidth(int width) {
        if (width <= 0) {
            width = 8;
        }
        mPaintWidth = width;
        mGesturePaint.setStrokeWidth(width);
    }

    /**
     * The color is only used by later fills (size change, clear, clear1) and by the crop scan;
     * nothing is repainted now.
     */
    public void setBackColor(@ColorInt int backColor) {
        this.mBackColor = backColor;
    }

    public void setPenColor(int color) {
        this.mPenColor = color;
        mGesturePaint.setColor(color);
    }

    public boolean getTouched() {
        return isTouched;
    }

    public void setTouched(boolean isTouched) {
        this.isTouched = isTouched;
    }

    public boolean getClear() {
        return isClrea;
    }

    /**
     * After this the cache bitmap is null, so no touch, draw or save may run until onSizeChanged
     * creates a new one.
     */
    public void bitmapRecycled() {
        if (cachebBitmap != null && !cachebBitmap.isRecycled()) {
            cachebBitmap.recycle();
            cachebBitmap = null;
        }

    }
}
