/*
 * Uploads one photo to a given URL on a background thread and turns the server reply into an
 * IdCarModel for the caller. onPreExecute shows a loading dialog. doInBackground checks the
 * network, uploads the photo and parses a JSON reply of code, msg and data. onPostExecute closes
 * the dialog and hands success, model and error text to the IRepairListener. The mInterrupt flag,
 * set by each cancel path, stops parsing after the upload and keeps the listener from being
 * called.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.model.IdCarModel;
import cn.melrivio.fyc.util.UploadSinglePhoto;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片并识别证件信息的异步任务
 *
 */
public class GetIdCardTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    /**
     * Error text for the listener; reset at the start of each background run and left empty on
     * success.
     */
    private String mError = "";
    private boolean mInterrupt = false;
    private IRepairListener mRepairListener = null;
    private Dialog mProgressDlg = null;
    /**
     * Set only when the reply has code 0; stays null on every failure path.
     */
    private IdCarModel mCarInfo;
    private String path;
    private String httpUrl;
    private Gson gson;

    public GetIdCardTask(Context context, String path, String httpurl,
                         IRepairListener listener) {
        mContext = context;
        mRepairListener = listener;
        mInterrupt = false;
        this.path = path;
        this.httpUrl = httpurl;
        gson = new Gson();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        mError = "";
        if (!Utils.CheckNetworkConnection(mContext)) {
            mError = mContext.getString(R.string.networkerror);
            return false;
        }
        String result = "";
        try {
            // Blocks until the upload returns; a FycException or JSONException thrown here ends
            // the task with that exception's message.
            result = UploadSinglePhoto.UploadSingle(mContext, path, httpUrl, "0");
        } catch (JSONException e1) {
            e1.printStackTrace();
            mError = e1.getMessage();
            return false;

        } catch (FycException e1) {
            e1.printStackTrace();

            mError = e1.getMessage();
            return false;
        }
        if (!mInterrupt) {
            // TextUtils.isEmpty also covers null, so the equals check below never runs on a null
            // reply.
            if (TextUtils.isEmpty(result)) {
                mError = mContext.getString(R.string.identify_fail);
                return false;
            }

            if (result.equals("timeout")) {
                mError = mContext.getString(R.string.http_timeout);
                return false;
            }

            try {
                JSONObject json = new JSONObject(result);

                // A reply such as {"code":1,"msg":"bad photo"} fails with "bad photo" as the
                // error, {"code":0,"data":...} has its data mapped by Gson into IdCarModel, and a
                // reply without code counts as a parse error.
                if (json.has("code")) {
                    if (json.getInt("code") != 0) {

                        mError = json.getString("msg");
                        return false;
                    } else {
                        mCarInfo = gson.fromJson(json.getString("data"), IdCarModel.class);
                    }
                } else {
                    mError = mContext.getString(R.string.json_parse_error);
                    return false;
                }
            } catch (JSONException e) {
                mError = mContext.getString(R.string.json_parse_error);
                return false;
            }

            return true;
        }
        // Reached when the task was cancelled during the upload; mError may still be empty here.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Dismissed before the interrupt check, so the dialog closes whether or not the listener
        // is called.
        dismissProgressDlg();

        if (!mInterrupt) {
            if (mRepairListener != null) {
                mRepairListener.onResult(result, mCarInfo, mError);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        String strUplaod = mContext.getString(R.string.identify_upload);
        mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext,
                strUplaod);
        mProgressDlg.setCancelable(false);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mInterrupt = true;
                cancel(true);
            }
        });
        mProgressDlg.show();
    }

    /**
     * Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the dialog is
     * closed here and no result is delivered.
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

        public void onResult(boolean success, IdCarModel result, String error);
    }


}
