/*
 * Keeps unfinished car records in a local SQLite table named draft and reads them back for lists,
 * resume screens and transfer as a DraftModel. Many methods pick a row by car plate, order number
 * and a type tag loaded from ConfigHelper on every call, so the stored tag splits drafts by the
 * configuration in force when they were saved. The order-number lookups, the paged list and the
 * DraftModel export and import work across all tags instead. Each section (base info, condition,
 * accident, dip, fire, photo, order info) owns a content column and a status column, and the six
 * non-order sections also own a completion column and a number column. Section writers run an
 * update-or-insert inside a transaction, and readers close their cursor in finally and fall back
 * to a default or partial result on any exception.
 */
package cn.melrivio.fyc.buss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.db.FycDatabaseHelper;
import cn.melrivio.fyc.model.CompleteDatas;
import cn.melrivio.fyc.model.CompleteModel;
import cn.melrivio.fyc.model.DetectionItem;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.DraftModel;
import cn.melrivio.fyc.util.ConfigHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 草稿箱
 */
public class DraftManager {
    /**
     * Database handle shared by every method; each one reassigns it from
     * FycDatabaseHelper.getInstance() before use instead of caching it once, and the transactional
     * writers read it again in their catch and finally blocks to end the transaction.
     */
    private SQLiteDatabase mDB = null;

    private static DraftManager mInstance;

    /**
     * Lazily created single instance: the first call constructs it and later calls return the same
     * object, so every caller also shares the mDB field.
     */
    public static DraftManager getInstance() {
        if (mInstance == null) {
            mInstance = new DraftManager();
        }
        return mInstance;
    }

    public static final String ALL_TAG = "all";// 所有
    public static final String PROMISE_TAG = "promise";// 成交承诺书列表
    public static final String WARRANTY_EXTEND_TAG = "extend";// 质保延保列表
    public static final String TAOBAO_TAG = "taobao";// 淘宝押金列表
    public static final String GOODCAR_TAG = "goodcar";// 优车估价单列表
    public static final String INSPECTION_TAG = "Inspection";// 超级检测列表
    public static final String PREVIEW_TAG = "preview";// 车辆展示列表
    public static final String PREVIEW_STORES_TAG = "stores";// 车辆展示列表:门店
    public static final String PREVIEW_BAZAAR_TAG = "bazaar";// 车辆展示列表:集市
    public static final String FINANCIAL_TAG = "financial";// 金融贷款列表
    /**
     * These two tag values also serve in this class as column names of the draft table, read in
     * the plate and order lookups and written by addDraft and addOnLineDraft, so changing either
     * string changes which columns are touched.
     */
    public static final String BASE_CHECK = "base_check";// 基础复检
    public static final String CONDITION_CHECK = "condition_check";// 车况复检
    public static final String OTHER_TAG = "other";// --其他

    /**
     * Name of the one table every statement here targets; the columns this class reads and writes
     * are the KEY_ constants plus type_tag, paint_surface, paint_dip_surface, base_check and
     * condition_check.
     */
    private static final String TABLE_DRAFT = "draft";
    /**
     * Column holding the type tag. Writers fill it from ConfigHelper's CONFIG_TYPE at call time,
     * and every plate-based reader filters on that same value, so a draft saved under one
     * configuration type is not found by plate lookups made under another.
     */
    public static final String TYPE_TAG = "type_tag";

    /**
     * Identity and owner columns shared by all sections; car_plate, order_number and type_tag
     * together select the row that addDraft and the paint-surface writers update, or create when
     * none matches.
     */
    private static final String KEY_CAR_PLATE = "car_plate";
    private static final String KEY_CAR_VIN = "car_vin";
    private static final String KEY_INFO_NUMBER = "info_number";
    private static final String KEY_ORDER_NUMBER = "order_number";
    private static final String KEY_OWNERS_NAME = "owners_name";
    private static final String KEY_OWNERS_CARID = "owners_carid";
    private static final String KEY_OWNERS_NUMBER = "owners_number";
    private static final String KEY_CREATE_TIME = "create_time";
    private static final String KEY_UPDATE_TIME = "update_time";

    /**
     * Each section uses a family of columns named after its content key: the key holds the
     * content, key + "_status" an integer status, and the _complete, _number and _count columns
     * hold text such as JSON. addDraft depends on this naming, e.g. key "dip" writes its status to
     * "dip_status", which is KEY_DIP_STATUS.
     */
    public static final String KEY_ORDER_INFO = "order_info";
    public static final String KEY_ORDER_INFO_STATUS = "order_info_status";
    public static final String KEY_ORDER_COMPLETE = "order_complete";
    public static final String KEY_ORDER_COUNT = "order_count";

    /**
     * Base info section; getComplete and getCompleteNum place it under key 1 of their SparseArray.
     */
    public static final String KEY_BASE_INFO = "base_info";
    public static final String KEY_BASE_INFO_STATUS = "base_info_status";
    public static final String KEY_BASE_COMPLETE = "base_complete";
    public static final String KEY_BASE_NUMBER = "base_number";

    /**
     * Condition section; key 2 in getComplete and getCompleteNum, and the only section
     * cleareCondition resets.
     */
    public static final String KEY_CONDITION = "condition";
    public static final String KEY_CONDITION_STATUS = "condition_status";
    public static final String KEY_CONDITION_COMPLETE = "condition_complete";
    public static final String KEY_CONDITION_NUMBER = "condition_number";

    /**
     * Accident section; key 3 in getComplete and getCompleteNum.
     */
    public static final String KEY_ACCIDENT = "accident";
    public static final String KEY_ACCIDENT_STATUS = "accident_status";
    public static final String KEY_ACCIDENT_COMPLETE = "accident_complete";
    public static final String KEY_ACCIDENT_NUMBER = "accident_number";

    /**
     * Dip section; key 4 in getComplete and getCompleteNum.
     */
    public static final String KEY_DIP = "dip";
    public static final String KEY_DIP_STATUS = "dip_status";
    public static final String KEY_DIP_COMPLETE = "dip_complete";
    public static final String KEY_DIP_NUMBER = "dip_number";

    /**
     * Fire section; key 5 in getComplete and getCompleteNum.
     */
    public static final String KEY_FIRE = "fire";
    public static final String KEY_FIRE_STATUS = "fire_status";
    public static final String KEY_FIRE_COMPLETE = "fire_complete";
    public static final String KEY_FIRE_NUMBER = "fire_number";

    /**
     * Photo section; key 6 in getComplete and getCompleteNum.
     */
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_PHOTO_STATUS = "photo_status";
    public static final String KEY_PHOTO_COMPLETE = "photo_complete";
    public static final String KEY_PHOTO_NUMBER = "photo_number";

    /**
     * Counts drafts saved under the current configuration type, returning 0 when the table is
     * empty, no row matches or the query throws.
     */
    public int getCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(*) FROM ").append(TABLE_DRAFT);

            // The type is read on every call, so the count follows whatever type is configured at
            // that moment.
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            sb.append(" WHERE ").append(TYPE_TAG).append(" = ?;");

            cursor = mDB.rawQuery(sb.toString(), new String[] {
            type
            });
            // COUNT(*) without GROUP BY always yields exactly one row, so a single moveToNext is
            // enough.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path;
            // the null check covers a failure before rawQuery returned.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Counts every draft whatever its type tag or order number, unlike getCount, which narrows to
     * the configured type; falls back to 0 on error.
     */
    public int getAllCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(*) FROM ").append(TABLE_DRAFT);
            cursor = mDB.rawQuery(sb.toString(), null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Pages through drafts not bound to an order, newest first, turning each row into a
     * DetectionResult. The query does not filter on type_tag, so drafts of every type appear and
     * each result carries its own stored type. If reading throws partway, the rows built so far
     * are still returned, so a partial page is possible.
     */
    public ArrayList<DetectionResult> getDraftList(int startIndex,
            int pageSize, Context context) {
        ArrayList<DetectionResult> list = new ArrayList<DetectionResult>();
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();

            // Only drafts with no order number (NULL or "") are listed, and they are picked before
            // LIMIT is applied, so each page holds up to pageSize of them. Order-bound drafts are
            // reached through getDraftByOrderNumber instead.
            sb.append("SELECT * FROM ").append(TABLE_DRAFT)
                    .append(" WHERE ").append(KEY_ORDER_NUMBER)
                    .append(" IS NULL OR ").append(KEY_ORDER_NUMBER)
                    .append(" = ''")
                    .append(" ORDER BY ").append(KEY_CREATE_TIME)
                    .append(" DESC")
                    .append(" LIMIT ").append(startIndex).append(", ")
                    .append(pageSize).append(";");

            // LIMIT startIndex, pageSize is SQLite's offset-then-count form: startIndex 20 with
            // pageSize 10 returns the 21st to 30th newest rows. Both are ints appended as text, so
            // no binding is needed, and a pageSize of 0 gives an empty list.
            cursor = mDB.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                String carPlate = cursor.getString(cursor
                        .getColumnIndex(KEY_CAR_PLATE));
                // Each row's own type tag is carried into the result because the list spans all
                // types.
                String type = cursor.getString(cursor.getColumnIndex(TYPE_TAG));

                String carVin = cursor.getString(cursor
                        .getColumnIndex(KEY_CAR_VIN));
                // Optional text fields are turned from NULL into empty strings so callers can use
                // them without null checks; the plate and type are passed through exactly as
                // stored.
                if (carVin == null) {
                    carVin = "";
                }

                String infoNumber = cursor.getString(cursor
                        .getColumnIndex(KEY_INFO_NUMBER));
                if (infoNumber == null) {
                    infoNumber = "";
                }

                String owners_name = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_NAME));
                if (owners_name == null) {
                    owners_name = "";
                }

                String owners_carid = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_CARID));
                if (owners_carid == null) {
                    owners_carid = "";
                }

                String owners_number = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_NUMBER));
                if (owners_number == null) {
                    owners_number = "";
                }

                long createTime = cursor.getLong(cursor
                        .getColumnIndex(KEY_CREATE_TIME));
                long updateTime = cursor.getLong(cursor
                        .getColumnIndex(KEY_UPDATE_TIME));

                // Each section becomes a DetectionItem built from its status and content with the
                // boolean argument always false. Section content is not normalized, so it may be
                // null when the section was never saved.
                String base_info = cursor.getString(cursor
                        .getColumnIndex(KEY_BASE_INFO));
                int base_info_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_BASE_INFO_STATUS));
                DetectionItem baseInfoDetection = new DetectionItem(
                        false, base_info_status,
                        base_info);

                String accidentinto = cursor.getString(cursor
                        .getColumnIndex(KEY_ACCIDENT));
                int accident_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_ACCIDENT_STATUS));
                DetectionItem accidentDetection = new DetectionItem(
                        false, accident_status,
                        accidentinto);

                String connoationinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_CONDITION));
                int condition_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_CONDITION_STATUS));
                DetectionItem conditionDetection = new DetectionItem(
                        false, condition_status,
                        connoationinfo);

                String photoinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_PHOTO));
                int photo_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_PHOTO_STATUS));
                DetectionItem photoDetection = new DetectionItem(
                        false, photo_status, photoinfo);

                String dipinfo = cursor
                        .getString(cursor.getColumnIndex(KEY_DIP));
                int dip_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_DIP_STATUS));
                DetectionItem dipDetection = new DetectionItem(
                        false, dip_status, dipinfo);

                String fireinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_FIRE));
                int fire_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_FIRE_STATUS));
                DetectionItem fireDetection = new DetectionItem(
                        false, fire_status, fireinfo);

                // Order info is read the same way as the six other sections and becomes a seventh
                // DetectionItem on the result.
                String orderinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_ORDER_INFO));
                int order_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_ORDER_INFO_STATUS));
                DetectionItem orderinfoDetection = new DetectionItem(
                        false, order_status, orderinfo);

                // List results get no recheck values or order number; getDraftByCarPlate fills the
                // recheck values and getDraftByOrderNumber fills both.
                DetectionResult result = new DetectionResult();
                result.setCarPlate(carPlate);
                result.setCarVin(carVin);
                result.setInfoNumber(infoNumber);
                result.setOwners_carid(owners_carid);
                result.setOwners_name(owners_name);
                result.setOwners_number(owners_number);

                result.setCreateTime(createTime);
                result.setType(type);
                result.setUpdateTime(updateTime);

                result.setBaseInfoDetection(baseInfoDetection);
                result.setAccidentDetection(accidentDetection);
                result.setConditionDetection(conditionDetection);
                result.setPhotoDetection(photoDetection);
                result.setDipDetection(dipDetection);
                result.setFireDetection(fireDetection);
                result.setOrderInfoDetection(orderinfoDetection);
                list.add(result);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Loads the first draft whose plate and configured type match and, when orderNumber is
     * non-empty, whose order number matches too; an empty orderNumber drops that condition, so a
     * draft under any order for the plate can come back. Returns null for an empty plate, no match
     * or an exception.
     */
    public DetectionResult getDraftByCarPlate(String carPlate,
            String orderNumber, Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return null;
        }

        DetectionResult result = null;

        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            sb.append("SELECT * FROM ").append(TABLE_DRAFT)
                    .append(" WHERE ").append(KEY_CAR_PLATE).append(" = ?");
            // The optional clause sits between the plate and type placeholders, so the argument
            // arrays below must list values in that order. Example: plate "A1" with order "" binds
            // {"A1", type}; with order "X9" it binds {"A1", "X9", type}.
            if (!TextUtils.isEmpty(orderNumber)) {
                sb.append(" AND ").append(KEY_ORDER_NUMBER).append(" = ?");
            }
            sb.append(" AND ").append(TYPE_TAG).append(" = ?;");
            if (TextUtils.isEmpty(orderNumber)) {
                cursor = mDB.rawQuery(sb.toString(), new String[] {
                        carPlate, type
                });
            } else {
                cursor = mDB.rawQuery(sb.toString(), new String[] {
                        carPlate, orderNumber, type
                });
            }
            // The body returns on the first row, so at most one draft is read even when several
            // match, and the query sets no order among them.
            while (cursor.moveToNext()) {
                long createTime = cursor.getLong(cursor
                        .getColumnIndex(KEY_CREATE_TIME));
                long updateTime = cursor.getLong(cursor
                        .getColumnIndex(KEY_UPDATE_TIME));

                String carVin = cursor.getString(cursor
                        .getColumnIndex(KEY_CAR_VIN));
                if (carVin == null) {
                    carVin = "";
                }

                String infoNumber = cursor.getString(cursor
                        .getColumnIndex(KEY_INFO_NUMBER));
                if (infoNumber == null) {
                    infoNumber = "";
                }

                String owners_name = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_NAME));
                if (owners_name == null) {
                    owners_name = "";
                }

                String owners_carid = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_CARID));
                if (owners_carid == null) {
                    owners_carid = "";
                }

                String owners_number = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_NUMBER));
                if (owners_number == null) {
                    owners_number = "";
                }

                // Recheck columns are read by the tag-constant names and turned into empty strings
                // when NULL.
                String base_check = cursor.getString(cursor
                        .getColumnIndex(BASE_CHECK));
                if (base_check == null) {
                    base_check = "";
                }
                String condition_check = cursor.getString(cursor
                        .getColumnIndex(CONDITION_CHECK));
                if (condition_check == null) {
                    condition_check = "";
                }
                String base_info = cursor.getString(cursor
                        .getColumnIndex(KEY_BASE_INFO));
                int base_info_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_BASE_INFO_STATUS));
                DetectionItem baseInfoDetection = new DetectionItem(
                        false, base_info_status,
                        base_info);

                String accidentinto = cursor.getString(cursor
                        .getColumnIndex(KEY_ACCIDENT));
                int accident_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_ACCIDENT_STATUS));
                DetectionItem accidentDetection = new DetectionItem(
                        false, accident_status,
                        accidentinto);

                String connoationinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_CONDITION));
                int condition_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_CONDITION_STATUS));
                DetectionItem conditionDetection = new DetectionItem(
                        false, condition_status,
                        connoationinfo);

                String photoinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_PHOTO));
                int photo_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_PHOTO_STATUS));
                DetectionItem photoDetection = new DetectionItem(
                        false, photo_status, photoinfo);

                String dipinfo = cursor
                        .getString(cursor.getColumnIndex(KEY_DIP));
                int dip_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_DIP_STATUS));
                DetectionItem dipDetection = new DetectionItem(
                        false, dip_status, dipinfo);

                String fireinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_FIRE));
                int fire_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_FIRE_STATUS));
                DetectionItem fireDetection = new DetectionItem(
                        false, fire_status, fireinfo);

                String orderinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_ORDER_INFO));
                int order_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_ORDER_INFO_STATUS));
                DetectionItem orderinfoDetection = new DetectionItem(
                        false, order_status, orderinfo);

                // The plate is taken from the argument, which equals the matched column; type and
                // order number are not set on this result.
                result = new DetectionResult();
                result.setCarPlate(carPlate);
                result.setCarVin(carVin);
                result.setInfoNumber(infoNumber);
                result.setBasecheck(base_check);
                result.setConditioncheck(condition_check);
                result.setOwners_carid(owners_carid);
                result.setOwners_name(owners_name);
                result.setOwners_number(owners_number);

                result.setCreateTime(createTime);
                result.setUpdateTime(updateTime);

                result.setBaseInfoDetection(baseInfoDetection);
                result.setAccidentDetection(accidentDetection);
                result.setConditionDetection(conditionDetection);
                result.setPhotoDetection(photoDetection);
                result.setDipDetection(dipDetection);
                result.setFireDetection(fireDetection);
                result.setOrderInfoDetection(orderinfoDetection);

                // Returning from inside the try still runs the finally block, so the cursor is
                // closed on this path too.
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Tells whether a draft exists for the plate under the configured type, narrowed by order
     * number only when one is given, using the same query shape as getDraftByCarPlate. False for
     * an empty plate, no match or an error.
     */
    public boolean checkDraftExist(String carPlate, String orderNumber,
            Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return false;
        }

        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?");

            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            if (!TextUtils.isEmpty(orderNumber)) {
                sb.append(" AND ").append(KEY_ORDER_NUMBER).append(" = ?");
            }
            sb.append(" AND ").append(TYPE_TAG).append(" = ?;");

            // Arguments are chosen to match exactly the placeholders appended above, plate first
            // and type last.
            String[] selectionArgs;
            if (TextUtils.isEmpty(orderNumber)) {
                selectionArgs = new String[] {
                        carPlate, type
                };
            } else {
                selectionArgs = new String[] {
                        carPlate, orderNumber, type
                };
            }
            cursor = mDB.rawQuery(sb.toString(), selectionArgs);
            // Only the presence of a first row matters; its columns are never read.
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Tells whether any draft carries the order number, across all plates and type tags. A null or
     * empty order returns false before the query, so rows stored with an empty order number are
     * never reported here.
     */
    public boolean checkDraftOrderExist(String order) {
        if (TextUtils.isEmpty(order)) {
            return false;
        }

        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_ORDER_NUMBER).append(" = ?;");

            cursor = mDB.rawQuery(sb.toString(), new String[] {
                order
            });
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Saves one section of a draft: writes the section content and status along with identity,
     * owner and recheck fields, plus one completion value and one completion array under
     * caller-named columns, then updates the row keyed by plate, order number and configured type
     * or inserts a new one. Returns false for rejected input or when the write throws, true
     * otherwise.
     */
    public boolean addDraft(String carPlate, String carVin, String infoNumber,
            String key, String owners_name, String owners_carid,
            String owners_number, String info, int statusCode,
            String complete_key, String complete_value,
            String complete_array_key, String completeArray,
            String orderNumber, String basecheck, String conditioncheck,
            Context context) {
        // Rejects an empty plate, empty content and any status outside 0 to 2 inclusive; for
        // example statusCode 3 returns false before a transaction is opened.
        if (TextUtils.isEmpty(carPlate) || TextUtils.isEmpty(info)
                || statusCode < 0 || statusCode > 2) {
            return false;
        }

        // Only the seven section keys pass, because the key names the content column and, with
        // "_status" appended, its status column. The check runs before the try block, so a null
        // key throws NullPointerException to the caller instead of returning false.
        if (key.equals(KEY_DIP) || key.equals(KEY_FIRE)
                || key.equals(KEY_ACCIDENT)
                || key.equals(KEY_BASE_INFO)
                || key.equals(KEY_CONDITION)
                || key.equals(KEY_PHOTO)
                || key.equals(KEY_ORDER_INFO)) {
        } else {
            return false;
        }

        // Null VIN, info number and order number become empty strings. For orderNumber this lets
        // the = comparison below find the row again: a draft saved with a null order is stored as
        // "" and later saves with null or "" match it.
        if (carVin == null) {
            carVin = "";
        }

        if (infoNumber == null) {
            infoNumber = "";
        }

        if (orderNumber == null) {
            orderNumber = "";
        }

        try {
            mDB = FycDatabaseHelper.getInstance();
            // The existence check and the write share one transaction, so they commit or roll back
            // together.
            mDB.beginTransaction();

            mDB = FycDatabaseHelper.getInstance();
            // One timestamp serves as update time and, on insert, creation time, so a new row
            // starts with both equal.
            long nowTime = System.currentTimeMillis();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            ContentValues values = new ContentValues();
            values.put(KEY_UPDATE_TIME, nowTime);
            // Example: key "fire" with statusCode 2 writes fire = info and fire_status = 2; other
            // sections' columns are absent from values and keep their stored contents on update.
            values.put(key, info);
            values.put(key + "_status", statusCode);
            values.put(KEY_CAR_VIN, carVin);
            values.put(KEY_INFO_NUMBER, infoNumber);
            values.put(TYPE_TAG, type);
            // Owner fields are put as given without null handling, so a null argument stores NULL
            // and replaces an earlier value on update.
            values.put(KEY_OWNERS_NAME, owners_name);
            values.put(KEY_OWNERS_NUMBER, owners_number);
            values.put(KEY_OWNERS_CARID, owners_carid);
            // The caller chooses which completion and completion-array columns receive these
            // values; they are not checked against the section key, so a name that is not a column
            // makes the statement fail and the method return false.
            values.put(complete_key, complete_value);
            values.put(complete_array_key, completeArray);
            // Order number and both recheck values overwrite whatever the row held each time any
            // section is saved; the recheck values may be NULL.
            values.put(KEY_ORDER_NUMBER, orderNumber);
            values.put(BASE_CHECK, basecheck);
            values.put(CONDITION_CHECK, conditioncheck);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?").append(" AND ")
                    .append(KEY_ORDER_NUMBER).append(" = ?").append(" AND ")
                    .append(TYPE_TAG).append(" = ?;");

            // The lookup binds the same three values as the update's WHERE clause, so an update
            // here targets exactly the row just found; the cursor is closed as soon as the flag is
            // read.
            Cursor cursor = mDB.rawQuery(sb.toString(), new String[] {
                    carPlate, orderNumber, type
            });
            boolean exists = cursor.moveToNext();
            cursor.close();
            // create_time is put only on insert, so an update keeps the original creation time;
            // car_plate is likewise added only for inserts, since the update already matches on
            // it.
            if (exists) {
                mDB.update(TABLE_DRAFT, values,
                        KEY_CAR_PLATE + "=? AND " + KEY_ORDER_NUMBER
                                + " = ? AND " + TYPE_TAG + " = ?",
                        new String[] {
                                carPlate, orderNumber, type
                        });
            } else {
                values.put(KEY_CAR_PLATE, carPlate);
                values.put(KEY_CREATE_TIME, nowTime);
                mDB.insert(TABLE_DRAFT, null, values);
            }
            // Marking success before the endTransaction in finally makes the transaction commit;
            // when an exception skips this line, ending the transaction rolls the changes back.
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The catch ends the transaction itself before returning false, and the finally block
            // then sees inTransaction() false and does not end it a second time.
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
            return false;
        } finally {
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
        }
        return true;
    }

    /**
     * Resets the condition section of the row matching plate, order number and configured type:
     * content, completion and number become NULL and the status 0. No row is inserted when none
     * matches, and true is still returned; false comes only from an empty plate or an exception.
     */
    public boolean cleareCondition(Context context, String carPlate,
            String orderNumber) {
        if (TextUtils.isEmpty(carPlate)) {
            return false;
        }

        if (orderNumber == null) {
            orderNumber = "";
        }

        try {
            mDB = FycDatabaseHelper.getInstance();
            mDB.beginTransaction();

            mDB = FycDatabaseHelper.getInstance();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            ContentValues values = new ContentValues();
            // After this reset getComplete rebuilds key 2 from its resource default and
            // getCompleteNum returns null for key 2, because both treat a NULL column as not yet
            // recorded.
            values.putNull(KEY_CONDITION);
            values.put(KEY_CONDITION_STATUS, 0);
            values.putNull(KEY_CONDITION_COMPLETE);
            values.putNull(KEY_CONDITION_NUMBER);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?").append(" AND ")
                    .append(KEY_ORDER_NUMBER).append(" = ?").append(" AND ")
                    .append(TYPE_TAG).append(" = ?;");

            // The row lookup mirrors addDraft, so a null orderNumber, turned into "" above,
            // reaches drafts saved without an order.
            Cursor cursor = mDB.rawQuery(sb.toString(), new String[] {
                    carPlate, orderNumber, type
            });
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (exists) {
                mDB.update(TABLE_DRAFT, values,
                        KEY_CAR_PLATE + "=? AND " + KEY_ORDER_NUMBER
                                + " = ? AND " + TYPE_TAG + " = ?",
                        new String[] {
                                carPlate, orderNumber, type
                        });
            }
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
            return false;
        } finally {
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
        }
        return true;
    }

    /**
     * Column holding one paint-surface string per draft, written by addPaintSurfaceDraw and
     * addOnLineDraft and read by getPaintSurface and getDraftToOnline.
     */
    private static final String KEY_PAINT_SURFACE = "paint_surface";

    /**
     * Stores the paint-surface string on the draft keyed by plate, order number and configured
     * type, updating that row or inserting a new one. A newly inserted row holds only plate, paint
     * surface, order number, type and times; its section columns stay NULL until addDraft fills
     * them.
     */
    public boolean addPaintSurfaceDraw(String carPlate, String carVin,
            String key, String paintSurface, String orderNumber,
            Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return false;
        }

        // A null surface is stored as an empty string, so getPaintSurface later returns "" for it.
        if (paintSurface == null) {
            paintSurface = "";
        }

        if (orderNumber == null) {
            orderNumber = "";
        }

        try {
            mDB = FycDatabaseHelper.getInstance();
            mDB.beginTransaction();

            mDB = FycDatabaseHelper.getInstance();
            long nowTime = System.currentTimeMillis();

            ContentValues values = new ContentValues();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);
            values.put(KEY_UPDATE_TIME, nowTime);
            values.put(KEY_PAINT_SURFACE, paintSurface);
            // Order number and type are rewritten with the values they were matched on, so an
            // update leaves them unchanged, while an insert uses them as the new row's key.
            values.put(KEY_ORDER_NUMBER, orderNumber);
            values.put(TYPE_TAG, type);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?").append(" AND ")
                    .append(KEY_ORDER_NUMBER).append(" = ?").append(" AND ")
                    .append(TYPE_TAG).append(" = ?;");

            Cursor cursor = mDB.rawQuery(sb.toString(), new String[] {
                    carPlate, orderNumber, type
            });
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (exists) {
                mDB.update(TABLE_DRAFT, values,
                        KEY_CAR_PLATE + "=? AND " + KEY_ORDER_NUMBER + "=? "
                                + "AND " + TYPE_TAG + " = ?",
                        new String[] {
                                carPlate, orderNumber, type
                        });
            } else {
                values.put(KEY_CAR_PLATE, carPlate);
                values.put(KEY_CREATE_TIME, nowTime);
                mDB.insert(TABLE_DRAFT, null, values);
            }
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
            return false;
        } finally {
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
        }
        return true;
    }

    /**
     * Returns the stored paint surface for an exact plate, order number and type match, or "" for
     * an empty plate, a missing row or an exception. Unlike getDraftByCarPlate, an empty order
     * number is matched literally against '' rather than dropped from the query.
     */
    public String getPaintSurface(String carPlate, String orderNumber,
            Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return "";
        }

        // A null order becomes "" to match how the writers store drafts saved without an order.
        if (orderNumber == null) {
            orderNumber = "";
        }

        String paintSurface = "";
        Cursor cursor = null;

        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);
            sb.append("SELECT ").append(KEY_PAINT_SURFACE).append(" FROM ")
                    .append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?").append(" AND ")
                    .append(KEY_ORDER_NUMBER).append(" = ?").append(" AND ")
                    .append(TYPE_TAG).append(" = ?;");

            cursor = mDB.rawQuery(sb.toString(), new String[] {
                    carPlate, orderNumber, type
            });
            if (cursor.moveToNext()) {
                paintSurface = cursor.getString(cursor
                        .getColumnIndex(KEY_PAINT_SURFACE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return paintSurface;
    }

    /**
     * Column for the dip paint-surface string, kept apart from paint_surface so each has its own
     * writer and reader.
     */
    private static final String KEY_PAINT_DIP_SURFACE = "paint_dip_surface";

    /**
     * Same update-or-insert as addPaintSurfaceDraw but on paint_dip_surface; the two methods write
     * different columns of the same row, so neither overwrites the other's value.
     */
    public boolean addDipPaintSurfaceDraw(String carPlate, String paintSurface,
            String orderNumber, Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return false;
        }

        if (paintSurface == null) {
            paintSurface = "";
        }
        if (orderNumber == null) {
            orderNumber = "";
        }
        try {
            mDB = FycDatabaseHelper.getInstance();
            mDB.beginTransaction();

            mDB = FycDatabaseHelper.getInstance();
            long nowTime = System.currentTimeMillis();

            ContentValues values = new ContentValues();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);
            values.put(KEY_UPDATE_TIME, nowTime);
            values.put(KEY_PAINT_DIP_SURFACE, paintSurface);
            values.put(KEY_ORDER_NUMBER, orderNumber);
            values.put(TYPE_TAG, type);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?").append(" AND ")
                    .append(KEY_ORDER_NUMBER).append(" = ?").append(" AND ")
                    .append(TYPE_TAG).append(" = ?;");

            Cursor cursor = mDB.rawQuery(sb.toString(), new String[] {
                    carPlate, orderNumber, type
            });
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (exists) {
                mDB.update(TABLE_DRAFT, values,
                        KEY_CAR_PLATE + "=? AND " + KEY_ORDER_NUMBER + "=? "
                                + "AND " + TYPE_TAG + " = ?",
                        new String[] {
                                carPlate, orderNumber, type
                        });
            } else {
                values.put(KEY_CAR_PLATE, carPlate);
                values.put(KEY_CREATE_TIME, nowTime);
                mDB.insert(TABLE_DRAFT, null, values);
            }
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
            return false;
        } finally {
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
        }
        return true;
    }

    /**
     * Reads paint_dip_surface for the exact plate, order number and type, returning "" for an
     * empty plate, a missing row or an exception.
     */
    public String getDipPaintSurface(String carPlate, String orderNumber,
            Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return "";
        }

        if (orderNumber == null) {
            orderNumber = "";
        }

        String paintSurface = "";
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);
            sb.append("SELECT ").append(KEY_PAINT_DIP_SURFACE).append(" FROM ")
                    .append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?").append(" AND ")
                    .append(KEY_ORDER_NUMBER).append(" = ?").append(" AND ")
                    .append(TYPE_TAG).append(" = ?;");

            cursor = mDB.rawQuery(sb.toString(), new String[] {
                    carPlate, orderNumber, type
            });
            if (cursor.moveToNext()) {
                paintSurface = cursor.getString(cursor
                        .getColumnIndex(KEY_PAINT_DIP_SURFACE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return paintSurface;
    }

    /**
     * Deletes the draft for plate, order number and configured type. When nothing matched and the
     * order number is empty, a second delete removes every row for the plate under that type
     * whatever order it holds. Returns true unless the plate is empty or a delete throws, even
     * when no row was removed.
     */
    public boolean deleteDraft(String carPlate, String orderNumber,
            Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return false;
        }
        try {
            mDB = FycDatabaseHelper.getInstance();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            // orderNumber is used as given here; an empty string matches rows saved without an
            // order.
            long row = mDB.delete(TABLE_DRAFT, KEY_CAR_PLATE
                    + "= ? AND " + KEY_ORDER_NUMBER + "= ? "
                            + "AND " + TYPE_TAG + " = ?",
                    new String[] {
                            carPlate, orderNumber, type
                    });
            // Example: plate "A1" has only a row with order "X9"; deleteDraft("A1", "") removes
            // nothing on the first pass, then the fallback removes the X9 row. With orderNumber
            // "X7" the fallback is skipped and nothing is removed.
            if (row == 0) {
                if (TextUtils.isEmpty(orderNumber))
                    mDB.delete(TABLE_DRAFT, KEY_CAR_PLATE
                            + "= ? AND " + TYPE_TAG + " = ?", new String[] {
                            carPlate, type
                    });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Renames the plate on every row of the configured type that carries the old one, across all
     * order numbers. Both plates must be non-empty, and true is returned even when no row matched.
     * A row already stored under the new plate ends up sharing it, and the plate lookups then
     * return whichever row the query yields first.
     */
    public boolean updateDraftCarPlate(String oldCarPlate, String newCarPlate,
            Context context) {
        if (TextUtils.isEmpty(oldCarPlate) || TextUtils.isEmpty(newCarPlate)) {
            return false;
        }
        try {
            mDB = FycDatabaseHelper.getInstance();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            ContentValues values = new ContentValues();
            values.put(KEY_CAR_PLATE, newCarPlate);

            mDB.update(TABLE_DRAFT, values, KEY_CAR_PLATE
                    + "= ? AND " + TYPE_TAG + " = ?", new String[] {
                    oldCarPlate, type
            });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sets the info number on every row with the plate under the configured type, across all order
     * numbers; null becomes "", matching how addDraft stores it.
     */
    public boolean updateDraftInfoNumber(String carPlate, String infoNumber,
            Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return false;
        }
        if (infoNumber == null) {
            infoNumber = "";
        }
        try {
            mDB = FycDatabaseHelper.getInstance();
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            ContentValues values = new ContentValues();
            values.put(KEY_INFO_NUMBER, infoNumber);

            mDB.update(TABLE_DRAFT, values, KEY_CAR_PLATE
                    + "= ? AND " + TYPE_TAG + " = ?", new String[] {
                    carPlate, type
            });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds per-section completion models for a draft, keyed 1 to 6 as base, condition, accident,
     * dip, fire and photo. Each stored _complete text is parsed as JSON into a CompleteModel; a
     * NULL column is replaced by a CompleteModel built from the matching entry of a resource array
     * chosen by the type argument, with 0 as its second value. Returns null for an empty plate, no
     * matching row or any exception.
     */
    public SparseArray<CompleteDatas> getComplete(String carPlate,
            String type, String ordernumber, Context context) {
        String[] completeArray;
        // The type argument only chooses the default array: "0", "1", "4" and "3" pick their own
        // arrays and any other value the full one. It is dereferenced before the try block, so a
        // null type throws NullPointerException to the caller.
        if (type.equals("0")) {
            completeArray = context.getResources().getStringArray(
                    R.array.complete_other_value);// 其它
        } else if (type.equals("1")) {
            completeArray = context.getResources().getStringArray(
                    R.array.complete_condition_value);// 车况
        } else if (type.equals("4")) {
            completeArray = context.getResources().getStringArray(
                    R.array.complete_finance_value);// 财务
        } else if (type.equals("3")) {
            completeArray = context.getResources().getStringArray(
                    R.array.preview_other_value);// 展示
        } else {
            completeArray = context.getResources().getStringArray(
                    R.array.complete_value);// 全部
        }
        // The resource array is already loaded here, so an empty plate costs a resource lookup yet
        // still returns null.
        if (TextUtils.isEmpty(carPlate)) {
            return null;
        }
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?");

            // Rows are filtered by the configured type, not by the type argument that picked the
            // defaults.
            String devicetype = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            // As in getDraftByCarPlate, an empty order number drops the order clause, and the
            // argument arrays below must follow placeholder order.
            if (!TextUtils.isEmpty(ordernumber)) {
                sb.append(" AND ").append(KEY_ORDER_NUMBER).append(" = ?");
            }

            sb.append(" AND ").append(TYPE_TAG).append(" = ?;");

            if (!TextUtils.isEmpty(ordernumber)) {
                cursor = mDB.rawQuery(sb.toString(), new String[] {
                        carPlate, ordernumber, devicetype
                });
            } else {
                cursor = mDB.rawQuery(sb.toString(), new String[] {
                        carPlate, devicetype
                });
            }
            // Only the first matching row is used; with no row the method returns null rather than
            // an array of defaults.
            if (cursor.moveToNext()) {
                Gson gson = new Gson();
                // One Gson instance and one CompleteModel type token serve all six columns;
                // malformed JSON in any column throws, and the catch turns that into a null result
                // for the whole array.
                Type type1 = new TypeToken<CompleteModel>() {
                }.getType();


                String base_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_BASE_COMPLETE));
                SparseArray<CompleteDatas> array = new SparseArray<CompleteDatas>();
                // Worked case: base_complete NULL and completeArray[0] "12" give CompleteModel(12,
                // 0) under key 1. A non-numeric entry makes Integer.valueOf throw and the method
                // return null, and the array must hold at least six entries because indexes 0 to 5
                // are read.
                if (base_complete != null) {
                    CompleteModel base_model = gson.fromJson(base_complete,
                            type1);
                    CompleteDatas base_data = new CompleteDatas(1, base_model);
                    // Keys are appended in increasing order, the case SparseArray.append handles
                    // as a plain add at the end.
                    array.append(1, base_data);
                } else {
                    CompleteModel base_model = new CompleteModel(Integer
                            .valueOf(completeArray[0].toString()), 0);
                    CompleteDatas base_data = new CompleteDatas(1, base_model);
                    array.append(1, base_data);
                }


                String condition_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_CONDITION_COMPLETE));
                // Condition, key 2, defaults from completeArray[1]; since cleareCondition sets
                // this column to NULL, a cleared section comes back as the default model.
                if (condition_complete != null) {
                    CompleteModel condition_model = gson.fromJson(
                            condition_complete, type1);
                    CompleteDatas condition_data = new CompleteDatas(2,
                            condition_model);
                    array.append(2, condition_data);
                } else {
                    CompleteModel condition_model = new CompleteModel(Integer
                            .valueOf(completeArray[1].toString()), 0);
                    CompleteDatas condition_data = new CompleteDatas(2,
                            condition_model);
                    array.append(2, condition_data);
                }


                // Accident, key 3, defaults from completeArray[2].
                String accident_into = cursor.getString(cursor
                        .getColumnIndex(KEY_ACCIDENT_COMPLETE));
                if (accident_into != null) {
                    CompleteModel accident_model = gson.fromJson(accident_into,
                            type1);
                    CompleteDatas accident_data = new CompleteDatas(3,
                            accident_model);
                    array.append(3, accident_data);
                } else {
                    CompleteModel accident_model = new CompleteModel(Integer
                            .valueOf(completeArray[2].toString()), 0);
                    CompleteDatas accident_data = new CompleteDatas(3,
                            accident_model);
                    array.append(3, accident_data);
                }


                // Dip, key 4, defaults from completeArray[3].
                String dip_into = cursor.getString(cursor
                        .getColumnIndex(KEY_DIP_COMPLETE));
                if (dip_into != null) {
                    CompleteModel dip_model = gson.fromJson(dip_into, type1);
                    CompleteDatas dip_data = new CompleteDatas(4, dip_model);
                    array.append(4, dip_data);
                } else {
                    CompleteModel dip_model = new CompleteModel(Integer
                            .valueOf(completeArray[3].toString()), 0);
                    CompleteDatas dip_data = new CompleteDatas(4, dip_model);
                    array.append(4, dip_data);
                }


                // Fire, key 5, defaults from completeArray[4].
                String fire_into = cursor.getString(cursor
                        .getColumnIndex(KEY_FIRE_COMPLETE));
                if (fire_into != null) {
                    CompleteModel fire_model = gson.fromJson(fire_into, type1);
                    CompleteDatas fire_data = new CompleteDatas(5, fire_model);
                    array.append(5, fire_data);
                } else {
                    CompleteModel fire_model = new CompleteModel(Integer
                            .valueOf(completeArray[4].toString()), 0);
                    CompleteDatas fire_data = new CompleteDatas(5, fire_model);
                    array.append(5, fire_data);
                }


                // Photo, key 6, defaults from completeArray[5], the last index read.
                String photo_into = cursor.getString(cursor
                        .getColumnIndex(KEY_PHOTO_COMPLETE));
                if (photo_into != null) {
                    CompleteModel photo_model = gson
                            .fromJson(photo_into, type1);
                    CompleteDatas photo_data = new CompleteDatas(6, photo_model);
                    array.append(6, photo_data);
                } else {
                    CompleteModel photo_model = new CompleteModel(Integer
                            .valueOf(completeArray[5].toString()), 0);
                    CompleteDatas photo_data = new CompleteDatas(6, photo_model);
                    array.append(6, photo_data);
                }
                // Returning inside the try still runs the finally block, so the cursor is closed
                // on every exit.
                return array;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the raw order_complete text for the first draft found by plate and configured type,
     * narrowed by order number when non-empty; the text is not parsed here. Null comes back for an
     * empty plate, no row or an error.
     */
    public String getOrderComplete(String carPlate, String orderNumber,
            Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return null;
        }

        String order_complete = null;
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ").append(KEY_ORDER_COMPLETE).append(" FROM ")
                    .append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?");
            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            if (!TextUtils.isEmpty(orderNumber)) {
                // The trailing space after this placeholder is harmless: the next append adds "
                // AND ", giving order_number = ?  AND type_tag = ?.
                sb.append(" AND ").append(KEY_ORDER_NUMBER).append(" = ? ");
            }

            sb.append(" AND ").append(TYPE_TAG).append(" = ?;");

            if (!TextUtils.isEmpty(orderNumber)) {
                cursor = mDB.rawQuery(sb.toString(), new String[] {
                        carPlate, orderNumber, type
                });
            } else {
                cursor = mDB.rawQuery(sb.toString(), new String[] {
                        carPlate, type
                });
            }

            if (cursor.moveToNext()) {
                order_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_ORDER_COMPLETE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return order_complete;
    }

    /**
     * Reads each section's _number column as a JSON list of booleans into a SparseArray keyed 1 to
     * 6 in the same section order as getComplete. A NULL column yields a null entry instead of a
     * default, so callers must check each entry. Returns null for an empty plate, no row or any
     * error, malformed JSON included.
     */
    public SparseArray<ArrayList<Boolean>> getCompleteNum(String carPlate,
            String ordernumber, Context context) {
        if (TextUtils.isEmpty(carPlate)) {
            return null;
        }
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_CAR_PLATE).append(" = ?");

            String type = ConfigHelper.getInstance(context).loadKey(
                    ConfigHelper.CONFIG_TYPE);

            if (!TextUtils.isEmpty(ordernumber)) {
                sb.append(" AND ").append(KEY_ORDER_NUMBER).append(" = ?");
            }
            sb.append(" AND ").append(TYPE_TAG).append(" = ?;");

            if (!TextUtils.isEmpty(ordernumber)) {
                cursor = mDB.rawQuery(sb.toString(), new String[] {
                        carPlate, ordernumber, type
                });
            } else {
                cursor = mDB.rawQuery(sb.toString(), new String[] {
                        carPlate, type
                });
            }

            if (cursor.moveToNext()) {
                Gson gson = new Gson();
                // The TypeToken carries the generic type ArrayList<Boolean>, so Gson builds a list
                // of Boolean values instead of an untyped list.
                Type type1 = new TypeToken<ArrayList<Boolean>>() {
                }.getType();

                String base_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_BASE_NUMBER));
                SparseArray<ArrayList<Boolean>> array = new SparseArray<ArrayList<Boolean>>();
                // Example: base_number holding [true,false,true] gives key 1 a three-element list;
                // base_number NULL gives key 1 a null value, and the key is still present.
                if (base_complete != null) {
                    ArrayList<Boolean> base_array = gson.fromJson(
                            base_complete, type1);
                    array.append(1, base_array);
                } else {
                    array.append(1, null);
                }

                String condition_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_CONDITION_NUMBER));
                if (condition_complete != null) {
                    ArrayList<Boolean> condition_array = gson.fromJson(
                            condition_complete, type1);
                    array.append(2, condition_array);
                } else {
                    array.append(2, null);
                }

                String accident_info = cursor.getString(cursor
                        .getColumnIndex(KEY_ACCIDENT_NUMBER));
                if (accident_info != null) {
                    ArrayList<Boolean> accident_array = gson.fromJson(
                            accident_info, type1);
                    array.append(3, accident_array);
                } else {
                    array.append(3, null);
                }

                String dip_info = cursor.getString(cursor
                        .getColumnIndex(KEY_DIP_NUMBER));
                if (dip_info != null) {
                    ArrayList<Boolean> dip_array = gson
                            .fromJson(dip_info, type1);
                    array.append(4, dip_array);
                } else {
                    array.append(4, null);
                }

                String fire_info = cursor.getString(cursor
                        .getColumnIndex(KEY_FIRE_NUMBER));
                if (fire_info != null) {
                    ArrayList<Boolean> fire_array = gson.fromJson(fire_info,
                            type1);
                    array.append(5, fire_array);
                } else {
                    array.append(5, null);
                }

                String photo_info = cursor.getString(cursor
                        .getColumnIndex(KEY_PHOTO_NUMBER));
                if (photo_info != null) {
                    ArrayList<Boolean> photo_array = gson.fromJson(photo_info,
                            type1);
                    array.append(6, photo_array);
                } else {
                    array.append(6, null);
                }
                return array;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Counts drafts whose type tag equals the argument rather than the configured type, so counts
     * for any type can be taken without changing configuration; 0 on no rows or error.
     */
    public int getCountByType(String type) {
        int count = 0;
        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(*) FROM ").append(TABLE_DRAFT)
                    .append(" WHERE ").append(TYPE_TAG).append(" = ?;");
            cursor = mDB.rawQuery(sb.toString(), new String[] {
                type
            });
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Loads the first draft carrying the order number, across all plates and type tags, into a
     * DetectionResult that, unlike the plate lookup, also records the row's type and the order
     * number. Returns null for an empty order, no match or an error.
     */
    public DetectionResult getDraftByOrderNumber(String orderNumber) {
        if (TextUtils.isEmpty(orderNumber)) {
            return null;
        }

        DetectionResult result = null;

        Cursor cursor = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();

            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_ORDER_NUMBER).append(" = ?;");

            cursor = mDB.rawQuery(sb.toString(), new String[] {
                orderNumber
            });
            while (cursor.moveToNext()) {
                long createTime = cursor.getLong(cursor
                        .getColumnIndex(KEY_CREATE_TIME));
                long updateTime = cursor.getLong(cursor
                        .getColumnIndex(KEY_UPDATE_TIME));

                // The plate comes from the row, since the order number alone selected it.
                String carPlate = cursor.getString(cursor
                        .getColumnIndex(KEY_CAR_PLATE));

                String carVin = cursor.getString(cursor
                        .getColumnIndex(KEY_CAR_VIN));
                if (carVin == null) {
                    carVin = "";
                }

                String infoNumber = cursor.getString(cursor
                        .getColumnIndex(KEY_INFO_NUMBER));
                if (infoNumber == null) {
                    infoNumber = "";
                }

                // The type comes from the row because this query does not filter on the configured
                // type.
                String type = cursor.getString(cursor.getColumnIndex(TYPE_TAG));

                String owners_name = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_NAME));
                if (owners_name == null) {
                    owners_name = "";
                }

                String owners_carid = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_CARID));
                if (owners_carid == null) {
                    owners_carid = "";
                }

                String owners_number = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_NUMBER));
                if (owners_number == null) {
                    owners_number = "";
                }

                String base_check = cursor.getString(cursor
                        .getColumnIndex(BASE_CHECK));
                if (base_check == null) {
                    base_check = "";
                }
                String condition_check = cursor.getString(cursor
                        .getColumnIndex(CONDITION_CHECK));
                if (condition_check == null) {
                    condition_check = "";
                }

                String base_info = cursor.getString(cursor
                        .getColumnIndex(KEY_BASE_INFO));
                int base_info_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_BASE_INFO_STATUS));
                DetectionItem baseInfoDetection = new DetectionItem(
                        false, base_info_status,
                        base_info);

                String accidentinto = cursor.getString(cursor
                        .getColumnIndex(KEY_ACCIDENT));
                int accident_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_ACCIDENT_STATUS));
                DetectionItem accidentDetection = new DetectionItem(
                        false, accident_status,
                        accidentinto);

                String connoationinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_CONDITION));
                int condition_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_CONDITION_STATUS));
                DetectionItem conditionDetection = new DetectionItem(
                        false, condition_status,
                        connoationinfo);

                String photoinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_PHOTO));
                int photo_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_PHOTO_STATUS));
                DetectionItem photoDetection = new DetectionItem(
                        false, photo_status, photoinfo);

                String dipinfo = cursor
                        .getString(cursor.getColumnIndex(KEY_DIP));
                int dip_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_DIP_STATUS));
                DetectionItem dipDetection = new DetectionItem(
                        false, dip_status, dipinfo);

                String fireinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_FIRE));
                int fire_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_FIRE_STATUS));
                DetectionItem fireDetection = new DetectionItem(
                        false, fire_status, fireinfo);

                String orderinfo = cursor.getString(cursor
                        .getColumnIndex(KEY_ORDER_INFO));
                int order_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_ORDER_INFO_STATUS));
                DetectionItem orderinfoDetection = new DetectionItem(
                        false, order_status, orderinfo);

                result = new DetectionResult();
                result.setCarPlate(carPlate);
                result.setCarVin(carVin);
                result.setInfoNumber(infoNumber);
                result.setBasecheck(base_check);
                result.setConditioncheck(condition_check);
                result.setOwners_carid(owners_carid);
                result.setOwners_name(owners_name);
                result.setOwners_number(owners_number);

                result.setCreateTime(createTime);
                result.setUpdateTime(updateTime);
                // Order number is set from the argument, which equals the matched column value.
                result.setOrderNumber(orderNumber);
                result.setType(type);
                result.setBaseInfoDetection(baseInfoDetection);
                result.setAccidentDetection(accidentDetection);
                result.setConditionDetection(conditionDetection);
                result.setPhotoDetection(photoDetection);
                result.setDipDetection(dipDetection);
                result.setFireDetection(fireDetection);
                result.setOrderInfoDetection(orderinfoDetection);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Deletes every draft with this order number, across plates and types. An empty order returns
     * false without deleting, so drafts stored with an empty order cannot be removed here, and
     * true is returned even when no row matched.
     */
    public boolean deleteOrderNumberDraft(String ordernumber) {
        if (TextUtils.isEmpty(ordernumber)) {
            return false;
        }
        try {
            mDB = FycDatabaseHelper.getInstance();

            mDB.delete(TABLE_DRAFT, KEY_ORDER_NUMBER
                    + "= ? ", new String[] {
                ordernumber
            });

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads a whole row, found by order number across types, into a DraftModel carrying every
     * column this class knows; addOnLineDraft writes such a model back. Values pass through as
     * stored, with no null-to-empty handling. Returns the first matching row, or null for an empty
     * order, no match or an error.
     */
    public DraftModel getDraftToOnline(String order) {
        if (TextUtils.isEmpty(order)) {
            return null;
        }

        Cursor cursor = null;
        DraftModel model = null;
        try {
            mDB = FycDatabaseHelper.getInstance();

            StringBuilder sb = new StringBuilder();

            sb.append("SELECT * FROM ").append(TABLE_DRAFT).append(" WHERE ")
                    .append(KEY_ORDER_NUMBER).append(" = ?;");

            cursor = mDB.rawQuery(sb.toString(), new String[] {
                order
            });
            if (cursor.moveToNext()) {
                String car_plate = cursor.getString(cursor
                        .getColumnIndex(KEY_CAR_PLATE));
                // Unlike the DetectionResult readers, a NULL VIN, info number or owner field
                // reaches the model as null.
                String car_vin = cursor.getString(cursor
                        .getColumnIndex(KEY_CAR_VIN));
                String info_number = cursor.getString(cursor
                        .getColumnIndex(KEY_INFO_NUMBER));
                String type_tag = cursor.getString(cursor
                        .getColumnIndex(TYPE_TAG));
                String order_number = cursor.getString(cursor
                        .getColumnIndex(KEY_ORDER_NUMBER));
                String owners_name = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_NAME));
                String owners_carid = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_CARID));
                String owners_number = cursor.getString(cursor
                        .getColumnIndex(KEY_OWNERS_NUMBER));
                String paint_surface = cursor.getString(cursor
                        .getColumnIndex(KEY_PAINT_SURFACE));
                String paint_dip_surface = cursor.getString(cursor
                        .getColumnIndex(KEY_PAINT_DIP_SURFACE));
                // Both times are read as longs: values written by this class come from
                // System.currentTimeMillis.
                long create_time = cursor.getLong(cursor
                        .getColumnIndex(KEY_CREATE_TIME));
                long update_time = cursor.getLong(cursor
                        .getColumnIndex(KEY_UPDATE_TIME));
                String order_info = cursor.getString(cursor
                        .getColumnIndex(KEY_ORDER_INFO));
                int order_info_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_ORDER_INFO_STATUS));
                String order_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_ORDER_COMPLETE));
                String order_count = cursor.getString(cursor
                        .getColumnIndex(KEY_ORDER_COUNT));
                String base_info = cursor.getString(cursor
                        .getColumnIndex(KEY_BASE_INFO));
                int base_info_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_BASE_INFO_STATUS));
                String base_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_BASE_COMPLETE));
                String base_number = cursor.getString(cursor
                        .getColumnIndex(KEY_BASE_NUMBER));
                String connotation = cursor.getString(cursor
                        .getColumnIndex(KEY_CONDITION));
                int connotation_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_CONDITION_STATUS));
                String connotation_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_CONDITION_COMPLETE));
                String connotation_number = cursor.getString(cursor
                        .getColumnIndex(KEY_CONDITION_NUMBER));
                String accident_info = cursor.getString(cursor
                        .getColumnIndex(KEY_ACCIDENT));
                int accident_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_ACCIDENT_STATUS));
                String accident_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_ACCIDENT_COMPLETE));
                String accident_number = cursor.getString(cursor
                        .getColumnIndex(KEY_ACCIDENT_NUMBER));
                String dip_info = cursor.getString(cursor
                        .getColumnIndex(KEY_DIP));
                int dip_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_DIP_STATUS));
                String dip_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_DIP_COMPLETE));
                String dip_number = cursor.getString(cursor
                        .getColumnIndex(KEY_DIP_NUMBER));
                String fire_info = cursor.getString(cursor
                        .getColumnIndex(KEY_FIRE));
                int fire_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_FIRE_STATUS));
                String fire_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_FIRE_COMPLETE));
                String fire_number = cursor.getString(cursor
                        .getColumnIndex(KEY_FIRE_NUMBER));
                String photo_info = cursor.getString(cursor
                        .getColumnIndex(KEY_PHOTO));
                int photo_status = cursor.getInt(cursor
                        .getColumnIndex(KEY_PHOTO_STATUS));
                String photo_complete = cursor.getString(cursor
                        .getColumnIndex(KEY_PHOTO_COMPLETE));
                String photo_number = cursor.getString(cursor
                        .getColumnIndex(KEY_PHOTO_NUMBER));
                String base_check = cursor.getString(cursor
                        .getColumnIndex(BASE_CHECK));
                String condition_check = cursor.getString(cursor
                        .getColumnIndex(CONDITION_CHECK));

                // Arguments are positional and must follow the DraftModel constructor's order
                // exactly; many neighbours are Strings, so a swap would still compile. The
                // condition columns travel under the connotation names.
                model = new DraftModel(car_plate, car_vin, info_number,
                        type_tag, order_number, owners_name, owners_carid,
                        owners_number, paint_surface, paint_dip_surface,
                        create_time, update_time, order_info,
                        order_info_status, order_complete, order_count,
                        base_info, base_info_status, base_complete,
                        base_number, connotation, connotation_status,
                        connotation_complete, connotation_number, accident_info,
                        accident_status, accident_complete, accident_number,
                        dip_info, dip_status, dip_complete, dip_number,
                        fire_info, fire_status, fire_complete, fire_number,
                        photo_info, photo_status, photo_complete,
                        photo_number, base_check,condition_check);
                return model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Inserts a DraftModel as a new draft row inside a transaction, copying every field to its
     * column, including the model's own type tag and timestamps instead of the configured type and
     * current time that addDraft uses. No lookup precedes the insert, so unlike addDraft it never
     * updates an existing row. Returns false for a null model or on an exception.
     */
    public boolean addOnLineDraft(DraftModel model) {
        if (model == null) {
            return false;
        }
        try {
            mDB = FycDatabaseHelper.getInstance();
            mDB.beginTransaction();

            mDB = FycDatabaseHelper.getInstance();
            ContentValues values = new ContentValues();
            values.put(KEY_CAR_PLATE, model.getCarPlate());
            values.put(KEY_CAR_VIN, model.getCarVin());
            values.put(KEY_INFO_NUMBER, model.getInfoNumber());
            values.put(TYPE_TAG, model.getTypeTag());
            values.put(KEY_ORDER_NUMBER, model.getOrderNumber());
            values.put(KEY_OWNERS_NAME, model.getOwnersName());
            values.put(KEY_OWNERS_CARID, model.getOwnersCarid());
            values.put(KEY_OWNERS_NUMBER, model.getOwnersNumber());
            values.put(KEY_PAINT_SURFACE, model.getPaintSurface());
            values.put(KEY_PAINT_DIP_SURFACE, model.getPaintDipSurface());
            values.put(KEY_CREATE_TIME, model.getCreateTime());
            values.put(KEY_UPDATE_TIME, model.getUpdateTime());
            values.put(KEY_ORDER_INFO, model.getOrderInfo());
            values.put(KEY_ORDER_INFO_STATUS, model.getOrderInfoStatus());
            values.put(KEY_ORDER_COMPLETE, model.getOrderComplete());
            values.put(KEY_ORDER_COUNT, model.getOrderCount());
            values.put(KEY_BASE_INFO, model.getBaseInfo());
            values.put(KEY_BASE_INFO_STATUS, model.getBaseInfoStatus());
            values.put(KEY_BASE_COMPLETE, model.getBaseComplete());
            values.put(KEY_BASE_NUMBER, model.getBaseNumber());
            values.put(KEY_CONDITION, model.getCondition());
            values.put(KEY_CONDITION_STATUS, model.getConditionStatus());
            values.put(KEY_CONDITION_COMPLETE, model.getConditionComplete());
            values.put(KEY_CONDITION_NUMBER, model.getConditionNumber());
            values.put(KEY_ACCIDENT, model.getAccident());
            values.put(KEY_ACCIDENT_STATUS, model.getAccidentStatus());
            values.put(KEY_ACCIDENT_COMPLETE, model.getAccidentComplete());
            values.put(KEY_ACCIDENT_NUMBER, model.getAccidentNumber());
            values.put(KEY_DIP, model.getDip());
            values.put(KEY_DIP_STATUS, model.getDipStatus());
            values.put(KEY_DIP_COMPLETE, model.getDipComplete());
            values.put(KEY_DIP_NUMBER, model.getDipNumber());
            values.put(KEY_FIRE, model.getFire());
            values.put(KEY_FIRE_STATUS, model.getFireStatus());
            values.put(KEY_FIRE_COMPLETE, model.getFireComplete());
            values.put(KEY_FIRE_NUMBER, model.getFireNumber());
            values.put(KEY_PHOTO, model.getPhoto());
            values.put(KEY_PHOTO_STATUS, model.getPhotoStatus());
            values.put(KEY_PHOTO_COMPLETE, model.getPhotoComplete());
            values.put(KEY_PHOTO_NUMBER, model.getPhotoNumber());
            // Recheck values are copied as well, so a draft passed through getDraftToOnline and
            // back here keeps them.
            values.put(BASE_CHECK, model.getBasecheck());
            values.put(CONDITION_CHECK, model.getConditioncheck());

            // The insert is the only statement in the transaction; it commits through
            // setTransactionSuccessful and the endTransaction in finally.
            mDB.insert(TABLE_DRAFT, null, values);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
            return false;
        } finally {
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
        }
        return true;
    }

}
