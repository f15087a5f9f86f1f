// Stand-in for com.zeus.downloader.BaseDownloadTask of the renamed open-source FileDownloader library: downloads its
// URL to its path on a background thread (resuming a ".temp" file with a Range request), retries as set, stops when
// paused, and reports pending/started/progress/completed/paused/error/retry/warn to its listener on the main thread.
package com.zeus.downloader;

import com.zeus.downloader.util.FileDownloadLog;
import com.zeus.downloader.util.FileDownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class BaseDownloadTask implements Runnable {

    // 状态值同 FileDownloader 的 FileDownloadStatus
    public static final int STATUS_INVALID = 0;
    /**
     * FileDownloader's FileDownloadStatus also has connected (2) and blockComplete (4). This stub
     * never enters those states, and its listener has no callbacks for them.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_PROGRESS = 3;
    public static final int STATUS_RETRY = 5;
    public static final int STATUS_STARTED = 6;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_PAUSED = -2;
    public static final int STATUS_COMPLETED = -3;
    public static final int STATUS_WARN = -4;

    private static final long PROGRESS_INTERVAL_NS = 100_000_000L;

    private final String mUrl;
    private String mPath;
    private boolean mPathAsDirectory;
    private int mAutoRetryTimes;
    private FileDownloadListener mListener;

    private volatile int mStatus = STATUS_INVALID;
    private volatile boolean mPaused;
    private volatile long mSoFarBytes;
    private volatile long mTotalBytes;

    BaseDownloadTask(String url) {
        this.mUrl = url;
    }

    public BaseDownloadTask setAutoRetryTimes(int autoRetryTimes) {
        this.mAutoRetryTimes = autoRetryTimes;
        return this;
    }

    /**
     * @param pathAsDirectory true: path 为目录，文件名取 url 的 md5
     */
    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        this.mPath = path;
        this.mPathAsDirectory = pathAsDirectory;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.mListener = listener;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public FileDownloadListener getListener() {
        return mListener;
    }

    public String getTargetFilePath() {
        String path = mPath != null ? mPath : FileDownloadUtils.getDefaultSaveRootPath();
        if (mPathAsDirectory || mPath == null) {
            return path + File.separator + FileDownloadUtils.md5(mUrl);
        }
        return path;
    }

    public int getId() {
        return FileDownloadUtils.generateId(mUrl, getTargetFilePath());
    }

    public int getStatus() {
        return mStatus;
    }

    public int getSmallFileTotalBytes() {
        return toInt(mTotalBytes);
    }

    /**
     * 开始下载；同一任务（相同 url 与路径）已在下载中时回调 warn
     *
     * @return 任务 id
     */
    public int start() {
        mPaused = false;
        File temp = new File(getTargetFilePath() + ".temp");
        mSoFarBytes = temp.exists() ? temp.length() : 0;
        mTotalBytes = 0;
        if (!FileDownloader.getImpl().enqueue(this)) {
            deliver(STATUS_WARN, null, 0);
            return getId();
        }
        FileDownloadMonitor.IMonitor monitor = FileDownloadMonitor.getMonitor();
        if (monitor != null) {
            monitor.onRequestStart(this);
        }
        deliver(STATUS_PENDING, null, 0);
        FileDownloader.getImpl().execute(this);
        return getId();
    }

    public boolean pause() {
        FileDownloadLog.d(this, "pause " + getId());
        mPaused = true;
        return mStatus != STATUS_COMPLETED && mStatus != STATUS_ERROR;
    }

    @Override
    public void run() {
        try {
            File target = new File(getTargetFilePath());
            if (mPaused) {
                deliver(STATUS_PAUSED, null, 0);
                return;
            }
            // 目标文件已存在则直接复用
            if (target.isFile()) {
                mSoFarBytes = mTotalBytes = target.length();
                deliver(STATUS_COMPLETED, null, 0);
                return;
            }
            deliver(STATUS_STARTED, null, 0);
            File temp = new File(target.getPath() + ".temp");
            int retryingTimes = 0;
            while (true) {
                try {
                    fetch(temp);
                    if (mPaused) {
                        deliver(STATUS_PAUSED, null, 0);
                    } else if (temp.renameTo(target)) {
                        deliver(STATUS_COMPLETED, null, 0);
                    } else {
                        throw new IOException("can't rename " + temp + " to " + target);
                    }
                    return;
                } catch (IOException e) {
                    if (mPaused) {
                        deliver(STATUS_PAUSED, null, 0);
                        return;
                    }
                    if (retryingTimes >= mAutoRetryTimes) {
                        FileDownloadLog.e(this, e, "download failed: " + mUrl);
                        deliver(STATUS_ERROR, e, 0);
                        return;
                    }
                    retryingTimes++;
                    deliver(STATUS_RETRY, e, retryingTimes);
                }
            }
        } finally {
            FileDownloader.getImpl().finish(this);
            FileDownloadMonitor.IMonitor monitor = FileDownloadMonitor.getMonitor();
            if (monitor != null) {
                monitor.onTaskOver(this);
            }
        }
    }

    /**
     * 下载到临时文件，已有部分时以 Range 续传
     */
    private void fetch(File temp) throws IOException {
        File parent = temp.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long offset = temp.isFile() ? temp.length() : 0;
        HttpURLConnection connection = FileDownloader.getImpl().openConnection(mUrl);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL || offset == 0) {
                throw new IOException("http response code " + code + " for " + mUrl);
            }
            long length = connection.getContentLengthLong();
            mTotalBytes = length >= 0 ? offset + length : -1;
            mSoFarBytes = offset;

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp, offset > 0);
            try {
                byte[] buffer = new byte[8192];
                long lastNotify = System.nanoTime();
                int len;
                while (!mPaused && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    mSoFarBytes += len;
                    long now = System.nanoTime();
                    if (now - lastNotify >= PROGRESS_INTERVAL_NS) {
                        lastNotify = now;
                        deliver(STATUS_PROGRESS, null, 0);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!mPaused) {
                if (mTotalBytes < 0) {
                    mTotalBytes = mSoFarBytes;
                } else if (mSoFarBytes < mTotalBytes) {
                    throw new IOException("connection closed at " + mSoFarBytes + "/" + mTotalBytes);
                }
                deliver(STATUS_PROGRESS, null, 0);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void deliver(final int status, final Throwable e, final int retryingTimes) {
        if (status != STATUS_WARN) {
            mStatus = status;
        }
        final int soFar = toInt(mSoFarBytes);
        final int total = toInt(mTotalBytes);
        FileDownloadLog.d(this, "task " + getId() + " status=" + status + " " + soFar + "/" + total);
        final FileDownloadListener listener = mListener;
        if (listener == null) {
            return;
        }
        FileDownloader.getImpl().postToMain(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case STATUS_PENDING:
                        listener.pending(BaseDownloadTask.this, soFar, total);
                        break;
                    case STATUS_STARTED:
                        listener.started(BaseDownloadTask.this);
                        break;
                    case STATUS_PROGRESS:
                        listener.progress(BaseDownloadTask.this, soFar, total);
                        break;
                    case STATUS_RETRY:
                        listener.retry(BaseDownloadTask.this, e, retryingTimes, soFar);
                        break;
                    case STATUS_COMPLETED:
                        listener.completed(BaseDownloadTask.this);
                        break;
                    case STATUS_PAUSED:
                        listener.paused(BaseDownloadTask.this, soFar, total);
                        break;
                    case STATUS_ERROR:
                        listener.error(BaseDownloadTask.this, e);
                        break;
                    default:
                        listener.warn(BaseDownloadTask.this);
                        break;
                }
            }
        });
    }

    private static int toInt(long value) {
        return value > Integer.MAX_VALUE ? -1 : (int) value;
    }
}
