/*
 * Looks up configuration items for a VIN by posting it with type=json to the VIN endpoint and
 * decoding the reply into a list of ConfigItem. A loading dialog that the user cannot dismiss
 * covers the request. doInBackground returns the list only when it is non-empty; otherwise it
 * returns null with errorMsg set. onPostExecute dismisses the dialog and passes isSuccess, the
 * list and errorMsg to the listener. No network check is made before the request.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.ConfigItem;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取vin码信息
 * 
 * 
 */
public class GetVinTask extends AsyncTask<Void, Integer, ArrayList<ConfigItem>> {

    private Context mContext = null;
    private Dialog mProgressDlg = null;
    private String vinStr = ""; // vin码
    /**
     * Becomes true only when a non-empty list is decoded, so a true success flag always comes with
     * a non-null list.
     */
    private boolean isSuccess = false;
    private String errorMsg = "";

    // 回调
    private IGetVinResultListener mListener = null;

    public GetVinTask(Context mContext, String vinStr, IGetVinResultListener listener) {
        super();
        this.mContext = mContext;
        this.vinStr = vinStr;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        String message = mContext.getString(R.string.getting_vin_message);
        mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, message);
        // The dialog cannot be cancelled, so onPostExecute calls the listener unless the caller
        // cancels the task.
        mProgressDlg.setCancelable(false);
        mProgressDlg.show();
    }

    @Override
    protected ArrayList<ConfigItem> doInBackground(Void... params) {
        HttpToolkit http = new HttpToolkit(mContext, RequestUrl.GET_VIN_MSG);
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();// 待发送的参数
        pairs.add(new BasicNameValuePair("type", "json"));
        pairs.add(new BasicNameValuePair("vin", vinStr));
        String jsonStr = "";// 从服务器返回的数据
        try {
			jsonStr = http.doPost(pairs, 15000).trim();// 发送
		} catch (FycException e) {
			e.printStackTrace();
			// Maps a FycException to this sentinel, so it is reported below with the apitoken
			// failure message.
			jsonStr = "apitoken_invalidity";
		}
        // An empty reply gets the same timeout message as the "timeout" sentinel.
        if (TextUtils.isEmpty(jsonStr) || "timeout".equals(jsonStr)) {
            errorMsg = mContext.getString(R.string.http_timeout);
            return null;
        }
        if ("apitoken_invalidity".equals(jsonStr)) {
            errorMsg = mContext.getString(R.string.http_request_apitoken_failed);
            return null;
        }
        try {
                // If ParseResponoseData throws, its message becomes errorMsg.
                jsonStr = HttpToolkit.ParseResponoseData(jsonStr);
        } catch (FycException e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            return null;
        }

        // 收到服务器返回数据后，解析数据
        if (TextUtils.isEmpty(jsonStr)) {
            errorMsg = mContext.getString(R.string.get_vin_message_fail);
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<ConfigItem>>() {
        }.getType();
        ArrayList<ConfigItem> result = new ArrayList<ConfigItem>();
		try {
			// Malformed JSON yields json_parse_error, while the JSON null or [] falls through to
			// the no-data message below.
			result = gson.fromJson(jsonStr, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			errorMsg = mContext.getString(R.string.json_parse_error);
			return null;
		}
        // For example, a reply decoding to two items sets isSuccess and returns them; [] returns
        // null with get_vin_message_no.
        if (result != null && result.size() > 0){
            isSuccess = true;
            return result;
        }else{
            errorMsg = mContext.getString(R.string.get_vin_message_no);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(ArrayList<ConfigItem> result) {
        dismissProgressDlg();
        // Called on every completion that was not cancelled. With a null result, success is false
        // and errMsg gives the reason.
        if (mListener != null)
            mListener.onResult(isSuccess, result, errorMsg);
    }

    private void dismissProgressDlg() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

    public interface IGetVinResultListener {
        /**
         * detailInfo is null whenever success is false.
         */
        void onResult(boolean success, ArrayList<ConfigItem> detailInfo, String errMsg);
    }
}
