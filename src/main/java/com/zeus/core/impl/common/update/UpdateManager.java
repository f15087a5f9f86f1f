/*
 * Checks the server for a newer version, shows a prompt, downloads the package on a worker thread
 * while a progress dialog is shown, then opens the system installer. Control moves from
 * checkUpdate's request callback to showUpdateDialog, to download and then to installApk. Each
 * dialog step is posted to the main thread through ZeusSDK. The force flag carries through every
 * step: it blocks cancelling, keeps the progress dialog open after the download, and after a
 * failed download shows the prompt again. The static sChecking flag allows only one check at a
 * time.
 */
package com.zeus.core.impl.common.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.ui.dialog.ZeusDefaultDialog;
import com.zeus.core.impl.utils.IoUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：查询新版本 -> 提示 -> 下载安装包（显示进度）-> 安装
 * 服务端 data: {versionCode:int, versionName, url, content, force:bool}
 */
public class UpdateManager {
    private static final String TAG = UpdateManager.class.getName();

    /**
     * Set before the request is sent and cleared in both callbacks, so any checkUpdate call made
     * while a check is pending returns early.
     */
    private static boolean sChecking = false;

    public static void checkUpdate(final Activity activity) {
        // A null activity or a pending check both return without sending a request or calling
        // back.
        if (activity == null || sChecking) {
            return;
        }
        sChecking = true;
        RequestUtils.checkVersionUpdate(new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                sChecking = false;
                try {
                    JSONObject jsonObject = JSON.parseObject(data);
                    // fastjson's getIntValue returns 0 when the key is absent, and 0 never exceeds
                    // a non-negative app version code, so no prompt appears.
                    int versionCode = jsonObject.getIntValue("versionCode");
                    String url = jsonObject.getString("url");
                    LogUtils.d(TAG, "[check update] " + data);
                    // Example: with a server versionCode of 12, an app version code of 11 and a
                    // non-empty url, the prompt is shown; at 11 or below, or with an empty url,
                    // nothing happens.
                    if (versionCode > ZeusSDK.getInstance().getAppVersionCode() && !TextUtils.isEmpty(url)) {
                        showUpdateDialog(activity, jsonObject.getString("versionName"), jsonObject.getString("content"),
                                url, jsonObject.getBooleanValue("force"));
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "[check update error] " + data, e);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                sChecking = false;
                LogUtils.w(TAG, "[check update failed] code=" + code + ",msg=" + msg);
            }
        });
    }

    private static void showUpdateDialog(final Activity activity, final String versionName, final String content,
                                         final String url, final boolean force) {
        // Posted to the main thread because Android dialogs must be created and shown there.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have started finishing while the request was in flight; no
                // dialog is shown over it in that case.
                if (activity.isFinishing()) {
                    return;
                }
                // When force is set the dialog cannot be cancelled and has neither a close button
                // nor a cancel button, so the player can only update.
                ZeusDefaultDialog.Builder builder = new ZeusDefaultDialog.Builder(activity)
                        .setTitle("发现新版本" + (TextUtils.isEmpty(versionName) ? "" : " " + versionName))
                        .setMessage(content)
                        .setCancelable(!force)
                        .isShowClose(!force)
                        .setConfirmButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The prompt is dismissed first so that only the progress dialog
                                // stays on screen during the download.
                                dialog.dismiss();
                                download(activity, url, force);
                            }
                        });
                if (!force) {
                    builder.setCancelButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                }
                builder.build().show();
            }
        });
    }

    private static void download(final Activity activity, final String url, final boolean force) {
        // Not cancellable, so the player cannot dismiss it while the worker thread writes the
        // file.
        final UpdateProgressDialog progressDialog = new UpdateProgressDialog.Builder(activity).setCancelable(false).build();
        progressDialog.updateProgress("正在下载更新 0%", 0);
        progressDialog.show();
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getExternalFilesDir returns null when external storage is unavailable; the app's
                // internal files directory is used instead.
                File dir = context.getExternalFilesDir("zeus_update");
                if (dir == null) {
                    dir = new File(context.getFilesDir(), "zeus_update");
                }
                dir.mkdirs();
                // Always the same file name, so each download overwrites the last package.
                final File apkFile = new File(dir, "update.apk");
                HttpURLConnection connection = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and each read wait up to 15 s before throwing, which leads to the
                    // failure branch.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    // Any status outside 200 to 299 is turned into an exception, so the error
                    // page's body is never saved as the package.
                    if (code < 200 || code >= 300) {
                        throw new Exception("http code " + code);
                    }
                    // getContentLength returns -1 when the server sends no length, and in that
                    // case no percentage is posted.
                    long total = connection.getContentLength();
                    in = connection.getInputStream();
                    out = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[8192];
                    long loaded = 0;
                    int lastProgress = 0;
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        loaded += len;
                        if (total > 0) {
                            // The sum is done in long, so loaded * 100 cannot overflow; for
                            // example, 4096 bytes loaded of 8192 gives 50.
                            final int progress = (int) (loaded * 100 / total);
                            // A post happens only when the whole percentage changes, so there are
                            // at most about 100 posts, not one per 8 KB buffer.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.updateProgress("正在下载更新 " + progress + "%", progress);
                                    }
                                });
                            }
                        }
                    }
                    // Closed before the installer is started so that the package on disk is
                    // complete when it is read.
                    out.close();
                    in.close();
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.updateProgress("下载完成", 100);
                            // For a forced update the progress dialog stays up while the installer
                            // opens, so the game remains blocked.
                            if (!force) {
                                progressDialog.dismiss();
                            }
                            installApk(context, apkFile);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(TAG, "[download update error] " + url, e);
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtils.showToast("更新下载失败，请稍后重试");
                            // After a failed forced download the prompt is shown again without a
                            // version name, so the player can retry.
                            if (force) {
                                showUpdateDialog(activity, null, "更新下载失败，请重新下载", url, true);
                            }
                        }
                    });
                } finally {
                    IoUtils.close(in);
                    IoUtils.close(out);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Starts the system installer for the downloaded file; any error is logged and nothing else
     * happens.
     */
    private static void installApk(Context context, File apkFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".zeusdownloadfileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "[install apk error] " + apkFile, e);
        }
    }
}
