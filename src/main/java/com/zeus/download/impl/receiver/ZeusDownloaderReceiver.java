/*
 * Handles the broadcast that resumes a download. It checks the action and extras, cancels the old
 * notification, and starts a new FileDownloader task for the same URL, with progress reported
 * through DownloadManager.NotificationListener. The target file name is derived only from the URL,
 * so each request for a given URL points at the same file.
 */
package com.zeus.download.impl.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.download.impl.core.DownloadManager;
import com.zeus.download.impl.core.FileInfo;
import com.zeus.downloader.FileDownloader;
import com.zeus.downloader.util.FileDownloadUtils;
import com.zeus.log.api.LogUtils;

import java.io.File;

/**
 * 点击"下载暂停/异常，点击继续"通知后，继续下载（断点续传）
 */
public class ZeusDownloaderReceiver extends BroadcastReceiver {

    private static final String TAG = ZeusDownloaderReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !DownloadManager.CONTINUE_DOWNLOAD_ACTION.equals(intent.getAction())) {
            return;
        }

        // A missing id extra defaults to 0.
        int notificationId = intent.getIntExtra(DownloadManager.DOWNLOAD_NOTIFICATION_ID, 0);
        FileInfo fileInfo = intent.getParcelableExtra(DownloadManager.DOWNLOAD_NOTIFICATION_PARAM);
        String saveDir = intent.getStringExtra(DownloadManager.DOWNLOAD_SAVE_DIR);
        LogUtils.d(TAG, "[continue download] id=" + notificationId + ",saveDir=" + saveDir + "," + fileInfo);
        // Without a URL or a save directory no target path can be built, so the broadcast is
        // dropped and the old notification stays.
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getDownloadUrl()) || TextUtils.isEmpty(saveDir)) {
            return;
        }

        // 移除暂停通知，由新任务的通知接替
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }

        String url = fileInfo.getDownloadUrl();
        // The file name is the MD5 of the URL plus .apk, so the same URL always maps to the same
        // file inside saveDir.
        FileDownloader.getImpl()
                .create(url)
                .setAutoRetryTimes(3)  // 失败最多重试3次
                .setPath(saveDir + File.separator + FileDownloadUtils.md5(url) + ".apk", false)
                .setListener(new DownloadManager.NotificationListener(fileInfo, null, null))
                .start();
    }
}
