/*
 * Binds Detection rows of a performance check into a list with sticky section headers, grouping
 * rows by each item's header tag. Rows of value type 1 take a number of up to three digits in
 * decibels. A TextWatcher stores that number in the item and marks it pass when it is at most 80
 * and fail otherwise. Rows of value type 10 show a multi-select label built from the value list,
 * and other rows show a single choice from their first value. Both kinds forward clicks to
 * IItemOnClickListener while the form is not submitted, a flag fixed at construction along with
 * the status.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Detection;
import cn.melrivio.fyc.widget.NewTextView;
import cn.melrivio.fyc.widget.PanningEditText;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

/**
 * 车况评估性能测试适配器
 */
public class ConditionPerformanceAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {

    /**
     * The list passed in is kept, not copied, and the watcher writes values straight into its
     * items.
     */
    private ArrayList<Detection> mArrayData = new ArrayList<Detection>();
    private Context mContext;
    public IItemOnClickListener mItemOnClickListener = null;
    private boolean mIsSubmitted = false; // 评估单是否已提交
    /**
     * A nonzero status makes numeric rows that have no value show the input tip icon.
     */
    private int mStatus = 0;
    private LayoutInflater mInflater = null;
	/**
	 * Reloaded from each type 10 row's resource on bind, so it holds the labels of the last such
	 * row bound.
	 */
	private String[] mSelectValues = null;

    public ConditionPerformanceAdapter(Context context,
                                       ArrayList<Detection> data, boolean isSubmitted, int status,
                                       IItemOnClickListener onClickListener) {
        mContext = context;
        mArrayData = data;
        mItemOnClickListener = onClickListener;
        mIsSubmitted = isSubmitted;
        mStatus = status;

        mInflater = LayoutInflater.from(context);
    }

    public ArrayList<Detection> getData() {
        return mArrayData;
    }

    @Override
    public int getCount() {
        return mArrayData.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null rather than throwing; a negative position still
        // throws.
        if (position < mArrayData.size()) {
            return mArrayData.get(position);
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.detection_item, null);

            viewHolder.titleTv = (TextView) convertView
                    .findViewById(R.id.subject_tv);
            // 分贝单位
            ((TextView) convertView.findViewById(R.id.unit_tv))
                    .setText(mContext.getString(R.string.decibel_dB));

            viewHolder.tireLayout = (LinearLayout) convertView
                    .findViewById(R.id.input_result_layout);
            viewHolder.inputTipIv = (ImageView) convertView
                    .findViewById(R.id.input_tip_iv);
            viewHolder.resultPet = (PanningEditText) convertView
                    .findViewById(R.id.input_result_et);
            viewHolder.resultTv = (NewTextView) convertView
                    .findViewById(R.id.detection_result_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Detection item = (Detection) getItem(position);

        viewHolder.titleTv.setText(item.getTitle());
        // Each bind resets what a recycled view keeps from its previous row: the input area and
        // tip are hidden, the result is enabled, and the field is limited to three digits, so 999
        // at most.
        viewHolder.tireLayout.setVisibility(View.GONE);
        viewHolder.inputTipIv.setVisibility(View.GONE);
        viewHolder.resultTv.setEnabled(true);
        viewHolder.resultTv.setMaxWidth(400);
        viewHolder.resultPet.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = {new InputFilter.LengthFilter(3)};
        viewHolder.resultPet.setFilters(filters);

        // Numeric rows: the result label cannot be clicked and follows the typed value.
        if (item.getValueType() == 1) {
            viewHolder.tireLayout.setVisibility(View.VISIBLE);
            viewHolder.resultTv.setEnabled(false);
            int tireDodValue = -1;

            // A missing value is held as -1, which is at most 80 and so shows pass; e.g. 75 gives
            // index 1 and 81 gives index 2.
            if (item.getValues() != null && item.getValues().size() > 0) {
                tireDodValue = item.getValues().get(0);
            } else {
                tireDodValue = -1;
            }

			int selectIndex = 2;// 不合格
			if (tireDodValue <= 80f) {// 合格
				selectIndex = 1;
			}

			// 合格/不合格
			viewHolder.resultTv.setSelectItem(item.getResId(), selectIndex, 0);
			viewHolder.resultTv.setTag(position);
			viewHolder.resultTv.setOnClickListener(null);
            
            if (tireDodValue != -1) {
                String dodValueStr = tireDodValue + "";

                viewHolder.resultPet.setText(dodValueStr);
                int pos = 0;
                if (!TextUtils.isEmpty(dodValueStr)) {
                    pos = dodValueStr.length();
                }
                // Puts the cursor after the last digit; e.g. position 2 for 75.
                viewHolder.resultPet.setSelection(pos);
            } else {
                viewHolder.resultPet.setText("");
            }

            if (!mIsSubmitted) { // 评估单还没保存
                // The tip appears only when no value is stored, which is read as -1.
                if (mStatus != 0 && tireDodValue < 0) {
                    viewHolder.inputTipIv.setVisibility(View.VISIBLE);
                }

                viewHolder.resultPet.setEnabled(true);
                viewHolder.resultPet.setTag(position);
                viewHolder.resultPet.requestFocus();
                // The watcher from an earlier bind is removed before a new one is added, so one
                // runs per edit. It reads the current tag to find the item.
                if (viewHolder.resultWatcher != null) {
                    viewHolder.resultPet.removeTextChangedListener(viewHolder.resultWatcher);
                }
                viewHolder.resultWatcher = new TextWatcher() {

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
                        // isShown is false when the field or any ancestor is not visible, so edits
                        // on a field that is off screen are ignored.
                        if (viewHolder.resultPet.isShown()) {
                            // The position is read from the tag when the edit happens, so an edit
                            // goes to the row the view shows at that moment.
                            int tagPos = Integer
                                    .valueOf(viewHolder.resultPet.getTag()
                                            .toString());
                            Detection item = (Detection) getItem(tagPos);
							if (item != null) {
								if(item.getValueType() == 1){
									ArrayList<Integer> values;
									String valueString = "";
									int value = -1;
									int selectIndex = 1;// 合格
									// The listener hears of every edit before the value is parsed.
									if (mItemOnClickListener != null) {
										mItemOnClickListener.onChanged();
									}
									valueString = s.toString().trim();
									// Strips a leading dot and writes the text back; setText runs
									// this watcher again on the stripped text before this call
									// goes on with the same value.
									if (!TextUtils.isEmpty(valueString)
											&& valueString.startsWith(".")) {
										valueString = valueString.replace(".", "");
										viewHolder.resultPet.setText(valueString);
									}

									item.setStrValue(valueString);
									values = item.getValues();
									// A missing list is replaced here and later stored on the item
									// by setValues.
									if (values == null) {
										values = new ArrayList<>();;
									}

									values.clear();

									if (!TextUtils.isEmpty(item.getStrValue())) {
										try {
											// Text that fails to parse leaves value at -1 after
											// the caught exception, so -1 is stored and shown as
											// pass.
											value = Integer.parseInt(valueString);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}

										if (!(value <= 80f)) {
											selectIndex = 2;// 不合格
										}

										values.add(value);
									} else {
										// Empty text stores -1, the same marker getView reads as a
										// missing value.
										values.add(-1);
									}

									item.setValues(values);
									// This uses the fixed two-choice array, while getView uses the
									// item's own resource id.
									viewHolder.resultTv.setSelectItem(
											R.array.funciton_two_select_values,
											selectIndex, 0);

									// The tip follows the text: it shows when the field is empty
									// under a nonzero status and hides once anything is entered.
									if (mStatus != 0
											&& TextUtils.isEmpty(item.getStrValue())) {
										viewHolder.inputTipIv.setVisibility(View.VISIBLE);
									} else if (!TextUtils.isEmpty(item.getStrValue())) {
										viewHolder.inputTipIv.setVisibility(View.GONE);
									}
								}
                            }

                        }
                    }
                };
                viewHolder.resultPet.addTextChangedListener(viewHolder.resultWatcher);
            } else {
                // Read-only: the field cannot be edited, and no watcher is added on this bind.
                viewHolder.resultPet.setEnabled(false);
            }
        } else {

            if (!mIsSubmitted) { // 评估单还没保存
                viewHolder.resultTv.setEnabled(true);

                viewHolder.resultTv.setTag(position);
                viewHolder.resultTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object tag1 = v.getTag();
                        if (tag1 != null && tag1 instanceof Integer) {
                            int itemPos = (Integer.valueOf(v.getTag().toString()));
                            Detection detection = (Detection) getItem(itemPos);
                            if (detection != null && mItemOnClickListener != null) {
                                mItemOnClickListener.onClick(detection);
                            }
                        }
                    }
                });
            } else {
                viewHolder.resultTv.setEnabled(false);
            }

			// Value 1 means no defect and shows label 0; otherwise, values from 2 up to the label
			// count show labels 1 onward, joined by spaces, e.g. [3] shows label 2.
			if (item.getValueType() == 10) {
				mSelectValues = mContext.getResources().getStringArray(
						item.getResId());

				ArrayList<Integer> values = item.getValues();
				// A null list becomes a local [1] that is not stored on the item, while an empty
				// list from the item gets 1 added in place.
				if (values == null) {
					values = new ArrayList<Integer>();
					values.add(1);
				} else if (values.size() < 1) {
					values.add(1);
				}

				if (values.contains(1)) {// 没有不良
					String selectValue = mSelectValues[0];
					viewHolder.resultTv.initDrawable(selectValue, true);
				} else {
					int count = mSelectValues.length;
					String selectItemText = "";
					String selectValue = "";
					int itemValue = 0;

					for (int i = 1; i < count; i++) {
						itemValue = i + 1;
						if (values.contains(itemValue)) {
							selectItemText = selectItemText + selectValue
									+ mSelectValues[i];
							selectValue = " ";
						}
					}

					// When no value matches a label, the list is reset to [1] and the first label
					// is shown.
					if (TextUtils.isEmpty(selectItemText)) {
						values.clear();
						values.add(1);
						viewHolder.resultTv.initDrawable(mSelectValues[0], true);
					} else {
						viewHolder.resultTv.initDrawable(selectItemText.trim(), false);
					}
				}
            } else {
                // Single choice: the first value is the selected index, and it defaults to 1 when
                // none is stored.
                ArrayList<Integer> values = item.getValues();
                int selectidx = 1;
                if (values != null && values.size() > 0) {
                    selectidx = item.getValues().get(0);
                }
                viewHolder.resultTv.setSelectItem(item.getResId(), selectidx);
            }
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal header tags share one sticky header; unlike getItem, this throws for
        // positions past the end.
        return mArrayData.get(position).getHeaderTag();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder = null;

        if (convertView == null) {
            headerViewHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.detection_subject,
                    parent, false);
            headerViewHolder.title = (TextView) convertView
                    .findViewById(R.id.detection_subject_name_tv);

            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        // A position past the end leaves the recycled header text in place.
        if (position < mArrayData.size()) {
            String headerItem = mArrayData.get(position).getHeaderName();
            headerViewHolder.title.setText(headerItem);
        }

        return convertView;
    }

    private class HeaderViewHolder {
        TextView title;
    }

    private final class ViewHolder {
        TextView titleTv = null;

        LinearLayout tireLayout = null;
        ImageView inputTipIv = null;
        PanningEditText resultPet = null;
        NewTextView resultTv = null;
        /**
         * Kept so the next bind can detach this watcher from the reused field.
         */
        TextWatcher resultWatcher = null;
    }
    
    /**
     * onChanged fires on every edit of a numeric row, before the new value is stored.
     */
    public interface IItemOnClickListener {
        void onClick(Detection detection);

        void onChanged();
    }
}
