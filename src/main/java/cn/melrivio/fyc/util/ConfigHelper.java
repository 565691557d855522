/*
 * Stores app settings in one private SharedPreferences file through a single shared instance, with
 * typed load and save helpers keyed by the public string constants. getInstance creates the
 * instance on its first call from the application context, so any context passed later is ignored.
 * Every write goes through the one editor created in the constructor and calls commit before
 * returning, so the value is on disk when the call ends. Reads fall back to "" or to the default
 * the caller supplies when a key is absent.
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigHelper {
	public final static boolean FIX = true;
	
	public static String CITY = "cityid";
	public static String CONFIG_TYPE = "type";
	public static String LOG_OUT_TIME = "logouttime";
	public static String USER_AGREEMENT = "user_agreement";
	public static String CONFIG_PHONE = "user_phone";
	public static String CONFIG_CAR_FROM_ADVISER_ID = "car_from_adviser_id_";
	public static String CONFIG_CAR_FROM_CITY_ID = "car_from_city_id_";
	public static String CONFIG_CAR_FROM_CITY_NAME = "car_from_city_name_";
	public static String CONFIG_CAR_FROM_DEPT_ID = "car_from_dept_id_";
	public static String CONFIG_CAR_FROM_DEPT_NAME = "car_from_dept_name_";
	public static String CONFIG_CAR_FROM_ALL = "car_from_all_";
	
	public static String CONFIG_START_LOGIN_TIME = "start_login_time";
	public static String CONFIG_KEY_PASSPORT = "passport";
	public static String CONFIG_KEY_API_TOKEN = "api_token";
	public static String CONFIG_KEY_API_TOKEN_TIME = "api_token_time";
	public static String CONFIG_KEY_IS_FIRST_RUN = "is_first_run";
	public static String CONFIG_KEY_LAST_DELETE_CACHE_TIME = "last_delete_cache_time";
	public static String CONFIG_KEY_USER_ID = "user_id";
	public static String CONFIG_KEY_IMEI = "imei";
	public static String CONFIG_POSITION = "position";
	
	/*自动登录和任务更新提示*/
	public static String CONFIG_KEY_REMEMBER_PASSWORD = "remember_password";
	public static String CONFIG_KEY_AUTO_LOGIN = "auto_login";	
	public static String CONFIG_KEY_AUTOLOGIN_TAG = "autologin_tag";	
	public static String CONFIG_UPGRADE_VERSION = "upgrade_version";
	public static String CONFIG_UPGRADE_URL = "upgrade_url";
	public static String CONFIG_UPGRADE_MSG = "upgrade_msg";
	public static String CONFIG_UPGRADE_TYPE = "upgrade_type";
	public static String CONFIG_KEY_USER_REAL_NAME = "real_name";
	public static String CONFIG_KEY_USER_PROVINCE_ID = "user_province_id";
	public static String CONFIG_KEY_USER_CITY_ID = "user_city_id";
	public static String CONFIG_KEY_PIDS = "pids";
	
	/**
	 * Upgrade type codes are kept as strings, so compare them with equals, not as numbers.
	 */
	public static String UPGRADE_COMPLETE = "2";
	public static String UPGRADE_INCREMENTAL = "1";

	protected SharedPreferences mSettings;
	protected SharedPreferences.Editor mEditor;
	private static ConfigHelper mInstance;
	/**
	 * Name of the preferences file; changing it leaves values saved under the old name
	 * unreachable.
	 */
	private static String PREF_NAME = "CkbConfig";
	private Context mContext;

	/**
	 * Keeps the application context rather than the caller's context, so the long-lived instance
	 * does not hold on to an Activity.
	 */
	public static ConfigHelper getInstance(Context context) {
		if (null == mInstance)
			return mInstance = new ConfigHelper(context
					.getApplicationContext());
		else
			return mInstance;
	}

	/**
	 * True for a key saved with any of the typed save methods, whatever its type.
	 */
	public boolean contains(String key) {
		if (mSettings.contains(key))
			return true;

		return false;
	}

	/**
	 * A missing key returns "", the same as a saved empty string; use contains to tell the two
	 * apart.
	 */
	public String loadKey(String key) {
		return mSettings.getString(key, "");
	}

	public void saveKey(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public void removeKey(String key) {
		mEditor.remove(key);
		mEditor.commit();
	}

	/**
	 * Removes every key in this file, including login and token entries, not only the keys this
	 * class names.
	 */
	public void clearkeys() {
		mEditor.clear();
		mEditor.commit();
	}
	
	public boolean loadBooleanKey(String key, boolean defaultVal) {
		return mSettings.getBoolean(key, defaultVal);
	}

	public void saveBooleanKey(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}
	
	public int loadIntKey(String key, int defaultVal) {
		return mSettings.getInt(key, defaultVal);
	}

	public void saveIntKey(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}
	
	public long loadLongKey(String key, long defaultVal) {
		return mSettings.getLong(key, defaultVal);
	}

	public void saveLongKey(String key, long value) {
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public void saveDetection(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}
	
	/**
	 * The key must hold a numeric string saved earlier, for example "12345" becomes 12345L; a
	 * missing key reads as "", and Long.valueOf then throws NumberFormatException.
	 */
	public long loadLogOutTime(String key) {
		return Long.valueOf(mSettings.getString(key, ""));
	}
	
	public void saveLogOutTime(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}
	
	public String loadDetection(String key) {
		return mSettings.getString(key, "");
	}

	/**
	 * Opens the file with MODE_PRIVATE and creates one editor that all save, remove and clear
	 * calls share.
	 */
	private ConfigHelper(Context cx) {
		mContext = cx;
		mSettings = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		mEditor = mSettings.edit();
	}
}
