/*
 * Singleton fan-out for the game Activity's lifecycle. Callers register an IActivityLifecycle
 * once, and each forwarded callback then reaches every registered listener in registration order.
 * Only onCreate carries the Activity; the later callbacks carry no Activity reference, so a
 * listener that needs it must keep it from onCreate. onBackPressed merges the answers of all
 * listeners into one result.
 */
package com.zeus.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.zeus.core.impl.base.lifecycle.IActivityLifecycle;
import com.zeus.log.api.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 游戏 Activity 生命周期分发（由 ZeusPlatform 转发）
 */
public class ActivityLifecycleManager {

    private static final String TAG = ActivityLifecycleManager.class.getName();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ActivityLifecycleManager sInstance;

    /**
     * Copy-on-write, so a listener can be registered while a callback is being delivered; the
     * running loop walks a snapshot, and the new listener only sees later callbacks.
     */
    private final List<IActivityLifecycle> mListeners = new CopyOnWriteArrayList<>();

    private ActivityLifecycleManager() {
    }

    public static ActivityLifecycleManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityLifecycleManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityLifecycleManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null listeners and listeners already registered (compared by equals) are ignored, so
     * registering twice does not deliver callbacks twice.
     */
    public void addActivityLifecycleListener(IActivityLifecycle listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Logs the Activity, then hands it to each listener; this is the only callback here that
     * passes the Activity itself.
     */
    public void onCreate(Activity activity) {
        LogUtils.d(TAG, "[onCreate] " + activity);
        for (IActivityLifecycle listener : mListeners) {
            listener.onCreate(activity);
        }
    }

    public void onStart() {
        for (IActivityLifecycle listener : mListeners) {
            listener.onStart();
        }
    }

    public void onRestart() {
        for (IActivityLifecycle listener : mListeners) {
            listener.onRestart();
        }
    }

    public void onResume() {
        LogUtils.d(TAG, "[onResume] ");
        for (IActivityLifecycle listener : mListeners) {
            listener.onResume();
        }
    }

    public void onPause() {
        LogUtils.d(TAG, "[onPause] ");
        for (IActivityLifecycle listener : mListeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        for (IActivityLifecycle listener : mListeners) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        for (IActivityLifecycle listener : mListeners) {
            listener.onDestroy();
        }
    }

    /**
     * @return 任一监听已处理返回键时为true
     */
    public boolean onBackPressed() {
        // Every listener is asked, even after one returns true, so all of them see the back press;
        // for example, answers of false, true, false give true.
        boolean handled = false;
        for (IActivityLifecycle listener : mListeners) {
            if (listener.onBackPressed()) {
                handled = true;
            }
        }
        return handled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityLifecycle listener : mListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (IActivityLifecycle listener : mListeners) {
            listener.onNewIntent(intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IActivityLifecycle listener : mListeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityLifecycle listener : mListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
