/*
 * Keeps a process-wide list of callbacks. Each receives the cached list when it subscribes and
 * then every list that ConfigLoader fetches successfully. The list is only appended to, and no
 * member removes a subscriber.
 */
package com.zeus.remoteconfig.config.subscribe;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.config.fetch.ConfigCallback;
import com.zeus.remoteconfig.config.fetch.ConfigLoader;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置更新订阅：订阅时先收到缓存的配置，之后每次从服务端拉取成功都会收到新配置
 */
public final class ConfigSubscriber {

    private static final String TAG = ConfigSubscriber.class.getName();
    private static final List<ConfigCallback> sSubscribers = new ArrayList<>();

    private ConfigSubscriber() {
    }

    /**
     * The subscriber is added before the cache is read, so a fetch that completes in between is
     * not missed, and the subscriber may then receive a list twice. Null is ignored. Adding the
     * same object twice gives it every delivery twice.
     */
    public static void subscribe(ConfigCallback subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (sSubscribers) {
            sSubscribers.add(subscriber);
        }
        List<ConfigInfo> cached = ConfigLoader.getCachedConfigs();
        LogUtils.d(TAG, "[subscribe remote config] cached=" + (cached != null ? cached.size() : 0));
        if (cached != null) {
            subscriber.onSuccess(cached);
        }
    }

    /**
     * 分发新拉取到的配置
     */
    public static void publish(List<ConfigInfo> infos) {
        List<ConfigCallback> subscribers;
        synchronized (sSubscribers) {
            // Callbacks run on a copy outside the lock, so a subscriber may call subscribe while
            // being notified without disturbing this loop.
            subscribers = new ArrayList<>(sSubscribers);
        }
        for (ConfigCallback subscriber : subscribers) {
            subscriber.onSuccess(infos);
        }
    }
}
