/*
 * Keeps login records in the SQLite "user" table and turns rows back into User objects. Each
 * method fetches the database from FycDatabaseHelper.getInstance() into the shared mDB field at
 * call time rather than in the constructor. Saving a user replaces any row with the same user_id
 * inside one transaction and stamps the current time as the last login. The list query orders rows
 * by that time, newest first. Read methods swallow exceptions and return null or an empty list
 * instead.
 */
package cn.melrivio.fyc.buss;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melrivio.fyc.db.FycDatabaseHelper;
import cn.melrivio.fyc.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserManager {
	
	/**
	 * Lazily created single instance; it holds no state besides the database handle.
	 */
	private static UserManager mInstance;
	
	private static final String TABLE_USER = "user";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_PASSWORD = "password";//密码
	private static final String KEY_REAL_NAME = "real_name";//真实姓名
	private static final String KEY_ROLE_ID = "role_id";//类型
	private static final String KEY_LAST_LOGIN_TIME = "last_login_time";//上次登录的时间
	/**
	 * Stored from a Java boolean and read back in getUsersInfo, where 0 means false and any other
	 * value means true.
	 */
	private static final String KEY_IS_REMPSW = "is_rempsw";//是否 记住密码
	private static final String KEY_IS_AUTOLOGIN = "is_autologin";//是否 自动登录
	
	/**
	 * Stays null until the first method call assigns it from FycDatabaseHelper.
	 */
	private SQLiteDatabase mDB;
	
	public UserManager(){
		mDB = null;
	}
	
	public static UserManager getInstance(){
		if(mInstance == null){
			mInstance = new UserManager();
		}
		return mInstance;
	}
	
	/**
	 * Returns null for an empty name, a missing row or any error. Only id, password, real name and
	 * role are filled; the remember-password and auto-login flags are not read here.
	 */
	public User getUserInfo(String username){
		if(TextUtils.isEmpty(username)){
			return null;
		}
		Cursor id = null;
		User user = null;
		try{
			mDB = FycDatabaseHelper.getInstance();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append(TABLE_USER);
			// The user id is bound through the ? placeholder rather than concatenated into the SQL
			// text.
			sql.append(" WHERE ").append(KEY_USER_ID).append("=? LIMIT 1;");
			String[] args = new String[] { username };
			id = mDB.rawQuery(sql.toString(), args);
			if (id.moveToNext()) {
				String password = id.getString(id.getColumnIndex(KEY_PASSWORD));
				String realName = id.getString(id.getColumnIndex(KEY_REAL_NAME));
				int roleId = id.getInt(id.getColumnIndex(KEY_ROLE_ID));
				
				user = new User();
				user.setUserId(username);
				user.setPassword(password);
				user.setRealName(realName);
				user.setRoleId(roleId);
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(id != null && !id.isClosed()){
				id.close();
			}
		}
		return user;
	}
	
	/**
	 * 
	 * 添加一个用户到表中
	 * 
	 * @param user
	 * @return
	 * boolean
	 */
	public boolean addLoginUser(User user){
		if(user == null || TextUtils.isEmpty(user.getUserId())){
			return false;
		}
		
		try {
			mDB = FycDatabaseHelper.getInstance();
			// Delete and insert share one transaction. If setTransactionSuccessful is not reached,
			// endTransaction in finally rolls both back.
			mDB.beginTransaction();
			
			// Milliseconds since the epoch; getUsersInfo sorts by this value.
			long cur = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put(UserManager.KEY_USER_ID, user.getUserId());
			values.put(UserManager.KEY_PASSWORD, user.getPassword());
			values.put(UserManager.KEY_REAL_NAME, user.getRealName());
			values.put(UserManager.KEY_ROLE_ID, user.getRoleId());
			values.put(UserManager.KEY_LAST_LOGIN_TIME, cur);
			values.put(UserManager.KEY_IS_REMPSW, user.isRemPSW());
			values.put(UserManager.KEY_IS_AUTOLOGIN, user.isAutoLgoin());
			
			// 删除之前同一用户信息，并保存新的信息
			mDB.delete(UserManager.TABLE_USER, UserManager.KEY_USER_ID + " = ?", new String[] {user.getUserId(),});
			mDB.insert(UserManager.TABLE_USER, null, values);
			// The early return still runs finally, whose endTransaction commits because the
			// transaction was marked successful.
			mDB.setTransactionSuccessful();
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(mDB.inTransaction()){
				mDB.endTransaction();
			}
		}
		return false;
	}
	
	/**
	 * 
	 * 获取表中所有用户
	 * 
	 * @return
	 * List<User>
	 */
	public List<User> getUsersInfo(){
		// Always returns a list, never null; it is empty when the table has no rows or the query
		// fails.
		Cursor cursor = null;
		ArrayList<User> users = new ArrayList<User>();
		try {
			mDB = FycDatabaseHelper.getInstance();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ");
			sql.append(TABLE_USER);
			// Descending login time puts the most recently saved user first.
			sql.append(" ORDER BY ").append(KEY_LAST_LOGIN_TIME).append(" DESC");
			cursor = mDB.rawQuery(sql.toString(), new String[]{});
			
			cursor.getCount();
			
			while(cursor.moveToNext()){
				String password = cursor.getString(cursor.getColumnIndex(KEY_PASSWORD));
				String name = cursor.getString(cursor.getColumnIndex(KEY_REAL_NAME));
				String id = cursor.getString(cursor.getColumnIndex(KEY_USER_ID));
				int role = cursor.getInt(cursor.getColumnIndex(KEY_ROLE_ID));
				int isRemPsw = cursor.getInt(cursor.getColumnIndex(KEY_IS_REMPSW));
				int isAutoLogin = cursor.getInt(cursor.getColumnIndex(KEY_IS_AUTOLOGIN));
				
				User user = new User();
				user.setPassword(password);
				user.setRealName(name);
				user.setUserId(id);
				user.setRoleId(role);
				
				if(isRemPsw == 0){
					user.setRemPSW(false);
				}else{
					user.setRemPSW(true);
				}
				
				if(isAutoLogin == 0){
					user.setAutoLgoin(false);
				}else{
					user.setAutoLgoin(true);
				}
				users.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return users;
	}
}
