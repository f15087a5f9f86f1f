// Stand-in for com.zeus.downloader.notification.FileDownloadNotificationHelper of the renamed open-source
// FileDownloader library: holds the notification items by task id and updates them.
package com.zeus.downloader.notification;

import com.zeus.downloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloadNotificationHelper<T extends BaseNotificationItem> {

    private final Map<Integer, T> notificationArray = new HashMap<>();

    public synchronized T get(int id) {
        return notificationArray.get(id);
    }

    public synchronized boolean contains(int id) {
        return notificationArray.containsKey(id);
    }

    public synchronized T remove(int id) {
        return notificationArray.remove(id);
    }

    public synchronized void add(T notification) {
        notificationArray.remove(notification.getId());
        notificationArray.put(notification.getId(), notification);
    }

    public void showProgress(int id, int sofar, int total) {
        T notification = get(id);
        if (notification == null) {
            return;
        }
        notification.updateStatus(BaseDownloadTask.STATUS_PROGRESS);
        notification.update(sofar, total);
    }

    public void showIndeterminate(int id, int status) {
        T notification = get(id);
        if (notification == null) {
            return;
        }
        notification.updateStatus(status);
        notification.show(false);
    }

    /**
     * 取消并移除全部通知
     */
    public void clear() {
        List<T> items;
        synchronized (this) {
            items = new ArrayList<>(notificationArray.values());
            notificationArray.clear();
        }
        for (T item : items) {
            item.cancel();
        }
    }
}
