/*
 * Binds Function items to detection_item rows through the ConvenAdapter base, which supplies
 * mDatas, getItem and the per-view holder lookup. Each row shows the title and a MyTextView whose
 * options come from a two- or three-entry string array chosen by the item's value type, with the
 * item's current value selected. When a listener was given, tapping the result hands that row's
 * Function back to it; otherwise the result view is disabled.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Function;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;
import cn.melrivio.fyc.widget.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class ConditionFunctionAdapter extends ConvenAdapter<Function> {

	public IItemOnClickListener mItemOnClickListener = null;

	public interface IItemOnClickListener {
		void onClick(Function function);
	};

	public ConditionFunctionAdapter(Context context,
			ArrayList<Function> arrayData, IItemOnClickListener itemOnClickListener) {
		super(context, arrayData, R.layout.detection_item);
		mItemOnClickListener = itemOnClickListener;
	}


	public List<Function> getData() {
		return mDatas;
	}

	@Override
	public void convert(ViewHolder helper, Function item, int position,
			ViewGroup parent) {

		TextView titleView = (TextView) helper.getView(R.id.subject_tv);
		MyTextView resultTv = (MyTextView) helper
				.getView(R.id.detection_result_tv);

		titleView.setText(item.getTitle());

		// 值类型：2 两个选项，3 三个选项
		int arrayResId;
		 // Any value type other than 2 or 3 falls back to the two-option array; type 5, for
		 // example, uses the same array as type 2.
		 if(item.getValueType()==2){
			 arrayResId=R.array.funciton_two_select_values;
		 }else if(item.getValueType()==3){
			 arrayResId=R.array.funciton_three_select_values;
		 }else {
			 arrayResId=R.array.funciton_two_select_values;
		}
		// 设置功能的操作回调，如果listener不为空才能设置“点击”。
		if (mItemOnClickListener != null) {
			resultTv.setEnabled(true);
			// The click handler reads the position back from the tag at click time, so a recycled
			// view reports the row it was last bound to.
			resultTv.setTag(position);
			resultTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object object = v.getTag();

					if (object != null && object instanceof Integer) {
						int pos = Integer.valueOf(v.getTag().toString());

						Function function = getItem(pos);
						if (function != null && mItemOnClickListener != null) {
							mItemOnClickListener.onClick(function);
						}
					}

				}
			});
		} else {
			resultTv.setEnabled(false);
		}
		// Runs in both branches, so the selection is shown even when the view is disabled.
		resultTv.setSelectItem(arrayResId, item.getValue());
	}




}
