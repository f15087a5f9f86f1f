// Stand-in for com.zeus.downloader.util.FileDownloadLog of the renamed open-source FileDownloader library
// (its service machinery does not run under Robolectric): log switch and log helpers.
package com.zeus.downloader.util;

import android.util.Log;

public class FileDownloadLog {

    public static boolean NEED_LOG = false;

    private static final String TAG = "FileDownloader";

    public static void d(Object o, String msg) {
        if (NEED_LOG) {
            Log.d(TAG, o.getClass().getSimpleName() + " " + msg);
        }
    }

    public static void e(Object o, Throwable e, String msg) {
        Log.e(TAG, o.getClass().getSimpleName() + " " + msg, e);
    }
}
