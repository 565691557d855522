/*
 * Shows a progress screen that reacts to broadcasts with action "up": a "prompt" extra of "true"
 * closes it, and a missing or empty one swaps in a new-progress message and reveals the button
 * row. The OK button broadcasts "StopUp" and then closes. Cancel only closes. Touches and the back
 * key are swallowed, so the screen can only be left through these paths.
 */
package cn.melrivio.fyc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;

public class ProgressDialogActivity extends BaseActivity {

    private TextView    mShowTv;
    private LinearLayout itemLl;
    private Button      okBtn,cancelBtn;
    private Intent mIntentBroadcast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progres_dig);
        // The receiver is kept in a field so that onDestroy unregisters the same instance that was
        // registered here.
        receiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("up");
        Utils.registerAppReceiver(this, receiver, filter);

        mShowTv = (TextView) findViewById(R.id.show_tv);
        itemLl = (LinearLayout)findViewById(R.id.ok_ll);
        okBtn = (Button)findViewById(R.id.ok_btn);
        cancelBtn = (Button)findViewById(R.id.cancel_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Other components listen for the "StopUp" action. The broadcast is sent before
                // finish() so it goes out even though the screen is closing.
                mIntentBroadcast = new Intent();
                mIntentBroadcast.setAction("StopUp");
                sendBroadcast(mIntentBroadcast);
                finish();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private MsgReceiver receiver;

    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String percentage = intent.getStringExtra("prompt");
            // A non-empty prompt other than "true" is ignored. Only a null or empty prompt reveals
            // the OK/cancel row.
            if(!TextUtils.isEmpty(percentage)){
                if(percentage.equals("true")){
                    finish();
                }
            }else
            {
                mShowTv.setText(getString(R.string.initial_new_progress));
                itemLl.setVisibility(View.VISIBLE);
            }

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true consumes every touch, so taps do not reach views behind this screen.
        return true;
    }

    /**
     * Does not call super, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
    	
    }
}
