/*
 * Stores error records in the error_info SQLite table and reads and deletes them through one
 * shared instance. init opens the helper and a writable database, and every other public method
 * goes through getDatabase. Before init, or after destroy, inserts return false, queries return
 * null and deletes do nothing. Records come back newest first by timestamp and are deleted by
 * their _id, so a caller can query, handle the list, then pass the same list to
 * deleteErrorInfoModel.
 */
package com.zeus.core.impl.error.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zeus.core.impl.error.database.model.ErrorInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ErrorDatabaseManager {

    private static final String TAG = ErrorDatabaseManager.class.getName();
    private static final Object LOCK = new Object();

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ErrorDatabaseManager sDbManager;

    private SQLiteDatabase mDatabase;
    private ErrorDatabaseOpenHelper mDatabaseOpenHelper;

    private ErrorDatabaseManager() {

    }

    public static ErrorDatabaseManager getInstance() {
        if (sDbManager == null) {
            synchronized (LOCK) {
                if (sDbManager == null) {
                    sDbManager = new ErrorDatabaseManager();
                }
            }
        }
        return sDbManager;
    }

    /**
     * Only the first call with a non-null context takes effect; later calls are ignored until
     * destroy clears the helper.
     */
    public void init(Context context) {
        if (context != null && mDatabaseOpenHelper == null) {
            mDatabaseOpenHelper = new ErrorDatabaseOpenHelper(context);
            mDatabase = mDatabaseOpenHelper.getWritableDatabase();
        }
    }

    private SQLiteDatabase getDatabase() {
        if (mDatabaseOpenHelper != null) {
            // Reopens through the helper when the cached handle is unset or has been closed, so
            // callers get an open database whenever the helper exists.
            if (mDatabase == null || !mDatabase.isOpen()) {
                mDatabase = mDatabaseOpenHelper.getWritableDatabase();
            }
            return mDatabase;
        }
        return null;
    }

    /**
     * 插入单个日志对象到数据库，
     * 返回值可以让调用者来检测是否插入数据成功
     *
     * @return 返回是否操作成功
     */
    public boolean insertErrorInfoModel(ErrorInfoModel model) {
        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
                long result = db.insert("error_info", null, model.toContentValues());
                return result != -1;
            }
        }
        return false;
    }

    /**
     * 按时间戳倒序查询所有日志记录，没有记录或出错时返回null
     *
     * @return 返回日志的堆栈错误信息列表
     */
    public List<ErrorInfoModel> queryErrorInfoModelList() {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.ENGLISH,
                        "SELECT * FROM %s ORDER BY %s DESC",
                        "error_info",
                        "timestamp"
                );
                cursor = db.rawQuery(sql, new String[]{});
                List<ErrorInfoModel> modelList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    modelList.add(createErrorInfoModelFromCursor(cursor));
                }
                // An empty table gives null rather than an empty list, and so does an exception,
                // so callers must null-check.
                if (modelList.size() > 0) {
                    return modelList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released whether the loop finishes, returns
                // the list or throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 删除列表中的日志对象
     */
    public void deleteErrorInfoModel(List<ErrorInfoModel> modelList) {
        if (null != modelList) {
            for (ErrorInfoModel model : modelList) {
                // Each record is deleted in its own statement; null elements are skipped by the
                // single-record overload.
                deleteErrorInfoModel(model);
            }
        }
    }

    /**
     * 删除日志对象
     */
    public void deleteErrorInfoModel(ErrorInfoModel model) {
        if (model != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                db.delete("error_info",
                        "_id = ? ",
                        new String[]{String.valueOf(model.getId())}
                );
            }
        }
    }

    /**
     * Reads columns by name, so the query must select _id, value and timestamp, which SELECT *
     * above does.
     */
    private ErrorInfoModel createErrorInfoModelFromCursor(Cursor c) {
        ErrorInfoModel model = new ErrorInfoModel();
        model.setId(c.getInt(c.getColumnIndex("_id")));
        model.setValue(c.getString(c.getColumnIndex("value")));
        model.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
        return model;
    }

    /**
     * Closes and clears both handles; init must be called again before the manager works.
     */
    public void destroy() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
        if (mDatabaseOpenHelper != null) {
            mDatabaseOpenHelper.close();
            mDatabaseOpenHelper = null;
        }
    }
}
