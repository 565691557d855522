/*
 * Installs a prebuilt SQLite car database from the app's raw resources into the internal files
 * directory and hands out one shared open connection to it. initPhoneDb stores the Context and
 * runs createPhoneDB, which deletes a file under an older name and copies the resource only when
 * the target is missing or its MD5 differs from the expected digest, so later launches reuse the
 * copy. getInstance opens the file lazily on first use, so initPhoneDb must run first because
 * every path is built from the stored Context.
 */
package cn.melrivio.fyc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * 读取raw资源中数据库，校验一致时下次调用不再复制
 */

public class ExtendsDataBase {

	private static ExtendsDataBase _instance = null;

	

	private static Context context;

	/**
	 * Static and shared by all instances; the constructor overwrites it, which is how getExtendsDB
	 * reopens a closed connection.
	 */
	private static SQLiteDatabase mDb;

	private final static String DATABASE_NAME_OLD = "car_type_new.db";

	private final static String DATABASE_NAME_NEW = "car_type.db";

	private final static String DATABASE_MD5 = "ac8d833f9dd8a1cc553a4f5df285f657";

	private static String getDBDir() {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	private static String getDBPath() {
		return getDBDir() + DATABASE_NAME_NEW;
	}

	private static void createPhoneDB() {
		File Jhdir = new File(getDBDir());
		if (!Jhdir.exists()) {
			Jhdir.mkdirs();
		}
		try {
			deleteOldFile(getDBDir() + DATABASE_NAME_OLD);
			File dbFile = new File(getDBPath());
			boolean b = false;
			if (!dbFile.exists()) {
				b = true;
			} else {
				// A damaged or outdated copy fails this comparison and is replaced from the
				// resource.
				String md5 = MD5.fileMD5(getDBPath());
				if (!md5.equalsIgnoreCase(DATABASE_MD5))
					b = true;
			}
			if (b) {
				deleteOldFile(getDBPath());
				InputStream jhdb = context.getResources().openRawResource(R.raw.car_type);
				writeToFile(jhdb, dbFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean deleteOldFile(String url) {
		File f = new File(url);
		if (f.exists() && f.isFile()) {// 文件
			return f.delete();
		}
		return true;
	}

	private static void writeToFile(InputStream isSource, File destFile) throws IOException {
		Log.out("ok,start copy extends databases");
		OutputStream oStream = null;
		try {
			oStream = new FileOutputStream(destFile);
			byte[] buffer = new byte[8192];
			int count = 0;
			while (true) {
				count = isSource.read(buffer, 0, 8192);
				if (count == -1) {
					break;
				}
				oStream.write(buffer, 0, count);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oStream != null)
				oStream.close();
			if (isSource != null)
				isSource.close();
		}

	}

	private ExtendsDataBase() {
		mDb = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);
	}

	public static ExtendsDataBase getInstance() {
		if (_instance == null) {
			_instance = new ExtendsDataBase();
		}
		return _instance;
	}

	public static void initPhoneDb(Context c) {
		context = c;
		createPhoneDB();
	}

	public static void close() {
		if (mDb.isOpen()) {
			mDb.close();
		}
	}

	public SQLiteDatabase getExtendsDB() {
		if (!mDb.isOpen()) {
			// The constructor reopens the static mDb, so the new instance finds it open and
			// returns that same connection.
			mDb = new ExtendsDataBase().getExtendsDB();
		}
		return mDb;
	}

}
