/*
 * Singleton hub that sends analytics calls to every registered analytics service and also keeps a
 * local per-user and per-day record. init must run first. It builds the database manager and trace
 * id generator, loads default params, collects the analytics services from the service container
 * with one channel moved to the front, initialises each service, then books a launch. Almost every
 * public event method checks its arguments on the calling thread, then hands ZeusSDK post a
 * Runnable that updates the stored UserInfoModel, EveryDayInfoModel or LevelModel as needed and
 * forwards the event to each service in list order. Level start, fail, give-up and finish share a
 * per-level state kept in the database, and getAnalyticsInfo reads the stored records back
 * synchronously into an AnalyticsInfo snapshot.
 */
package com.zeus.analytics.impl.core;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.analytics.api.entity.PropsInfo;
import com.zeus.analytics.impl.core.database.AnalyticsDbManager;
import com.zeus.analytics.impl.core.database.model.EveryDayInfoModel;
import com.zeus.analytics.impl.core.database.model.LevelModel;
import com.zeus.analytics.impl.core.database.model.UserInfoModel;
import com.zeus.analytics.impl.core.traceid.DefaultTraceIdGenerator;
import com.zeus.analytics.impl.core.traceid.ITraceIdGenerator;
import com.zeus.analytics.impl.core.utils.AnalyticsParamsUtils;
import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.AnalyticsInfo;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.core.impl.error.ZeusErrorManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.core.impl.utils.StringUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.impl.core.RealNameCertificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Access goes through getInstance. The private constructor only creates the empty service list, so
 * the database manager and trace id generator stay null until init runs.
 */
public class AnalyticsManager {

    /**
     * Key under which ServiceController holds the analytics services; init asks the container for
     * the list stored under it.
     */
    public static final String ANALYTICS_SERVICE = "analytics_service";
    /**
     * Name handed to AnalyticsParamsUtils.loadParams during init.
     */
    private static final String ZEUS_ANALYTICS_PARAMS = "zeus_analytics_default_params";
    private static final String TAG = AnalyticsManager.class.getName();
    /**
     * Event-type strings passed as the first argument of downloadEvent by callDownloadEvent,
     * startDownloadEvent and downloadEventFinish, in that order.
     */
    private static final String CALL_DOWNLOAD = "call_download";
    private static final String START_DOWNLOAD = "start_download";
    private static final String DOWNLOAD_FINISH = "download_finish";

    /**
     * Monitor for the second, locked check in getInstance.
     */
    private static final Object LOCK = new Object();
    /**
     * volatile, so a thread that sees a non-null reference outside the lock also sees a fully
     * constructed object.
     */
    private static volatile AnalyticsManager sInstance;
    /**
     * Services in dispatch order. Every posted Runnable reads this list at the time it runs, and
     * only the first successful init fills it.
     */
    private List<IAnalyticsService> mServiceList;
    private Context mContext;
    /**
     * Null until init. Every write path tests it first, so a Runnable that runs before init stores
     * nothing.
     */
    private AnalyticsDbManager mDbManager;
    /**
     * Written inside the Runnable posted by initInfo. It is true only when the stored version code
     * is older than the running one.
     */
    private boolean mIsUpgrade;
    /**
     * Lets the setup in init run once. It is set after services are initialised and the launch
     * work has been posted; destroy leaves it as it is.
     */
    private boolean mInit;
    /**
     * Source of the trace id in each AnalyticsInfo. Before init it is null, and getAnalyticsInfo
     * then uses an empty trace id.
     */
    private ITraceIdGenerator mTraceIdGenerator;

    private AnalyticsManager() {
        mServiceList = new ArrayList<>();
    }

    /**
     * Double-checked locking: the unlocked check avoids taking LOCK on every call, and the locked
     * check stops two threads that both saw null from creating two instances.
     */
    public static AnalyticsManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AnalyticsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Setup is guarded by mInit, so a second call only replaces mContext and logs a warning. The
     * order matters: the database manager must exist before initInfo posts its work, and services
     * are initialised before the launch event is posted to them.
     */
    public void init(Context context) {
        LogUtils.d(TAG, "[zeus analytics init] ");
        mContext = context;
        if (!mInit) {
            mTraceIdGenerator = new DefaultTraceIdGenerator();
            mDbManager = new AnalyticsDbManager();
            mDbManager.init(context);

            AnalyticsParamsUtils.loadParams(context, ZEUS_ANALYTICS_PARAMS);

            // Cleared so the list holds only what the container returns on this call.
            mServiceList.clear();
            //拿到所有service
            List<IService> serviceList = ServiceController.getInstance().getServiceList(ANALYTICS_SERVICE);
            LogUtils.d(TAG, "[zeus analytics service init] " + serviceList);
            //判断service, ALIYUN 放在最前面
            if (serviceList != null && serviceList.size() > 0) {
                for (IService service : serviceList) {
                    // Container entries that are not IAnalyticsService are skipped without a log.
                    if (service instanceof IAnalyticsService) {
                        // Services of the channel compared here are inserted at index 0, and the
                        // rest are appended, so they are dispatched first. Example with container
                        // order A (other channel), then B and C (both this channel): A gives [A],
                        // B gives [B, A], C gives [C, B, A]. A later match therefore ends up ahead
                        // of an earlier one.
                        if (((IAnalyticsService) service).getAnalyticsChannel() == AnalyticsChannel.ALIYUN) {
                            mServiceList.add(0, (IAnalyticsService) service);
                        } else {
                            mServiceList.add((IAnalyticsService) service);
                        }
                    }
                }
            }
            //调用所有service init
            for (IAnalyticsService service : mServiceList) {
                LogUtils.d(TAG, "[zeus analytics service init] " + service.getAnalyticsChannel());
                // Each service's init runs in dispatch order, before initInfo queues the launch
                // event for them.
                service.init();
            }
            // The launch bookkeeping is only handed to ZeusSDK post here. mInit is set right after
            // that hand-off and does not wait for the Runnable to finish.
            initInfo();
            mInit = true;
            LogUtils.d(TAG, "[zeus analytics init finish] ");
        } else {
            LogUtils.w(TAG, "[zeus analytics init failed] already init.");
        }
    }

    /**
     * Releases the database manager but keeps the reference and leaves mInit true. A later init
     * call therefore takes the already-initialised branch and does not build a new manager.
     */
    public void destroy() {
        if (mDbManager != null) {
            mDbManager.destroy();
        }
    }

    /**
     * Counts this launch, detects an upgrade, then calls launchEvent. With a database manager, a
     * first launch inserts a record with launch count 1, and later launches add one to the stored
     * count (a stored 4 becomes 5, and 5 is sent). Without a database manager the count sent is 1
     * and the upgrade flag is false.
     */
    private void initInfo() {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Reset on each run so a value left from an earlier run cannot carry over into
                // this launch.
                mIsUpgrade = false;
                int totalLaunchCount = 1;

                if (mDbManager != null) {
                    // These locals are never reassigned, so a newly inserted record always gets an
                    // empty user id and a zero recharge count. Its recharge money is taken from
                    // ZeusSDK getPayAmount.
                    String userId = "";
                    int totalRechargeCount = 0;

                    int versionCode = ZeusSDK.getInstance().getAppVersionCode();
                    String versionName = ZeusSDK.getInstance().getAppVersionName();

                    UserInfoModel model = mDbManager.queryUserInfoModel();
                    if (model == null) {
                        UserInfoModel newModel = new UserInfoModel();
                        newModel.setTotalLaunchCount(totalLaunchCount);
                        // A non-positive standard time counts as unavailable and falls back to the
                        // device clock. Every timestamp in this class follows the same rule.
                        long userCreateTime = DateUtils.getStandardTime();
                        if (userCreateTime <= 0) {
                            userCreateTime = System.currentTimeMillis();
                        }
                        newModel.setUserCreateTime(userCreateTime);

                        newModel.setAppVersionCode(versionCode);
                        newModel.setAppVersionName(versionName);
                        if (TextUtils.isEmpty(userId)) {
                            newModel.setUserId("");
                        } else {
                            newModel.setUserId(userId);
                        }
                        newModel.setTotalRechargeCount(totalRechargeCount);
                        newModel.setTotalRechargeMoney(ZeusSDK.getInstance().getPayAmount());
                        mDbManager.insertUserInfoModel(newModel);
                    } else {
                        int totalLaunch = model.getTotalLaunchCount();
                        totalLaunch = totalLaunch + 1;
                        model.setTotalLaunchCount(totalLaunch);
                        totalLaunchCount = totalLaunch;

                        long userCreateTime = model.getUserCreateTime();
                        // A stored record with no creation time (0) is stamped with the current
                        // time on this launch; later launches keep that value.
                        if (userCreateTime == 0) {
                            userCreateTime = DateUtils.getStandardTime();
                            if (userCreateTime <= 0) {
                                userCreateTime = System.currentTimeMillis();
                            }
                            model.setUserCreateTime(userCreateTime);
                        }

                        long cacheVersionCode = model.getAppVersionCode();
                        // An upgrade needs both codes to be known (non-zero) and a strict
                        // increase. A cached 5 with a running 6 sets the flag; a cached 0, the
                        // same code, or a lower code does not.
                        if (versionCode != 0 && cacheVersionCode != 0 && versionCode > cacheVersionCode) {
                            // 升级用户
                            mIsUpgrade = true;
                        }
                        // The stored version is always replaced with the running one, so the
                        // upgrade flag is true only on the first launch after the version rises.
                        model.setAppVersionCode(versionCode);
                        model.setAppVersionName(versionName);
                        mDbManager.updateUserInfoModel(model);
                    }
                }
                // Called after the database write in the same Runnable, so services receive the
                // updated launch count.
                launchEvent(mIsUpgrade, totalLaunchCount);
            }
        });
    }

    /**
     * Posts a second Runnable that hands the flag and count to each service in list order. The
     * parameters are final so the anonymous class can capture them.
     */
    private void launchEvent(final boolean isUpgradeUser, final int totalLaunchCount) {
        LogUtils.d(TAG, "[launch event] " + isUpgradeUser);
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service launchEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.launchEvent(isUpgradeUser, totalLaunchCount);
                    }
                }
            }
        });
    }

    /**
     * A null event is logged and dropped. In the posted Runnable, an event named login_success
     * (any letter case) first stores its user id, and then every event, login_success or not, goes
     * to all services.
     */
    public void loginEvent(final LoginEvent event) {
        if (event != null) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    //LOGIN_SUCCESS
                    String loginEvent = event.getEvent();
                    if ("login_success".equalsIgnoreCase(loginEvent)) {
                        saveUserId(event.getUserId());
                    }
                    //调用所有service loginEvent
                    if (mServiceList != null && mServiceList.size() > 0) {
                        for (IAnalyticsService service : mServiceList) {
                            service.loginEvent(event);
                        }
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "[invalid login event] " + event);
        }
    }

    /**
     * An empty id, or a missing database manager, is ignored. With no record, one is inserted
     * holding only the id. An existing record is rewritten only when the id differs, so repeated
     * logins with the same id cause no database write.
     */
    private void saveUserId(String userId) {
        if (!TextUtils.isEmpty(userId) && mDbManager != null) {
            UserInfoModel model = mDbManager.queryUserInfoModel();
            if (model == null) {
                UserInfoModel newModel = new UserInfoModel();
                newModel.setUserId(userId);
                mDbManager.insertUserInfoModel(newModel);
            } else {
                String cacheUserId = model.getUserId();
                if (!userId.equals(cacheUserId)) {
                    model.setUserId(userId);
                    mDbManager.updateUserInfoModel(model);
                }
            }
        }
    }

    /**
     * Works like loginEvent. An event named channel_pay_success (any letter case) updates the
     * recharge totals before the event is forwarded; other pay events are only forwarded.
     */
    public void payEvent(PayEvent event) {
        if (event != null) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    //CHANNEL_PAY_SUCCESS
                    String payEvent = event.getPayEvent();
                    if ("channel_pay_success".equalsIgnoreCase(payEvent)) {
                        onRechargeSuccess(event.getPrice());
                    }
                    //调用所有service payEvent
                    if (mServiceList != null && mServiceList.size() > 0) {
                        for (IAnalyticsService service : mServiceList) {
                            service.payEvent(event);
                        }
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "[invalid pay event] " + event);
        }
    }

    /**
     * Adds one recharge and the price to the lifetime totals in UserInfoModel and to today's
     * totals in EveryDayInfoModel, inserting either record when it is missing. Example: a daily
     * record holding count 2 and money 1200, with price 600, becomes count 3 and money 1800.
     */
    private void onRechargeSuccess(int price) {
        if (mDbManager != null) {
            UserInfoModel userInfoModel = mDbManager.queryUserInfoModel();
            if (userInfoModel == null) {
                UserInfoModel newUserInfoModel = new UserInfoModel();
                newUserInfoModel.setTotalRechargeCount(1);
                newUserInfoModel.setTotalRechargeMoney(price);
                mDbManager.insertUserInfoModel(newUserInfoModel);
            } else {
                int totalRechargeCount = userInfoModel.getTotalRechargeCount();
                totalRechargeCount += 1;
                userInfoModel.setTotalRechargeCount(totalRechargeCount);
                userInfoModel.setTotalRechargeMoney(userInfoModel.getTotalRechargeMoney() + price);
                mDbManager.updateUserInfoModel(userInfoModel);
            }

            long nowTime = DateUtils.getStandardTime();
            if (nowTime <= 0) {
                nowTime = System.currentTimeMillis();
            }
            // The daily record is keyed by this date string. If the string is empty, the daily
            // update is skipped, but the lifetime totals above are already written.
            String today = DateUtils.getDateStringOfYearMonthDay(nowTime);
            if (!TextUtils.isEmpty(today)) {
                EveryDayInfoModel everyDayInfoModel = mDbManager.queryEveryDayInfoModel(today);
                if (everyDayInfoModel == null) {
                    EveryDayInfoModel newEveryDayInfoModel = new EveryDayInfoModel();
                    newEveryDayInfoModel.setDate(today);
                    newEveryDayInfoModel.setTodayRechargeCount(1);
                    newEveryDayInfoModel.setTodayRechargeMoney(price);
                    mDbManager.insertEveryDayInfoModel(newEveryDayInfoModel);
                } else {
                    int todayRechargeCount = everyDayInfoModel.getTodayRechargeCount();
                    int todayRechargeMoney = everyDayInfoModel.getTodayRechargeMoney();
                    todayRechargeCount += 1;
                    todayRechargeMoney += price;
                    everyDayInfoModel.setTodayRechargeCount(todayRechargeCount);
                    everyDayInfoModel.setTodayRechargeMoney(todayRechargeMoney);
                    mDbManager.updateEveryDayInfoModel(everyDayInfoModel);
                }
            }
        }
    }

    public void adEvent(final AdEvent event) {
        // Null events, empty ad types and null ad event names are logged and dropped on the
        // calling thread. This guarantees getAdType and getAdEvent are non-null inside the
        // Runnable.
        if (event == null || TextUtils.isEmpty(event.getAdType()) || event.getAdEvent() == null) {
            LogUtils.e(TAG, "[invalid ad event] " + event);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //SDK_REQ_AD_FAILED
                if ("sdk_req_ad_failed".equalsIgnoreCase(event.getAdEvent())) {
                    // A failed ad request (sdk_req_ad_failed, any letter case) is reported to
                    // ZeusErrorManager with its message before services see the event.
                    ZeusErrorManager.adsError(event.getMsg());
                }
                //show_ad
                if ("show_ad".equalsIgnoreCase(event.getAdEvent())) {
                    //激励视频广告
                    if ("video".equals(event.getAdType()) || event.getAdType().contains("reward")) {
                        onShowRewardAd();
                    }
                }
                //调用所有service adEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.adEvent(event);
                    }
                }

                // Defaults used when there is no database manager or no stored record: treated as
                // a new user, with launch count 0.
                boolean isNewUser = true;
                int totalLaunchCount = 0;
                if (mDbManager != null) {
                    UserInfoModel userInfoModel = mDbManager.queryUserInfoModel();
                    if (userInfoModel != null) {
                        totalLaunchCount = userInfoModel.getTotalLaunchCount();

                        long createTime = userInfoModel.getUserCreateTime();
                        long nowTime = DateUtils.getStandardTime();
                        if (nowTime <= 0) {
                            nowTime = System.currentTimeMillis();
                        }
                        long createDate = DateUtils.getDateOfYearMonthDay(createTime);
                        long nowDate = DateUtils.getDateOfYearMonthDay(nowTime);
                        // A user is new when the creation time and the current time map to the
                        // same value from DateUtils.getDateOfYearMonthDay; any other day gives
                        // false.
                        if (createDate == nowDate) {
                            isNewUser = true;
                        } else {
                            isNewUser = false;
                        }
                    }
                }
                //额外处理广告事件
                ExtraAdsAnalytics.adEvent(event, isNewUser, totalLaunchCount, mServiceList);
            }
        });
    }

    /**
     * Same pattern as onRechargeSuccess for one rewarded-ad show. It raises the lifetime counter
     * in UserInfoModel and today's counter in EveryDayInfoModel, inserting each record when
     * missing; a daily counter of 4 becomes 5. An empty date string skips only the daily part.
     */
    private void onShowRewardAd() {
        if (mDbManager != null) {
            UserInfoModel userInfoModel = mDbManager.queryUserInfoModel();
            if (userInfoModel == null) {
                UserInfoModel newUserInfoModel = new UserInfoModel();
                newUserInfoModel.setTotalShowRewardAdCount(1);
                mDbManager.insertUserInfoModel(newUserInfoModel);
            } else {
                int totalShowRewardAdCount = userInfoModel.getTotalShowRewardAdCount();
                totalShowRewardAdCount += 1;
                userInfoModel.setTotalShowRewardAdCount(totalShowRewardAdCount);
                mDbManager.updateUserInfoModel(userInfoModel);
            }

            long nowTime = DateUtils.getStandardTime();
            if (nowTime <= 0) {
                nowTime = System.currentTimeMillis();
            }
            String today = DateUtils.getDateStringOfYearMonthDay(nowTime);
            if (!TextUtils.isEmpty(today)) {
                EveryDayInfoModel everyDayInfoModel = mDbManager.queryEveryDayInfoModel(today);
                if (everyDayInfoModel == null) {
                    EveryDayInfoModel newEveryDayInfoModel = new EveryDayInfoModel();
                    newEveryDayInfoModel.setDate(today);
                    newEveryDayInfoModel.setTodayShowRewardAdCount(1);
                    mDbManager.insertEveryDayInfoModel(newEveryDayInfoModel);
                } else {
                    int todayShowRewardAdCount = everyDayInfoModel.getTodayShowRewardAdCount();
                    todayShowRewardAdCount += 1;
                    everyDayInfoModel.setTodayShowRewardAdCount(todayShowRewardAdCount);
                    mDbManager.updateEveryDayInfoModel(everyDayInfoModel);
                }
            }
        }
    }

    /**
     * Levels of zero or below are dropped before posting. The stored level is overwritten with no
     * comparison, so a lower level replaces a higher one. The level is then forwarded to every
     * service; without a database manager neither step happens.
     */
    public void onUserLv(final int lv) {
        if (lv <= 0) {
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mDbManager == null) {
                    return;
                }
                UserInfoModel model = mDbManager.queryUserInfoModel();
                if (model == null) {
                    UserInfoModel newModel = new UserInfoModel();
                    newModel.setUserLv(lv);
                    mDbManager.insertUserInfoModel(newModel);
                } else {
                    model.setUserLv(lv);
                    mDbManager.updateUserInfoModel(model);
                }
                //调用所有service onUserLv
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.onUserLv(lv);
                    }
                }
            }
        });
    }

    /**
     * Stores the stage locally only; services are not told. A null or empty stage is ignored, and
     * the last call wins.
     */
    public void onUnlockStage(final String stage) {
        if (TextUtils.isEmpty(stage)) {
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mDbManager == null) {
                    return;
                }
                UserInfoModel model = mDbManager.queryUserInfoModel();
                if (model == null) {
                    UserInfoModel newModel = new UserInfoModel();
                    newModel.setUserStage(stage);
                    mDbManager.insertUserInfoModel(newModel);
                } else {
                    model.setUserStage(stage);
                    mDbManager.updateUserInfoModel(model);
                }
            }
        });
    }

    /**
     * Stores the id as the max round by plain overwrite, with no ordering check, so a call with an
     * earlier level id replaces a later one. It is not forwarded to services.
     */
    public void onUnlockLevel(final String levelId) {
        if (TextUtils.isEmpty(levelId)) {
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mDbManager == null) {
                    return;
                }
                UserInfoModel model = mDbManager.queryUserInfoModel();
                if (model == null) {
                    UserInfoModel newModel = new UserInfoModel();
                    newModel.setUserMaxRound(levelId);
                    mDbManager.insertUserInfoModel(newModel);
                } else {
                    model.setUserMaxRound(levelId);
                    mDbManager.updateUserInfoModel(model);
                }
            }
        });
    }

    /**
     * Opens an attempt. The LevelModel keyed by level id holds STATE_START, the start time and the
     * number of starts. The first start inserts count 1. Each further start adds one and resets
     * state and timestamp, even if the previous attempt never ended.
     */
    public void onLevelStart(final String levelId, final String scene) {
        if (TextUtils.isEmpty(levelId)) {
            LogUtils.e(TAG, "[invalid level start event] " + levelId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mDbManager != null) {
                    int levelCount = 1;
                    LevelModel model = mDbManager.queryLevelModel(levelId);
                    if (model == null) {
                        model = new LevelModel();
                        model.setLevelId(levelId);
                        // A null scene is stored as an empty string, but services receive the
                        // scene argument exactly as passed.
                        model.setScene(TextUtils.isEmpty(scene) ? "" : scene);
                        model.setLevelCount(levelCount);
                        model.setLevelState(LevelModel.STATE_START);

                        long now = DateUtils.getStandardTime();
                        if (now <= 0) {
                            now = System.currentTimeMillis();
                        }
                        model.setTimestamp(now);
                        mDbManager.insertLevelModel(model);
                    } else {
                        levelCount = model.getLevelCount();
                        levelCount += 1;
                        model.setLevelId(levelId);
                        model.setScene(TextUtils.isEmpty(scene) ? "" : scene);
                        model.setLevelCount(levelCount);
                        model.setLevelState(LevelModel.STATE_START);

                        long now = DateUtils.getStandardTime();
                        if (now <= 0) {
                            now = System.currentTimeMillis();
                        }
                        model.setTimestamp(now);
                        mDbManager.updateLevelModel(model);
                    }
                    //调用所有service onLevelStart
                    if (mServiceList != null && mServiceList.size() > 0) {
                        for (IAnalyticsService service : mServiceList) {
                            service.onLevelStart(levelId, scene, levelCount);
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes an attempt as failed only when the stored state is STATE_START. Elapsed time is now
     * minus the stored start, clamped to 0 if the clock went backwards: start 1000 and now 46000
     * give 45000. Scene and count come from the stored model, not from the caller.
     */
    public void onLevelFailed(final String levelId) {
        if (TextUtils.isEmpty(levelId)) {
            LogUtils.e(TAG, "[invalid level failed event] " + levelId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mDbManager != null) {
                    LevelModel model = mDbManager.queryLevelModel(levelId);
                    if (model != null) {
                        String scene = model.getScene();
                        int levelCount = model.getLevelCount();
                        int levelState = model.getLevelState();
                        if (levelState == LevelModel.STATE_START) {
                            long startTime = model.getTimestamp();
                            long now = DateUtils.getStandardTime();
                            if (now <= 0) {
                                now = System.currentTimeMillis();
                            }
                            long consumeTime = now - startTime;
                            if (consumeTime < 0) {
                                consumeTime = 0;
                            }
                            // Moving the state away from STATE_START before returning means a
                            // second fail, give-up or finish for the same attempt falls through to
                            // the warning below. That lasts until the next onLevelStart.
                            model.setLevelState(LevelModel.STATE_FAILED);
                            mDbManager.updateLevelModel(model);
                            //调用所有service onLevelFailed
                            if (mServiceList != null && mServiceList.size() > 0) {
                                for (IAnalyticsService service : mServiceList) {
                                    service.onLevelFailed(levelId, scene, levelCount, consumeTime);
                                }
                            }
                            return;
                        }
                    }
                    // Reached when there is no record for the id or its state is not STATE_START.
                    // Nothing is stored or forwarded.
                    LogUtils.w(TAG, "[invalid level failed event] " + levelId);
                    LogUtils.w(TAG, "[please start the level first] " + levelId);
                }
            }
        });
    }

    /**
     * Same rules as onLevelFailed, but the attempt ends with STATE_GIVE_UP and services get
     * onLevelGiveUp with the stored scene, stored count and clamped elapsed time.
     */
    public void onLevelGiveUp(final String levelId) {
        if (TextUtils.isEmpty(levelId)) {
            LogUtils.e(TAG, "[invalid level give up event] " + levelId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mDbManager != null) {
                    LevelModel model = mDbManager.queryLevelModel(levelId);
                    if (model != null) {
                        String scene = model.getScene();
                        int levelCount = model.getLevelCount();
                        int levelState = model.getLevelState();
                        if (levelState == LevelModel.STATE_START) {
                            long startTime = model.getTimestamp();
                            long now = DateUtils.getStandardTime();
                            if (now <= 0) {
                                now = System.currentTimeMillis();
                            }
                            long consumeTime = now - startTime;
                            if (consumeTime < 0) {
                                consumeTime = 0;
                            }
                            model.setLevelState(LevelModel.STATE_GIVE_UP);
                            mDbManager.updateLevelModel(model);
                            //调用所有service onLevelGiveUp
                            if (mServiceList != null && mServiceList.size() > 0) {
                                for (IAnalyticsService service : mServiceList) {
                                    service.onLevelGiveUp(levelId, scene, levelCount, consumeTime);
                                }
                            }
                            return;
                        }
                    }
                    LogUtils.w(TAG, "[invalid level give up event] " + levelId);
                    LogUtils.w(TAG, "[please start the level first] " + levelId);
                }
            }
        });
    }

    /**
     * Same rules as onLevelFailed, but the attempt ends with STATE_FINISH and services get
     * onLevelFinish with the stored scene, stored count and clamped elapsed time.
     */
    public void onLevelFinish(final String levelId) {
        if (TextUtils.isEmpty(levelId)) {
            LogUtils.e(TAG, "[invalid level finish event] " + levelId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mDbManager != null) {
                    LevelModel model = mDbManager.queryLevelModel(levelId);
                    if (model != null) {
                        String scene = model.getScene();
                        int levelCount = model.getLevelCount();
                        int levelState = model.getLevelState();
                        if (levelState == LevelModel.STATE_START) {
                            long startTime = model.getTimestamp();
                            long now = DateUtils.getStandardTime();
                            if (now <= 0) {
                                now = System.currentTimeMillis();
                            }
                            long consumeTime = now - startTime;
                            if (consumeTime < 0) {
                                consumeTime = 0;
                            }
                            model.setLevelState(LevelModel.STATE_FINISH);
                            mDbManager.updateLevelModel(model);
                            //调用所有service onLevelFinish
                            if (mServiceList != null && mServiceList.size() > 0) {
                                for (IAnalyticsService service : mServiceList) {
                                    service.onLevelFinish(levelId, scene, levelCount, consumeTime);
                                }
                            }
                            return;
                        }
                    }
                    LogUtils.w(TAG, "[invalid level finish event] " + levelId);
                    LogUtils.w(TAG, "[please start the level first] " + levelId);
                }
            }
        });
    }

    /**
     * A null or empty prop list is dropped. Scene and reason are not checked and are passed on as
     * given, and every service receives the same list reference.
     */
    public void propsGet(final String scene, final String getReason, final List<PropsInfo> propsInfoList) {
        if (propsInfoList == null || propsInfoList.size() <= 0) {
            LogUtils.e(TAG, "[invalid props get event] " + propsInfoList);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service propsGet
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.propsGet(scene, getReason, propsInfoList);
                    }
                }
            }
        });
    }

    /**
     * Mirror of propsGet for consumed props, with the same empty-list rule and the same shared
     * list reference.
     */
    public void propsConsume(final String scene, final String consumeReason, final List<PropsInfo> propsInfoList) {
        if (propsInfoList == null || propsInfoList.size() <= 0) {
            LogUtils.e(TAG, "[invalid props consume event] " + propsInfoList);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service propsConsume
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.propsConsume(scene, consumeReason, propsInfoList);
                    }
                }
            }
        });
    }

    /**
     * Ids that are empty or fail StringUtils.isNormalStr are dropped. Inside the Runnable, a JSON
     * object read from storage maps event ids to booleans: an id present with false suppresses the
     * event for all services, while an absent id or true lets it through.
     */
    public void customEvent(final String eventId) {
        if (TextUtils.isEmpty(eventId) || !StringUtils.isNormalStr(eventId)) {
            LogUtils.e(TAG, "[invalid custom event] " + eventId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 配置中为 false 的事件不上报
                String customEvent = ZeusStorageManager.getInstance().getString("reyun_custom_event");
                if (!TextUtils.isEmpty(customEvent)) {
                    try {
                        JSONObject json = new JSONObject(customEvent);
                        if (json != null) {
                            if (json.has(eventId)) {
                                boolean enable = json.getBoolean(eventId);
                                if (!enable) {
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //调用所有service customEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.customEvent(eventId);
                    }
                }
            }
        });
    }

    /**
     * Same id validation as the single-argument form, but no stored-config check. The params map
     * is forwarded unchecked and may be null.
     */
    public void customEvent(final String eventId, final Map<String, String> params) {
        if (TextUtils.isEmpty(eventId) || !StringUtils.isNormalStr(eventId)) {
            LogUtils.e(TAG, "[invalid custom event] " + eventId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service customEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.customEvent(eventId, params);
                    }
                }
            }
        });
    }

    /**
     * Same id validation and forwarding as the string-map form, with Object values passed through
     * untouched.
     */
    public void customEventObject(final String eventId, final Map<String, Object> params) {
        if (TextUtils.isEmpty(eventId) || !StringUtils.isNormalStr(eventId)) {
            LogUtils.e(TAG, "[invalid custom event] " + eventId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service customEventObject
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.customEventObject(eventId, params);
                    }
                }
            }
        });
    }

    /**
     * Same id validation; attributes and value reach services unchanged, and value is not
     * range-checked.
     */
    public void customEventValue(final String eventId, final Map<String, String> attributes, final int value) {
        if (TextUtils.isEmpty(eventId) || !StringUtils.isNormalStr(eventId)) {
            LogUtils.e(TAG, "[invalid custom event] " + eventId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service customEventValue
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.customEventValue(eventId, attributes, value);
                    }
                }
            }
        });
    }

    /**
     * No validation here: name and parameters go to every service as given, null included.
     */
    public void gameCenterEvent(final String eventName, final Map<String, String> parameters) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service gameCenterEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.gameCenterEvent(eventName, parameters);
                    }
                }
            }
        });
    }

    /**
     * Forwards with CALL_DOWNLOAD; the app key is not checked.
     */
    public void callDownloadEvent(final String appKey) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service downloadEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.downloadEvent(CALL_DOWNLOAD, appKey);
                    }
                }
            }
        });
    }

    /**
     * Forwards with START_DOWNLOAD; the app key is not checked.
     */
    public void startDownloadEvent(final String appKey) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service downloadEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.downloadEvent(START_DOWNLOAD, appKey);
                    }
                }
            }
        });
    }

    /**
     * Forwards with DOWNLOAD_FINISH; the app key is not checked.
     */
    public void downloadEventFinish(final String appKey) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service downloadEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.downloadEvent(DOWNLOAD_FINISH, appKey);
                    }
                }
            }
        });
    }

    /**
     * The event name is forwarded to every service unchecked.
     */
    public void privacyPolicyEvent(final String eventName) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用所有service privacyPolicyEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.privacyPolicyEvent(eventName);
                    }
                }
            }
        });
    }

    public void extraEvent(final String eventName, final String content, final String type, final String msg) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Validation happens inside the Runnable rather than before posting. An empty name
                // or content drops the event without a log, while type and msg may be empty.
                if (TextUtils.isEmpty(eventName) ||
                        TextUtils.isEmpty(content)) {
                    return;
                }
                //调用所有service extraEvent
                if (mServiceList != null && mServiceList.size() > 0) {
                    for (IAnalyticsService service : mServiceList) {
                        service.extraEvent(eventName, content, type, msg);
                    }
                }
            }
        });
    }

    /**
     * A null event is ignored without a log. An event with empty info is dropped inside the
     * Runnable, so services only get errors that carry info.
     */
    public void errorEvent(final ErrorEvent event) {
        if (event != null) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(event.getInfo())) {
                        //调用所有service errorEvent
                        if (mServiceList != null && mServiceList.size() > 0) {
                            for (IAnalyticsService service : mServiceList) {
                                service.errorEvent(event);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Built synchronously on the caller's thread, not posted, so it reflects only the database
     * writes that have already run. Each call generates a new trace id. Fields stay at
     * AnalyticsInfo defaults when there is no database manager or no stored user record.
     */
    public AnalyticsInfo getAnalyticsInfo() {
        AnalyticsInfo info = new AnalyticsInfo();
        String traceId = "";
        if (mTraceIdGenerator != null) {
            traceId = mTraceIdGenerator.generate();
        }
        info.setTraceId(traceId);

        if (mDbManager != null) {
            UserInfoModel queryInfoModel = mDbManager.queryUserInfoModel();
            if (queryInfoModel != null) {
                String userId = queryInfoModel.getUserId();
                long userCreateTime = queryInfoModel.getUserCreateTime();
                String userSource = queryInfoModel.getUserSource();
                String userTag = queryInfoModel.getUserTag();
                int userLv = queryInfoModel.getUserLv();
                String userStage = queryInfoModel.getUserStage();
                String userMaxRound = queryInfoModel.getUserMaxRound();
                int userVip = queryInfoModel.getUserVip();
                int totalRechargeCount = queryInfoModel.getTotalRechargeCount();
                int totalRechargeAmount = queryInfoModel.getTotalRechargeMoney();
                int totalLaunchCount = queryInfoModel.getTotalLaunchCount();
                int totalShowRewardAdCount = queryInfoModel.getTotalShowRewardAdCount();

                info.setUserId(userId);
                info.setUserCreateTime(userCreateTime);
                info.setUserSource(userSource);
                info.setUserTag(userTag);
                info.setUserLv(userLv);
                info.setUserStage(userStage);
                info.setUserMaxRound(userMaxRound);
                info.setUserVip(userVip);
                info.setTotalRechargeCount(totalRechargeCount);
                info.setTotalRechargeMoney(totalRechargeAmount);
                info.setTotalLaunchCount(totalLaunchCount);
                info.setTotalShowRewardAdCount(totalShowRewardAdCount);

                // Age is -1 when certification is not done, otherwise the reported age. The
                // real-name flag is -1 when uncertified, 1 at age 18 or above, and 0 below; age 16
                // gives age 16 and flag 0.
                int playerAge = RealNameCertificationManager.isRealNameCertification() ? RealNameCertificationManager.getPlayerAge() : -1;
                info.setAge(playerAge);

                int isRealName = RealNameCertificationManager.isRealNameCertification() ? (RealNameCertificationManager.getPlayerAge() >= 18 ? 1 : 0) : -1;
                info.setRealName(isRealName);
            }
        }

        // Today's counters come from the record for today's date string. If no record exists for
        // today, they keep their defaults even when lifetime totals exist.
        if (mDbManager != null) {
            long nowTime = DateUtils.getStandardTime();
            if (nowTime <= 0) {
                nowTime = System.currentTimeMillis();
            }
            String today = DateUtils.getDateStringOfYearMonthDay(nowTime);
            EveryDayInfoModel everyDayInfoModel = mDbManager.queryEveryDayInfoModel(today);
            if (everyDayInfoModel != null) {
                int todayRechargeCount = everyDayInfoModel.getTodayRechargeCount();
                int todayRechargeMoney = everyDayInfoModel.getTodayRechargeMoney();
                int todayShowRewardAdCount = everyDayInfoModel.getTodayShowRewardAdCount();
                info.setTodayRechargeCount(todayRechargeCount);
                info.setTodayRechargeMoney(todayRechargeMoney);
                info.setTodayShowRewardAdCount(todayShowRewardAdCount);
            }
        }
        return info;
    }
}
