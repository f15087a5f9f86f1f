/*
 * Creates and opens the local SQLite file that caches payment orders, with one table whose column
 * names come from PayOrderCacheModel. SQLiteOpenHelper calls onCreate on the first open of the
 * file, and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.zeus.pay.impl.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zeus.pay.impl.core.database.model.PayOrderCacheModel;

/**
 * 支付订单缓存数据库
 */
public class PayDatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zeus_pay_order.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open of an older file.
     */
    private static final int DATABASE_VERSION = 1;

    public PayDatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + PayOrderCacheModel.TABLE_NAME + "( "
                + PayOrderCacheModel.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PayOrderCacheModel.PAY_SCENE + " TEXT, "
                + PayOrderCacheModel.PRODUCT_CATEGORY + " TEXT, "
                + PayOrderCacheModel.GAME_ORDER_ID + " TEXT, "
                + PayOrderCacheModel.ZEUS_ORDER_ID + " TEXT, "
                + PayOrderCacheModel.CHANNEL_ORDER_ID + " TEXT, "
                + PayOrderCacheModel.PRODUCT_ID + " TEXT, "
                + PayOrderCacheModel.PRODUCT_NAME + " TEXT, "
                + PayOrderCacheModel.PRODUCT_DESC + " TEXT, "
                + PayOrderCacheModel.DEVELOPER_PAYLOAD + " TEXT, "
                + PayOrderCacheModel.PRICE + " INTEGER, "
                + PayOrderCacheModel.PURCHASE_STATE + " INTEGER, "
                + PayOrderCacheModel.TIMESTAMP + " INTEGER )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs the CREATE TABLE IF NOT EXISTS, so an existing table and its rows stay as they
        // are.
        onCreate(db);
    }
}
