/*
 * Row model for a finished download. It has getters and setters over nine fields, column constants
 * for the table zeus_download_finish_info, a toString listing every field, and toContentValues for
 * writing a row. Apart from the row id, each column name is the camelCase name of its field.
 */
package com.zeus.core.impl.common.database.model;

import android.content.ContentValues;

/**
 * 已下载完成的应用（表 zeus_download_finish_info）
 */
public class DownloadFinishModel {
    public static final String TABLE_NAME = "zeus_download_finish_info";
    /**
     * Row id column; toContentValues leaves it out, so writing this object never sets the id from
     * the id field.
     */
    public static final String ID = android.provider.BaseColumns._ID;
    public static final String APP_NAME = "appName";
    public static final String PACKAGE_NAME = "packageName";
    public static final String DOWNLOAD_URL = "downloadUrl";
    public static final String ICON_URL = "iconUrl";
    public static final String NOTIFICATION_ID = "notificationId";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_SIZE = "fileSize";
    public static final String TIMESTAMP = "timestamp";

    private int id;
    private String appName;
    private String packageName;
    private String downloadUrl;
    private String iconUrl;
    private int notificationId;
    private String filePath;
    /**
     * Kept as a long, so values above Integer.MAX_VALUE fit without overflow.
     */
    private long fileSize;
    /**
     * 0 means the time is not yet set; toContentValues replaces it with the current time.
     */
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Lists every field, including both URLs and the file path.
        return "DownloadFinishModel{" +
                "id=" + id +
                ", appName=" + appName +
                ", packageName=" + packageName +
                ", downloadUrl=" + downloadUrl +
                ", iconUrl=" + iconUrl +
                ", notificationId=" + notificationId +
                ", filePath=" + filePath +
                ", fileSize=" + fileSize +
                ", timestamp=" + timestamp +
                '}';
    }

    public ContentValues toContentValues() {
        // Every column except the row id is written; null strings go in as null values.
        ContentValues values = new ContentValues();
        values.put(APP_NAME, appName);
        values.put(PACKAGE_NAME, packageName);
        values.put(DOWNLOAD_URL, downloadUrl);
        values.put(ICON_URL, iconUrl);
        values.put(NOTIFICATION_ID, notificationId);
        values.put(FILE_PATH, filePath);
        values.put(FILE_SIZE, fileSize);
        // A zero timestamp is replaced with the current time and stored back, so repeated calls on
        // the same object write the same time; any other value, even a negative one, is kept.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        values.put(TIMESTAMP, timestamp);
        return values;
    }
}
