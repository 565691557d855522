/*
 * A full-screen popup that shows one measurement point's readings. The right list holds one
 * editable value per item, and the left list holds the max, min and average of those values.
 * Callers build it with a constructor or refill it through setDetailData. Both paths end in
 * setDatas, which turns the numbers and the string-array labels into name/value maps for the two
 * adapters. The Next/Complete and Retry buttons are switched on by comparing the reading count
 * with the expected count, by the submitted flag and by user edits. An edited value goes back
 * through IOnClickListener.addItemData when its field loses focus.
 */
package cn.melrivio.fyc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class PaintDetailPopup {
	private PopupWindow popupWindow = null;
	private LayoutInflater inflater = null;
	private Context context = null;
	private View view = null;
	/**
	 * Index of this popup's page; it is passed to retry and, by default, to addItemData and
	 * nextAfterPosition.
	 */
	private int position = 0;
	private Button detectNextBtn = null;
	private Button detectRetryBtn = null;
	private LeftPaintDetailAdapter lAdapter = null;
	private RightPaintDetailAdapter rAdapter = null;
	private ListView lListView, rListView = null;

	/**
	 * Chooses the button label and whether Next calls complete() or next().
	 */
	private boolean isLastIndex = false;
	private int nowCurrentIndex;
	/**
	 * When fewer readings than expected exist, Retry is enabled only if this is true and at least
	 * one reading is present.
	 */
	private boolean isCurrentIndex = false;
	/**
	 * When all readings are present, true disables both buttons; false enables both.
	 */
	private boolean isSubmitted = false;
	private IOnClickListener clickListener = null;
	/**
	 * 获取的临时数据
	 */
	public boolean isGetTempData = false;
	/**
	 * -1 means no pending index.
	 */
	public int tempDataItem = -1;
	/**
	 * Written on a back tap or a Next tap: tempDataItem when it is not -1, otherwise position.
	 */
	private int nextAfterPosition = -1;

	public int getNextAfterPosition() {
		return nextAfterPosition;
	}

	public void setNextAfterPosition(int nextAfterPosition) {
		this.nextAfterPosition = nextAfterPosition;
	}

	/**
	 * Shows the point name; its window token is also used by setInputMethod to hide the keyboard.
	 */
	private TextView hiddenTv;

	/**
	 * 
	 * @param nowCurrentIndex
	 *            目前显示页的item
	 * @param context
	 * @param isSubmitted
	 * @param position
	 * @param datas
	 * @param pointId
	 * @param pointName
	 * @param isLastIndex
	 * @param isCurrentIndex 是否是当前的页是，由于设置RetryBtn
	 */
	public PaintDetailPopup(int nowCurrentIndex,Context context,
			boolean isSubmitted, int position, ArrayList<Float> datas,
			int pointId, String pointName, boolean isLastIndex,
			boolean isCurrentIndex) {
		this.nowCurrentIndex=nowCurrentIndex;
		this.context=context;
		this.isSubmitted=isSubmitted;
		this.position=position;
		inflater = LayoutInflater.from(context);
		this.isLastIndex = isLastIndex;
		this.isCurrentIndex = isCurrentIndex;
		// init must run first because it looks up hiddenTv and the buttons used just below.
		init(R.layout.paint_detail_pop);
		hiddenTv.setText(pointName);
		if (this.isLastIndex) {
			detectNextBtn.setText(context.getString(R.string.complete));
		} else {
			detectNextBtn.setText(context.getString(R.string.paint_test_next));
		}
		setDatas(datas, pointId, false);
	}

	/**
	 * Leaves both adapters null, so the lists stay empty and the buttons stay disabled until a
	 * setDatas call.
	 */
	public PaintDetailPopup(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		init(R.layout.paint_detail_pop);
	}
	/**
	 * The string is split on commas, and each part must parse as a double in setDatas(String[]),
	 * or a NumberFormatException is thrown; this path never enables the buttons.
	 */
	public PaintDetailPopup(Context context,String str) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		init(R.layout.paint_detail_pop);
		setDatas(str.split(","));
	}

	public int getPosition() {
		return position;
	}

	public void setOnClickListener(IOnClickListener listener) {
		clickListener = listener;
	}
	/**
	 * Only the rows the ListView currently has as children are searched; the first focused value
	 * field loses the keyboard and has its text cleared.
	 */
	public void cleanFocusItemData() {
		for (int i = 0; i < rListView.getChildCount(); i++) {
			EditText et = (EditText) rListView.getChildAt(i).findViewById(
					R.id.paint_detail_item_value);
			if (et.hasFocus()) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				et.setText("");
				break;
			}
		}
	}
	/**
	 * 在复用弹出框时，修改相应的数据
	 * @param nowCurrentIndex
	 * @param context
	 * @param isSubmitted
	 * @param position
	 * @param datas
	 * @param pointId
	 * @param pointName
	 * @param isLastIndex
	 * @param isCurrentIndex
	 */
	public void setDetailData(int nowCurrentIndex,Context context,
			boolean isSubmitted, int position, ArrayList<Float> datas,
			int pointId, String pointName, boolean isLastIndex,
			boolean isCurrentIndex,boolean isreCreate) {
		this.nowCurrentIndex=nowCurrentIndex;
		this.isSubmitted=isSubmitted;
		this.position=position;
		this.isLastIndex = isLastIndex;
		this.isCurrentIndex = isCurrentIndex;
		hiddenTv.setText(pointName);
		if (this.isLastIndex) {
			detectNextBtn.setText(context.getString(R.string.complete));
		} else {
			detectNextBtn.setText(context.getString(R.string.paint_test_next));
		}
		setDatas(datas, pointId,isreCreate);
	}
	/**
	 * Builds the popup and the view once; the lookups and listeners below are attached to that
	 * single inflated view.
	 */
	private void init(int layout) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		if (popupWindow == null) {
			view = inflater.inflate(layout, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

		hiddenTv = (TextView) view.findViewById(R.id.paint_detail_hidden_tv);
		TextView backTv = (TextView) view.findViewById(R.id.header_back_tv);
		backTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the current position as the pending index for the next edit before the
				// listener is told; no null check is done here, so a listener must be set before
				// the back text can be tapped.
				isGetTempData = true;
				tempDataItem = position;
				clickListener.controlNext();
				// Because tempDataItem was just set to position, this yields position; for
				// example, position 2 gives nextAfterPosition 2.
				nextAfterPosition = tempDataItem != -1 ? tempDataItem
						: position + 0;
			}
		});

		lListView = (ListView) view.findViewById(R.id.paint_detail_list1);
		rListView = (ListView) view.findViewById(R.id.paint_detail_list2);
		// Value fields get focus only through their own click handler.
		rListView.setFocusable(false);

		detectNextBtn = (Button) view.findViewById(R.id.detect_next_item_btn);
		detectRetryBtn = (Button) view.findViewById(R.id.retry_detect_item_btn);
		// Both buttons start disabled; setDatas(ArrayList, ...) decides their real state.
		detectNextBtn.setEnabled(false);
		detectRetryBtn.setEnabled(false);
		detectNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Clearing focus from the focused field fires its focus-change listener, which
				// reports the typed value through addItemData before next() or complete() runs
				// below.
				for (int i = 0; i < rListView.getChildCount(); i++) {
					EditText et = (EditText) rListView.getChildAt(i)
							.findViewById(R.id.paint_detail_item_value);
					if (et.hasFocus()) {
						InputMethodManager inputManger = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManger.hideSoftInputFromWindow(et.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						et.setFocusable(false);
						et.clearFocus();
						break;
					}
				}
				if (clickListener != null) {
					nextAfterPosition = tempDataItem != -1 ? tempDataItem
							: position + 0;
					if (isLastIndex) {
						clickListener.complete();
					} else {
						clickListener.next();
					}
				}
			}
		});
		detectRetryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the field that has focus, and does so before the listener's retry
				// runs; the right adapter must already exist for the cast below.
				for (int i = 0; i < rListView.getChildCount(); i++) {
					EditText et = (EditText) rListView.getChildAt(i)
							.findViewById(R.id.paint_detail_item_value);
					if (et.hasFocus()) {
						et.setText("");
						break;
					}
				}
				if (clickListener != null) {
					clickListener.retry(position);
				}
				RightPaintDetailAdapter adapter = (RightPaintDetailAdapter) rListView
						.getAdapter();
				adapter.notifyDataSetChanged();
			}
		});
		// The popup takes focus so its EditTexts can receive input, and with a background drawable
		// set, touches outside can dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);

	}

	/**
	 * The left adapter is created once and then refilled with notification. The right adapter is
	 * created on first use, rebuilt while the list is hidden when isreCreate is true, and
	 * otherwise only has its list swapped, without notifyDataSetChanged.
	 */
	private void setDatas(List<Map<String, String>> datas1,
			List<Map<String, String>> datas2,boolean isreCreate) {

		if (lAdapter == null) {
			lAdapter = new LeftPaintDetailAdapter(context, datas1);
			lListView.setAdapter(lAdapter);
		} else {
			lAdapter.setData(datas1);
		}

		if (rAdapter == null) {
			rAdapter = new RightPaintDetailAdapter(context, datas2);
			rListView.setAdapter(rAdapter);
		} else if (rAdapter != null && isreCreate) {
			rListView.setVisibility(View.GONE);
			rAdapter = new RightPaintDetailAdapter(context, datas2);
			rListView.setAdapter(rAdapter);
			rListView.setVisibility(View.VISIBLE);
		} else if (rAdapter != null && !isreCreate) {
			rAdapter.setDatas(datas2);
		}
	}

	/**
	 * Each entry becomes a right row labelled by the same index in the right label array, so that
	 * array must be at least as long as datas. The left array needs three labels.
	 */
	public void setDatas(String[] datas) {
		String[] leftDatas = context.getResources().getStringArray(
				R.array.paint_detail_left_entries);
		String[] rightDatas = context.getResources().getStringArray(
				R.array.paint_detail_right_entries);
		List<Map<String, String>> ds = new ArrayList<Map<String, String>>();
		List<Map<String, String>> ds2 = new ArrayList<Map<String, String>>();
		// 求最大值，最小值，平均
		double max = Double.MIN_VALUE;
		double min = Double.MAX_VALUE;
		double agv = 0;
		for (int i = 0; i < datas.length; i++) {
			Map<String, String> m2 = new HashMap<String, String>();
			m2.put("name", rightDatas[i]);
			m2.put("value", datas[i]);
			ds2.add(m2);
			double n = Double.parseDouble(datas[i]);
			if (n > max) {
				max = n;
			}
			if (n < min) {
				min = n;
			}
			// The average is the sum over the entry count; an empty array gives 0/0, which is NaN.
			agv = agv + n;
		}
		agv = agv / datas.length;

		Map<String, String> m = new HashMap<String, String>();
		m.put("name", leftDatas[0]);
		m.put("value", max + "");
		ds.add(m);

		Map<String, String> m1 = new HashMap<String, String>();
		m1.put("name", leftDatas[1]);
		m1.put("value", min + "");
		ds.add(m1);

		Map<String, String> m2 = new HashMap<String, String>();
		m2.put("name", leftDatas[2]);
		// Rounds to two places: 2.3333 becomes round(233.33)=233, which gives 2.33. For
		// "1.5,2.5,3", the rows show max 3.0, min 1.5 and average 2.33.
		m2.put("value", (Math.round(agv * 100) / 100.0) + "");
		ds.add(m2);
		setDatas(ds, ds2, false);
	}

	/**
	 * A reading of -1 means no value: it is shown as an empty row and left out of min and the sum.
	 * An empty or null list leaves max, min and average at 0.
	 */
	public void setDatas(ArrayList<Float> datas, int pointID,boolean isreCreate) {
		if(datas==null){
			datas=new ArrayList<Float>();
		}
		String[] leftDatas = context.getResources().getStringArray(
				R.array.paint_detail_left_entries);
		String[] rightDatas = context.getResources().getStringArray(
				R.array.paint_detail_right_entries);
		List<Map<String, String>> ds = new ArrayList<Map<String, String>>();
		List<Map<String, String>> ds2 = new ArrayList<Map<String, String>>();
		// 求最大值，最小值，平均
		float max = 0;
		float min = 0;
		float agv = 0;
		int dsLen = datas.size();
		if (dsLen > 0) {
			max = Float.MIN_VALUE;
			min = Float.MAX_VALUE;
			agv = 0;
			for (int i = 0; i < datas.size(); i++) {
				Map<String, String> m2 = new HashMap<String, String>();
				m2.put("name", rightDatas[i]);
				if (datas.get(i) == -1) {
					m2.put("value", "");
				} else {
					m2.put("value", datas.get(i) + "");
				}
				ds2.add(m2);
				float n = datas.get(i);
				if (n > max) {
					max = n;
				}
				if (n < min && n != -1) {
					min = n;
				}
				if (n != -1) {
					agv = agv + n;
				}
			}
			// The sum is divided by Utils.checkListCout(datas), the same count compared with
			// pointID below.
			agv = agv / Utils.checkListCout(datas);
		}

		// Fewer readings than pointID: Next stays off and the missing rows are padded with " - ".
		// For example, dsLen 3 and pointID 7 add rows 3 to 6, and the right label array must then
		// hold at least pointID entries.
		if (Utils.checkListCout(datas) < pointID) {
			if (isCurrentIndex && dsLen > 0) {
				detectRetryBtn.setEnabled(true);
			} else {
				detectRetryBtn.setEnabled(false);
			}
			detectNextBtn.setEnabled(false);
			for (int i = 0; i < pointID - dsLen; i++) {
				Map<String, String> m2 = new HashMap<String, String>();
				m2.put("name", rightDatas[dsLen + i]);
				m2.put("value", " - ");
				ds2.add(m2);
			}
		} else {
			// With all readings present, the submitted flag alone decides both buttons.
			if (isSubmitted) {
				detectRetryBtn.setEnabled(false);
				detectNextBtn.setEnabled(false);
			} else {
				detectRetryBtn.setEnabled(true);
				detectNextBtn.setEnabled(true);
			}
		}

		Map<String, String> m = new HashMap<String, String>();
		m.put("name", leftDatas[0]);
		m.put("value", Utils.CalcFloatTwodDecimal(max) + "");
		ds.add(m);

		Map<String, String> m1 = new HashMap<String, String>();
		m1.put("name", leftDatas[1]);
		m1.put("value", Utils.CalcFloatTwodDecimal(min) + "");
		ds.add(m1);

		Map<String, String> m2 = new HashMap<String, String>();
		m2.put("name", leftDatas[2]);
		m2.put("value", Utils.CalcFloatTwodDecimal(agv) + "");
		ds.add(m2);
		setDatas(ds, ds2, isreCreate);
	}

	public void showPop(View view) {
		// The anchor view only supplies the window; the popup sits on the right edge, centred
		// vertically.
		popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
	}

	public PopupWindow getPopup() {
		return popupWindow;
	}

	/**
	 * The keyboard is hidden before the window goes away.
	 */
	public void dismiss() {
		setInputMethod();
		popupWindow.dismiss();

	}

	/**
	 * Hides the keyboard as a side effect of every check.
	 */
	public boolean isShowing() {
		setInputMethod();
		return popupWindow.isShowing();
	}

	private void setInputMethod() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(hiddenTv.getWindowToken(), 0);
	}

	/**
	 * Holder for right-list rows; the left adapter declares its own holder whose value field is a
	 * plain TextView.
	 */
	private final class ViewHolder {
		TextView nameTv = null;
		EditText valueTv = null;
	}

	private class RightPaintDetailAdapter extends BaseAdapter {
		private Context context = null;
		private List<Map<String, String>> datas = null;
		private LayoutInflater inflater = null;

		public RightPaintDetailAdapter(Context context,
				List<Map<String, String>> datas) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.datas = datas;
		}

		/**
		 * Swaps the list without notifying the ListView.
		 */
		public void setDatas(List<Map<String, String>> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		public List<Map<String, String>> getDatas() {
			return datas;
		}

		@Override
		public Object getItem(int position) {
			if (position < getCount()) {
				return datas.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.paint_detail_item, null);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.paint_detail_item_name);
				holder.valueTv = (EditText) convertView
						.findViewById(R.id.paint_detail_item_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row 6 gets no IME action; every other row offers Next.
			if (position == 6) {
				holder.valueTv.setImeOptions(EditorInfo.IME_ACTION_NONE);
			} else {
				holder.valueTv.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
			// A row is bound only while it is being added as the next child; a row fetched again
			// keeps its old text and listeners, which also stops a second TextWatcher from being
			// added.
			if (rListView.getChildCount() == position) {
				holder.nameTv.setText(datas.get(position).get("name"));
				// Trimming and removing "-" turn the " - " padding into an empty value; this also
				// removes a minus sign from a stored value.
				String value = Utils.getFloat(datas.get(position).get("value")
						.trim().replace("-", ""));
				holder.valueTv.setText(value);
				holder.valueTv.setSelected(true);
				// Places the caret after at most four characters; for example, "12.345" puts it
				// after "12.3".
				if (value.length() >= 4) {
					holder.valueTv.setSelection(4);
				} else {
					holder.valueTv.setSelection(value.length());
				}
				holder.valueTv.addTextChangedListener(new TextWatcher() {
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
						// Compares against the stored values, not the typed text. When
						// Utils.checkNotNullListCout(datas) is one less than the row count, typing
						// into a blank row enables Next, and typing into a filled row disables it.
						// When the count equals the row count, both buttons are enabled.
						if (!TextUtils.isEmpty(s.toString())) {
							if (Utils.checkNotNullListCout(datas) == datas
									.size() - 1) {
								if (position < datas.size()) {
									if (TextUtils
											.isEmpty(datas.get(position)
													.get("value").trim()
													.replace("-", ""))) {
										detectNextBtn.setEnabled(true);
										detectRetryBtn.setEnabled(true);
									} else {
										detectNextBtn.setEnabled(false);
										detectRetryBtn.setEnabled(true);
									}
								}
							} else if (Utils.checkNotNullListCout(datas) == datas
									.size()) {
								detectNextBtn.setEnabled(true);
								detectRetryBtn.setEnabled(true);
							}
						} else {
							detectNextBtn.setEnabled(false);
							detectRetryBtn.setEnabled(true);
						}
					}
				});
				holder.valueTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText et = (EditText) v;
						// Focus has to be granted here, because the list is not focusable and the
						// Next handler turns off focusability for the focused field.
						et.setFocusableInTouchMode(true);
						et.setFocusable(true);
						et.requestFocus();
						InputMethodManager inputManger = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManger.showSoftInput(et, 0);
					}
				});

				holder.valueTv.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							EditText et = (EditText) v;
							// An emptied field falls back to its stored value when one exists, so
							// clearing a field does not erase a reading.
							if (TextUtils.isEmpty(et.getText().toString())) {
								if (!TextUtils.isEmpty(datas.get(position)
										.get("value").trim().replace("-", ""))) {
									et.setText(Utils.getFloat(datas
											.get(position).get("value").trim()
											.replace("-", "")));
								}
							} else {
								float tempFloat = 0;
								// A lone "." counts as 0.0; any other text that is not a number
								// makes parseFloat throw.
								if (et.getText().toString().equals(".")) {
									tempFloat = Float.parseFloat("0.0");
								} else {
									tempFloat = Float.parseFloat(et.getText()
											.toString());
								}
								// Reports only real changes: a stored "2.5" with typed "2.50"
								// parses to 2.5, which matches, so nothing is sent.
								if (!datas.get(position).get("value").trim()
										.replace("-", "")
										.equals(tempFloat + "")) {
									// A pending index from the back tap takes priority and is
									// consumed here; otherwise the text is reformatted, and the
									// outer popup's position, not the row position, is sent as the
									// index.
									if (isGetTempData && tempDataItem != -1) {
										clickListener
												.addItemData(position,
														tempFloat, tempDataItem);
										isGetTempData = false;
										tempDataItem = -1;
									} else {
										et.setText(Utils.getFloat(tempFloat
												+ ""));
										clickListener.addItemData(position,
												tempFloat, PaintDetailPopup.this.position);
									}
								}
							}
						} else {
							EditText et = (EditText) v;
							// Focusing an empty field while some values exist disables Next until
							// the field is filled.
							if (TextUtils.isEmpty(et.getText().toString())
									&& Utils.checkNotNullListCout(datas) > 0) {
								detectNextBtn.setEnabled(false);
								detectRetryBtn.setEnabled(true);
							}
						}
					}
				});
			}
			return convertView;
		}

	}

	private class LeftPaintDetailAdapter extends BaseAdapter {
		private Context context = null;
		private List<Map<String, String>> datas = null;
		private LayoutInflater inflater = null;

		public LeftPaintDetailAdapter(Context context,
				List<Map<String, String>> datas) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.datas = datas;
		}
		/**
		 * A null list is stored as empty so getCount never sees null.
		 */
		public void setData(List<Map<String, String>> data) {
			if (data == null) {
				data = new ArrayList<Map<String, String>>();
			}
			this.datas = data;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < getCount()) {
				return datas.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.left_paint_detail_item,
						null);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.paint_detail_item_name);
				holder.valueTv = (TextView) convertView
						.findViewById(R.id.paint_detail_item_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Uses the same bind-only-while-added guard as the right list; the label gets a
			// trailing colon.
			if (lListView.getChildCount() == position) {
				holder.nameTv.setText(datas.get(position).get("name") + ":");
				holder.valueTv.setText(datas.get(position).get("value"));
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView nameTv = null;
			TextView valueTv = null;
		}
	}

	/**
	 * next and complete come from the Next button according to isLastIndex, controlNext from the
	 * back tap, retry from Retry, and addItemData(row, value, index) from a field that loses
	 * focus.
	 */
	public interface IOnClickListener {
		public void next();

		public void complete();

		public void controlNext();

		public void retry(int position);

		/**
		 * 获取测量点宽度
		 * 
		 * @param value
		 *            测量点宽度
		 */
		public void addItemData(int position, float value, int index);
	}
}
