/*
 * Reports the logged-in checker as busy to the server in the background, with no dialog and no
 * listener. doInBackground posts checker_status BUSY and the stored user id to ORDER_BUSY. It then
 * checks the reply for an empty value, a timeout, an invalid token and unparsable data, setting
 * mError for each. onPostExecute does nothing with the result, so the outcome and mError stay
 * inside the task. onCancel and the cancel callbacks set mInterrupt, which makes doInBackground
 * return false without looking at the reply.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderBusyTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext = null;
    private String mError = "";
    private boolean mInterrupt = false;
    /**
     * Taken at construction and used to read the stored user id for the request.
     */
    private ConfigHelper ch = null;

    public OrderBusyTask(Context context) {
        this.mContext = context;
        mInterrupt = false;
        ch = ConfigHelper.getInstance(mContext);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.i("HttpToolkit", "GetAppLibraryTask");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        mError = "";

        if (!Utils.CheckNetworkConnection(mContext)) {
            mError = mContext.getString(R.string.networkerror);
            return false;
        }
        /*checker_status = BUSY；
        checker_user_id = 用户id*/
        nameValuePairs.add(new BasicNameValuePair("checker_status","BUSY"));
        // The user id is whatever login saved under CONFIG_KEY_USER_ID, and it is read when the
        // task runs, not when it is built.
        nameValuePairs.add(new BasicNameValuePair("checker_user_id",ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID)));
        String baseUrl = RequestUrl.ORDER_BUSY;
        HttpToolkit httpToolkit = new HttpToolkit(mContext, baseUrl);
        String detectResult = "";
        try {
            detectResult = httpToolkit.doPost(nameValuePairs);
        } catch (FycException e) {
            e.printStackTrace();
            mError = e.getMessage();
            if (TextUtils.isEmpty(mError)) {
                mError = mContext.getString(R.string.http_request_apitoken_failed);
            }
        }
        if (mInterrupt) {
            return false;
        } else {
            if (TextUtils.isEmpty(detectResult)) {
                mError = mContext.getString(R.string.get_app_library);
                return false;
            }
            if (detectResult.equals("timeout")) {
                mError = mContext.getString(R.string.http_timeout);
                return false;
            }

            if (detectResult.equals("apitoken_invalidity")) {
                mError = mContext.getString(R.string.http_request_apitoken_failed);
                return false;
            }
            String line = "";
            try {
                // This task parses with newParseResponoseData and the context; an empty parsed
                // value counts as failure.
                line = HttpToolkit.newParseResponoseData(detectResult, mContext);
            } catch (FycException e) {
                e.printStackTrace();
                mError = e.getMessage();
                return false;
            }
            if (TextUtils.isEmpty(line)) {
                mError = mContext.getString(R.string.get_app_library);
                return false;
            }

        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Cancels with thread interruption and marks the task interrupted; this task has no dialog to
     * close.
     */
    public void onCancel() {
        mInterrupt = true;
        cancel(true);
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
}
