/*
 * Wraps the SQLite database opened by AnalyticsDbOpenHelper and reads and writes three tables:
 * user-info rows, per-day rows looked up by date, and per-level rows looked up by level id. init
 * must run first to create the helper. Every operation then fetches the connection through getDb,
 * which reopens it if it was closed; while no helper exists, operations do nothing, return false
 * or return null. Each query returns only the newest matching row by timestamp, built by a cursor
 * mapper, and each update writes a model back by its _id. destroy closes both the connection and
 * the helper, and a later init can start over.
 */
package com.zeus.analytics.impl.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zeus.analytics.impl.core.database.model.EveryDayInfoModel;
import com.zeus.analytics.impl.core.database.model.LevelModel;
import com.zeus.analytics.impl.core.database.model.UserInfoModel;

import java.util.Locale;

public class AnalyticsDbManager {

    private static final String TAG = AnalyticsDbManager.class.getName();

    /**
     * Null until init receives a non-null context, and null again after destroy; getDb treats it
     * as the sign that the manager is ready.
     */
    private AnalyticsDbOpenHelper mDbOpenHelper;
    /**
     * Cached writable connection, reused until it is found closed; methods read it only through
     * getDb.
     */
    private SQLiteDatabase mDb;

    public AnalyticsDbManager() {

    }

    /**
     * Only the first call with a non-null context has an effect, and later calls keep the existing
     * helper. The database is opened here, so table creation or upgrade runs at init rather than
     * on first use.
     */
    public void init(Context context) {
        if (context != null && mDbOpenHelper == null) {
            mDbOpenHelper = new AnalyticsDbOpenHelper(context);
            mDb = mDbOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Returns the cached connection, asking the helper for a new writable one when it is missing
     * or closed; returns null before init or after destroy.
     */
    private SQLiteDatabase getDb() {
        if (mDbOpenHelper != null) {
            if (mDb == null || !mDb.isOpen()) {
                mDb = mDbOpenHelper.getWritableDatabase();
            }
            return mDb;
        }
        return null;
    }

    // ================================================================================================================
    // user info model

    public boolean insertUserInfoModel(UserInfoModel model) {
        // Returns true only when SQLite reports a new row id, because insert returns -1 when the
        // row was not written; a null model or missing database also gives false.
        if (model != null) {
            SQLiteDatabase db = getDb();
            if (db != null) {
                long rowId = db.insert(AnalyticsDbOpenHelper.TABLE_USER_INFO_NAME, null, model.toContentValues());
                return rowId != -1;
            }
        }
        return false;
    }

    public UserInfoModel queryUserInfoModel() {
        SQLiteDatabase db = getDb();
        if (db != null) {
            Cursor c = null;
            try {
                // Rows come newest first, so the first cursor row is the most recent user record
                // by timestamp; the loop returns on that row and the finally block still closes
                // the cursor.
                c = db.rawQuery(
                        String.format(Locale.ENGLISH, "SELECT * FROM %s ORDER BY %s DESC", AnalyticsDbOpenHelper.TABLE_USER_INFO_NAME, AnalyticsDbOpenHelper.USER_INFO_TIMESTAMP)
                        , null);
                while (c.moveToNext()) {
                    return createUserInfoModelFromCursor(c);
                }
            } catch (Exception e) {
                // Any failure while querying or mapping is printed and ends in a null result, the
                // same as an empty table.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }

    public void updateUserInfoModel(UserInfoModel model){
        if (model != null) {
            SQLiteDatabase db = getDb();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                // The update matches on the model's id, which createUserInfoModelFromCursor fills
                // from _id, so the model needs an id taken from a query; the affected row count is
                // ignored, so an unmatched id changes nothing without notice.
                db.update(AnalyticsDbOpenHelper.TABLE_USER_INFO_NAME, contentValues, AnalyticsDbOpenHelper.USER_INFO_ID + " = ? ", new String[]{String.valueOf(model.getId())});
            }
        }
    }

    // everyday info model

    public boolean insertEveryDayInfoModel(EveryDayInfoModel model) {
        if (model != null) {
            SQLiteDatabase db = getDb();
            if (db != null) {
                long rowId = db.insert(AnalyticsDbOpenHelper.TABLE_EVERYDAY_INFO_NAME, null, model.toContentValues());
                return rowId != -1;
            }
        }
        return false;
    }

    public EveryDayInfoModel queryEveryDayInfoModel(String date){
        SQLiteDatabase db = getDb();
        // An empty or null date returns null without querying.
        if (db != null && !TextUtils.isEmpty(date)) {
            Cursor c = null;
            try {
                // The date is passed as a bound argument rather than formatted into the SQL; if
                // several rows share a date, the newest by timestamp wins.
                String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC", AnalyticsDbOpenHelper.TABLE_EVERYDAY_INFO_NAME, AnalyticsDbOpenHelper.EVERYDAY_INFO_DATE, AnalyticsDbOpenHelper.EVERYDAY_INFO_TIMESTAMP);
                String[] param = new String[]{date};
                c = db.rawQuery(sql, param);
                while (c.moveToNext()) {
                    return createEveryDayInfoModelFromCursor(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }

    public void updateEveryDayInfoModel(EveryDayInfoModel model) {
        if (model != null) {
            SQLiteDatabase db = getDb();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                // Same id-based match as the user-info update: only the row whose _id equals the
                // model's id is rewritten.
                db.update(AnalyticsDbOpenHelper.TABLE_EVERYDAY_INFO_NAME, contentValues, AnalyticsDbOpenHelper.EVERYDAY_INFO_ID + " = ? ", new String[]{String.valueOf(model.getId())});
            }
        }
    }

    // level info model
    public boolean insertLevelModel(LevelModel model) {
        if (model != null) {
            SQLiteDatabase db = getDb();
            if (db != null) {
                long rowId = db.insert(AnalyticsDbOpenHelper.TABLE_LEVEL_INFO_NAME, null, model.toContentValues());
                return rowId != -1;
            }
        }
        return false;
    }

    public LevelModel queryLevelModel(String levelId){
        SQLiteDatabase db = getDb();
        if (db != null) {
            Cursor c = null;
            try {
                // Unlike the daily query there is no empty check on levelId; it goes straight into
                // the bind arguments, and the newest row for that level is returned.
                String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC", AnalyticsDbOpenHelper.TABLE_LEVEL_INFO_NAME, AnalyticsDbOpenHelper.LEVEL_INFO_LEVEL_ID, AnalyticsDbOpenHelper.LEVEL_INFO_TIMESTAMP);
                String[] param = new String[]{levelId};
                c = db.rawQuery(sql, param);
                while (c.moveToNext()) {
                    return createLevelModelFromCursor(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }

    public void updateLevelModel(LevelModel model){
        if (model != null) {
            SQLiteDatabase db = getDb();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                db.update(AnalyticsDbOpenHelper.TABLE_LEVEL_INFO_NAME, contentValues, AnalyticsDbOpenHelper.LEVEL_INFO_ID + " = ? ", new String[]{String.valueOf(model.getId())});
            }
        }
    }


    // ================================================================================================================
    // create model from cursor

    private UserInfoModel createUserInfoModelFromCursor(Cursor c){
        // Columns are looked up by name, so the mapping does not depend on column order, but every
        // name must match AnalyticsDbOpenHelper's schema.
        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.setId(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_ID)));
        userInfoModel.setUserId(c.getString(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_USER_ID)));
        userInfoModel.setUserCreateTime(c.getLong(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_USER_CREATE_TIME)));
        userInfoModel.setUserSource(c.getString(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_USER_SOURCE)));
        userInfoModel.setUserTag(c.getString(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_USER_TAG)));
        userInfoModel.setUserLv(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_USER_LV)));
        userInfoModel.setUserStage(c.getString(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_USER_STAGE)));
        userInfoModel.setUserMaxRound(c.getString(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_USER_MAX_ROUND)));
        userInfoModel.setUserVip(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_USER_VIP)));
        userInfoModel.setTotalRechargeCount(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_TOTAL_RECHARGE_COUNT)));
        userInfoModel.setTotalRechargeMoney(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_TOTAL_RECHARGE_MONEY)));
        userInfoModel.setTotalLaunchCount(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_TOTAL_LAUNCH_COUNT)));
        userInfoModel.setTotalShowRewardAdCount(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_TOTAL_SHOW_REWARD_AD_COUNT)));
        userInfoModel.setAppVersionCode(c.getLong(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_APP_VERSION_CODE)));
        userInfoModel.setAppVersionName(c.getString(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_APP_VERSION_NAME)));
        userInfoModel.setTimestamp(c.getLong(c.getColumnIndex(AnalyticsDbOpenHelper.USER_INFO_TIMESTAMP)));
        return userInfoModel;
    }

    private EveryDayInfoModel createEveryDayInfoModelFromCursor(Cursor c){
        EveryDayInfoModel everyDayInfoModel = new EveryDayInfoModel();
        everyDayInfoModel.setId(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.EVERYDAY_INFO_ID)));
        everyDayInfoModel.setDate(c.getString(c.getColumnIndex(AnalyticsDbOpenHelper.EVERYDAY_INFO_DATE)));
        everyDayInfoModel.setTodayRechargeCount(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.EVERYDAY_INFO_TODAY_RECHARGE_COUNT)));
        everyDayInfoModel.setTodayRechargeMoney(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.EVERYDAY_INFO_TODAY_RECHARGE_MONEY)));
        everyDayInfoModel.setTodayShowRewardAdCount(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.EVERYDAY_INFO_TODAY_SHOW_REWARD_AD_COUNT)));
        everyDayInfoModel.setTimestamp(c.getLong(c.getColumnIndex(AnalyticsDbOpenHelper.EVERYDAY_INFO_TIMESTAMP)));
        return everyDayInfoModel;
    }

    private LevelModel createLevelModelFromCursor(Cursor c){
        // level_count and level_state are read as ints and level_id and scene as strings, matching
        // the column types declared in the schema.
        LevelModel levelModel = new LevelModel();
        levelModel.setId(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.LEVEL_INFO_ID)));
        levelModel.setLevelId(c.getString(c.getColumnIndex(AnalyticsDbOpenHelper.LEVEL_INFO_LEVEL_ID)));
        levelModel.setScene(c.getString(c.getColumnIndex(AnalyticsDbOpenHelper.LEVEL_INFO_SCENE)));
        levelModel.setLevelCount(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.LEVEL_INFO_LEVEL_COUNT)));
        levelModel.setLevelState(c.getInt(c.getColumnIndex(AnalyticsDbOpenHelper.LEVEL_INFO_LEVEL_STATE)));
        levelModel.setTimestamp(c.getLong(c.getColumnIndex(AnalyticsDbOpenHelper.LEVEL_INFO_TIMESTAMP)));
        return levelModel;
    }

    // ================================================================================================================

    public void destroy() {
        // The connection is closed before the helper; clearing both makes getDb return null and
        // lets init create a fresh helper later.
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }

        if (mDbOpenHelper != null) {
            mDbOpenHelper.close();
            mDbOpenHelper = null;
        }
    }
}
