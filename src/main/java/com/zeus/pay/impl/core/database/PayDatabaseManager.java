/*
 * Keeps one shared SQLite connection for cached pay orders and stores, finds, updates and deletes
 * PayOrderCacheModel rows. init must run first, because it creates the open helper and opens a
 * writable database. Every operation then goes through getDatabase, which reopens a closed
 * connection but returns null while no helper exists. Before init or after destroy, inserts return
 * false, lookups return null, and updates and deletes do nothing. Rows are written through the
 * model's toContentValues and read back by createPayOrderCacheModelFromCursor.
 */
package com.zeus.pay.impl.core.database;

import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.CHANNEL_ORDER_ID;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.DEVELOPER_PAYLOAD;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.GAME_ORDER_ID;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.ID;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.PAY_SCENE;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.PRICE;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.PRODUCT_CATEGORY;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.PRODUCT_DESC;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.PRODUCT_ID;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.PRODUCT_NAME;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.PURCHASE_STATE;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.TABLE_NAME;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.TIMESTAMP;
import static com.zeus.pay.impl.core.database.model.PayOrderCacheModel.ZEUS_ORDER_ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.core.database.model.PayOrderCacheModel;

import java.util.List;
import java.util.Locale;

/**
 * 支付缓存数据库管理器
 */
public class PayDatabaseManager {
    private static final String TAG = PayDatabaseManager.class.getName();

    /**
     * Volatile, so the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile PayDatabaseManager sInstance;
    /**
     * Null until init gets a non-null context, and null again after destroy; getDatabase treats
     * null as not ready.
     */
    private PayDatabaseOpenHelper mDatabaseOpenHelper;
    private SQLiteDatabase mDatabase;

    /**
     * The first check skips the lock once the instance exists; the second, inside the lock, makes
     * sure two racing threads still create only one instance.
     */
    public static PayDatabaseManager getInstance() {
        if (sInstance == null) {
            synchronized (PayDatabaseManager.class) {
                if (sInstance == null) {
                    sInstance = new PayDatabaseManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only the first call with a non-null context has an effect, and later calls are ignored while
     * the helper exists. A null context leaves the manager unusable until a later call passes a
     * real one.
     */
    public void init(Context context) {
        LogUtils.d(TAG, "[pay database init] " + context);
        if (context != null && mDatabaseOpenHelper == null) {
            mDatabaseOpenHelper = new PayDatabaseOpenHelper(context);
            mDatabase = mDatabaseOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Returns the cached writable database, and asks the helper for a new one if it was never
     * opened or has been closed.
     */
    private SQLiteDatabase getDatabase() {
        if (mDatabaseOpenHelper != null) {
            if (mDatabase == null || !mDatabase.isOpen()) {
                mDatabase = mDatabaseOpenHelper.getWritableDatabase();
            }
            return mDatabase;
        }
        return null;
    }


    /**
     * Adds the model as a new row; SQLiteDatabase.insert returns -1 on failure, which becomes
     * false here. The generated _id is not copied back onto the model.
     */
    public boolean insertPayOrderCacheModel(PayOrderCacheModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                ContentValues values = model.toContentValues();
                long id = database.insert(TABLE_NAME, null, values);
                return (id != -1);
            }
        }
        return false;
    }

    /**
     * 检索最后添加的 PayOrderCacheModel 对象
     *
     * @return （PayOrderCacheModel）
     */
    public PayOrderCacheModel queryPayOrderCacheModel(String zeusOrderId) {
        PayOrderCacheModel payOrderCacheModel = null;
        Cursor cursor = null;
        SQLiteDatabase database = getDatabase();
        // A null or empty id returns before any query runs.
        if (database == null || TextUtils.isEmpty(zeusOrderId)) {
            return null;
        }
        try {
            // When several rows share the id, sorting by TIMESTAMP descending puts the greatest
            // timestamp first. The id is bound as a ? argument rather than written into the SQL.
            String rawQuery = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC", TABLE_NAME, ZEUS_ORDER_ID, TIMESTAMP);
            String[] args = new String[]{zeusOrderId};
            cursor = database.rawQuery(rawQuery, args);
            // On a fresh cursor, moveToNext goes to the first row, and only that row is read; an
            // empty result returns null.
            if (cursor.moveToNext()) {
                payOrderCacheModel = createPayOrderCacheModelFromCursor(cursor);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so the caller gets null, the same as for a missing
            // row.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return payOrderCacheModel;
    }

    /**
     * Rewrites the mapped columns of the row whose _id equals model.getId(); _id is not in the
     * values, so it never changes. If no row has that id, nothing changes and the caller is not
     * told.
     */
    public void updatePayOrderCacheModel(PayOrderCacheModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                ContentValues values = model.toContentValues();
                String oWhereClause = ID + " = ? ";
                String[] oWhereArgs = new String[]{String.valueOf(model.getId())};
                database.update(TABLE_NAME, values, oWhereClause, oWhereArgs);
            }
        }
    }

    public void deletePayOrderCacheModel(PayOrderCacheModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                String oWhereClause = ID + " = ? ";
                String[] oWhereArgs = new String[]{String.valueOf(model.getId())};
                database.delete(TABLE_NAME, oWhereClause, oWhereArgs);
            }
        }
    }

    /**
     * Runs one delete per element, each matched by _id; an empty list deletes nothing.
     */
    public void deletePayOrderCacheModelList(List<PayOrderCacheModel> modelList) {
        if (modelList != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                for (PayOrderCacheModel model : modelList) {
                    String oWhereClause = ID + " = ? ";
                    String[] oWhereArgs = new String[]{String.valueOf(model.getId())};
                    database.delete(TABLE_NAME, oWhereClause, oWhereArgs);
                }
            }
        }
    }

    /**
     * @param cursor Cursor
     * @return PayOrderCacheModel
     */
    private PayOrderCacheModel createPayOrderCacheModelFromCursor(Cursor cursor) {
        // Columns are looked up by name, so the result does not depend on the column order from
        // SELECT *. The _id read here is what update and delete later match on.
        PayOrderCacheModel model = new PayOrderCacheModel();
        model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        model.setPayScene(cursor.getString(cursor.getColumnIndex(PAY_SCENE)));
        model.setProductCategory(cursor.getString(cursor.getColumnIndex(PRODUCT_CATEGORY)));
        model.setGameOrderId(cursor.getString(cursor.getColumnIndex(GAME_ORDER_ID)));
        model.setZeusOrderId(cursor.getString(cursor.getColumnIndex(ZEUS_ORDER_ID)));
        model.setChannelOrderId(cursor.getString(cursor.getColumnIndex(CHANNEL_ORDER_ID)));
        model.setProductId(cursor.getString(cursor.getColumnIndex(PRODUCT_ID)));
        model.setProductName(cursor.getString(cursor.getColumnIndex(PRODUCT_NAME)));
        model.setProductDesc(cursor.getString(cursor.getColumnIndex(PRODUCT_DESC)));
        model.setDeveloperPayload(cursor.getString(cursor.getColumnIndex(DEVELOPER_PAYLOAD)));
        model.setPrice(cursor.getInt(cursor.getColumnIndex(PRICE)));
        model.setPurchaseState(cursor.getInt(cursor.getColumnIndex(PURCHASE_STATE)));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndex(TIMESTAMP)));
        return model;
    }

    /**
     * Closes the database before its helper and sets both to null, so a later init can open a
     * fresh connection.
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
