/*
 * Lets the user attach a free-text note to one order, whose number arrives as the
 * "order_numbre_info" intent extra and is shown on screen. initView wires up the title bar, a live
 * character counter and the submit button. A TextWatcher keeps the counter in step with the
 * EditText and cuts input to 200 characters. Submitting runs OrderNoteTask on a background
 * executor, and its listener decides whether to close the screen or show a message, re-enabling
 * the button afterwards.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.task.OrderNoteTask;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.HomeTitleLayout;

import java.util.concurrent.Executors;

/**
 * 订单备注。
 */
public class OrderNoteActivity extends BaseActivity implements View.OnClickListener {

    public static final int MAX_INPUT = 200;

    private HomeTitleLayout mTitleLayout = null;

    private EditText mNoteEt = null;
    /**
     * 输入提示。
     */
    private TextView mTipsTv = null;

    private TextView mOrderNumberTv = null;

    private TextView mSubmitTv = null;

    private String orderNumber = null;

    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ordernotdetection);

        // Read before initView, because the order-number label is filled from it there.
        orderNumber = getIntent().getStringExtra("order_numbre_info");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mTitleLayout = (HomeTitleLayout) findViewById(R.id.title_layout);
        mNoteEt = (EditText) findViewById(R.id.base_car_note_et);
        mNoteEt.setHint(R.string.order_new_note_hint);
        mTipsTv = (TextView) findViewById(R.id.base_car_tips_tv);
        mOrderNumberTv = (TextView) findViewById(R.id.order_number_tv);
        mSubmitTv = (TextView) findViewById(R.id.order_submit_tv);

        mOrderNumberTv.setText(String.format(getString(R.string.order_number), orderNumber));

        mTitleLayout.setTitle(getString(R.string.order_note));
        mTitleLayout.setUserVisibility(false);
        mTitleLayout.setBackBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeEditer(OrderNoteActivity.this);
                finish();
            }
        });
        mSubmitTv.setOnClickListener(this);
        // Seeds the counter before any typing, e.g. "0" of "200" for an empty field; the watcher
        // below keeps it current afterwards.
        mTipsTv.setText(getString(R.string.base_note_tips_msg, "" + mNoteEt.getText().length(), "200"));
        mNoteEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isChange = true;
                String str = s.toString();
                // Three cases: 1 to 200 characters shows the count, in red at exactly 200; empty
                // shows 0; anything longer is truncated.
                if (!TextUtils.isEmpty(str) && str.length() <= 200) {
                    int size = str.length();
                    if (str.length() == 200) {
                        mTipsTv.setText(Utils.formatHtml(getString(R.string.base_note_tips_msg, "<font color='red'>200</font>", "200")));
                    } else {
                        mTipsTv.setText(getString(R.string.base_note_tips_msg, "" + size, "200"));
                    }
                } else if (TextUtils.isEmpty(str)) {
                    mTipsTv.setText(getString(R.string.base_note_tips_msg, "0", "200"));
                } else {
                    // Over the limit, e.g. a paste that makes 205 characters: the text is cut to
                    // the first 200. That setText fires this watcher again with exactly 200
                    // characters, which takes the red-counter branch, and the cursor is placed
                    // after the last character.
                    str = str.substring(0, 200);
                    mNoteEt.setText(str);
                    mNoteEt.setSelection(200);
                    mTipsTv.setText(Utils.formatHtml(getString(R.string.base_note_tips_msg, "<font color='red'>200</font>", "200")));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_submit_tv:
                Utils.closeEditer(this);
                // Leading and trailing spaces are trimmed, so a note of only whitespace counts as
                // empty and is refused with a toast.
                String note = mNoteEt.getText().toString().trim();
                if (!TextUtils.isEmpty(note)) {
                    // Stays disabled until the task's callback runs, so repeated taps cannot start
                    // a second submission meanwhile.
                    mSubmitTv.setEnabled(false);
                    OrderNoteTask task = new OrderNoteTask(mContext, orderNumber, note, new OrderNoteTask.IOrderNoteResultListener() {
                        @Override
                        public void onResult(boolean successed, String insuranceNotes, String message) {
                            if (successed) {
                                // A successful task is not enough to close the screen: only the
                                // reply text "备注成功" does that, while any other reply shows a
                                // different toast and keeps the user here.
                                if (insuranceNotes.equals("备注成功")) {
                                    Utils.showToast(mContext, getString(R.string.order_submitted_successfully));
                                    finish();
                                } else {
                                    Utils.showToast(mContext, getString(R.string.order_submit));
                                }
                            } else {
                                Utils.showToast(mContext, message);
                            }
                            // Reached on every outcome, so the user can try again after a failure
                            // or an unexpected reply.
                            mSubmitTv.setEnabled(true);
                        }
                    });
                    task.executeOnExecutor(Executors.newCachedThreadPool());
                } else {
                    Utils.showToast(this, getString(R.string.order_null_et));
                }
                break;
            default:
                break;
        }
    }
}
