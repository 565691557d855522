/*
 * Shows one inner-look check result as a single tappable text and hands the chosen state back as a
 * key map. The previous result arrives as a serialized map in the intent. initData turns it into a
 * list of ConditionMaintenance entries, one per key, and flags each entry whose key is present.
 * setData builds a default list when nothing was loaded, wires a tap that cycles the selection
 * through entries 0 to 3 unless the task is submitted, and paints the text from the first flagged
 * entry. retrieveLaserDetectionValues reads that same list back into a key-to-1 map.
 */
package cn.melrivio.fyc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.ArrMapValue;
import cn.melrivio.fyc.model.ConditionMaintenance;

import java.util.ArrayList;
import java.util.HashMap;

public class ConditionEngineInnerLookActivity extends BaseActivity{
	public static final String EXTRA_CONDITION_INNERLOOK_RESULT = "condition_innerlook_result";// 检测结果
	/**
	 * Replaced by the intent's map in initData; its entry stored under
	 * EXTRA_CONDITION_INNERLOOK_RESULT carries the selected keys.
	 */
	private HashMap<String, ArrMapValue> mInnerLookResult = new HashMap<String, ArrMapValue>();// 检测值
	/**
	 * One entry per key, in mBtnKey order, and index i pairs with the display name mBtnName[i];
	 * each tap leaves exactly one of entries 0 to 3 flagged.
	 */
	private ArrayList<ConditionMaintenance> mArrayList = new ArrayList<ConditionMaintenance>();
	private String [] mBtnName;
	private String [] mBtnKey;
	private TextView mTitleName2;// 报告标题
	private TextView mInnerLookTv;
	/**
	 * When true the text view is disabled and only shows the stored state.
	 */
	private Boolean isSubmitted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_laser_ranging);
		mBtnKey = getStrArr(R.array.nnerlook_key);
		mBtnName = getStrArr(R.array.innerlook_value);	
		if(getIntent().hasExtra("is_submitted")){
			isSubmitted=getIntent().getBooleanExtra("is_submitted", false);
		}
		// Order matters: setData needs the list filled by initData and the text view found by
		// initView.
		initData();
		initView();
		setData();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (getIntent().hasExtra(EXTRA_CONDITION_INNERLOOK_RESULT)) {
			mInnerLookResult = (HashMap<String, ArrMapValue>) getIntent().getSerializableExtra(EXTRA_CONDITION_INNERLOOK_RESULT);

			if (mInnerLookResult != null && mInnerLookResult.size() > 0) {
				try {
					// A key counts as selected when it is present in this map, whatever its value;
					// any exception here, such as no entry under this key, is printed and leaves
					// the list with whatever entries were added so far.
					HashMap<String, Integer> appearanceList = mInnerLookResult.get(EXTRA_CONDITION_INNERLOOK_RESULT).getLaserResult();
					int len = mBtnKey.length;
					
					for (int i = 0; i < len; i++) {
						String key = mBtnKey[i].toString();
						ConditionMaintenance mConditionBodySurface = new ConditionMaintenance(mBtnKey[i]);
						if (appearanceList.containsKey(key)) {
							mConditionBodySurface.setIfThere(true);
						}
						mArrayList.add(mConditionBodySurface);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
		
	/**
	 * 初始化视图
	 */
	private void initView() {
		mTitleName2 = ((TextView) findViewById(R.id.laser_result));
		mInnerLookTv = ((TextView) findViewById(R.id.inner_look_tv));
		mTitleName2.setText(getString(R.string.innerlook_check_result));
	}

	private void setData() {
		// When the list's string form equals the brackets string resource, one unflagged entry is
		// built per display name and entry 3 becomes the default selection.
		if (mArrayList.toString().equals(getString(R.string.brackets))) {
			for (int i = 0, len = mBtnName.length; i < len; i++) {
				ConditionMaintenance conditionErrorManifest = new ConditionMaintenance(mBtnKey[i]);
				mArrayList.add(conditionErrorManifest);
			}
			mArrayList.get(3).setIfThere(true);
		}
		if(!isSubmitted){
		mInnerLookTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cycle is 0 → 1 → 2 → 3 → 0, and the last branch also catches the case where none
				// of entries 0 to 2 is flagged; states 1 and 2 show red, 0 and 3 black.
				if (mArrayList.get(0).isIfThere()) {
					mArrayList.get(0).setIfThere(false);
					mArrayList.get(1).setIfThere(true);
					mArrayList.get(2).setIfThere(false);
					mArrayList.get(3).setIfThere(false);
					mInnerLookTv.setText(mBtnName[1].toString());
					mInnerLookTv.setTextColor(getResources().getColor(R.color.red));
				} else if (mArrayList.get(1).isIfThere()) {
					mArrayList.get(0).setIfThere(false);
					mArrayList.get(1).setIfThere(false);
					mArrayList.get(2).setIfThere(true);
					mArrayList.get(3).setIfThere(false);
					mInnerLookTv.setText(mBtnName[2].toString());
					mInnerLookTv.setTextColor(getResources().getColor(R.color.red));
				}else if (mArrayList.get(2).isIfThere()) {
					mArrayList.get(0).setIfThere(false);
					mArrayList.get(1).setIfThere(false);
					mArrayList.get(2).setIfThere(false);
					mArrayList.get(3).setIfThere(true);
					mInnerLookTv.setText(mBtnName[3].toString());
					mInnerLookTv.setTextColor(getResources().getColor(R.color.black));
				}else{
					mArrayList.get(0).setIfThere(true);
					mArrayList.get(1).setIfThere(false);
					mArrayList.get(2).setIfThere(false);
					mArrayList.get(3).setIfThere(false);
					mInnerLookTv.setText(mBtnName[0].toString());
					mInnerLookTv.setTextColor(getResources().getColor(R.color.black));
				}

				isChange = true;
			}
		});
		}else {
			mInnerLookTv.setEnabled(false);
		}
		// Paints the first flagged entry's name, e.g. with entry 2 flagged the text shows
		// mBtnName[2] in red; with nothing flagged the text is left unchanged.
		int len = mArrayList.size();
		for(int i=0;i<len;i++){
			if(mArrayList.get(i).isIfThere()){
				mInnerLookTv.setText(mBtnName[i].toString());
				if(i!=0&&i!=3){
					mInnerLookTv.setTextColor(getResources().getColor(R.color.red));
				}else{
					mInnerLookTv.setTextColor(getResources().getColor(R.color.black));
				}
				break;
			}
		}
	}

	/**
	 * Builds a map holding key → 1 for each flagged entry and omits unflagged ones, so with only
	 * entry 1 flagged the map has exactly that one key.
	 */
	public ArrMapValue retrieveLaserDetectionValues() {
		ArrMapValue result = new ArrMapValue();

		ArrayList<ConditionMaintenance> mArrLaserList = mArrayList;
		HashMap<String, Integer> mHashMap = new HashMap<String, Integer>();

		for (int laserNumber = 0; laserNumber < mArrLaserList.size(); laserNumber++) {
			if (mArrLaserList.get(laserNumber).isIfThere()) {
				mHashMap.put(mArrLaserList.get(laserNumber).getBtnKey(), 1);
			}
		}
		result.setLaserResult(mHashMap);

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the result map and the entry list when the activity is destroyed.
		mInnerLookResult = null;
		mArrayList = null;
	}
}
