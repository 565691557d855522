/*
 * Lazily creates one shared ExtendsDbManager; the context argument is not used and the class holds
 * no state.
 */
package cn.melrivio.fyc.buss;

import android.content.Context;

/**
 * 扩展数据库操作类
 */
public class ExtendsDbManager {

	private static ExtendsDbManager mInstance = null;

	public static ExtendsDbManager getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new ExtendsDbManager();
		}

		return mInstance;
	}

}
