/*
 * Renders each ChePai row as a radio group built from that item's option strings. mHashMap keeps
 * the chosen text for each row position. The whole map goes to the OnItemChangeListener after
 * every bind and after every user change. Binding checks and records the row's first option, so a
 * row that is bound again, for example after scrolling back, is reset to that option.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.ChePai;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车牌选择
 *
 */
public class ChepaiAdapter extends ConvenAdapter<ChePai> {

	private Context mContext = null;
	/**
	 * Keys are row positions and values are the text of the checked button. One map is shared by
	 * all rows, and the same map object is passed to the listener each time.
	 */
	private HashMap<Integer, String> mHashMap = new HashMap<Integer, String>();
	private OnItemChangeListener mItemChangeListener;
	private int mRadioPadding = 0;
	public ChepaiAdapter(Context context, ArrayList<ChePai> values, OnItemChangeListener itemChangeListener) {
		super(context, values, R.layout.chepai_check);
		mContext = context;
		mItemChangeListener = itemChangeListener;
		mRadioPadding = mContext.getResources().getDimensionPixelSize(R.dimen.radio_padding);
	}

	public interface OnItemChangeListener{
		public void strResult(HashMap<Integer, String> strResults);
	}

	@Override
	public void convert(ViewHolder holder, ChePai item, final int position, ViewGroup parent) {
		RadioGroup group = holder.getView(R.id.radiogroup);
		ArrayList<String> arraydata = item.getArraydata();
		// A recycled row's group still holds the previous row's buttons and listener, so both are
		// cleared before the buttons are added again.
		group.setOnCheckedChangeListener(null);
		group.removeAllViews();
		for (int i = 0; i < arraydata.size(); i++) {
			RadioButton b = new RadioButton(mContext);
			//设置文字距离按钮四周的距离
			b.setPadding(mRadioPadding, 0, 30, 0);
			b.setText(arraydata.get(i));
			b.setTextSize(18.0f);  
			group.addView(b);
			// The default option is checked while the group has no change listener, so this
			// selection is recorded directly and does not trigger onCheckedChanged.
			if (i == 0) {
				mHashMap.put(position, arraydata.get(i));
				group.check(b.getId());
			}
		}
		// The listener is called after every bind, even when the row has no options and nothing
		// was added to the map.
		if (null!=mItemChangeListener) {
			mItemChangeListener.strResult(mHashMap);
		}
		// The listener reads the row position from this tag instead of capturing it, because the
		// group can be rebound to another position.
		group.setTag(position);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Object tag = group.getTag();
				if (null != tag && tag instanceof Integer) {
					int position = Integer.valueOf(group.getTag().toString());
					// The checked button is looked up by its id through the holder. A null result
					// skips both the update and the notification.
					RadioButton button = holder.getView(checkedId);
					if (null != mItemChangeListener && null != button) {
						mHashMap.put(position, button.getText().toString());
						mItemChangeListener.strResult(mHashMap);
					}
				}
			}

		});
	
	}

}
