/*
 * Asks the server to close an order. It sends the order number, a fixed close reason, request
 * source "pad", and the user id and real name from ConfigHelper, then reports success or an error
 * message to a listener. doInBackground first checks the network and then posts. The response is
 * sorted into a thrown FycException, an empty reply, "timeout", "apitoken_invalidity", or a
 * payload passed to newParseResponoseData. Only a non-empty parsed payload counts as success.
 * Cancelling through onCancel or the framework sets mInterrupt, which forces a false result and
 * suppresses the callback.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CloseOrderTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext = null;
    private String mError = "";
    /**
     * Once set to true, doInBackground returns false after the request, and onPostExecute skips
     * the listener.
     */
    private boolean mInterrupt = false;
    private ConfigHelper ch = null;
    private ICloseOrderListener mICloseOrderListener = null;
    private String mOrderNumber;

    public CloseOrderTask(Context context, String orderNumber, ICloseOrderListener mListener) {
        super();
        mContext = context;
        mInterrupt = false;
        ch = ConfigHelper.getInstance(context);
        mOrderNumber = orderNumber;
        mICloseOrderListener = mListener;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Log.i("HttpToolkit", "GetAppLibraryTask");
        boolean result = true;
        ArrayList<NameValuePair> ng = new ArrayList<NameValuePair>();
        HttpToolkit toolkit;
        String apiToken = "";
        mError = "";
        // Without a network connection, no request is made and the networkerror message is
        // returned.
        if (!Utils.CheckNetworkConnection(mContext)) {
            mError = mContext.getString(R.string.networkerror);
            return false;
        }

        ng.add(new BasicNameValuePair("order_no", mOrderNumber));
        ng.add(new BasicNameValuePair("closeReason", "本地订单关闭"));
        ng.add(new BasicNameValuePair("request_source", "pad"));
        ng.add(new BasicNameValuePair("user_id", ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));
        ng.add(new BasicNameValuePair("user_name", ch.loadKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME)));
        toolkit = new HttpToolkit(mContext, RequestUrl.CLOSE_ORDER);
        try {
            apiToken = toolkit.doPost(ng);
        } catch (FycException e1) {
            e1.printStackTrace();
            result = false;
            mError = e1.getMessage();
            // An exception with no message falls back to the apitoken failure text, so the
            // listener never gets an empty error for this case.
            if (TextUtils.isEmpty(mError)) {
                mError = mContext.getString(R.string.http_request_apitoken_failed);
            }
            return result;
        }
        // Checked after the blocking post returns, so a cancel that arrives during the request
        // discards whatever the server replied.
        if (!mInterrupt) {
            // An empty reply here and an empty parsed payload below both report the
            // R.string.set_gps message.
            if (TextUtils.isEmpty(apiToken)) {
                result = false;
                mError = mContext.getString(R.string.set_gps);
            } else if (apiToken.equals("timeout")) {
                result = false;
                mError = mContext.getString(R.string.http_timeout);
            } else if (apiToken.equals("apitoken_invalidity")) {
                result = false;
                mError = mContext.getString(R.string.http_request_apitoken_failed);
            } else {
                String jsonString = "";

                try {
                    // Unlike ParseResponoseData in the VIN task, this parser takes the context;
                    // its exception message becomes mError.
                    jsonString = HttpToolkit.newParseResponoseData(apiToken, mContext);
                } catch (FycException e) {
                    result = false;
                    e.printStackTrace();
                    mError = e.getMessage();
                    return result;
                }

                if (TextUtils.isEmpty(jsonString)) {
                    result = false;
                    mError = mContext.getString(R.string.set_gps);
                } else {
                    result = true;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        mInterrupt = true;
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Boolean result) {
        mInterrupt = true;
        super.onCancelled(result);
    }

    /**
     * The flag is set before cancel(true) so the background check and onPostExecute both see it;
     * cancel(true) also interrupts the worker thread.
     */
    public void onCancel() {
        mInterrupt = true;
        cancel(true);
    }

    /**
     * 关闭订单回调接口
     */
    public interface ICloseOrderListener {
        public void onResult(boolean result, String data, String message);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!mInterrupt && null != mICloseOrderListener) {
            // The data argument is always an empty string; callers get only the flag and the
            // message.
            mICloseOrderListener.onResult(result, "", mError);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
