/*
 * Downloads one draft from the server by its number, unpacks it, and stores it through
 * DraftManager while a cancellable loading dialog is shown. onPreExecute builds and shows the
 * dialog, and doInBackground performs a GET with the number and the device IMEI in the query
 * string. onPostExecute dismisses the dialog and reports success to ICloseOrderListener. Backing
 * out of the dialog, calling onCancel, or either onCancelled callback sets mInterrupt, so the
 * listener is skipped.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.DraftModel;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDraftOnlineTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;
	private ConfigHelper ch = null;
    private Dialog mProgressDlg = null;

	private ICloseOrderListener mICloseOrderListener = null;
	private String mOrderNumber;
	private DraftModel draftModel;
	private Gson gson;

	public GetDraftOnlineTask(Context context,String orderNumber, ICloseOrderListener listener) {
		mContext = context;
		mInterrupt = false;
		ch = ConfigHelper.getInstance(context);
		mOrderNumber = orderNumber;
		gson = new Gson();
		mICloseOrderListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		Log.i("HttpToolkit", "GetAppLibraryTask");
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		// The URL is GET_DRAFT_ONLINE + "?id=" + number + "&device=" + IMEI; for number "A1" the
		// query becomes "?id=A1&device=" followed by the IMEI.
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(RequestUrl.GET_DRAFT_ONLINE)
				.append("?id=")
				.append(mOrderNumber)
				.append("&device=")
				.append(Utils.getDeviceIMEI(mContext));

		HttpToolkit httpToolkit = new HttpToolkit(mContext,sbUrl.toString());

		String strRet = httpToolkit.doGet();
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
				String response = "";
				try {
					// Unlike the other tasks, this parser also receives the context.
					response = HttpToolkit.newParseResponoseData(strRet,mContext);
				} catch (FycException e1) {
					e1.printStackTrace();
					mError = e1.getMessage();
					return false;
				}

				if (TextUtils.isEmpty(response)) {
					mError = mContext.getString(R.string.set_gps);
					return false;
				}
				
				// A response equal to this fixed server message is treated as a failure, and
				// mError is left empty.
				if(response.equals("草稿不存在")){
					return false;
				}

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					// The content field carries the draft as JSON with quotes escaped as &quot;,
					// which are restored before Gson parses it. A missing field throws
					// JSONException and returns false; an empty field falls through to the final
					// return false.
					if(!TextUtils.isEmpty(jsonObject.getString("content"))){

						String content = jsonObject.getString("content").replace("&quot;","\"");
						draftModel = gson.fromJson(content, DraftModel.class);
						// Success depends on DraftManager accepting the draft, not only on the
						// parse.
						if(DraftManager.getInstance().addOnLineDraft(draftModel)){
							return true;
						}
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}


			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dismissProgressDlg();
		// The second argument is always an empty string; the order number is not passed back.
		if (!mInterrupt && mICloseOrderListener != null)
			mICloseOrderListener.onResult(result,"", mError);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		String waitInfo = mContext.getString(R.string.get_online_info_waiting);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, waitInfo);
		
		// The back key can cancel the dialog but a touch outside cannot. The cancel listener below
		// then stops the background work and marks the task interrupted.
		mProgressDlg.setCancelable(true);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0)
            {
				mInterrupt = true;
				cancel(true);
			}
		});
		mProgressDlg.show() ;
	}

	public void onCancel() {
		mInterrupt = true;
		dismissProgressDlg();
		cancel(true);
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		dismissProgressDlg();
		super.onCancelled(result);
	}

    private void dismissProgressDlg() {
        if (mProgressDlg != null) {
        	mProgressDlg.dismiss();
        }
    }

	public interface ICloseOrderListener {
		public void onResult(boolean result, String orderNumber, String error);
	}

}
