/*
 * Holds one row of the pending download table as a plain bean and turns it into ContentValues for
 * an insert or update. The column name constants also serve as the ContentValues keys, so code
 * that reads rows back has to use the same names. The id field maps to the BaseColumns _ID column
 * but is left out of toContentValues, which leaves the row id to the database.
 */
package com.zeus.core.impl.common.database.model;

import android.content.ContentValues;

/**
 * 等待 WIFI 下载的应用（表 zeus_pending_download_info）
 */
public class PendingDownloadModel {
    /**
     * Table name that SQL elsewhere must use for these rows.
     */
    public static final String TABLE_NAME = "zeus_pending_download_info";
    public static final String ID = android.provider.BaseColumns._ID;
    public static final String APP_KEY = "appKey";
    public static final String APP_NAME = "appName";
    public static final String PACKAGE_NAME = "packageName";
    public static final String DOWNLOAD_URL = "downloadUrl";
    public static final String ICON_URL = "iconUrl";
    public static final String APK_MD5 = "apkMd5";
    public static final String TIMESTAMP = "timestamp";

    private int id;
    private String appKey;
    private String appName;
    private String packageName;
    private String downloadUrl;
    private String iconUrl;
    private String apkMd5;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "PendingDownloadModel{" +
                "id=" + id +
                ", appKey=" + appKey +
                ", appName=" + appName +
                ", packageName=" + packageName +
                ", downloadUrl=" + downloadUrl +
                ", iconUrl=" + iconUrl +
                ", apkMd5=" + apkMd5 +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Builds the values for a write with every column except the id, so an insert gets a new row
     * id and an update keeps the existing one; null string fields are put as nulls.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(APP_KEY, appKey);
        values.put(APP_NAME, appName);
        values.put(PACKAGE_NAME, packageName);
        values.put(DOWNLOAD_URL, downloadUrl);
        values.put(ICON_URL, iconUrl);
        values.put(APK_MD5, apkMd5);
        // A timestamp of 0 counts as unset, so the current time is used and also stored back in
        // the field; calling this twice on one object writes the same time both times, and
        // getTimestamp returns it afterwards.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        values.put(TIMESTAMP, timestamp);
        return values;
    }
}
