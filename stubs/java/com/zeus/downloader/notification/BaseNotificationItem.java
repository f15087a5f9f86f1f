// Stand-in for com.zeus.downloader.notification.BaseNotificationItem of the renamed open-source FileDownloader
// library: one task's notification state (id, title, desc, so-far/total bytes, status).
package com.zeus.downloader.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.zeus.downloader.FileDownloader;

public abstract class BaseNotificationItem {

    private final int id;
    private int sofar;
    private int total;
    private String title;
    private String desc;
    private int status;
    private int lastStatus;
    private NotificationManager manager;

    public BaseNotificationItem(int id, String title, String desc) {
        this.id = id;
        this.title = title;
        this.desc = desc;
    }

    public void show(boolean isShowProgress) {
        show(isChanged(), getStatus(), isShowProgress);
    }

    /**
     * @param statusChanged 状态是否变化
     * @param status        任务状态（同 BaseDownloadTask.STATUS_*）
     */
    public abstract void show(boolean statusChanged, int status, boolean isShowProgress);

    public void update(int sofar, int total) {
        this.sofar = sofar;
        this.total = total;
        show(true);
    }

    public void updateStatus(int status) {
        this.status = status;
    }

    public void cancel() {
        getManager().cancel(id);
    }

    protected NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) FileDownloader.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public int getId() {
        return id;
    }

    public int getSofar() {
        return sofar;
    }

    public int getTotal() {
        return total;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isChanged() {
        return lastStatus != status;
    }

    public int getStatus() {
        lastStatus = status;
        return status;
    }
}
