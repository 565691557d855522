/*
 * Shows a blocking progress screen and listens for "cbk.up" broadcasts through a receiver
 * registered in onCreate and unregistered in onDestroy. A broadcast with a non-empty "prompt"
 * extra replaces the spinner with that text and a confirm button. A broadcast without it closes
 * the screen. Every received broadcast, and a tap on the confirm button, sends a "StopUpPic"
 * broadcast.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;

public class UploaderDialogActivity extends BaseActivity implements View.OnClickListener {
	private MsgReceiver receiver;
	private TextView mPositiveTv = null;
	private Intent mIntentBroadcast = null;
	private ProgressBar progress_bar;
	private TextView mShowTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploaderdialog);
		receiver = new MsgReceiver();// 实例化接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cbk.up");
		Utils.registerAppReceiver(this, receiver, intentFilter);// 注册接收器
		mPositiveTv = (TextView) findViewById(R.id.positive_tv);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		mShowTitleTv = (TextView) findViewById(R.id.show_title_tv);
		// The confirm button stays hidden until a prompt arrives.
		mPositiveTv.setVisibility(View.GONE);
		mPositiveTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.positive_tv:
			mIntentBroadcast = new Intent();
			mIntentBroadcast.setAction("StopUpPic");
			sendBroadcast(mIntentBroadcast);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the inner receiver refers to this activity, so
		// it must be removed here.
		unregisterReceiver(receiver);
	}

	/**
	 * Back key is ignored so the screen cannot be dismissed that way.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch reaching the activity is consumed.
		return true;
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String showTitle = intent.getStringExtra("prompt");
			if (!TextUtils.isEmpty(showTitle)) {
				mPositiveTv.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.INVISIBLE);
				mShowTitleTv.setText(showTitle);
			} else {
				finish();
			}
			// Sent after either branch, so "StopUpPic" goes out even when finish() was just
			// called.
			mIntentBroadcast = new Intent();
			mIntentBroadcast.setAction("StopUpPic");
			sendBroadcast(mIntentBroadcast);
		}
	}
}
