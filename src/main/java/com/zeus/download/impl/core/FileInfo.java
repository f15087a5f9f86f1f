/*
 * Parcelable carrier for one download's app fields plus its icon Bitmap, so the whole record can
 * travel inside an Intent and be rebuilt on the other side. A Parcel is read back by position, so
 * writeToParcel and the Parcel constructor must keep the same field order. The framework rebuilds
 * instances through CREATOR.
 */
package com.zeus.download.impl.core;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载文件信息（通过 Intent 传递给 ZeusDownloaderReceiver，含图标 Bitmap，故实现 Parcelable）
 */
public class FileInfo implements Parcelable {

    private String appKey;
    private String appName;
    private String packageName;
    private String downloadUrl;
    private String apkMd5;
    private Bitmap iconBitmap;

    public FileInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every later field is read into the wrong slot.
     */
    protected FileInfo(Parcel in) {
        appKey = in.readString();
        appName = in.readString();
        packageName = in.readString();
        downloadUrl = in.readString();
        apkMd5 = in.readString();
        // The icon may be null, because writeParcelable and readParcelable carry null through
        // unchanged.
        iconBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(downloadUrl);
        dest.writeString(apkMd5);
        dest.writeParcelable(iconBitmap, flags);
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

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    @Override
    public String toString() {
        // The Bitmap is left out of the log text.
        return "FileInfo{appKey='" + appKey + "', appName='" + appName + "', packageName='" + packageName
                + "', downloadUrl='" + downloadUrl + "', apkMd5='" + apkMd5 + "'}";
    }
}
