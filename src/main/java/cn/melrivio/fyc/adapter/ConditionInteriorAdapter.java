/*
 * Shows Detection items as rows with a title and a result text built from the item's selected
 * values, grouped under sticky headers by each item's header tag and titled by its header name.
 * Labels come from a string array chosen by resource id, or from the boolean entries array when
 * none is given; value v maps to label index v-1. Rows are never enabled as a whole. When a
 * listener is set, only the result view takes taps and passes the Detection at that row back to
 * it.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Detection;
import cn.melrivio.fyc.widget.NewTextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

public class ConditionInteriorAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Detection> mArrayData = new ArrayList<Detection>();
	private Context mContext = null;
	private int mArrayResId = 0;
	private String[] mSelectValues = null;

	public IItemOnClickListener mItemOnClickListener = null;

	public interface IItemOnClickListener {
		void onClick(Detection detection);
	};

	public ConditionInteriorAdapter(Context context,
			ArrayList<Detection> arrayData, int resId,
			IItemOnClickListener itemOnClickListener) {
		mContext = context;
		mArrayData = arrayData;
		mArrayResId = resId;
		mItemOnClickListener = itemOnClickListener;
		mInflater = LayoutInflater.from(mContext);
		// Loaded once; the label lookup in getView depends on the order of this array.
		mSelectValues = mContext.getResources().getStringArray(mArrayResId);
	}

	// 构造函数
	public ConditionInteriorAdapter(Context context,
			ArrayList<Detection> arrayData,
			IItemOnClickListener itemOnClickListener) {
		mContext = context;
		mArrayData = arrayData;
		mArrayResId = R.array.boolean_entries;
		mItemOnClickListener = itemOnClickListener;
		mInflater = LayoutInflater.from(mContext);
		mSelectValues = mContext.getResources().getStringArray(mArrayResId);
	}

	public ArrayList<Detection> getData() {
		return mArrayData;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled returning false, whole rows cannot be selected or clicked, so
		// taps reach only the result view.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return mArrayData.size();
	}

	@Override
	public Object getItem(int position) {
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
			view = mInflater.inflate(R.layout.detection_item, parent, false);
			viewHolder.titleTv = (TextView) view.findViewById(R.id.subject_tv);
			viewHolder.resultTv = (NewTextView) view
					.findViewById(R.id.detection_result_tv);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		Detection detection = (Detection) getItem(position);

		viewHolder.titleTv.setText(detection.getTitle());
		// Disabled first so that a recycled view stays off when no listener is set; the branch
		// below enables it again.
		viewHolder.resultTv.setEnabled(false);

		// 设置功能的操作回调，如果listener不为空才能设置“点击”。
		if (mItemOnClickListener != null) {
			// The handler reads the position from the tag at tap time, so a recycled view reports
			// the row it is bound to now.
			viewHolder.resultTv.setTag(position);
			viewHolder.resultTv.setEnabled(true);
			viewHolder.resultTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object object = v.getTag();

					if (object != null && object instanceof Integer) {
						int pos = Integer.valueOf(v.getTag().toString());

						Detection detection = (Detection) getItem(pos);
						if (detection != null && mItemOnClickListener != null) {
							mItemOnClickListener.onClick(detection);
						}
					}

				}
			});
		}

		ArrayList<Integer> values = detection.getValues();
		// A missing or empty list is treated as holding 1; an empty list on the item is filled in
		// place, while a null one gets a new local list.
		if (values == null) {
			// 空对象新建并添加
			values = new ArrayList<Integer>();
			values.add(1);
		} else {
			// 不空情况下，有可能是空数组
			if (values.size() < 1) {
				values.add(1);
			}
		}

		// 自动设置文本
		if (values.contains(1)) {
			viewHolder.resultTv.initDrawable(mSelectValues[0], true);
		} else {
			// The loop starts at label 1 because label 0 belongs to value 1. With labels [a, b, c]
			// and values [2, 3], the text is "b c"; values beyond the array length are ignored.
			int len = mSelectValues.length;
			String separator = "";
			String selectText = "";
			// 选项值比数组下标大1
			for (int i = 1; i < len; i++) {
				if (values.contains(i + 1)) {
					selectText += separator + mSelectValues[i];
					separator = " ";
				}
			}

			// Happens when no value maps to a label, for example [7] with three labels; the list
			// is reset to [1] and the first label is shown.
			if (TextUtils.isEmpty(selectText)) {
				// 空，且非法检查设置为不空
				values.clear();
				values.add(1);
				viewHolder.resultTv.initDrawable(mSelectValues[0], true);
			} else {
				viewHolder.resultTv.initDrawable(selectText.trim(), false);
			}
		}

		return view;
	}

	class ViewHolder {
		TextView titleTv = null;
		NewTextView resultTv = null;

	}

	class HeaderViewHolder {
		TextView title;
	}

	@Override
	public long getHeaderId(int position) {
		// The header tag is the id that groups rows; the header text comes from the item's header
		// name in getHeaderView.
		return mArrayData.get(position).getHeaderTag();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.photo_layout, parent,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		String header = null;
		// A position past the end leaves a recycled header showing its previous title.
		if (position < mArrayData.size()) {
			header = mArrayData.get(position).getHeaderName();
			holder.title.setText(header);
		}

		return convertView;
	}
}
