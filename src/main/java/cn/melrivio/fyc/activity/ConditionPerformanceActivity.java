/*
 * Builds the list of performance check rows from the performance_entries and performance_keys
 * arrays, restoring earlier answers from a serialized map passed in the intent. Each row stores
 * its answers as a list of 1-based option positions, and its value type picks the dialog used to
 * edit it. Type 10 rows open a multiple-choice dialog in which the first option excludes all
 * others, and other rows open a single-choice dialog. Edits happen only when the intent does not
 * mark the order as submitted. getDetectionValues later copies every row's answers into a caller's
 * map, keyed by row key.
 */
package cn.melrivio.fyc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.ConditionPerformanceAdapter;
import cn.melrivio.fyc.model.Detection;
import cn.melrivio.fyc.util.Utils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ConditionPerformanceActivity extends BaseActivity {
	public final static int NORMAL_VALUE = 1;
	public final static int NONE_VALUE = 9;
	/**
	 * Stored when a row has no answer; since answers are 1-based positions, 1 means the first
	 * option.
	 */
	private final static int DEFAULT_VALUE = 1;
	public static final String EXTRA_CONDITION_PERFORMANCE_RESULT = "condition_performance_result";

	private StickyListHeadersListView mListView = null;
	private ConditionPerformanceAdapter mAdapter = null;

	private boolean mIsSubmitted = false;
	/**
	 * Maps a row key to its selected 1-based option positions, with -1 meaning unanswered; it is
	 * replaced by the intent extra when that extra is present.
	 */
	private HashMap<String, ArrayList<Integer>> mResultMap = new HashMap<String, ArrayList<Integer>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detection);
		initData();
		initView();
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		// Kept only to be handed to the adapter together with the submitted flag.
		status = getIntent().getIntExtra("status", 0);
		if (getIntent().hasExtra(EXTRA_CONDITION_PERFORMANCE_RESULT)) {
			try {
				// If the extra is not a HashMap, the cast throws, the exception is caught, and the
				// empty map created above stays in use.
				mResultMap = (HashMap<String, ArrayList<Integer>>) getIntent().getSerializableExtra(
						EXTRA_CONDITION_PERFORMANCE_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		mListView = (StickyListHeadersListView) findViewById(R.id.detection_listView);
	}

	private ConditionPerformanceAdapter.IItemOnClickListener mItemClickListener = null;

	private void setData() {
		ArrayList<Detection> items = new ArrayList<Detection>();
		Detection detection = null;
		final String[] titles = getResources().getStringArray(R.array.performance_entries);
		final String[] keys = getResources().getStringArray(R.array.performance_keys);

		// Row count follows the titles array, so keys must have at least as many entries or
		// keys[i] throws.
		final int count = titles.length;
		final String headerName = getString(R.string.condition_other);

		for (int i = 0; i < count; i++) {
			detection = new Detection();
			detection.setTitle(titles[i]);
			String key = keys[i];
			detection.setKey(key);
			detection.setHeaderTag(0);
			detection.setHeaderName(headerName);

			// The option array also decides the row's kind: funciton_two_select_values rows take
			// one answer (type 1), and other arrays are multi-choice (type 10), except row 1.
			detection.setResId(getSelectValuesResId(i));

			ArrayList<Integer> values = null;
			if (mResultMap.containsKey(key)) {

				values = mResultMap.get(key);
				// Row 1 gets type 11 and the pass/fail (decibel) row type 1, which defaults to -1
				// (unanswered) instead of DEFAULT_VALUE.
				if (i == 1) {
					detection.setValueType(11);
				} else if (detection.getResId() != R.array.funciton_two_select_values) {
					detection.setValueType(10);
				} else {
					detection.setValueType(1);
				}

				if (values == null) {
					values = new ArrayList<Integer>();
				}

				// A restored but empty list gets a placeholder, so the adapter always sees at
				// least one value.
				if (values.size() < 1) {
					if (detection.getValueType() == 1) {
						values.add(-1);
					} else {
						values.add(DEFAULT_VALUE);
					}
				}
				detection.setValues(values);

			} else {
				// Without a saved answer, a multi-choice row at index 0 becomes type 10 with [1],
				// and a two-select row becomes type 1 with [-1].
				values = new ArrayList<Integer>();
				if (detection.getResId() != R.array.funciton_two_select_values) {
					if (i == 1) {
						detection.setValueType(11);
					} else {
						detection.setValueType(10);
					}

					values.add(DEFAULT_VALUE);
				} else {
					detection.setValueType(1);
					values.add(-1);
				}
				detection.setValues(values);
			}
			items.add(detection);
		}

		// Once submitted, the listener stays null and is passed as null, so no dialog or change
		// tracking is wired.
		if (!mIsSubmitted) {
			mItemClickListener = new ConditionPerformanceAdapter.IItemOnClickListener() {

				@Override
				public void onClick(Detection item) {
					showSelectValueDialog(item);

				}

				@Override
				public void onChanged() {
					isChange = true;

				}

			};

		}
		mAdapter = new ConditionPerformanceAdapter(this, items, mIsSubmitted, status, mItemClickListener);
		mListView.setAdapter(mAdapter);

	}

	private void showSelectValueDialog(final Detection item) {

		// Type 10 rows edit several answers; type 1 and 11 rows fall through to the single-choice
		// dialog below.
		if (item.getValueType() == 10) {
			final int count = getResources().getStringArray(item.getResId()).length;
			final boolean[] checkedItems = new boolean[count];

			ArrayList<Integer> values = item.getValues();
			if (values == null) {
				values = new ArrayList<Integer>();
			}
			// Preselects from stored positions: [2, 4] checks indices 1 and 3, while any list
			// containing 1 checks only index 0.
			for (int i = 0; i < count; i++) {
				if (values.contains(i + 1)) {
					checkedItems[i] = true;
					if (i == 0) {
						for (int j = 0; j < count; j++) {
							checkedItems[j] = false;
						}
						checkedItems[i] = true;
						break;
					}
				} else {
					checkedItems[i] = false;
				}

			}

			Utils.showMultipleChoiceAlertDialog(context, item.getTitle(), item.getResId(), checkedItems,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							AlertDialog alertDialog = (AlertDialog) dialog;
							ListView listView = alertDialog.getListView();
							// An uncheck is undone with a toast if it would leave nothing checked,
							// so the dialog never closes with an empty selection.
							if (!isChecked) {
								checkedItems[which] = isChecked;
								listView.setItemChecked(which, isChecked);
								boolean b = false;
								for (int i = 0; i < count; i++) {
									if (checkedItems[i]) {
										b = true;
										break;
									}
								}
								if (!b) {
									Utils.showToast(context, R.string.at_least_choice_one);
									checkedItems[which] = !isChecked;
									listView.setItemChecked(which, !isChecked);
								}
								return;
							}

							// Checking the first option clears every other one, and checking any
							// other option clears the first, so they stay mutually exclusive.
							if (which == 0) {
								for (int i = 0; i < count; i++) {
									checkedItems[i] = false;
									listView.setItemChecked(i, false);
								}

							} else {
								checkedItems[0] = false;
								listView.setItemChecked(0, false);
							}
							checkedItems[which] = isChecked;
							listView.setItemChecked(which, isChecked);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isChange = true;
							ArrayList<Integer> values = null;
							values = new ArrayList<Integer>();
							try {
								// The first option alone gives [1]; otherwise each checked index i
								// adds i + 1, so indices 2 and 3 give [3, 4].
								if (checkedItems[0]) {
									values.add(1);
								} else {
									for (int i = 1; i < count; i++) {
										if (checkedItems[i]) {
											values.add(i + 1);
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							if (values.size() < 1) {
								values.add(DEFAULT_VALUE);
							}
							item.setValues(values);
							mAdapter.notifyDataSetChanged();
						}
					});
			return;
		}

		// The single-choice dialog stores the tapped position plus one; for example, tapping the
		// second option saves [2].
		Utils.showAlertDialog(context, item.getTitle(), item.getResId(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				isChange = true;
				ArrayList<Integer> values = null;
				values = new ArrayList<Integer>();
				values.add(which + 1);
				item.setValues(values);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Fills values with every row's answers keyed by row key, and returns false if any type 1 row
	 * is unanswered. Missing or empty lists get DEFAULT_VALUE, or -1 for type 1 rows.
	 */
	public boolean getDetectionValues(HashMap<String, ArrayList<Integer>> values) {
		if (values == null) {
			values = new HashMap<String, ArrayList<Integer>>();
		}

		boolean isSubmit = true;
		ArrayList<Detection> items = mAdapter.getData();

		// Empty lists are filled in place, and the map receives the same list objects the
		// adapter's rows hold.
		for (Detection item : items) {
			ArrayList<Integer> list = item.getValues();
			if (list == null) {
				list = new ArrayList<Integer>();
				if (item.getValueType() != 1) {
					list.add(DEFAULT_VALUE);
				} else {
					list.add(-1);
					isSubmit = false;
				}
			} else if (list.size() < 1) {
				if (item.getValueType() != 1) {
					list.add(DEFAULT_VALUE);
				} else {
					list.add(-1);
					isSubmit = false;
				}
			}

			values.put(item.getKey(), list);
		}

		return isSubmit;
	}

	/**
	 * Position matches the row index in setData, with the live performance page's options; positions
	 * past 11 return 0, which is not a valid array resource.
	 */
	private int getSelectValuesResId(int position) {
		return ConditionEngineActivity.getSelectValuesResId(position);
	}
}
