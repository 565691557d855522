/*
 * Shows a list of engine OBD readings, where each row has a title, a value with its unit, and a
 * result, and rows not yet filled show a dash. reSetObdData copies matching entries from a
 * key-to-reading map onto the adapter's own EngineObd list, marks them assigned and redraws, so
 * getView reads the latest data each time a row is bound. A result equal to the localized fault
 * string is shown in red, and any other result in gray. Every row falls under one sticky header,
 * because getHeaderId returns 0 for all positions.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.EngineObd;
import cn.melrivio.fyc.model.ObdData;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ConditionEngineObdAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private LayoutInflater mInflater;
	private ArrayList<EngineObd> mArrayData = new ArrayList<EngineObd>();
	private Context mContext = null;
	/**
	 * Static, so each constructor call sets it again from the resources and it is shared by all
	 * instances; getView compares results against it.
	 */
	private static String FAULT;

	public ConditionEngineObdAdapter(Context context,
			ArrayList<EngineObd> arrayData) {
		mContext = context;
		// The caller's list is kept by reference, so getData and reSetObdData both work on that
		// same list.
		mArrayData = arrayData;
		mInflater = LayoutInflater.from(mContext);
		FAULT = mContext.getString(R.string.fault);
	}

	public ArrayList<EngineObd> getData() {
		return mArrayData;
	}

	public void reSetObdData(HashMap<String, ObdData> obdData) {
		if (obdData == null)
			return;
		// Only entries whose key is in the map change, and the others keep their earlier values
		// and assigned flag; a map holding only key A updates A and leaves B as it was.
		for (EngineObd obd : mArrayData) {
			String key = obd.getKey();
			if (obdData.containsKey(key)) {
				ObdData od =  obdData.get(key);
				obd.setValue(od.getValue());
				obd.setUnit(od.getUnit());
				obd.setResult(od.getResult());
				obd.setAssigned(true);
			}
		}
		// One redraw after the whole pass, not one per entry.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArrayData.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null; getView casts this and calls getTitle on it, so it
		// relies on the list asking only for positions below getCount.
		if (position < mArrayData.size())
			return mArrayData.get(position);
		else
			return null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.condition_engine_obd_item,
					null);
			viewHolder.titleTv = (TextView) view
					.findViewById(R.id.engine_obd_item_tv);
			viewHolder.valueTv = (TextView) view
					.findViewById(R.id.engine_obd_item_tv_value_tv);
			viewHolder.resultTv = (TextView) view
					.findViewById(R.id.engine_obd_item_result_tv);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// Views are recycled, so every field and colour is set again on each bind.
		EngineObd obd = (EngineObd) getItem(position);
		viewHolder.titleTv.setText(obd.getTitle());
		viewHolder.resultTv.setEnabled(true);

		if (obd.isAssigned()) {
			// 赋值过的
			viewHolder.valueTv.setText(obd.getValue() + obd.getUnit());

			viewHolder.resultTv.setText(obd.getResult());

			// FAULT is the receiver, so a null result does not throw and is shown in gray.
			if (FAULT.equals(obd.getResult())) {
				viewHolder.resultTv.setTextColor(mContext.getResources()
						.getColor(R.color.red));
			} else {
				viewHolder.resultTv.setTextColor(mContext.getResources()
						.getColor(R.color.gray_font));
			}

		} else {
			// 没有赋值的
			//尚未赋值，所有的text清为"—"
			viewHolder.valueTv.setText("\u2014");

			// Unassigned rows are always set to gray, replacing any red left over from a recycled
			// row.
			viewHolder.resultTv.setText("\u2014");
			viewHolder.resultTv.setTextColor(mContext.getResources().getColor(
					R.color.gray_font));
		} 

		return view;
	}

	private final class ViewHolder {
		TextView titleTv = null;
		TextView valueTv = null;
		TextView resultTv = null;
	}

	class HeaderViewHolder {
		TextView title;

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			// Inflated against the parent without attaching it; nothing is written into the
			// header, so it shows only what the layout itself contains.
			convertView = mInflater.inflate(
					R.layout.condition_engine_obd_subject, parent, false);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Same id for every position, so all rows sit under a single header.
		return 0;
	}
}
