/*
 * Drives SDK startup and shutdown from the host Application. attachBaseContext loads a native
 * library, installs MultiDex, and reads configuration. It then builds a list of IZeusApplication
 * proxies from manifest meta-data, after which onCreate initializes the SDK managers in a fixed
 * order and every Application callback is forwarded to those proxies. The proxy list, Application
 * and Context are static and shared by all methods here, so attachBaseContext must run before
 * onCreate for proxies to get any callbacks. exitApp reports offline state, notifies the exit
 * listener, then tears managers down on the main thread and ends the process.
 */
package com.zeus.core.impl.common.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zeus.account.impl.core.AccountManager;
import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.cash.impl.core.CashOutManager;
import com.zeus.core.api.base.IZeusApplication;
import com.zeus.core.api.base.OnGameExitListener;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.collect.device.oaid.ZeusOaid;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.core.impl.common.config.extra.PublisherExtraParamsManager;
import com.zeus.core.impl.common.config.service.ServiceConfigParamsParse;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.common.database.ZeusDbManager;
import com.zeus.core.impl.common.net.HttpManager;
import com.zeus.core.impl.common.net.NetworkStateManager;
import com.zeus.core.impl.common.safety.SafetyManager;
import com.zeus.core.impl.common.thread.ZeusHandlerThreadManager;
import com.zeus.core.impl.error.ZeusErrorManager;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.download.impl.core.DownloadManager;
import com.zeus.indulgence.impl.core.IndulgenceManager;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.core.PayManager;
import com.zeus.policy.impl.core.PrivacyPolicyManager;
import com.zeus.realname.impl.core.RealNameCertificationManager;
import com.zeus.realname.impl.core.State;
import com.zeus.user.impl.core.UserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ApplicationHelper {
    private static final String TAG = ApplicationHelper.class.getName();
    /**
     * Meta-data key whose value is a comma-separated list of plugin proxy class names.
     */
    private static final String APP_PROXY_NAME = "ZEUS_APPLICATION_PROXY_NAME";

    /**
     * Meta-data key whose value is a single game proxy class name.
     */
    private static final String APP_GAME_NAME = "ZEUS_GAME_APPLICATION";

    /**
     * Filled with plugin proxies first and the game proxy last; every forwarding method walks it
     * in that order.
     */
    private static List<IZeusApplication> sApplicationList = new ArrayList<>();
    private static Application sApplication;
    private static Context sContext;
    private static OnGameExitListener sOnGameExitListener;

    public static void attachBaseContext(Application application, Context base) {
        // System.loadLibrary throws UnsatisfiedLinkError if the library is absent, which aborts
        // the rest of this method.
        System.loadLibrary("ares");
        // MultiDex is installed before any SDK class that may live in a secondary dex file is
        // used.
        MultiDex.install(application);
        sApplication = application;
        sContext = application.getApplicationContext();
        LogUtils.i(TAG, "[attachBaseContext] ");
        ZeusOaid.setOpenOaid(true);
        ZeusOaid.init(base);
        // Manifest meta-data must be loaded here, because both add methods below read it through
        // DefaultParamsManager.getMetaData.
        DefaultParamsManager.initParams(sApplication);
        PublisherExtraParamsManager.init(sApplication);
        ServiceConfigParamsParse.parse(sApplication);
        // Clearing first means a repeated call rebuilds the list instead of duplicating proxies.
        sApplicationList.clear();
        addPluginProxyApplication();
        addGameProxyApplication();
        for (IZeusApplication proxy : sApplicationList) {
            proxy.onProxyAttachBaseContext(application, base);
        }
    }

    /**
     * Splits the value on commas, so "a.B,,c.D" yields two proxies; the empty segment is skipped,
     * and names that fail to instantiate are left out.
     */
    private static void addPluginProxyApplication() {
        Bundle metaData = DefaultParamsManager.getMetaData();
        if (metaData != null && metaData.containsKey(APP_PROXY_NAME)) {
            String classNameList = metaData.getString(APP_PROXY_NAME);
            if (classNameList != null && !TextUtils.isEmpty(classNameList)) {
                String[] proxyApps = classNameList.split(",");
                for (String className : proxyApps) {
                    if (!TextUtils.isEmpty(className)) {
                        LogUtils.d(TAG, "[add a new application proxy] " + className);
                        IZeusApplication applicationProxy = initApplicationProxyInstance(className);
                        if (applicationProxy != null) {
                            sApplicationList.add(applicationProxy);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds at most one proxy, and it is added after all plugin proxies.
     */
    private static void addGameProxyApplication() {
        Bundle metaData = DefaultParamsManager.getMetaData();
        if (metaData != null && metaData.containsKey(APP_GAME_NAME)) {
            String className = metaData.getString(APP_GAME_NAME);
            IZeusApplication applicationProxy = initApplicationProxyInstance(className);
            if (applicationProxy != null) {
                LogUtils.d(TAG, "[add a new application proxy] " + className);
                sApplicationList.add(applicationProxy);
            }
        }
    }

    /**
     * Requires a public no-argument constructor; an empty name or a reflection failure returns
     * null, which both callers skip.
     */
    private static IZeusApplication initApplicationProxyInstance(String className) {
        IZeusApplication applicationProxy = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> applicationClass = Class.forName(className);
                applicationProxy = (IZeusApplication) applicationClass.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return applicationProxy;
    }

    /**
     * Initialization order matters: threads, database, cache and HTTP are set up before the
     * managers that follow them, and proxies get onProxyCreate only at the end, once the SDK is
     * ready.
     */
    public static void onCreate(Application application) {
        LogUtils.d(TAG, "[Application onCreate] ");
        sApplication = application;
        sContext = application.getApplicationContext();
        // Runs before ZeusSDK init, so the warning flag is already set when later startup code
        // runs.
        closeAndroidPDialog();
        ZeusSDK.getInstance().init(sContext);
        NetworkStateManager.register();
        ZeusHandlerThreadManager.getInstance().init();
        ZeusErrorManager.init(sContext);
        ZeusDbManager.getInstance().init(application);
        ZeusCache.getInstance().init(application);
        ZeusOaid.initMdidSdk(sContext);
        ServiceController.getInstance().init(sContext);
        HttpManager.init(sContext);
        ZeusStorageManager.getInstance().init(sContext);
        AppLifecycleManager.init(application);
        PermissionManager.init();
        IndulgenceManager.init();
        AccountManager.init();
        DownloadManager.init(application, DefaultParamsManager.isDebugMode());
        CashOutManager.init(application);
        AnalyticsManager.getInstance().init(application);
        DebugLogManager.init();
        ZeusSDK.getInstance().saveFirstLaunchedTime();
        PayManager.getInstance().init(sContext);
        PrivacyPolicyManager.init();
        RealNameCertificationManager.init();
        AuthManager.init();
        // Error upload runs after the error, database and HTTP managers are initialized.
        ZeusErrorManager.upload();
        PublisherExtraParamsManager.loadPublisherExtraParams(sContext);
        for (IZeusApplication proxy : sApplicationList) {
            proxy.onProxyCreate(application);
        }
    }

    /**
     * Computes the long-side to short-side ratio in either orientation, for example 1080x2340
     * gives 2340/1080 = "2.1666666666666665", and stores it under android.max_aspect in the
     * meta-data bundle returned by getApplicationInfo.
     */
    private static void setMaxAspect(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            String max_aspect;
            if (widthPixels > heightPixels) {
                max_aspect = String.valueOf((double) widthPixels / heightPixels);
            } else {
                max_aspect = String.valueOf((double) heightPixels / widthPixels);
            }
            context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.putString("android.max_aspect",
                    max_aspect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射设置ActivityThread.mHiddenApiWarningShown，关闭Android P上调用隐藏API时的警告弹窗
     */
    private static void closeAndroidPDialog() {
        // Any failure, such as the class or field missing on a given Android version, is swallowed
        // so startup continues.
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        } catch (Throwable throwable) {
        }
    }

    /**
     * Forwards to each proxy in list order; with no proxies loaded these calls do nothing.
     */
    public static void onConfigurationChanged(Configuration configuration) {
        for (IZeusApplication proxy : sApplicationList) {
            proxy.onProxyConfigurationChanged(configuration);
        }
    }

    public static void onTerminate() {
        for (IZeusApplication proxy : sApplicationList) {
            proxy.onProxyTerminate();
        }
    }

    public static void onLowMemory() {
        for (IZeusApplication proxy : sApplicationList) {
            proxy.onProxyLowMemory();
        }
    }

    public static void onTrimMemory(int level) {
        for (IZeusApplication proxy : sApplicationList) {
            proxy.onProxyTrimMemory(level);
        }
    }

    /**
     * Null until attachBaseContext or onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * Reports and the exit listener run synchronously on the calling thread. Teardown is posted to
     * the main thread 1000 ms later, and the process exits 800 ms after that, about 1.8 s after
     * the call.
     */
    public static void exitApp() {
        LogUtils.d(TAG, "[exit app] ");
        // Offline state and game state 0 are reported before any manager is destroyed.
        RealNameCertificationManager.realNameCertificationReport(State.OFFLINE);
        UserManager.getInstance().reportGameState(0);
        if (ApplicationHelper.sOnGameExitListener != null) {
            ApplicationHelper.sOnGameExitListener.onGameExit();
        }
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                NetworkStateManager.unregister();
                ServiceController.getInstance().destroy();
                SafetyManager.destroy();
                ZeusHandlerThreadManager.getInstance().destroy();
                ZeusDbManager.getInstance().destroy();
                ZeusCache.getInstance().destroy();
                IndulgenceManager.destroy();
                DownloadManager.destroy();
                CashOutManager.destroy();
                ZeusSDK.getInstance().destroy();
                AnalyticsManager.getInstance().destroy();
                ZeusStorageManager.getInstance().destroy();
                PayManager.getInstance().destroy();
                ZeusErrorManager.destroy();
                // Finishes all tracked activities before the delayed System.exit ends the process.
                AppLifecycleManager.exitApp();
                DebugLogManager.destroy();
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //延迟800毫秒，执行结束App进程
                        System.exit(0);
                    }
                }, 800);
            }
        }, 1000);
    }

    /**
     * Holds only one listener, so a later call replaces the earlier one and null removes it.
     */
    public static void setOnGameExitListener(OnGameExitListener onGameExitListener) {
        ApplicationHelper.sOnGameExitListener = onGameExitListener;
    }
}
