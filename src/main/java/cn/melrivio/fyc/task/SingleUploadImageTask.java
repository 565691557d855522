/*
 * Uploads one photo file through UploadPhotoUtils.UploadPhoto while a loading dialog is shown. On
 * success it deletes the local file and passes the returned string to the listener as the image
 * URL. onPreExecute builds and shows the dialog, doInBackground runs the upload and checks, and
 * onPostExecute dismisses the dialog and calls ISingleUploadImageListener unless mInterrupt is
 * set. mInterrupt is set by either onCancelled overload or by the dialog's cancel listener.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.util.UploadPhotoUtils;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import java.io.File;

import org.json.JSONException;

/**
 * 上传照片
 */
public class SingleUploadImageTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private ISingleUploadImageListener mISingleUploadImagelistener = null;
	private String mError = "";
	/**
	 * 当前用户是否取消获取数据
	 */
	private boolean mInterrupt = false;
	private Dialog mProgressDlg = null;
	private String mPath = "";
	/**
	 * Null until an upload succeeds without interruption; it holds the raw reply string from the
	 * upload.
	 */
	private String mResultUrl;

	public SingleUploadImageTask(Context c, String path,
			ISingleUploadImageListener listener) {
		mContext = c;
		mPath = path;
		mISingleUploadImagelistener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		mError = "";
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		String jsonStr = "";
		try {
			// Both the empty-reply and "timeout" checks sit inside the try, so every failure path
			// returns before the file is deleted.
			jsonStr = UploadPhotoUtils.UploadPhoto(mContext, mPath);
			if (TextUtils.isEmpty(jsonStr)) {
				mError = mContext.getString(R.string.upload_image_failed);
				return false;
			}
			if (jsonStr.equals("timeout")) {
				mError = mContext.getString(R.string.publish_photo_up);
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mError = mContext.getString(R.string.upload_image_failed);
			return false;
		} catch (FycException e) {
			mError = e.getMessage();
			return false;
		}
		// When interrupted, the file is kept and mResultUrl stays null, but the method still
		// returns true; onPostExecute then skips the listener.
		if (!mInterrupt) {
			try {
				File f = new File(mPath);
				// File.delete reports failure by returning false, which is ignored; the catch only
				// logs unexpected exceptions.
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mResultUrl = jsonStr;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dismissProgressDlg();
		if (!mInterrupt) {
			if (mISingleUploadImagelistener != null) {
				mISingleUploadImagelistener.onResult(result,mResultUrl, mError);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String msg = mContext.getString(R.string.image_publishing);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, msg);
		// Because Back and outside touches cannot cancel the dialog, the listener below runs only
		// if the dialog is cancelled from code.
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
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled();
	}

	/**
	 * Both cancellation overloads dismiss the dialog and set the flag, so no listener call follows
	 * a cancel.
	 */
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

	/**
	 * 图片发布后回调函数
	 */
	public interface ISingleUploadImageListener {
		/**
		 * 图片发布后回调函数
		 * 
		 * @param result 是否成功
		 * @param path 当发布成功后，的图片path
		 * @param error 当失败时的错误信息
		 */
		void onResult(boolean result, String path, String error);
	}
}
