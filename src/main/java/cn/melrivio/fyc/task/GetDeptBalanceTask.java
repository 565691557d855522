/*
 * Requests the department balance by POSTing an empty parameter list, parses the reply into a
 * StoresAmountModel with Gson, and reports it through GetDeptBalanceListener on the UI thread.
 * doInBackground fills mStores and mError. onPostExecute passes both to the listener unless the
 * task was cancelled, which the onCancelled overrides record in mInterrupt. Error text comes from
 * resources for the network, empty-reply, timeout and token cases, or from FycException messages
 * when parsing fails.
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
import cn.melrivio.fyc.model.StoresAmountModel;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetDeptBalanceTask extends AsyncTask<Void, Void, Boolean>
{

	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;
	private StoresAmountModel mStores;
	private Dialog mDialog = null;
	private GetDeptBalanceListener mGetDeptBalanceListener;
	private Gson gson;
	
	public GetDeptBalanceTask(Context context,GetDeptBalanceListener listener)
	{
		mContext = context;
		mGetDeptBalanceListener = listener;
		gson = new Gson();
	}
	
	@Override
	protected Boolean doInBackground(Void... param)
	{
		// The list stays empty, so the endpoint is called with no form fields.
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext))
		{
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
	
		String strUrl = RequestUrl.GET_DEPT_BALANCE;

		HttpToolkit httpToolkit = new HttpToolkit(mContext, strUrl);
		String strRet = "";
		try {
			strRet = httpToolkit.doPost(postParams);
		} catch (FycException e1) {
			mError = e1.getMessage();
			if(TextUtils.isEmpty(mError)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
		}
		if (!mInterrupt)
		{
			if (TextUtils.isEmpty(strRet))
			{
				mError = mContext.getString(R.string.set_gps);
				return false;
			}
			else
			{
				if (strRet.equals("timeout"))
				{
					mError = mContext.getString(R.string.http_timeout);
					return false;
				}else if(strRet.equals("apitoken_invalidity")){
					mError = mContext.getString(R.string.http_request_apitoken_failed);
					return false;
				}
				
				String editRegistor = "";
				try {
					editRegistor = HttpToolkit.ParseResponoseData(strRet);
					// An empty parsed payload is not treated as an error: mStores stays null and
					// the method still returns true, so the listener can receive a null model with
					// result true.
					if (!TextUtils.isEmpty(editRegistor))
					{
						mStores = gson.fromJson(editRegistor, StoresAmountModel.class);
					}
				} catch (FycException e) {
					e.printStackTrace();
					mError = e.getMessage();
					return false;
				}
			}
		}
		// Reached on success and also when mInterrupt was set during the request; in the latter
		// case the listener is not called.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		dismissProgressDlg();
		if (!mInterrupt && mGetDeptBalanceListener != null)
			mGetDeptBalanceListener.onResult(result,mStores, mError);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected void onCancelled()
	{
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result)
	{
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled(result);
	}
	
	/**
	 * Dismisses mDialog when one is set. It is called from onPostExecute and from both
	 * cancellation callbacks.
	 */
	private void dismissProgressDlg()
	{
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
	}
	
	public interface GetDeptBalanceListener
	{
		public void onResult(boolean result, StoresAmountModel stores, String error);
	}
}
