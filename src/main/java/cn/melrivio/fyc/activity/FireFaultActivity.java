/*
 * Shows and edits one two-answer fire-damage result for a vehicle check. initData rebuilds one
 * ConditionMaintenance entry per key from a result map passed in the intent. setData fills the
 * list with unmarked entries when it is still empty, shows entry 0's state on resultTv and, unless
 * the record is already submitted, lets a dialog switch between the two answers. getFireFault
 * turns the marked entries back into a map, so the same map shape goes in and comes out.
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

/**
 * 过火
 */
public class FireFaultActivity extends BaseActivity {

    /**
     * Intent key of a HashMap whose keys are the option keys previously marked; getFireFault
     * returns the same key shape.
     */
    public static final String EXTRA_FIRE_FAULT_RESULT = "fire_fault_result";
    private String[] mBtnName;
    /**
     * Option keys, matched to mBtnName by position; indices 0 and 1 are the two answers that the
     * code reads and writes.
     */
    private String[] mBtnKey;
    /**
     * One entry per key in mBtnKey order, so positions 0 and 1 line up with dialog choices 0 and
     * 1.
     */
    private ArrayList<ConditionMaintenance> mArrayList = new ArrayList<ConditionMaintenance>();
    private TextView mSubjectLayout;
    private TextView mSubjectLayoutTishi;
    private NewTextView resultTv;
    /**
     * When true, the result is shown read-only and the click listener is never attached.
     */
    private boolean mIsSubmitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault);
        mBtnName = this.getStrArr(R.array.fire_fault_value);
        mBtnKey = this.getStrArr(R.array.dip_fault_key);
        this.initData();
        this.initView();
        this.setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mSubjectLayout = (TextView) findViewById(R.id.title_tv);
        mSubjectLayout.setText(getString(R.string.fire_fault));
        mSubjectLayoutTishi = (TextView) findViewById(R.id.title_tishi_tv);
        mSubjectLayoutTishi.setVisibility(View.GONE);
        resultTv = (NewTextView) findViewById(R.id.fire_result_tv);
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);// 是否已提交
        if (getIntent().hasExtra(EXTRA_FIRE_FAULT_RESULT)) {
            try {
                // A failed cast or a missing map throws into the catch below, leaving only the
                // entries added so far.
                HashMap<String, Object> map3 = (HashMap<String, Object>) getIntent()
                        .getSerializableExtra(EXTRA_FIRE_FAULT_RESULT);
                int size = mBtnKey.length;
                for (int i = 0; i < size; i++) {
                    String key = mBtnKey[i].toString();
                    ConditionMaintenance info = new ConditionMaintenance(mBtnKey[i]);
                    if (map3.containsKey(key)) {
                        info.setIfThere(true);
                    }
                    mArrayList.add(info);
                }
                // 两个节点都没有时默认选中第一项
                if (!map3.containsKey(mBtnKey[0]) && !map3.containsKey(mBtnKey[1])) {
                    // Neither answer is present, e.g. an empty map: entry 0 is marked, so the
                    // screen shows mBtnName[0] and getFireFault later returns {mBtnKey[0]: 1}.
                    mArrayList.get(0).setIfThere(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setData() {
        // When the list's text form matches the brackets string, the list is filled with one
        // unmarked entry per option name, sized by mBtnName and keyed by mBtnKey.
        if (mArrayList.toString().equals(getString(R.string.brackets))) {
            int size = mBtnName.length;
            for (int i = 0; i < size; i++) {
                ConditionMaintenance info = new ConditionMaintenance(mBtnKey[i]);
                mArrayList.add(info);
            }
        }
        // Only entry 0 decides the display: marked shows name 0 with the true drawable flag,
        // otherwise name 1 with false.
        if (mArrayList.get(0).isIfThere()) {
            resultTv.initDrawable(mBtnName[0].toString(), true);// 判断显示是有或是无故障
        } else {
            resultTv.initDrawable(mBtnName[1].toString(), false);// 判断显示是有或是无故障
        }
        if (!mIsSubmitted) {
            resultTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Utils.showAlertDialog(context,
                            getString(R.string.fire_title_fault), R.array.fire_fault_value,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Choices 0 and 1 stay mutually exclusive; any other index
                                    // changes nothing but still sets isChange.
                                    if (arg1 == 0) {
                                        mArrayList.get(0).setIfThere(true);// 过火
                                        mArrayList.get(1).setIfThere(false);// 未过火
                                        resultTv.initDrawable(mBtnName[arg1].toString(), true);
                                    } else if (arg1 == 1) {
                                        mArrayList.get(0).setIfThere(false);// 过火
                                        mArrayList.get(1).setIfThere(true);// 未过火
                                        resultTv.initDrawable(mBtnName[arg1].toString(), false);
                                    }
                                    // Sets the inherited change marker after every dialog pick,
                                    // even a re-pick of the current answer.
                                    isChange = true;
                                }
                            });
                }
            });

        } else {
            resultTv.setEnabled(false);
        }
    }

    /**
     * Returns key -> 1 for each marked entry and omits unmarked ones; with only entry 1 marked the
     * result is {mBtnKey[1]: 1}.
     */
    public HashMap<String, Integer> getFireFault() {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        List<ConditionMaintenance> datas = mArrayList;
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            if (datas.get(i).isIfThere()) {
                result.put(datas.get(i).getBtnKey(), 1);
            }
        }
        return result;
    }
}
