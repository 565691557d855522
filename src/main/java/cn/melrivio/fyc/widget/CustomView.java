/*
 * Builds a compound view by inflating initial_view into this LinearLayout, then styling its two
 * text views and its image from the CustomView attributes; the constructor applies colors, sizes,
 * texts and a drawable once, and the setters replace a text or the image afterwards.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

public class CustomView extends LinearLayout
{
	private TextView mTitleTv;
	private TextView mConverTv;
	private ImageView mPicIv;

	public CustomView(Context context)
	{
		this(context, null);
	}

	public CustomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The inflated layout must contain textView1, textView2 and pic_iv, or the casts and
		// setters fail. The one-argument constructor delegates here with null attributes.
		LayoutInflater.from(context).inflate(R.layout.initial_view, this);
		mTitleTv = (TextView) findViewById(R.id.textView1);
		mConverTv = (TextView) findViewById(R.id.textView2);
		mPicIv = (ImageView) findViewById(R.id.pic_iv);
		// With null attrs, as from the one-argument constructor, no value is found, so every read
		// below returns its fallback: white text, 24sp and 20sp, null texts and a null drawable.
		TypedArray con = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

		// 按R.styleable.CustomView中的属性下标读取
		int titleColor = con.getColor(5, 0xFFFFFFFF);
		int converColor = con.getColor(1, 0xFFFFFFFF);
		// The fallbacks 24 and 20 are sp, converted to pixels like the attribute values.
		float titleSize = con.getDimension(6, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
		float converSize = con.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));

		CharSequence title = con.getText(4);
		CharSequence conver = con.getText(3);
		Drawable drawable = con.getDrawable(0);
		mTitleTv.setTextColor(titleColor);
		// Pixels are used because getDimension already converted the value; passing it as sp would
		// scale it a second time.
		mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		mTitleTv.setText(title);
		mConverTv.setTextColor(converColor);
		mConverTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, converSize);
		mConverTv.setText(conver);
		// Without a drawable attribute the image keeps whatever the layout gave pic_iv.
		if (drawable != null)
			mPicIv.setImageDrawable(drawable);

		// Recycle only after every read; the TypedArray must not be used afterwards.
		con.recycle();
	}

	public void setTitle(CharSequence title)
	{
		mTitleTv.setText(title);
	}

	public void setConver(CharSequence conver)
	{
		mConverTv.setText(conver);
	}

	public void setImageView(int resId)
	{
		Drawable drawable = getResources().getDrawable(resId);
		mPicIv.setImageDrawable(drawable);
	}

}
