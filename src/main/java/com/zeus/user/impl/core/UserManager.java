/*
 * Routes account actions from the game to a channel user-service plugin, falling back to
 * DefaultUserService when none is registered. The plugin is looked up once, when the singleton is
 * built. Most calls hop to the main thread through ZeusSDK.runOnMainThread before reaching the
 * plugin, while giveGold and queryGold run on the caller's thread. channelLogin stores the
 * caller's listener in mOnChannelLoginListener and arms a 60-second timeout on a main-looper
 * Handler. The first of the plugin result or the timeout delivers to that listener and clears it.
 * Real-name certification checks RealNameCertificationManager's stored state before asking the
 * plugin.
 */
package com.zeus.user.impl.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.realname.impl.core.RealNameCertificationManager;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.ifc.DefaultUserService;
import com.zeus.user.impl.ifc.IUserService;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelRealNameCertificationListener;
import com.zeus.user.impl.ifc.OnGameRecommendCallback;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

/**
 * @desc: 渠道账号服务 Manager
 */
public class UserManager {

    private static final String TAG = UserManager.class.getName();

    /** 等待登录超时*/
    private static final int WAIT_LOGIN_TIME_OUT = 888777;

    /**
     * Published through double-checked locking in getInstance; volatile so another thread never
     * sees a partly constructed instance.
     */
    private static volatile UserManager sInstance;
    private static final Object LOCK = new Object();

    /**
     * Assigned only in the constructor: the registered plugin when it implements IUserService,
     * otherwise DefaultUserService.
     */
    private IUserService mUserService;
    /**
     * Listener of the login in progress, shared between the plugin callbacks and the timeout
     * Handler; each path clears it after delivering, so only the first of result or timeout
     * reaches it. A second channelLogin before the first finishes replaces it.
     */
    private OnChannelLoginListener mOnChannelLoginListener;

    /**
     * Bound to the main looper, so the timeout in handleMessage always runs on the main thread.
     */
    private final Handler mHandler;

    private UserManager() {
        // 实例化渠道用户服务插件
        IService iService = ServiceController.getInstance().getService("user_service");
        LogUtils.d(TAG, "[user init] " + iService);

        // A service of any other type registered under "user_service" is ignored in favour of the
        // default implementation.
        if (iService instanceof IUserService) {
            mUserService = (IUserService) iService;
        }

        // 未定义默认实现策略
        if (mUserService == null) {
            mUserService = new DefaultUserService();
        }

        // 超时任务
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WAIT_LOGIN_TIME_OUT:
                        if (null != mOnChannelLoginListener) {
                            // Code -1 marks the timeout; clearing the field afterwards turns a
                            // late plugin result into a no-op for this listener.
                            mOnChannelLoginListener.onLoginFailed(-1, "渠道账号登录超时");
                            mOnChannelLoginListener = null;
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    public static UserManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new UserManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Capability query passed to the plugin by method name; needChannelAuth and
     * realNameCertification rely on names such as "userAuth", "realNameCertification" and
     * "selfRealNameCertification".
     */
    public boolean isSupportMethod(String name) {
        return mUserService != null && mUserService.isSupportMethod(name);
    }

    /**
     * True only outside isNeedPackage mode, and only when the pay platform is one of the listed
     * channels, or the plugin supports "userAuth" and extra auth is configured. For example "vivo"
     * gives true, while an unlisted platform without "userAuth" support gives false.
     */
    public boolean needChannelAuth() {
        boolean result = false;
        if (!DefaultParamsManager.isNeedPackage()) {
            // 配置需要渠道登录渠道为
            String payPlatform = DefaultParamsManager.getPayPlatform();
            if ("oppo".equals(payPlatform)
                    || "opposerving".equals(payPlatform)
                    || "huawei".equals(payPlatform)
                    || "vivo".equals(payPlatform)
                    || "vivoserving".equals(payPlatform)
                    || "vivoonline".equals(payPlatform)
                    || "xiaomi".equals(payPlatform)
                    || "samsung".equals(payPlatform)) {
                result = true;
            } else if (isSupportMethod("userAuth") && DefaultParamsManager.isNeedExtraAuth()) {
                // 兼容单机游戏需要渠道登录及json配置了需要渠道登录功能
                result = true;
            }
        }
        return result;
    }

    /**
     * Fails at once with 302 when the network is down, before any timeout is armed. Otherwise it
     * schedules the work through runOnMainThread with a 2000 argument, and only inside that
     * runnable arms the timeout and calls the plugin.
     */
    public void channelLogin(final OnChannelLoginListener listener) {
        if (mUserService != null) {
            Context context = ZeusSDK.getInstance().getContext();
            if (!NetworkUtils.isNetworkAvailable(context)) {
                if (null != listener) {
                    listener.onLoginFailed(302, "the network is unavailable.");
                }
                return;
            }

            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(mHandler != null) {
                        // 60 * 1000L = 60 000 ms; if neither plugin callback arrives within that
                        // time, the Handler fails the listener with -1.
                        mHandler.sendEmptyMessageDelayed(WAIT_LOGIN_TIME_OUT, 60 * 1000L);
                    }

                    if (null != mUserService) {
                        // Stored before login is called, so a plugin that answers synchronously
                        // still finds the listener.
                        mOnChannelLoginListener = listener;
                        mUserService.login(new OnChannelLoginListener() {
                            @Override
                            public void onLoginSuccess(final ChannelUserInfo channelUserInfo) {
                                LogUtils.d(TAG, "[channel login onLoginSuccess] " + channelUserInfo);

                                if(mHandler != null) {
                                    // Passing null removes every pending message and callback on
                                    // this Handler, which cancels the timeout; the Handler is used
                                    // for nothing else in this class.
                                    mHandler.removeCallbacksAndMessages(null);
                                }

                                if (null != mOnChannelLoginListener) {
                                    mOnChannelLoginListener.onLoginSuccess(channelUserInfo);
                                    mOnChannelLoginListener = null;
                                }
                            }

                            @Override
                            public void onLoginFailed(final int code, final String msg) {
                                LogUtils.e(TAG, "[channel login onLoginFailed] code=" + code + " ,msg=" + msg);

                                if(mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                }

                                if (null != mOnChannelLoginListener) {
                                    mOnChannelLoginListener.onLoginFailed(code, msg);
                                    mOnChannelLoginListener = null;
                                }
                            }
                        });
                    }
                }
            }, 2000);
        } else {
            if (null != listener) {
                listener.onLoginFailed(302, "channel plugin is null..");
            }
        }
    }

    /**
     * Same condition bindAccount checks before authenticating.
     */
    public boolean isSupportBindAccount() {
        return ZeusSDK.getInstance().isOfflineGame() && needChannelAuth();
    }

    /**
     * Only offline games that need channel auth reach AuthManager.auth(true, ...). Every other
     * case, and any auth failure, reaches the listener as 303, with the auth code and message
     * folded into the text: auth failure 500 "x" becomes 303 "code=500 ,msg=x".
     */
    public void bindAccount(Activity activity, final OnLoginListener listener) {
        if (ZeusSDK.getInstance().isOfflineGame() && needChannelAuth()) {
            AuthManager.auth(true, new Callback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    if (null != listener) {
                        listener.onLoginSuccess(userInfo);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (null != listener) {
                        listener.onLoginFailed(303, "code=" + code + " ,msg=" + msg);
                    }
                }
            });
        } else {
            if (null != listener) {
                listener.onLoginFailed(303, "don't support bind account.");
            }
        }
    }

    /**
     * Like exit, gameForum, gameRecommend, leisureGameSubject, reportGameState and sendGameInfo
     * below, this only moves to the main thread and forwards to the plugin; any callback goes
     * straight to the plugin.
     */
    public void submitPlayerInfo(final ExtraPlayerInfo playerInfo) {
        LogUtils.d(TAG, "[submitPlayerInfo] " + playerInfo);

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUserService != null) {
                    mUserService.submitPlayerInfo(playerInfo);
                }
            }
        });
    }

    public void exit() {
        LogUtils.d(TAG, "[exit] ");

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUserService != null) {
                    mUserService.exit();
                }
            }
        });
    }

    public void gameForum() {
        LogUtils.d(TAG, "[gameForum] ");

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUserService != null) {
                    mUserService.gameForum();
                }
            }
        });
    }

    public void gameRecommend(final OnGameRecommendCallback callback) {
        LogUtils.d(TAG, "[gameRecommend] ");

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUserService != null) {
                    mUserService.gameRecommend(callback);
                }
            }
        });
    }

    public void leisureGameSubject() {
        LogUtils.d(TAG, "[leisureGameSubject] ");

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUserService != null) {
                    mUserService.leisureGameSubject();
                }
            }
        });
    }

    /**
     * Reflects only the plugin's capability, not whether the player is already certified.
     */
    public boolean isSupportRealNameCertification() {
        boolean result = isSupportMethod("realNameCertification");
        LogUtils.d(TAG, "[isSupportRealNameCertification] " + result);
        return result;
    }

    /**
     * Checks run in order on the main thread. A stored certification answers at once with the
     * stored age. Then a missing service gives -1, and no "realNameCertification" support gives
     * -2. With "selfRealNameCertification" support the work goes to RealNameCertificationManager;
     * only otherwise is the channel plugin asked.
     */
    public void realNameCertification(final OnRealNameCertificationListener listener) {
        LogUtils.d(TAG, "[realNameCertification] ");

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (RealNameCertificationManager.isRealNameCertification()) {
                    int age = RealNameCertificationManager.getPlayerAge();
                    if (null != listener) {
                        listener.onCertificationSuccess(age);
                    }
                } else if (mUserService == null) {
                    if (null != listener) {
                        listener.onCertificationFailed(-1);
                    }
                } else if (!isSupportMethod("realNameCertification")) {
                    if (null != listener) {
                        listener.onCertificationFailed(-2);
                    }
                } else if (isSupportMethod("selfRealNameCertification")) {
                    // 是否自实名认证
                    RealNameCertificationManager.realNameCertification(listener, false);
                } else {
                    // 渠道实名认证
                    AnalyticsManager.getInstance().customEvent("real_name_certification_show");
                    // The "real_name_certification_show" event is sent just before the plugin is
                    // asked; the success or failure event follows in its callbacks.
                    mUserService.realNameCertification(new OnChannelRealNameCertificationListener() {
                        @Override
                        public void onCertificationSuccess(int age) {
                            // Stored so that the next call is answered from
                            // RealNameCertificationManager without asking the plugin again.
                            RealNameCertificationManager.setRealNameCertification(true);
                            RealNameCertificationManager.setPlayerAge(age);

                            AnalyticsManager.getInstance().customEvent("real_name_certification_success");
                            // The plugin may call back on any thread, so the toast and the
                            // listener are posted to the main thread.
                            ZeusSDK.getInstance().runOnMainThread(new Runnable(){
                                @Override
                                public void run() {
                                    Toast.makeText(ZeusSDK.getInstance().getContext(), "实名认证成功", Toast.LENGTH_SHORT).show();
                                    if (null != listener) {
                                        listener.onCertificationSuccess(age);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCertificationFailed() {
                            AnalyticsManager.getInstance().customEvent("real_name_certification_failed");
                            ZeusSDK.getInstance().runOnMainThread(new Runnable(){
                                @Override
                                public void run() {
                                    Toast.makeText(ZeusSDK.getInstance().getContext(), "实名认证失败", Toast.LENGTH_SHORT).show();
                                    if (null != listener) {
                                        // A channel failure uses -1, the same code as a missing
                                        // service.
                                        listener.onCertificationFailed(-1);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    public void reportGameState(final int state) {
        LogUtils.d(TAG, "[reportGameState] " + state);
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUserService != null) {
                    mUserService.reportGameState(state);
                }
            }
        });
    }

    public void sendGameInfo(final int pid, final String rid) {
        LogUtils.d(TAG, "[sendGameInfo] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUserService != null) {
                    mUserService.sendGameInfo(pid, rid);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread; ActivitiesManager.giveGold calls it from the main thread after
     * validating aid and num.
     */
    public void giveGold(final String aid, final int num, final OnGiveGoldListener listener) {
        if (mUserService != null) {
            mUserService.giveGold(aid, num, listener);
        } else {
            if (null != listener) {
                listener.onFailed(-2, "[give gold failed] channel plugin is null");
            }
        }
    }

    /**
     * Same pattern as giveGold, with -2 reporting a missing plugin.
     */
    public void queryGold(final String aid, final String openId, final OnQueryGoldListener listener) {
        if (mUserService != null) {
            mUserService.queryGold(aid, openId, listener);
        } else {
            if (null != listener) {
                listener.onFailed(-2, "[query gold failed] channel plugin is null");
            }
        }
    }
}
