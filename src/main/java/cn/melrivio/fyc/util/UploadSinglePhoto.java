/*
 * Sends one local image file, base64-encoded in the form field pic, to a URL the caller gives, and
 * returns the server's raw reply. UploadSingle checks the path and calls uploadImg, which builds
 * the fields with getBytesFromFile, posts them through HttpToolkit and then deletes the local
 * file. The reply is not parsed here.
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 上传识别图片辅助类
 */
public class UploadSinglePhoto {

	/*
	 * 上传识别图片
	 */
	public static String UploadSingle(Context context, String filePath,
                                      String uploadUrl, String ISVin) throws JSONException, FycException {

		System.out.println(">>>输出识别图片上传地址：" + uploadUrl);

		File file = new File(filePath);

		// A missing path or a directory throws before anything is read or sent.
		if (!file.exists() || !file.isFile()) {
			throw new FycException(
					context.getString(R.string.upload_image_unexist));
		}

		return uploadImg(context, file, file.getName(), uploadUrl, ISVin);
	}

	/*
	 * 上传识别图片文件至指定地址，上传后删除本地文件，返回服务器结果
	 */
	public static String uploadImg(Context context, File uploadFile,
                                    String fileName, String uploadUrl, String ISVin)
			throws FycException, JSONException {

		String result = "";

		List<NameValuePair> params = new ArrayList<NameValuePair>();//http请求参数集合	
		
		// getBytesFromFile returns null for a missing or unreadable file, and that null becomes
		// the pic value.
		params.add(new BasicNameValuePair("pic", getBytesFromFile(uploadFile)));//需要上传的base64字节流
		// ISVin must not be null; only the exact string "1" adds the vin field.
		if (ISVin.equals("1")) {//是否加添加VIN码参数
			params.add(new BasicNameValuePair("vin", "ckb"));
		}
		HttpToolkit http = new HttpToolkit(context, uploadUrl);
		result = http.doPost(params);

		Log.i("UploadPhotoUtils", "upload photo result:" + result);

		// The file is deleted after the post whatever the result, including a timeout, so the same
		// path cannot be uploaded again.
		if (uploadFile.exists())
			uploadFile.delete();

		// Every branch returns result unchanged, so callers get "" or "timeout" as plain strings
		// and must interpret them.
		if (TextUtils.isEmpty(result)) {
			return result;
		} else if (result.equals("timeout")) {
			return "timeout";
		}

		return result;
	}

	/**
	 * 将file转换成base64字节流
	 * 
	 * @param file
	 * @return
	 */
	public static String getBytesFromFile(File file) {
		// A missing file returns null without reading.
		if (file.exists()) {
			FileInputStream inputStream;
			byte[] buffer = null;
			try {
				inputStream = new FileInputStream(file);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int len = 0;
				// Copies the file in 1024-byte chunks until read returns -1, so the whole file
				// ends up in memory.
				while ((len = inputStream.read(buff)) != -1) {
					byteArrayOutputStream.write(buff, 0, len);
				}
				// 关闭输入流和输出流
				inputStream.close();
				byteArrayOutputStream.close();
				// 得到上传的数组流
				buffer = byteArrayOutputStream.toByteArray();
			} catch (IOException e) {
				// Any read error returns null, the same as a missing file.
				return null;
			}
			// Base64.DEFAULT inserts line breaks into the encoded text, so the server receives
			// wrapped base64.
			String swm = new String(Base64.encodeToString(buffer, Base64.DEFAULT));
			System.out.println(">>>输出图片上传数据流：" + swm);
			return swm;
		}

		return null;
	}
}
