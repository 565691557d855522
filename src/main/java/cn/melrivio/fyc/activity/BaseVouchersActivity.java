/*
 * Checks a scanned QR code through GetVouchersTask and records the outcome in a single "vouchers"
 * BaseInfo. That entry is restored from the VOUCHERS_INFO extra or created blank. Its value and
 * strValue drive the status text: value "1" with the scanned code shows the success state, and
 * value "2" with an empty strValue shows the failure state. Tapping the QR image opens
 * CaptureActivity, and the returned code must pass a nine-character prefix check before the task
 * starts. The caller reads the entry back through getVouchers.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.task.GetVouchersTask;
import cn.melrivio.fyc.util.Utils;

import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * 办证;
 */

public class BaseVouchersActivity extends BaseActivity {

    /**
     * Intent extra key for the stored key-to-BaseInfo map.
     */
    public static final String VOUCHERS_INFO = "vouchers_info";


    /**
     * Request code that onActivityResult matches for the CaptureActivity scan.
     */
    private static final int REQUEST_CAR_QR = 1;
    /**
     * Last task started; it is kept so that a still-running one can be cancelled when a new scan
     * arrives.
     */
    private GetVouchersTask mVouchersTask = null;
    private Context mContext = this;
    private TextView mStateTv;
    private ImageView mQrIv;

    private BaseInfo mVouchers = null;

    private HashMap<String, BaseInfo> mDatas = new HashMap<String, BaseInfo>();
    private boolean isSubmitted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_vouchers);
        if(getIntent().hasExtra(VOUCHERS_INFO)){
            mDatas = (HashMap<String, BaseInfo>)getIntent().getSerializableExtra(VOUCHERS_INFO);
        }
        isSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        // Must run before initView, which reads mVouchers; a missing "vouchers" key in non-empty
        // data gives a blank entry.
        if(mDatas == null || mDatas.size()==0){
            initData();
        }else{
            mVouchers = get("vouchers");
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        mStateTv = (TextView)findViewById(R.id.base_vh_code_tv);
        mQrIv = (ImageView)findViewById(R.id.scanning_iv);
        // A submitted record hides both the status and the scan image, so no new scan can be
        // started from the screen.
        if(isSubmitted){
        	mStateTv.setVisibility(View.GONE);
        	mQrIv.setVisibility(View.GONE);
        }else{
            // An empty value means no scan has been recorded, so the status keeps its layout
            // state. Otherwise an empty strValue shows the failure state and a stored code shows
            // the success state, matching what the task callback writes.
            if(!TextUtils.isEmpty(mVouchers.getValue())){
                if(TextUtils.isEmpty(mDatas.get("vouchers").getStrValue())){
                    mStateTv.setVisibility(View.VISIBLE);
                    mStateTv.setText(getString(R.string.base_vouchers_false));
                    Drawable img = getResources().getDrawable(R.mipmap.ic_red_cross_new);
                    // setCompoundDrawables draws the icon only with explicit bounds, so they are
                    // set to the drawable's own minimum size.
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                    mStateTv.setCompoundDrawables(img, null, null, null);
                    mStateTv.setTextColor(getResources().getColor(R.color.base_voucher_false));
                }else{
                    mStateTv.setVisibility(View.VISIBLE);
                    mStateTv.setText(getString(R.string.base_vouchers_true));
                    Drawable img = getResources().getDrawable(R.mipmap.ic_blue_yes_new);
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                    mStateTv.setCompoundDrawables(img, null, null, null);
                    mStateTv.setTextColor(getResources().getColor(R.color.base_voucher_true));
                }
            }
        }
        // Registered even when submitted, but the image is hidden in that case.
        mQrIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseVouchersActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CAR_QR);
            }
        });
    }


    private void initData(){
        mVouchers = new BaseInfo("vouchers", getString(R.string.base_vouchers), "", "");

    }
    /**
     * Clears the map and refills it with only the current entry, so any other keys from the intent
     * are dropped; the returned map is the activity's own instance.
     */
    public HashMap<String, BaseInfo> getVouchers(){
        if(mDatas == null){
            mDatas = new HashMap<String, BaseInfo>();
        }
        mDatas.clear();
        put(mVouchers);
        return mDatas;
    }
    private void put(BaseInfo mBaseInfo) {
        if (mBaseInfo != null) {
            mDatas.put(mBaseInfo.getKey(), mBaseInfo);
        }
    }
    /**
     * Never returns null: a missing key yields a new blank BaseInfo, which is not stored.
     */
    private BaseInfo get(String key) {
        BaseInfo mBaseInfo = mDatas.get(key);
        if (mBaseInfo != null) {
            return mBaseInfo;
        } else {
            return new BaseInfo(key, "", "", "");
        }
    }

    public static HashMap<String, BaseInfo> getDefInfo(Context context){
        HashMap<String, BaseInfo> mDatas = new HashMap<String, BaseInfo>();
        mDatas.put("vouchers", new BaseInfo("vouchers", context.getString(R.string.base_vouchers), "", ""));
        return mDatas;
    }

    /**
     * Accepts a code only if it has at least nine characters and its first nine equal the
     * validation_true string. A short or mismatched code shows the validation_qr toast, and an
     * empty or null one fails without a message. For example, a code of length 8 is rejected
     * before substring(0, 9) runs.
     */
    private Boolean ValidationQr(String qr_code){
        if(!TextUtils.isEmpty(qr_code)){
            if(qr_code.length()<9){
                Utils.showToast(mContext, R.string.validation_qr);
                return false;
            }
            if(qr_code.substring(0, 9).equals(getString(R.string.validation_true))){
                return true;
            }else{
                Utils.showToast(mContext, R.string.validation_qr);
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the entry and the status unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAR_QR) {
            final String qr_code = data.getStringExtra("qr_code");
            if(ValidationQr(qr_code)){
                // A still-running earlier task is cancelled through its onCancel before the new
                // one is created.
                if (mVouchersTask != null && mVouchersTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mVouchersTask.onCancel();
                }
                mVouchersTask = new GetVouchersTask(mContext, qr_code,
                        new GetVouchersTask.IVouchersListener(){

                            @Override
                            public void onResult(boolean ret, String msg, String methodName) {
                                // A non-empty msg accepts the code, storing it as strValue with
                                // value "1"; an empty msg records value "2" and clears strValue.
                                // Both cases set isChange. A failed call only toasts methodName
                                // and leaves the entry as it was.
                                if(ret){
                                    if(!TextUtils.isEmpty(msg)){
                                        mVouchers.setStrValue(qr_code);
                                        mVouchers.setValue("1");
                                        mStateTv.setText(getString(R.string.base_vouchers_true));
                                        mStateTv.setVisibility(View.VISIBLE);
                                        Drawable img = getResources().getDrawable(R.mipmap.ic_blue_yes_new);
                                        img.setBounds(0, 0, img.getMinimumWidth(),
                                                img.getMinimumHeight());
                                        mStateTv.setCompoundDrawables(img, null, null, null);
                                        mStateTv.setTextColor(getResources().getColor(R.color.base_voucher_true));
                                    }else{
                                        mVouchers.setValue("2");
                                        mVouchers.setStrValue("");
                                        mStateTv.setVisibility(View.VISIBLE);
                                        mStateTv.setText(getString(R.string.base_vouchers_false));
                                        Drawable img = getResources().getDrawable(R.mipmap.ic_red_cross_new);
                                        img.setBounds(0, 0, img.getMinimumWidth(),
                                                img.getMinimumHeight());
                                        mStateTv.setCompoundDrawables(img, null, null, null);
                                        mStateTv.setTextColor(getResources().getColor(R.color.base_voucher_false));
                                    }
                                    isChange = true;
                                }else{
                                    Utils.showToast(mContext, methodName);
                                }
                            }});
                // Each scan runs its task on a newly created cached thread pool.
                mVouchersTask.executeOnExecutor(Executors.newCachedThreadPool());
            }
        }
    }
}
