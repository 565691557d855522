/*
 * Lets the user edit an "out" and an "in" value passed in the intent, and colours each label's
 * background by whether its value reaches 1.66. The button returns both strings and a changed flag
 * as an OK result. When "is_submitted" is true, every child control is disabled, so the values are
 * only viewable.
 */
package cn.melrivio.fyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;

public class WheelsActivity extends BaseActivity {
	
	
	private TextView mWheels_outTv = null,mWheels_inTv = null;
	private EditText mWheels_outEt = null,mWheels_inEt = null;
	private TextView mTitle_Tv = null;
	
	private Button btn = null;
	
	private LinearLayout mAll_ll = null;
	
	/**
	 * From the "is_submitted" extra; defaults to false when absent.
	 */
	private boolean isSubmitted = false;
	/**
	 * Returned as "change", so the caller knows whether the user edited either field.
	 */
	private boolean mChange = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheels);
		String mOutStr = getIntent().getStringExtra("out");
		String mInStr = getIntent().getStringExtra("in");
		String title = getIntent().getStringExtra("title");
		
		isSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		
		initView();
		
		mWheels_outEt.setText(mOutStr);
		mWheels_inEt.setText(mInStr);
		// The setText calls above fire the watchers, which set mChange, so it is reset here to
		// count only user edits.
		mChange = false;
		mTitle_Tv.setText(title);
		
		if (isSubmitted) {
			Utils.disableSubControls(mAll_ll);
		}
		
	}

	private void initView() {
		mWheels_outTv = (TextView) findViewById(R.id.out_tv);
		mWheels_inTv = (TextView) findViewById(R.id.in_tv);
		mWheels_inEt = (EditText) findViewById(R.id.in_et);
		mWheels_outEt = (EditText) findViewById(R.id.out_et);
		mTitle_Tv = (TextView) findViewById(R.id.title_tv);
		
		btn = (Button) findViewById(R.id.btn);
		mAll_ll = (LinearLayout) findViewById(R.id.all_ll);
		
		// Each watcher colours its own label: the first drawable below 1.66, the second at or
		// above it.
		mWheels_outEt.addTextChangedListener(new MyWatcher(mWheels_outTv, R.mipmap.wheels_l, R.mipmap.wheels_l_s));
		mWheels_inEt.addTextChangedListener(new MyWatcher(mWheels_inTv, R.mipmap.wheels_r, R.mipmap.wheels_r_s));
		
		btn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				// Hides the keyboard before the screen finishes.
				Utils.closeEditer(WheelsActivity.this);
				
				String strOut = mWheels_outEt.getText().toString();
				String strIn = mWheels_inEt.getText().toString();
				
				// A value starting with ".", such as ".5", is returned as "" instead.
				if (!TextUtils.isEmpty(strOut)) {
					if (strOut.substring(0,1).equals(".")) {
						strOut = "";
					}
				}
				
				if (!TextUtils.isEmpty(strIn)) {
					if(strIn.substring(0,1).equals(".")){
						strIn = "";
					}
				}
				
				// Both strings go back even when empty, together with the changed flag.
				Intent intent = new Intent();
				intent.putExtra("out", strOut);
				intent.putExtra("in", strIn);
				intent.putExtra("change", mChange);
				
				setResult(RESULT_OK, intent);
				
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen is paused.
		Utils.closeEditer(WheelsActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 轮胎花纹深度监听类 
	 *
	 */
	class MyWatcher implements TextWatcher {
		
		private TextView view;
		/**
		 * Background used when the value is below 1.66.
		 */
		private int ids;
		/**
		 * Background used when the value is 1.66 or more.
		 */
		private int eids;
		
		public MyWatcher(TextView v, int id, int eid) {
			view = v;
			ids = id;
			eids = eid;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			String sb = s.toString();
			if (!TextUtils.isEmpty(sb)) {
				
				// Only a leading dot triggers this, and then every dot is removed: ".5" becomes
				// "5", so the second drawable shows, while ".1.2" becomes "12".
				if (sb.startsWith(".")) {
					sb = sb.replace(".", "");
				}
				
				if (!TextUtils.isEmpty(sb)) {
					
					// Input containing anything Float cannot parse, such as "1.2.3", leaves the background as it is.
					float value;
					try {
						value = Float.parseFloat(sb);
					} catch (NumberFormatException e) {
						value = Float.NaN;
					}
					if (!Float.isNaN(value)) {
					
					// For example, "1.5" gets the first drawable and "1.66" or "2" gets the
					// second.
					if (value >= 1.66f) {
						view.setBackgroundResource(eids);
					}else {
						view.setBackgroundResource(ids);
					}
					}
				}
			}else {
				// An empty field clears the label's background.
				view.setBackgroundDrawable(null);
			}
			// Any edit marks the form as changed; onCreate clears the flag after its initial setText.
			mChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
