/*
 * Keeps a static reference to the Application and sets up the two databases and the image loader
 * once, when the process starts and before any activity runs; getApplication returns null until
 * then.
 */
package cn.melrivio.fyc.activity;

import android.app.Application;

import cn.melrivio.fyc.db.ExtendsDataBase;
import cn.melrivio.fyc.db.FycDatabaseHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FycApplication extends Application {

	private static FycApplication mApplication;

	public static FycApplication getApplication() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		// 本地数据库、扩展数据库（车型等）、图片加载
		FycDatabaseHelper.initDatabase(this);
		ExtendsDataBase.initPhoneDb(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
