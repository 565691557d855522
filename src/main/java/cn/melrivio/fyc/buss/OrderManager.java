/*
 * Stores order records as JSON text in a single SQLite table and reads them back as OrderModel
 * objects through Gson. Every database method first loads the database from FycDatabaseHelper into
 * the shared mDB field, so no call order is needed beyond that helper being ready. Rows are
 * identified by an order number when one exists, and otherwise by car plate plus a type tag.
 * Several lookups take that tag from ConfigHelper's CONFIG_TYPE entry instead of from the caller.
 * Failures are caught and printed, and callers get false, an empty list, zero, an empty string or
 * null instead of an exception.
 */
package cn.melrivio.fyc.buss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melrivio.fyc.db.FycDatabaseHelper;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.util.ConfigHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Process-wide single instance obtained through getInstance; apart from the last database handle
 * it keeps no state between calls.
 */
public class OrderManager {
    private static OrderManager mInstance = null;
    /**
     * Overwritten with FycDatabaseHelper.getInstance() at the start of each query, so it only
     * reflects the handle used by the most recent call.
     */
    private SQLiteDatabase mDB = null;

    /**
     * The keys below serve both as SQL column names and as ContentValues keys; KEY_ORDER_INFO
     * holds the whole order serialized as JSON.
     */
    private final static String TABLE_ORDER = "order_table";
    public final static String KEY_ORDER_INFO = "order_info";
    public final static String KEY_ORDER_TIME = "order_create_time";
    public final static String KEY_CAR_PLATE = "car_plate";
    public final static String KEY_ORDER_NUMBER = "order_number";

    public final static String KEY_TYPE_TAG = "type_tag";

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards.
     */
    public static OrderManager getInstance(){
        if(mInstance == null) {
            mInstance = new OrderManager();
        }
        return mInstance;
    }

    /**
     * Upserts one order inside a single transaction: empty info is refused with false, otherwise a
     * matching row is updated or a new one inserted. The match uses the order number when it is
     * non-empty. With no number it uses car plate, type and an empty number, so a plate/type draft
     * without a number is overwritten rather than duplicated.
     */
    public boolean addOrder(String info, long createTime, String number, String carPlate, String type) {
        boolean result;
        if(TextUtils.isEmpty(info)) {
            result = false;
        } else {
            try {
                mDB = FycDatabaseHelper.getInstance();
                mDB.beginTransaction();
                // A null number is stored as an empty string so it can be bound in the WHERE
                // clauses below and so all numberless drafts share the same value.
                if(number == null) {
                    number = "";
                }
                ContentValues values = new ContentValues();
                values.put(KEY_ORDER_INFO, info);
                values.put(KEY_ORDER_TIME, createTime);
                values.put(KEY_CAR_PLATE, carPlate);
                values.put(KEY_ORDER_NUMBER, number);
                values.put(KEY_TYPE_TAG, type);

                String sql;
                String[] whereArgs;
                StringBuilder sb = new StringBuilder();
                if(!TextUtils.isEmpty(number)) {
                    sb.append("SELECT * FROM ").append(TABLE_ORDER).append(" WHERE ").append(KEY_ORDER_NUMBER).append(" = ?").append(";");
                    sql = sb.toString();
                    whereArgs = new String[] {number};
                } else {
                    sb.append("SELECT * FROM ").append(TABLE_ORDER).append(" WHERE ").append(KEY_CAR_PLATE).append(" = ?")
                            .append(" AND ").append(KEY_TYPE_TAG).append(" = ?").append(" AND ").append(KEY_ORDER_NUMBER)
                            .append(" = ?").append(";");
                    sql = sb.toString();
                    whereArgs = new String[] {carPlate, type, number};
                }

                // Only existence matters, so one step of the cursor decides between update and
                // insert, and the cursor is closed at once.
                Cursor cursor = mDB.rawQuery(sql, whereArgs);
                boolean has = cursor.moveToNext();
                cursor.close();
                if(has) {
                    // Mirrors the SELECT above, so the update touches exactly the rows that were
                    // found.
                    if(TextUtils.isEmpty(number)) {
                        mDB.update(TABLE_ORDER, values, KEY_CAR_PLATE + "=? AND " + KEY_TYPE_TAG + " = ? AND "
                                + KEY_ORDER_NUMBER + " = ?", new String[] {carPlate, type, number});
                    } else {
                        mDB.update(TABLE_ORDER, values, KEY_ORDER_NUMBER + " = ?", new String[] {number});
                    }

                } else {
                    mDB.insert(TABLE_ORDER, null, values);
                }

                // Marking success before endTransaction is what commits the write; an exception
                // skips this line, and the finally block then ends the transaction without
                // committing.
                mDB.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                // Ends the transaction only if one is still open, so a failure before
                // beginTransaction does not call endTransaction on a database that has no
                // transaction.
                if(mDB.inTransaction()) {
                    mDB.endTransaction();
                }
            }

        }
        return result;

    }

    /**
     * Pages through all rows newest first. SQLite reads LIMIT a, b as skip a rows, then return up
     * to b rows, so start 20 and offset 10 gives the 21st to 30th newest rows; offset is a page
     * size, not a position. Each row's info JSON is parsed into an OrderModel without filtering.
     */
    public ArrayList<OrderModel> getDraftList(int start, int offset, Context mContext) {
        ArrayList<OrderModel> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();
            String sql = "SELECT * FROM " + TABLE_ORDER + " ORDER BY " + KEY_ORDER_TIME + " DESC LIMIT "
                    + start + ", " + offset + ";";
            cursor = mDB.rawQuery(sql, null);
            Gson gson = new Gson();
            while(cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex(KEY_ORDER_INFO));
                OrderModel model = gson.fromJson(json, new TypeToken<OrderModel>(){}.getType());
                results.add(model);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return results;
    }



    /**
     * Reads every row newest first and keeps only models whose isLocal() is true; rows whose JSON
     * parses to null are dropped. Filtering happens in Java, so the whole table is read on each
     * call.
     */
    public ArrayList<OrderModel> getOrderLocalList() {
        ArrayList<OrderModel> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_ORDER).append(" ORDER BY ").append(KEY_ORDER_TIME).append(" DESC ").append(";");
            String sql = sb.toString();
            cursor = mDB.rawQuery(sql, null);
            Gson gson = new Gson();
            while(cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex(KEY_ORDER_INFO));
                OrderModel model = gson.fromJson(json, new TypeToken<OrderModel>(){}.getType());
                if(model != null && model.isLocal()) {
                    results.add(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return results;
    }


    /**
     * Deletes the rows that match plate, type and order number all together. Returns false only
     * for an empty plate or an exception, and true even when nothing matched, because the
     * deleted-row count is not checked.
     */
    public boolean deleteDraft(String carPlate, String orderNumber, String type) {
        boolean result = true;
        if(TextUtils.isEmpty(carPlate)) {
            result = false;
        } else {
            try {
                mDB = FycDatabaseHelper.getInstance();
                String where = KEY_CAR_PLATE + "= ? AND " + KEY_TYPE_TAG + " = ? AND " + KEY_ORDER_NUMBER + " = ?";
                String[] args = new String[]{carPlate, type, orderNumber};
                mDB.delete(TABLE_ORDER, where, args);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }


    /**
     * Deletes rows whose order-number column equals the argument; it follows the same return rule
     * as deleteDraft.
     */
    public boolean deleteCarDraft(String carPlate) {
        boolean result = true;
        if(TextUtils.isEmpty(carPlate)) {
            result = false;
        } else {
            try {
                mDB = FycDatabaseHelper.getInstance();
                String where = KEY_ORDER_NUMBER + "= ?  ";
                String[] args = new String[]{carPlate};
                mDB.delete(TABLE_ORDER, where, args);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Mirrors getOrderLocalList with the same full scan and order, but keeps models whose
     * isLocal() is false. Together the two lists cover every row whose JSON parses to a non-null
     * model.
     */
    public ArrayList<OrderModel> getOrderNoLocalList() {
        ArrayList<OrderModel> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_ORDER).append(" ORDER BY ").append(KEY_ORDER_TIME).append(" DESC ").append(";");
            String sql = sb.toString();
            cursor = mDB.rawQuery(sql, null);
            Gson gson = new Gson();
            while(cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex(KEY_ORDER_INFO));
                OrderModel model = gson.fromJson(json, new TypeToken<OrderModel>(){}.getType());
                if(model != null && !model.isLocal()) {
                    results.add(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * COUNT(*) always yields one row, so its first column is the total; 0 is returned if the query
     * fails.
     */
    public int getAllCount(Context mContext){
        int accountCount = 0 ;
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();
            String sql = "SELECT COUNT(*) FROM " + TABLE_ORDER;
            cursor = mDB.rawQuery(sql, null);
            if(cursor.moveToNext()) {
                accountCount = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return accountCount ;
    }

    //车牌号是否存在草稿
    public String checkDraftExist(String carPlate, Context mContext) {
        // Looks up the order number of this plate's draft under the configured type, and answers
        // only when at most one row matches. Zero rows leave the empty string and one row gives
        // its number. Two or more rows also return the empty string, because the loop is skipped.
        String orderNumber = "";
        if(TextUtils.isEmpty(carPlate)) {
            return orderNumber;
        }
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_ORDER).append(" WHERE ").append(KEY_CAR_PLATE).append(" = ?");
            // The type comes from ConfigHelper rather than from the caller, so the result depends
            // on the CONFIG_TYPE value currently saved.
            String type = ConfigHelper.getInstance(mContext).loadKey(ConfigHelper.CONFIG_TYPE);
            sb.append(" AND ").append(KEY_TYPE_TAG).append(" = ?").append(";");
            String sql = sb.toString();
            String[] args = new String[]{carPlate, type};
            cursor = mDB.rawQuery(sql, args);
            int count = cursor.getCount();
            if(count <= 1) {
                while(cursor.moveToNext()) {
                    orderNumber = cursor.getString(cursor.getColumnIndex(KEY_ORDER_NUMBER));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orderNumber;
    }

    //根据车牌号获取草稿
    public OrderModel getDraftByCarPlate(String carPlate, Context mContext, String orderNumber) {
        // Returns the first row that matches plate, order number and configured type, or null for
        // an empty plate, no match or a failure. Only the order number and the info map are set on
        // the new model.
        if(TextUtils.isEmpty(carPlate)) {
            return null;
        }
        // Null becomes an empty string so that numberless drafts, which addOrder saves with an
        // empty number, can be found.
        if(orderNumber == null) {
            orderNumber = "";
        }
        OrderModel orderModel = null;
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_ORDER).append(" WHERE ").append(KEY_CAR_PLATE).append(" = ?")
                    .append(" AND ").append(KEY_ORDER_NUMBER).append(" = ?");
            String type = ConfigHelper.getInstance(mContext).loadKey(ConfigHelper.CONFIG_TYPE);
            sb.append(" AND ").append(KEY_TYPE_TAG).append(" = ?").append(";");
            String sql = sb.toString();
            String[] args = new String[]{carPlate, orderNumber, type};
            cursor = mDB.rawQuery(sql, args);
            Gson gson = new Gson();
            if(cursor.moveToNext()) {
                String orderNumberNew = cursor.getString(cursor.getColumnIndex(KEY_ORDER_NUMBER));
                String orderInfo = cursor.getString(cursor.getColumnIndex(KEY_ORDER_INFO));
                HashMap<String, BaseInfo> m = null;
                // With empty info the model is still returned, with a null map.
                if(!TextUtils.isEmpty(orderInfo)) {
                    // The stored JSON must carry an orderInfo member, whose string value is parsed
                    // again as a map from key to BaseInfo. A missing member throws JSONException,
                    // which is caught, and null is returned because orderModel is assigned only
                    // after parsing.
                    JSONObject json = new JSONObject(orderInfo);
                    String orderStr = json.getString("orderInfo");
                    m = gson.fromJson(orderStr, new TypeToken<HashMap<String, BaseInfo>>(){}.getType());
                }
                orderModel = new OrderModel();
                orderModel.setOrderNember(orderNumberNew);
                orderModel.setOrderInfo(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orderModel;
    }

    /**
     * Moves every row of the configured type from the old plate to the new one, whatever its order
     * number; rows under other types keep the old plate. Returns false only for an empty plate or
     * an exception.
     */
    public boolean updateDraftCarPlate(String carPlateOld, String carPlateNew, Context mContext) {
        boolean result = true;
        if(TextUtils.isEmpty(carPlateOld) || TextUtils.isEmpty(carPlateNew)) {
            result = false;
        } else {
            try {
                mDB = FycDatabaseHelper.getInstance();
                String where = KEY_CAR_PLATE + "= ? AND " + KEY_TYPE_TAG + " = ?";
                String type = ConfigHelper.getInstance(mContext).loadKey(ConfigHelper.CONFIG_TYPE);
                String[] args = new String[]{carPlateOld, type};
                ContentValues cv = new ContentValues();
                cv.put(OrderManager.KEY_CAR_PLATE, carPlateNew);
                mDB.update(OrderManager.TABLE_ORDER, cv, where, args);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    //车牌号是否存在记录
    public boolean checkCarPlateDraftExist(String carPlate) {
        // Reports whether any row has this plate, across all types and order numbers; unlike
        // checkDraftExist, it ignores the configured type.
        boolean result = true;

        if(TextUtils.isEmpty(carPlate)) {
            return false;
        }
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_ORDER).append(" WHERE ").append(KEY_CAR_PLATE).append(" = ?").append(";");
            String sql = sb.toString();
            String[] args = new String[]{carPlate};
            cursor = mDB.rawQuery(sql, args);
            // moveToNext is true exactly when at least one row matched.
            result = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
