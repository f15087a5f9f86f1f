// Stand-in for com.zeus.downloader.FileDownloadListener of the renamed open-source FileDownloader library:
// the task callbacks, delivered on the main thread.
package com.zeus.downloader;

import com.zeus.downloader.util.FileDownloadLog;

public abstract class FileDownloadListener {

    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void started(BaseDownloadTask task);

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void completed(BaseDownloadTask task);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    /**
     * 同一任务已在下载中
     */
    protected void warn(BaseDownloadTask task) {
        // Abstract in the public library; here it has a body that only logs when NEED_LOG is set.
        FileDownloadLog.d(this, "warn: task " + task.getId() + " is already running");
    }

    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        FileDownloadLog.d(this, "retry " + task.getId() + " #" + retryingTimes + " at " + soFarBytes + ": " + ex);
    }
}
