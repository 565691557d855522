/*
 * Sends HTTP GET, form POST and multipart upload requests, and parses the JSON replies that come
 * back. Most calls first get an api token through getApiToken. That method reuses a token cached
 * in ConfigHelper for up to 30 days, or else fetches one with GetApiTokenFromServer, parses it
 * with ParseResponoseData and stores it with its fetch time. PendingUrl then appends the time,
 * key, token, app tag, device id and passport to the request URL. Most network and status failures
 * come back as the sentinel strings TIMEOUT or APITOKEN_INVALIDITY rather than as exceptions, so
 * callers must compare against these before treating a result as a response body. newDoPost and
 * newdoGet skip the token and URL signing entirely.
 */
package cn.melrivio.fyc.http;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.melrivio.fyc.activity.FycApplication;
import cn.melrivio.fyc.activity.UserLoginActivity;
import cn.melrivio.fyc.buss.UserManager;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.User;
import cn.melrivio.fyc.util.CloseActivityClass;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.MD5;
import cn.melrivio.fyc.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpToolkit {

	/**
	 * Returned in place of a body for network errors, non-200 statuses (except in the GET methods,
	 * which return an empty string) and token fetches that hit either; callers test it with
	 * equals.
	 */
	public static final String TIMEOUT = "timeout";

	/**
	 * Returned when no token is available: an empty token, or in doGet any exception thrown while
	 * getting one.
	 */
	public static final String APITOKEN_INVALIDITY = "apitoken_invalidity";

	/**
	 * Base URL without signing parameters; PendingUrl builds the signed copy for each request, so
	 * this field is never modified.
	 */
	private String mUrl = "";
	private Context mContext = null;

	public HttpToolkit(Context context, String url) {
		mUrl = url;
		mContext = context;
	}

	/**
	 * 同步数据
	 */
	public String doGet() {
		// Default connection timeout of 10000 ms, i.e. 10 seconds.
		return doGet(10000);
	}

	/**
	 * 同步数据
	 */
	public String doGet(int timeout) {
		// Stays empty on a non-200 status, so doGet reports a bad status as "" but an exception as
		// TIMEOUT.
		String mResultString = "";
		String api_token = "";

		// A FycException from the token parse is swallowed here and mapped to APITOKEN_INVALIDITY,
		// whereas doPost lets it propagate.
		try {
			api_token = getApiToken();
		} catch (Exception e) {
			e.printStackTrace();
			return APITOKEN_INVALIDITY;
		}

		if (TextUtils.isEmpty(api_token)) {
			return APITOKEN_INVALIDITY;
		}

		if (api_token.equals(TIMEOUT)) {
			return TIMEOUT;
		}

		String url = PendingUrl(mContext, mUrl, api_token);

		BufferedReader reader = null;
		try {
			// Logs the base URL, not the signed one built above.
			Log.i("HttpToolkit", "do get url:" + mUrl);
			HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
			// Only the connection timeout is set here; no socket timeout is set in this method.
			client.getParams().setParameter("http.connection.timeout", timeout);
			HttpGet method = new HttpGet();
			URI uri = new URI(url);
			method.setURI(uri);
			HttpResponse response = (HttpResponse) client.execute(method);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return mResultString;

			InputStream is = response.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sb = new StringBuffer("");
			String line;
			// The separator is appended after every line, the last one included, so a body "a"
			// followed by "b" comes back as "a\nb\n" where the separator is "\n".
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}
			mResultString = sb.toString();

			reader.close();
			Log.i("HttpToolkit", "do get url:" + mUrl);
		} catch (SocketException e) {
			e.printStackTrace();
			return TIMEOUT;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return TIMEOUT;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			return TIMEOUT;
		} finally {
			// Closes the reader if the try block exited early; BufferedReader ignores a second
			// close after the one above.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mResultString;
	}

	/**
	 * 同步数据（基于POST方法）
	 */
	public String doPost(List<? extends NameValuePair> formparams) throws FycException {
		return doPost(formparams, 10000);
	}

	private static String PendingUrl(Context context, String url, String api_token) {
		String purl = "";

		if (TextUtils.isEmpty(url)) {
			return purl;
		}

		StringBuilder postUrl = new StringBuilder();
		postUrl.append(url);

		// Seconds since the epoch, not milliseconds.
		long time = System.currentTimeMillis() / 1000;
		if (url.contains("?")) {
			postUrl.append("&_api_time=");
			postUrl.append(time);
		} else {
			postUrl.append("?_api_time=");
			postUrl.append(time);
		}
		postUrl.append("&_api_key=");
		postUrl.append("YOUR_API_KEY");
		postUrl.append("&_api_token=");
		postUrl.append(api_token);
		postUrl.append("&_api_app=");
		postUrl.append("bc");
		String deviceId = Utils.getDeviceIMEI(context);
		if (!TextUtils.isEmpty(deviceId)) {
			postUrl.append("&device_id=");
			postUrl.append(deviceId);
		}

		// Skips the stored passport when the caller's URL already carries one, so the parameter is
		// not duplicated.
		if (!url.contains("_api_passport")) {
			ConfigHelper configHelper = ConfigHelper.getInstance(context);
			String passport = configHelper.loadKey(ConfigHelper.CONFIG_KEY_PASSPORT);
			if (!TextUtils.isEmpty(passport)) {
				postUrl.append("&_api_passport=");
				postUrl.append(passport);
			}
		}

		purl = postUrl.toString();
		return purl;
	}

	/**
	 * 获取api_token
	 */
	public String getApiToken() throws FycException {
		// Returns the cached token, a freshly fetched one, TIMEOUT, or "" when the server reply
		// was empty. Any FycException from parsing is rethrown.
		String api_token = "";

		// Besides answering, this call clears the stored token and its time when they are stale.
		boolean isValidity = CheckApiTokenValidity(mContext);
		ConfigHelper configHelper = ConfigHelper.getInstance(mContext);
		if (isValidity) {
			api_token = configHelper.loadKey(ConfigHelper.CONFIG_KEY_API_TOKEN);
		} else {
			String responseData = GetApiTokenFromServer(mContext);
			// An empty reply leaves api_token as "", which the request methods turn into
			// APITOKEN_INVALIDITY.
			if (!TextUtils.isEmpty(responseData)) {
				if (responseData.equals(TIMEOUT)) {
					api_token = TIMEOUT;
				} else {
					try {
						api_token = ParseResponoseData(responseData);

						// Only a non-empty token is stored; saving the current time in
						// milliseconds restarts its 30-day window.
						if (!TextUtils.isEmpty(api_token)) {
							configHelper.saveKey(ConfigHelper.CONFIG_KEY_API_TOKEN,
									api_token);
							configHelper.saveLongKey(ConfigHelper.CONFIG_KEY_API_TOKEN_TIME,
									System.currentTimeMillis());
						}
					} catch (FycException e) {
						e.printStackTrace();
						throw e;
					}
				}
			}
		}

		return api_token;
	}

	/**
	 * 检查api_token的有效性
	 */
	public static boolean CheckApiTokenValidity(Context context) {
		// The token counts as valid when it is non-empty and was saved at most 30 days ago:
		// 30*24*60*60*1000 = 2,592,000,000 ms. The 30L literal keeps this in long arithmetic,
		// since it exceeds the int maximum of 2,147,483,647. A missing time defaults to 0, so the
		// elapsed time equals the current epoch milliseconds and the token is invalid. A saved
		// time later than the clock gives a negative difference and counts as valid.
		boolean isValidity = false;
		ConfigHelper configHelper = ConfigHelper.getInstance(context);
		String apiToken = configHelper.loadKey(ConfigHelper.CONFIG_KEY_API_TOKEN);
		long expangeTime = configHelper.loadLongKey(ConfigHelper.CONFIG_KEY_API_TOKEN_TIME, 0);
		if (!TextUtils.isEmpty(apiToken)) {
			if (expangeTime >= 0 && System.currentTimeMillis() - expangeTime <= 30L * 24 * 60 * 60 * 1000) {
				isValidity = true;
			}
		}

		// Removing both keys forces the next getApiToken call to fetch a new token from the
		// server.
		if (!isValidity) {
			configHelper.removeKey(ConfigHelper.CONFIG_KEY_API_TOKEN);
			configHelper.removeKey(ConfigHelper.CONFIG_KEY_API_TOKEN_TIME);
		}

		return isValidity;

	}

	/**
	 * 同步数据（基于POST方法）
	 */
	public String doPost(List<? extends NameValuePair> formparams, int timeout)
			throws FycException {
		// Unlike doGet, this lets a FycException from getApiToken propagate, sets both connection
		// and socket timeouts, and maps a non-200 status to TIMEOUT.
		String mResultString;
		String api_token = getApiToken();
		if (TextUtils.isEmpty(api_token)) {
			return APITOKEN_INVALIDITY;
		}

		if (api_token.equals(TIMEOUT)) {
			return TIMEOUT;
		}

		String url = PendingUrl(mContext, mUrl, api_token);

		HttpPost method = new HttpPost(url);
		Log.i("HttpToolkit", "do post url:" + mUrl);

		// http之post请求
		try {
			// Form parameters are sent URL-encoded as UTF-8 in the body, while the signing
			// parameters travel in the query string.
			method.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));

			try {
				// 基于post请求
				HttpResponse response = null;
				HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
				httpClient.getParams().setParameter(
						"http.connection.timeout", timeout);
				httpClient.getParams().setParameter("http.socket.timeout",
						timeout);
				response = httpClient.execute(method);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					mResultString = EntityUtils.toString(response.getEntity());
				} else {
					mResultString = TIMEOUT;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mResultString = TIMEOUT;
			} catch (IOException e) {
				e.printStackTrace();
				mResultString = TIMEOUT;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mResultString = TIMEOUT;
		}

		return mResultString;
	}

	/**
	 * Requests a new token with an empty POST body and every parameter in the query. It uses
	 * 30-second connection and socket timeouts, and returns the raw body on status 200 or TIMEOUT
	 * otherwise.
	 */
	public static String GetApiTokenFromServer(Context context) {
		String result = TIMEOUT;
		StringBuilder postUrl = new StringBuilder();
		postUrl.append(RequestUrl.API_TOKEN);
		long time = System.currentTimeMillis() / 1000;
		postUrl.append("?_api_time=");
		postUrl.append(time);
		postUrl.append("&_api_key=");
		postUrl.append("YOUR_API_KEY");
		postUrl.append("&_api_secret=");

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("YOUR_API_SECRET");
		stringBuilder.append(time);
		String stringParam = stringBuilder.toString();
		// The signature is the MD5 of the secret followed by the time in seconds, e.g. time 1000
		// hashes the secret plus "1000". It therefore changes every second and has to match the
		// _api_time sent with it.
		String apiSecret = MD5.getMD5(stringParam);
		postUrl.append(apiSecret);

		String deviceId = Utils.getDeviceIMEI(context);
		if (!TextUtils.isEmpty(deviceId)) {
			postUrl.append("&device_id=");
			postUrl.append(deviceId);
		}

		String urlRequest = postUrl.toString();
		HttpPost method = new HttpPost(urlRequest);
		Log.i("<<GetSB>>", RequestUrl.API_TOKEN);

		// http之post请求
		try {
			HttpResponse httpResponse = null;
			HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 30000);
			httpClient.getParams().setParameter("http.socket.timeout", 30000);
			httpResponse = httpClient.execute(method);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				result = TIMEOUT;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = TIMEOUT;
		} catch (IOException e) {
			e.printStackTrace();
			result = TIMEOUT;
		}

		return result;
	}

	/**
	 * Expects a JSON object with keys errorCode, errorMessge (spelled that way) and data. All
	 * three are read before the code is checked, so a reply missing any of them becomes a
	 * FycException wrapping the JSONException. A code above 0 throws FycException with the code
	 * and message; 0 or a negative code returns data.
	 */
	public static String ParseResponoseData(String responseData)
			throws FycException {
		String data = "";
		JSONObject o;
		try {
			o = new JSONObject(responseData);
			int errorCode = o.getInt("errorCode");
			String errorMessage = o.getString("errorMessge");
			data = o.getString("data");
			if (errorCode > 0) {
				// Code 9 also clears the cached token and its time, so the next request fetches a
				// new token.
				if (errorCode == 9) {
					FycApplication application = FycApplication.getApplication();
					if (application != null) {
						// 如果api_token过期了，则移除
						ConfigHelper configHelper = ConfigHelper.getInstance(application);
						configHelper.removeKey(ConfigHelper.CONFIG_KEY_API_TOKEN);
						configHelper.removeKey(ConfigHelper.CONFIG_KEY_API_TOKEN_TIME);
					}
				}
				throw new FycException(errorCode, errorMessage);
			}

		} catch (JSONException e) {
			FycException fycException = new FycException(e);
			throw fycException;
		}

		return data;
	}

	/**
	 * Parses the other reply shape, with keys code, msg and data, where only a negative code
	 * throws; this is the opposite sign rule from ParseResponoseData. A null responseData throws
	 * NullPointerException from isEmpty rather than FycException.
	 */
	public static String newParseResponoseData(String responseData, final Context context)
			throws FycException {
		JSONObject o;
		try {
			if (!responseData.isEmpty()) {
				// 判断用户是否已被屏蔽，若是则重新登录
				if (responseData.indexOf("errorMessge") != -1) {
					try {
						o = new JSONObject(responseData);
						if (o.getString("errorMessge").equals("用户已屏蔽")) {
							// 清除登录用户信息
							GlobalInfo.logout(context);

							// 发送广播
							Intent intent = new Intent();
							// Notifies any receivers registered for "action_logout" that the user
							// was logged out.
							intent.setAction("action_logout");
							context.sendBroadcast(intent);

							// 跳转登录界面
							Intent intent1 = new Intent(context, UserLoginActivity.class);

							// 携带查询的已登录用户信息
							List<User> infos = new ArrayList<User>();
							// The stored user list is handed to the login screen in the Bundle
							// under "UsersInfo".
							UserManager userManager = UserManager.getInstance();
							infos = userManager.getUsersInfo();
							Bundle bundle = new Bundle();
							bundle.putSerializable("UsersInfo",
									(Serializable) infos);
							// Tells the login screen not to log in again automatically.
							bundle.putBoolean("autologin_tag", false);
							intent1.putExtras(bundle);
							context.startActivity(intent1);
							// Posting to the main looper makes the activity-closing step run on
							// the UI thread whatever thread called this.
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {// 将有关窗口全部关闭

										@Override
										public void run() {
											CloseActivityClass.getInstance().exitAllActivity(context);
										}
									});
							// This exception is not a JSONException, so it passes the inner catch
							// and reaches the caller.
							throw new FycException(o.getString("errorMessge"));
						}
					} catch (JSONException e) {
						// Malformed JSON here is only logged; the full parse below then fails
						// again and throws FycException.
						e.printStackTrace();
					}
				}
			}

			o = new JSONObject(responseData);
			int errorCode = o.getInt("code");
			String errorMessage = o.getString("msg");
			String data = o.getString("data");
			if (errorCode < 0) {
				throw new FycException(errorCode, errorMessage);
			}
			return data;
		} catch (JSONException e) {
			FycException fycException = new FycException(e);
			throw fycException;
		}
	}

	/**
	 * Signs the URL the same way as doPost, but sends through a plain DefaultHttpClient. A null
	 * entity still triggers the token lookup first and then returns TIMEOUT.
	 */
	public String uploadMultipartEntity(MultipartEntity entity, int timeout)
			throws FycException {
		String mResultString;
		String api_token = getApiToken();
		if (TextUtils.isEmpty(api_token)) {
			return APITOKEN_INVALIDITY;
		}

		if (api_token.equals(TIMEOUT)) {
			return TIMEOUT;
		}

		String url = PendingUrl(mContext, mUrl, api_token);

		HttpPost method = new HttpPost(url);
		if (entity != null) {
			// http之post请求
			try {
				// 基于post请求
				HttpResponse response = null;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				method.setEntity(entity);
				httpClient.getParams().setParameter(
						"http.connection.timeout", timeout);
				httpClient.getParams().setParameter("http.socket.timeout",
						timeout);
				response = httpClient.execute(method);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					mResultString = EntityUtils.toString(response.getEntity());
				} else {
					mResultString = TIMEOUT;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mResultString = TIMEOUT;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mResultString = TIMEOUT;
			} catch (IOException e) {
				e.printStackTrace();
				mResultString = TIMEOUT;
			}
		} else {
			mResultString = TIMEOUT;
		}
		return mResultString;
	}

	/**
	 * Posts to the base URL as given, with no token lookup and no signing, using 30-second
	 * timeouts; a non-200 status gives TIMEOUT.
	 */
	public String newDoPost(List<? extends NameValuePair> formparams) throws FycException {
		String mResultString;
		HttpPost method = new HttpPost(mUrl);
		Log.i("HttpToolkit", "do post url:" + mUrl);

		// http之post请求
		try {
			method.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));

			try {
				// 基于post请求
				HttpResponse response = null;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 30000);
				httpClient.getParams().setParameter("http.socket.timeout", 30000);
				response = httpClient.execute(method);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					mResultString = EntityUtils.toString(response.getEntity());
				} else {
					mResultString = TIMEOUT;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mResultString = TIMEOUT;
			} catch (IOException e) {
				e.printStackTrace();
				mResultString = TIMEOUT;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mResultString = TIMEOUT;
		}

		return mResultString;
	}

	/**
	 * Returns "" for a null bitmap. Otherwise it encodes the bitmap as JPEG at quality 75 and
	 * sends it as part "file", together with part "category" set to "ckb".
	 */
	public String uploadImage(Bitmap bitmap, final String filename, int timeout)
			throws FycException {
		if (null == bitmap)
			return "";

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
		byte[] data = bos.toByteArray();
		ByteArrayBody fileBody = new ByteArrayBody(data, filename);
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entity.addPart("category", new StringBody("ckb"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.addPart("file", fileBody);
		// The bitmap is recycled once its bytes are copied, so the caller must not draw or reuse
		// it after this call.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return uploadMultipartEntity(entity, timeout);
	}

	/**
	 * Returns "" for a null file. The uploaded part name is the file's own name plus ".jpg", e.g.
	 * "photo" becomes "photo.jpg", with content type image/jpeg.
	 */
	public String uploadImage(File file, final String filename, int timeout)
			throws FycException {
		if (null == file)
			return "";

		MultipartEntity entity = new MultipartEntity();
		FileBody fileBody = new FileBody(file, file.getName() + ".jpg",
				"image/jpeg", "utf-8");
		try {
			entity.addPart("category", new StringBody("ckb"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.addPart("file", fileBody);
		return uploadMultipartEntity(entity, timeout);
	}

	/**
	 * Fetches the base URL without a token, using a 30-second connection timeout. Like doGet, it
	 * returns "" on a non-200 status and TIMEOUT on any exception.
	 */
	public String newdoGet() {
		String mResultString = "";
		// The local copy shadows the field, so the space replacement below never changes the
		// stored URL.
		String mUrl = this.mUrl;
		BufferedReader reader = null;
		try {
			HttpClient client = new DefaultHttpClient();
			Log.i("HttpToolkit", "do get url:" + mUrl);
			client.getParams().setParameter("http.connection.timeout", 30000);
			HttpGet method = new HttpGet();
			// Only spaces are escaped, e.g. "a b" becomes "a%20b"; any other character that URI
			// rejects throws URISyntaxException, which is returned as TIMEOUT.
			mUrl = mUrl.replaceAll(" ", "%20");
			URI uri = new URI(mUrl);
			method.setURI(uri);
			HttpResponse response = (HttpResponse) client.execute(method);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return mResultString;

			InputStream is = response.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sb = new StringBuffer("");
			String line;
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}
			mResultString = sb.toString();

			reader.close();
			Log.i("HttpToolkit", "do get url:" + mUrl);
		} catch (SocketException e) {
			e.printStackTrace();
			return TIMEOUT;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return TIMEOUT;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			return TIMEOUT;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mResultString;
	}

}
