/*
 * Gates the app on a persisted privacy-policy consent flag and drives the consent dialog. show and
 * showPrivacyPolicy decide, after a main-thread delay, whether to launch ZeusDialogActivity with
 * the privacy-policy type or to report the outcome at once. showDialog builds the dialog itself
 * and records accept or refuse. Static fields shared by these paths hold the pending callback and
 * listener, whether a dialog is up, and whether an activity is resumed. When the custom-policy
 * switch applies, show skips the built-in dialog and reports the end at once.
 */
package com.zeus.policy.impl.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.core.PayManager;
import com.zeus.policy.api.OnPrivacyPolicyListener;
import com.zeus.policy.impl.core.dialog.BasePrivacyPolicyDialog;
import com.zeus.policy.impl.core.dialog.PrivacyPolicyDetailsDialog;
import com.zeus.policy.impl.core.dialog.PrivacyPolicyDialog;
import com.zeus.policy.impl.core.dialog.YunbuPrivacyPolicyDialog;

public class PrivacyPolicyManager {

    private static final String TAG = PrivacyPolicyManager.class.getName();

    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Storage key read by canShow. When it is stored as false, the dialog is suppressed and
     * consent is recorded as given.
     */
    private static final String PRIVACY_POLICY_SHOW = "privacy_policy_show";
    public static final String PRIVACY_POLICY_CANCEL_SHOW = "privacy_policy_cancel_show";
    public static final String PRIVACY_POLICY_CHECK_BOX_SHOW = "privacy_policy_check_box_show";

    /**
     * Set by showPrivacyPolicy and never cleared here, so each later confirm or cancel notifies
     * the last listener set.
     */
    private static OnPrivacyPolicyListener sOnPrivacyPolicyListener;
    /**
     * Set by showDialog once dialog.show() returns and cleared on confirm or cancel. While it is
     * true, show and showPrivacyPolicy skip launching another dialog activity; the resume handler
     * clears it to force a relaunch.
     */
    private static boolean sShowing = false;
    /**
     * Written by the lifecycle adapter registered in init. It is read 500 ms after a resume, so a
     * pause in that window cancels the re-show.
     */
    private static boolean sIsResume;
    /**
     * Saved by show when it launches the dialog. Confirm fires it and then clears it, and the
     * resume handler reuses it.
     */
    private static OnPrivacyPolicyCallback sOnPrivacyPolicyCallback;
    /**
     * Only half of the custom-policy test; isIsCustomPolicy also checks the pay platform.
     */
    private static boolean mIsCustomPolicy = false;

    /**
     * Each call adds another lifecycle listener, so calling it twice doubles the resume handling.
     */
    public static void init() {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                sIsResume = true;
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog was up when the app went to the background. Once a game
                        // activity is resumed again, sShowing is cleared so the guard in show no
                        // longer blocks, and the dialog is reopened with the saved callback.
                        if (sShowing && AppUtils.isGameActivity()
                                && sIsResume && sOnPrivacyPolicyCallback != null) {
                            sShowing = false;
                            PrivacyPolicyManager.show(ZeusPlatform.getInstance().getActivity(), sOnPrivacyPolicyCallback);
                        }
                    }
                }, 500);
            }

            @Override
            public void onPause() {
                sIsResume = false;
            }
        });
    }

    /**
     * 是否同意隐私政策
     * @return isAgree
     */
    public static boolean isAgree() {
        // Reads the cache key core_privacy_policy_is_agree, which setAgree writes.
        boolean isAgree = ZeusCache.getInstance().getBoolean("core_privacy_policy_is_agree");
        LogUtils.d(TAG, "[is agree privacy policy] " + isAgree);
        return isAgree;
    }

    /**
     * 设置隐私政策是否同意
     * @param isAgree isAgree
     */
    public static void setAgree(boolean isAgree) {
        // The value is stored before notifying. Only true notifies ServiceController; a refusal is
        // just stored.
        ZeusCache.getInstance().saveBoolean("core_privacy_policy_is_agree", isAgree);
        if (isAgree) {
            ServiceController.getInstance().onPrivacyPolicyAgree();
        }
    }

    /**
     * 设置是否使用游戏定制隐私政策
     * @param isCustomPolicy isCustomPolicy
     */
    public static void setIsCustomPolicy(boolean isCustomPolicy) {
        mIsCustomPolicy = isCustomPolicy;
    }

    /**
     * 是否使用游戏定制隐私政策
     * @return 仅在 chaos 或 qihoo 支付平台下生效
     */
    public static boolean isIsCustomPolicy() {
        // With the flag set, "chaos" or any platform name containing "qihoo" returns true. An
        // empty or null platform returns false before equals or contains is reached.
        String payPlatform = PayManager.getInstance().getPayPlatform();
        return mIsCustomPolicy
                && !TextUtils.isEmpty(payPlatform)
                && (payPlatform.equals("chaos")
                    || payPlatform.contains("qihoo"));
    }

    /**
     * Returns true only when consent is missing and the PRIVACY_POLICY_SHOW key is absent or true.
     * If the key is stored as false, consent is recorded through setAgree(true), which also
     * notifies ServiceController, and false is returned.
     */
    private static boolean canShow() {
        if (!isAgree()) {
            if (ZeusStorageManager.getInstance().containsKey(PRIVACY_POLICY_SHOW)
                    && !ZeusStorageManager.getInstance().getBoolean(PRIVACY_POLICY_SHOW)) {
                setAgree(true);
            } else {
                LogUtils.d(TAG, "[can show privacy policy] " + true);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs 3 seconds later on the main thread. When the custom policy applies, or there is nothing
     * to show (already agreed, null activity, or canShow false), the callback is ended at once.
     * Otherwise the callback is saved for showDialog's confirm, and the dialog activity is
     * launched unless one is already showing.
     */
    public static void show(final Activity activity, final OnPrivacyPolicyCallback callback) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 使用游戏自己隐私政策时候不走默认隐私政策
                if (isIsCustomPolicy()) {
                    if (callback != null) {
                        callback.OnPrivacyPolicyEnd();
                    }
                } else if (activity != null && !isAgree() && canShow()) {
                    // A null callback does not overwrite one saved by an earlier call.
                    if (callback != null) {
                        sOnPrivacyPolicyCallback = callback;
                    }
                    if (!sShowing) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ZeusDialogActivity.class);
                        intent.putExtra(ZeusDialogActivity.DIALOG_TYPE, ZeusDialogActivity.TYPE_PRIVACY_POLICY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                } else if (callback != null) {
                    callback.OnPrivacyPolicyEnd();
                }
            }
        }, 3000);
    }

    /**
     * Unlike show, the consent checks run immediately and only the activity launch is delayed, by
     * 1 second. When no dialog can be launched, the listener gets onAccept or onRefuse at once,
     * based on the stored flag.
     */
    public static void showPrivacyPolicy(final Activity activity, OnPrivacyPolicyListener listener) {
        if (!isAgree()) {
            if (canShow()) {
                if (activity != null) {
                    if (listener != null) {
                        sOnPrivacyPolicyListener = listener;
                    }
                    // When a dialog is already up, nothing is launched; the listener saved above
                    // is notified by that dialog's outcome.
                    if (!sShowing) {
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(activity, ZeusDialogActivity.class);
                                intent.putExtra(ZeusDialogActivity.DIALOG_TYPE, ZeusDialogActivity.TYPE_PRIVACY_POLICY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        }, 1000);
                    }
                } else {
                    // canShow returned true here, so consent is still missing and a null activity
                    // leads to onRefuse.
                    if (isAgree()) {
                        if (listener != null) {
                            listener.onAccept();
                        }
                    } else {
                        if (listener != null) {
                            listener.onRefuse();
                        }
                    }
                }
            } else {
                // Inside the not-agreed branch, canShow returns false only after storing consent
                // from a false PRIVACY_POLICY_SHOW key. So isAgree now reads true and onAccept is
                // reported.
                if (isAgree()) {
                    if (listener != null) {
                        listener.onAccept();
                    }
                } else {
                    if (listener != null) {
                        listener.onRefuse();
                    }
                }
            }
        } else {
            if (listener != null) {
                listener.onAccept();
            }
        }
    }

    /**
     * Builds the dialog from the URLs and company name that ZeusSDK reports; title and content are
     * left unset. The Yunbu subclass is used when ZeusSDK.isYunbu() is true, otherwise the default
     * dialog is used.
     */
    public static void showDialog(final Activity activity, final OnPrivacyPolicyCallback callback) {
        AnalyticsManager.getInstance().privacyPolicyEvent("show_privacy_policy");

        PrivacyPolicyInfo privacyPolicyInfo = new PrivacyPolicyInfo();
        privacyPolicyInfo.setUserProtocolUrl(ZeusSDK.getInstance().getUserProtocolUrl());
        privacyPolicyInfo.setPrivacyPolicyUrl(ZeusSDK.getInstance().getPrivacyPolicyUrl());
        privacyPolicyInfo.setChildUserProtocolUrl(ZeusSDK.getInstance().getChildUserProtocolUrl());
        privacyPolicyInfo.setChildPrivacyPolicyUrl(ZeusSDK.getInstance().getChildPrivacyPolicyUrl());
        privacyPolicyInfo.setCompanyName(ZeusSDK.getInstance().getCompanyName());
        privacyPolicyInfo.setShowCancel(false);
        privacyPolicyInfo.setOnlineGame(DefaultParamsManager.isHidePrivacyAccountTips());

        BasePrivacyPolicyDialog dialog;
        if (ZeusSDK.getInstance().isYunbu()) {
            dialog = new YunbuPrivacyPolicyDialog(activity, privacyPolicyInfo);
        } else {
            dialog = new PrivacyPolicyDialog(activity, privacyPolicyInfo);
        }
        dialog.setOnPrivacyPolicyListener(new BasePrivacyPolicyDialog.OnPrivacyPolicyListener() {
            @Override
            public void performConfirm() {
                AnalyticsManager.getInstance().privacyPolicyEvent("agree_privacy_policy");
                // Cleared before setAgree and the callbacks, so a callback that calls show or
                // showPrivacyPolicy again is not blocked by the showing guard.
                sShowing = false;
                setAgree(true);
                if (callback != null) {
                    callback.OnPrivacyPolicyEnd();
                }
                if (sOnPrivacyPolicyListener != null) {
                    sOnPrivacyPolicyListener.onAccept();
                }
                // The stored callback from show is cleared after firing so it runs at most once.
                // The callback passed to this method and the listener are not cleared.
                if (sOnPrivacyPolicyCallback != null) {
                    sOnPrivacyPolicyCallback.OnPrivacyPolicyEnd();
                    sOnPrivacyPolicyCallback = null;
                }
            }

            @Override
            public void performCancel() {
                sShowing = false;
                // Refusal is stored as false, the activity is finished and the app exits.
                // sOnPrivacyPolicyCallback is left set and is not fired on this path.
                setAgree(false);
                if (callback != null) {
                    callback.OnPrivacyPolicyEnd();
                }
                if (sOnPrivacyPolicyListener != null) {
                    sOnPrivacyPolicyListener.onRefuse();
                }
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices
                // skip finish and go straight to exitApp.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && activity != null && !activity.isDestroyed()) {
                    activity.finish();
                }
                AppUtils.exitApp();
            }
        });
        dialog.show();
        // Set only after show() returns, so a failure while building or showing the dialog leaves
        // the guard false.
        sShowing = true;
    }

    /**
     * The four detail methods differ only in which ZeusSDK URL they pass to showDetail.
     */
    public static void showUserProtocolDetail(Activity activity) {
        String userProtocol = ZeusSDK.getInstance().getUserProtocolUrl();
        showDetail(activity, userProtocol);
    }

    public static void showPrivacyPolicyDetail(Activity activity) {
        String privacyPolicy = ZeusSDK.getInstance().getPrivacyPolicyUrl();
        showDetail(activity, privacyPolicy);
    }

    public static void showChildUserProtocolDetail(Activity activity) {
        String childUserProtocol = ZeusSDK.getInstance().getChildUserProtocolUrl();
        showDetail(activity, childUserProtocol);
    }

    public static void showChildPrivacyPolicyDetail(Activity activity) {
        String childPrivacyPolicy = ZeusSDK.getInstance().getChildPrivacyPolicyUrl();
        showDetail(activity, childPrivacyPolicy);
    }

    /**
     * A null activity does nothing. An empty URL takes the same toast branch as a missing
     * connection, so the details dialog opens only with a non-empty URL and an available network.
     */
    private static void showDetail(Activity activity, String url) {
        if (activity != null) {
            if (TextUtils.isEmpty(url) || !NetworkUtils.isNetworkAvailable(activity)) {
                Toast.makeText(activity, "无网络连接", Toast.LENGTH_SHORT).show();
            } else {
                new PrivacyPolicyDetailsDialog(activity).loadUrl(url).show();
            }
        }
    }

    /**
     * Completion signal for the policy step. show fires it directly when the dialog is bypassed or
     * not needed, and showDialog fires the passed callback on both confirm and cancel.
     */
    public interface OnPrivacyPolicyCallback {
        void OnPrivacyPolicyEnd();
    }

}
