/*
 * Owns the app's single SQLite file, building its full schema on first open and bringing older
 * files up to version 14 through a chain of version-gated steps. Most steps probe for a column or
 * table with a one-row select and run ALTER TABLE or CREATE TABLE only when that probe throws, so
 * a step is skipped when its target already exists. Callers must run initDatabase first, because
 * every later open builds a helper from the stored context. Writable handles are shared by
 * default; a thread that calls set(true) instead gets its own lazily opened handle, kept in a
 * ThreadLocal until closeThreadDb closes it.
 */
package cn.melrivio.fyc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Static-only facade: the private constructor blocks instances, and all state lives in static
 * fields shared by every caller in the process.
 */
public class FycDatabaseHelper {

    /**
     * Per-thread store for the connection choice; each thread reads and writes only its own Data,
     * so one thread's flag or handle is not seen by another.
     */
    private static class MyThreadLocal {
        /**
         * One static ThreadLocal serves the whole process; get returns null on a thread that has
         * never called set.
         */
        private static ThreadLocal<Data> tLocal = new ThreadLocal<>();

        public static void set(Data data) {
            tLocal.set(data);
        }

        public static Data get() {
            return tLocal.get();
        }
    }

    /**
     * Holds one thread's choice of shared versus private connection, plus that thread's private
     * handle once it is opened.
     */
    private static class Data {
        /**
         * False makes getInstance hand out the shared static db; true makes it use and lazily fill
         * the db field below.
         */
        public boolean isUseNewConnected = false;
        /**
         * Private handle for this thread only; stays null until getInstance runs with the flag
         * true.
         */
        public SQLiteDatabase db = null;
    }

    /**
     * Set by initDatabase; every helper built later is given this value, so opening before
     * initDatabase passes a null context.
     */
    private static Context context;

    private FycDatabaseHelper() {}

    /**
     * Each open in the outer class builds a fresh instance of this helper; the framework compares
     * the file's stored version with DATABASE_VERSION to choose onCreate or onUpgrade.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null cursor factory gives the default cursor type.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh file gets the whole current schema here, so onUpgrade never runs for it and
            // none of the add steps are needed.
            createDatabase(db);
        }

        /**
         * Blocks are cumulative and ordered: a file at version 9 runs the <10, <11, <12, <13 and
         * <14 blocks in that order. Each block has its own catch, so an exception in one is logged
         * and the next block still runs; inside a block, an exception skips only the remaining
         * calls of that block.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 3) {
                try {
                    addColumnCarVin(db);
                    addColumnPaintSurface(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            if (oldVersion < 4) {
                try {
                    addColumnInfoNumber(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            // If a probe-guarded ALTER here throws, the calls after it are skipped; for example a
            // failure in addOwnersName leaves owners_carid and owners_number unadded. addDraftType
            // catches its own errors, so it never stops the block.
            if (oldVersion < 5) {
                try {
                    addDraftType(db);
                    addOwnersName(db);
                    addOwnersCarId(db);
                    addOwnersNumber(db);
                    addTodaySubmittedType(db);
                    addPhotoUploadType(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            if (oldVersion < 6) {
                try {
                    addGPSTable(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            // Both this block and the one above call addGPSTable; because it probes for gps_upload
            // first, a file below 6 creates the table in the first block and the second call finds
            // it and does nothing.
            if (oldVersion < 8) {
                try {
                    addGPSTable(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            if (oldVersion < 9) {
                try {
                    addPosName(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            if (oldVersion < 10) {
                try {
                    addIsRemPsw(db);
                    addIsAutoLogin(db);
                    addCompleteTip(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            // addIsOrder adds the draft order columns and addOrderTable creates order_table; each
            // has its own probe, so either one can still run when the other's change is already
            // present.
            if (oldVersion < 11) {
                try {
                    addIsOrder(db);
                    addOrderTable(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            if (oldVersion < 12) {
                try {
                    addPaintDipSurface(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            if (oldVersion < 13) {
                try {
                    addBaseAndConditionCheckSurface(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }
            if (oldVersion < 14) {
                try {
                    addSignatureTable(db);
                } catch (Exception e) {
                    Log.d(TAG, "update dtabase error ");
                }
            }

            // Logged once per upgrade, whether or not any block failed.
            Log.d(TAG, "update database");
        }

        /**
         * Order matters for the index, which needs draft to exist first. All table statements use
         * IF NOT EXISTS but the index statement does not, so running this on a file that already
         * has car_plate_idx would throw.
         */
        private void createDatabase(SQLiteDatabase db) {
            Log.d(TAG, "create database");

            db.execSQL(CREATE_USER_TABLE_SQL);
            db.execSQL(DRAFT_TABLE_SQL_CREATOR);
            db.execSQL(DRAFT_TABLE_CAR_PLATE_SQL_IDX);
            db.execSQL(CREATE_TODAY_SUBMITTED_TABLE_SQL);
            db.execSQL(CREATE_PHOTO_UPLOAD_TABLE_SQL);
            db.execSQL(CREATE_GPS_UPLOAD_TABLE_SQL);
            db.execSQL(CREATE_ORDER_TABLE_SQL);
            db.execSQL(CREATE_SIGNATURE_TABLE_SQL);
        }

        /**
         * Creates gps_upload when selecting its imei column fails; an existing table, even an
         * empty one, makes the select succeed and nothing is created.
         */
        private static void addGPSTable(SQLiteDatabase db) {
            if (db == null) {
                return;
            }

            Cursor cursor = null;
            try {
                // A missing table or column makes rawQuery throw, and that exception is the signal
                // acted on in the catch below; limit 1 keeps the probe to at most one row.
                cursor = db.rawQuery("select imei from gps_upload limit 1", null);
                if (cursor == null) {
                    return;
                }
            } catch (Exception e) {
            e.printStackTrace();

                // Runs only after a failed probe; if this statement itself throws, the exception
                // leaves the method once the finally block has run, and onUpgrade's catch logs it.
                db.execSQL(CREATE_GPS_UPLOAD_TABLE_SQL);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Same probe-then-alter pattern for draft.car_vin; rows that already exist get NULL in the
         * new column.
         */
        private static void addColumnCarVin(SQLiteDatabase db) {
            if (db == null) {
                return;
            }

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select car_vin from draft limit 1", null);
                if (cursor == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();

                db.execSQL("ALTER TABLE draft ADD car_vin VARCHAR(32)");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Adds draft.info_number when the probe fails; a repeat call finds the column and returns
         * without change.
         */
        private static void addColumnInfoNumber(SQLiteDatabase db) {
            if (db == null) {
                return;
            }

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select info_number from draft limit 1", null);
                if (cursor == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();

                db.execSQL("ALTER TABLE draft ADD info_number VARCHAR(32)");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        /**
         *  添加paint_surface列
         * @param db
         */
        private static void addColumnPaintSurface(SQLiteDatabase db) {
            if (db == null) {
                return;
            }

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select paint_surface from draft limit 1", null);
                if (cursor == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();

                // SQLite accepts any declared type name; a column declared String gets numeric
                // affinity, so text that looks like a number is stored as a number.
                db.execSQL("ALTER TABLE draft ADD paint_surface String");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Answers whether a table can be selected from: a blank name or null db gives false, and a
     * select that throws, as it does for a missing table, gives false. The name is trimmed and
     * joined into the SQL text as it is, so it has to be a plain table name.
     */
    private static boolean tableIsExist(SQLiteDatabase db, String tableName) {
        if (tableName == null || tableName.trim().length() < 1 || db == null) {
            return false;
        }

        Cursor cursor = null;

        try {
            String sql = "select * from " + tableName.trim();
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs before this return, closing any cursor that was opened.
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Skips the probe and runs ALTER TABLE directly; when type_tag already exists the
     * duplicate-column error is caught and printed, so repeat calls leave the table as it was.
     * Existing rows receive the default 'all'.
     */
    private static void addDraftType(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        try {
            db.execSQL("ALTER TABLE draft ADD type_tag VARCHAR(32) DEFAULT 'all'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addTodaySubmittedType(SQLiteDatabase db) {
    }

    /**
     * Adds photo_upload.type_tag with default 'all' when the probe fails. If photo_upload itself
     * is missing, the probe also fails and the ALTER throws, which ends the rest of the version-5
     * block in onUpgrade.
     */
    private static void addPhotoUploadType(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select type_tag from photo_upload limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL("ALTER TABLE photo_upload ADD type_tag VARCHAR(32) DEFAULT 'all'");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     *  将draft表中状态为2的基础数据/车况记录重置为1
     */
    private static final String UPDATE_DRAFT_TABLE_BASE_INFO =
                                    "update [draft] set [base_info_status]= 1 where [base_info_status] = 2; ";
    private static final String UPDATE_DRAFT_TABLE_CONDITION =
                                    "update [draft] set [condition_status]= 1 where [condition_status] = 2; ";
    /**
     *  draft表添加owners_name字段
     * @param db
     */
    private static void addOwnersName(SQLiteDatabase db) {
        // Probe for owners_name; on failure the column is added as VARCHAR(32), a length SQLite
        // records but does not enforce.
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select owners_name from draft limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL("ALTER TABLE draft ADD owners_name VARCHAR(32)");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     *  draft表添加owners_carid字段
     * @param db
     */
    private static void addOwnersCarId(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select owners_carid from draft limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL("ALTER TABLE draft ADD owners_carid VARCHAR(32)");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     *  draft表添加owners_number字段
     * @param db
     */
    private static void addOwnersNumber(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select owners_number from draft limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL("ALTER TABLE draft ADD owners_number VARCHAR(32)");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches the pos_name column in CREATE_PHOTO_UPLOAD_TABLE_SQL, so an upgraded file ends with
     * the same photo_upload columns as a fresh one.
     */
    private static void addPosName(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select pos_name from photo_upload limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL("ALTER TABLE photo_upload ADD pos_name VARCHAR(15)");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Adds user.is_rempsw on upgrade as VARCHAR(32) with no default, so rows that existed before
     * hold NULL there, while a freshly created user table declares it integer default 1.
     */
    private static void addIsRemPsw(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select is_rempsw from user limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL("ALTER TABLE user ADD is_rempsw VARCHAR(32)");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Same pattern as addIsRemPsw for is_autologin; rows that existed before the upgrade hold NULL
     * in it.
     */
    private static void addIsAutoLogin(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select is_autologin from user limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL("ALTER TABLE user ADD is_autologin VARCHAR(32)");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only base_complete is probed: if it exists, all twelve progress columns are taken as present
     * and none are added; if it is missing, all twelve are added in order, and a failure partway
     * keeps the ones already added.
     */
    private static void addCompleteTip(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select base_complete from draft limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL("ALTER TABLE draft ADD base_complete String");
            db.execSQL("ALTER TABLE draft ADD base_number String");
            db.execSQL("ALTER TABLE draft ADD condition_complete String");
            db.execSQL("ALTER TABLE draft ADD condition_number String");
            db.execSQL("ALTER TABLE draft ADD accident_complete String");
            db.execSQL("ALTER TABLE draft ADD accident_number String");
            db.execSQL("ALTER TABLE draft ADD dip_complete String");
            db.execSQL("ALTER TABLE draft ADD dip_number String");
            db.execSQL("ALTER TABLE draft ADD fire_complete String");
            db.execSQL("ALTER TABLE draft ADD fire_number String");
            db.execSQL("ALTER TABLE draft ADD photo_complete String");
            db.execSQL("ALTER TABLE draft ADD photo_number String");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Probes draft.order_number and, when it is missing, adds the five order columns together;
     * order_info_status starts at 0 for existing rows.
     */
    private static void addIsOrder(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select order_number from draft limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            //订单号码
            db.execSQL("ALTER TABLE draft ADD order_number VARCHAR(20)");
            db.execSQL("ALTER TABLE draft ADD order_info String");
            db.execSQL("ALTER TABLE draft ADD order_info_status INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE draft ADD order_complete VARCHAR(15)");
            db.execSQL("ALTER TABLE draft ADD order_count String");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates order_table when selecting order_info from it fails; since the CREATE uses IF NOT
     * EXISTS, an existing order_table is left as it is.
     */
    private static void addOrderTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select order_info from order_table limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
        e.printStackTrace();

        db.execSQL(CREATE_ORDER_TABLE_SQL);
    } finally {
        if (cursor != null) {
            cursor.close();
        }
    }
    }

    /**
     * Creates signature_table when its detect_number probe fails, giving upgraded files the same
     * table a fresh file gets.
     */
    private static void addSignatureTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select detect_number from signature_table limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL(CREATE_SIGNATURE_TABLE_SQL);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds draft.paint_dip_surface for files below version 12, using the same probe-then-alter
     * pattern.
     */
    private static void addPaintDipSurface(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select paint_dip_surface from draft limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            db.execSQL("ALTER TABLE draft ADD paint_dip_surface String");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Probes only base_check; when it is missing, both base_check and condition_check are added.
     */
    private static void addBaseAndConditionCheckSurface(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        Cursor cursor = null;

        try {
            String sql = "select base_check from draft limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            //基础检查
            db.execSQL("ALTER TABLE draft ADD base_check String");
            db.execSQL("ALTER TABLE draft ADD condition_check String");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 静态常量
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "FycDatabaseHelper";
    /**
     * The framework calls onUpgrade only when the file's stored version is lower than this and
     * then stores this value in the file, so each new upgrade step needs this raised to its
     * version.
     */
    private static final int DATABASE_VERSION = 14;
    /**
     * File name in the app's private database directory; every helper instance opens this same
     * file.
     */
    private static final String DATABASE_NAME = "fyc.db";

    /**
     * user_id is unique, so inserting a second row with the same user_id fails unless the insert
     * asks for conflict handling.
     */
    public static final String CREATE_USER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS [user]" +
            "(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [user_id] text not null" +
            ", [password] text, [real_name] text, [last_login_time] INTEGER DEFAULT 0" +
            ", [phone] text, [dept_id] text, [dept_name] text, [role_id] integer default 0" +
            ",[is_rempsw] integer default 1, [is_autologin] integer default 1" +
            ",unique([user_id]));";

    /**
     * car_plate, user_id and type_tag are NOT NULL with no default, so inserts must supply all
     * three; submitted_time defaults to 0.
     */
    public static final String CREATE_TODAY_SUBMITTED_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
            "[today_submitted](id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
            ", [car_plate] VARCHAR(16) NOT NULL, [user_id] TEXT NOT NULL" +
            ", [type_tag] VARCHAR(32) NOT NULL" +
            ", [submitted_time] integer default 0);";

    public static final String CREATE_ORDER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
            "[order_table](id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
            ", [order_info] VARCHAR(50), [car_plate] VARCHAR(16)" +
            ", [order_number] VARCHAR(16)" +
            ", [type_tag] VARCHAR(32), [order_create_time] INTEGER DEFAULT 0 )" +
            ";";

    /**
     * Five columns are NOT NULL with no default, so every insert must supply car_plate,
     * photo_index, pos, file_path and type_tag.
     */
    public static final String CREATE_PHOTO_UPLOAD_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
            "[photo_upload](id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
            ", [detect_number] INTEGER DEFAULT 0, [car_plate] VARCHAR(16) NOT NULL" +
            ", [photo_index] VARCHAR(32) NOT NULL" +
            ", [photo_sub_index] INTEGER DEFAULT 0, [pos] VARCHAR(8) NOT NULL" +
            ", [file_path] TEXT NOT NULL" +
            ", [type_tag] VARCHAR(32) NOT NULL" +
            ", [submitted_time] INTEGER DEFAULT 0, [pos_name] VARCHAR(15) );";

    /**
     * All location fields are text and none is NOT NULL, so a row can be stored with any of them
     * missing.
     */
    public static final String CREATE_GPS_UPLOAD_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
            "[gps_upload](id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
            ", [imei] VARCHAR(18), [longitude] VARCHAR(16), [latitude] VARCHAR(16)" +
            ", [gps_time] VARCHAR(18), [gps_date] VARCHAR(10) );";

    public static final String CREATE_SIGNATURE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
            "[signature_table](id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
            ", [detect_number] VARCHAR(10), [detect_info] String );";

    /**
     * Includes every column the draft upgrade steps add. Each stage section groups a payload
     * column, a status integer defaulting to 0, and complete and number fields.
     */
    private static final String DRAFT_TABLE_SQL_CREATOR = "CREATE TABLE IF NOT EXISTS " +
            "[draft] ( [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
            ", [car_plate] VARCHAR(16) NOT NULL, [car_vin] VARCHAR(32), [info_number] VARCHAR(32)" +
            ", [type_tag] VARCHAR(32), [order_number] VARCHAR(15), [owners_name] VARCHAR(32)" +
            ", [owners_carid] VARCHAR(32), [owners_number] VARCHAR(32)" +
            ", [paint_dip_surface] String, [paint_surface] String" +
            ", [create_time] INTEGER DEFAULT 0, [update_time] INTEGER DEFAULT 0" +

            ", [order_info] String, [order_info_status] INTEGER DEFAULT 0" +
            ", [order_complete] VARCHAR(15), [order_count] String" +

            ", [base_info] String, [base_info_status] INTEGER DEFAULT 0" +
            ", [base_complete] String, [base_number] String" +

            ", [condition] String, [condition_status] INTEGER DEFAULT 0" +
            ", [condition_complete] String, [condition_number] String" +

            ", [accident] String, [accident_status] INTEGER DEFAULT 0" +
            ", [accident_complete] String, [accident_number] String" +

            ", [dip] String, [dip_status] INTEGER DEFAULT 0" +
            ", [dip_complete] String, [dip_number] String" +

            ", [fire] String, [fire_status] INTEGER DEFAULT 0" +
            ", [fire_complete] String, [fire_number] String" +

            ", [photo] String, [photo_status] INTEGER DEFAULT 0" +
            ", [photo_complete] String, [photo_number] String" +

            ", [base_check] String, [condition_check] String );";

    /**
     * Speeds lookups of drafts by car_plate; it has no IF NOT EXISTS, so it must run only once per
     * file, which holds because only createDatabase runs it.
     */
    private static final String DRAFT_TABLE_CAR_PLATE_SQL_IDX = "CREATE INDEX [car_plate_idx] " +
            "ON [draft] ([car_plate]);";

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 静态变量
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    private static SQLiteDatabase db, readDb;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // 静态函数
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取数据库
     *
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase getInstance() {
        // A thread that never called set gets a throwaway Data with the flag false; it is not
        // stored, so such a thread keeps using the shared static db.
        Data data = MyThreadLocal.get();
        if (data == null) {
            data = new Data();
        }

        if (!data.isUseNewConnected) {
            // Reopens the shared handle if it is missing or was closed by close(); every thread on
            // this path then gets this same object.
            if (db == null || !db.isOpen()) {
                db = new DatabaseHelper(context).getWritableDatabase();
            }

            return db;
        }

        // With the flag true, the thread's own handle is opened on first use or after
        // closeThreadDb, and saved back so later calls on this thread reuse it.
        if (data.db == null || !data.db.isOpen()) {
            data.db = new DatabaseHelper(context).getWritableDatabase();
            MyThreadLocal.set(data);
        }
        return data.db;
    }

    /**
     * Cached separately from the writable handle and opened on first use; close() leaves it open.
     */
    public static SQLiteDatabase getReadableDatabase() {
        if (readDb == null || !readDb.isOpen()) {
            readDb = new DatabaseHelper(context).getReadableDatabase();
        }

        return readDb;
    }

    /**
     * 初始化数据库
     *
     * @param context Activity/Service Context
     */
    public static void initDatabase(Context context) {
        // Stores the context for later opens and opens the shared writable handle right away, so
        // onCreate or onUpgrade runs here rather than on the first query.
        FycDatabaseHelper.context = context;
        if (db == null || !db.isOpen()) {
            db = new DatabaseHelper(context).getWritableDatabase();
        }
    }

    /**
     * @param isUseNewConnected 是否新建一个连接，并且从返回的数据库对象进行数据库操作
     */
    public static void set(boolean isUseNewConnected) {
        // The first call on a thread creates and stores its Data; the lines below then set the
        // same flag again, so the thread ends with one stored Data holding the latest flag.
        if (MyThreadLocal.get() == null) {
            Data data = new Data();
            data.isUseNewConnected = isUseNewConnected;
            MyThreadLocal.set(data);
        }

        Data data = MyThreadLocal.get();
        data.isUseNewConnected = isUseNewConnected;
        MyThreadLocal.set(data);
    }

    /**
     * Closes only the calling thread's private handle and keeps its Data, so the flag stays set
     * and the next getInstance on this thread opens a new private handle.
     */
    public static void closeThreadDb() {
        Data data = MyThreadLocal.get();
        if (data != null
                && data.db != null && data.db.isOpen())
            data.db.close();
    }

    /**
     * Closes only the shared writable handle; readDb and any per-thread handles stay open, and the
     * next getInstance or initDatabase reopens db.
     */
    public static void close() {
        if (db == null) {
            return;
        }
        if (db.isOpen()) {
            db.close();
        }
    }
}
