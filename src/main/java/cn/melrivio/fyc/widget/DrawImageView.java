/*
 * Draws a red, semi-transparent stroked rectangle at fixed pixel coordinates over the image that
 * ImageView normally draws.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DrawImageView extends ImageView
{
	Paint paint = new Paint();

	public DrawImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		/*----------paint属性设置----------*/
		paint.setAntiAlias(true);// 抗锯齿功能
		paint.setColor(Color.RED);// 设置画笔颜色
		paint.setStyle(Paint.Style.STROKE);// 仅描边，不填充
		paint.setStrokeWidth(2.5f); // 画笔宽度
		// Must follow setColor, which also sets the alpha (opaque for Color.RED); 100 of 255 is
		// about 39% opacity.
		paint.setAlpha(100); // 255不透明，0透明
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Rect rect = new Rect(200, 200, 200, 500); // 实例化一个矩形
		canvas.drawRect(rect, paint); // 画矩形
	}

}
