/*
 * Shows a photo, scaled to fit a given box, that the user rubs with a finger to reveal a mosaic of
 * 9×9 blocks. The first constructor loads and scales the image, copies it into a mutable bitmap,
 * records every pixel in color and computes the mosaic into newColor; the second constructor takes
 * both arrays ready-made instead. While drawing is enabled, each touch replaces a 17×17 square
 * around the finger with mosaic colors, and onDraw shows the bitmap as changed.
 */
package cn.melrivio.fyc.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import cn.melrivio.fyc.util.BitmapToolkit;

import java.io.File;

public class DrawPhotoView extends View
{
        
        /**
         * Mutable working bitmap that onDraw shows and onTouchEvent changes pixel by pixel;
         * mBitmap1 is the scaled source it was copied from.
         */
        public Bitmap mBitmap;
        public Bitmap mBitmap1;
        public Canvas mCanvas;
        public Path mPath;
        public Paint mBitmapPaint;
        public Paint mPaint;
        public Activity context;
        
        /**
         * Side of the square painted per touch event; SIZE / 2 = 8 gives offsets from -8 to +8
         * around the touch.
         */
        private static final int SIZE = 17;

        /**
         * All three arrays are indexed [x][y]: the first dimension is the bitmap width and the
         * second its height.
         */
        private int[][] color = null;
        private int[][] newColor = null;
        /**
         * Marks pixels already replaced, so each pixel is written at most once.
         */
        private boolean[][] isColorFill = null;
        private int CUBE = 9;
        private int mWidth = 0;
        private int mHight = 0;
        
        private boolean useDraw = false;
       
        public DrawPhotoView(Activity c , String path,int Bitmapwidth,int Bitmaphigth) 
        {
            super(c);
            
            context = c;
            
            mBitmap1 = getimage(path, Bitmapwidth, Bitmaphigth);
            // Bitmap.createBitmap(width, height, config) returns a mutable bitmap, which setPixel
            // in onTouchEvent requires; the scaled source is then drawn into it through mCanvas.
            mBitmap = Bitmap.createBitmap(mBitmap1.getWidth(), mBitmap1.getHeight(),
            		Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            mCanvas.drawBitmap(mBitmap1, 0, 0, mBitmapPaint);


            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(Color.BLUE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(15);
            
            mWidth = mBitmap.getWidth();
            mHight = mBitmap.getHeight();
            
        	 // 原图的颜色
            color = new int[mBitmap.getWidth()][mBitmap.getHeight()];
            // 裁剪掉后的颜色
            newColor = new int[mBitmap.getWidth()][mBitmap.getHeight()];
            // 颜色块是否被填充
            isColorFill = new boolean[mBitmap.getWidth()][mBitmap.getHeight()];

            // Reads each pixel once into both arrays, so newColor starts as the original image and
            // only complete mosaic blocks get overwritten later.
            for (int i = 0; i < mBitmap.getHeight(); i++) 
            {
                    for (int j = 0; j < mBitmap.getWidth(); j++)
                    {
                            color[j][i] = mBitmap.getPixel(j, i);
                            newColor[j][i] = mBitmap.getPixel(j, i);
                            isColorFill[j][i] = false;
                    }
            }
            // Must run after the loop, since it reads color and writes block averages into
            // newColor.
            newColor(newColor, color);
        }
        
        /**
         * 传入已处理好的颜色数据
         * @param c
         * @param path
         * @param Bitmapwidth
         * @param Bitmaphigth
         * @param color 原图的颜色
         * @param newColor 裁剪掉后的颜色
         */
        public DrawPhotoView(Activity c , String path,int Bitmapwidth,int Bitmaphigth,int[][] color,int[][] newColor)
        {
        	
        	super(c);
            
            context = c;
            
            mBitmap1 = getimage(path, Bitmapwidth, Bitmaphigth);
            mBitmap = Bitmap.createBitmap(mBitmap1.getWidth(), mBitmap1.getHeight(),
            		Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            mCanvas.drawBitmap(mBitmap1, 0, 0, mBitmapPaint);


            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(Color.BLUE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(15);
            
            mWidth = mBitmap.getWidth();
            mHight = mBitmap.getHeight();
            
        	 // 原图的颜色
            this.color = color;
            // 裁剪掉后的颜色
            this.newColor = newColor;
            // 颜色块是否被填充
            isColorFill = new boolean[mBitmap.getWidth()][mBitmap.getHeight()];

            
        }
        
        /**
         * 取得SDCard路径
         * @return
         */
        public String getSDPath()
        {
      	   File sdDir = null;
      	   
      	   boolean sdCardExist = Environment.getExternalStorageState().equals(
      	   		Environment.MEDIA_MOUNTED); //判断sd卡是否存在
      	   if(sdCardExist)
      	   {                               
      	            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
      	         }
      	   return sdDir.toString();
      	   
      	}
        
        /**
         * Returns the live array, not a copy; together with getNewColor it yields the arguments
         * the second constructor accepts.
         */
        public int[][] getColor()
        {
        	return color;
        }
        
        public int[][] getNewColor()
        {
        	return newColor;
        }
        
        private Bitmap getimage(String picsrc,int Bitmapwidth,int Bitmaphigth)
    	{  
    	     BitmapFactory.Options options = new BitmapFactory.Options();  
    	     options.inJustDecodeBounds = false;
    	     // Loads the file through BitmapToolkit, then fits it into Bitmapwidth by Bitmaphigth
    	     // with zoomImage.
    	     Bitmap temp = (Bitmap) BitmapToolkit.getLoacalBitmap(picsrc).get();
    	     //先缩小图片  
    	     Bitmap mBitmap = zoomImage(temp, Bitmapwidth, Bitmaphigth);  
    	     
    	     return mBitmap;
    	} 
        
       /**
        * 等比缩放图片
        * 
        * @param bitmap
        * @param dstWidth
        * @param dstHeight
        * @return
        */
        public Bitmap zoomImage(Bitmap bitmap, int dstWidth, int dstHeight)  
        {  
                int width = bitmap.getWidth();  
                int height = bitmap.getHeight();  
                       
                int rwidth = dstWidth;  
                int rheight = dstHeight;  
                  
                // Cross-multiplying compares the aspect ratios without division: for a 400×300
                // image into 200×200, 400 × 200 = 80000 > 200 × 300 = 60000, so rheight = 200 ×
                // 300 / 400 = 150, giving 200×150.
                if( width * dstHeight > dstWidth * height )
                {  
                        rheight = dstWidth * height / width;  
                }   else if( width * dstHeight < dstWidth * height)  
                {  
                        rwidth = dstHeight * width / height;  
                }  
                
                // The original size is kept only when both fitted sides exceed it, so small images
                // are not enlarged: a 100×50 image into 400×400 fits to 400×200 and stays 100×50.
                if( rwidth > width && rheight > height )
                {  
                        rwidth = width;  
                        rheight = height;  
                }  
                   
                Matrix matrix = new Matrix();  
                matrix.reset();  
                // 设置缩放比例  
                matrix.postScale( (float) rwidth / width, (float) rheight/ height );
                
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                		true);
                
                return  bitmap;
        } 

        @Override
        protected void onDraw(Canvas canvas)
        {
                // Draws the working bitmap with any revealed pixels, then mPath over it in the
                // blue 15-pixel stroke.
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                canvas.drawPath(mPath, mPaint);
        }
        
        /**
         * @param useDraw
         *            是否启动画笔
         */
        public void setCanDraw(boolean useDraw) 
        {
        	// Only while this is true does onTouchEvent change pixels.
        	this.useDraw = useDraw;
        }

        public boolean getCanDraw() 
        {
        	return useDraw;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) 
        {
        	float x = event.getX();
        	float y = event.getY();
        	// 将触点周围SIZE*SIZE范围内未填充的像素替换为newColor中的颜色
        	
        	if (useDraw) 
        	{
	        	// Touches on or outside the bitmap's edges, including an x or y of 0, are ignored.
	        	if ((y > 0 && y < mBitmap.getHeight()) && (x > 0 && x < mBitmap.getWidth())) 
	        	{
		        	for (int i = 0; i < SIZE; i++) 
		        	{
			        	for (int j = 0; j < SIZE; j++) 
			        	{
				        	// Adding mWidth before the modulo keeps the index non-negative and
				        	// wraps the square to the opposite edge: with x = 3 and width 100, i =
				        	// 0 gives (3 + 100 - 8) % 100 = 95, and i = 5 gives 0.
				        	int tempX = ((int) x + mWidth - SIZE / 2 + i) % mWidth;
				        	int tempY = ((int) y + mHight - SIZE / 2 + j) % mHight;
				        	if (!isColorFill[tempX][tempY]) 
				        	{
				        		int temp = newColor[tempX][tempY];
				        		mBitmap.setPixel(tempX, tempY, temp);
				        		isColorFill[tempX][tempY] = true;
				        	}
			        	}
		        	}
		        	invalidate();
	        	} 
        	}

        	// Returning true consumes every touch, even with drawing off, so move events keep
        	// arriving.
        	return true;
        }               
        
        /**
         * 按CUBE大小分块累加颜色分量，求出每块的平均色写入newColor
         */
        private void newColor(int[][] newColor,int[][] color)
        {
            // The limits come from the arrays' own dimensions: colLimit cuts the height down to a
            // multiple of CUBE, e.g. 100 to 99, and the first index stops at rowLimit; pixels
            // outside complete blocks keep the original colors that newColor already holds.
            int colLimit = color[0].length - color[0].length % CUBE;
            int rowLimit = color.length - (color.length % CUBE == 0 ? 0 : color.length % CUBE - 1);
            
            // Separate running-sum arrays are kept per channel; one block's total is at most 81 ×
            // 255 = 20655, well within int range.
            int[][] red = new int[color.length][color[0].length];
            int[][] green = new int[color.length][color[0].length];
            int[][] blue = new int[color.length][color[0].length];
            
            for (int i = 0; i < rowLimit; i++)
            {
                    for (int j = 0; j < colLimit; j++)
                    {
                            red[i][j] = Color.red(color[i][j]);
                            green[i][j] = Color.green(color[i][j]);
                            blue[i][j] = Color.blue(color[i][j]);
                            
                            // A block starts where j % CUBE is 0; when i % CUBE and j % CUBE are
                            // both 0, nothing is added, so each block's sum begins fresh.
                            if (j % CUBE != 0)
                            {
                                    // 同一行内向后累加
                                    red[i][j] += red[i][j - 1];
                                    green[i][j] += green[i][j - 1];
                                    blue[i][j] += blue[i][j - 1];
                            }
                            else if (i % CUBE != 0)
                            {
                                    // 接上一行本块末尾的累加值
                                    red[i][j] += red[i - 1][CUBE + j - 1];
                                    green[i][j] += green[i - 1][CUBE + j - 1];
                                    blue[i][j] += blue[i - 1][CUBE + j - 1];
                            }
                            // At the block's last pixel the running sum holds all 81 values, and
                            // dividing by CUBE * CUBE gives the integer mean; e.g. a block whose
                            // red values are all 200 sums to 16200 and averages 200. The whole
                            // block, counted back from this corner, then gets that color.
                            if (i % CUBE == CUBE - 1 && j % CUBE == CUBE - 1)
                            {
                                    int lastRow = i;
                                    int lastCol = j;
                                    int avgRed = red[lastRow][lastCol] / (CUBE * CUBE);
                                    int avgGreen = green[lastRow][lastCol] / (CUBE * CUBE);
                                    int avgBlue = blue[lastRow][lastCol] / (CUBE * CUBE);
                                    for (int m = 0; m < CUBE; m++)
                                    {
                                            for (int n = 0; n < CUBE; n++)
                                            {
                                                    newColor[lastRow - m][lastCol - n] = Color.rgb(avgRed, avgGreen, avgBlue);
                                            }
                                    }
                            }
                    }
            }
        }
}
