/*
 * Reads one page of locally stored drafts through DraftManager off the UI thread and delivers it
 * to IResultListener. doInBackground asks for LIMIT_COUNT entries starting at mOffset. The boolean
 * result only reflects whether the task was cancelled, and mError stays empty on every path.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.util.Log;

import java.util.ArrayList;

public class GetDraftListTask extends AsyncTask<Void, Void, Boolean>
{
	private String mError = "";
	private int mOffset = 0;
	private boolean mInterrupt = false;
	private Context context = null;
	private IResultListener mResultListener = null;
	private ArrayList<DetectionResult> mDataList = null;

	/**
	 * Number of drafts requested per call, passed to DraftManager together with mOffset.
	 */
	public static final int LIMIT_COUNT = 30;

	public GetDraftListTask(Context context, int offset, IResultListener listener)
	{
		this.context = context;
		mOffset = offset;
		mResultListener = listener;
		mInterrupt = false;
		mDataList = new ArrayList<>();
	}

	@Override
	protected Boolean doInBackground(Void... arg0)
	{
		mError = "";
		mDataList = DraftManager.getInstance().getDraftList(mOffset, LIMIT_COUNT, context);
		// The result is true unless a cancellation callback set mInterrupt while the query ran.
		return !mInterrupt;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		Log.i("HttpToolkit", "GetDraftListTask");
		if (!mInterrupt && mResultListener != null)
			mResultListener.onResult(result, mDataList, mError);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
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

	public interface IResultListener
	{
		public void onResult(boolean result, ArrayList<DetectionResult> departments, String error);
	}
}
