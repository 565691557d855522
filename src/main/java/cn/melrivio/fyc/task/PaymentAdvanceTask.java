/*
 * Asks the server to advance payment for an order and reports success and an error message to a
 * listener. doInBackground checks connectivity and posts the order id and a type string to
 * RequestUrl.PAYMENT_ADVANCE. It turns empty, "timeout" and "apitoken_invalidity" replies into
 * localized errors. Other replies are read as JSON, and the errorCode field decides the outcome.
 * The onCancelled callbacks set mInterrupt, and onPostExecute skips the listener once it is set.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAdvanceTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private Gson gson;
    private String mOrderNumber;
    private IPaymentAdvanceListener mListener;
    private String mError = "";
    private boolean mInterrupt = false;// 任务中断和不中断
    /**
     * Sent unchanged as the "type" form field, next to the order number, which is sent as "id".
     */
    private String mType;

    public interface IPaymentAdvanceListener {
        void onResult(boolean success, String error);
    }

    public PaymentAdvanceTask(Context context, String orderNumber,
                              String type, IPaymentAdvanceListener listener) {
        mContext = context;
        mOrderNumber = orderNumber;
        mListener = listener;
        gson = new Gson();
        mType = type;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        // Reset so the listener gets only this run's message, or "" on success.
        mError = "";
        // 检查网络状态
        if (!Utils.CheckNetworkConnection(mContext)) { // 无网络时
            mError = mContext.getString(R.string.networkerror);
            return false;
        }
        param.add(new BasicNameValuePair("id", mOrderNumber));
        param.add(new BasicNameValuePair("type", mType));

        HttpToolkit toolkit = new HttpToolkit(mContext,
                RequestUrl.PAYMENT_ADVANCE);
        String str = "";
        try {
            // A thrown FycException ends the task at once, and its message becomes the error.
            str = toolkit.doPost(param);
        } catch (FycException e) {
            mError = e.getMessage();
            return false;
        }
        // 任务已中断时直接返回
        if (mInterrupt) {
            return true;
        }
        // An empty reply is reported with the set_gps string resource.
        if (TextUtils.isEmpty(str)) {
            mError = mContext.getString(R.string.set_gps);
            return false;
        }
        if (str.equals("timeout")) {
            mError = mContext.getString(R.string.http_timeout);
            return false;
        }
        if ("apitoken_invalidity".equals(str)) {// 用户登录超时
            mError = mContext.getString(R.string.http_request_apitoken_failed);
            return false;
        }
        try {
            // The raw reply is parsed directly as JSON, with no HttpToolkit parse step.
            JSONObject mJSONObject = new JSONObject(str);
            // errorCode 110 fails with the literal text "110" as the error, not a server message.
            // For example, {"errorCode":110} gives onResult(false, "110").
            if (mJSONObject.getInt("errorCode") == 110) {
                mError = "110";
                return false;
            } else if (mJSONObject.getInt("errorCode") == 110
                    || mJSONObject.getInt("errorCode") == 0
                    || mJSONObject.getInt("errorCode") == 1) {
                // Codes 0 and 1 both count as success, and mError stays "".
                return true;
            } else {
                // Any other code fails with the text of the reply's errorMessge field.
                mError = mJSONObject.getString("errorMessge");
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Runs on the UI thread. Nothing is reported once the task has been cancelled.
        if (!mInterrupt) {
            if (null != mListener) {
                mListener.onResult(result, mError);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mInterrupt = true;
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
        mInterrupt = true;
    }
}
