/*
 * Uploads a list of local image files one at a time on a background thread and reports the
 * collected server results to a listener on the UI thread. onPreExecute optionally shows a
 * progress dialog. doInBackground checks the network, then for each path reads the file as Base64,
 * posts it with its name and parses the reply, stopping at the first failure and leaving a message
 * in mError. onPostExecute and both onCancelled variants close the dialog, and the listener is
 * called only when no cancellation has set mInterrupt.
 */
package cn.melrivio.fyc.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private String mError = "";
	private ArrayList<String> mFilePathList = null;//图片路径信息
	/**
	 * Filled in path order with one parsed data string per uploaded file. It stays null if the
	 * task fails before the loop starts, and keeps the entries gathered so far when a later file
	 * fails.
	 */
	private ArrayList<String> mUrlList = null;//返回的url
	
	private ProgressDialog mProgressDlg = null;
	private boolean mShowWaitingDlg = false;//是否显示正在上传的等待框
	private boolean mInterrupt = false; //异步任务被中断标志
	
	public interface IUploadResultListener{
		public void onResult(boolean success,ArrayList<String> result,String error);
	}
	
	private IUploadResultListener mUploadResultListener = null;
	
	/**
	 * Constructor
	 * @param context
	 * @param filePathList 待上传的图片路径
	 * @param showWaitingDlg 是否显示正在上传的等待框
	 * @param listener
	 */
	public UploadImageTask(Context context,ArrayList<String> filePathList,boolean showWaitingDlg,IUploadResultListener listener){
		mContext = context;
		mFilePathList = filePathList;
		mShowWaitingDlg = showWaitingDlg;
		mUploadResultListener = listener;
		mInterrupt = false;
		mProgressDlg = null;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		mError = "";
		String response = "";
		if(!Utils.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		
		// A null or empty list is reported as an error rather than as an empty success.
		if(mFilePathList==null || mFilePathList.size()<1){
			mError = mContext.getString(R.string.upload_image_none);
			return false;
		}
		
		mUrlList = new ArrayList<String>();
		for(int i=0,size=mFilePathList.size();i<size;i++){
			String imageFilePath = mFilePathList.get(i);
			File imageFile = new File(imageFilePath);
			//检查文件是否存在
			if(!imageFile.exists() || !imageFile.isFile()){
				mError = mContext.getString(R.string.upload_image_unexist);
				return false;
			}
			String url = "http://app.image-upload.example/upload";
			//组合请求体数据
			ArrayList<NameValuePair> requestBodyParams = new ArrayList<NameValuePair>();
			String imageName = imageFile.getName();
			requestBodyParams.add(new BasicNameValuePair("name",imageName));
			// The whole file is loaded into memory as Base64, so the request body is about four
			// bytes for every three bytes of image.
			String imageStr = Utils.LoadFileToBase64String(imageFilePath);
			requestBodyParams.add(new BasicNameValuePair("content",imageStr));
			
			HttpToolkit httptoolkit = new HttpToolkit(mContext, url);
			try {
				response = httptoolkit.doPost(requestBodyParams);
			} catch (FycException e) {
				e.printStackTrace();
				// A failed post is mapped to the same marker string the server check below uses,
				// so the user sees the token error message.
				response = "apitoken_invalidity";
			}
			// Once cancelled, the remaining files are skipped and the reply for the current one is
			// not checked.
			if(mInterrupt){
				break;
			}
			if(TextUtils.isEmpty(response)){
				mError = mContext.getString(R.string.upload_image_failed);
				return false;
			}else if(response.equals("timeout")){
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}else if(response.equals("apitoken_invalidity")){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}
			
			String dataJson = "";
			try {
				// The data part of the reply becomes this file's entry; a parse exception's own
				// message is passed on as the error text.
				dataJson = HttpToolkit.ParseResponoseData(response);
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				return false;
			}
			
			if(TextUtils.isEmpty(dataJson)){
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}
			mUrlList.add(dataJson);
		}
		
		
		return true;
	}
	@Override
	protected void onPostExecute(Boolean b) {
		dismissProgressDlg();
		// After a cancellation no result is delivered; otherwise b is false with mError set
		// whenever doInBackground stopped on an error.
		if(!mInterrupt) {
			if(mUploadResultListener != null) {
				mUploadResultListener.onResult(b,mUrlList, mError);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mShowWaitingDlg){
			String msg = mContext.getString(R.string.image_publishing);
			mProgressDlg = ProgressDialog.show(mContext, null, msg);
			// The back key can dismiss the dialog, but that alone does not cancel the task.
			mProgressDlg.setCancelable(true);
		}
		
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

	/**
	 * Does nothing when no dialog was shown because mShowWaitingDlg was false.
	 */
	private void dismissProgressDlg() {
		if(mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}
	
	
}
