/*
 * Hands the current user to an OnLoginListener in one of two ways. With no session, it runs
 * AuthManager.auth and delivers that result through runOnMainThread. With a session, it builds a
 * UserInfo from the stored AuthResult and calls the listener directly on the caller's thread.
 */
package com.zeus.user.impl.core.login;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.auth.info.AuthResult;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;

public class UserLoginManager {

    private final static String TAG = UserLoginManager.class.getName();

    public static void login(final OnLoginListener listener) {
        LogUtils.d(TAG, "[call login] " + listener);
        // Auth is rerun when the auth flag is off or no AuthResult is stored. Both success and
        // failure are relayed to the listener on the main thread.
        if (!AuthManager.isAuth() || AuthManager.getAuthResult() == null) {
            AuthManager.auth(false, new Callback<UserInfo>() {
                @Override
                public void onSuccess(final UserInfo info) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d(TAG, "[return login success] " + info);
                            if (listener != null) {
                                listener.onLoginSuccess(info);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e(TAG, "[return login failed] code=" + code + ",msg=" + msg);
                            if (listener != null) {
                                listener.onLoginFailed(code, msg);
                            }
                        }
                    });
                }
            });
        } else {
            // Non-null here, because the condition above sent any null result to the auth path.
            AuthResult authResult = AuthManager.getAuthResult();

            UserInfo userInfo = new UserInfo();
            String userName = authResult.getNickName();
            // The nickname is preferred; userName is used when the nickname is null or empty.
            if (TextUtils.isEmpty(userName)) {
                userName = authResult.getUserName();
            }
            userInfo.setUserName(userName);
            // With extend info present, its app user id becomes the user id; otherwise the
            // top-level userId is used. Both are turned into text with String.valueOf.
            if (authResult.getExtendInfo() != null) {
                userInfo.setUserId(String.valueOf(authResult.getExtendInfo().getAppUserId()));
            } else {
                userInfo.setUserId(String.valueOf(authResult.getUserId()));
            }
            userInfo.setToken(authResult.getToken());
            // Copies AuthManager's flag for whether the user id is dependable, so callers can tell
            // what kind of id they received.
            userInfo.setDependableUserId(AuthManager.isDependableUserId());

            LogUtils.d(TAG, "[return login success] " + userInfo);
            if (listener != null) {
                listener.onLoginSuccess(userInfo);
            }
        }
    }
}
