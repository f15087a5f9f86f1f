/*
 * Runs the SDK's user login as a set of static steps that share pending state in static fields.
 * auth() checks the network, keeps the caller's callback, and then picks one path: auto login,
 * refreshing a cached third-party token, the phone-login screen, or the channel SDK login. A
 * channel login that succeeds is exchanged through thirdAuth. Every path ends in loginSuccess or
 * loginFailed, which reset the flags, cache the result, start or skip the post-login services,
 * answer the stored callback once and send analytics events. init() must run first so that a
 * resumed game screen can reopen a pending phone login.
 */
package com.zeus.core.impl.common.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusEventManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.activity.ZeusPhoneLoginActivity;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.auth.info.AuthExtraInfo;
import com.zeus.core.impl.common.auth.info.AuthParams;
import com.zeus.core.impl.common.auth.info.AuthResult;
import com.zeus.core.impl.common.auth.info.AuthTokenInfo;
import com.zeus.core.impl.common.auth.info.AuthType;
import com.zeus.core.impl.common.collect.device.DeviceHelper;
import com.zeus.core.impl.common.collect.location.LocationHelper;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.common.portrait.PortraitHelper;
import com.zeus.core.impl.common.update.UpdateManager;
import com.zeus.core.impl.notification.NotificationMessageManager;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.indulgence.impl.core.IndulgenceManager;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.core.PayManager;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.realname.impl.core.RealNameCertificationManager;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.core.UserManager;
import com.zeus.user.impl.core.phone.PhoneLoginDialog;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {

    private static final String TAG = AuthManager.class.getName();

    /**
     * sAuth is set true by loginSuccess and false by loginFailed. sDependableUserId copies
     * loginSuccess's isThirdAuth flag, so it is true after a refresh, phone or third login and
     * false after an auto login.
     */
    private static boolean sAuth = false, sDependableUserId;

    /**
     * True once the phone dialog has been shown. It is cleared by the dialog's listener or by the
     * resume retry, and while true phoneLogin will not start the login activity.
     */
    private static boolean sShowing;

    /**
     * Marks a login in flight. auth's non-auto branch and autoAuth set it, and loginSuccess or
     * loginFailed clear it; while it is set, auth only swaps in the new callback and returns.
     */
    private static boolean sLogining;

    /**
     * Tracks whether the last lifecycle event was a resume, so the delayed retry can see a pause
     * that happened during its 500 ms wait.
     */
    private static boolean sIsResume;

    /**
     * The token from the last successful login in this process; getToken falls back to UserAuth
     * when it is empty.
     */
    private static String sToken;

    /**
     * The single pending caller. A later non-null callback replaces an earlier one, and it is
     * nulled after one onSuccess or onFailed so it is never answered twice.
     */
    private static Callback<UserInfo> sCallback;

    /**
     * Registers the lifecycle hooks; without this call, a phone login whose dialog was left will
     * not reopen when the game comes back.
     */
    public static void init() {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                sIsResume = true;
                // The check runs 500 ms after resume and rereads sIsResume, so a pause inside that
                // window cancels the reopen.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sLogining && sShowing && AppUtils.isGameActivity() && sIsResume) {
                            // sShowing must be cleared first because phoneLogin's runnable only
                            // starts the activity when sShowing is false. Example: the dialog is
                            // up, the user leaves and returns, and after 500 ms the flag drops and
                            // the login screen starts again.
                            sShowing = false;
                            phoneLogin();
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
     * 判断是否需要渠道账号登陆
     *
     * @return
     */
    public static boolean needChannelAuth() {
        return UserManager.getInstance().needChannelAuth();
    }

    /**
     * 判断用户是否登录
     *
     * @return
     */
    public static boolean isAuth() {
        return sAuth;
    }

    public static boolean isDependableUserId() {
        return sDependableUserId;
    }

    public static void auth() {
        if (ZeusSDK.getInstance().isOfflineGame()) {
            auth(false, null);
        }
    }

    /**
     * 用户登录
     *
     * @param callback
     */
    public static void auth(boolean isBindAccount, Callback<UserInfo> callback) {

        LogUtils.d(TAG, "[auth] " + isBindAccount);

        Context context = ZeusSDK.getInstance().getContext();

        // The network check comes before the callback is stored, so a failing caller gets -4 and
        // is not kept as sCallback; a null caller is simply dropped.
        if (!NetworkUtils.isNetworkAvailable(context) || !NetworkUtils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onFailed(-4, "网络异常");
            }
            return;
        }

        // Passing null keeps any callback stored earlier, so the no-argument auth() does not
        // cancel a pending caller.
        if (callback != null) {
            sCallback = callback;
        }

        // The callback was replaced above, so a login already in flight will report to this newest
        // caller instead of starting a second one.
        if (sLogining) {
            return;
        }

        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setUserId("");
        loginEvent.setEvent("login");
        AnalyticsManager.getInstance().loginEvent(loginEvent);

        // Offline games that need no channel account skip to autoAuth, which sets sLogining
        // itself; every other case sets it here.
        if (ZeusSDK.getInstance().isOfflineGame() && !needChannelAuth()) {
            autoAuth();
        } else {

            sLogining = true;

            boolean is_phone_login = ParamsUtils.getBoolean("is_phone_login");

            final AuthResult thirdAuthResult = AuthInfoCache.getThirdAuthResult(context);
            String refreshToken = AuthInfoCache.getRefreshToken(context);

            // 渠道账号刷新
            if ("chaos".equals(PayManager.getInstance().getPayPlatform()) && thirdAuthResult != null && !TextUtils.isEmpty(refreshToken) && !isBindAccount && (!is_phone_login || AuthType.PHONE.equals(AuthInfoCache.getAuthType(ZeusSDK.getInstance().getContext())))) {
                // Reached only when the pay platform is "chaos", a third login result and a
                // refresh token are cached, no account is being bound, and either phone login is
                // off or the cached auth type is PHONE.
                LogUtils.d(TAG, "[start refresh third login info] ");
                LoginEvent refreshEvent = new LoginEvent();
                refreshEvent.setUserId("");
                refreshEvent.setEvent("refresh_token");
                AnalyticsManager.getInstance().loginEvent(refreshEvent);
                // The boolean tells the refresh request whether the cached login came from the
                // phone flow.
                RequestUtils.userRefresh(refreshToken, AuthType.PHONE.equals(AuthInfoCache.getAuthType(ZeusSDK.getInstance().getContext())), new Callback<AuthTokenInfo>() {
                    @Override
                    public void onSuccess(AuthTokenInfo authTokenInfo) {
                        // The new tokens are written into the cached result object, and
                        // loginSuccess then saves it again as the third result, with the refresh
                        // event name.
                        thirdAuthResult.setRefreshToken(authTokenInfo.getRefreshToken());
                        thirdAuthResult.setToken(authTokenInfo.getAccessToken());
                        LogUtils.d(TAG, "[refresh third login success] " + thirdAuthResult.toJSON());
                        loginSuccess(thirdAuthResult, true, true);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.w(TAG, "[refresh third login info failed] code=" + code + ",msg=" + msg);
                        LoginEvent loginEvent = new LoginEvent();
                        loginEvent.setUserId("");
                        loginEvent.setEvent("refresh_token_failed");
                        AnalyticsManager.getInstance().loginEvent(loginEvent);
                        // A failed refresh falls back to the same choice used when no refresh is
                        // tried: phone login if enabled, otherwise channel login.
                        if (is_phone_login) {
                            phoneLogin();
                        } else {
                            channelLogin(isBindAccount);
                        }

                    }
                });
            } else if (is_phone_login) {
                phoneLogin();
            } else {
                channelLogin(isBindAccount);
            }
        }
    }

    /**
     * Sends the "channel_login" event, then starts the phone-login activity on the main thread.
     */
    private static void phoneLogin() {

        LogUtils.d(TAG, "[start phone login] ");
        LoginEvent event = new LoginEvent();
        event.setUserId("");
        event.setEvent("channel_login");
        AnalyticsManager.getInstance().loginEvent(event);

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = ZeusSDK.getInstance().getContext();
                // Skips the launch while a dialog is already showing, so repeated calls do not
                // stack screens.
                if (context != null && !sShowing) {
                    Intent intent = new Intent();
                    intent.setClass(context, ZeusPhoneLoginActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity when the SDK context
                    // is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 显示手机登录窗口
     */
    public static void showPhoneLoginDialog(final Activity activity) {

        // Builds the phone dialog inside the given activity and finishes that activity once the
        // dialog reports a result.
        AnalyticsManager.getInstance().customEvent("phone_login_show");

        // 0 is passed when there is no earlier account to link, which also covers a cached auth
        // type of PHONE. Otherwise the third result is preferred over the auto result, and its
        // extend info's app user id is preferred over its own user id. Example: no third result,
        // and an auto result with no extend info whose user id is 42, gives 42.
        long userId = 0;
        if (!AuthType.PHONE.equals(AuthInfoCache.getAuthType(ZeusSDK.getInstance().getContext()))) {
            AuthResult authResult = AuthInfoCache.getThirdAuthResult(activity);
            if (authResult == null) {
                authResult = AuthInfoCache.getAutoAuthResult(activity);
            }
            if (authResult != null) {
                AuthExtraInfo extendInfo = authResult.getExtendInfo();
                if (extendInfo != null) {
                    userId = extendInfo.getAppUserId();
                } else {
                    userId = authResult.getUserId();
                }
            }
        }

        PhoneLoginDialog dialog = new PhoneLoginDialog(activity, userId);
        dialog.setOnPhoneLoginListener(new PhoneLoginDialog.OnPhoneLoginListener() {

            @Override
            public void onLoginSuccess(AuthResult authResult) {

                sShowing = false;

                if (activity != null) {
                    activity.finish();
                }

                LogUtils.d(TAG, "[phone login success] " + authResult.toJSON());

                // Saving PHONE here lets a later auth() take the refresh path even while
                // is_phone_login is on.
                AuthInfoCache.saveAuthType(ZeusSDK.getInstance().getContext(), AuthType.PHONE);
                // A phone login is treated as a third login, so it is cached as the third result
                // and marks the user id as dependable.
                loginSuccess(authResult, true, false);
                AnalyticsManager.getInstance().customEvent("phone_login_success");
            }

            @Override
            public void onLoginFailed(int code, String msg) {

                sShowing = false;

                AnalyticsManager.getInstance().customEvent("phone_login_failed");

                if (activity != null) {
                    activity.finish();
                }

                LogUtils.e(TAG, "[phone login failed] code=" + code + ",msg=" + msg);
                // Reported as a third-login failure (isChannelLogin false), not as a channel
                // failure.
                loginFailed(code, msg, true, false);
            }
        });
        dialog.show();

        // Set only after show(); the listener callbacks above reset it.
        sShowing = true;
    }

    private static void channelLogin(boolean isBindAccount) {

        LogUtils.d(TAG, "[start channel login] ");
        LoginEvent event = new LoginEvent();
        event.setUserId("");
        event.setEvent("channel_login");
        AnalyticsManager.getInstance().loginEvent(event);

        UserManager.getInstance().channelLogin(new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo info) {

                LogUtils.d(TAG, "[channel login success] " + info);
                LoginEvent event = new LoginEvent();
                event.setUserId(info.getChannelUserId());
                event.setEvent("login_channel_success");
                event.setDetail(info.toString());
                AnalyticsManager.getInstance().loginEvent(event);

                // The channel user id becomes the third key that the SDK's own account is looked
                // up by.
                thirdAuth(info.getChannelUserId(), info.getChannelUserName(), info.getChannelExtraInfo());
            }

            @Override
            public void onLoginFailed(int code, String msg) {

                LogUtils.d(TAG, "[channel login failed] code=" + code + " ,msg=" + msg);

                // Falls back to auto login only if all of these hold: no binding, code 301, an
                // offline game, accountLogin() false, and no login yet. Example: a first launch of
                // an offline game where the channel returns 301 goes to autoAuth, sLogining stays
                // set and sCallback stays pending. Any other failure ends the login as a channel
                // failure.
                if (isBindAccount || code != 301 || !ZeusSDK.getInstance().isOfflineGame() || ZeusSDK.getInstance().accountLogin() || isAuth()) {
                    loginFailed(code, msg, true, true);
                } else {
                    // content stays null if building the JSON throws, and the event is then sent
                    // with no detail.
                    String content = null;
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("code", code);
                        obj.put("msg", msg);
                        content = obj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LoginEvent event = new LoginEvent();
                    event.setUserId("");
                    event.setEvent("login_channel_failed");
                    event.setDetail(content);
                    AnalyticsManager.getInstance().loginEvent(event);
                    autoAuth();
                }
            }
        });
    }

    /**
     * 自动登录
     */
    public static void autoAuth() {

        // For online games this does nothing, leaving sLogining and sCallback as they are.
        if (ZeusSDK.getInstance().isOfflineGame()) {

            LogUtils.d(TAG, "[start auto login] ");
            LoginEvent loginEvent = new LoginEvent();
            loginEvent.setUserId("");
            loginEvent.setEvent("auto_login");
            AnalyticsManager.getInstance().loginEvent(loginEvent);

            sLogining = true;
            UserAuth.autoAuth(ZeusSDK.getInstance().getContext(), new Callback<AuthResult>() {

                @Override
                public void onSuccess(AuthResult authResult) {
                    LogUtils.d(TAG, "[auto login success] " + authResult.toJSON());
                    // Auto results are cached separately from third results and mark the user id
                    // as not dependable.
                    loginSuccess(authResult, false, false);
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.e(TAG, "[auto login failed] code=" + code + ",msg=" + msg);
                    loginFailed(code, msg, false, false);
                }
            });
        }
    }

    private static void thirdAuth(String thirdKey, String nickName, String extension) {

        LogUtils.d(TAG, "[start third login] ");
        LoginEvent event = new LoginEvent();
        event.setUserId(thirdKey);
        event.setEvent("third_login");
        AnalyticsManager.getInstance().loginEvent(event);

        // thirdKey, nickName and extension are passed on as given; success and failure are both
        // treated as third-auth outcomes.
        UserAuth.thirdAuth(ZeusSDK.getInstance().getContext(), thirdKey, nickName, extension, new Callback<AuthResult>() {

            @Override
            public void onSuccess(AuthResult authResult) {
                LogUtils.d(TAG, "[third login success] " + authResult.toJSON());
                loginSuccess(authResult, true, false);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.e(TAG, "[third login failed] code=" + code + ",msg=" + msg);
                loginFailed(code, msg, true, false);
            }
        });
    }

    private static void loginSuccess(AuthResult authResult, boolean isThirdAuth, boolean isRefreshToken) {

        // The flags and token are set before the callbacks and post-login services run, so code
        // reached from them already sees isAuth() true and the new token.
        sAuth = true;
        sLogining = false;
        sDependableUserId = isThirdAuth;
        sToken = authResult.getToken();

        if (isThirdAuth) {
            AuthInfoCache.saveThirdAuthResult(ZeusSDK.getInstance().getContext(), authResult);
        } else {
            AuthInfoCache.saveAutoAuthResult(ZeusSDK.getInstance().getContext(), authResult);
        }

        authSuccess();

        UserInfo userInfo = new UserInfo();
        // The caller's user id is the extend info's app user id when present, otherwise the
        // result's user id. The name is the nickname, or the user name when the nickname is empty.
        if (authResult.getExtendInfo() != null) {
            userInfo.setUserId(String.valueOf(authResult.getExtendInfo().getAppUserId()));
        } else {
            userInfo.setUserId(String.valueOf(authResult.getUserId()));
        }
        String userName = authResult.getNickName();
        if (TextUtils.isEmpty(userName)) {
            userName = authResult.getUserName();
        }
        userInfo.setUserName(userName);
        userInfo.setToken(authResult.getToken());
        userInfo.setDependableUserId(isThirdAuth);

        if (sCallback != null) {
            sCallback.onSuccess(userInfo);
            sCallback = null;
        }

        LoginEvent event = new LoginEvent();
        // The analytics events always use getUserId(), even when the caller was given the app user
        // id.
        event.setUserId(String.valueOf(authResult.getUserId()));
        // The event name is chosen in this order: refresh first, then third, then auto. Example: a
        // token refresh passes true and true and logs "refresh_token_success".
        event.setEvent(isRefreshToken?"refresh_token_success":(isThirdAuth ? "third_login_success" : "auto_login_success"));
        AnalyticsManager.getInstance().loginEvent(event);

        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setUserId(String.valueOf(authResult.getUserId()));
        loginEvent.setEvent("login_success");
        loginEvent.setDetail(authResult.toJSON());
        AnalyticsManager.getInstance().loginEvent(loginEvent);
    }

    private static void loginFailed(int code, String msg, boolean isThirdAuth, boolean isChannelLogin) {

        sAuth = false;
        sLogining = false;

        authFailed();

        if (sCallback != null) {
            // The caller always gets code 201, with the original code and message put into the
            // text. Example: code 301 with msg "x" becomes onFailed(201, "code=301,msg=x").
            sCallback.onFailed(201, "code=" + code + ",msg=" + msg);
            sCallback = null;
        }

        String content = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("msg", msg);
            content = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginEvent event = new LoginEvent();
        event.setUserId("");
        // A channel failure wins over third and auto; the JSON detail is attached only to the
        // following "login_failed" event.
        event.setEvent(isChannelLogin ? "login_channel_failed" : (isThirdAuth ? "third_login_failed" : "auto_login_failed"));
        AnalyticsManager.getInstance().loginEvent(event);

        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setUserId("");
        loginEvent.setEvent("login_failed");
        loginEvent.setDetail(content);
        AnalyticsManager.getInstance().loginEvent(loginEvent);
    }

    /**
     * 获取登录参数
     *
     * @return
     */
    public static AuthParams getAuthParams() {
        // The static getters below delegate to AuthInfoCache; only getToken also checks the
        // in-memory token.
        return AuthInfoCache.getAuthParams();
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static AuthResult getAuthResult() {
        return AuthInfoCache.getAuthResult();
    }

    /**
     * 获取Token
     *
     * @param context
     * @return
     */
    public static String getToken(Context context) {
        // Prefers the token from this process's last successful login and otherwise asks UserAuth,
        // for example after a restart before any login.
        return !TextUtils.isEmpty(sToken) ? sToken : UserAuth.getToken(context);
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @return
     */
    public static AuthResult getUserInfo(Context context) {
        return AuthInfoCache.getUserInfo(context);
    }

    /**
     * 获取自动登录信息
     *
     * @param context
     * @return
     */
    public static AuthResult getAutoAuthResult(Context context) {
        return AuthInfoCache.getAutoAuthResult(context);
    }

    /**
     * 获取三方登录信息
     *
     * @param context
     * @return
     */
    public static AuthResult getThirdAuthResult(Context context) {
        return AuthInfoCache.getThirdAuthResult(context);
    }

    /**
     * 获取用户ID
     *
     * @param context
     * @return
     */
    public static long getUserId(Context context) {
        return AuthInfoCache.getUserId(context);
    }

    /**
     * 获取用户ID
     *
     * @param context
     * @return
     */
    public static long getAppUserId(Context context) {
        return AuthInfoCache.getAppUserId(context);
    }

    /**
     * 获取渠道用户ID
     *
     * @param context
     * @return
     */
    public static String getChannelUserId(Context context) {
        return AuthInfoCache.getChannelUserId(context);
    }

    /**
     * 获取用户名
     *
     * @param context
     * @return
     */
    public static String getUserName(Context context) {
        return AuthInfoCache.getUserName(context);
    }

    /**
     * Runs after every successful login: it notifies the service container, starts the location,
     * device and portrait helpers, loads product ids and raises event 2. It then requests
     * permissions and decides on real-name certification only after that request ends.
     */
    private static void authSuccess() {

        ServiceController.getInstance().onAuthSuccess();

        LocationHelper.start();

        DeviceHelper.start();

        PortraitHelper.loadUserPortrait();

        PayManager.getInstance().loadProductIdInfo();

        ZeusEventManager.getInstance().onEvent(2, "auth success");

        ZeusSDK.getInstance().requestPermission(ZeusPlatform.getInstance().getActivity(), new PermissionManager.OnRequestPermissionListener() {

            @Override
            public void onRequestEnd() {

                // The switch defaults to true when the storage key is absent.
                boolean realNameCertificationSwitch = true;
                if (ZeusStorageManager.getInstance().containsKey("real_name_certification_switch")) {
                    realNameCertificationSwitch = ZeusStorageManager.getInstance().getBoolean("real_name_certification_switch");
                }

                // Certification is shown when the switch is on or isYunbu() is false, and
                // auto-show has not been closed.
                if ((realNameCertificationSwitch || !ZeusSDK.getInstance().isYunbu()) && !RealNameCertificationManager.isCloseAutoShowRealNameCertification()) {
                    UserManager.getInstance().realNameCertification(new OnRealNameCertificationListener() {
                        @Override
                        public void onCertificationSuccess(int age) {
                            // Both certification outcomes run the same update check, notification,
                            // indulgence verify and online report.
                            UpdateManager.checkUpdate(ZeusPlatform.getInstance().getActivity());
                            NotificationMessageManager.showNotificationMessage(ZeusPlatform.getInstance().getActivity());
                            IndulgenceManager.startIndulgenceVerify();

                            IndulgenceManager.gameOnlineReport();
                        }

                        @Override
                        public void onCertificationFailed(int code) {
                            UpdateManager.checkUpdate(ZeusPlatform.getInstance().getActivity());
                            NotificationMessageManager.showNotificationMessage(ZeusPlatform.getInstance().getActivity());
                            IndulgenceManager.startIndulgenceVerify();

                            IndulgenceManager.gameOnlineReport();
                        }
                    });
                } else {
                    // Without certification, the same steps run except gameOnlineReport.
                    UpdateManager.checkUpdate(ZeusPlatform.getInstance().getActivity());
                    NotificationMessageManager.showNotificationMessage(ZeusPlatform.getInstance().getActivity());
                    IndulgenceManager.startIndulgenceVerify();
                }
            }
        });

    }

    /**
     * A failed login still starts the indulgence check, but none of the other post-login services.
     */
    private static void authFailed() {
        IndulgenceManager.startIndulgenceVerify();
    }
}
