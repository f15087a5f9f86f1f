/*
 * Creates the SQLite database for stored error records, with one error_info table of id, text
 * value and timestamp whose column names match the ErrorInfoModel constants.
 */
package com.zeus.core.impl.error.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 错误信息数据库（崩溃信息暂存，待上报后删除）
 */
public class ErrorDatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zeus_error_info.db";
    private static final int DATABASE_VERSION = 1;

    public ErrorDatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS error_info( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "value TEXT, "
                + "timestamp INTEGER )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only reruns the IF NOT EXISTS create, so an existing table keeps its rows and
        // its schema.
        onCreate(db);
    }
}
