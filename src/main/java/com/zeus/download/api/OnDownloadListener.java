/*
 * Callback contract for one APK download. Start, progress and pause report byte counts with the
 * id, error carries the Throwable, and onFailed carries only a message, with no id.
 */
package com.zeus.download.api;

import com.zeus.download.api.entity.ApkDownloadInfo;

/**
 * 应用下载回调
 */
public interface OnDownloadListener {

    void onStart(ApkDownloadInfo info, int id);

    void onProgress(ApkDownloadInfo info, int id, int soFarBytes, int totalBytes);

    void onPause(ApkDownloadInfo info, int id, int soFarBytes, int totalBytes);

    void onError(ApkDownloadInfo info, int id, Throwable e);

    void onComplete(ApkDownloadInfo info, int id);

    void onFailed(ApkDownloadInfo info, String msg);
}
