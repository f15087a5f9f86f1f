/*
 * Stores and reads app records in a local SQLite database through one shared instance. The records
 * are account info, pending downloads, finished downloads and notification messages, each in its
 * own table created by ZeusDbOpenHelper. Callers must call init with a Context before any other
 * method; until then, and after destroy, reads return null or false and writes do nothing. Each
 * insert turns a model into ContentValues. Each single-row query takes the newest matching row by
 * timestamp and maps it back through a private cursor-to-model method. Updates and deletes find
 * rows by the model's _id, and all methods share the cached writable connection in mDb.
 */
package com.zeus.core.impl.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zeus.core.impl.common.database.model.AccountInfoModel;
import com.zeus.core.impl.common.database.model.DownloadFinishModel;
import com.zeus.core.impl.common.database.model.NotificationMessageModel;
import com.zeus.core.impl.common.database.model.PendingDownloadModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZeusDbManager {

    private static final String TAG = ZeusDbManager.class.getName();

    /**
     * Guards only the creation of the singleton in getInstance, not database access.
     */
    private static final Object LOCK = new Object();
    /**
     * volatile lets a thread that sees a non-null value outside the lock also see the fully built
     * instance, which the double-checked test in getInstance relies on.
     */
    private static volatile ZeusDbManager sDbManager;

    /**
     * Set by init and cleared by destroy; whether it is null decides whether getDatabase hands out
     * a connection at all.
     */
    private ZeusDbOpenHelper mDbOpenHelper;
    /**
     * Cached connection reused by every method; getDatabase replaces it when it has been closed.
     */
    private SQLiteDatabase mDb;

    private ZeusDbManager() {
    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static ZeusDbManager getInstance() {
        if (sDbManager == null) {
            synchronized (LOCK) {
                if (sDbManager == null) {
                    sDbManager = new ZeusDbManager();
                }
            }
        }
        return sDbManager;
    }

    /**
     * Only the first call with a non-null context takes effect; later calls are ignored until
     * destroy clears the helper. getWritableDatabase here opens the file and runs onCreate or
     * onUpgrade in ZeusDbOpenHelper as needed, so schema work happens on the calling thread.
     */
    public void init(Context context) {
        if (context != null && mDbOpenHelper == null) {
            mDbOpenHelper = new ZeusDbOpenHelper(context);
            mDb = mDbOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Returns null when init has not run or destroy has run, and every public method checks for
     * that before touching the database. If the cached connection was closed, it asks the helper
     * for a fresh writable one.
     */
    private SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        if (mDbOpenHelper != null) {
            if (mDb == null || !mDb.isOpen()) {
                mDb = mDbOpenHelper.getWritableDatabase();
            }
            db = mDb;
        }
        return db;
    }

    /**
     * SQLiteDatabase.insert reports a failed insert as -1 instead of throwing, so true means a row
     * was written; a null model or a missing database also gives false.
     */
    public boolean insertAccountInfoModel(AccountInfoModel model) {
        boolean result = false;

        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                long id = db.insert("zeus_account_info", null, contentValues);
                result = (id != -1);
            }
        }

        return result;
    }

    /**
     * Returns the newest row for the account, or null for an empty id, no match, no database or a
     * query error, which is printed and swallowed. For example, two rows for one account with
     * timestamps 100 and 200 give the model with timestamp 200.
     */
    public AccountInfoModel queryAccountInfoModel(String accountId) {
        AccountInfoModel model = null;

        SQLiteDatabase db = getDatabase();
        if (db != null && !TextUtils.isEmpty(accountId)) {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.ENGLISH,
                        "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
                        "zeus_account_info",
                        "account_id",
                        "timestamp");
                // The account id is bound as an argument rather than formatted into the SQL; only
                // fixed table and column names pass through String.format.
                cursor = db.rawQuery(sql, new String[] { accountId });
                if (cursor.moveToNext()) {
                    model = createAccountInfoModelFromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return model;
    }

    /**
     * Matches on _id, so the model must carry the row id, as models built by queryAccountInfoModel
     * do; the affected row count is not checked, so an id with no row changes nothing without any
     * signal.
     */
    public void updateAccountInfoModel(AccountInfoModel model) {
        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                db.update("zeus_account_info",
                        contentValues,
                        "_id = ? ",
                        new String[]{String.valueOf(model.getId())});
            }
        }
    }

    /**
     * Deletes only the row whose _id equals the model's id; other rows for the same account_id
     * remain.
     */
    public void deleteAccountInfoModel(AccountInfoModel model) {
        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                db.delete("zeus_account_info",
                        "_id = ? ",
                        new String[]{String.valueOf(model.getId())});
            }
        }
    }

    public boolean insertPendingDownloadModel(PendingDownloadModel model) {
        boolean result = false;

        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                long id = db.insert("zeus_pending_download_info", null, contentValues);
                result = (id != -1);
            }
        }

        return result;
    }

    /**
     * Both package name and URL must match, and the newest match by timestamp wins. Unlike the
     * account and finished-download lookups, the arguments are not checked for emptiness before
     * binding. Any exception from the query is printed and null is returned.
     */
    public PendingDownloadModel queryPendingDownloadModel(String packageName, String downloadUrl) {
        PendingDownloadModel model = null;

        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.ENGLISH,
                        "SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC",
                        "zeus_pending_download_info",
                        "packageName",
                        "downloadUrl",
                        "timestamp");
                cursor = db.rawQuery(sql, new String[] { packageName, downloadUrl });
                if (cursor.moveToNext()) {
                    model = createPendingDownloadModelFromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return model;
    }

    /**
     * Returns every pending download, newest first. An empty table gives an empty list, while a
     * missing database or an error gives null, so callers can tell the two cases apart.
     */
    public List<PendingDownloadModel> queryPendingDownloadModelList() {
        List<PendingDownloadModel> modelList = null;

        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.ENGLISH,
                        "SELECT * FROM %s ORDER BY %s DESC",
                        "zeus_pending_download_info",
                        "timestamp");
                cursor = db.rawQuery(sql, new String[] {});
                modelList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    PendingDownloadModel model = createPendingDownloadModelFromCursor(cursor);
                    modelList.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Drops rows read before the failure so a partial list is never returned.
                modelList = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return modelList;
    }

    /**
     * Same _id matching as updateAccountInfoModel; only the row whose _id equals the model's id is
     * changed.
     */
    public void updatePendingDownloadModel(PendingDownloadModel model) {
        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                db.update("zeus_pending_download_info",
                        contentValues,
                        "_id = ? ",
                        new String[]{String.valueOf(model.getId())});
            }
        }
    }

    /**
     * A null where clause makes delete remove every row in the pending download table.
     */
    public void clearPendingDownloadModel() {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            db.delete("zeus_pending_download_info",
                    null,
                    null);
        }
    }

    /**
     * Same -1 check as insertAccountInfoModel; the new row id itself is not passed back to the
     * caller.
     */
    public boolean insertDownloadFinishModel(DownloadFinishModel model) {
        boolean result = false;

        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                long id = db.insert("zeus_download_finish_info", null, contentValues);
                result = (id != -1);
            }
        }

        return result;
    }

    /**
     * Returns null without querying when either key is empty; otherwise returns the newest row
     * matching both package name and URL.
     */
    public DownloadFinishModel queryDownloadFinishModel(String packageName, String downloadUrl) {
        DownloadFinishModel model = null;

        SQLiteDatabase db = getDatabase();
        if (db != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(downloadUrl)) {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.ENGLISH,
                        "SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC",
                        "zeus_download_finish_info",
                        "packageName",
                        "downloadUrl",
                        "timestamp");
                cursor = db.rawQuery(sql, new String[] { packageName, downloadUrl });
                if (cursor.moveToNext()) {
                    model = createDownloadFinishModelFromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return model;
    }

    /**
     * Rows are matched by _id, so the model should come from queryDownloadFinishModel or otherwise
     * carry the stored row id.
     */
    public void updateDownloadFinishModel(DownloadFinishModel model) {
        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                db.update("zeus_download_finish_info",
                        contentValues,
                        "_id = ? ",
                        new String[]{String.valueOf(model.getId())});
            }
        }
    }

    public boolean insertNotificationMessageModel(NotificationMessageModel model) {
        boolean result = false;

        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                long id = db.insert("zeus_notification_message_info", null, contentValues);
                result = (id != -1);
            }
        }

        return result;
    }

    /**
     * Looks up by messageId, not by the table's _id, and returns the newest match or null.
     */
    public NotificationMessageModel queryNotificationMessageModel(int messageId) {
        NotificationMessageModel model = null;

        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.ENGLISH,
                        "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
                        "zeus_notification_message_info",
                        "messageId",
                        "timestamp");
                // The int is bound as text; SQLite applies the column's INTEGER affinity when
                // comparing, so "42" matches a stored 42.
                cursor = db.rawQuery(sql, new String[] { "" + messageId });
                if (cursor.moveToNext()) {
                    model = createNotificationMessageModelFromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return model;
    }

    public void updateNotificationMessageModel(NotificationMessageModel model) {
        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                ContentValues contentValues = model.toContentValues();
                db.update("zeus_notification_message_info",
                        contentValues,
                        "_id = ? ",
                        new String[]{String.valueOf(model.getId())});
            }
        }
    }

    /**
     * Reads columns by name, so column order in the table does not matter; is_real_name is stored
     * as an integer and only 1 maps to true.
     */
    private AccountInfoModel createAccountInfoModelFromCursor(Cursor cursor) {
        AccountInfoModel model = new AccountInfoModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        model.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
        model.setIsRealName(cursor.getInt(cursor.getColumnIndex("is_real_name")) == 1);
        model.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
        model.setIdCard(cursor.getString(cursor.getColumnIndex("id_card")));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return model;
    }

    /**
     * The column names here must match the version 2 schema in ZeusDbOpenHelper, since each value
     * is looked up by name.
     */
    private PendingDownloadModel createPendingDownloadModelFromCursor(Cursor cursor) {
        PendingDownloadModel model = new PendingDownloadModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        model.setAppKey(cursor.getString(cursor.getColumnIndex("appKey")));
        model.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
        model.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
        model.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
        model.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
        model.setApkMd5(cursor.getString(cursor.getColumnIndex("apkMd5")));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return model;
    }

    /**
     * fileSize and timestamp are read as long and notificationId as int, matching how the version
     * 2 table stores them as INTEGER.
     */
    private DownloadFinishModel createDownloadFinishModelFromCursor(Cursor cursor) {
        DownloadFinishModel model = new DownloadFinishModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        model.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
        model.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
        model.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
        model.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
        model.setNotificationId(cursor.getInt(cursor.getColumnIndex("notificationId")));
        model.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        model.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return model;
    }

    /**
     * Maps the version 3 notification columns; messageShowTime is read as a long and
     * messageShowCount as an int.
     */
    private NotificationMessageModel createNotificationMessageModelFromCursor(Cursor cursor) {
        NotificationMessageModel model = new NotificationMessageModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        model.setMessageId(cursor.getInt(cursor.getColumnIndex("messageId")));
        model.setMessageType(cursor.getInt(cursor.getColumnIndex("messageType")));
        model.setMessageShowTime(cursor.getLong(cursor.getColumnIndex("messageShowTime")));
        model.setMessageShowCount(cursor.getInt(cursor.getColumnIndex("messageShowCount")));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return model;
    }

    /**
     * Closes the connection and the helper and nulls both, so getDatabase returns null afterwards
     * and a later init can open the database again.
     */
    public void destroy() {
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
