/*
 * Side index panel with a title and a one-level list of entries, each with a completion flag.
 * onFinishInflate binds the title and list views from the inflated layout, so every other method
 * needs inflation to have finished. setIndexItems builds the adapter, which updateStatus,
 * setCurrentIndex and item clicks then reuse. The selected row is kept in the adapter, and each
 * change is redrawn with notifyDataSetChanged.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.LeftIndexListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeftIndexLayout extends LinearLayout {

	private TextView titleTv = null;
	private ListView indexList = null;
	private LeftIndexListAdapter adapter = null;
	public LeftIndexLayout(Context context) {
		super(context);
	}

	public LeftIndexLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setIndexItems hands this same list object to the adapter, so later in-place changes made
	 * through updateStatus reach what the adapter draws.
	 */
	private ArrayList<Boolean> compeleteTip = new ArrayList<Boolean>();
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleTv = (TextView) findViewById(R.id.left_index_title_tv);
		indexList = (ListView) findViewById(R.id.left_index_list);
	}
	
	public void setTitle(CharSequence title) {
		titleTv.setText(title);
	}
	
	public void setIndexItems(List<String> titles, ArrayList<Boolean> completeTips) {
		compeleteTip = completeTips;
		adapter = new LeftIndexListAdapter(getContext(), titles, compeleteTip);
		// Each new set of items starts with the first row selected.
		adapter.setSelectPosition(0);
		indexList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The new flags are copied into the list the existing adapter was built with, so they show
	 * whether a new list object is passed or the same one was changed in place.
	 */
	public void updateStatus(ArrayList<Boolean> completeTips) {
		if (compeleteTip != completeTips) {
			compeleteTip.clear();
			compeleteTip.addAll(completeTips);
		}
		indexList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	public void setCurrentIndex(int pos) {
		// Positions outside the adapter's range leave the selection unchanged. When the list is
		// empty, every position is out of range.
		if (pos < 0 || pos >= adapter.getCount()) {
			return;
		}
		adapter.setSelectPosition(pos);
		adapter.notifyDataSetChanged();
	}
	
	public void setOnIndexItemClick(final OnIndexItemClickListener itemClickListener) {
		indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int pos, long arg3) {
				// The selection is stored and redrawn before the listener runs, so the adapter
				// already marks the clicked row when the callback fires.
				adapter.setSelectPosition(pos);
				adapter.notifyDataSetChanged();
				itemClickListener.onIndexItemClick(pos);
			}
		});
	}
	
	public interface OnIndexItemClickListener {
		void onIndexItemClick(int pos);
	}
	
	
	
	

}
