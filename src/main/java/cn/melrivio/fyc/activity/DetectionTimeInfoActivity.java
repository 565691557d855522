/*
 * Lets the user attach a note to an order's time and submit it, using the order number, car plate
 * and creation time passed in the intent. The title shows order number and plate, and the submit
 * button sends the trimmed note through UpOrderTimeTask. A successful call whose result equals the
 * order_up_time string shows a success toast, sets RESULT_OK and closes the screen.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.task.UpOrderTimeTask;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.TitleOederLayout;

import java.util.concurrent.Executors;

public class DetectionTimeInfoActivity extends BaseActivity {
	private TitleOederLayout mTitleLayout = null;
	private String mCarPlate = "";
	private String mOrderNumber = "";
	private EditText mNoteEt = null;
	private TextView mSubmitTv = null;
	private Context mContext = this;
	private String mDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detectiontimeinfo);
		// Read from intent extras; if an extra is absent, the field becomes null.
		this.mCarPlate = getIntent().getStringExtra("car_plate");
		this.mOrderNumber = getIntent().getStringExtra("order_numbre_info");
		this.mDate = getIntent().getStringExtra("order_create_time");
		initView();
	}

	private void initView() {
		this.mTitleLayout = ((TitleOederLayout) findViewById(R.id.title_layout));
		this.mNoteEt = ((EditText) findViewById(R.id.base_car_note_et));
		this.mSubmitTv = ((TextView) findViewById(R.id.order_submit_tv));

		this.mTitleLayout.setOrder(String.format(getString(R.string.order_title_info),
				new Object[] { this.mOrderNumber + " - " + this.mCarPlate }));
		this.mTitleLayout.setBackBtClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DetectionTimeInfoActivity.this.finish();
			}
		});
		this.mSubmitTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Utils.closeEditer(DetectionTimeInfoActivity.this);
				// Trimmed, so a note of only spaces counts as empty and is rejected with a toast.
				String note = DetectionTimeInfoActivity.this.mNoteEt.getText().toString().trim();
				if (!TextUtils.isEmpty(note)) {
					new UpOrderTimeTask(DetectionTimeInfoActivity.this.mContext,
							DetectionTimeInfoActivity.this.mOrderNumber, DetectionTimeInfoActivity.this.mDate, note,
							new UpOrderTimeTask.IUpOrderTimeResultListener() {
								public void onResult(final boolean isSuccess,
										final String result,
										final String resultMsg) {
									if (isSuccess) {
										// Success alone is not enough: only the expected result
										// string closes the screen, and any other successful
										// result leaves it open with no message.
										if (result
												.equals(DetectionTimeInfoActivity.this.getString(R.string.order_up_time))) {
											Utils.showToast(DetectionTimeInfoActivity.this.mContext,
													R.string.order_up_time_success);
											Intent intent = new Intent();
											// -1 is Activity.RESULT_OK, telling the caller the
											// time was updated.
											DetectionTimeInfoActivity.this.setResult(-1, intent);
											DetectionTimeInfoActivity.this.finish();
										}
									}
									else
									{
										Utils.showToast(mContext, resultMsg);
									}
								}
							}).executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					Utils.showToast(DetectionTimeInfoActivity.this,
							DetectionTimeInfoActivity.this.getString(R.string.order_null_et));
				}
			}
		});
	}
}
