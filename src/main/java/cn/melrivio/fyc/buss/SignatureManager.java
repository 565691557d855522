/*
 * Stores one row per detection number in signature_table, with a JSON array of HandWriteModel
 * entries in detect_info. addSignature writes or replaces that JSON, getDraftBySignature parses it
 * back into a list, and deleteSignature removes local files named by the entries before dropping
 * the row. These rows carry no type_tag, so they are shared across configured types. Each method
 * loads the database from FycDatabaseHelper into mDB before use.
 */
package cn.melrivio.fyc.buss;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melrivio.fyc.db.FycDatabaseHelper;
import cn.melrivio.fyc.model.HandWriteModel;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 *  车辆签名更新管理器
 */
public class SignatureManager
{
	public static final String KEY_DETECT_NUMBER 	= "detect_number";			//检测编号
	public static final String KEY_DETECT_INFO 	= "detect_info";				//检测信息
	private static final String TABLE_SIGNATURE 		= "signature_table";	//签名表
	
	private static SignatureManager mInstance;
	private SQLiteDatabase mDB = null;
	
	public static SignatureManager getInstance()
	{
		if(null == mInstance)
			mInstance = new SignatureManager();
		return mInstance;
	}
	
	/**
	 * 增加/更新签名信息
	 * @param detectNumber 检测编号
	 * @param detectInfo   检测信息
	 */
	public boolean addSignature(String detectNumber, String detectInfo)
	{
		// An empty or null detection number is rejected; detectInfo is stored as given, including
		// null.
		if(TextUtils.isEmpty(detectNumber))
			return false;
		
		try
		{
			mDB = FycDatabaseHelper.getInstance();
			// The existence check and the following update or insert run in one transaction, so
			// they commit together.
			mDB.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put(KEY_DETECT_NUMBER, detectNumber);
			values.put(KEY_DETECT_INFO, detectInfo);
			
			StringBuffer querySql = new StringBuffer();
			querySql.append("SELECT * FROM ");
			querySql.append(TABLE_SIGNATURE);
			querySql.append(" WHERE ");
			querySql.append(KEY_DETECT_NUMBER);
			querySql.append(" = ?;");
			
			// This cursor is closed once the row check is done.
			Cursor cursor = mDB.rawQuery(querySql.toString(), new String[]{detectNumber});
			boolean exists = cursor.moveToNext();
			cursor.close();
			// An existing row has its detect_info replaced, keeping one row per number through
			// this method; otherwise a new row is inserted.
			if(exists)	
			{
				mDB.update(TABLE_SIGNATURE, values, KEY_DETECT_NUMBER+" = ?", new String[]{detectNumber});//更新签名信息
			}
			else
			{
				mDB.insert(TABLE_SIGNATURE, null, values);		//插入签名信息
			}
			
			// Without this mark, endTransaction in finally rolls the write back, which is what
			// happens when an exception skips this line.
			mDB.setTransactionSuccessful();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// finally runs on both the success and the exception path, so the transaction is
			// always ended before returning.
			if(mDB.inTransaction())
				mDB.endTransaction();
		}
		return true;
	}
	
	
	/**
	 * 获取签名或草稿信息
	 * @param detectNumber
	 * @return
	 */
	public List<HandWriteModel> getDraftBySignature(String detectNumber)
	{
		// Returns null for an empty number or when no row exists, so callers must check for null
		// as well as for an empty list.
		if(TextUtils.isEmpty(detectNumber))
			return null;
		List<HandWriteModel> list = null;
		Cursor cursor = null;
		try
		{
			mDB = FycDatabaseHelper.getInstance();
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT * FROM ");
			builder.append(TABLE_SIGNATURE);
			builder.append(" WHERE ");
			builder.append(KEY_DETECT_NUMBER);
			builder.append(" = ?;");
			
			cursor = mDB.rawQuery(builder.toString(), new String[]{detectNumber});
			Gson gson = new Gson();
			if(cursor.moveToNext())
			{
				String draftStr = cursor.getString(cursor.getColumnIndex(KEY_DETECT_INFO));
				// The stored text must be a JSON array matching HandWriteModel; a parse error is
				// caught and leaves the result null.
				list = gson.fromJson(draftStr, new TypeToken<List<HandWriteModel>>(){}.getType());
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			if(mDB.inTransaction())
				mDB.endTransaction();
		}
		finally 
		{
			if( null != cursor && !cursor.isClosed() )
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 删除签名
	 * @param detectNumber
	 * @return
	 */
	public boolean deleteSignature(String detectNumber)
	{
		if(TextUtils.isEmpty(detectNumber))
			return false;
		Cursor cursor = null;
		try
		{
			StringBuilder builder = new StringBuilder();
			mDB = FycDatabaseHelper.getInstance();
			builder.append("SELECT * FROM ");
			builder.append(TABLE_SIGNATURE);
			builder.append(" WHERE ");
			builder.append(KEY_DETECT_NUMBER);
			builder.append(" = ?;");
			
			cursor = mDB.rawQuery(builder.toString(), new String[]{detectNumber});
			Gson gson = new Gson();
			// Without a matching row nothing is deleted and false is returned.
			if(cursor.moveToNext())	
			{
				// If parsing fails, the exception jumps past both the file and row deletion, so
				// the row stays and false is returned.
				List<HandWriteModel> list = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_DETECT_INFO)), new TypeToken<List<HandWriteModel>>(){}.getType());
				if(null != list && list.size() > 0)
				{
					for(HandWriteModel model : list)
					{
						// Only entries whose handurl Utils.IsLocalFilePath accepts are deleted
						// from disk; a failure on one file is printed and the loop goes on.
						if(Utils.IsLocalFilePath(model.getHandurl()))
							try {
								new File(model.getHandurl()).delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				}
				// 删除签名数据
				mDB.delete(TABLE_SIGNATURE, KEY_DETECT_NUMBER+"= ?", new String[]{detectNumber});
				// true follows the row delete, with files removed on a best-effort basis.
				return true;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if( null != cursor && !cursor.isClosed() )
				cursor.close();
			if(mDB.inTransaction())
				mDB.endTransaction();
		}
		return false;
		
	}
}
