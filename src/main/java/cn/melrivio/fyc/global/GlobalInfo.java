/*
 * Keeps process-wide static login state: a cached User and a public byte array. hasLogin trusts
 * the cached user only when its id, passport and real name are all non-empty; otherwise it
 * rebuilds the user from the three values saved through ConfigHelper, or clears it when any saved
 * value is empty. logout drops the cached user and removes only the saved passport key, leaving
 * the saved id and real name.
 */
package cn.melrivio.fyc.global;

import android.content.Context;
import android.text.TextUtils;

import cn.melrivio.fyc.model.User;
import cn.melrivio.fyc.util.ConfigHelper;

public class GlobalInfo {

	public static byte[] supportedDyPid = {};

	private static User currentUser = null;

	/**
	 * Assigns a fresh zero-length array, so holders of the old reference keep its contents.
	 */
	public static void EmptySupportedDyPid() {
		supportedDyPid = new byte[0];
	}

	public static void initCurrentUser(User user) {
		GlobalInfo.currentUser = user;
	}

	public static User getCurrentUser() {
		return GlobalInfo.currentUser;
	}

	public static boolean hasLogin(Context context) {
		// Stays true without reading the config when the cached user is already complete.
		boolean bRet = true;
		if (currentUser == null || TextUtils.isEmpty(currentUser.getUserId())
				|| TextUtils.isEmpty(currentUser.getPassport())
				|| TextUtils.isEmpty(currentUser.getRealName())) {
            // Try to restore the user from the saved configuration
            String userId, passport, realName;
            ConfigHelper ch = ConfigHelper.getInstance(context);
            userId = ch.loadKey(ConfigHelper.CONFIG_KEY_USER_ID);
            passport = ch.loadKey(ConfigHelper.CONFIG_KEY_PASSPORT);
            realName = ch.loadKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME);
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(passport)
                    && !TextUtils.isEmpty(realName)) {
                // A new User is built instead of patching the old one, so any other fields it held
                // are lost.
                currentUser = new User();
                currentUser.setUserId(userId);
                currentUser.setPassport(passport);
                currentUser.setRealName(realName);
            } else {
                GlobalInfo.currentUser = null;
                bRet = false;
            }
        }
		return bRet;
	}

	public static String getUserRealName(){
		// Yields an empty string both when no user is cached and when its real name is null, so
		// callers never get null.
		String ret = "";
		if(currentUser != null){
			ret = currentUser.getRealName();
			if(ret == null){
				ret = "";
			}
		}
		return ret;
	}

	public static void logout(Context context) {
		currentUser = null;
		ConfigHelper ch = ConfigHelper.getInstance(context);
		ch.removeKey(ConfigHelper.CONFIG_KEY_PASSPORT);
	}
}
