/*
 * Keeps a local SQLite record of photos queued or sent for upload, one row per photo holding
 * plate, detection number, photo type indices, position, file path and submit time. Every read,
 * insert and delete adds a type_tag condition or value taken from ConfigHelper's CONFIG_TYPE key,
 * so each configured type sees only its own rows. Callers get the shared instance from
 * getInstance, and each method loads the database from FycDatabaseHelper into mDB before use, so
 * no separate open call is needed first. Exceptions are printed and become an empty or partial
 * list, or false.
 */
package cn.melrivio.fyc.buss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melrivio.fyc.db.FycDatabaseHelper;
import cn.melrivio.fyc.model.PhotoUploader;
import cn.melrivio.fyc.util.ConfigHelper;

import java.util.ArrayList;

/**
 * 图片上传信息保存管理器
 * 
 */
public class PhotoUploadManager
{
	/**
	 * Column names below must match the photo_upload schema; type_tag has no constant and is
	 * spelled inline in each query.
	 */
	private static final String TABLE_PHOTO_UPLOAD = "photo_upload";
	private static final String KEY_ID = "id";
	private static final String KEY_CAR_PLATE = "car_plate";				//车牌号
	private static final String KEY_DETECT_NUMBER = "detect_number";		//检测编号
	private static final String KEY_PHOTO_INDEX = "photo_index";			//图片类型索引
	private static final String KEY_PHOTO_SUB_INDEX = "photo_sub_index";	//图片子类型索引
	private static final String KEY_POS = "pos";							//检测工单设置位置
	private static final String KEY_FILE_PATH = "file_path";				//图片文件路径
	private static final String KEY_SUBMITTED_TIME = "submitted_time";		//提交时间
	private static final String KEY_POS_NAME = "pos_name";					//工单设置位置名			
	
	private static PhotoUploadManager mInstance;
	/**
	 * Overwritten from FycDatabaseHelper at the start of every method, so nothing relies on its
	 * value between calls.
	 */
	private SQLiteDatabase mDB = null;
	
	/**
	 * Created on the first call and reused afterwards; the instance holds no per-caller state
	 * apart from mDB.
	 */
	public static PhotoUploadManager getInstance()
	{
		if(null == mInstance)
			mInstance = new PhotoUploadManager();
		return mInstance;
	}
	
	/**
	 * 根据类型分别获取图片上传清单
	 * @param context
	 * @return 图片上传清单
	 */
	public ArrayList<PhotoUploader> getPhotoUploaderList(Context context)
	{
		// Rows are appended as the cursor advances, so an exception midway returns the rows read
		// so far rather than an empty list.
		ArrayList<PhotoUploader> list = new ArrayList<PhotoUploader>();
		Cursor cursor = null;
		try 
		{
			mDB = FycDatabaseHelper.getInstance();
			StringBuilder builder = new StringBuilder();
			
			String configType = ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE);//类型标识
			builder.append("SELECT * FROM ");
			builder.append(TABLE_PHOTO_UPLOAD);
			builder.append(" WHERE ");
			builder.append("type_tag");
			builder.append(" = ?");
			builder.append(" ORDER BY ");
			builder.append(KEY_SUBMITTED_TIME);
			builder.append(" DESC;");
			
			// type_tag is the only filter and is bound as a parameter, so every row of the current
			// type comes back, newest submitted_time first.
			cursor = mDB.rawQuery(builder.toString(), new String[]{configType});
			while (cursor.moveToNext()) 
			{
				long id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
				String carPlate = cursor.getString(cursor.getColumnIndex(KEY_CAR_PLATE));
				long detectNumber = cursor.getLong(cursor.getColumnIndex(KEY_DETECT_NUMBER));
				String pos = cursor.getString(cursor.getColumnIndex(KEY_POS));
				String filePath = cursor.getString(cursor.getColumnIndex(KEY_FILE_PATH));
				String photoIndex = cursor.getString(cursor.getColumnIndex(KEY_PHOTO_INDEX));
				String posName = cursor.getString(cursor.getColumnIndex(KEY_POS_NAME));
				int photoSubIndex = cursor.getInt(cursor.getColumnIndex(KEY_PHOTO_SUB_INDEX));
				long submittedTime = cursor.getLong(cursor.getColumnIndex(KEY_SUBMITTED_TIME));
				
				PhotoUploader photoUploader = new PhotoUploader(id, carPlate, detectNumber, photoIndex, photoSubIndex, pos, filePath, submittedTime, posName);
				list.add(photoUploader);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally 
		{
			if( null != cursor && !cursor.isClosed() )
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 获取最新一次提交的所有图片清单
	 * @param detectNumber
	 * @return
	 */
	public ArrayList<PhotoUploader> getLatestPhotoUploaderList(long detectNumber, Context context)
	{
		ArrayList<PhotoUploader> list = new ArrayList<PhotoUploader>();
		Cursor cursor = null;
		try 
		{
			mDB = FycDatabaseHelper.getInstance();
			StringBuilder builder = new StringBuilder();
			
			String configType = ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE);//类型标识
			builder.append("SELECT * FROM ");
			builder.append(TABLE_PHOTO_UPLOAD);
			// A positive detectNumber looks for the highest number strictly below it; otherwise
			// the highest overall. With stored numbers 5, 7 and 9, passing 9 selects 7, passing 5
			// finds nothing, and passing 0 selects 9.
			if(detectNumber > 0)
			{
				builder.append(" WHERE ");
				builder.append(KEY_DETECT_NUMBER);
				builder.append(" < ");
				builder.append(detectNumber);
				builder.append(" AND ");
				builder.append("type_tag");
				builder.append(" = ?");
			}
			else
			{
				builder.append(" WHERE ");
				builder.append("type_tag");
				builder.append(" = ?");
			}
			builder.append(" ORDER BY ");
			builder.append(KEY_DETECT_NUMBER);
			// Only one row is needed here, just to learn its detect_number.
			builder.append(" DESC LIMIT 1;");
			
			cursor = mDB.rawQuery(builder.toString(), new String[]{configType});
			long latestNumber = 0;
			if(cursor.moveToNext())
				latestNumber = cursor.getLong(cursor.getColumnIndex(KEY_DETECT_NUMBER));
			// The first cursor is closed before the variable is reused for the second query,
			// because finally only closes the cursor held last.
			if(null != cursor && !cursor.isClosed())
				cursor.close();
			
			// No matching earlier number, or only non-positive ones, gives an empty list.
			if(latestNumber <= 0)
				return list;
			
			// The second query loads every photo row sharing that detection number within the
			// current type, in no specified order.
			cursor = mDB.rawQuery("SELECT * FROM " + TABLE_PHOTO_UPLOAD + " WHERE " + KEY_DETECT_NUMBER + " = "+latestNumber+" AND " + "type_tag" + " = ?;", new String[]{configType});
			while (cursor.moveToNext()) 
			{
				long id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
				String carPlate = cursor.getString(cursor.getColumnIndex(KEY_CAR_PLATE));
				long number = cursor.getLong(cursor.getColumnIndex(KEY_DETECT_NUMBER));
				String pos = cursor.getString(cursor.getColumnIndex(KEY_POS));
				String filePath = cursor.getString(cursor.getColumnIndex(KEY_FILE_PATH));
				String photoIndex = cursor.getString(cursor.getColumnIndex(KEY_PHOTO_INDEX));
				String posName = cursor.getString(cursor.getColumnIndex(KEY_POS_NAME));
				int photoSubIndex = cursor.getInt(cursor.getColumnIndex(KEY_PHOTO_SUB_INDEX));
				long submittedTime = cursor.getLong(cursor.getColumnIndex(KEY_SUBMITTED_TIME));
				
				PhotoUploader photoUploader = new PhotoUploader(id, carPlate, number, photoIndex, photoSubIndex, pos, filePath, submittedTime, posName);
				list.add(photoUploader);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally 
		{
			if( null != cursor && !cursor.isClosed() )
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 插入图片上传清单
	 * @param dataList
	 * @return
	 */
	public boolean addPhotoUploader(ArrayList<PhotoUploader> dataList, Context context)
	{
		// A null list fails at once; an empty list inserts nothing and returns true.
		if(null == dataList)
			return false;
		
		for(PhotoUploader photoUploader : dataList)
		{
			// Rows without a positive detection number, a plate or a file path are skipped
			// silently and do not change the result.
			if(photoUploader.getDetectNumber() < 1 || TextUtils.isEmpty(photoUploader.getCarPlate()) || TextUtils.isEmpty(photoUploader.getFilePath()))
				continue;	
			
			// Each row is inserted on its own, without a transaction, so an exception stops the
			// loop and returns false while rows already inserted stay.
			try
			{
				mDB = FycDatabaseHelper.getInstance();
				
				String configType = ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE);	 //类型标识
				
				ContentValues values = new ContentValues();
				values.put(KEY_CAR_PLATE, photoUploader.getCarPlate());
				values.put(KEY_DETECT_NUMBER, photoUploader.getDetectNumber());
				values.put(KEY_FILE_PATH, photoUploader.getFilePath());
				values.put(KEY_POS, photoUploader.getPos());
				values.put(KEY_PHOTO_INDEX, photoUploader.getPhotoIndex());
				values.put(KEY_PHOTO_SUB_INDEX, photoUploader.getPhotoSubIndex());
				values.put(KEY_SUBMITTED_TIME, photoUploader.getSubmittedTime());
				values.put(KEY_POS_NAME, photoUploader.getPosName());
				values.put("type_tag", configType);

				// The row id returned by insert is not checked, so true means no exception was
				// thrown rather than that every row was stored.
				mDB.insert(TABLE_PHOTO_UPLOAD, null, values);
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				return false;
			}
		}
		return true;
		
	}
	
	/**
	 * 删除已经提交成功的图片记录
	 * @param detectNumber
	 * @param context
	 * @return
	 */
	public boolean deletePhotoUploader(long detectNumber, Context context)
	{
		// Detection numbers below 1 are rejected before touching the database.
		if(detectNumber < 1)
			return false;
		
		try
		{
			mDB      = FycDatabaseHelper.getInstance();
			String configType = ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE);
			// Removes every photo row with this detection number for the current type; true is
			// returned even when no row matched.
			mDB.delete(TABLE_PHOTO_UPLOAD, KEY_DETECT_NUMBER+"= ? AND " + "type_tag" + " = ?", new String[]{""+detectNumber, configType});
			return true;
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 删除单张图片上传信息
	 * @param id
	 * @param context
	 * @return
	 */
	public boolean deletePhotoUploader(int id, Context context)
	{
		if(id < 1)
			return false;
		try
		{
		   mDB       = FycDatabaseHelper.getInstance();
		   String configType = ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE);
		   // Deletes the single row with this id, and only if it belongs to the current type. An
		   // int argument selects this overload and a long argument the detection-number delete
		   // above, so a cast changes which rows are removed.
		   mDB.delete(TABLE_PHOTO_UPLOAD, KEY_ID+"= ? AND " + "type_tag" + " = ?", new String[]{""+id, configType});
		   return true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reports whether any row of the current type already uses this file path; an empty path or a
	 * query failure gives false.
	 */
	public boolean checkFilePathExist(String filePath, Context context)
	{
		if(TextUtils.isEmpty(filePath))
			return false;
		Cursor cursor = null;
		try 
		{
			mDB = FycDatabaseHelper.getInstance();
			
			String configType = ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE);//类型标识
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT * FROM ");
			builder.append(TABLE_PHOTO_UPLOAD);
			builder.append(" WHERE ");
			builder.append(KEY_FILE_PATH);
			builder.append(" = ?");
			builder.append(" AND ");
			builder.append("type_tag");
			builder.append(" = ?;");
			
			cursor = mDB.rawQuery(builder.toString(), new String[]{filePath, configType});
			// One row is enough; returning from inside try still runs finally, which closes the
			// cursor.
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
	
}
