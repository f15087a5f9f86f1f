/*
 * A native ad unit: set a listener and scene, load it with a load callback, then show it in a
 * container, hide it or destroy it.
 */
package com.zeus.ads.api.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import com.zeus.ads.api.plugin.OnAdLoadListener;

/**
 * 原生广告
 */
public interface INativeAd {

    void setAdListener(INativeAdListener listener);

    void setAdScene(String scene);

    boolean isReady();

    void load(OnAdLoadListener loadListener);

    void show(Activity activity, ViewGroup container, String scene);

    void hide();

    void destroy();
}
