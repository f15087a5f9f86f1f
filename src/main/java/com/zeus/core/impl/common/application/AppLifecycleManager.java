/*
 * Tracks activity lifecycle through one callback object registered on the Application, and keeps
 * static state that other code reads. That state is a list of hash codes for activities that have
 * resumed and not yet stopped, the hash of the most recently resumed activity, and weak references
 * to every created activity that is not yet destroyed. isAppForeground and isGameActivity read
 * this state, and exitApp finishes the tracked activities and empties the map. init must run
 * first, which ApplicationHelper.onCreate does, and all bookkeeping is keyed by Object.hashCode.
 */
package com.zeus.core.impl.common.application;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppLifecycleManager {
    private static final String TAG = AppLifecycleManager.class.getName();
    /**
     * 处于前台可见状态的Activity哈希值集合
     */
    private static List<Integer> sActivityHashCode = new ArrayList<>();
    /**
     * 最近一次resume的Activity哈希值
     */
    private static int sCurrentActivityHashCode;
    /**
     * 存活的activity
     */
    private static Map<Integer, WeakReference<Activity>> sActivityWeakReference = new HashMap<>();

    /**
     * Registers the single listener that feeds every static field here, so it should be called
     * once per process.
     */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                LogUtils.d(TAG, "[onActivityCreated] " + activity);
                // The containsKey guard keeps the first reference stored for a hash if the same
                // hash arrives again.
                if (!sActivityWeakReference.containsKey(activity.hashCode())) {
                    sActivityWeakReference.put(activity.hashCode(), new WeakReference<Activity>(activity));
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                LogUtils.d(TAG, "[onActivityStarted] " + activity);
            }

            @Override
            public void onActivityResumed(@NonNull final Activity activity) {
                LogUtils.d(TAG, "[onActivityResumed] " + activity);
                sCurrentActivityHashCode = activity.hashCode();
                // The contains check stops a repeated resume of the same activity from adding a
                // second entry, which one stop would not remove, leaving the app counted as
                // foreground.
                if (!sActivityHashCode.contains(activity.hashCode())) {
                    sActivityHashCode.add(activity.hashCode());
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                LogUtils.d(TAG, "[onActivityPaused] " + activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                LogUtils.d(TAG, "[onActivityStopped] " + activity);
                // A stop caused by a configuration change such as rotation is followed by a
                // recreated activity, so it is not treated as leaving the foreground and no toast
                // appears.
                if (activity.isChangingConfigurations()) {
                    return;
                }
                // Integer.valueOf selects remove(Object); passing the plain int would call
                // remove(index) and drop the wrong element or throw.
                sActivityHashCode.remove(Integer.valueOf(activity.hashCode()));
                // Only the last visible activity stopping empties the list, for example [A]
                // becomes [] when A stops, and that is when the background toast is shown.
                if (sActivityHashCode.size() == 0) {
                    ToastUtils.showToast("应用已切换到后台！");
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                LogUtils.d(TAG, "[onActivitySaveInstanceState] " + activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                LogUtils.d(TAG, "[onActivityDestroyed] " + activity);
                // Removing here also covers an activity destroyed during a configuration change,
                // whose stop skipped the list removal above.
                sActivityHashCode.remove(Integer.valueOf(activity.hashCode()));
                sActivityWeakReference.remove(Integer.valueOf(activity.hashCode()));
            }
        });
    }

    /**
     * True while at least one tracked activity is between resume and a stop that was not a
     * configuration change.
     */
    public static boolean isAppForeground() {
        return sActivityHashCode.size() > 0;
    }

    /**
     * Compares the platform's activity with the last resumed hash; that hash is not reset on stop,
     * so the result depends only on which activity resumed most recently.
     */
    public static boolean isGameActivity() {
        return ZeusPlatform.getInstance().getActivity() != null &&
                ZeusPlatform.getInstance().getActivity().hashCode() == sCurrentActivityHashCode;
    }

    /**
     * Finishes each activity still referenced and alive, and removes every entry, including those
     * whose referent was already collected.
     */
    public static void exitApp() {
        int size = sActivityWeakReference.size();
        try {
            if (size > 0) {
                LogUtils.d(TAG, "[exitApp] " + sActivityWeakReference.size());
                Set<Map.Entry<Integer, WeakReference<Activity>>> entrySet = sActivityWeakReference.entrySet();
                Iterator<Map.Entry<Integer, WeakReference<Activity>>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, WeakReference<Activity>> entry = iterator.next();
                    WeakReference<Activity> value = entry.getValue();
                    if (value != null) {
                        Activity activity = value.get();
                        // Activity.isDestroyed exists only from API 17, so older devices check
                        // isFinishing alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                                activity.finish();
                            }
                        } else {
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    }
                    // Removing through the iterator empties the map during the loop without a
                    // ConcurrentModificationException.
                    iterator.remove();
                }
            }
        } catch (Exception ex) {
        }
    }
}
