// Stand-in for com.zeus.downloader.FileDownloadMonitor of the renamed open-source FileDownloader library:
// the global monitor told when a task starts and when it is over.
package com.zeus.downloader;

public class FileDownloadMonitor {

    public interface IMonitor {
        void onRequestStart(BaseDownloadTask task);

        void onTaskOver(BaseDownloadTask task);
    }

    private static IMonitor sMonitor;

    public static void setGlobalMonitor(IMonitor monitor) {
        sMonitor = monitor;
    }

    public static void releaseGlobalMonitor() {
        sMonitor = null;
    }

    static IMonitor getMonitor() {
        return sMonitor;
    }
}
