/*
 * Fetches the handwriting records for a detection by POSTing the type, submit "0" and the
 * detection id to the electronic-upload endpoint. It then parses the electronic_data field of the
 * reply into HandWriteModel objects. doInBackground sets mHandWriteDatas and mError, and
 * onPostExecute hands them to IGetHandWriteUploadListener unless an onCancelled callback has set
 * mInterrupt. Network, timeout, token and empty-reply cases map to resource strings, while post
 * and parse failures pass on the exception message.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.HandWriteModel;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHandWriteUploadTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;
	private IGetHandWriteUploadListener mIHandWriteUploadListener;
	private List<HandWriteModel> mHandWriteDatas;
	private Gson gson;
	private String mType;
	private String mDetect;

	public GetHandWriteUploadTask(Context context,String detectId,String type,IGetHandWriteUploadListener listener) {
		mContext = context;
		mIHandWriteUploadListener = listener;
		mDetect = detectId;
		mType = type;
		gson = new Gson();
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		
		postParams.add(new BasicNameValuePair("type", mType));
		// submit is fixed to "0" for every request made by this task.
		postParams.add(new BasicNameValuePair("submit", "0"));
		postParams.add(new BasicNameValuePair("id", mDetect));

		String strUrl = RequestUrl.UPLOAD_ELECTRONIC;

		HttpToolkit httpToolkit = new HttpToolkit(mContext, strUrl);
		String strRet = "";
		try {
			// A failed post returns immediately. An exception without a message falls back to the
			// token-failure string.
			strRet = httpToolkit.doPost(postParams);
		} catch (FycException e1) {
			mError = e1.getMessage();
			if(TextUtils.isEmpty(mError)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
			return false;
		}
		if (!mInterrupt) {
			if (TextUtils.isEmpty(strRet)) {
				mError = mContext.getString(R.string.set_gps);
				return false;
			} else {
				if (strRet.equals("timeout")) {
					mError = mContext.getString(R.string.http_timeout);
					return false;
				}else if(strRet.equals("apitoken_invalidity")){
					mError = mContext.getString(R.string.http_request_apitoken_failed);
					return false;
				}
				
				String handWritResult = "";
				try {
					handWritResult = HttpToolkit.ParseResponoseData(strRet);
				} catch (FycException e1) {
					e1.printStackTrace();
					mError = e1.getMessage();
					return false;
				}
				// An empty parsed payload is reported with the handwriting-specific error string
				// rather than the generic empty-reply one.
				if (TextUtils.isEmpty(handWritResult)) {
					mError = mContext.getString(R.string.get_hand_write_error);
					return false;							
				}
				
				
				try {
					// The payload must be a JSON object with an electronic_data field. getString
					// returns that value as text, whether the field holds an array or a string
					// containing one, and Gson then reads it as a list.
					JSONObject jsonObject = new JSONObject(handWritResult);
					mHandWriteDatas = gson.fromJson(jsonObject.getString("electronic_data"), new TypeToken<List<HandWriteModel>>() {}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
					mError = e.getMessage();
					return false;
				}
				
			}
		}
		// Also reached without parsing when mInterrupt was set during the request, leaving
		// mHandWriteDatas null.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dismissProgressDlg();
		if (!mInterrupt && mIHandWriteUploadListener != null)
			mIHandWriteUploadListener.onResult(result, mHandWriteDatas, mError);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled(result);
	}

    private void dismissProgressDlg() {
    }

	public interface IGetHandWriteUploadListener {
		public void onResult(boolean result,List<HandWriteModel> handWraits, String error); 
	}

}
