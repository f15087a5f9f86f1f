/*
 * Wraps one INativeAd as a banner. show stores the listener and retry flag, then load sets the
 * scene and starts loading; a successful load shows the ad in the stored container if the activity
 * is still reachable. Native callbacks and load results all go to a BannerAdEventForwarder built
 * with this instance. The activity is held only through a WeakReference. The platform of the shown
 * ad is remembered so that hide reports one close for it.
 */
package com.zeus.ads.impl.banner.listener;

import android.app.Activity;
import android.view.ViewGroup;

import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 横幅广告：在容器中加载并展示一条原生广告，事件经 BannerAdEventForwarder 转发；
 * retryOnError 时加载失败会延迟重新加载
 */
public class BannerAd {

    static final String TAG = BannerAd.class.getName();

    // 失败重试间隔
    private static final long RETRY_DELAY = 5000L;

    private final INativeAd mAd;
    /**
     * Field initializers run before the constructor body, so the forwarder exists before the
     * listeners that call it are registered.
     */
    private final BannerAdEventForwarder mForwarder = new BannerAdEventForwarder(this);
    /**
     * Set on each show callback and cleared by hide and destroy; non-null means a close is still
     * to be reported.
     */
    private AdPlatform mShowingPlatform;

    /**
     * Whether a failed load should lead to a reload; set by show, turned off by destroy.
     */
    boolean retryOnError;
    /**
     * Weak, so a pending load callback or delayed retry does not keep a finished activity in
     * memory; null after destroy.
     */
    WeakReference<Activity> activityRef;
    /**
     * The load callback and delayed retry read these fields at run time, not their own arguments,
     * so a later call changes where an earlier pending load shows.
     */
    ViewGroup container;
    String adPosition;
    IBannerAdListener listener;

    /**
     * Registers the native listener once. Errors, shows and clicks go to the forwarder, and a show
     * also records its platform for hide.
     */
    public BannerAd(INativeAd ad) {
        this.mAd = ad;
        mAd.setAdListener(new INativeAdListener() {
            @Override
            public void onAdError(int code, String msg) {
                mForwarder.onAdError(code, msg);
            }

            @Override
            public void onAdShow(AdPlatform adPlatform, String scene) {
                mShowingPlatform = adPlatform;
                mForwarder.onAdShow(adPlatform, scene);
            }

            @Override
            public void onAdClick(AdPlatform adPlatform, String scene) {
                mForwarder.onAdClick(adPlatform, scene);
            }
        });
    }

    /**
     * 在 container 中展示横幅
     *
     * @param retryOnError 失败后是否自动重试
     */
    public void show(Activity activity, ViewGroup container, String adPosition, boolean retryOnError,
                     IBannerAdListener listener) {
        // Set before loading starts, so callbacks from this load already see the new listener and
        // flag.
        this.retryOnError = retryOnError;
        this.listener = listener;
        load(activity, container, adPosition);
    }

    /**
     * 失败重试：延迟后重新加载
     */
    void reload(final Activity activity, final ViewGroup container, final String adPosition) {
        LogUtils.d(TAG, "[banner ad reload] position=" + adPosition);
        this.activityRef = new WeakReference<>(activity);
        this.container = container;
        this.adPosition = adPosition;
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity current = activityRef != null ? activityRef.get() : null;
                if (current != null && !current.isFinishing()) {
                    load(current, BannerAd.this.container, BannerAd.this.adPosition);
                }
            }
        }, RETRY_DELAY);
    }

    private void load(Activity activity, ViewGroup container, String adPosition) {
        this.activityRef = new WeakReference<>(activity);
        this.container = container;
        this.adPosition = adPosition;
        // The position doubles as the ad scene and is set again before every load.
        mAd.setAdScene(adPosition);
        mAd.load(new OnAdLoadListener() {
            @Override
            public void onAdError(int code, String msg) {
                mForwarder.onAdError(code, msg);
            }

            @Override
            public void onAdLoaded() {
                // Forwarded first, then shown only if the activity is still reachable, using the
                // container and position held at callback time.
                mForwarder.onAdLoaded();
                Activity current = activityRef != null ? activityRef.get() : null;
                if (current != null) {
                    mAd.show(current, BannerAd.this.container, BannerAd.this.adPosition);
                }
            }
        });
    }

    /**
     * 关闭横幅
     */
    public void hide() {
        mAd.hide();
        if (mShowingPlatform != null) {
            AdPlatform platform = mShowingPlatform;
            mShowingPlatform = null;
            mForwarder.onAdClose(platform, adPosition);
        }
    }

    /**
     * Clearing the flag and activity reference makes a pending reload or load callback find no
     * activity and skip showing; the native ad is destroyed last.
     */
    public void destroy() {
        retryOnError = false;
        activityRef = null;
        container = null;
        listener = null;
        mShowingPlatform = null;
        mAd.destroy();
    }
}
