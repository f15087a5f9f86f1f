// Stand-in for com.zeus.downloader.notification.FileDownloadNotificationListener of the renamed open-source
// FileDownloader library: a task listener that keeps a notification item per task up to date.
package com.zeus.downloader.notification;

import com.zeus.downloader.BaseDownloadTask;
import com.zeus.downloader.FileDownloadListener;

public abstract class FileDownloadNotificationListener extends FileDownloadListener {

    private final FileDownloadNotificationHelper helper;

    public FileDownloadNotificationListener(FileDownloadNotificationHelper helper) {
        this.helper = helper;
    }

    public void addNotificationItem(BaseDownloadTask task) {
        if (disableNotification(task)) {
            return;
        }
        BaseNotificationItem notification = create(task);
        if (notification != null) {
            helper.add(notification);
        }
    }

    public void destroyNotification(BaseDownloadTask task) {
        if (disableNotification(task)) {
            return;
        }
        helper.showIndeterminate(task.getId(), task.getStatus());
        BaseNotificationItem notification = helper.remove(task.getId());
        if (!interceptCancel(task, notification) && notification != null) {
            notification.cancel();
        }
    }

    public void showIndeterminate(BaseDownloadTask task) {
        if (disableNotification(task)) {
            return;
        }
        helper.showIndeterminate(task.getId(), task.getStatus());
    }

    public void showProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if (disableNotification(task)) {
            return;
        }
        helper.showProgress(task.getId(), soFarBytes, totalBytes);
    }

    /**
     * @return true: 任务结束时保留通知
     */
    protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem notificationItem) {
        return false;
    }

    protected boolean disableNotification(BaseDownloadTask task) {
        return false;
    }

    protected abstract BaseNotificationItem create(BaseDownloadTask task);

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        addNotificationItem(task);
        showIndeterminate(task);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        showIndeterminate(task);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        showProgress(task, soFarBytes, totalBytes);
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        super.retry(task, ex, retryingTimes, soFarBytes);
        showIndeterminate(task);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        destroyNotification(task);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        destroyNotification(task);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        destroyNotification(task);
    }
}
