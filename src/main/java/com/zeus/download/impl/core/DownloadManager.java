/*
 * Downloads APK files, verifies them and launches the system installer, with progress shown in
 * status-bar notifications. The public download entry point checks its input and resolves an icon
 * bitmap. The private overload then either reuses a finished file, starts a task at once on Wi-Fi,
 * fails with no network, or asks the user first on mobile data. Declining that prompt stores a
 * pending row, which NetworkStateBroadcastReceiver replays when Wi-Fi returns. On completion,
 * NotificationListener passes control to downloadComplete, which checks the MD5, records the file
 * and installs it. init must run before the other calls because it fills the shared static
 * context, FileProvider authority and save directory.
 */
package com.zeus.download.impl.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.database.ZeusDbManager;
import com.zeus.core.impl.common.database.model.DownloadFinishModel;
import com.zeus.core.impl.common.database.model.PendingDownloadModel;
import com.zeus.core.impl.common.net.HttpManager;
import com.zeus.core.impl.common.utils.Md5Utils;
import com.zeus.core.impl.ui.dialog.ZeusDefaultDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.PermissionUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.download.api.OnDownloadListener;
import com.zeus.download.api.entity.ApkDownloadInfo;
import com.zeus.download.impl.receiver.ZeusDownloaderReceiver;
import com.zeus.downloader.BaseDownloadTask;
import com.zeus.downloader.FileDownloadListener;
import com.zeus.downloader.FileDownloadMonitor;
import com.zeus.downloader.FileDownloader;
import com.zeus.downloader.connection.FileDownloadUrlConnection;
import com.zeus.downloader.notification.BaseNotificationItem;
import com.zeus.downloader.notification.FileDownloadNotificationHelper;
import com.zeus.downloader.notification.FileDownloadNotificationListener;
import com.zeus.downloader.util.FileDownloadLog;
import com.zeus.downloader.util.FileDownloadUtils;
import com.zeus.log.api.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so one set of receivers, paths and notification state serves the whole
 * process. destroy undoes what init set up, and init must run again before further downloads.
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getName();

    /**
     * APK_DIR_NAME and DOWNLOAD_DIR_NAME form the tail of sSaveDir, giving
     * "<root>/zeus_download/apk".
     */
    private static final String APK_DIR_NAME = "apk";
    private static final String DOWNLOAD_DIR_NAME = "zeus_download";
    /**
     * Base request code for the continue-download PendingIntent; each task id is added to it so
     * that every task gets its own PendingIntent.
     */
    private static final int DOWNLOAD_INTENT_CODE = 1001;

    /**
     * Both receivers are kept in static fields so registration happens only while the field is
     * null, and unregistering sets it back to null. Repeated init calls therefore never register a
     * receiver twice.
     */
    private static NetworkStateBroadcastReceiver sNetworkStateBroadcastReceiver;
    private static ZeusDownloaderReceiver sZeusDownloaderReceiver;

    /**
     * Built in init as "<package>.zeusdownloadfileprovider". FileProvider.getUriForFile needs this
     * to match a provider declared by the host app, or the content Uri cannot be built.
     */
    private static String sFileProviderAuthority;

    /**
     * Holds the application context from init, so a static field never keeps a caller's Activity
     * alive.
     */
    private static Context sContext;

    /**
     * Shared by every NotificationListener through its super constructor, and cleared in both init
     * and destroy.
     */
    private static final FileDownloadNotificationHelper<NotificationItem> NOTIFICATION_HELPER = new FileDownloadNotificationHelper<>();

    // 下载连接与读取超时时间
    private final static int READ_TIMEOUT = 120000;

    // 路径 ${下载根目录}/zeus_download/apk
    private static String sSaveDir;

    /**
     * Every notification here is posted to this one channel, which is created at IMPORTANCE_MIN on
     * Android O and above.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "zeus_downloader_notification_channel_id";
    public static final String NOTIFICATION_CHANNEL_NAME = "zeus_downloader_notification_channel_name";

    /**
     * Resolved by name through Resources.getIdentifier each time a notification is built; the
     * lookup returns 0 if no drawable has this name.
     */
    public static final String DOWNLOAD_ICON_NAME = "zeus_ic_download";

    /**
     * Used both as the action of the intent filter in registerZeusDownloaderReceiver and as the
     * action of the intent sent from paused or failed notifications.
     */
    public static final String CONTINUE_DOWNLOAD_ACTION = "continue_download_action";

    public static final String DOWNLOAD_INSTALL_FINISH_TIPS = "点击启动";

    /**
     * The three extra keys below are filled in by NotificationItem.continueDownload for the
     * continue-download broadcast: task id, FileInfo and save directory.
     */
    public static final String DOWNLOAD_NOTIFICATION_ID = "zeus_download_notification_id";

    public static final String DOWNLOAD_NOTIFICATION_PARAM = "zeus_download_notification_param";

    public static final String DOWNLOAD_SAVE_DIR = "zeus_download_save_dir";

    private static boolean sShowTips;

    /**
     * Plain task listener with no notification. It forwards each callback to the weakly held
     * OnDownloadListener, and on completion calls downloadComplete with notification off. With the
     * no-argument constructor, mFileInfo and mApkDownloadInfo stay null, so completion skips both
     * the MD5 check and the database record and only installs the file.
     */
    private static class DefaultFileDownloadListener extends FileDownloadListener {

        private FileInfo mFileInfo;
        private ApkDownloadInfo mApkDownloadInfo;
        /**
         * A weak reference keeps a long download from holding the caller's listener alive. Once
         * the listener is collected, all callbacks are skipped silently.
         */
        private WeakReference<OnDownloadListener> mListenerWeakReference;

        public DefaultFileDownloadListener() {
        }

        public DefaultFileDownloadListener(FileInfo fileInfo, ApkDownloadInfo apkDownloadInfo, OnDownloadListener listener) {
            this.mFileInfo = fileInfo;
            this.mApkDownloadInfo = apkDownloadInfo;
            if (listener != null) {
                this.mListenerWeakReference = new WeakReference<>(listener);
            }
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.d(TAG, "[pending] " + this + ":" + task.getId() + ",totalBytes=" + totalBytes + ",soFarBytes=" + soFarBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            LogUtils.d(TAG, "[started] " + this + ":" + task.getId());

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onStart(mApkDownloadInfo, task.getId());
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.d(TAG, "[progress] " + this + ":" + task.getId() + ",totalBytes=" + totalBytes + ",soFarBytes=" + soFarBytes);

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onProgress(mApkDownloadInfo, task.getId(), soFarBytes, totalBytes);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LogUtils.d(TAG, "[error] " + this + ":" + task.getId());

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onError(mApkDownloadInfo, task.getId(), e);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.d(TAG, "[paused] " + this + ":" + task.getId() + ",totalBytes=" + totalBytes + ",soFarBytes=" + soFarBytes);

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onPause(mApkDownloadInfo, task.getId(), soFarBytes, totalBytes);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            LogUtils.d(TAG, "[completed] " + this + ":" + task.getId());

            // Analytics reports the finish before the listener hears about it, and only when
            // download info was supplied.
            if (mApkDownloadInfo != null) {
                AnalyticsManager.getInstance().downloadEventFinish(mApkDownloadInfo.getAppKey());
            }

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onComplete(mApkDownloadInfo, task.getId());
            }

            // 下载完成自动安装
            try {
                // The try keeps a failure during verification or install from escaping into the
                // downloader's callback dispatch.
                downloadComplete(task, mFileInfo, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            LogUtils.d(TAG, "[warn] " + this + ":" + task.getId());
        }
    }

    /**
     * Configures FileDownloader with 120-second connect and read timeouts, and turns its logging
     * on only when isTest is true. The order matters: sContext must be set before initSaveFileDir,
     * which checks storage permission against it, and before the receivers are registered, because
     * both register methods do nothing while sContext is null.
     */
    public static void init(Context context, boolean isTest) {
        FileDownloadLog.NEED_LOG = isTest;
        FileDownloader.setupOnApplicationOnCreate(context)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(READ_TIMEOUT)
                        .readTimeout(READ_TIMEOUT))).commit();

        // Drops any notification items left in the helper from an earlier session.
        NOTIFICATION_HELPER.clear();
        sContext = context.getApplicationContext();
        sFileProviderAuthority = sContext.getPackageName() + ".zeusdownloadfileprovider";
        sShowTips = false;
        initSaveFileDir();

        // The network receiver resumes pending downloads on Wi-Fi, and the downloader receiver
        // handles taps on the continue-download notifications.
        registerNetworkStateBroadcastReceiver();
        registerZeusDownloaderReceiver();
    }

    private static void registerNetworkStateBroadcastReceiver() {
        if (sContext != null) {
            if (sNetworkStateBroadcastReceiver == null) {
                sNetworkStateBroadcastReceiver = new NetworkStateBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                sContext.registerReceiver(sNetworkStateBroadcastReceiver, filter);
                LogUtils.d(TAG, "NetworkState register");
            }
        }
    }

    /**
     * Setting the field back to null lets a later init register a fresh receiver after destroy.
     */
    private static void unregisterNetworkStateBroadcastReceiver() {
        if (sContext != null) {
            if (sNetworkStateBroadcastReceiver != null) {
                sContext.unregisterReceiver(sNetworkStateBroadcastReceiver);
                sNetworkStateBroadcastReceiver = null;
                LogUtils.d(TAG, "NetworkState unregister");
            }
        }
    }

    private static void registerZeusDownloaderReceiver() {
        if (sContext != null) {
            if (sZeusDownloaderReceiver == null) {
                sZeusDownloaderReceiver = new ZeusDownloaderReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(CONTINUE_DOWNLOAD_ACTION);
                sContext.registerReceiver(sZeusDownloaderReceiver, filter);
                LogUtils.d(TAG, "ZeusDownloaderReceiver register");
            }
        }
    }

    private static void unregisterZeusDownloaderReceiver() {
        if (sContext != null) {
            if (sZeusDownloaderReceiver != null) {
                sContext.unregisterReceiver(sZeusDownloaderReceiver);
                sZeusDownloaderReceiver = null;
                LogUtils.d(TAG, "ZeusDownloaderReceiver unregister");
            }
        }
    }

    /**
     * Public entry point. A null activity or info, or an empty app key, name, package name or
     * download URL, leads to a toast and onFailed on the main thread. The icon URL and MD5 are
     * optional. The FileInfo receives a large-icon bitmap, either loaded from the icon URL or
     * drawn from the host app's icon, before the private overload runs.
     */
    public static void download(final Activity activity,
                                final ApkDownloadInfo apkDownloadInfo,
                                final OnDownloadListener listener) {
        LogUtils.d(TAG, "[download] " + apkDownloadInfo);

        if ((activity != null) && (apkDownloadInfo != null)) {
            final String appKey = apkDownloadInfo.getAppKey();
            final String appName = apkDownloadInfo.getAppName();
            final String packageName = apkDownloadInfo.getPackageName();
            final String downloadUrl = apkDownloadInfo.getDownloadUrl();
            final String iconUrl = apkDownloadInfo.getIconUrl();
            final String apkMd5 = apkDownloadInfo.getApkMd5();
            if (!TextUtils.isEmpty(appKey) &&
                    !TextUtils.isEmpty(appName) &&
                    !TextUtils.isEmpty(packageName) &&
                    !TextUtils.isEmpty(downloadUrl)) {
                final FileInfo fileInfo = new FileInfo();
                fileInfo.setAppKey(appKey);
                fileInfo.setAppName(appName);
                fileInfo.setPackageName(packageName);
                fileInfo.setDownloadUrl(downloadUrl);
                fileInfo.setApkMd5(apkMd5);
                if (!TextUtils.isEmpty(iconUrl)) {
                    // Success and failure both go on to the download; a failed load only means the
                    // notification has no large icon.
                    HttpManager.loadImage(iconUrl, new Callback<Bitmap>() {

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            fileInfo.setIconBitmap(bitmap);
                            download(activity, fileInfo, apkDownloadInfo, listener);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            fileInfo.setIconBitmap(null);
                            download(activity, fileInfo, apkDownloadInfo, listener);
                        }
                    });
                } else {
                    // Draws the host app's launcher icon into a bitmap at its intrinsic size.
                    // ARGB_8888 keeps transparency, and RGB_565 is used for opaque icons at half
                    // the bytes per pixel. A drawable without an intrinsic size reports -1, which
                    // makes createBitmap throw; the catch below handles that, and the download
                    // continues without an icon.
                    try {
                        PackageManager pm = activity.getPackageManager();
                        Drawable drawable = pm.getApplicationIcon(activity.getPackageName());
                        if (drawable != null) {
                            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight(),
                                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            drawable.draw(canvas);
                            fileInfo.setIconBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Without an icon URL there is no asynchronous callback, so the next step is
                    // posted to the main thread directly.
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            download(activity, fileInfo, apkDownloadInfo, listener);
                        }
                    });
                }
            } else {
                // Reached when a required field is empty; onFailed receives the info unchanged.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("下载失败，参数错误.");
                        if (listener != null) {
                            listener.onFailed(apkDownloadInfo, "下载参数错误");
                        }
                    }
                });
            }
        } else {
            // Reached when activity or apkDownloadInfo is null, so the listener may receive a null
            // info.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("下载失败，参数错误.");
                    if (listener != null) {
                        listener.onFailed(apkDownloadInfo, "下载参数错误");
                    }
                }
            });
        }
    }

    /**
     * 是否已下载完毕
     *
     * @return true:安装包存在 false:拉取安装包
     */
    public static boolean isDownloadFinish(String packageName, String downloadUrl) {
        // Two checks in order: first a database record whose file still exists, then the MD5-named
        // path that getFileName gives for the URL. The second check finds files downloaded without
        // a record. Because getFileName reads sSaveDir, the answer depends on the directory chosen
        // at the last init or download.
        DownloadFinishModel savedModel = ZeusDbManager.getInstance().queryDownloadFinishModel(packageName, downloadUrl);
        if (savedModel != null) {
            String filePath = savedModel.getFilePath();
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                return true;
            }
        }

        if (!TextUtils.isEmpty(downloadUrl)) {
            String fileName = getFileName(downloadUrl);
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(fileName);
                if (file.isFile() && file.exists()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Recomputes the save directory first, because getDownloadDir depends on the storage
     * permission at call time, which may differ from when init ran. A finished file skips the
     * network entirely. The listener then receives onStart, onProgress with the file size as both
     * done and total, and onComplete, all with id 0, before the installer opens.
     */
    private static void download(final Activity activity,
                                 final FileInfo fileInfo,
                                 final ApkDownloadInfo apkDownloadInfo,
                                 final OnDownloadListener listener) {
        initSaveFileDir();

        DownloadFinishModel savedModel = ZeusDbManager.getInstance().queryDownloadFinishModel(fileInfo.getPackageName(), fileInfo.getDownloadUrl());
        if (savedModel != null) {
            String filePath = savedModel.getFilePath();
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                // The size comes from the stored record, not from the file on disk, in this
                // branch.
                int fileSize = (int) savedModel.getFileSize();
                if (listener != null) {
                    listener.onStart(apkDownloadInfo, 0);
                    listener.onProgress(apkDownloadInfo, 0, fileSize, fileSize);
                    listener.onComplete(apkDownloadInfo, 0);
                }
                installApk(sContext, file);

                return;
            }
        }

        // Covers a file that exists at its MD5-based path without a database record; the size is
        // read from the file itself.
        String fileName = getFileName(fileInfo.getDownloadUrl());
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.isFile() && file.exists()) {
                int fileSize = (int) file.length();
                if (listener != null) {
                    listener.onStart(apkDownloadInfo, 0);
                    listener.onProgress(apkDownloadInfo, 0, fileSize, fileSize);
                    listener.onComplete(apkDownloadInfo, 0);
                }
                installApk(sContext, file);

                return;
            }
        }

        // Only the exact strings "WIFI" and "none" get their own handling. "2G", "3G", "4G" and
        // any other value fall through to the confirmation dialog.
        String networkType = NetworkUtils.getNetworkType(activity);
        LogUtils.d(TAG, "networkType:" + networkType);
        switch (networkType) {
            case "WIFI":
                startDownload(activity, fileInfo, apkDownloadInfo, listener);
                break;

            case "none":
                ToastUtils.showToast("下载失败，未连接网络.");
                if (listener != null) {
                    listener.onFailed(apkDownloadInfo, "未连接网络");
                }
                break;

            case "2G":
            case "3G":
            case "4G":
            default:
                noWIFITips(activity, fileInfo, apkDownloadInfo, listener);
                break;
        }

    }

    /**
     * If getDownloadDir gives null or empty, the downloader's existing default root stays in
     * place. Example: root "/storage/emulated/0" gives sSaveDir
     * "/storage/emulated/0/zeus_download/apk", and the directory is created if absent.
     */
    private static void initSaveFileDir() {
        String saveDir = getDownloadDir(sContext);
        if (!TextUtils.isEmpty(saveDir)) {
            FileDownloadUtils.setDefaultSaveRootPath(saveDir);
        }

        sSaveDir = FileDownloadUtils.getDefaultSaveRootPath()
                + File.separator
                + DOWNLOAD_DIR_NAME
                + File.separator
                + APK_DIR_NAME;

        File file = new File(sSaveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and has no close button, so the user must pick one
     * of its two buttons. Confirming starts the download with analytics. The other button reports
     * onFailed and stores the request, which the network receiver replays on the next Wi-Fi
     * connection.
     */
    private static void noWIFITips(final Activity activity,
                                   final FileInfo fileInfo,
                                   final ApkDownloadInfo apkDownloadInfo,
                                   final OnDownloadListener listener) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new ZeusDefaultDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("当前连接为移动网络，开始下载应用？")
                        .setCancelable(false)
                        .isShowClose(false)
                        .setConfirmButton("立即下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                startDownload(activity, fileInfo, apkDownloadInfo, listener);
                            }
                        })
                        .setCancelButton("WIFI自动下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                if (listener != null) {
                                    listener.onFailed(apkDownloadInfo, "WIFI自动下载");
                                }

                                // Upserts by package name and download URL, so choosing Wi-Fi-only
                                // again for the same app keeps one row with refreshed fields,
                                // including the fresh model's timestamp.
                                ZeusSDK.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PendingDownloadModel model = new PendingDownloadModel();
                                        model.setAppKey(fileInfo.getAppKey());
                                        model.setAppName(fileInfo.getAppName());
                                        model.setPackageName(fileInfo.getPackageName());
                                        model.setDownloadUrl(fileInfo.getDownloadUrl());
                                        model.setIconUrl(apkDownloadInfo.getIconUrl());
                                        model.setApkMd5(fileInfo.getApkMd5());

                                        PendingDownloadModel savedModel = ZeusDbManager.getInstance().queryPendingDownloadModel(fileInfo.getPackageName(), fileInfo.getDownloadUrl());
                                        if (savedModel != null) {
                                            savedModel.setAppKey(model.getAppKey());
                                            savedModel.setAppName(model.getAppName());
                                            savedModel.setPackageName(model.getPackageName());
                                            savedModel.setDownloadUrl(model.getDownloadUrl());
                                            savedModel.setIconUrl(model.getIconUrl());
                                            savedModel.setApkMd5(model.getApkMd5());
                                            savedModel.setTimestamp(model.getTimestamp());

                                            ZeusDbManager.getInstance().updatePendingDownloadModel(savedModel);
                                        } else {
                                            ZeusDbManager.getInstance().insertPendingDownloadModel(model);
                                        }
                                    }
                                });
                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    /**
     * Records the analytics start, then starts the task with the "downloading" toast on. Nothing
     * happens if either argument is null.
     */
    private static void startDownload(Activity activity,
                                      FileInfo fileInfo,
                                      ApkDownloadInfo apkDownloadInfo,
                                      OnDownloadListener listener) {
        if ((apkDownloadInfo != null) && (fileInfo != null)) {
            AnalyticsManager.getInstance().startDownloadEvent(apkDownloadInfo.getAppKey());

            startDownload(fileInfo, true, apkDownloadInfo, listener);
        }
    }

    // 开启下载
    public static void startDownload(FileInfo fileInfo, boolean isShowTips,
                                     ApkDownloadInfo apkDownloadInfo,
                                     OnDownloadListener listener) {
        if (isShowTips) {
            ToastUtils.showToast("正在下载：" + fileInfo.getAppName());
        }
        BaseDownloadTask task = FileDownloader.getImpl()
                .create(fileInfo.getDownloadUrl())
                .setAutoRetryTimes(3)  // 失败最多重试3次
                .setPath(getFileName(fileInfo.getDownloadUrl()), false)  // 路径为完整文件名而非目录
                .setListener(new NotificationListener(fileInfo, apkDownloadInfo, listener));

        // To start downloading right now.
        task.start();
    }

    /**
     * The id is the task id that the listener callbacks report.
     */
    public static void pauseDownload(int id) {
        FileDownloader.getImpl().pause(id);
    }

    // 开启下载
    private static void startDownload(String url) {
        BaseDownloadTask task = FileDownloader.getImpl()
                .create(url)
                .setAutoRetryTimes(3)  // 失败最多重试3次
                .setPath(getFileName(url), false)  // 路径为完整文件名而非目录
                .setListener(new DefaultFileDownloadListener());

        // To start downloading right now.
        task.start();
    }

    /**
     * Example: with sSaveDir ".../zeus_download/apk" and a URL whose MD5 is h, this returns
     * ".../zeus_download/apk/h.apk". The same URL always gives the same name.
     */
    private static String getFileName(String url) {
        return (sSaveDir
                + File.separator
                + FileDownloadUtils.md5(url))
                + ".apk";
    }

    /**
     * The steps run in order. It stops if the target file is missing. It compares against the
     * expected MD5 case-insensitively, and only when one was given. It upserts the finish record,
     * then installs after a delay and optionally posts the finish notification. A null fileInfo
     * skips the MD5 check, the record and the notification.
     */
    private static void downloadComplete(final BaseDownloadTask task,
                                         final FileInfo fileInfo,
                                         final boolean notification) {
        LogUtils.d(TAG, "[downloadComplete] " + task.getTargetFilePath());

        final File file = new File(task.getTargetFilePath());
        if (!file.isFile() || !file.exists()) {
            return;
        }
        if (fileInfo != null && !TextUtils.isEmpty(fileInfo.getApkMd5())
                && !fileInfo.getApkMd5().equalsIgnoreCase(Md5Utils.md5(file))) {
            LogUtils.e(TAG, "[apk md5 mismatch] " + file);
            // Deleting the file on a mismatch matters because isDownloadFinish and the private
            // download also look for a file at this exact path. If it were kept, a later call
            // would treat the bad file as finished and install it.
            file.delete();
            return;
        }

        LogUtils.d(TAG, "[download file size] " + file.length());

        // The finish record is keyed by package name and download URL. It stores the path, size
        // and task id, so later calls can skip the download.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (fileInfo != null) {
                    DownloadFinishModel savedModel = ZeusDbManager.getInstance().queryDownloadFinishModel(fileInfo.getPackageName(), fileInfo.getDownloadUrl());
                    if (savedModel == null) {
                        DownloadFinishModel model = new DownloadFinishModel();
                        model.setAppName(fileInfo.getAppName());
                        model.setPackageName(fileInfo.getPackageName());
                        model.setDownloadUrl(fileInfo.getDownloadUrl());
                        model.setNotificationId(task.getId());
                        model.setFilePath(task.getTargetFilePath());
                        model.setFileSize(file.length());

                        ZeusDbManager.getInstance().insertDownloadFinishModel(model);
                    } else {
                        savedModel.setAppName(fileInfo.getAppName());
                        savedModel.setPackageName(fileInfo.getPackageName());
                        savedModel.setDownloadUrl(fileInfo.getDownloadUrl());
                        savedModel.setNotificationId(task.getId());
                        savedModel.setFilePath(task.getTargetFilePath());
                        savedModel.setFileSize(file.length());

                        ZeusDbManager.getInstance().updateDownloadFinishModel(savedModel);
                    }
                }
            }
        });

        // 延迟一秒安装
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The finish notification uses the task id, which is also the id of the progress
                // notification, so it replaces that notification in place. NotificationListener
                // has already marked the item completed, so later progress events cannot overwrite
                // it.
                installApk(sContext, file);

                if (notification) {
                    if (fileInfo != null) {
                        // The same byte count is passed as both maximum and progress, so the bar
                        // shows full.
                        notifyDownloadFinish(file, "下载完成：" + fileInfo.getAppName(), fileInfo, task.getId(), task.getSmallFileTotalBytes());
                    }
                }
            }
        }, 1000L);
    }

    /**
     * Posts a tappable notification that opens the package installer for the file. Intent equality
     * includes the data Uri, so request code 0 with FLAG_UPDATE_CURRENT still gives each file its
     * own PendingIntent.
     */
    private static void notifyDownloadFinish(File file, String title, FileInfo fileInfo, int id, int fileSize) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Uri uri = FileProvider.getUriForFile(sContext, sFileProviderAuthority, file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 授予临时读取Uri的权限
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(sContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager manager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // A channel must exist before posting on O and above. Creating one that already
                // exists with the same id does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);

                    manager.createNotificationChannel(notificationChannel);
                }

                try {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(sContext, NOTIFICATION_CHANNEL_ID);
                    // Unlike the in-progress notification, this one is not ongoing, so the user
                    // can dismiss it.
                    builder.setDefaults(Notification.DEFAULT_LIGHTS)
                            .setOngoing(false)
                            .setPriority(Notification.PRIORITY_MIN)
                            .setContentTitle(title)
                            .setContentText("下载完成，点击安装")
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(sContext.getResources().getIdentifier(DOWNLOAD_ICON_NAME, "drawable", sContext.getPackageName()))
                            .setLargeIcon(fileInfo.getIconBitmap())
                            .setProgress(fileSize, fileSize, false);
                    manager.notify(id, builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null context or file, a missing file or a directory. The Uri choice
     * follows the same API-24 rule as notifyDownloadFinish. Any failure is caught and printed,
     * including a missing installer activity or a path the FileProvider cannot map.
     */
    private static void installApk(Context context, File apkFile) {
        if ((context != null) && (apkFile != null) && apkFile.exists() && !apkFile.isDirectory()) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), sFileProviderAuthority, apkFile);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 授予临时读取Uri的权限

                } else {
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With storage permission, it picks the external storage root if mounted, otherwise the app's
     * external cache dir, otherwise its internal files dir. Without permission, it picks the
     * internal cache dir. An exception leaves null, which initSaveFileDir treats as "keep the
     * current root".
     */
    private static String getDownloadDir(Context context) {
        String cacheDir = null;

        try {
            boolean hasExternalStoragePermission = PermissionUtils.hasExternalStoragePermission(sContext);
            if (hasExternalStoragePermission) {
                cacheDir = getExternalStorageDirectory();
                if (TextUtils.isEmpty(cacheDir)) {
                    if (context != null) {
                        File externalCacheDir = context.getExternalCacheDir();
                        if (externalCacheDir != null) {
                            cacheDir = externalCacheDir.getAbsolutePath();
                        } else {
                            cacheDir = context.getFilesDir().getAbsolutePath();
                        }
                    }
                }
            } else {
                cacheDir = context.getCacheDir().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cacheDir;
    }

    /**
     * Returns the root only when the state is exactly MEDIA_MOUNTED; read-only, removed or other
     * states give null.
     */
    private static String getExternalStorageDirectory() {
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Pauses every task, clears the helper, unregisters both receivers and cancels every
     * notification this app has posted, including finish notifications and any not made here. It
     * then unbinds the downloader service only if idle and releases the global monitor. init must
     * run again before further downloads.
     */
    public static void destroy() {
        FileDownloader.getImpl().pauseAll();
        NOTIFICATION_HELPER.clear();
        unregisterNetworkStateBroadcastReceiver();
        unregisterZeusDownloaderReceiver();
        if (sContext != null) {
            NotificationManager notificationManager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
        FileDownloader.getImpl().unBindServiceIfIdle();

        FileDownloadMonitor.releaseGlobalMonitor();
    }

    /**
     * One item per task, created by NotificationListener.create and keyed by the task id. It keeps
     * a manager and builder for progress updates. After setCompleted, show does nothing, so the
     * finish notification posted at the same id stays.
     */
    private static class NotificationItem extends BaseNotificationItem {

        private boolean mCompleted = false;
        /**
         * Formatted once, at the first progress event, and reused after that, so a total that
         * changes later does not change the text.
         */
        private String mTotal;

        private NotificationManager mNotificationManager;
        private NotificationCompat.Builder mBuilder;

        private FileInfo mFileInfo;

        /**
         * Creates the channel and an ongoing builder. If anything throws, mBuilder may stay null,
         * which makes update a no-op, while continueDownload still builds its own notification.
         */
        private NotificationItem(int id, String title, String desc, FileInfo info) {
            super(id, title, desc);
            this.mFileInfo = info;
            try {
                mNotificationManager = getManager();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);

                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
                mBuilder = new NotificationCompat.Builder(sContext, NOTIFICATION_CHANNEL_ID);
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setSmallIcon(sContext.getResources().getIdentifier(DOWNLOAD_ICON_NAME, "drawable", sContext.getPackageName()))
                        .setLargeIcon(mFileInfo.getIconBitmap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            if (mCompleted) {
                return;
            }

            String desc;
            // Only the progress status updates the kept builder. Paused and error both post a
            // separate tap-to-continue notification, retry only logs, and any other status is
            // ignored.
            switch (status) {
                case 3: // progress
                    if (TextUtils.isEmpty(mTotal)) {
                        // Example: a total of 5,242,880 bytes gives 5242880 / 1024 / 1024 = 5.00,
                        // and 1,572,864 bytes done gives "1.50", so the text reads 1.50M of 5.00M.
                        double totalMegabytes = getTotal() / 1024.0 / 1024;
                        mTotal = String.format(Locale.getDefault(), "%.2f", totalMegabytes);
                    }

                    double soFarMegabytes = getSofar() / 1024.0 / 1024;
                    String current = String.format(Locale.getDefault(), "%.2f", soFarMegabytes);

                    desc = String.format(Locale.getDefault(), "已完成：%sM，总大小：%sM", current, mTotal);
                    update(statusChanged, desc, isShowProgress);
                    break;

                case -2: // paused
                    desc = "下载暂停，点击继续";
                    continueDownload(statusChanged, desc, isShowProgress);
                    break;

                case -1: // error
                    desc = "下载异常，点击继续";
                    continueDownload(statusChanged, desc, isShowProgress);
                    break;

                case 5: // retry
                    LogUtils.w(TAG, "retry");
                    break;

                default:
                    break;
            }
        }

        /**
         * The ticker is set only when the status changed. The bar is drawn with getTotal as its
         * maximum and getSofar as its position. Posting with the task id replaces the earlier
         * notification.
         */
        private void update(boolean statusChanged, String desc, boolean isShowProgress) {
            try {
                if (mNotificationManager != null && mBuilder != null) {
                    mBuilder.setContentTitle(getTitle())
                            .setContentText(desc);
                    if (statusChanged) {
                        mBuilder.setTicker(desc);
                    }
                    mBuilder.setProgress(getTotal(), getSofar(), false);
                    mNotificationManager.notify(getId(), mBuilder.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a fresh, non-ongoing notification that the user can dismiss. Tapping it sends
         * CONTINUE_DOWNLOAD_ACTION to ZeusDownloaderReceiver with the task id, this item's
         * FileInfo and the current save directory.
         */
        private void continueDownload(boolean statusChanged, String desc, boolean isShowProgress) {
            try {
                NotificationManager notificationManager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                                NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);

                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    Intent intent = new Intent(sContext, ZeusDownloaderReceiver.class);
                    intent.setAction(CONTINUE_DOWNLOAD_ACTION);
                    intent.putExtra(DOWNLOAD_NOTIFICATION_ID, getId());
                    intent.putExtra(DOWNLOAD_NOTIFICATION_PARAM, mFileInfo);
                    intent.putExtra(DOWNLOAD_SAVE_DIR, sSaveDir);
                    // Example: task id 7 gives request code 1008. Separate codes keep
                    // FLAG_UPDATE_CURRENT from overwriting the extras of another task's pending
                    // continue intent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(sContext, DOWNLOAD_INTENT_CODE + getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(sContext, NOTIFICATION_CHANNEL_ID);
                        builder.setDefaults(Notification.DEFAULT_LIGHTS)
                                .setOngoing(false)
                                .setPriority(Notification.PRIORITY_MIN)
                                .setContentTitle(getTitle())
                                .setContentText(desc)
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(sContext.getResources().getIdentifier(DOWNLOAD_ICON_NAME, "drawable", sContext.getPackageName()))
                                .setLargeIcon(mFileInfo.getIconBitmap())
                                .setProgress(getTotal(), getSofar(), false);
                        notificationManager.notify(getId(), builder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from NotificationListener.completed before downloadComplete posts the finish
         * notification.
         */
        public void setCompleted() {
            mCompleted = true;
        }

    }

    /**
     * Forwards each task callback to the weakly held listener like DefaultFileDownloadListener
     * does, but each override calls super first, so the shared helper updates the notification
     * before the listener runs. fileInfo must not be null, because the constructor reads its app
     * name for the title.
     */
    public static class NotificationListener extends FileDownloadNotificationListener {

        private String mTitle;
        private FileInfo mFileInfo;
        private NotificationItem mNotificationItem;
        private ApkDownloadInfo mApkDownloadInfo;
        private WeakReference<OnDownloadListener> mListenerWeakReference;

        public NotificationListener(FileInfo fileInfo, ApkDownloadInfo apkDownloadInfo, OnDownloadListener listener) {
            super(NOTIFICATION_HELPER);
            this.mFileInfo = fileInfo;
            this.mApkDownloadInfo = apkDownloadInfo;
            if (listener != null) {
                this.mListenerWeakReference = new WeakReference<>(listener);
            }
            mTitle = "正在下载：" + mFileInfo.getAppName();
        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            // The initial text shows zeros until the first progress event reformats it in
            // NotificationItem.show.
            mNotificationItem = new NotificationItem(task.getId(), mTitle, "已完成：0M，总大小：0M", mFileInfo);
            return mNotificationItem;
        }

        @Override
        public void addNotificationItem(BaseDownloadTask task) {
            super.addNotificationItem(task);
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
        }

        @Override
        protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem notificationItem) {
            // 拦截通知的自动取消
            return true;
        }

        @Override
        protected boolean disableNotification(BaseDownloadTask task) {
            // whether disable notification, if true, will not create notification item(s).
            return false;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            LogUtils.d(TAG, "[pending] " + this + ":" + task.getId() + ",totalBytes=" + totalBytes + ",soFarBytes=" + soFarBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            LogUtils.d(TAG, "[started] " + this + ":" + task.getId());

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onStart(mApkDownloadInfo, task.getId());

            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            LogUtils.d(TAG, "[progress] " + this + ":" + task.getId() + ",totalBytes=" + totalBytes + ",soFarBytes=" + soFarBytes);

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onProgress(mApkDownloadInfo, task.getId(), soFarBytes, totalBytes);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            LogUtils.d(TAG, "[paused] " + this + ":" + task.getId() + ",totalBytes=" + totalBytes + ",soFarBytes=" + soFarBytes);

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onPause(mApkDownloadInfo, task.getId(), soFarBytes, totalBytes);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            LogUtils.d(TAG, "[error] " + this + ":" + task.getId());

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onError(mApkDownloadInfo, task.getId(), e);
            }
        }

        /**
         * The order matters: analytics, then the listener, then marking the item completed, and
         * only then downloadComplete with notification on. Marking it first means the finish
         * notification posted later is not overwritten by a late progress update.
         */
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            LogUtils.d(TAG, "[completed] " + this + ":" + task.getId());

            if (mApkDownloadInfo != null) {
                AnalyticsManager.getInstance().downloadEventFinish(mApkDownloadInfo.getAppKey());
            }

            if ((mListenerWeakReference != null) && (mListenerWeakReference.get() != null)) {
                mListenerWeakReference.get().onComplete(mApkDownloadInfo, task.getId());
            }

            if (mNotificationItem != null) {
                mNotificationItem.setCompleted();
            }

            // 下载完成自动安装
            try {
                downloadComplete(task, mFileInfo, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a connectivity change that ends on Wi-Fi, it reads every pending row and rebuilds a
     * FileInfo from each valid one. It resolves an icon the same way download does, then starts
     * each task with no toast, no analytics and no listener. Rows missing a required field are
     * skipped.
     */
    static class NetworkStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "[NetworkStateBroadcastReceiver] " + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                boolean connected = NetworkUtils.isNetworkAvailable(context);
                if (connected) {
                    String networkType = NetworkUtils.getNetworkType(context);
                    if ("WIFI".equals(networkType)) {
                            ZeusSDK.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    List<PendingDownloadModel> pendingDownloadModels = ZeusDbManager.getInstance().queryPendingDownloadModelList();
                                    if (pendingDownloadModels != null && pendingDownloadModels.size() > 0) {
                                        for (PendingDownloadModel model : pendingDownloadModels) {
                                            final String appKey = model.getAppKey();
                                            final String appName = model.getAppName();
                                            final String packageName = model.getPackageName();
                                            final String downloadUrl = model.getDownloadUrl();
                                            final String iconUrl = model.getIconUrl();
                                            final String apkMd5 = model.getApkMd5();
                                            if (!TextUtils.isEmpty(appKey) &&
                                                    !TextUtils.isEmpty(appName) &&
                                                    !TextUtils.isEmpty(packageName) &&
                                                    !TextUtils.isEmpty(downloadUrl)) {
                                                final FileInfo fileInfo = new FileInfo();
                                                fileInfo.setAppKey(appKey);
                                                fileInfo.setAppName(appName);
                                                fileInfo.setPackageName(packageName);
                                                fileInfo.setDownloadUrl(downloadUrl);
                                                fileInfo.setApkMd5(apkMd5);
                                                // Both loadImage callbacks start the task; on
                                                // failure it simply has no large icon.
                                                if (!TextUtils.isEmpty(iconUrl)) {
                                                    HttpManager.loadImage(iconUrl, new Callback<Bitmap>() {

                                                        @Override
                                                        public void onSuccess(Bitmap bitmap) {
                                                            fileInfo.setIconBitmap(bitmap);
                                                            startDownload(fileInfo, false, null, null);
                                                        }

                                                        @Override
                                                        public void onFailed(int code, String msg) {
                                                            fileInfo.setIconBitmap(null);
                                                            startDownload(fileInfo, false, null, null);
                                                        }
                                                    });
                                                } else {
                                                    // Uses the receiver's context to draw the host app's
                                                    // icon, with the same bitmap rules as in download.
                                                    try {
                                                        PackageManager pm = context.getPackageManager();
                                                        Drawable drawable = pm.getApplicationIcon(context.getPackageName());
                                                        if (drawable != null) {
                                                            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                                                    drawable.getIntrinsicHeight(),
                                                                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                                                            Canvas canvas = new Canvas(bitmap);
                                                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                                            drawable.draw(canvas);
                                                            fileInfo.setIconBitmap(bitmap);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            startDownload(fileInfo, false, null, null);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        // The whole table is cleared after the loop has queued
                                        // every row, skipped rows included, so each stored request
                                        // is replayed at most once.
                                        ZeusDbManager.getInstance().clearPendingDownloadModel();
                                    }
                                }
                            });
                    }

                }
            }
        }

    }

}
