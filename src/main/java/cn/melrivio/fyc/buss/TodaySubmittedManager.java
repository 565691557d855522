/*
 * Tracks recent plate submissions per inspector in the today_submitted table to spot repeats.
 * addTodaySubmitted records a plate with the current time, user id and configured type,
 * todaySubmittedExist looks for such a record inside a short time window, and deleteHistory trims
 * old rows. Each method loads the database from FycDatabaseHelper into mDB first.
 */
package cn.melrivio.fyc.buss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melrivio.fyc.db.FycDatabaseHelper;
import cn.melrivio.fyc.util.ConfigHelper;

/**
 *  车牌重复提交管理器
 */
public class TodaySubmittedManager 
{
	private static final String TABLE_TODAY_SUBMITTED   = "today_submitted";	//车辆重复提交
	private static final String KEY_CAR_PLATE      			= "car_plate";			//车牌号
	private static final String KEY_SUBMITTED_TIME 		= "submitted_time";		//记录时间
	private static final String KEY_USER_ID 				= "user_id";			//检测员id
	
	private static TodaySubmittedManager mInstance;
	private SQLiteDatabase mDB = null;
	
	public static TodaySubmittedManager getInstance()
	{
		if(null == mInstance)
			mInstance = new TodaySubmittedManager();
		return mInstance;
	}
	
	/**
	 * 判断车辆是否近期提交过
	 * @param userId
	 * @param carPlate
	 * @param context
	 * @return true: 重复提交	false:未重复提交
	 */
	public boolean todaySubmittedExist(String userId, String carPlate, Context context)
	{
		// An empty user or plate counts as not submitted, so no repeat is reported for it.
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(carPlate))
			return false;
		Cursor cursor = null;
		try
		{
			mDB = FycDatabaseHelper.getInstance();
			StringBuilder builder = new StringBuilder();
			
			String configType = ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE);//类型标识
			builder.append("SELECT * FROM ");
			builder.append(TABLE_TODAY_SUBMITTED);
			builder.append(" WHERE ");
			builder.append(KEY_CAR_PLATE);
			builder.append(" = ?");
			builder.append(" AND ");
			builder.append(KEY_SUBMITTED_TIME);
			builder.append(" > ?");
			builder.append(" AND ");
			builder.append(KEY_USER_ID);
			builder.append(" = ?");
			builder.append(" AND ");
			builder.append("type_tag");
			builder.append(" = ?;");
			
			// The window is the last 30 seconds: at now = 1,000,000 ms the bound is 970,000, so a
			// row stamped 975,000 counts and one at exactly 970,000 does not. Plate, user and type
			// must all match too.
			cursor = mDB.rawQuery(builder.toString(), new String[]{carPlate, ""+(System.currentTimeMillis() - 30 * 1000), userId, configType});
			if(cursor.moveToNext())
				return true;
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally 
		{
			if( null != cursor && !cursor.isClosed() )
				cursor.close();
		}
		
		return false;
		
	}
	
	
	/**
	 * 删除一天前的所有车辆提交记录
	 */
	public void deleteHistory()
	{
		try
		{
			mDB      = FycDatabaseHelper.getInstance();
			// The cutoff is 24 hours back, 1000 * 3600 * 24 = 86,400,000 ms, which fits in an int;
			// older rows of every user and type are removed, and failures are only printed.
			mDB.delete(TABLE_TODAY_SUBMITTED, KEY_SUBMITTED_TIME+" < ?", new String[]{""+(System.currentTimeMillis() - 1000 * 3600 * 24)});
		}	
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入同一天的车辆提交信息
	 * @param carPlate  车辆车牌号
	 */
	public boolean addTodaySubmitted(String userId, String carPlate, Context context)
	{
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(carPlate))
			return false;
		try
		{
			mDB = FycDatabaseHelper.getInstance();
			// The stored time uses the same millisecond clock that the window check compares
			// against.
			long time = System.currentTimeMillis();
			String configType  = ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE);	 //类型标识
			
			ContentValues values = new ContentValues();
			values.put(KEY_CAR_PLATE, carPlate);
			values.put(KEY_SUBMITTED_TIME, time);
			values.put(KEY_USER_ID, userId);
			values.put("type_tag", configType);
			
			mDB.insert(TABLE_TODAY_SUBMITTED, null, values);
			// Returns true once insert is called; the row id it returns is not checked.
			return true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
		
	}
}
