/*
 * Shows the interior checklist under three sticky headers for front, back and other areas, each
 * row holding a key and a list of integer condition codes restored from a map of key to codes in
 * the launching intent. Keys come from one flat array shared by all sections, offset by the count
 * of earlier rows. Unless the check is submitted, tapping a row opens a multi-choice dialog whose
 * positions map to codes one-based, with normal exclusive of all others. getDetectionValues reads
 * the adapter's rows back into a new map.
 */
package cn.melrivio.fyc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.ConditionInteriorAdapter;
import cn.melrivio.fyc.model.Detection;
import cn.melrivio.fyc.util.Utils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：车况检查-车内检查 Activity
 */
public class ConditionInteriorActivity extends BaseActivity {

	/**车况结果-车内检查**/
	public static final String EXTRA_CONDITION_INTERIOR_RESULT = "condition_interior_result";

	/**正常**/
	public static final int NORMAL_VALUE = 0x01; 

	private StickyListHeadersListView mDetectionLv = null;
	private ConditionInteriorAdapter mDetectionAdapter = null;
	private boolean mIsSubmitted = false;
	/**
	 * Stored codes keyed by item key; stays empty when the intent carries none.
	 */
	private HashMap<String, ArrayList<Integer>> mResultMap = new HashMap<>();
	/**
	 * Null once submitted, and that null is what the adapter receives in place of a dialog-opening
	 * listener.
	 */
	private ConditionInteriorAdapter.IItemOnClickListener mItemClickListener = null;
	/**
	 * Option array shared by the adapter and the dialog.
	 */
	private int mResId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detection);
		mResId = R.array.interior_select_values;
		// initData must run before setData, which reads mResultMap and mIsSubmitted.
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
		if (getIntent().hasExtra(EXTRA_CONDITION_INTERIOR_RESULT)) {
			try {
				mResultMap = (HashMap<String, ArrayList<Integer>>) getIntent().getSerializableExtra(
						EXTRA_CONDITION_INTERIOR_RESULT);  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		mDetectionLv = (StickyListHeadersListView) findViewById(R.id.detection_listView);
	}
	
	private void setData() {
		ArrayList<Detection> dataList = new ArrayList<Detection>(); 
		// keys must hold the front, back and other keys in that order, one per entry across the
		// three sections.
		String[] keys = getStrArr(R.array.interior_key_entries);
		String[] headers = getStrArr(R.array.interior_tabspec_entries);
		
		//前部区域  
		String[] values = getStrArr(R.array.interior_front_entries); 
		dataList.addAll(buildeDetection(0, headers[0], values, keys, 0));
		//后部区域
		int startIndex  = values.length;
		values = getStrArr(R.array.interior_back_entries);
		dataList.addAll(buildeDetection(1, headers[1], values, keys, startIndex));
		//其他区域 
		startIndex += values.length;
		values = getStrArr(R.array.interior_other_entries);
		dataList.addAll(buildeDetection(2, headers[2], values, keys, startIndex)); 
	
		if(!mIsSubmitted){
			mItemClickListener = new ConditionInteriorAdapter.IItemOnClickListener() {
				
				@Override
				public void onClick(Detection item) {
					showSelectValueDialog(item);
				}
			};
		}else{
			mItemClickListener = null;
		}
		mDetectionAdapter = new ConditionInteriorAdapter(this, dataList, mResId, mItemClickListener);
		mDetectionLv.setAdapter(mDetectionAdapter);
	}
	
	/**
	 * Builds one Detection per description, tagged with the section index and header name, taking
	 * its key from keys[startIndex + i].
	 */
	private List<Detection> buildeDetection(int headerTag, String header, String[] desArr, String[] keys, int startIndex) {
		List<Detection> list = new ArrayList<>();
		Detection detection = null;
		for (int i = 0; i < desArr.length; i++) {
			detection = new Detection();
			detection.setHeaderTag(headerTag);
			detection.setHeaderName(header);
			detection.setTitle(desArr[i]);
			String key = keys[startIndex+i];
			detection.setKey(key);
			ArrayList<Integer> valueIds = null;
			// A stored key with null or no codes becomes normal; a key that is not stored gets an
			// empty code list plus setValue(NORMAL_VALUE).
			if(mResultMap.containsKey(key)){
				valueIds = mResultMap.get(key);
				if(valueIds == null){
					valueIds = new ArrayList<Integer>();
					valueIds.add(ConditionInteriorActivity.NORMAL_VALUE);
				}else if(valueIds.size() < 1){
					valueIds.add(ConditionInteriorActivity.NORMAL_VALUE);
				}
			}else{
				valueIds = new ArrayList<>();
				detection.setValue(ConditionInteriorActivity.NORMAL_VALUE);
			}
			detection.setValues(valueIds);    
			list.add(detection);
		}
		return list;
	}

	private void showSelectValueDialog(Detection item) {  
		int resId = mResId;
		int valueLen = getResources().getStringArray(resId).length;
		final boolean[] checkedItems = new boolean[valueLen];
		ArrayList<Integer> valueIds = item.getValues();
		if(valueIds == null){
			valueIds = new ArrayList<>();
			valueIds.add(ConditionInteriorActivity.NORMAL_VALUE);
		}else if(valueIds.size() < 1){
			valueIds.add(ConditionInteriorActivity.NORMAL_VALUE);
		}
		// Option index i stands for code i+1, so a stored NORMAL_VALUE of 1 checks index 0, and
		// finding it clears all other checks.
		for(int i=0; i<valueLen; i++){
			checkedItems[i] = valueIds == null ? false : valueIds.contains((i+1));
			if(checkedItems[i]){
				if(i == 0){
					for(int j=0; j<valueLen; j++){
						checkedItems[j] = false;
					}
					checkedItems[i] = true;  
					break;
				}
			} 
		}  
		final int count = valueLen;
		final Detection detection = item;
		Utils.showMultipleChoiceAlertDialog(context, item.getTitle(), resId, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				boolean isHasChecked = false;
				ListView list = ((AlertDialog) dialog).getListView();
				// Checking normal clears every other option; checking any other option clears only
				// normal. Unchecking the only checked option is reverted with a toast.
				if (isChecked) {
					if (which == 0) {
						for (int i = 0; i < count; i++) {
							checkedItems[i] = false;
							list.setItemChecked(i, false);
						}
						checkedItems[which] = isChecked;
						list.setItemChecked(which, isChecked);
					} else {
						checkedItems[0] = false;
						list.setItemChecked(0, false);
						checkedItems[which] = isChecked;
						list.setItemChecked(which, isChecked);
					}
				} else {
					checkedItems[which] = isChecked;
					list.setItemChecked(which, isChecked);
					for (int i = 0; i < count; i++) {
						if (checkedItems[i]) {
							isHasChecked = true;
							break;
						}
					}
					if (isHasChecked == false) {
						Utils.showToast(context, R.string.at_least_choice_one);
						checkedItems[which] = !isChecked;
						list.setItemChecked(which, !isChecked);
					}
				}
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isChange = true;
				ArrayList<Integer> values = new ArrayList<Integer>();
				try {
					// Normal gives [1]; otherwise each checked index i adds code i+1, e.g. indices
					// 2 and 3 give [3, 4]. An empty result falls back to normal.
					if(checkedItems[0]){
						values.add(ConditionInteriorActivity.NORMAL_VALUE);
					}else{
						for(int i=1;i<count;i++){
							if(checkedItems[i]){
								values.add(i+1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (values.size() < 1) {
					values.add(ConditionInteriorActivity.NORMAL_VALUE);
				}
				detection.setValues(values);
				mDetectionAdapter.notifyDataSetChanged();
			}
		});
	}
	 
	/**
	 * Builds a new map from item key to codes over the adapter's rows, returning [NORMAL_VALUE]
	 * for any row whose list is null or empty.
	 */
	public HashMap<String, ArrayList<Integer>> getDetectionValues() {
		HashMap<String, ArrayList<Integer>> map = new HashMap<>();
		ArrayList<Detection> items = mDetectionAdapter.getData();
		for(Detection item : items){
			ArrayList<Integer> values = item.getValues();
			if(values == null){
				values = new ArrayList<>();
				values.add(ConditionInteriorActivity.NORMAL_VALUE);
			}else if(values.size() < 1){
				values.add(ConditionInteriorActivity.NORMAL_VALUE);
			}
			map.put(item.getKey(), values);
		}
		return map;
	}
}
