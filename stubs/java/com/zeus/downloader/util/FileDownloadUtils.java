// Stand-in for com.zeus.downloader.util.FileDownloadUtils of the renamed open-source FileDownloader library:
// default save root path, md5 of strings and task ids.
package com.zeus.downloader.util;

import android.content.Context;

import com.zeus.downloader.FileDownloader;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

public class FileDownloadUtils {

    private static String sDefaultSaveRootPath;

    public static void setDefaultSaveRootPath(String path) {
        sDefaultSaveRootPath = path;
    }

    /**
     * 默认保存根目录：未设置时为应用的外部缓存目录，没有则为内部缓存目录
     */
    public static String getDefaultSaveRootPath() {
        if (sDefaultSaveRootPath != null) {
            return sDefaultSaveRootPath;
        }
        Context context = FileDownloader.getAppContext();
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException("md5 failed", e);
        }
    }

    public static int generateId(String url, String path) {
        return md5(url + "p" + path).hashCode();
    }
}
