/*
 * Contract for a class named in meta-data that receives the host Application's lifecycle
 * callbacks, one method per Application callback.
 */
package com.zeus.core.api.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application 代理接口，由 meta-data 配置的类实现（需要 public 无参构造）
 */
public interface IZeusApplication {
    void onProxyAttachBaseContext(Application application, Context base);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Configuration configuration);

    void onProxyTerminate();

    void onProxyLowMemory();

    void onProxyTrimMemory(int level);
}
