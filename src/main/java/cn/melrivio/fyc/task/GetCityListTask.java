/*
 * Fetches the city list from the server on a background thread and hands the outcome to an
 * ICityListListener on the UI thread. doInBackground checks connectivity and issues a GET. It maps
 * empty bodies and the replies "timeout" and "apitoken_invalidity" to localized error strings, and
 * stores the parsed payload in mCity. onPostExecute then reports result, mCity and mError unless
 * the task was interrupted. onCancel and both onCancelled callbacks set mInterrupt, so no result
 * is reported after cancellation.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.Utils;

public class GetCityListTask extends AsyncTask<Void, Void, Boolean> 
{

	private Context mContext = null;
	private String mError = "";
	/**
	 * Set by every cancellation path. It is read in doInBackground after the request returns and
	 * in onPostExecute to suppress the callback.
	 */
	private boolean mInterrupt = false;
	private String mCity = null;
	private ICityListListener mCityListListener = null;
	private boolean mCar = false;
	
	public GetCityListTask(Context context,ICityListListener listener)
	{
		mContext = context;
		mCityListListener = listener;
		mInterrupt = false;
	}
	
	@Override
	protected Boolean doInBackground(Void... param)
	{
		Log.i("HttpToolkit", "GetAppLibraryTask");
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext))
		{
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		String strUrl = RequestUrl.GET_CITYLIST;
		
		HttpToolkit httpToolkit = new HttpToolkit(mContext, strUrl);

		String strRet = httpToolkit.doGet();
		// If cancellation happened while the GET was blocking, the reply is ignored and the method
		// falls through to return false.
		if (!mInterrupt)
		{
			if (TextUtils.isEmpty(strRet))
			{
				mError = mContext.getString(R.string.get_app_library);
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
				
				else
				{
					String city = null;
					try {
						// The payload is kept as a raw string with no further decoding here, so
						// the listener receives whatever ParseResponoseData returns.
						city = HttpToolkit.ParseResponoseData(strRet);
						if (TextUtils.isEmpty(city)) return false;
					} catch (FycException e1) {
						e1.printStackTrace();
						mError = e1.getMessage();
						return false;
					}
					if (TextUtils.isEmpty(city))
					{
						mError = mContext.getString(R.string.get_app_library);
						return false;
					}
					mCity = city;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (!mInterrupt && mCityListListener != null)
			mCityListListener.onResult(result,mCity, mError);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	public void onCancel() 
	{
		mInterrupt = true;
		// mInterrupt is set before cancel(true) so onPostExecute will not call the listener,
		// whichever callback runs.
		cancel(true);
	}

	@Override
	protected void onCancelled()
	{
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result)
	{
		mInterrupt = true;
		super.onCancelled(result);
	}
	
	public interface ICityListListener 
	{
		public void onResult(boolean result, String city, String error);
	}

}
