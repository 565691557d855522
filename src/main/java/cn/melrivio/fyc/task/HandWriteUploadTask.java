/*
 * Uploads the locally stored signature drafts for one record and then submits them to the server,
 * as a background task behind a blocking progress dialog. The constructor loads the drafts from
 * SignatureManager by id. doInBackground first uploads each signature image that is still a local
 * file and writes the returned remote path back into the draft list. It then posts the record id,
 * the type and the whole draft list as JSON. On a confirmed success the drafts are deleted from
 * SignatureManager, and onPostExecute gives the result, the possibly updated draft list and any
 * error text to the listener unless the task was interrupted.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.SignatureManager;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.HandWriteModel;
import cn.melrivio.fyc.util.UploadPhotoUtils;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 确认签名上传
 */
public class HandWriteUploadTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	/**
	 * Error text reported to the listener; it is reset at the start of each run, so a success
	 * reports an empty string.
	 */
	private String mError = "";
    /**
     * Set by the cancel paths on the UI thread and read in doInBackground after the post, so a
     * cancelled run skips response handling and makes no listener callback.
     */
    private boolean mInterrupt = false;
    private Dialog mProgressDlg = null;
    private List<HandWriteModel> mHandWriteDatas;
    private Gson gson;
    private IHandWriteUploadListener mIHandWriteUploadListener;
    /**
     * mDetect is the record id used to look up and later delete the drafts, and it is also sent as
     * the id field; mType is sent as the type field.
     */
    private String mDetect, mType;
	
    public HandWriteUploadTask(Context context, String id, String type, IHandWriteUploadListener listener) {
		this.mContext = context;
		// Drafts are read once here; doInBackground changes and serialises this list, and the same
		// list is passed to the listener.
		this.mHandWriteDatas = SignatureManager.getInstance().getDraftBySignature(id);
		this.mIHandWriteUploadListener = listener;
		this.mDetect = id;
		this.mType = type;
		gson = new Gson();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		mError = "";
		
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
            return false;
        }
		
		// Keyed by draft id, so if two drafts shared an id only the last local path would be
		// uploaded. Drafts whose handurl is not a local path are left alone and sent with their
		// current URL.
		Map<Integer, String> uploadPathMap = new HashMap<Integer, String>();
		for (HandWriteModel data : mHandWriteDatas) {
			if (Utils.IsLocalFilePath(data.getHandurl())) {
				uploadPathMap.put(data.getId(), data.getHandurl());
			}
		}
		
		boolean uploadFail = false;
		
		if (uploadPathMap.size() > 0) {
			for (Map.Entry<Integer, String> entry : uploadPathMap.entrySet()) {
    			try {
    				String uploadPath = UploadPhotoUtils.UploadPhoto(mContext, entry.getValue()+"");
    				// Ids 0, 1 and 2 map to the customer, checker and recheck fields, and the
    				// draft at the same list position is updated, so the list must hold its drafts
    				// in id order starting at 0. An empty result or "timeout" leaves the draft
    				// untouched; any other id is uploaded but not added as a field.
    				if(entry.getKey() == 0 && !TextUtils.isEmpty(uploadPath) && !uploadPath.equals("timeout")){
    					requestParams.add(new BasicNameValuePair("electronic_customer", uploadPath));
    					mHandWriteDatas.get(0).setHandurl(uploadPath);
    					mHandWriteDatas.get(0).setFinish(true);
    				}else if(entry.getKey() == 1 && !TextUtils.isEmpty(uploadPath) && !uploadPath.equals("timeout")){
    					requestParams.add(new BasicNameValuePair("electronic_checker", uploadPath));
    					mHandWriteDatas.get(1).setHandurl(uploadPath);
    					mHandWriteDatas.get(1).setFinish(true);
    				}else if(entry.getKey() == 2 && !TextUtils.isEmpty(uploadPath) && !uploadPath.equals("timeout")){
    					requestParams.add(new BasicNameValuePair("electronic_recheck", uploadPath));
    					mHandWriteDatas.get(2).setHandurl(uploadPath);
    					mHandWriteDatas.get(2).setFinish(true);
    				}
    				// A timeout stops the loop. Drafts already updated keep their remote URL in
    				// the list given to the listener, even though the run reports failure.
    				if (uploadPath.equals("timeout")) {
    					mError = mContext.getString(R.string.hand_write_timeout);
    					uploadFail = true;
    					break;
    				}
    			} catch (JSONException e) {
    				uploadFail = true;
    				mError = mContext.getString(R.string.hand_write_ab);
    				e.printStackTrace();
    				break;
    			} catch (FycException e) {
    				uploadFail = true;
    				mError = e.getMessage();
    				e.printStackTrace();
    				break;
    			}
			}
		}
		
		if (uploadFail) {
			return false;
		}
		
		requestParams.add(new BasicNameValuePair("type", mType));
		requestParams.add(new BasicNameValuePair("submit", "1"));
		requestParams.add(new BasicNameValuePair("id", mDetect));
		// Gson serialises every draft into electronic_data; the ones just uploaded now carry the
		// remote URL and are marked finished.
		requestParams.add(new BasicNameValuePair("electronic_data", gson.toJson(mHandWriteDatas)));
		
        String baseUrl = RequestUrl.UPLOAD_ELECTRONIC;
        HttpToolkit httpToolkit = new HttpToolkit(mContext, baseUrl);
        String resultString = "";
        try {
        	resultString = httpToolkit.doPost(requestParams);
		} catch (FycException e) {
			mError = e.getMessage();
			if (TextUtils.isEmpty(mError)) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
			return false;
		}
        
        // When interrupted, the response is not checked and true is returned, but onPostExecute
        // then skips the listener.
        if (!mInterrupt) {
            if (TextUtils.isEmpty(resultString)){
            	mError = mContext.getString(R.string.set_gps);
                return false;
            }
            
            if (resultString.equals("timeout")) {
            	mError = mContext.getString(R.string.http_timeout);
                return false;
			}
            
            if (resultString.equals("apitoken_invalidity")) {
            	mError = mContext.getString(R.string.http_request_apitoken_failed);
            	return false;
			}
            
            String data = null;
            try {
            	data =  HttpToolkit.ParseResponoseData(resultString);
                // Success requires the parsed data to equal the localized hand_write_sussec string
                // exactly; anything else, including an empty value, is reported as
                // hand_write_error.
                if (TextUtils.isEmpty(data) || !data.equals(mContext.getString(R.string.hand_write_sussec))) {
                	mError = mContext.getString(R.string.hand_write_error);
                	return false;
				}else{
					//上传签名成功 清空签名对象
					SignatureManager.getInstance().deleteSignature(mDetect);
				}
            } catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				return false;
			} 
        }
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dismissProgressDlg();
		if (!mInterrupt && mIHandWriteUploadListener != null) {
			mIHandWriteUploadListener.onResult(result, mHandWriteDatas, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String content = mContext.getString(R.string.hand_write);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, content);
		// The back key and outside taps do not dismiss this dialog, so the cancel listener runs
		// only if the dialog is cancelled from code.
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

	@Override
	protected void onCancelled() {
		// Both cancel callbacks dismiss the dialog and mark the task interrupted; after cancel,
		// AsyncTask calls these instead of onPostExecute.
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
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
        }
    }

	public interface IHandWriteUploadListener {
		void onResult(boolean result, List<HandWriteModel> list, String err);
	}

}
