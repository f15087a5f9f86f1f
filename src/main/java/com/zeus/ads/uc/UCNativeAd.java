/*
 * Adapts one native ad source to the INativeAd interface. load() sends a single-ad request through
 * NGASDKFactory, and the mAdListener callbacks store the controller and its first ad data and set
 * the ready flag. show() then fills an inflated layout with the ad's image, icon, logo, title and
 * description, adds it to the caller's container, and reports exposure. The flags mLoading, mReady
 * and mShowing are shared between the public calls, the SDK callbacks and an 8-second main-thread
 * timeout message. Callers must load, wait for onAdLoaded, then show; hiding a shown ad closes it
 * and schedules a silent reload.
 */
package com.zeus.ads.uc;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGANativeAdData;
import cn.alletia.nga.properties.NGANativeController;
import cn.alletia.nga.properties.NGANativeListener;
import cn.alletia.nga.properties.NGANativeProperties;
import cn.alletia.nga.properties.NGAdController;

import com.bumptech.glide.Glide;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UCNativeAd implements INativeAd {
    private static final String TAG = UCNativeAd.class.getName();
    /**
     * Set by onReadyAd; load, hide and destroy close it and set it to null.
     */
    private NGANativeController mController;
    /**
     * First entry of the controller's ad list; show uses it for content, and it is also used to
     * report exposure and clicks.
     */
    private NGANativeAdData mNativeAdData;
    private String mPosId;
    private String mAppId;

    private OnAdLoadListener mLoadListener;
    private INativeAdListener mListener;

    private ImageView mNativeAdLogo;
    private ImageView mNativeAdImg;
    private ImageView mNativeAdIcon;
    private ImageView mNativeAdClose;
    private TextView mNativeAdTitle;
    private TextView mNativeAdDesc;
    private View mNativeAdContainer;
    private ViewGroup mContainer;

    /**
     * Scene passed to listener callbacks and analytics events; set by setAdScene or by show.
     */
    private String mScene;
    /**
     * Set when the layout is displayed or the SDK reports a show, and cleared by hide; hide also
     * uses it to decide whether to reload.
     */
    private boolean mShowing;
    /**
     * Only onReadyAd sets it, when the ad list is non-empty, and only onErrorAd clears it, so it
     * can stay true after hide has dropped the ad.
     */
    private boolean mReady = false;
    /**
     * True from the request until onReadyAd, onErrorAd or the timeout message; while true, a load
     * with a listener is rejected.
     */
    private boolean mLoading = false;

    /**
     * Weak so this object does not keep the activity alive; every use checks get() for null first.
     */
    private WeakReference<Activity> mReference;
    private Handler mHandler;
    /**
     * Message code that load posts 8000 ms after starting a request.
     */
    private static final int LOADING_TIMEOUT = 1;

    public UCNativeAd(Activity activity, String appId, String posId) {
        mPosId = posId;
        mAppId = appId;
        initView(activity);
        mReference = new WeakReference<>(activity);
        // Bound to the main looper, so the timeout message is handled on the UI thread whatever
        // thread calls load.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                // The timeout only clears the loading flag so a later load may retry;
                // mLoadListener is not told, and a late onReadyAd can still mark the ad ready.
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }

            }
        };
    }

    /**
     * Resources are looked up by name in the activity's own package at runtime, so this layout and
     * these ids must exist in the host app. The layout is inflated without a parent, and show
     * attaches it to its container with its own layout params.
     */
    private void initView(Activity activity) {
        mNativeAdContainer = LayoutInflater.from(activity).inflate(activity.getResources()
                .getIdentifier("zeus_uc_native_ad_layout", "layout", activity.getPackageName()), null,
                false);
        mNativeAdImg = mNativeAdContainer.findViewById(
                activity.getResources().getIdentifier("zeus_uc_iv_native_ad_img", "id", activity.getPackageName()));
        mNativeAdIcon = mNativeAdContainer.findViewById(
                activity.getResources().getIdentifier("zeus_uc_iv_native_ad_icon", "id", activity.getPackageName()));
        mNativeAdLogo = mNativeAdContainer.findViewById(
                activity.getResources().getIdentifier("zeus_uc_iv_native_ad_logo", "id", activity.getPackageName()));
        mNativeAdClose = mNativeAdContainer.findViewById(
                activity.getResources().getIdentifier("zeus_uc_iv_native_ad_close", "id", activity.getPackageName()));
        mNativeAdTitle = mNativeAdContainer.findViewById(
                activity.getResources().getIdentifier("zeus_uc_tv_native_ad_title", "id", activity.getPackageName()));
        mNativeAdDesc = mNativeAdContainer.findViewById(
                activity.getResources().getIdentifier("zeus_uc_tv_native_ad_desc", "id", activity.getPackageName()));
        // The close button goes through hide, which may schedule a reload.
        mNativeAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNativeAd();
            }
        });
        // A tap anywhere on the layout is forwarded to the ad data's onClick with the tapped view.
        mNativeAdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNativeAdClick(view);
            }
        });
        // Both start hidden: show makes the layout visible at once and reveals the close button
        // after a delay.
        mNativeAdClose.setVisibility(View.GONE);
        mNativeAdContainer.setVisibility(View.GONE);
    }

    @Override
    public void setAdListener(INativeAdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        this.mScene = scene;
    }

    @Override
    public boolean isReady() {
        // All three are needed because hide nulls the controller and data but leaves mReady set.
        boolean result = (mController != null && mNativeAdData != null && mReady);
        if (result) {
            LogUtils.d(TAG, "[hasNativeAd] true");
        } else {
            LogUtils.d(TAG, "[hasNativeAd] false");
        }
        return result;
    }

    @Override
    public void load(OnAdLoadListener loadListener) {
        // These rejections apply only when a listener is passed, so the null-listener reload
        // scheduled by hide skips both checks.
        if (mShowing && null != loadListener) {
            loadListener.onAdError(-1, "uc native ad is showing");
            return;
        }

        if (mLoading && null != loadListener) {
            loadListener.onAdError(-1, "uc native ad is loading");
            return;
        }
        mLoadListener = loadListener;

        // The activity is needed both to rebuild the views and to build the SDK request
        // properties.
        if (null == mReference || null == mReference.get()) {
            if (null != mLoadListener) {
                mLoadListener.onAdError(-1, "activity is null");
            }
            return;
        }

        // An ad that is already held is reported at once without a new request.
        if (isReady()) {
            if (null != mLoadListener) {
                mLoadListener.onAdLoaded();
            }
        } else {
            // The old controller is closed before the new request so that only one is held at a
            // time.
            if (null != mController) {
                mController.closeAd();
                mController = null;
            }

            // The flag is set and the timeout armed before the request; onReadyAd and onErrorAd
            // remove all handler messages, which cancels the timeout.
            mLoading = true;
            if (null != mHandler) {
                mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8 * 1000L);
            }
            // The views are rebuilt on the current activity for each new request.
            initView(mReference.get());
            Map<String, Object> params = new HashMap<>();
            // Requests one ad; onReadyAd uses only index 0 of the returned list.
            params.put("key_ad_count", 1);

            params.put("appId", mAppId);
            params.put("posId", mPosId);

            NGANativeProperties nativeProperties = new NGANativeProperties(mReference.get(), params);

            // Results arrive only through mAdListener callbacks.
            nativeProperties.setListener(mAdListener);
            NGASDKFactory.getNGASDK().loadAd(nativeProperties);

        }
    }

    @Override
    public void show(Activity activity, ViewGroup container, String scene) {
        // The container and scene are stored so that hide, destroy and the callbacks can use them
        // later.
        mContainer = container;
        mScene = scene;
        show();
    }

    private void show() {
        // Same conditions as isReady, without the logging.
        if (mController == null || mNativeAdData == null || !mReady) {
            if (mListener != null) {
                LogUtils.e(TAG, "uc native ad  not ready");
                mListener.onAdError(-1, "uc native ad not ready");
            }
            return;
        }

        if (mContainer == null) {
            if (mListener != null) {
                LogUtils.e(TAG, "container is null");
                mListener.onAdError(-1, "container is null");
            }
            return;
        }

        // The container is emptied before the image check, so a show that fails on the image still
        // leaves the container empty.
        mContainer.removeAllViews();

        List<String> imgList = mNativeAdData.getImgList();
        // Only the first image URL is used. A null or empty list gives null, which
        // TextUtils.isEmpty treats as empty, so show reports an error.
        String imgUrl = imgList == null || imgList.isEmpty() ? null : imgList.get(0);
        if (TextUtils.isEmpty(imgUrl)) {
            if (mListener != null) {
                mListener.onAdError(-1, "uc native ad image is empty");
            }
            return;
        }
        // If the activity is gone, show returns without notifying the listener.
        if (null == mReference || null == mReference.get()) {
            return;
        }
        try {
            // isDestroyed exists only from API 17, so older devices skip the check. Image load
            // failures are only printed, and the text and display steps below still run.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    || !mReference.get().isDestroyed()) {
                Glide.with(mReference.get()).load(imgUrl).into(mNativeAdImg);
                Glide.with(mReference.get()).load(mNativeAdData.getIconUrl()).into(mNativeAdIcon);
                Glide.with(mReference.get()).load(mNativeAdData.getAdLogo()).into(mNativeAdLogo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null title or description is shown as empty text.
        mNativeAdTitle.setText(mNativeAdData.getTitle() != null ? mNativeAdData.getTitle() : "");
        mNativeAdDesc.setText(mNativeAdData.getDesc() != null ? mNativeAdData.getDesc() : "");

        mNativeAdContainer.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The layout fills the container and is centred within it.
        mContainer.addView(mNativeAdContainer, lp);
        mContainer.setVisibility(View.VISIBLE);

        // The close button appears 2000 ms after display; the runnable reads the field when it
        // runs.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != UCNativeAd.this.mNativeAdClose) {
                    UCNativeAd.this.mNativeAdClose.setVisibility(View.VISIBLE);
                }
            }
        }, 2 * 1000L);

        // Marks the ad as showing and reports exposure for the view now attached.
        onNativeAdShow(mNativeAdContainer);
    }

    private void onNativeAdShow(View view) {

        // Setting the flag here as well as in onShowAd blocks load from the moment the layout is
        // added.
        mShowing = true;
        if (mNativeAdData != null) {
            mNativeAdData.exposure(view);
        }
    }

    private void onNativeAdClick(View view) {
        if (mNativeAdData != null) {
            mNativeAdData.onClick(view);
        }
    }

    @Override
    public void hide() {

        if (mController != null) {
            mController.closeAd();
            mController = null;
        }
        if (mNativeAdData != null) {
            mNativeAdData = null;
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }

        if (mNativeAdClose != null) {
            mNativeAdClose.setVisibility(View.GONE);
        }

        // Only hiding a displayed ad schedules the reload. It runs 2000 ms later with a null
        // listener, so a loaded result is only kept for the next show. A second hide finds
        // mShowing false and schedules nothing.
        if (mShowing) {
            mShowing = false;
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 2 * 1000L);
        }
    }

    /**
     * Like hide, but it also drops the inflated layout and never reloads; a later load rebuilds
     * the views through initView if the activity still exists.
     */
    @Override
    public void destroy() {
        if (mController != null) {
            mController.closeAd();
            mController = null;
        }
        if (mNativeAdData != null) {
            mNativeAdData = null;
        }

        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }

        if (mNativeAdContainer != null) {
            mNativeAdContainer.setVisibility(View.GONE);
            mNativeAdContainer = null;
        }
        mNativeAdData = null;
    }

    /**
     * Called by the close button.
     */
    private void hideNativeAd() {
        hide();
    }

    /**
     * SDK callbacks for the request made in load. Each event callback builds an AdsEventInfo with
     * the same scene, type, platform and position fields and only a different event name.
     */
    private NGANativeListener mAdListener = new NGANativeListener() {
        @Override
        public void onShowAd() {
            LogUtils.d(TAG, "uc native ad show");
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.UC_AD, mScene);
            }
            // Also set here in case the SDK reports a show on its own.
            mShowing = true;

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "show_ad";
            info.scene = mScene;
            info.adType = AdType.NATIVE;
            info.adPlat = AdPlatform.UC_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onClickAd() {
            LogUtils.d(TAG, "uc native ad onAdClicked");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.UC_AD, mScene);
            }

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "click_ad";
            info.scene = mScene;
            info.adType = AdType.NATIVE;
            info.adPlat = AdPlatform.UC_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onCloseAd() {
            LogUtils.d(TAG, "uc native ad onCloseAd");
            // A close reported by the SDK is handled the same way as the close button.
            hide();
        }

        @Override
        public void onErrorAd(int code, String msg) {
            LogUtils.d(TAG, "[uc native ad onNativeAdLoadFail] code = " + code + "; msg = " + msg);
            // The load listener is told before the flags are reset.
            if (null != mLoadListener) {
                mLoadListener.onAdError(code, msg);
            }
            mLoading = false;
            mReady = false;
            if (null != mHandler) {
                // Removes the pending timeout message.
                mHandler.removeCallbacksAndMessages(null);
            }

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad_failed";
            info.scene = mScene;
            info.adType = AdType.NATIVE;
            info.adPlat = AdPlatform.UC_AD;
            info.adPosId = mPosId;
            info.msg = msg;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onRequestAd() {
            LogUtils.d(TAG, "uc native ad onRequestAd");
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad";
            info.scene = mScene;
            info.adType = AdType.NATIVE;
            info.adPlat = AdPlatform.UC_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            // The controller is cast to NGANativeController, since this listener only handles
            // native requests.
            mController = (NGANativeController) controller;
            mLoading = false;
            if (null != mHandler) {
                mHandler.removeCallbacksAndMessages(null);
            }
            // With a null or empty list, the loading flag is still cleared, but mReady is not set
            // and mLoadListener gets no callback.
            if (mController != null && mController.getAdList() != null && mController.getAdList().size() > 0) {
                mReady = true;

                mNativeAdData = mController.getAdList().get(0);

                if (null != mLoadListener) {
                    mLoadListener.onAdLoaded();
                }
            }
        }

        @Override
        public void onAdStatusChanged(NGANativeAdData adData, int status, Map<String, String> map) {

        }

    };

}
