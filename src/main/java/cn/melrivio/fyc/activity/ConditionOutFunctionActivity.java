/*
 * Builds a sectioned list of outside-function checks from paired title and key string arrays,
 * restores any saved results from the intent, lets the user change them through choice dialogs,
 * and writes them out through getDetectionValues. Each entry's position in the arrays fixes its
 * section, value type and option array: positions below 18, positions 18 to 25, and positions 26
 * onward. initData runs before setData, which builds the Function items, the click listener and
 * the adapter. The dialogs and getDetectionValues then work on the adapter's data. Results are
 * stored per key as a list whose first element is what setData reads back.
 */
package cn.melrivio.fyc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.ConditionOutFunctionAdapter;
import cn.melrivio.fyc.model.Function;
import cn.melrivio.fyc.util.Utils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ConditionOutFunctionActivity extends BaseActivity {
    /**
     * Intent key for a map from check key to a list of result values; it is read in initData and
     * matches the shape filled by getDetectionValues.
     */
    public final static String EXTRA_CONDITION_OUT_FUNCTION_RESULT = "condition_out_function_result";    // 功能外检结果bundle对象
    /**
     * Stored value for the all-normal first option of a multiple-choice check, and the fallback
     * when nothing is chosen.
     */
    public final static int NORMAL_VALUE = 1;
    public final static int NONE_VALUE = 3;

    private StickyListHeadersListView mFunctionLv = null;
    private ConditionOutFunctionAdapter mAdapter = null;

    private boolean mIsSubmitted = false;

    /**
     * Starts empty so that setData can still use defaults when no result extra is passed.
     */
    private HashMap<String, ArrayList<Object>> mResultMap = new HashMap<String, ArrayList<Object>>();
    private ConditionOutFunctionAdapter.IItemOnClickListener mItemClickListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_out_function);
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
        // Sets the inherited status field, which is passed on to the adapter.
        status = getIntent().getIntExtra("status", 0);
        if (getIntent().hasExtra(EXTRA_CONDITION_OUT_FUNCTION_RESULT)) {
            try {
                // On a failed cast the exception is printed and the empty map stays in place.
                mResultMap = (HashMap<String, ArrayList<Object>>) getIntent().getSerializableExtra(EXTRA_CONDITION_OUT_FUNCTION_RESULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        mFunctionLv = (StickyListHeadersListView) findViewById(R.id.detection_listView);
    }

    private void setData() {
        ArrayList<Function> list = new ArrayList<Function>();
        Function function = null;

        String[] values = getResources().getStringArray(R.array.out_function_values);
        String[] keys = getResources().getStringArray(R.array.out_function_keys);

        int len = values.length;

        String lightCheckParts = getString(R.string.out_light_check_parts),
                tireCheckParts = getString(R.string.tire_check_parts),
                tireCheckGlass = getString(R.string.tire_check_glass);

        // keys is indexed alongside values, so it needs at least as many entries.
        for (int i = 0; i < len; i++) {
            function = new Function();
            function.setTitle(values[i]);
            String key = keys[i];
            function.setKey(key);

            if (mResultMap.containsKey(key)) {
                ArrayList<Object> results = mResultMap.get(key);
                // The first 18 positions form the lights section: three-option checks with an int
                // value that defaults to 1.
                if (i < 18) {
                    function.setHeaderTag(0);
                    function.setHeaderName(lightCheckParts);
                    function.setValueType(3);
                    function.setResId(R.array.funciton_three_select_values);
                    int value = 1;
                    try {
                        // Saved values go through Float and are truncated to int, so "2.0" and
                        // "2.7" both become 2, and an Integer 2 becomes "2" and then 2; a parse
                        // failure keeps 1.
                        if (results.size() > 0)
                            value = (int) Float.valueOf(results.get(0).toString()).floatValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    function.setValue(value);
                } else if (i < 26) {
                    // Positions 18 to 25 form the tire section: numeric input kept as a string,
                    // empty when nothing was saved.
                    function.setHeaderTag(1);
                    function.setHeaderName(tireCheckParts);
                    function.setValueType(1);
                    String result = "";
                    if (results.size() > 0)
                        result = results.get(0).toString();
                    function.setStrValue(result);
                    function.setResId(R.array.funciton_two_select_values);
                } else {
                    // The remaining positions form the glass section, which uses the two-option
                    // glass array and the same int parsing as the lights section.
                    function.setHeaderTag(2);
                    function.setHeaderName(tireCheckGlass);
                    function.setValueType(2);
                    function.setResId(R.array.funciton_two_select_values_glass);
                    int value = 1;
                    try {
                        if (results.size() > 0)
                            value = (int) Float.valueOf(results.get(0).toString()).floatValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    function.setValue(value);
                }
            } else {
                // With no saved result the section layout is the same, with defaults: 1 for choice
                // checks and an empty string for numeric input.
                if (i < 18) {
                    function.setHeaderTag(0);
                    function.setHeaderName(lightCheckParts);
                    function.setValueType(3);
                    function.setResId(R.array.funciton_three_select_values);
                    function.setValue(1);
                } else if (i < 26) {
                    function.setHeaderTag(1);
                    function.setHeaderName(tireCheckParts);
                    function.setValueType(1);
                    function.setStrValue("");
                    function.setResId(R.array.funciton_two_select_values);
                } else {
                    function.setHeaderTag(2);
                    function.setHeaderName(tireCheckGlass);
                    function.setValueType(2);
                    function.setResId(R.array.funciton_two_select_values_glass);
                    function.setValue(1);
                }
            }

            list.add(function);
        }

        // Only editable screens get a listener; when submitted it stays null, and the adapter also
        // receives the submitted flag.
        if (!mIsSubmitted) {
            mItemClickListener = new ConditionOutFunctionAdapter.IItemOnClickListener() {

                @Override
                public void onClick(Function function) {
                    showSelectValueDialog(function);
                }

                @Override
                public void onChanged() {
                    isChange = true;
                }
            };
        }

        // The adapter holds the list from here on; the dialogs and getDetectionValues read and
        // change it through mAdapter.
        mAdapter = new ConditionOutFunctionAdapter(this, list, mIsSubmitted, status, mItemClickListener);
        mFunctionLv.setAdapter(mAdapter);
    }

    /**
     * Opens a dialog over the item's option array according to its value type, stores the picked
     * value on the Function, sets isChange and refreshes the adapter. Type 10 uses a
     * multiple-choice dialog whose stored values are 1-based option positions; types 11, 3 and 2
     * map the clicked index to a single value, and other types open nothing.
     */
    private void showSelectValueDialog(final Function function) {
        // 10：多选
        if (function.getValueType() == 10) {
            final int length = getResources().getStringArray(function.getResId()).length;
            final boolean[] checkedArray = new boolean[length];
            // Stored values are 1-based, so value v checks index v - 1, and a stored 1 checks only
            // the all-normal option; for example, [3, 5] checks indices 2 and 4.
            ArrayList<Integer> noneValueIndex = function.getValues();
            if (noneValueIndex == null)
                noneValueIndex = new ArrayList<Integer>();
            for (int i = 0; i < length; i++) {
                if (noneValueIndex.contains(i + 1)) {
                    // Index 0 is exclusive: once it is found, everything else is cleared and the
                    // loop stops.
                    if (i == 0) { // 全部正常选项
                        for (int j = 0; j < length; j++)
                            checkedArray[j] = false;
                        checkedArray[i] = true;
                        break;
                    }

                    checkedArray[i] = true;
                } else
                    checkedArray[i] = false;
            }
            Utils.showMultipleChoiceAlertDialog(context, function.getTitle(), function.getResId(), checkedArray, new DialogInterface.OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    ListView lv = ((AlertDialog) dialog).getListView();
                    boolean isAtLeast = false;
                    // Checking the all-normal option clears all others, and checking any other
                    // option clears the all-normal one; the array and the dialog's list view are
                    // changed together so they stay in step.
                    if (isChecked) {
                        if (which == 0) {
                            for (int i = 0; i < length; i++) {
                                checkedArray[i] = false;
                                lv.setItemChecked(i, false);
                            }
                        } else {
                            checkedArray[0] = false;
                            lv.setItemChecked(0, false);
                        }

                        checkedArray[which] = isChecked;
                        lv.setItemChecked(which, isChecked);
                    } else {
                        // An uncheck that would leave nothing checked is undone with a toast, so
                        // at least one option stays selected.
                        checkedArray[which] = isChecked;
                        lv.setItemChecked(which, isChecked);

                        for (int i = 0; i < length; i++) {
                            if (checkedArray[i]) {
                                isAtLeast = true;
                                break;
                            }
                        }

                        if (!isAtLeast) {
                            Utils.showToast(context, R.string.at_least_choice_one);
                            checkedArray[which] = !isChecked;
                            lv.setItemChecked(which, !isChecked);
                        }
                    }
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isChange = true;
                    // Turns the checked array into 1-based values: all-normal gives [1]; otherwise
                    // each checked index i from 1 up gives i + 1, so indices 1 and 3 give [2, 4].
                    // An empty result falls back to [1].
                    ArrayList<Integer> values = new ArrayList<Integer>();
                    try {
                        if (checkedArray[0]) {
                            values.add(NORMAL_VALUE);
                        } else {
                            for (int i = 1; i < length; i++) {
                                if (checkedArray[i])
                                    values.add(i + 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (values.size() < 1)
                        values.add(NORMAL_VALUE);
                    function.setValues(values);
                    mAdapter.notifyDataSetChanged();
                }

            });
        } else if (function.getValueType() == 11) {
            Utils.showAlertDialog(context, function.getTitle(), function.getResId(), new AlertDialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isChange = true;
                    // Type 11 stores the 1-based position of the clicked option.
                    function.setValue(which + 1);
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else if (function.getValueType() == 3) {
            Utils.showAlertDialog(context, function.getTitle(), function.getResId(), new AlertDialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isChange = true;
                    // Type 3 maps indices 0, 1 and 2 to values 1, 2 and 3; any other index falls
                    // back to 1.
                    switch (which) {
                        case 0:
                        case 1:
                            function.setValue(which + 1);
                            break;
                        case 2:
                            function.setValue(3);
                            break;
                        default:
                            function.setValue(1);
                            break;
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });
        } else if (function.getValueType() == 2) {
            Utils.showAlertDialog(context, function.getTitle(), function.getResId(), new AlertDialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isChange = true;
                    // Type 2 maps indices 0 to 3 to values 1 to 4; any other index falls back to
                    // 1.
                    switch (which) {
                        case 0:
                        case 1:
                            function.setValue(which + 1);
                            break;
                        case 2:
                            function.setValue(which + 1);
                            break;
                        case 3:
                            function.setValue(which + 1);
                            break;
                        default:
                            function.setValue(1);
                            break;
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 获取功能外检数据
     *
     * @param map - 功能外检内部数据
     * @return boolean - true：正常，false：有数值项为空或为"."号
     */
    public boolean getDetectionValues(HashMap<String, ArrayList<Object>> map) {
        // A null map is swapped for a new local one so the values can still be checked and the
        // flag computed.
        if (map == null)
            map = new HashMap<String, ArrayList<Object>>();
        ArrayList<Function> dataList = mAdapter.getData();
        int len = dataList.size();
        int i = 0;
        boolean result = true;

        // i counts positions so that the last item can be told apart in the numeric check below.
        for (Function item : dataList) {
            String resultValue = "";
            ArrayList<Object> values = new ArrayList<Object>();
            // 1：数值输入
            if (item.getValueType() == 1) {
                resultValue = item.getStrValue();
                // Numeric items other than the last fail when empty or just "." and lose one
                // trailing dot, so "12." becomes "12". The last item skips this step, so "." or
                // "12." there is kept as it is.
                if (i < len - 1) {
                    if (TextUtils.isEmpty(resultValue) || resultValue.equals(".")) {
                        resultValue = "";
                        result = false;
                    } else {
                        int strLen = resultValue.length();
                        if (resultValue.endsWith(".")) {
                            resultValue = resultValue.substring(0, strLen - 1);
                        }
                    }
                }

                // Any numeric item left empty, the last one included, clears the result flag.
                if (TextUtils.isEmpty(resultValue)) {
                    resultValue = "";
                    result = false;
                }

                values.add(resultValue);
            }

            // Numeric items thus store [text, int value], type 10 stores its list of chosen
            // positions, and every other type stores its single int value; setData reads back only
            // the first element.
            if (item.getValueType() == 10)
                values.addAll(item.getValues());
            else
                values.add(item.getValue());
            map.put(item.getKey(), values);
            i++;
        }

        return result;
    }
}
