/*
 * Fallback IUserService used when no channel user plugin is configured. Through isSupportMethod it
 * declares only real-name checks, anti-addiction and exit. It answers login with code 301, routes
 * real-name certification to RealNameCertificationManager and shows the SDK exit dialog. The other
 * feature calls either only log or report -1 to their listener, and init, destroy and the
 * reporting calls only log.
 */
package com.zeus.user.impl.ifc;

import android.app.Activity;
import android.content.Context;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.common.exit.ExitGame;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.realname.impl.core.RealNameCertificationManager;
import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;

/**
 * 未配置渠道用户插件时的默认实现（基础包）：
 * 不支持渠道登录（返回 301，单机游戏转自动登录），使用 SDK 自身的实名认证、防沉迷与退出框。
 */
public class DefaultUserService implements IUserService {

    private static final String TAG = DefaultUserService.class.getName();

    /** 渠道不支持登录，单机游戏会转为自动登录 */
    public static final int CODE_LOGIN_NOT_SUPPORT = 301;

    @Override
    public void init(Context context) {
        LogUtils.d(TAG, "[default user service init] " + context);
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG, "[default user service destroy] ");
    }

    /**
     * Exact, case-sensitive match on the name. Any other name, including null, returns false.
     */
    @Override
    public boolean isSupportMethod(String name) {
        // 基础包支持：自实名认证、防沉迷、SDK 退出框；不支持渠道登录(userAuth)
        return "realNameCertification".equals(name)
                || "selfRealNameCertification".equals(name)
                || "openIndulgence".equals(name)
                || "exit".equals(name);
    }

    @Override
    public void login(OnChannelLoginListener listener) {
        LogUtils.d(TAG, "[login] channel login is not supported by the base package");
        if (listener != null) {
            listener.onLoginFailed(CODE_LOGIN_NOT_SUPPORT, "channel login is not supported.");
        }
    }

    @Override
    public void submitPlayerInfo(ExtraPlayerInfo playerInfo) {
        LogUtils.d(TAG, "[submitPlayerInfo] no channel to submit to: " + playerInfo);
    }

    @Override
    public void exit() {
        // With no current activity, nothing is shown.
        Activity activity = ZeusPlatform.getInstance().getActivity();
        LogUtils.d(TAG, "[exit] show sdk exit dialog " + activity);
        if (activity != null) {
            new ExitGame(activity).exit(activity);
        }
    }

    @Override
    public void gameForum() {
        LogUtils.w(TAG, "[gameForum] not supported by the base package");
    }

    /**
     * Reports -1 right away. gameForum and leisureGameSubject take no callback and only log.
     */
    @Override
    public void gameRecommend(OnGameRecommendCallback callback) {
        LogUtils.w(TAG, "[gameRecommend] not supported by the base package");
        if (callback != null) {
            callback.onFailed(-1, "game recommend is not supported.");
        }
    }

    @Override
    public void leisureGameSubject() {
        LogUtils.w(TAG, "[leisureGameSubject] not supported by the base package");
    }

    @Override
    public void realNameCertification(final OnChannelRealNameCertificationListener listener) {
        // 基础包使用 SDK 自身的实名认证
        RealNameCertificationManager.realNameCertification(new OnRealNameCertificationListener() {
            @Override
            public void onCertificationSuccess(int age) {
                if (listener != null) {
                    // The age is forwarded unchanged.
                    listener.onCertificationSuccess(age);
                }
            }

            @Override
            public void onCertificationFailed(int code) {
                if (listener != null) {
                    listener.onCertificationFailed();
                }
            }
        }, false);
    }

    @Override
    public void reportGameState(int state) {
        // The state is only logged, since there is no channel to report to.
        LogUtils.d(TAG, "[reportGameState] no channel to report to: " + state);
    }

    @Override
    public void sendGameInfo(int pid, String rid) {
        LogUtils.d(TAG, "[sendGameInfo] no channel to send to: pid=" + pid + ",rid=" + rid);
    }

    @Override
    public void giveGold(String aid, int num, OnGiveGoldListener listener) {
        LogUtils.w(TAG, "[giveGold] not supported by the base package");
        if (listener != null) {
            listener.onFailed(-1, "give gold is not supported.");
        }
    }

    @Override
    public void queryGold(String aid, String openId, OnQueryGoldListener listener) {
        LogUtils.w(TAG, "[queryGold] not supported by the base package");
        if (listener != null) {
            listener.onFailed(-1, "query gold is not supported.");
        }
    }
}
