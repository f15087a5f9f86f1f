/*
 * Defines and opens the local analytics SQLite database: its file name, schema version, and the
 * table and column names that AnalyticsDbManager uses to build its queries. A fresh install and
 * every upgrade both run the same CREATE TABLE IF NOT EXISTS statements for the user-info,
 * daily-info and level-info tables. As a result, missing tables are added while existing ones keep
 * their columns and data. Each open turns on write-ahead logging on platforms that support it.
 */
package com.zeus.analytics.impl.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.zeus.log.api.LogUtils;

public class AnalyticsDbOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = AnalyticsDbOpenHelper.class.getName();

    // 数据库名
    private static final String DATABASE_NAME = "zeus_analytics_cache.db";
    // 数据库版本
    private static final int DATABASE_VERSION = 5;

    // database table name
    // 用户信息 数据库表
    static final String TABLE_USER_INFO_NAME = "zeus_user_info";
    /**
     * These names are package-private so AnalyticsDbManager can refer to them; each table's key
     * column is _id, and all three tables name their time column "timestamp".
     */
    static final String USER_INFO_ID = "_id";
    static final String USER_INFO_USER_ID = "user_id";
    static final String USER_INFO_USER_CREATE_TIME = "user_create_time";
    static final String USER_INFO_USER_SOURCE = "user_source";
    static final String USER_INFO_USER_TAG = "user_tag";
    static final String USER_INFO_USER_LV = "user_lv";
    static final String USER_INFO_USER_STAGE = "user_stage";
    static final String USER_INFO_USER_MAX_ROUND = "user_max_round";
    static final String USER_INFO_USER_VIP = "user_vip";
    static final String USER_INFO_TOTAL_RECHARGE_COUNT = "total_recharge_count";
    static final String USER_INFO_TOTAL_RECHARGE_MONEY = "total_recharge_money";
    static final String USER_INFO_TOTAL_LAUNCH_COUNT = "total_launch_count";
    static final String USER_INFO_TOTAL_SHOW_REWARD_AD_COUNT = "total_show_reward_ad_count";
    static final String USER_INFO_APP_VERSION_CODE = "app_version_code";
    static final String USER_INFO_APP_VERSION_NAME = "app_version_name";
    static final String USER_INFO_TIMESTAMP = "timestamp";

    // 每日信息 数据库表
    static final String TABLE_EVERYDAY_INFO_NAME = "zeus_everyday_info";
    static final String EVERYDAY_INFO_ID = "_id";
    static final String EVERYDAY_INFO_DATE = "date";
    static final String EVERYDAY_INFO_TODAY_RECHARGE_COUNT = "today_recharge_count";
    static final String EVERYDAY_INFO_TODAY_RECHARGE_MONEY = "today_recharge_money";
    static final String EVERYDAY_INFO_TODAY_SHOW_REWARD_AD_COUNT = "today_show_reward_ad_count";
    static final String EVERYDAY_INFO_TIMESTAMP = "timestamp";

    // 关卡信息 数据库表
    static final String TABLE_LEVEL_INFO_NAME = "zeus_level_info";
    static final String LEVEL_INFO_ID = "_id";
    static final String LEVEL_INFO_LEVEL_ID = "level_id";
    static final String LEVEL_INFO_SCENE = "scene";
    static final String LEVEL_INFO_LEVEL_COUNT = "level_count";
    static final String LEVEL_INFO_LEVEL_STATE = "level_state";
    static final String LEVEL_INFO_TIMESTAMP = "timestamp";


    /**
     * Uses the fixed file name and schema version 5 with the default cursor factory and error
     * handler.
     */
    public AnalyticsDbOpenHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public AnalyticsDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public AnalyticsDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                           DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // On API 16 and up, WAL is switched on through the helper's own setting; on API 11 to 15
        // it is enabled on the open database directly; older devices keep the default journal
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; the tables themselves come from
        // createTableOfVersion2.
        LogUtils.d(TAG, "[zeus analytics db create] " + db.getVersion());
        createTableOfVersion1(db);
        createTableOfVersion2(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d(TAG, "[zeus analytics db upgrade] " + db.getVersion());
        LogUtils.d(TAG, "[zeus analytics db upgrade] " + "oldVersion=" + oldVersion + " ,newVersion=" + newVersion);

        // Called whenever the stored version is below the one passed to the constructor; IF NOT
        // EXISTS leaves existing tables and their rows untouched and only adds missing tables, and
        // no columns are altered here.
        createTableOfVersion2(db);
    }

    /**
     * 判断数据列是否存在
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Searches sqlite_master for the table's CREATE statement and matches the column name
            // as a substring with LIKE, so it also succeeds when the name is only part of another
            // identifier or of the table name; errors are logged and give false.
            cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE name = ? AND sql LIKE ?", new String[]{tableName, "%" + columnName + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "[checkColumnExists Exception] " + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    private void createTableOfVersion1(SQLiteDatabase db){
    }

    private void createTableOfVersion2(SQLiteDatabase db){
        // AUTOINCREMENT keys give each inserted row a new _id, which AnalyticsDbManager's updates
        // match on; text fields are VARCHAR, and counts, times and version codes are INTEGER.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO_NAME + "( "
                        + USER_INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + USER_INFO_USER_ID + " VARCHAR, "
                        + USER_INFO_USER_CREATE_TIME + " INTEGER, "
                        + USER_INFO_USER_SOURCE + " VARCHAR, "
                        + USER_INFO_USER_TAG + " VARCHAR, "
                        + USER_INFO_USER_LV + " INTEGER, "
                        + USER_INFO_USER_STAGE + " VARCHAR, "
                        + USER_INFO_USER_MAX_ROUND + " VARCHAR, "
                        + USER_INFO_USER_VIP + " INTEGER, "
                        + USER_INFO_TOTAL_RECHARGE_COUNT + " INTEGER, "
                        + USER_INFO_TOTAL_RECHARGE_MONEY + " INTEGER, "
                        + USER_INFO_TOTAL_LAUNCH_COUNT + " INTEGER, "
                        + USER_INFO_TOTAL_SHOW_REWARD_AD_COUNT + " INTEGER, "
                        + USER_INFO_APP_VERSION_CODE + " INTEGER, "
                        + USER_INFO_APP_VERSION_NAME + " VARCHAR, "
                        + USER_INFO_TIMESTAMP + " INTEGER"
                        + " )"
        );

        // Daily rows are found by the date string, and the column has no uniqueness constraint, so
        // several rows per date can exist.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + TABLE_EVERYDAY_INFO_NAME + "( "
                        + EVERYDAY_INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + EVERYDAY_INFO_DATE + " VARCHAR, "
                        + EVERYDAY_INFO_TODAY_RECHARGE_COUNT + " INTEGER, "
                        + EVERYDAY_INFO_TODAY_RECHARGE_MONEY + " INTEGER, "
                        + EVERYDAY_INFO_TODAY_SHOW_REWARD_AD_COUNT + " INTEGER, "
                        + EVERYDAY_INFO_TIMESTAMP + " INTEGER"
                        + " )"
        );

        // Level rows are found by level_id, which likewise has no uniqueness constraint.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + TABLE_LEVEL_INFO_NAME + "( "
                        + LEVEL_INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + LEVEL_INFO_LEVEL_ID + " VARCHAR, "
                        + LEVEL_INFO_SCENE + " VARCHAR, "
                        + LEVEL_INFO_LEVEL_COUNT + " INTEGER, "
                        + LEVEL_INFO_LEVEL_STATE + " INTEGER, "
                        + LEVEL_INFO_TIMESTAMP + " INTEGER"
                        + " )"
        );
    }
}
