/*
 * Binds Detection items into detection rows and lets the user fill them in unless the form is
 * already submitted. Items with value type 1 show a numeric field of at most three digits. Its
 * text is parsed back into the item's values and mirrored into a two-choice result label. Items
 * with type 10 render a multi-select label built from a string array, and the rest show a
 * single-choice label whose taps go to the listener's onClick. When mIsSubmitted is set, all
 * inputs are disabled; otherwise numeric edits also fire onChanged.
 */
package cn.melrivio.fyc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Detection;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;
import cn.melrivio.fyc.widget.NewTextView;
import cn.melrivio.fyc.widget.PanningEditText;

import java.util.ArrayList;
import java.util.List;

public class PerformanceAdapter extends ConvenAdapter<Detection> {

	public IItemOnClickListener mItemOnClickListener = null;
	/**
	 * Read on every bind, so changing it takes effect on the next refresh.
	 */
	public boolean mIsSubmitted = false;
	private int mStatus = 0;
	/**
	 * Overwritten with the current item's string array on each type-10 bind, so it only describes
	 * the row being bound at that moment.
	 */
	private String[] mSelectValues = null;

	public PerformanceAdapter(Context context, ArrayList<Detection> data,
			boolean isSubmit, int status, IItemOnClickListener listener) {
		super(context, data, R.layout.detection_item);
		mContext = context;
		this.mItemOnClickListener = listener;
		this.mIsSubmitted = isSubmit;
		this.mStatus = status;
	}

	public List<Detection> getData() {
		return this.mDatas;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void convert(ViewHolder holder, final Detection item,
			final int position, ViewGroup parent) {
		TextView subjectTv = holder.getView(R.id.subject_tv);
		TextView unitTv = holder.getView(R.id.unit_tv);
		unitTv.setText(mContext.getString(R.string.decibel_dB));
		LinearLayout inputResultLayout = holder
				.getView(R.id.input_result_layout);
		final PanningEditText inputResultEt = holder.getView(R.id.input_result_et);
		final NewTextView resultTv = holder.getView(R.id.detection_result_tv);
		subjectTv.setText(item.getTitle());
		// Every bind first resets the recycled view: input hidden, result label enabled, numbers
		// only, and a LengthFilter capping entry at 3 characters.
		inputResultLayout.setVisibility(View.GONE);
		resultTv.setEnabled(true);
		resultTv.setMaxWidth(700);
		inputResultEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = { new InputFilter.LengthFilter(3) };
		inputResultEt.setFilters(filters);
		if (item.getValueType() == 1) {
			inputResultLayout.setVisibility(View.VISIBLE);
			resultTv.setEnabled(false);
			int value = -1;
			if (item.getValues() != null && item.getValues().size() > 0) {
				value = item.getValues().get(0);
			}
			// The stored value picks the label: 75 gives index 1, 95 gives index 2, and no value
			// (-1) also gives 1.
			int index = 2;
			if (value <= 80) {
				index = 1;
			} else {
				index = 2;
			}
			resultTv.setSelectItem(item.getResId(), index, 0);
			resultTv.setTag(position);
			resultTv.setOnClickListener(null);
			// -1 means nothing stored, so the field is cleared; otherwise the caret moves to the
			// end of the text.
			if (value != -1) {
				String temp = value + "";
				inputResultEt.setText(temp);
				inputResultEt
						.setSelection(TextUtils.isEmpty(temp) ? 0 : temp.length());
			} else {
				inputResultEt.setText("");
			}
			if (!mIsSubmitted) {
				int status = mStatus;
				inputResultEt.setEnabled(true);
				boolean watched = inputResultEt.getTag() != null;
				inputResultEt.setTag(position);
				inputResultEt.requestFocus();
				// The tag is unset until the first numeric bind of this view, so the watcher is
				// added once per view. It reads the current tag to find its item.
				if (!watched) inputResultEt.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@SuppressLint("SetTextI18n")
					@Override
					public void afterTextChanged(Editable s) {

						// Skips edits while the field or any ancestor is not visible.
						if (!inputResultEt.isShown()) {
							return;
						}

						// Finds the item through the current tag, so one watcher on a recycled
						// view updates whichever row is bound now.
						int pos = Integer.valueOf(inputResultEt.getTag()
								.toString());

						final Detection mItem = getItem(pos);
						if (mItem == null) {
							return;
						}

						if (mItem.getValueType() == 1) {
							if (mItemOnClickListener != null) {
								mItemOnClickListener.onChanged();
							}

							String temp = s.toString().trim();
							
							// A leading dot is stripped, turning ".5" into "5". The setText call
							// re-enters this watcher with the cleaned text.
							if (!TextUtils.isEmpty(temp) && temp.startsWith(".")) {
								temp = temp.replace(".", "");
								inputResultEt.setText(temp);
							}

							mItem.setStrValue(temp);
							ArrayList<Integer> tempValues = mItem
									.getValues();
							// A new list created here is attached by the setValues call below.
							if (tempValues == null) {
								tempValues = new ArrayList<Integer>();
							}
							// Values are replaced by exactly one entry: -1 for empty text,
							// otherwise the parsed number. Unparseable text stays -1 and selects
							// index 1; "120" stores [120] and selects index 2.
							tempValues.clear();
							int index = 1;
							if (TextUtils.isEmpty(mItem.getStrValue())) {
								tempValues.add(-1);
							} else {
								int value = -1;
								try {
									value = Integer.parseInt(temp);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								if (value <= 80) {
									index = 1;
								} else {
									index = 2;
								}
								tempValues.add(value);
							}
							mItem.setValues(tempValues);
							
							// The label is updated from the fixed funciton_two_select_values
							// array, not from the item's own resource id.
							resultTv.setSelectItem(
									R.array.funciton_two_select_values,
									index, 0);
						}
					}
				});
			} else {
				inputResultEt.setEnabled(false);
			}
		} else {
			// Non-numeric items open their chooser through the listener unless the form is
			// submitted.
			if (!mIsSubmitted) {
				resultTv.setEnabled(true);
				resultTv.setTag(position);
				resultTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Object obj = arg0.getTag();
						if (obj != null && obj instanceof Integer) {
							int pos = Integer.valueOf(arg0.getTag().toString());
							Detection item = getItem(pos);
							if (item != null && mItemOnClickListener != null) {
								mItemOnClickListener.onClick(item);
							}
						}
					}
				});
			} else {
				resultTv.setEnabled(false);
			}
			// Multi-select: value 1 stands for the first option, and the option at array index i
			// is shown when values contains i+1. For example, values [2,4] join options 1 and 3
			// with a space. Missing or empty values default to [1]. If no value matches an option,
			// values are reset to [1] and the first option is shown.
			if (item.getValueType() == 10) {
				mSelectValues = mContext.getResources().getStringArray(
						item.getResId());
				ArrayList<Integer> values = item.getValues();
				if (values == null) {
					values = new ArrayList<Integer>();
					values.add(1);
				}else if(values.size() < 1){
					values.add(1);
				}
				String result = "";
				String split = "";
				if(values.contains(1)){
					String str = mSelectValues[0];
					// initDrawable gets true for the lone first option and false for a joined
					// selection.
					resultTv.initDrawable(mSelectValues[0], true);
				} else {
					for (int i = 1, length = mSelectValues.length; i < length; i++) {
						if (values.contains(i + 1)) {
							result += split + mSelectValues[i];
							split = " ";
						}
					}
					if(TextUtils.isEmpty(result)){
						values.clear();
						values.add(1);
						resultTv.initDrawable(mSelectValues[0], true);
					} else {
						resultTv.initDrawable(result.trim(), false);
					}
				}
			} else {
				// Single choice: the first stored value is the selected index, defaulting to 1.
				ArrayList<Integer> datas = item.getValues();
				int index = 1;
				if (datas != null && datas.size() > 0) {
					index = item.getValues().get(0);
				}
				resultTv.setSelectItem(item.getResId(), index);
			}
		}
	}

	/**
	 * Implemented by the host to open a chooser for a tapped item and to learn of typed changes.
	 */
	public interface IItemOnClickListener {
		/**
		 * 检测项目被点击后，回调的方法
		 */
		void onClick(Detection item);

		/**
		 * 输入内容变化时回调
		 */
		void onChanged();
	}

}
