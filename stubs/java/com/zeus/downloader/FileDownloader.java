// Stand-in for com.zeus.downloader.FileDownloader of the renamed open-source FileDownloader library (its download
// service machinery does not run under Robolectric): runs tasks on background threads over HttpURLConnection and
// delivers their callbacks on the main thread.
package com.zeus.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zeus.downloader.connection.FileDownloadUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    private static final FileDownloader INSTANCE = new FileDownloader();
    private static Context sAppContext;

    private final Map<Integer, BaseDownloadTask> mRunningTasks = new HashMap<>();
    private FileDownloadUrlConnection.Creator mConnectionCreator = new FileDownloadUrlConnection.Creator();
    private ExecutorService mExecutor;

    public static class InitCustomMaker {
        private FileDownloadUrlConnection.Creator mCreator;

        public InitCustomMaker connectionCreator(FileDownloadUrlConnection.Creator creator) {
            this.mCreator = creator;
            return this;
        }

        public void commit() {
            if (mCreator != null) {
                INSTANCE.mConnectionCreator = mCreator;
            }
        }
    }

    public static InitCustomMaker setupOnApplicationOnCreate(Context context) {
        sAppContext = context.getApplicationContext();
        return new InitCustomMaker();
    }

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    public void pause(int id) {
        BaseDownloadTask task;
        synchronized (mRunningTasks) {
            task = mRunningTasks.get(id);
        }
        if (task != null) {
            task.pause();
        }
    }

    public void pauseAll() {
        List<BaseDownloadTask> tasks;
        synchronized (mRunningTasks) {
            tasks = new ArrayList<>(mRunningTasks.values());
        }
        for (BaseDownloadTask task : tasks) {
            task.pause();
        }
    }

    /**
     * 没有进行中的任务时释放下载线程
     *
     * @return true: 已释放
     */
    public boolean unBindServiceIfIdle() {
        // FileDownloader's own unBindServiceIfIdle unbinds its download service. This stub instead
        // shuts down its thread pool, which execute creates again for the next task.
        synchronized (mRunningTasks) {
            if (mRunningTasks.isEmpty() && mExecutor != null) {
                mExecutor.shutdown();
                mExecutor = null;
                return true;
            }
            return false;
        }
    }

    /**
     * @return false: 同一任务已在下载中
     */
    boolean enqueue(BaseDownloadTask task) {
        synchronized (mRunningTasks) {
            if (mRunningTasks.containsKey(task.getId())) {
                return false;
            }
            mRunningTasks.put(task.getId(), task);
            return true;
        }
    }

    void execute(BaseDownloadTask task) {
        synchronized (mRunningTasks) {
            if (mExecutor == null) {
                mExecutor = Executors.newCachedThreadPool();
            }
            mExecutor.execute(task);
        }
    }

    void finish(BaseDownloadTask task) {
        synchronized (mRunningTasks) {
            if (mRunningTasks.get(task.getId()) == task) {
                mRunningTasks.remove(task.getId());
            }
        }
    }

    HttpURLConnection openConnection(String url) throws IOException {
        return mConnectionCreator.create(url);
    }

    void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
