/*
 * A list scroll listener whose two callbacks do nothing; it only stores the context passed to its
 * constructor.
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.widget.AbsListView;

public class OnScrollListenerImple implements AbsListView.OnScrollListener {
	private Context mContext;

	public OnScrollListenerImple(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
