/*
 * Shows a grid of maintenance-advice items and a free-text note capped at MAX_INPUT characters,
 * and hands both back through getMaintenance and getNoteInfo. onCreate loads the key and name
 * arrays before initData, which rebuilds the selections and the note from intent extras. initView
 * then needs a non-null note, setData needs the grid and note views, and addListener runs last.
 * Selections live in ConditionMaintenance items shared with the adapter, while the note lives in
 * mNoteInfo, which the text watcher keeps in step with the edit box. With is_submitted true, the
 * note box is disabled and the adapter gets no click listener.
 */
package cn.melrivio.fyc.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.ConditionMaintenanceAdapter;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.ConditionMaintenance;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CkbEditText;
import cn.melrivio.fyc.widget.MaintenGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车辆保养建议
 */
public class ConditionMaintenanceActivity extends BaseActivity {
    /**
     * Character limit for the note; longer input is cut to this length in afterTextChanged.
     */
    public final static int MAX_INPUT = 300;

    public final static String MAINTENANCE_NOTE = "note";    // 备注信息
    public final static String EXTRA_CONDITION_MAINTENANCE_RESULT = "condition_maintenance_result";  // 保养建议bundle对象

    private TextView mSubjectLayout = null;
    /**
     * One item per maintenance key, filled from the intent in initData or with defaults in
     * setData, then given to the adapter as its data.
     */
    private ArrayList<ConditionMaintenance> mArrayList = new ArrayList<ConditionMaintenance>();
    private ConditionMaintenanceAdapter mAdapter = null;
    /**
     * Read-only mode from the is_submitted extra: it disables the note box and withholds the item
     * listener.
     */
    private boolean mIsSubmitted = false;

    private BaseInfo mNoteInfo = null;       // 备注信息
    private CkbEditText mNoteEt = null;
    private TextView mTipsTv = null;
    private String[] mBtnName = null;
    private String[] mBtnKey = null;
    private ConditionMaintenanceAdapter.IItemOnClickListener mItemClickListener = null;
    private MaintenGridView conditionGridView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_maintenance);

        mBtnName = getStrArr(R.array.maintenance_values);
        mBtnKey = getStrArr(R.array.maintenance_key);

        initData();
        // initData leaves the note null when there is no note extra or its map has no
        // MAINTENANCE_NOTE entry, so a blank note with the note title is built here before
        // initView reads it.
        if (mNoteInfo == null) {
            mNoteInfo = new BaseInfo();
            mNoteInfo.setKey(MAINTENANCE_NOTE);
            mNoteInfo.setStrKey(getString(R.string.base_note_title));
        }

        initView();
        setData();
        addListener();
    }

    @SuppressLint({"CutPasteId", "StringFormatMatches"})
    private void initView() {
        String tips = mNoteInfo.getStrValue();
        mSubjectLayout = (TextView) findViewById(R.id.title_tv);
        mSubjectLayout.setText(getString(R.string.condition_maintenance_advice));

        mNoteEt = (CkbEditText) findViewById(R.id.note_mainten_note_et);
        mNoteEt.setText(tips);
        mTipsTv = (TextView) findViewById(R.id.note_mainten_tips_tv);
        // The counter starts at the stored note's length out of MAX_INPUT; for example, a
        // 12-character note shows 12 and 300.
        mTipsTv.setText(getString(R.string.base_note_tips_msg, tips.length(), MAX_INPUT + ""));
        conditionGridView = (MaintenGridView) findViewById(R.id.condition_mainten_gv);


    }

    private void initData() {
        mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);

        // 保养建议
        if (getIntent().hasExtra(EXTRA_CONDITION_MAINTENANCE_RESULT)) {
            try {
                // Only the keys of this map matter: an item is marked present when its key
                // appears, whatever the Integer, which matches the 1 that getMaintenance writes.
                // Any exception is only printed.
                HashMap<String, Integer> map = (HashMap<String, Integer>) getIntent().getSerializableExtra(EXTRA_CONDITION_MAINTENANCE_RESULT);
                for (int i = 0, len = mBtnKey.length; i < len; i++) {
                    String key = mBtnKey[i].toString();
                    ConditionMaintenance conditionMaintenance = new ConditionMaintenance(mBtnKey[i]);
                    if (map.containsKey(key)) {
                        conditionMaintenance.setIfThere(true);
                    }
                    mArrayList.add(conditionMaintenance);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // 保养备注
        if (getIntent().hasExtra(MAINTENANCE_NOTE)) {
            HashMap<String, BaseInfo> map = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra(MAINTENANCE_NOTE);
            // The stored note is taken only when the map's text form differs from the curly_braces
            // string resource; a missing entry still yields null, and onCreate then builds the
            // default.
            if (!map.toString().equals(getString(R.string.curly_braces)))
                mNoteInfo = map.get(MAINTENANCE_NOTE);
        }
    }

    private void setData() {
        // When the list's text form matches the brackets string resource, each name index gets an
        // unmarked item built from mBtnKey at the same index, so mBtnKey needs at least as many
        // entries as mBtnName.
        if (mArrayList.toString().equals(getString(R.string.brackets))) {
            for (int i = 0, length = mBtnName.length; i < length; i++) {
                ConditionMaintenance conditionMaintenance = new ConditionMaintenance(mBtnKey[i]);
                mArrayList.add(conditionMaintenance);
            }
        }

        if (!mIsSubmitted)
            mItemClickListener = new ConditionMaintenanceAdapter.IItemOnClickListener() {
                @Override
                public void onClick(boolean isChange) {
                    // Records the adapter's change flag in the inherited isChange field.
                    ConditionMaintenanceActivity.this.isChange = isChange;
                }
            };
        else
            mItemClickListener = null;


        if (mIsSubmitted)
            mNoteEt.setEnabled(false);

        mAdapter = new ConditionMaintenanceAdapter(this, mArrayList, mBtnName, mItemClickListener);
        conditionGridView.setAdapter(mAdapter);
    }

    private void addListener() {
        mNoteEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit marks the screen as changed and copies the text into both the string
                // and the value of the note, so getNoteInfo returns the current text.
                isChange = true;
                String str = s.toString();
                mNoteInfo.setStrValue(str);
                mNoteInfo.setValue(str);
                if (!TextUtils.isEmpty(str) && str.length() <= MAX_INPUT) {
                    int len = str.length();
                    // At exactly MAX_INPUT the count is shown in red through Utils.formatHtml, and
                    // the limit argument is also taken from the count, so both read 300.
                    if (str.length() == MAX_INPUT) {
                        int cnt = len;
                        mTipsTv.setText(Utils.formatHtml(getString(R.string.base_note_tips_msg, "<font color='red'>" + cnt + "</font>", cnt + "")));
                    } else {
                        mTipsTv.setText(getString(R.string.base_note_tips_msg, len + "", MAX_INPUT + ""));
                    }
                } else if (TextUtils.isEmpty(str)) {
                    mTipsTv.setText(getString(R.string.base_note_tips_msg, "0", MAX_INPUT + ""));
                } else {
                    // Over the limit, for example after a 305-character paste, the text is cut to
                    // its first 300 characters and written back, the cursor is placed at the end,
                    // and the counter turns red.
                    str = str.substring(0, MAX_INPUT);
                    mNoteEt.setText(str);
                    mNoteEt.setSelection(MAX_INPUT);
                    mTipsTv.setText(Utils.formatHtml(getString(R.string.base_note_tips_msg, "<font color='red'>" + MAX_INPUT + "</font>", MAX_INPUT + "")));
                }
            }
        });
    }

    /**
     * Returns key to 1 for each adapter item marked present and leaves unmarked items out, giving
     * the map shape that initData reads back.
     */
    public HashMap<String, Integer> getMaintenance() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        List<ConditionMaintenance> data = mAdapter.getData();
        for (int i = 0, size = data.size(); i < size; i++) {
            if (data.get(i).isIfThere())
                map.put(data.get(i).getBtnKey(), 1);
        }
        return map;
    }

    /**
     * Wraps the current note under MAINTENANCE_NOTE, the same shape that initData reads from the
     * note extra.
     */
    public HashMap<String, BaseInfo> getNoteInfo() {
        HashMap<String, BaseInfo> map = new HashMap<String, BaseInfo>();
        map.put(MAINTENANCE_NOTE, mNoteInfo);
        return map;
    }
}
