/*
 * Opens the redemption-code dialog and redeems codes through a server request. showCdKeyCenter
 * uses a static flag to avoid opening a second dialog, and that flag is cleared only when the
 * dialog reports success or failure. useCdKey first handles test-environment command codes
 * locally, then checks the code's format, then sends it and handles the reply on the main thread.
 * Replies that name the same commands are applied like the local ones. Command results are
 * reported to the callback as onFailed(-1, "") so they are not treated as a redeemed product.
 */
package com.zeus.cdkey.impl.core;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.cdkey.impl.core.ui.CdKeyDialog;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.collect.location.LocationHelper;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.storage.SwitchManager;
import com.zeus.log.api.LogUtils;

/**
 * 兑换码管理器
 */
public class CdKeyManager {

    private static final String TAG = CdKeyManager.class.getName();

    /**
     * True from the moment a dialog is created until it reports a result; while it is set, further
     * calls return immediately.
     */
    private static boolean sShowing;

    /**
     * 显示兑换码中心窗口
     */
    public static void showCdKeyCenter(final Activity activity, final OnUseCdKeyListener listener) {
        // A null activity is ignored without calling the listener.
        if (activity == null || sShowing) {
            return;
        }
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // show
                sShowing = true;
                CdKeyDialog cdKeyDialog = new CdKeyDialog(activity);
                cdKeyDialog.setOnUseCdKeyListener(new OnUseCdKeyListener() {
                    @Override
                    public void onSuccess(String productId) {
                        // Both outcomes clear the flag before the outer listener runs, so that
                        // listener may open the center again.
                        sShowing = false;
                        if (listener != null) {
                            listener.onSuccess(productId);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        sShowing = false;
                        if (listener != null) {
                            listener.onFailed(code, message);
                        }
                    }
                });
                cdKeyDialog.show();
            }
        });
    }

    /**
     * 使用兑换码
     *
     * @param cdKey    兑换码
     * @param extra    自定义数据
     */
    public static void useCdKey(String cdKey, String extra, final RequestCallback callback) {
        // In the test environment these commands return before any request and also skip the
        // format check below, which open_all (eight characters) would fail.
        if (ZeusSDK.getInstance().isTestEnv()) {
            if (!TextUtils.isEmpty(cdKey) && "open_all".equals(cdKey)) {
                SwitchManager.openAllSwitch();
                showOpenAllSwitchToast();
                if (callback != null) {
                    callback.onFailed(-1, "");
                }
                return;
            }
            if (!TextUtils.isEmpty(cdKey) && cdKey.equals("user_id")) {
                showUserIdToast();
                if (callback != null) {
                    callback.onFailed(-1, "");
                }
                return;
            }

            // 修改地区码
            if (!TextUtils.isEmpty(cdKey) && cdKey.startsWith("Test_area_") && cdKey.length() >= 14) {
                String areaCode = cdKey.substring(10);
                LocationHelper.setCityCode(areaCode);
                showCityCodeToast(areaCode);
                if (callback != null) {
                    callback.onFailed(-1, "");
                }
                return;
            }
        }

        LogUtils.d(TAG, "[use cd key] " + cdKey);
        // A code passes if it has exactly five characters, at least twelve, or starts with C. For
        // example, ABC12 and C3 pass, while ABCDEFG fails with 1104 before any request.
        if (TextUtils.isEmpty(cdKey) || !(cdKey.length() == 5 || cdKey.length() >= 12 || cdKey.startsWith("C"))) {
            String msg = "[use cd key failed] cd key format error";
            LogUtils.e(TAG, msg);
            if (callback != null) {
                callback.onFailed(1104, msg);
            }
            return;
        }
        // Both replies move to the main thread before any toast or callback runs.
        RequestUtils.useCdKey(cdKey, extra, new RequestCallback() {
            @Override
            public void onSuccess(final String productId) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The returned product id may itself be one of the command strings; those
                        // are applied as in the test branch, but here in any environment.
                        if ("open_all".equals(productId)) {
                            SwitchManager.openAllSwitch();
                            showOpenAllSwitchToast();
                            if (callback != null) {
                                callback.onFailed(-1, "");
                            }
                        } else if ("user_id".equals(productId)) {
                            showUserIdToast();
                            if (callback != null) {
                                callback.onFailed(-1, "");
                            }
                        } else if (!TextUtils.isEmpty(productId) && productId.startsWith("Test_area_") && productId.length() >= 14) {
                            String areaCode = productId.substring(10);
                            LocationHelper.setCityCode(areaCode);
                            showCityCodeToast(areaCode);

                            if (callback != null) {
                                callback.onFailed(-1, "");
                            }
                        } else {
                            if (callback != null) {
                                // Only a product id other than the command strings reaches
                                // onSuccess; the confirmation toast appears only when
                                // isNeedPackage is true.
                                callback.onSuccess(productId);
                            }
                            if (ZeusSDK.getInstance().isNeedPackage()) {
                                Toast.makeText(ZeusSDK.getInstance().getContext(), "兑换码使用成功，productId为" + productId, Toast.LENGTH_LONG).show();
                            }
                            LogUtils.d(TAG, "[use cd key success] " + "productId=" + productId);
                        }
                    }
                });

            }

            @Override
            public void onFailed(final int code, final String msg) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Any server failure code is reported to the callback as 1104; the
                            // original code appears only in the toast and the log.
                            callback.onFailed(1104, "[use cd key failed] " + "msg=" + msg);
                        }
                        if (ZeusSDK.getInstance().isNeedPackage()) {
                            Toast.makeText(ZeusSDK.getInstance().getContext(), "兑换码使用失败，code=" + code + ",msg=" + msg, Toast.LENGTH_LONG).show();
                        }
                        LogUtils.e(TAG, "[use cd key failed] " + "code=" + code + ",msg=" + msg);
                    }
                });

            }
        });
    }

    /**
     * Each toast helper posts to the main thread itself, so the test branch of useCdKey can call
     * it from any thread.
     */
    private static void showOpenAllSwitchToast() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZeusSDK.getInstance().getContext(), "打开所有开关", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void showUserIdToast() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long aresUserId = ZeusSDK.getInstance().getUserId();
                // The id toast appears only when AuthManager reports the user as authorized;
                // otherwise the command shows nothing but still reports -1.
                if (AuthManager.isAuth()) {
                    Toast.makeText(ZeusSDK.getInstance().getContext(), String.valueOf(aresUserId), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private static void showCityCodeToast(final String cityCode) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZeusSDK.getInstance().getContext(), "修改成功：" + cityCode, Toast.LENGTH_LONG).show();
            }
        });
    }
}
