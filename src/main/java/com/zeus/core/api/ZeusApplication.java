/*
 * Application base class that forwards each lifecycle callback to ApplicationHelper, always after
 * the matching super call. This way the platform finishes its own work before the SDK helper runs,
 * and the helper only ever sees a fully attached Application.
 */
package com.zeus.core.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zeus.core.impl.common.application.ApplicationHelper;

/**
 * SDK的Application，将生命周期交给ApplicationHelper
 */
public class ZeusApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // This must run before the helper call, because the base context of this Application is
        // only set once super returns.
        super.attachBaseContext(base);
        ApplicationHelper.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHelper.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApplicationHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationHelper.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ApplicationHelper.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ApplicationHelper.onTrimMemory(level);
    }
}
