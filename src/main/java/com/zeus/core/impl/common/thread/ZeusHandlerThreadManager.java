/*
 * Runs SDK background work on one lazily started HandlerThread, reached through a double-checked
 * singleton. init, post and destroy are synchronized on the instance, so post cannot see the
 * handler half built or torn down. After destroy, the next post starts a new thread.
 */
package com.zeus.core.impl.common.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.zeus.log.api.LogUtils;

/**
 * SDK后台工作线程（ZeusSDK.post）
 */
public class ZeusHandlerThreadManager {

    private static final String TAG = ZeusHandlerThreadManager.class.getName();
    /**
     * volatile lets the double-checked lock publish the fully built instance to other threads.
     */
    private static volatile ZeusHandlerThreadManager sInstance;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private ZeusHandlerThreadManager() {
    }

    public static ZeusHandlerThreadManager getInstance() {
        if (sInstance == null) {
            synchronized (ZeusHandlerThreadManager.class) {
                if (sInstance == null) {
                    sInstance = new ZeusHandlerThreadManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void init() {
        if (mHandlerThread == null) {
            LogUtils.d(TAG, "[zeus handler thread init] ");
            mHandlerThread = new HandlerThread("zeus_handler_thread");
            mHandlerThread.start();
            // getLooper waits until the started thread has its Looper, so the handler is bound to
            // the worker thread.
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * 在工作线程执行，未初始化时先启动线程
     */
    public synchronized void post(Runnable runnable, long delayMillis) {
        // Starts the thread on first use, and again after destroy.
        if (mHandler == null) {
            init();
        }
        mHandler.postDelayed(runnable, delayMillis);
    }

    public synchronized void destroy() {
        if (mHandlerThread != null) {
            LogUtils.d(TAG, "[zeus handler thread destroy] ");
            // Queued runnables are removed first, so quitSafely stops the looper without running
            // them; a runnable already running finishes.
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler = null;
        }
    }
}
