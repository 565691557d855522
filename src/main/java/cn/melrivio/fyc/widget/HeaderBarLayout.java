/*
 * Gives callers the back, title and add text views of a header whose children come from XML; each
 * getter makes its view visible before returning it, so asking for a view also shows it.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

public class HeaderBarLayout extends RelativeLayout
{
	private TextView mHeaderBackTv;
	private TextView mHeaderTitleTv;
	private TextView mHeaderNewAddTv;

	public HeaderBarLayout(Context context)
	{
		super(context);
	}

	public HeaderBarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The lookups wait for onFinishInflate because the children exist only once inflation
		// ends; until then the getters find null fields.
		mHeaderBackTv = (TextView) findViewById(R.id.header_back_tv);
		mHeaderTitleTv = (TextView) findViewById(R.id.header_title_tv);
		mHeaderNewAddTv = (TextView) findViewById(R.id.header_new_add_tv);

	}

	public TextView getHeaderBack()
	{
		mHeaderBackTv.setVisibility(VISIBLE);
		return mHeaderBackTv;
	}

	public TextView getHeaderTitle()
	{
		mHeaderTitleTv.setVisibility(VISIBLE);
		return mHeaderTitleTv;
	}

	public TextView getHeaderNewAdd()
	{
		mHeaderNewAddTv.setVisibility(VISIBLE);
		return mHeaderNewAddTv;
	}
}
