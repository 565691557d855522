/*
 * Shows configuration check items under one sticky header, with a row layout that depends on each
 * item's value type. Value type 1 rows show a two-way choice that hands taps to
 * IItemOnClickListener. Other rows show a number field and a read-only choice derived from that
 * number. The field's text watcher writes cleaned input back into the same BaseInfo objects that
 * getDatas returns, then signals onChanged. When the submitted flag is set, every row is bound
 * read-only.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.widget.NewTextView;
import cn.melrivio.fyc.widget.PanningEditText;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

public class BaseConfigCheckAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private ArrayList<BaseInfo> mArrayData = new ArrayList<BaseInfo>();
	private Context mContext = null;
	private int mStatus = 0;
	/**
	 * When true, both the choice and the number field are disabled and no text watcher is
	 * attached.
	 */
	private boolean mIsSubmitted = false;
	public IItemOnClickListener mItemOnClickListener = null;

	public BaseConfigCheckAdapter(Context context,
			ArrayList<BaseInfo> arrayData, int status, boolean isSubmitted,
			IItemOnClickListener itemOnClickListener) {
		this.mContext = context;
		this.mArrayData = arrayData;
		this.mStatus = status;
		this.mIsSubmitted = isSubmitted;
		this.mItemOnClickListener = itemOnClickListener;
	}

	public ArrayList<BaseInfo> getDatas() {
		return mArrayData;
	}

	@Override
	public int getCount() {
		return mArrayData.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing, so the click handler and the
		// text watcher can skip stale rows.
		if (position < mArrayData.size()) {
			return mArrayData.get(position);
		}
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates the layout once and caches its children in a ViewHolder tag. Recycled
		// rows reuse that holder, so every visibility, tag and listener below is reset on each
		// bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.base_config_check_item, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.subject_tv);
			holder.inputTipIv = (ImageView) convertView.findViewById(R.id.config_check_input_tip_iv);
			holder.resultTv = (NewTextView) convertView.findViewById(R.id.config_check_result_tv);
			holder.resultEt = (PanningEditText) convertView.findViewById(R.id.config_check_result_et);
			holder.resultUnitTv = (TextView) convertView.findViewById(R.id.config_check_result_unit_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BaseInfo base = (BaseInfo) getItem(position);
		holder.inputTipIv.setVisibility(View.INVISIBLE);
		holder.titleTv.setText(base.getStrKey());
		// A value of "2" selects item 2 of the choice array, and any other value selects item 1.
		if (base.getValueType() == 1) {
			holder.resultTv.setVisibility(View.VISIBLE);
			holder.resultEt.setVisibility(View.GONE);
			if (base.getValue().equals("2")) {
				holder.resultTv.setSelectItem(R.array.funciton_two_select_values, 2, 0);
			} else {
				holder.resultTv.setSelectItem(R.array.funciton_two_select_values, 1, 0);
			}
			holder.resultUnitTv.setVisibility(View.GONE);
			if (!mIsSubmitted) {
				holder.resultTv.setEnabled(true);
				holder.resultTv.setTag(position);
			} else {
				holder.resultTv.setEnabled(false);
			}
			holder.resultTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object object = v.getTag();
					// A tap is ignored when the tag is missing or is not an Integer holding the
					// row index.
					if (object == null || !(object instanceof Integer)) {
						return;
					}
					int tag = Integer.valueOf(v.getTag().toString());
					BaseInfo base = (BaseInfo) getItem(tag);
					if (base != null && mItemOnClickListener != null) {
						mItemOnClickListener.onClick(tag, base);
					}
				}
			});
		} else {
			// The choice is derived from the number: 16 or less picks item 1, and above 16 picks
			// item 2. Empty or unparseable text stays 0.0 and so picks item 1. For example, "16"
			// gives 1 and "16.5" gives 2.
			holder.resultTv.setVisibility(View.VISIBLE);
			holder.resultTv.setEnabled(false);
			float tempNumber = 0.0f;
			if (!TextUtils.isEmpty(base.getStrValue())) {
				try {
					tempNumber = Float.parseFloat(base.getStrValue());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			int defaultPosition = 2;
			if (tempNumber <= 16) {
				defaultPosition = 1;
			}
			holder.resultTv.setSelectItem(
					R.array.funciton_two_select_values, defaultPosition, 0);
			holder.resultTv.setTag(position);
			// The choice is display-only here, so a listener left from an earlier type 1 bind of
			// this recycled view is cleared.
			holder.resultTv.setOnClickListener(null);
			holder.resultEt.setVisibility(View.VISIBLE);
			holder.resultUnitTv.setVisibility(View.VISIBLE);
			holder.resultEt.setText(base.getStrValue());
			int index = 0;
			if (!TextUtils.isEmpty(base.getStrValue())) {
				index = base.getStrValue().length();
			}
			holder.resultEt.setSelection(index);
			if (!mIsSubmitted) {
				if ((mStatus == 0
						&& position == 0 && !TextUtils
							.isEmpty(base.getStrValue()))
						|| (mStatus != 0 && !TextUtils
								.isEmpty(base.getStrValue()))) {
				}
				holder.resultEt.setEnabled(true);
				holder.resultEt.setTag(position);
				holder.resultEt.requestFocus();
				// The watcher from an earlier bind of this view is removed before a new one is
				// added, so one runs per edit. It reads the current row from the tag.
				if (holder.textWatcher != null) {
					holder.resultEt.removeTextChangedListener(holder.textWatcher);
				}
				holder.textWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Edits apply only while the field is shown. The row is read from the tag
						// at edit time because the holder may since have been rebound to another
						// row.
						if (holder.resultEt.isShown()) {
							int position = Integer.valueOf(holder.resultEt
									.getTag().toString());
							BaseInfo base = (BaseInfo) getItem(position);
							if (base == null
									|| base.getValueType() != 0) {
								return;
							}
							String str = s.toString().trim();
							// A leading dot removes every dot, so ".5" becomes "5". setText runs
							// this watcher again on the new text before this call goes on.
							if (!TextUtils.isEmpty(str)
									&& str.startsWith(".")) {
								str = str.replace(".", "");
								holder.resultEt.setText(str);
							}
							// Keeps one digit after the first dot, so "12.34" becomes "12.3". The
							// cursor is then put back at the end.
							int pos = str.indexOf(".");
							if (pos >= 0) {
								String temp = str.substring(pos + 1);
								if (temp.length() > 1) {
									temp = temp.substring(0, 1);
									str = str.substring(0, pos) + "." + temp;
									holder.resultEt.setText(str);
									holder.resultEt.setSelection(str.length());
								}
							}
							// Both value fields get the cleaned text, and the choice is recomputed
							// with the same 16 threshold used when binding.
							base.setStrValue(str);
							base.setValue(str);
							float tempNumber = 0.0f;
							if (!TextUtils.isEmpty(base.getStrValue())) {
								try {
									tempNumber = Float.parseFloat(base.getStrValue());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							int index = 2;
							if (tempNumber <= 16) {
								index = 1;
							}
							holder.resultTv.setSelectItem(
									R.array.funciton_two_select_values, index, 0);
							if (mStatus == 0
									&& position == 0
									&& !TextUtils.isEmpty(base.getStrValue())) {
							} else if (mStatus != 0
									&& !TextUtils.isEmpty(base.getStrValue())) {
							}
							if (mItemOnClickListener != null) {
								mItemOnClickListener.onChanged();
							}
						}
					}
				};
				holder.resultEt.addTextChangedListener(holder.textWatcher);
			} else {
				holder.resultEt.setEnabled(false);
			}
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A new header is inflated on every call, ignoring convertView. Because getHeaderId is
		// always 0, all rows share this single header.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.base_config_subject, parent, false);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private final class ViewHolder {
		TextView titleTv = null;
		NewTextView resultTv = null;
		ImageView inputTipIv = null;
		PanningEditText resultEt = null;
		TextView resultUnitTv = null;
		TextWatcher textWatcher = null;
	}

	public interface IItemOnClickListener {
		void onClick(int currentPosition, BaseInfo base);
		void onChanged();
	}

}
