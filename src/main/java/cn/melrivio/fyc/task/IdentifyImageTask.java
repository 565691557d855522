/*
 * Uploads one image to a URL supplied by the caller in the background and turns the JSON reply
 * into a GetDentifyVinModel. onPreExecute shows a progress dialog. doInBackground checks the
 * network, uploads through UploadSinglePhoto and parses a reply made of code, msg and data.
 * onPostExecute then passes success, the parsed model and the error text to the listener.
 * Cancelling through onCancel, the dialog or AsyncTask sets mInterrupt, which stops reply parsing
 * and the listener callback.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.model.GetDentifyVinModel;
import cn.melrivio.fyc.util.UploadSinglePhoto;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片识别
 */
public class IdentifyImageTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext = null;
    private String mError = "";
    private boolean mInterrupt = false;
    private IRepairListener mRepairListener = null;
    /**
     * Stays null unless parsing reaches the Gson step, so the listener receives null on every
     * failure path.
     */
    private GetDentifyVinModel mVinModel = null;
    private Dialog mProgressDlg = null;
    private Gson gson = null;
    private String path;
    private String httpUrl;

    public IdentifyImageTask(Context context, String path, String httpUrl, IRepairListener listener) {
        this.mContext = context;
        this.mRepairListener = listener;
        mInterrupt = false;
        this.path = path;
        this.httpUrl = httpUrl;
        gson = new Gson();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        mError = "";
        if (!Utils.CheckNetworkConnection(mContext)) {
            mError = mContext.getString(R.string.networkerror);
            return false;
        }
        String s="";
        try {
         s =  UploadSinglePhoto.UploadSingle(mContext,  path,httpUrl,"1");

        } catch (JSONException e) {
            e.printStackTrace();
            mError = e.getMessage();
            return false;
        } catch (FycException e) {
            e.printStackTrace();
            mError = e.getMessage();
            return false;
        }
        // Checked after the upload returns, so a reply that arrives after cancellation is thrown
        // away without being parsed.
        if (mInterrupt) {
            return false;
        } else {
            if (TextUtils.isEmpty(s)) {
                mError = mContext.getString(R.string.identify_fail);
                return false;
            }
            if (s.equals("timeout")) {
                mError = mContext.getString(R.string.http_timeout);
                return false;
            }
            //解析图片返回信息
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A reply needs code equal to "0" and a data member. For example,
                // {"code":"1","msg":"bad image"} reports "bad image" as the error; if msg is
                // absent, getString throws and the catch below reports json_parse_error.
                if (!jsonObject.has("code")) {
                    mError = mContext.getString(R.string.json_parse_error);
                    return false;
                }
                String code = jsonObject.getString("code");
                if (!code.equals("0")) {
                    mError = jsonObject.getString("msg");
                    return false;
                }
                if (!jsonObject.has("data")) {
                    mError = mContext.getString(R.string.json_parse_error);
                    return false;
                }
                // getString returns the data value as text even when it is a nested object, and
                // Gson maps that text onto the model.
                String data = jsonObject.getString("data");
                mVinModel = gson.fromJson(data, GetDentifyVinModel.class);
            } catch (JSONException e) {
                mError = mContext.getString(R.string.json_parse_error);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dismissProgressDlg();
        if (!mInterrupt && mRepairListener != null) {
            mRepairListener.onResult(result, mVinModel, mError);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String content = mContext.getString(R.string.identify_upload);
        mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, content);
        mProgressDlg.setCancelable(false);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mInterrupt = true;
                cancel(true);
            }

        });
        mProgressDlg.show();
    }

    /**
     * Cancel for the caller: it marks the task interrupted, requests cancellation with thread
     * interruption and closes the dialog at once instead of waiting for onCancelled.
     */
    public void onCancel() {
        mInterrupt = true;
        cancel(true);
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
        mInterrupt = true;
        super.onCancelled(result);
        dismissProgressDlg();
    }

    private void dismissProgressDlg() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

    public interface IRepairListener {
        void onResult(boolean result, GetDentifyVinModel order, String err);
    }

}
