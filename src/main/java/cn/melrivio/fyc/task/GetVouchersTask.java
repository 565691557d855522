/*
 * Sends a voucher code to the QR-code endpoint and returns the data string from the reply, on an
 * AsyncTask with a ProgressDialog the user cannot dismiss. doInBackground posts voucher_code
 * through newDoPost, checks the reply for empty and sentinel values, then reads it directly as a
 * JSON object with an integer "code" and a string "data". onPostExecute dismisses the dialog and
 * passes the result, mData and mError to the listener unless a cancel set mInterrupt. Callers
 * cancel through onCancel.
 */
package cn.melrivio.fyc.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户二维码
 * 
 * 
 */
public class GetVouchersTask extends AsyncTask<Void, Void, Boolean> {
    public interface IVouchersListener {
        void onResult(boolean success, String result, String errMsg);
    }

    private Context mContext = null;
    private String mError = "";
    private String mVouchers = "";
    /**
     * Holds "data" only when code is 0 and data is non-empty; otherwise it stays "", even when the
     * result is true.
     */
    private String mData = "";
    private ProgressDialog mProgressDlg = null;
    private IVouchersListener mVouchersListener = null;
    private boolean mInterrupt = false;

    public GetVouchersTask(Context context, String vouchers, IVouchersListener listener) {
        mContext = context;
        mVouchersListener = listener;
        mVouchers = vouchers;
        mInterrupt = false;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();// 待发送的参数
        mError = "";
        if (Utils.CheckNetworkConnection(mContext) == false) {
            mError = mContext.getString(R.string.networkerror);
            return false;
        }
        pairs.add(new BasicNameValuePair("voucher_code", mVouchers));
        HttpToolkit http = new HttpToolkit(mContext, RequestUrl.GET_QRCODE);

        String jsonStr = "";// 从服务器返回的数据
        try {
            // 发送数据并获取返回数据
            jsonStr = http.newDoPost(pairs);
        } catch (FycException e) {
            e.printStackTrace();
            mError = e.getMessage();
            if (TextUtils.isEmpty(mError)) {
                mError = mContext.getString(R.string.http_request_apitoken_failed);
            }
        }
        // A cancel during the post makes the task return false without reading the reply.
        if (mInterrupt == false) {
            if (TextUtils.isEmpty(jsonStr)) {
                mError = mContext.getString(R.string.set_gps);// 连接服务器失败
                return false;
            }
            // 与服务器的交互超时
            if (jsonStr.equals("timeout")) {
                mError = mContext.getString(R.string.http_timeout);
                return false;
            }
            if (jsonStr.equals("apitoken_invalidity")) {
                mError = mContext.getString(R.string.http_request_apitoken_failed);
                return false;
            }
            try {
                // The reply is read here without ParseResponoseData. getInt and getString throw
                // JSONException when "code" or "data" is missing, and that is reported with the
                // apitoken failure message.
                JSONObject json = new JSONObject(jsonStr);
                int code = json.getInt("code");
                String data = json.getString("data");
                // For example, {"code":0,"data":"abc"} stores "abc", while {"code":1,"data":"abc"}
                // stores "" but still returns true. The listener must therefore also check whether
                // result is empty.
                if((code == 0) && !TextUtils.isEmpty(data)){
                    mData = data;
                }else{
                    mData = "";
                }
            } catch (JSONException e) {
                mError = mContext.getString(R.string.http_request_apitoken_failed);
                mData = "";
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dismissProgressDlg();
        if (mInterrupt == false && mVouchersListener != null) {
            mVouchersListener.onResult(result, mData, mError);
        }
    }

    @Override
    protected void onPreExecute() {
        String message = mContext.getString(R.string.vouchers_task);
        // ProgressDialog.show displays the dialog at once, and setCancelable(false) then blocks
        // the back key. Besides onPostExecute, only onCancel or a task cancel removes the dialog.
        mProgressDlg = ProgressDialog.show(mContext, null, message);
        mProgressDlg.setCancelable(false);
    }

    /**
     * Sets mInterrupt before cancelling, so onPostExecute cannot deliver a result.
     */
    public void onCancel() {
        mInterrupt = true;
        this.cancel(true);
        dismissProgressDlg();
    }

    @Override
    protected void onCancelled() {
        mInterrupt = true;
        super.onCancelled();
        dismissProgressDlg();
    }

    @Override
    protected void onCancelled(Boolean result) {
        // The platform forwards onCancelled(Boolean) to onCancelled(), so both overrides run on a
        // cancel.
        mInterrupt = true;
        super.onCancelled(result);
        dismissProgressDlg();
    }

    private void dismissProgressDlg() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }
}
