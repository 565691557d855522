/*
 * Lets the user choose one of two fault options and returns the choice as a map of key to 1 for
 * the chosen key. The incoming map is read in initData, which creates one ConditionMaintenance per
 * key in mArrayList and marks the keys that are present. setData shows the current choice and,
 * unless the form was submitted, lets a dialog flip the first two entries. getDipFault turns the
 * marked entries back into the same map shape, so the data makes a round trip through this screen.
 */
package cn.melrivio.fyc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.ConditionMaintenance;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.NewTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DipFaultActivity extends BaseActivity {

	public static final String EXTRA_DIP_FAULT_RESULT = "dip_fault_result";
	public static final String EXTRA_DIP_FAULT_PHOTO = "dip_fault_photo";
	private ArrayList<ConditionMaintenance> mArrayList = new ArrayList<ConditionMaintenance>();
	private boolean mIsSubmitted = false;
	private TextView mSubjectLayout;//标题
	private NewTextView resultTv;//结果
	private int mPaintViewHeigth = 0;
	private String mPsShapData = "";
	private String mBtnName[];
	private String mBtnKey[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dip_fault);
		// Both arrays are loaded before initData, which indexes mBtnKey.
		mBtnName = getStrArr(R.array.dip_fault_value);
		mBtnKey = getStrArr(R.array.dip_fault_key);
		initData();
		initView();
		setData();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mSubjectLayout = (TextView)findViewById(R.id.title_tv);
		mSubjectLayout.setText(getString(R.string.dip_fault));
		resultTv = (NewTextView) findViewById(R.id.dip_result_tv);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		if (getIntent().hasExtra(EXTRA_DIP_FAULT_RESULT)) {
			try {
				@SuppressWarnings("unchecked")
				HashMap<String, Integer> resultMap = (HashMap<String, Integer>)getIntent().getSerializableExtra(EXTRA_DIP_FAULT_RESULT);
				int totalSize = mBtnKey.length;
				// 取出上一页面检查项结果，对默认处理后的值进行赋值
				for (int i = 0; i < totalSize; i++) {
					String key = mBtnKey[i].toString();
					ConditionMaintenance conditionMaintenance = new ConditionMaintenance(mBtnKey[i]);
					// Only the presence of a key counts; the stored Integer is ignored. This
					// matches getDipFault, which writes only marked keys.
					if(resultMap.containsKey(key)) {
						conditionMaintenance.setIfThere(true);
					}
					mArrayList.add(conditionMaintenance);
				}
				//是否有无意外
				if(!resultMap.containsKey(mBtnKey[0]) && !resultMap.containsKey(mBtnKey[1])){
					mArrayList.get(0).setIfThere(true);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	private void setData() {
		// If no result extra arrived, the list's text form matches the brackets resource and
		// unmarked entries are created here. Each one uses the key at the same index as its name,
		// so mBtnKey must be at least as long as mBtnName.
		if(mArrayList.toString().equals(getString(R.string.brackets))){			// 防空值判断
			int size = mBtnName.length;
			for (int i = 0; i < size; i++) {
				ConditionMaintenance model = new ConditionMaintenance(mBtnKey[i]);
				mArrayList.add(model);
			}
		}
		// The label shows name 0 when entry 0 is marked and name 1 otherwise. The boolean selects
		// the drawable state.
		if (mArrayList.get(0).isIfThere()) {
			resultTv.initDrawable(mBtnName[0].toString(), true);
		}else {
			resultTv.initDrawable(mBtnName[1].toString(), false);
		}
		if (!mIsSubmitted){                      //是否已提交
			resultTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.showAlertDialog(context, getString(R.string.dip_title_fault),
							R.array.dip_fault_value, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int index) {
									// Only the first two entries are toggled, and they always end
									// up opposite to each other. mPsShapData is cleared only when
									// the first option is chosen.
									if (index == 0) {
										mArrayList.get(0).setIfThere(true);
										mArrayList.get(1).setIfThere(false);
										mPsShapData = null;
										resultTv.initDrawable(mBtnName[index].toString(), true);
									}else if(index == 1) {
										mArrayList.get(0).setIfThere(false);
										mArrayList.get(1).setIfThere(true);
										resultTv.initDrawable(mBtnName[index].toString(), false);
									}
									isChange = true;
							 	}
							});
				}
			});
		}else {
			resultTv.setEnabled(false);
		}

	}

	/**
	 * Marked entries map to 1 and unmarked ones are left out. With entry 1 chosen, the result is
	 * {key1=1}.
	 */
	public HashMap<String, Integer> getDipFault(){
		HashMap<String, Integer> dipFaultMap = new HashMap<String, Integer>();
		List<ConditionMaintenance> mlist = mArrayList;
		int totalSize = mlist.size();
		for(int i = 0; i<totalSize; i++){
			if(mlist.get(i).isIfThere()){
				dipFaultMap.put(mlist.get(i).getBtnKey(), 1);
			}
		}
		return dipFaultMap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
