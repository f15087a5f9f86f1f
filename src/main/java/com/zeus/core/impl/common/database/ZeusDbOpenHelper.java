/*
 * Creates and upgrades the SQLite schema that ZeusDbManager reads and writes, with tables grouped
 * by the schema version that added them. Account info came in version 1, pending and finished
 * downloads in version 2, and notification messages in version 3. A fresh install runs all three
 * steps, and an upgrade from an older version runs steps 2 and 3. Every statement uses IF NOT
 * EXISTS, so tables that already exist are left as they are. Each opened connection is switched to
 * write-ahead logging.
 */
package com.zeus.core.impl.common.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class ZeusDbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zeus_core_common.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, passing the
     * old and new values.
     */
    private static final int DATABASE_VERSION = 3;

    public ZeusDbOpenHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public ZeusDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public ZeusDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // On API 16 and above, write-ahead logging is set through the helper; on API 11 to 15 it
        // is enabled directly on the connection; older versions keep the default journal mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableOfVersion1(db);
        createTableOfVersion2(db);
        createTableOfVersion3(db);
    }

    /**
     * oldVersion is not consulted. From version 2 the two download tables already exist and are
     * skipped, so only the notification table is created; from version 1 both steps add tables.
     * Columns are never added to tables that already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTableOfVersion2(db);
        createTableOfVersion3(db);
    }

    /**
     * The AUTOINCREMENT _id is the key that ZeusDbManager uses for updates and deletes.
     */
    private void createTableOfVersion1(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS zeus_account_info( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_id VARCHAR, "
                + "is_real_name INTEGER, "
                + "real_name VARCHAR, "
                + "id_card VARCHAR, "
                + "timestamp INTEGER )";
        db.execSQL(sql);
    }

    private void createTableOfVersion2(SQLiteDatabase db) {
        String pendingDownloadTableSql = "CREATE TABLE IF NOT EXISTS zeus_pending_download_info( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "appKey VARCHAR, "
                + "appName VARCHAR, "
                + "packageName VARCHAR, "
                + "downloadUrl VARCHAR, "
                + "iconUrl VARCHAR, "
                + "apkMd5 VARCHAR, "
                + "timestamp INTEGER )";
        db.execSQL(pendingDownloadTableSql);
        String downloadFinishTableSql = "CREATE TABLE IF NOT EXISTS zeus_download_finish_info( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "appName VARCHAR, "
                + "packageName VARCHAR, "
                + "downloadUrl VARCHAR, "
                + "iconUrl VARCHAR, "
                + "notificationId INTEGER, "
                + "filePath VARCHAR, "
                + "fileSize INTEGER, "
                + "timestamp INTEGER )";
        db.execSQL(downloadFinishTableSql);
    }

    private void createTableOfVersion3(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS zeus_notification_message_info( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "messageId INTEGER, "
                + "messageType INTEGER, "
                + "messageShowTime INTEGER, "
                + "messageShowCount INTEGER, "
                + "timestamp INTEGER )";
        db.execSQL(sql);
    }

}
