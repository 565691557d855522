/*
 * Uploads a photo to the image host and turns the server reply into a full image URL. The file and
 * bitmap overloads of UploadPhoto check that the image exists and then share uploadImg, which
 * sends it through HttpToolkit and reads a JSON reply. UploadPhotoContent instead posts base64
 * text as form fields and reads the URL from the data returned by HttpToolkit.ParseResponoseData.
 * Callers must handle thrown FycException and JSONException, and from uploadImg also the plain
 * return values "" and "timeout".
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片上传工具类
 */
public class UploadPhotoUtils {

	/**
	 * 上传照片，成功后返回照片url
	 * 
	 * @param context
	 * @param filePath
	 *            存放在本地上传的照片
	 * @return
	 */
	public static String UploadPhoto(Context context, String filePath)
			throws JSONException, FycException {
		File file = new File(filePath);

		// A missing path or a directory is rejected before any network work.
		if (!file.exists() || !file.isFile()) {
			throw new FycException(
					context.getString(R.string.upload_image_unexist));
		}

		return uploadImg(context, file, file.getName());
	}

	/**
	 * 上传照片，成功后返回照片url
	 * 
	 * @param context
	 * @param bitmap
	 *            存放在本地上传的照片
	 * @return
	 */
	public static String UploadPhoto(Context context, Bitmap bitmap, String name)
			throws JSONException, FycException {
		// A recycled bitmap can no longer be encoded, so it is rejected the same way as null.
		if (null == bitmap || bitmap.isRecycled()) {
			throw new FycException(
					context.getString(R.string.upload_image_unexist));
		}

		return uploadImg(context, bitmap, name);
	}

	/*
	 * 上传File或Bitmap至服务器，成功后返回照片url
	 */
	public static String uploadImg(Context context, Object uploadFile,
			String fileName) throws FycException, JSONException {

		String fileurl = "";
		String result = "";

		// "car" becomes "car.jpg", but any dot counts, so "car.png" and "v1.0" are kept as given.
		// A null name throws NullPointerException here, so the bitmap overload needs a non-null
		// name.
		if (!fileName.contains(".")) {
			fileName = fileName + ".jpg";
		}

		// With no network the method returns the same "timeout" value a timed-out request gives,
		// without sending anything.
		if (!Utils.CheckNetworkConnection(context)) {
			return "timeout";
		}

		HttpToolkit http = new HttpToolkit(context, "http://app.imagehost.example/upload");
		// Only a Bitmap or a File is sent; any other object leaves result as "", which is returned
		// below.
		if (uploadFile instanceof Bitmap) {
			result = http.uploadImage((Bitmap) uploadFile, fileName,
					5000);
		} else if (uploadFile instanceof File) {
			result = http.uploadImage((File) uploadFile, fileName,
					5000);
		}

		Log.i("UploadPhotoUtils", "upload photo result:" + result);

		// Empty and "timeout" replies are returned to the caller instead of being thrown.
		if (TextUtils.isEmpty(result)) {
			return result;
		} else if (result.equals("timeout")) {
			return result;
		}

		try {
			// A reply that is not JSON throws JSONException out of the method, since only
			// FycException is caught here.
			JSONObject obj = new JSONObject(result);
			if (obj.has("error")) {
				// An error value of 0 means success; any other value throws with the server's text
				// field, which optString turns into "" when absent.
				if (obj.getInt("error") == 0) {
					if (obj.has("file_path")) {
						fileurl = obj.getString("file_path");
						// A relative path gets the host prefix, so "a/b.jpg" becomes the host
						// address plus "a/b.jpg"; a path already starting with it is kept.
						if (!fileurl.startsWith("http://img.imagehost.example/")) {
							fileurl = "http://img.imagehost.example/" + fileurl;
						}
					}
				} else {
					throw new FycException(obj.optString("text"));
				}
			} else {
				throw new FycException("没有返回图片的URL");
			}
		} catch (FycException e) {
			e.printStackTrace();
			throw e;
		}

		// Reached when error is 0 but file_path is missing or empty.
		if (TextUtils.isEmpty(fileurl)) {
			throw new FycException(
					context.getString(R.string.upload_image_failed));
		}

		return fileurl;
	}

	/**
	 * 上传照片的base64内容，成功后返回照片url
	 * 
	 * @param context
	 * @param content
	 *            照片的base64内容
	 * @param name
	 *            照片名称
	 * @return
	 */
	public static String UploadPhotoContent(Context context, String content,
			String name) throws JSONException, FycException {
		String response = "";
		if (TextUtils.isEmpty(content)) {
			throw new FycException(
					context.getString(R.string.upload_image_unexist));
		}

		// A missing name falls back to "photo", which is sent as "photo.jpg".
		if (TextUtils.isEmpty(name)) {
			name = "photo";
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// ".jpg" is always appended here, so a name of "car.png" is sent as "car.png.jpg".
		params.add(new BasicNameValuePair("name", name + ".jpg"));
		params.add(new BasicNameValuePair("content", content));

		HttpToolkit http = new HttpToolkit(context,
				"http://app.imagehost.example/upload");
		response = http.doPost(params);
		System.gc();

		Log.i("UploadPhotoUtils", "upload photo result:" + response);

		// Unlike uploadImg, the empty, "timeout" and "apitoken_invalidity" replies are turned into
		// exceptions with matching messages.
		if (TextUtils.isEmpty(response)) {
			throw new FycException(
					context.getString(R.string.upload_image_failed));
		} else if (response.equals("timeout")) {
			throw new FycException(context.getString(R.string.http_timeout));
		} else if (response.equals("apitoken_invalidity")) {
			throw new FycException(
					context.getString(R.string.http_request_apitoken_failed));
		}

		String data = "";
		try {
			data = HttpToolkit.ParseResponoseData(response);
		} catch (FycException e) {
			e.printStackTrace();
			throw e;
		}

		// An empty data part counts as a failed upload.
		if (TextUtils.isEmpty(data)) {
			throw new FycException(
					context.getString(R.string.upload_image_failed));
		}

		try {
			JSONObject obj = new JSONObject(data);
			// Expects data such as {"url":["x.jpg"]} and uses only the first element; an empty
			// array makes getString(0) throw JSONException.
			JSONArray arr = obj.getJSONArray("url");
			String fileurl = arr.getString(0);

			if (TextUtils.isEmpty(fileurl)) {
				throw new FycException(
						context.getString(R.string.upload_image_url_failed));
			}

			// The host prefix is added unconditionally here, unlike the check in uploadImg.
			return "http://img.imagehost.example/" + fileurl;

		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}

}
