/*
 * Central singleton that holds the application Context and posts work either to the main thread or
 * to a background handler thread. It answers queries by delegating to the configuration, auth,
 * real-name, privacy, portrait, location and analytics helpers and to the shared cache. init must
 * run before any getter that passes mContext, since those getters receive null until then. Apart
 * from the Context and the main-thread Handler, nothing is kept here; each getter reads its source
 * on every call.
 */
package com.zeus.core.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.AnalyticsInfo;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.collect.location.LocationHelper;
import com.zeus.core.impl.common.collect.location.LocationInfo;
import com.zeus.core.impl.common.config.DefaultParamsManager;
import com.zeus.core.impl.common.portrait.PortraitHelper;
import com.zeus.core.impl.common.thread.ZeusHandlerThreadManager;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.policy.impl.core.PrivacyPolicyManager;
import com.zeus.realname.impl.core.RealNameCertificationManager;

/**
 * SDK 核心入口：上下文、线程调度，以及各管理器所持有数据的统一获取
 */
public class ZeusSDK {

    private static final String TAG = ZeusSDK.class.getName();
    private static final String SDK_VERSION_NAME = "v3.0.0";
    /**
     * Cache key for the first launch time; a missing entry reads as 0, which saveFirstLaunchedTime
     * treats as not yet recorded.
     */
    private static final String FIRST_LAUNCHED_TIME_KEY = "core_first_launched_time";
    //防沉迷模块记录每日游戏时长的缓存key前缀（IndulgenceManager）
    private static final String INDULGENCE_PLAY_TIME = "Indulgence_Play_Time_";

    private static volatile ZeusSDK sInstance;

    private Context mContext;
    /**
     * Bound to the main Looper when the singleton is built, so posts from any thread run on the UI
     * thread; destroy clears its queue.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ZeusSDK() {
    }

    public static ZeusSDK getInstance() {
        if (sInstance == null) {
            synchronized (ZeusSDK.class) {
                if (sInstance == null) {
                    sInstance = new ZeusSDK();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        LogUtils.i(TAG, "[zeus sdk init] " + SDK_VERSION_NAME);
        // Prefers the application Context, so this long-lived singleton does not hold on to an
        // Activity; it falls back to the given Context when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void destroy() {
        LogUtils.d(TAG, "[zeus sdk destroy] ");
        // A null token removes every pending callback and message posted through runOnMainThread,
        // including delayed ones; work posted to the background thread is not touched.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 记录首次启动时间
     */
    public void saveFirstLaunchedTime() {
        // Writes only when the stored value is 0 or below, so the first recorded time is kept
        // across later calls; a missing key reads as 0 through ZeusCache.
        if (ZeusCache.getInstance().getLong(FIRST_LAUNCHED_TIME_KEY) <= 0) {
            ZeusCache.getInstance().saveLong(FIRST_LAUNCHED_TIME_KEY, DateUtils.getStandardTime());
        }
    }

    /****************************************线程**********************************************/
    public void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public void runOnMainThread(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 在后台工作线程执行
     */
    public void post(Runnable runnable) {
        // Runs with zero delay on the background handler thread, the same as calling
        // post(runnable, 0).
        ZeusHandlerThreadManager.getInstance().post(runnable, 0);
    }

    public void post(Runnable runnable, long delayMillis) {
        ZeusHandlerThreadManager.getInstance().post(runnable, delayMillis);
    }

    /****************************************配置参数**********************************************/
    public String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    /**
     * The configuration getters below read DefaultParamsManager on every call; of these, only
     * isOfflineGame and the two version getters depend on mContext.
     */
    public String getAppKey() {
        return DefaultParamsManager.getAppKey();
    }

    public int getAppId() {
        return DefaultParamsManager.getAppId();
    }

    public int getChannelId() {
        return DefaultParamsManager.getChannelId();
    }

    public String getChannelName() {
        return DefaultParamsManager.getChannelName();
    }

    public String getPayPlatform() {
        return DefaultParamsManager.getPayPlatform();
    }

    public String getGameName() {
        return DefaultParamsManager.getGameName();
    }

    public String getGamePublisher() {
        return DefaultParamsManager.getGamePublisher();
    }

    public String getNotifyUrl() {
        return DefaultParamsManager.getNotifyUrl();
    }

    public String getUserProtocolUrl() {
        return DefaultParamsManager.getUserProtocolUrl();
    }

    public String getPrivacyPolicyUrl() {
        return DefaultParamsManager.getPrivacyPolicyUrl();
    }

    public String getChildUserProtocolUrl() {
        return DefaultParamsManager.getChildUserProtocolUrl();
    }

    public String getChildPrivacyPolicyUrl() {
        return DefaultParamsManager.getChildPrivacyPolicyUrl();
    }

    public String getCompanyName() {
        return DefaultParamsManager.getCompanyName();
    }

    public boolean isTestEnv() {
        return DefaultParamsManager.isTestEnv();
    }

    public boolean isNeedPackage() {
        return DefaultParamsManager.isNeedPackage();
    }

    public boolean isYunbu() {
        return DefaultParamsManager.isYunbu();
    }

    public boolean accountLogin() {
        return DefaultParamsManager.accountLogin();
    }

    public boolean isOfflineGame() {
        return DefaultParamsManager.isOfflineGame(mContext);
    }

    public int getAppVersionCode() {
        return AppUtils.getAppVersionCode(mContext);
    }

    public String getAppVersionName() {
        return AppUtils.getAppVersionName(mContext);
    }

    /****************************************用户状态**********************************************/
    public long getUserId() {
        // The auth getters pass mContext along, so calls made before init pass null.
        return AuthManager.getUserId(mContext);
    }

    public String getUserName() {
        return AuthManager.getUserName(mContext);
    }

    public boolean isRealNameCertification() {
        return RealNameCertificationManager.isRealNameCertification();
    }

    public int getPlayerAge() {
        return RealNameCertificationManager.getPlayerAge();
    }

    public boolean isAgreePrivacyPolicy() {
        return PrivacyPolicyManager.isAgree();
    }

    public void requestPermission(Activity activity, PermissionManager.OnRequestPermissionListener listener) {
        PermissionManager.requestPermission(activity, listener);
    }

    /**
     * 玩家分层（用户画像）
     */
    public String getUserList() {
        return PortraitHelper.getUserList();
    }

    /**
     * 城市编码（IP定位）
     */
    public String getCityCode() {
        LocationInfo locationInfo = LocationHelper.getLocationInfo();
        // Returns null, not an empty code, when no location has been resolved yet.
        return locationInfo != null ? locationInfo.getCode() : null;
    }

    /**
     * 累计付费金额（分），取自统计模块记录
     */
    public int getPayAmount() {
        AnalyticsInfo info = AnalyticsManager.getInstance().getAnalyticsInfo();
        // Returns 0 when the analytics module has no info object.
        return info != null ? info.getTotalRechargeMoney() : 0;
    }

    /**
     * 今日游戏时长（毫秒），取自防沉迷模块的计时缓存
     */
    public long getPlayDuration() {
        String idCard = RealNameCertificationManager.getIdCard();
        // TextUtils.isEmpty also covers null, so a missing ID card becomes an empty string and the
        // key ends at the date.
        if (TextUtils.isEmpty(idCard)) {
            idCard = "";
        }
        String today = DateUtils.getDateStringOfYearMonthDay(DateUtils.getCurrentTimeMillis());
        // The key is the prefix, then today's date string, then the ID card; this layout must
        // match the one the anti-addiction module writes, or the result is 0, the same as for a
        // day with no entry.
        return ZeusCache.getInstance().getLong(INDULGENCE_PLAY_TIME + today + idCard);
    }
}
