/*
 * Enforces play-time and payment limits for players who are not real-name certified or are under
 * 18, based on the certification state held by RealNameCertificationManager. init restores the
 * saved on/off switch, loads the player's age and the allowed time windows in the background, and
 * starts a 30-second play-time counter. It also re-shows a pending notice when a game activity
 * resumes. A second timer, started through startIndulgenceVerify or setPlayingGame, asks
 * isContinue whether now falls in an allowed window; if not, it launches the notice through
 * ZeusDialogActivity, which then calls showDialog. canPay and updatePayAmountOfMonth guard and
 * tally purchases, and all state sits in static fields shared by timer threads and the main
 * thread.
 */
package com.zeus.indulgence.impl.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.application.AppLifecycleManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.core.impl.utils.NumberUtils;
import com.zeus.indulgence.impl.core.dialog.IndulgenceDialog;
import com.zeus.indulgence.impl.core.dialog.IndulgenceExitGameDialog;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.realname.impl.core.IDCardUtils;
import com.zeus.realname.impl.core.RealNameCertificationManager;
import com.zeus.realname.impl.core.State;
import com.zeus.user.impl.core.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IndulgenceManager {
    private static final String TAG = IndulgenceManager.class.getName();

    /**
     * Age-group code returned by getAgeGroup. Together with NOT_CERTIFICATION, this is one of the
     * two groups that isContinue restricts and canPay blocks.
     */
    private static final int CERTIFICATION_JUVENILES = 2;//未成年人 < 18岁

    private static final String INDULGENCE_TIME_SWITCH = "indulgence_time_switch";//时段防沉迷开关 true开启 false关闭
    /**
     * Cache key prefix. The full key appends the day string and the ID card, so each day and each
     * ID keeps its own running total, and a new day starts from zero.
     */
    private static final String INDULGENCE_PLAY_TIME = "Indulgence_Play_Time_";

    /**
     * Both timers tick every 30 000 ms, so a foreground tick adds roughly this much play time.
     */
    private static final long PLAY_TIME_TIMER_PERIOD = 30 * 1000;//游戏时长定时统计周期

    private static final String INDULGENCE_PAY_SWITCH = "indulgence_pay_switch";//支付防沉迷开关 true开启 false关闭
    /**
     * Cache key prefix for purchase totals. The month string and ID card are appended, giving one
     * running sum per month and per ID.
     */
    private static final String INDULGENCE_PAY_AMOUNT = "Indulgence_Pay_Amount_";

    private static final String INDULGENCE_OPEN_SWITCH = "indulgence_open_switch";//防沉迷限制开关 true开启 false不开启
    private static final long INDULGENCE_VERIFY_TIMER_PERIOD = 30 * 1000;//防沉迷状态定时轮询周期

    /**
     * Built-in window list that loadConfig parses. Each entry has a type ("dayrange" or
     * "weekdays"), the days it covers and an HH:mm-HH:mm window, in the shape parseTimeConfig and
     * isContinue expect.
     */
    private static final String DEFAULT_INDULGENCE_TIME_CONFIG = "[{\"type\":\"dayrange\",\"days\":\"20210919-20210921\",\"time\":\"20:00-21:00\"},{\"type\":\"dayrange\",\"days\":\"20211001-20211007\",\"time\":\"20:00-21:00\"},{\"type\":\"weekdays\",\"days\":\"5,6,7\",\"time\":\"20:00-21:00\"}]";

    /**
     * Defaults to on. init overrides it only when the cache holds a saved value, and
     * openIndulgenceLimit changes both the field and the cache.
     */
    private static boolean sOpenIndulgence = true;//是否防沉迷限制
    /**
     * Copied into every time-window notice, so closing that notice also closes the app while this
     * is true.
     */
    private static boolean sExitGame = true;//时段限制弹框关闭后是否退出游戏
    private static String sIndulgenceNoticeUrl = "https://cdn.publisher.example/docs/zeus_indulgence_notice.html";

    private static Timer sPlayTimeTimer;
    private static TimerTask sPlayTimeTimerTask;

    /**
     * Last notice handed to show, kept so the onResume handler in init can launch it again.
     */
    private static IndulgenceInfo mIndulgenceInfo;
    /**
     * Set to true by showDialog once the dialog is up and cleared by each dialog and certification
     * callback. show uses it to skip launching a second notice.
     */
    private static boolean sShowing = false;//当前是否显示
    private static boolean sIsResume = false;//当前应用是否处于激活状态

    private static Timer sIndulgenceVerifyTimer;
    private static TimerTask sIndulgenceVerifyTimerTask;
    /**
     * Timestamp of the last play-time tick. Each tick adds only the time since this mark, then
     * moves the mark forward.
     */
    private static long sEndTimeMillis;//游戏过程轮询结束时间
    /**
     * While true, the verify task skips its check. setPlayingGame changes it.
     */
    private static boolean sIsPlayingGame;//玩家是否正在游戏过程

    private static OnIndulgenceTimeListener sOnIndulgenceTimeListener;

    private static List<IndulgenceTimeConfig> sIndulgenceTimeConfigList;//时段防沉迷配置列表

    public static void init() {
        sEndTimeMillis = System.currentTimeMillis();
        // Read as a string first so that "never saved" can be told apart from a saved false. When
        // nothing is saved, the default of true stays.
        String indulgenceOpenSwitch = ZeusCache.getInstance().getString(INDULGENCE_OPEN_SWITCH);
        if (!TextUtils.isEmpty(indulgenceOpenSwitch)) {
            sOpenIndulgence = ZeusCache.getInstance().getBoolean(INDULGENCE_OPEN_SWITCH);
        }

        loadConfig();//防沉迷配置加载
        startPlayTimeTimer();//开启轮询

        // One second after any resume, if a notice was still marked as showing and a game activity
        // is in front, the saved notice is launched again. sShowing is cleared first because show
        // returns early while it is true.
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                sIsResume = true;
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean gameActivity = AppUtils.isGameActivity();
                        if (sShowing && gameActivity && sIsResume && mIndulgenceInfo != null) {
                            sShowing = false;
                            show(mIndulgenceInfo);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onPause() {
                // Clearing this makes a pending re-show skip if the app is paused again within the
                // one-second delay.
                sIsResume = false;
            }
        });
    }

    /**
     * 开启防沉迷状态定时校验
     */
    public static void startIndulgenceVerify() {
        startIndulgenceVerifyTimer();
    }

    private static void startPlayTimeTimer() {
        // A cancelled Timer cannot schedule again, and a TimerTask can be scheduled only once.
        // Both are therefore discarded and rebuilt each time, which makes a repeated start safe.
        cancelPlayTimeTimer();

        if (sPlayTimeTimer == null) {
            sPlayTimeTimer = new Timer();
        }

        if (sPlayTimeTimerTask == null) {
            sPlayTimeTimerTask = new TimerTask() {
                @Override
                public void run() {
                    long currentTimeMillis = DateUtils.getCurrentTimeMillis();
                    String dateOfYearMonthDay = DateUtils.getDateStringOfYearMonthDay(currentTimeMillis);
                    String idCard = RealNameCertificationManager.getIdCard();
                    if (TextUtils.isEmpty(idCard)) {
                        idCard = "";
                    }
                    // Example: a stored 60 000 ms with the last mark 30 000 ms ago gives 90 000. A
                    // negative gap, from the clock moving back, adds nothing.
                    long playTime = ZeusCache.getInstance().getLong(INDULGENCE_PLAY_TIME + dateOfYearMonthDay + idCard);
                    long elapsed = currentTimeMillis - sEndTimeMillis;
                    if (elapsed > 0) {
                        playTime += elapsed;
                    }
                    // The mark moves even while in the background. Time spent there is therefore
                    // dropped, not added on the next foreground tick.
                    sEndTimeMillis = currentTimeMillis;

                    boolean appForeground = AppLifecycleManager.isAppForeground();
                    LogUtils.d(TAG, "[appForeground] " + appForeground);
                    // The total is saved and reported to the listener only while the app is in the
                    // foreground.
                    if (appForeground) {
                        ZeusCache.getInstance().saveLong(INDULGENCE_PLAY_TIME + dateOfYearMonthDay + idCard, playTime);
                        if (sOnIndulgenceTimeListener != null) {
                            sOnIndulgenceTimeListener.onTick(playTime);
                        }
                    }
                }
            };
        }

        // First tick runs at once, then every 30 s.
        sPlayTimeTimer.schedule(sPlayTimeTimerTask, 0, PLAY_TIME_TIMER_PERIOD);
    }

    private static void cancelPlayTimeTimer() {
        if (sPlayTimeTimer != null) {
            sPlayTimeTimer.cancel();
            sPlayTimeTimer = null;
        }

        if (sPlayTimeTimerTask != null) {
            sPlayTimeTimerTask.cancel();
            sPlayTimeTimerTask = null;
        }
    }

    /**
     * Rebuilt like the play-time timer. The first check comes 8 s after a start and then every 30
     * s.
     */
    private static void startIndulgenceVerifyTimer() {
        cancelIndulgenceVerifyTimer();

        if (sIndulgenceVerifyTimer == null) {
            sIndulgenceVerifyTimer = new Timer();
        }

        if (sIndulgenceVerifyTimerTask == null) {
            sIndulgenceVerifyTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // No checks run during active play. setPlayingGame restarts this timer
                        // when play ends, giving the player a fresh 8 s delay.
                        if (sIsPlayingGame) {
                            LogUtils.d(TAG, "[playing game] ");
                            return;
                        }

                        boolean gameActivity = AppLifecycleManager.isGameActivity();
                        if (gameActivity) {
                            // The result is ignored here because isContinue queues the notice
                            // itself when play is not allowed.
                            isContinue();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
        }

        sIndulgenceVerifyTimer.schedule(sIndulgenceVerifyTimerTask, 8000, INDULGENCE_VERIFY_TIMER_PERIOD);
    }

    public static void gameOnlineReport() {
        // Queued through ZeusSDK.post. The ONLINE state is reported only when the player may
        // continue; otherwise isContinue has already queued the notice.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                boolean canContinue = isContinue();
                if (canContinue) {
                    RealNameCertificationManager.realNameCertificationReport(State.ONLINE);
                }
            }
        });
    }



    /**
     * 是否允许继续游戏，未实名或未成年人需在配置的时间段内，否则弹出提示
     */
    private static boolean isContinue() {
        int ageGroup = getAgeGroup();
        LogUtils.d(TAG, "[ageGroup] " + ageGroup);
        boolean isRealName;//未实名或未成年人只能在配置的时间段内游戏
        // Adults return true at once. Unverified players and minors go on to the window check, and
        // isRealName is true only for minors, which picks the notice text.
        switch (ageGroup) {
            case NOT_CERTIFICATION:
                //未实名用户
                isRealName = false;
                break;
            case CERTIFICATION_JUVENILES:
                //未成年人
                isRealName = true;
                break;
            default:
                return true;
        }
        // With no parsed windows nothing can match, so restricted players fall through to the
        // notice and false.
        if (sIndulgenceTimeConfigList == null || sIndulgenceTimeConfigList.size() <= 0) {
        } else {
            long currentTimeMillis = DateUtils.getCurrentTimeMillis();
            int dateOfYearMonthDay = DateUtils.getDateOfYearMonthDay(currentTimeMillis);
            LogUtils.d(TAG, "[dateOfYearMonthDay] " + dateOfYearMonthDay);
            // Entries are tried in list order and the first match allows play. An entry with an
            // empty time allows the whole matching day.
            for (IndulgenceTimeConfig indulgenceTimeConfig : sIndulgenceTimeConfigList) {
                String type = indulgenceTimeConfig.getType();
                String days = indulgenceTimeConfig.getDays();
                String time = indulgenceTimeConfig.getTime();
                if ("dayrange".equals(type)) {
                    if (!TextUtils.isEmpty(days) && days.contains("-")) {
                        // days must be two numbers joined by "-". Today's yyyyMMdd integer is
                        // compared inclusively to both ends, and comparing as numbers keeps such
                        // values in calendar order.
                        String[] split = days.split("-");
                        if (split.length >= 2 && NumberUtils.isNumber(split[0]) && NumberUtils.isNumber(split[1])) {
                            if (dateOfYearMonthDay >= Integer.parseInt(split[0]) && dateOfYearMonthDay <= Integer.parseInt(split[1])) {
                                if (TextUtils.isEmpty(time)) {
                                    return true;
                                }
                                boolean inTime = parseHour(dateOfYearMonthDay, time, currentTimeMillis);
                                if (inTime) {
                                    return true;
                                }
                            }
                        }
                    }
                } else if ("weekdays".equals(type)) {
                    // The week value from DateUtils is matched as a substring of days, so days
                    // "5,6,7" matches week 6 but not week 4.
                    int week = DateUtils.getWeek();
                    LogUtils.d(TAG, "[week] " + week);
                    if (!TextUtils.isEmpty(days) && days.contains(String.valueOf(week))) {
                        if (TextUtils.isEmpty(time)) {
                            return true;
                        }
                        boolean inTime = parseHour(dateOfYearMonthDay, time, currentTimeMillis);
                        if (inTime) {
                            return true;
                        }
                    }
                }
            }
        }

        // No entry matched, so the notice is queued and play is refused.
        showTips(isRealName);
        return false;
    }

    /**
     * Example: "20:00-21:00" gives "20:00" and "21:00", each prefixed with today's date number and
     * parsed as yyyyMMdd HH:mm. Both bounds are inclusive, so exactly 21:00:00 passes but 21:00:30
     * does not. A window whose end is earlier than its start matches no instant, and any malformed
     * time returns false.
     */
    private static boolean parseHour(int dateOfYearMonthDay, String time, long currentTimeMillis) {
        boolean contains = time.contains("-");
        if (contains) {
            String[] range = time.split("-");
            if (range.length == 2 && range[0].contains(":") && range[1].contains(":")) {
                String[] startParts = range[0].split(":");
                String[] endParts = range[1].split(":");
                if (startParts.length == 2 && endParts.length == 2 && NumberUtils.isNumber(startParts[0]) && NumberUtils.isNumber(startParts[1]) && NumberUtils.isNumber(endParts[0]) && NumberUtils.isNumber(endParts[1])) {
                    String startTime = dateOfYearMonthDay + " " + range[0];
                    String endTime = dateOfYearMonthDay + " " + range[1];
                    LogUtils.d(TAG, "[startTime] " + startTime);
                    LogUtils.d(TAG, "[endTime] " + endTime);
                    try {
                        // A new formatter is built per call rather than shared between the timer
                        // and posted threads.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
                        long parseStartTimeMillis = simpleDateFormat.parse(startTime).getTime();
                        long parseEndTimeMillis = simpleDateFormat.parse(endTime).getTime();
                        if (currentTimeMillis >= parseStartTimeMillis && currentTimeMillis <= parseEndTimeMillis) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * 防沉迷配置加载
     */
    private static void loadConfig() {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The age is worked out only for certified players. It comes from a valid ID
                    // card if there is one, otherwise from a numeric birthday.
                    boolean realNameCertification = isRealNameCertification();
                    if (realNameCertification) {
                        int age;

                        //身份证自动识别处理
                        String idCard = RealNameCertificationManager.getIdCard();
                        if (!TextUtils.isEmpty(idCard) && IDCardUtils.isValid(idCard)) {
                            age = IDCardUtils.getAge(idCard);
                            // The stored age can only rise. For example, a stored 16 with a
                            // derived 17 becomes 17, while a derived 15 leaves 16.
                            if (age > getAge()) {
                                RealNameCertificationManager.setPlayerAge(age);
                            }
                        } else {
                            String birthday = RealNameCertificationManager.getBirthday();
                            if (!TextUtils.isEmpty(birthday) && NumberUtils.isNumber(birthday)) {
                                age = IDCardUtils.getAgeFromBirthday(birthday);
                                if (age > getAge()) {
                                    RealNameCertificationManager.setPlayerAge(age);
                                }
                            }
                        }
                    }

                    // Here the time windows always come from the built-in default.
                    String timeConfig = DEFAULT_INDULGENCE_TIME_CONFIG;
                    if (!TextUtils.isEmpty(timeConfig)) {
                        parseTimeConfig(timeConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解析配置
     */
    private static void parseTimeConfig(String timeConfig) {
        if (!TextUtils.isEmpty(timeConfig)) {
            try {
                // The list is replaced only when the array has entries, so an empty array keeps
                // any earlier list. A JSON error partway through leaves the entries parsed so far.
                JSONArray jsonArray = new JSONArray(timeConfig);
                if (jsonArray != null && jsonArray.length() > 0) {
                    sIndulgenceTimeConfigList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            String type = null;
                            if (jsonObject.has("type")) {
                                type = jsonObject.getString("type");
                            }
                            String days = null;
                            if (jsonObject.has("days")) {
                                days = jsonObject.getString("days");
                            }
                            String time = null;
                            if (jsonObject.has("time")) {
                                time = jsonObject.getString("time");
                            }

                            // Entries without type or days are dropped. A missing time is kept as
                            // null, which isContinue treats as allowing the whole day.
                            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(days)) {
                                continue;
                            }

                            IndulgenceTimeConfig indulgenceTimeConfig = new IndulgenceTimeConfig();
                            indulgenceTimeConfig.setType(type);
                            indulgenceTimeConfig.setDays(days);
                            indulgenceTimeConfig.setTime(time);

                            sIndulgenceTimeConfigList.add(indulgenceTimeConfig);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void showTips(final boolean isRealName) {
        boolean onSupportIndulgenceTime = UserManager.getInstance().isSupportMethod("openIndulgence");
        boolean timeSwitch = ZeusStorageManager.getInstance().getBoolean(INDULGENCE_TIME_SWITCH);
        boolean openIndulgence = sOpenIndulgence;

        // A notice needs the "openIndulgence" method to be supported, and then either the stored
        // time switch or the in-memory open flag combined with !isYunbu().
        final boolean indulgenceTimeSwitch = onSupportIndulgenceTime && (timeSwitch || (openIndulgence && !ZeusSDK.getInstance().isYunbu()));

        // After 1 s on the main thread the game-activity check runs again, so a notice is dropped
        // if a non-game screen is in front by then. The analytics event is logged only when the
        // notice is actually shown.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean gameActivity = AppLifecycleManager.isGameActivity();
                if (indulgenceTimeSwitch && gameActivity) {
                    AnalyticsManager.getInstance().customEvent("indulgence_limit");
                    showTimeSectionTips(isRealName);
                }
            }
        }, 1000);
    }

    private static void showTimeSectionTips(final boolean isRealName) {
        IndulgenceInfo indulgenceInfo = new IndulgenceInfo();
        boolean realNameCertification = isRealNameCertification();
        boolean supportRealNameCertification = UserManager.getInstance().isSupportRealNameCertification();
        // The certify button is offered only to uncertified players, and only when real-name
        // certification is supported.
        boolean showCertification = !realNameCertification && supportRealNameCertification;
        indulgenceInfo.setShowCertification(showCertification);
        indulgenceInfo.setShowUpdateInfo(false);
        indulgenceInfo.setExitGame(sExitGame);
        indulgenceInfo.setNoticeUrl(sIndulgenceNoticeUrl);

        Context context = ZeusSDK.getInstance().getContext();
        if (context != null) {
            if (isRealName) {
                // Text resources are found by name at runtime. Minors get the certified text;
                // unverified players get a separate text plus the real-name hint when the button
                // is offered.
                String content = context.getResources().getString(context.getResources().getIdentifier("zeus_indulgence_time_section_content_certification", "string", context.getPackageName()));
                indulgenceInfo.setContent(content);
            } else {
                String content = context.getResources().getString(context.getResources().getIdentifier("zeus_indulgence_time_section_content_not_certification", "string", context.getPackageName()));
                indulgenceInfo.setContent(content);
                //已实名不处理
                if (showCertification) {
                    String tips2 = context.getResources().getString(context.getResources().getIdentifier("zeus_indulgence_real_name_tips", "string", context.getPackageName()));
                    indulgenceInfo.setTips2(tips2);
                }
            }
        }

        show(indulgenceInfo);
    }

    /**
     * 按月计算游戏付费总额
     */
    public static void updatePayAmountOfMonth(float amount) {
        if (amount > 0) {
            float payAmount = amount;
            long currentTimeMillis = System.currentTimeMillis();
            String dateOfYearMonth = DateUtils.getDateStringOfYearMonth(currentTimeMillis);
            String idCard = RealNameCertificationManager.getIdCard();
            if (TextUtils.isEmpty(idCard)) {
                idCard = "";
            }
            float totalPayAmount = ZeusCache.getInstance().getFloat(INDULGENCE_PAY_AMOUNT + dateOfYearMonth + idCard);
            if (totalPayAmount > 0) {
                payAmount += totalPayAmount;
            }
            ZeusCache.getInstance().saveFloat(INDULGENCE_PAY_AMOUNT + dateOfYearMonth + idCard, payAmount);
        }
    }

    public static boolean canPay(float amount) {
        boolean onSupportIndulgenceTime = UserManager.getInstance().isSupportMethod("openIndulgence");
        boolean openPay = ZeusStorageManager.getInstance().getBoolean(INDULGENCE_PAY_SWITCH);
        boolean openIndulgence = sOpenIndulgence;

        // Same gate as showTips but with the stored pay switch. When the gate is off, every player
        // may pay.
        final boolean indulgencePaySwitch = onSupportIndulgenceTime && (openPay || (openIndulgence && !ZeusSDK.getInstance().isYunbu()));
        if (indulgencePaySwitch) {
            int ageGroup = getAgeGroup();
            switch (ageGroup) {
                // Only adults pass. Minors and unverified players get their notice about 1 s
                // later, but false is returned at once.
                case CERTIFICATION_ADULT://成年人允许充值
                    break;
                case CERTIFICATION_JUVENILES://未成年人不允许充值
                    showPayJuvenilesTips();
                    return false;
                default://未实名账户不允许充值
                    showPayNotCertificationTips();
                    return false;
            }
        }
        return true;
    }

    private static void showPayNotCertificationTips() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean realNameCertification = isRealNameCertification();
                boolean supportRealNameCertification = UserManager.getInstance().isSupportRealNameCertification();
                boolean showCertification = !realNameCertification && supportRealNameCertification;

                IndulgenceInfo indulgenceInfo = new IndulgenceInfo();
                indulgenceInfo.setShowCertification(showCertification);
                indulgenceInfo.setShowUpdateInfo(false);
                // Payment notices never close the app when dismissed.
                indulgenceInfo.setExitGame(false);
                indulgenceInfo.setNoticeUrl(sIndulgenceNoticeUrl);

                Context context = ZeusSDK.getInstance().getContext();
                if (context != null) {
                    String content = context.getResources().getString(context.getResources().getIdentifier("zeus_indulgence_pay_content_not_certification", "string", context.getPackageName()));
                    indulgenceInfo.setContent(content);

                    //已实名不处理
                    if (showCertification) {
                        String tips2 = context.getResources().getString(context.getResources().getIdentifier("zeus_indulgence_real_name_tips", "string", context.getPackageName()));
                        indulgenceInfo.setTips2(tips2);
                    }
                }

                show(indulgenceInfo);
            }
        }, 1000);
    }

    private static void showPayJuvenilesTips() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IndulgenceInfo indulgenceInfo = new IndulgenceInfo();

                boolean realNameCertification = isRealNameCertification();
                boolean supportRealNameCertification = UserManager.getInstance().isSupportRealNameCertification();
                boolean showCertification = !realNameCertification && supportRealNameCertification;

                indulgenceInfo.setShowCertification(showCertification);
                indulgenceInfo.setShowUpdateInfo(false);
                indulgenceInfo.setExitGame(false);
                indulgenceInfo.setNoticeUrl(sIndulgenceNoticeUrl);

                Context context = ZeusSDK.getInstance().getContext();
                if (context != null) {
                    String content = context.getResources().getString(context.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", context.getPackageName()));
                    // The text resource's first placeholder is filled with "18".
                    indulgenceInfo.setContent(String.format(content, "18"));
                }

                show(indulgenceInfo);
            }
        }, 1000);
    }

    private static void show(final IndulgenceInfo indulgenceInfo) {
        // Saved before posting so the resume handler can launch the same notice again.
        mIndulgenceInfo = indulgenceInfo;
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = ZeusSDK.getInstance().getContext();
                if (context != null) {
                    // The check runs on the main thread, where showDialog sets sShowing, so a
                    // second notice is not launched while one is up.
                    if (sShowing) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(context, ZeusDialogActivity.class);
                    intent.putExtra(ZeusDialogActivity.DIALOG_TYPE, ZeusDialogActivity.TYPE_INDULGENCE);
                    intent.putExtra("INDULGENCE_INFO", indulgenceInfo);
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Called by the dialog activity with the notice built by show. Every button path clears
     * sShowing and fires the callback before doing its own work.
     */
    public static void showDialog(Activity activity, final IndulgenceInfo indulgenceInfo, final OnIndulgenceCallback callback) {
        new IndulgenceDialog(activity, indulgenceInfo).setOnIndulgenceListener(new IndulgenceDialog.OnIndulgenceListener() {
            @Override
            public void cancel() {
                sShowing = false;
                if (callback != null) {
                    callback.OnIndulgenceEnd();
                }

                boolean isExitGame = indulgenceInfo != null && indulgenceInfo.isExitGame();
                // The app closes 500 ms after dismissal only when the notice was built with exit
                // enabled, that is, time-window notices while sExitGame is true.
                if (isExitGame) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.exitApp();
                        }
                    }, 500);
                }
            }

            @Override
            public void toCertification() {
                sShowing = false;
                if (callback != null) {
                    callback.OnIndulgenceEnd();
                }
                boolean isExitGame = indulgenceInfo != null && indulgenceInfo.isExitGame();
                // isExitGame is passed on so that a failed certification can still lead to the
                // exit dialog.
                UserManager.getInstance().realNameCertification(new RealNameCertificationListener(isExitGame));
            }

            @Override
            public void updateInfo() {
                sShowing = false;
                if (callback != null) {
                    callback.OnIndulgenceEnd();
                }
                boolean isExitGame = indulgenceInfo != null && indulgenceInfo.isExitGame();
                RealNameCertificationManager.realNameCertification(new RealNameCertificationListener(isExitGame), true);
            }
        }).show();

        // Set after show(), so calls to show during the dialog's lifetime are ignored until a
        // callback clears it.
        sShowing = true;
    }

    /**
     * 开启或关闭时防沉迷限制
     *
     * @param open true开启 false关闭
     */
    public static void openIndulgenceLimit(boolean open) {
        // Turning the limit on takes effect only where real-name certification is supported;
        // turning it off always applies. Both are saved so that init restores them.
        if (open) {
            boolean supportRealNameCertification = UserManager.getInstance().isSupportRealNameCertification();
            if (supportRealNameCertification) {
                sOpenIndulgence = true;
                ZeusCache.getInstance().saveBoolean(INDULGENCE_OPEN_SWITCH, true);
            }
        } else {
            sOpenIndulgence = false;
            ZeusCache.getInstance().saveBoolean(INDULGENCE_OPEN_SWITCH, false);
        }
    }

    public static void showExitDialog(Activity activity, final OnIndulgenceCallback callback) {
        // The callback fires before the app closes 500 ms later.
        new IndulgenceExitGameDialog(activity, new IndulgenceExitGameDialog.OnExitListener() {
            @Override
            public void exit() {
                if (callback != null) {
                    callback.OnIndulgenceEnd();
                }

                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.exitApp();
                    }
                }, 500);
            }
        }).show();
    }

    private static void cancelIndulgenceVerifyTimer() {
        if (sIndulgenceVerifyTimer != null) {
            sIndulgenceVerifyTimer.cancel();
            sIndulgenceVerifyTimer = null;
        }

        if (sIndulgenceVerifyTimerTask != null) {
            sIndulgenceVerifyTimerTask.cancel();
            sIndulgenceVerifyTimerTask = null;
        }
    }

    private static final int NOT_CERTIFICATION = 0;//未实名
    private static final int CERTIFICATION_ADULT = 1;//成年人

    private static boolean isRealNameCertification() {
        return RealNameCertificationManager.isRealNameCertification();
    }

    /**
     * Uncertified players are group 0. A certified player aged 0 to 17 is a minor, and any other
     * age, including a negative one, counts as adult.
     */
    private static int getAgeGroup() {
        int group = 0;
        boolean realNameCertification = isRealNameCertification();
        if (!realNameCertification) {
            group = NOT_CERTIFICATION;
        } else {
            int age = getAge();
            if (age >= 0 && age < 18) {
                group = CERTIFICATION_JUVENILES;
            } else {
                group = CERTIFICATION_ADULT;
            }
        }
        return group;
    }

    private static int getAge() {
        return RealNameCertificationManager.getPlayerAge();
    }

    public static void setPlayingGame(boolean isPlaying) {
        // Only a change from playing to not playing restarts the verify timer, which gives a fresh
        // 8 s delay before the next check.
        if (sIsPlayingGame && !isPlaying) {
            startIndulgenceVerifyTimer();
        }

        sIsPlayingGame = isPlaying;
    }

    /**
     * 时间回调
     */
    public static void setOnIndulgenceTimeListener(OnIndulgenceTimeListener indulgenceTimeListener) {
        sOnIndulgenceTimeListener = indulgenceTimeListener;
    }

    /**
     * Stops both timers. Counting and checks resume only when init or startIndulgenceVerify starts
     * them again.
     */
    public static void destroy() {
        cancelPlayTimeTimer();
        cancelIndulgenceVerifyTimer();
    }

    public interface OnIndulgenceTimeListener {
        /**
         * 返回游戏当前总时长
         */
        void onTick(long totalPlayTime);
    }

    public interface OnIndulgenceCallback {
        void OnIndulgenceEnd();
    }

    /**
     * Handles the certification result triggered from the notice. mIsExitGame records whether the
     * notice that led here would have closed the app.
     */
    private static class RealNameCertificationListener implements OnRealNameCertificationListener {
        private boolean mIsExitGame;

        RealNameCertificationListener(boolean isExitGame) {
            mIsExitGame = isExitGame;
        }

        @Override
        public void onCertificationSuccess(int age) {
            sShowing = false;
            LogUtils.d(TAG, "[onCertificationSuccess] " + age);
            RealNameCertificationManager.setRealNameCertification(true);
            // A negative age leaves the stored age unchanged.
            if (age >= 0) {
                RealNameCertificationManager.setPlayerAge(age);
            }

            // Reporting runs isContinue again with the new certification state, so a newly
            // certified minor outside a window still gets the notice.
            gameOnlineReport();
        }

        @Override
        public void onCertificationFailed(int code) {
            sShowing = false;
            LogUtils.d(TAG, "[onCertificationFailed] ");
            // If the notice would have closed the app, the exit dialog activity is launched after
            // 500 ms; otherwise play is rechecked and reported as usual.
            if (mIsExitGame) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = ZeusSDK.getInstance().getContext();
                        if (context != null) {
                            Intent intent = new Intent();
                            intent.setClass(context, ZeusDialogActivity.class);
                            intent.putExtra(ZeusDialogActivity.DIALOG_TYPE, ZeusDialogActivity.TYPE_INDULGENCE_EXIT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }, 500);
            } else {
                gameOnlineReport();
            }
        }
    }
}
