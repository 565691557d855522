/*
 * Stores location fixes in the gps_upload SQLite table taken from FycDatabaseHelper, stamping each
 * row with the device IMEI and the day it was saved. getGPSList returns rows saved before today
 * with the newest gps_time first, and deleteGPS removes that same set, so reading and then
 * deleting clears older days while today's rows stay. Each method fetches the database again and
 * stores it in the shared field.
 */
package cn.melrivio.fyc.buss;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melrivio.fyc.db.FycDatabaseHelper;
import cn.melrivio.fyc.model.GPS;
import cn.melrivio.fyc.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 位置数据库操作类
 */
public class GPSManager {

	private static GPSManager mInstance = null;

	/**
	 * 数据库
	 */
	private SQLiteDatabase mDB = null;

	/**
	 * 数据库字段
	 */
	private static final String TABLE_GPS = "gps_upload";
	private static final String GPS_IMEI = "imei";
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	private static final String GPS_TIME = "gps_time";
	/**
	 * Holds the save day as yyyy-MM-dd text, so comparing strings with < orders rows by day.
	 */
	private static final String GPS_DATE = "gps_date";

	/**
	 * 实例
	 */
	public static GPSManager getInstance() {
		if (mInstance == null) {
			mInstance = new GPSManager();
		}
		return mInstance;
	}

	/**
	 * 获取位置
	 */
	@SuppressWarnings("resource")
	public ArrayList<GPS> getGPSList() {

		ArrayList<GPS> list = new ArrayList<GPS>();

		Cursor cu = null;
		try {
			// The database is fetched inside the try, so a failure here also ends with the list
			// returned empty.
			mDB = FycDatabaseHelper.getInstance();

			String sql = new StringBuffer().append("SELECT * FROM ")
					.append(TABLE_GPS).append(" WHERE ").append(GPS_DATE)
					.append(" < ?").append(" ORDER BY ").append(GPS_TIME)
					.append(" DESC;").toString();

			String[] args = new String[] { getDate() };

			cu = mDB.rawQuery(sql, args);

			while (cu.moveToNext()) {
				String imei = cu.getString(cu.getColumnIndex(GPS_IMEI));
				String longitude = cu.getString(cu.getColumnIndex(LONGITUDE));
				String latitude = cu.getString(cu.getColumnIndex(LATITUDE));
				String gps_time = cu.getString(cu.getColumnIndex(GPS_TIME));

				GPS item = new GPS(imei, longitude, latitude, gps_time);
				list.add(item);
			}

		} catch (Exception e) {
			// On any error the rows read so far are returned, possibly none, instead of an
			// exception.
			e.printStackTrace();

		} finally {
			if (null != cu && !cu.isClosed()) {
				cu.close();
			}
		}

		return list;
	}

	/**
	 * 添加位置
	 */
	public boolean addGPS(String longitude, String latitude, String gps_time,
			Context mContext) {
		// Empty coordinates are rejected before the database is touched; gps_time is not checked.
		if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
			return false;
		}

		try {
			mDB = FycDatabaseHelper.getInstance();
			// 开启事务
			mDB.beginTransaction();

			ContentValues cv = new ContentValues();
			// The IMEI comes from Utils.getDeviceIMEI with the caller's context, so a context is
			// required on every insert.
			cv.put(GPS_IMEI, Utils.getDeviceIMEI(mContext));
			cv.put(LONGITUDE, longitude);
			cv.put(LATITUDE, latitude);
			cv.put(GPS_TIME, gps_time);
			cv.put(GPS_DATE, getDate());

			mDB.insert(TABLE_GPS, null, cv);

			// 设置事务提交
			mDB.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		} finally {
			// Ends the transaction even after an exception; without setTransactionSuccessful the
			// insert rolls back and the method returns false.
			if (mDB.inTransaction()) {
				mDB.endTransaction();
			}
		}
		return true;
	}

	/**
	 * 删除位置
	 */
	public boolean deleteGPS() {
		boolean succ = true;
		try {
			mDB = FycDatabaseHelper.getInstance();

			// WHERE判断
			String where = GPS_DATE + "< ?";

			String[] args = new String[] { getDate() };

			// Success depends only on whether an exception was thrown; a call that deletes no rows
			// still returns true.
			mDB.delete(TABLE_GPS, where, args);

		} catch (Exception e) {
			succ = false;
			e.printStackTrace();
		}

		return succ;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDate() {

		// Uses the device's default time zone, so the day boundary for reading and deleting is
		// local midnight.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();

		return format.format(curDate);
	}

}
