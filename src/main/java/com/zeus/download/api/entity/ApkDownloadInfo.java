/*
 * Plain mutable holder for the parameters of one app download: a key, a display name, a package
 * name, the APK and icon URLs, and an MD5 for the APK. Every field starts null and changes only
 * through its setter.
 */
package com.zeus.download.api.entity;

/**
 * 应用下载参数
 */
public class ApkDownloadInfo {

    private String appKey;
    private String appName;
    private String packageName;
    private String downloadUrl;
    private String iconUrl;
    private String apkMd5;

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

    @Override
    public String toString() {
        // Prints all six fields for logging; a null field shows as the text null, and no field is
        // masked.
        return "ApkDownloadInfo{appKey='" + appKey + "', appName='" + appName + "', packageName='" + packageName
                + "', downloadUrl='" + downloadUrl + "', iconUrl='" + iconUrl + "', apkMd5='" + apkMd5 + "'}";
    }
}
