/*
 * Runs the real-name check and keeps its results. The public entry point first trusts a stored
 * certified flag, then asks the server using a cached or newly generated ai id, and otherwise
 * opens a dialog activity whose result goes out to queued listeners. Results are kept in ZeusCache
 * under the key constants and a few literal keys: flag, age, name, id card, birthday, pi, plat and
 * ai. The static fields sShowing and sIsResume let a dialog that was open when the app paused be
 * reopened on resume, which happens only after init() has been called. A separate report call
 * sends online or offline state to the server using the stored pi.
 */
package com.zeus.realname.impl.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zeus.analytics.impl.core.AnalyticsManager;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.core.impl.utils.NumberUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.user.impl.core.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameCertificationManager {
    private static final String TAG = RealNameCertificationManager.class.getName();
    /**
     * Listeners waiting on the dialog. toRealNameCertification(listener) adds to it without
     * duplicates, and the list is emptied after each dialog result is delivered.
     */
    private static List<OnRealNameCertificationListener> sOnRealNameCertificationListenerList = new ArrayList<>(1);
    /**
     * Id sent with result queries and certification requests. It is read from cache or generated,
     * its dashes are stripped, and it is written back to cache after a server success.
     */
    private static String sAi;
    /**
     * True from the moment showRealNameCertification displays the dialog until the dialog reports
     * a result; while it is true, toRealNameCertification starts no new dialog activity.
     */
    private static boolean sShowing;
    /**
     * Last state the server accepted in realNameCertificationReport. It is used to skip sending
     * the same state twice, and a failed report resets it to false.
     */
    private static boolean sIsOnline = false;
    private static boolean sIsCloseAutoShowRealNameCertification;
    /**
     * Set by the lifecycle listener so the delayed resume check can tell whether the activity
     * paused again during the delay.
     */
    private static boolean sIsResume;

    /**
     * Cache keys for values this class stores; the certified flag and the age use literal keys
     * instead.
     */
    public static final String REAL_NAME_CERTIFICATION_NAME = "real_name_certification_name";
    public static final String REAL_NAME_CERTIFICATION_ID_CARD = "real_name_certification_id_card";
    public static final String REAL_NAME_CERTIFICATION_BIRTHDAY = "real_name_certification_birthday";
    public static final String REAL_NAME_CERTIFICATION_PI = "real_name_certification_pi";
    public static final String REAL_NAME_CERTIFICATION_PLAT = "real_name_certification_plat";
    public static final String REAL_NAME_CERTIFICATION_AI = "real_name_certification_ai";
    public static final String REAL_NAME_CERTIFICATION_SWITCH = "real_name_certification_switch";

    /**
     * Failure code for bad or missing name or id, failed queries, a missing ai and the dialog's
     * own failure; server code 35007 is also mapped to it.
     */
    public static final int REAL_NAME_INFO_ERROR = -1;

    /**
     * Registers a lifecycle listener. 500 ms after an activity resumes, it reopens the dialog if
     * one was showing, the current activity is the game activity and no pause came in between.
     * sShowing is cleared first so that the !sShowing check in toRealNameCertification lets the
     * new dialog start.
     */
    public static void init() {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                sIsResume = true;
                // The delay lets a pause that quickly follows the resume clear sIsResume before
                // the check runs.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sShowing && AppUtils.isGameActivity() && sIsResume) {
                            sShowing = false;
                            toRealNameCertification(null);
                        }
                    }
                }, 500L);
            }

            @Override
            public void onPause() {
                sIsResume = false;
            }
        });
    }

    /**
     * 实名认证
     * @param listener
     * @param forceRealName 是否强制实名认证
     */
    public static void realNameCertification(final OnRealNameCertificationListener listener, boolean forceRealName) {
        AnalyticsManager.getInstance().customEvent("real_name_certification_show");
        // Wraps the caller's listener. On success it stores the flag and, when the age is
        // non-negative, the age. Both outcomes log an analytics event, show a toast and reach the
        // caller on the main thread, and a null caller listener is allowed.
        toRealNameCertification(new OnRealNameCertificationListener() {
            @Override
            public void onCertificationSuccess(final int age) {
                setRealNameCertification(true);
                if (age >= 0) {
                    setPlayerAge(age);
                }
                AnalyticsManager.getInstance().customEvent("real_name_certification_success");
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ZeusSDK.getInstance().getContext(), "实名认证成功", Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onCertificationSuccess(age);
                        }
                    }
                });
            }

            @Override
            public void onCertificationFailed(final int code) {
                AnalyticsManager.getInstance().customEvent("real_name_certification_failed");
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ZeusSDK.getInstance().getContext(), "实名认证失败", Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onCertificationFailed(code);
                        }
                    }
                });
            }
        }, forceRealName);
    }

    /**
     * Chooses how to reach a result. With the SDK's certified flag set and force off, it answers
     * at once with the stored age. With force off and no flag, it queries the server first and
     * opens the dialog only if the query fails. With force on, it goes straight to the dialog.
     * Example: no flag, no force, and the query returns a birthday giving age 20, so the listener
     * gets 20 and no dialog opens.
     */
    private static void toRealNameCertification(final OnRealNameCertificationListener listener, boolean forceRealName) {
        boolean realNameCertification = ZeusSDK.getInstance().isRealNameCertification();
        if (realNameCertification && !forceRealName) {
            int playerAge = ZeusSDK.getInstance().getPlayerAge();
            LogUtils.d(TAG, "[already real name certification] " + playerAge);
            if (listener != null) {
                listener.onCertificationSuccess(playerAge);
            }
        } else {
            if (!forceRealName) {
                realNameCertificationResultQuery(new OnRealNameCertificationListener() {
                    @Override
                    public void onCertificationSuccess(final int age) {
                        LogUtils.d(TAG, "[query real name certification onSuccess] " + age);
                        if (listener != null) {
                            listener.onCertificationSuccess(age);
                        }
                    }

                    @Override
                    public void onCertificationFailed(int code) {
                        toRealNameCertification(listener);
                    }
                });
            } else {
                toRealNameCertification(listener);
            }
        }
    }

    /**
     * Queues the listener (null and repeats are ignored) and starts the dialog activity on the
     * main thread unless one is already showing. In that case the listener is still queued and is
     * answered by the open dialog. FLAG_ACTIVITY_NEW_TASK is required because the context may not
     * be an Activity.
     */
    private static void toRealNameCertification(final OnRealNameCertificationListener listener) {
        if (listener != null && !sOnRealNameCertificationListenerList.contains(listener)) {
            sOnRealNameCertificationListenerList.add(listener);
        }
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = ZeusSDK.getInstance().getContext();
                if (context != null && !sShowing) {
                    Intent intent = new Intent();
                    intent.setClass(context, ZeusDialogActivity.class);
                    intent.putExtra(ZeusDialogActivity.DIALOG_TYPE, ZeusDialogActivity.TYPE_REAL_NAME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the dialog in the given activity. Each outcome clears sShowing, calls the end
     * callback, then notifies and clears every queued listener. On success the flag, the age (if
     * non-negative), the name and the id card are stored before any listener runs.
     */
    public static void showRealNameCertification(final Activity activity, final OnRealNameCertificationCallback callback) {
        new RealNameCertificationDialog(activity).setOnRealNameCertificationListener(
                new RealNameCertificationDialog.OnRealNameCertificationListener() {
                    @Override
                    public void onCertificationSuccess(String name, String idCard, int age) {
                        LogUtils.d(TAG, "[real name certification success] " + age);
                        sShowing = false;
                        setRealNameCertification(true);
                        if (age >= 0) {
                            setPlayerAge(age);
                        }
                        saveName(name);
                        saveIdCard(idCard);
                        if (callback != null) {
                            callback.onCertificationEnd();
                        }
                        if (sOnRealNameCertificationListenerList != null && sOnRealNameCertificationListenerList.size() > 0) {
                            for (OnRealNameCertificationListener listener : sOnRealNameCertificationListenerList) {
                                listener.onCertificationSuccess(age);
                            }
                            // Cleared after the loop, so each queued listener gets one result per
                            // dialog.
                            sOnRealNameCertificationListenerList.clear();
                        }
                    }

                    @Override
                    public void onCertificationFailed() {
                        LogUtils.w(TAG, "[real name certification failed] ");
                        sShowing = false;
                        if (callback != null) {
                            callback.onCertificationEnd();
                        }
                        if (sOnRealNameCertificationListenerList != null && sOnRealNameCertificationListenerList.size() > 0) {
                            for (OnRealNameCertificationListener listener : sOnRealNameCertificationListenerList) {
                                // The dialog supplies no code, so listeners receive
                                // REAL_NAME_INFO_ERROR.
                                listener.onCertificationFailed(REAL_NAME_INFO_ERROR);
                            }
                            sOnRealNameCertificationListenerList.clear();
                        }
                    }
                }).show();
        // Set after show() so it stays true while the dialog is up; the dialog callbacks reset it.
        sShowing = true;
    }

    /**
     * Sends the name and id card through RequestUtils and passes the age, or the failure code and
     * message, to the callback on the main thread; nothing is cached here.
     */
    public static void realNameCertificationRequest(String realName, String idCard,
                                                    final Callback<Integer> callback) {
        RequestUtils.realNameCertification(realName, idCard, new Callback<Integer>() {
            @Override
            public void onSuccess(final Integer age) {
                LogUtils.d(TAG, "[on RealNameCertificationRequest success] " + age);
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(age);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                LogUtils.e(TAG, "[on RealNameCertificationRequest failed] code=" + code + ",msg=" + msg);
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null name is ignored, so it never erases a stored name; an empty string is stored.
     */
    public static void saveName(String name) {
        if (name != null) {
            ZeusCache.getInstance().saveString(REAL_NAME_CERTIFICATION_NAME, name);
        }
    }

    public static String getName() {
        return ZeusCache.getInstance().getString(REAL_NAME_CERTIFICATION_NAME);
    }

    public static void saveIdCard(String idCard) {
        if (idCard != null) {
            // Only empty ids or ids that IDCardUtils accepts are stored. An empty id overwrites
            // the old one, while an invalid one leaves it in place.
            if (idCard.isEmpty() || IDCardUtils.isValid(idCard)) {
                ZeusCache.getInstance().saveString(REAL_NAME_CERTIFICATION_ID_CARD, idCard);
            }
        }
    }

    public static String getIdCard() {
        return ZeusCache.getInstance().getString(REAL_NAME_CERTIFICATION_ID_CARD);
    }

    /**
     * Stores only non-empty birthdays that NumberUtils.isNumber accepts; other values are dropped
     * without notice.
     */
    public static void saveBirthday(String birthday) {
        if (!TextUtils.isEmpty(birthday)) {
            if (NumberUtils.isNumber(birthday)) {
                ZeusCache.getInstance().saveString(REAL_NAME_CERTIFICATION_BIRTHDAY, birthday);
            }
        }
    }

    public static String getBirthday() {
        return ZeusCache.getInstance().getString(REAL_NAME_CERTIFICATION_BIRTHDAY);
    }

    /**
     * Reads the certified flag under the literal key shared with setRealNameCertification.
     */
    public static boolean isRealNameCertification() {
        boolean realNameCertification =
                ZeusCache.getInstance().getBoolean("core_real_name_certification");
        LogUtils.d(TAG, "[isRealNameCertification] " + realNameCertification);
        return realNameCertification;
    }

    public static void setRealNameCertification(boolean realNameCertification) {
        ZeusCache.getInstance().saveBoolean("core_real_name_certification", realNameCertification);
    }

    /**
     * A stored age of 18 or more counts as adult: 17 gives false and 18 gives true.
     */
    public static boolean isAdult() {
        boolean adult = false;
        int playerAge = getPlayerAge();
        if (playerAge >= 18) {
            adult = true;
        }
        LogUtils.d(TAG, "[isAdult] " + adult);
        return adult;
    }

    public static int getPlayerAge() {
        int age = ZeusCache.getInstance().getInt("core_player_age");
        LogUtils.d(TAG, "[age] " + age);
        return age;
    }

    public static void setPlayerAge(int age) {
        ZeusCache.getInstance().saveInt("core_player_age", age);
    }

    public static void closeAutoShowRealNameCertification(boolean close) {
        sIsCloseAutoShowRealNameCertification = close;
    }

    public static boolean isCloseAutoShowRealNameCertification() {
        return sIsCloseAutoShowRealNameCertification;
    }

    /**
     * Asks the server whether the ai id is already certified. A reply succeeds only if it parses
     * as JSON with non-empty pi and birthday and the birthday yields an age above 0. Then ai, pi,
     * flag, age and birthday are stored and the listener gets the age. Every other path reports
     * REAL_NAME_INFO_ERROR, including a missing field (getString throws JSONException), an age of
     * 0 or less, or a network failure.
     */
    public static void realNameCertificationResultQuery(final OnRealNameCertificationListener listener) {
        sAi = ZeusCache.getInstance().getString(REAL_NAME_CERTIFICATION_AI);
        if (TextUtils.isEmpty(sAi)) {
            sAi = IdGenerator.generateAiId();
        }
        // Checked again because the generated id may also be empty.
        if (!TextUtils.isEmpty(sAi)) {
            sAi = sAi.replace("-", "");
            LogUtils.d(TAG, "[realNameCertificationResultQuery] ai=" + sAi);
            RequestUtils.realNameCertificationResultQuery(sAi, new RequestCallback() {
                @Override
                public void onSuccess(String msg) {
                    LogUtils.d(TAG, "[realNameCertificationResultQuery request onSuccess] data=" + msg);
                    if (!TextUtils.isEmpty(msg)) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String pi = jsonObject.getString("pi");
                            String birthday = jsonObject.getString("birthday");
                            if (!TextUtils.isEmpty(pi) && !TextUtils.isEmpty(birthday)) {
                                int age = IDCardUtils.getAgeFromBirthday(birthday);
                                if (age > 0) {
                                    ZeusCache.getInstance().saveString(REAL_NAME_CERTIFICATION_AI, sAi);
                                    ZeusCache.getInstance().saveString(REAL_NAME_CERTIFICATION_PI, pi);
                                    setRealNameCertification(true);
                                    setPlayerAge(age);
                                    saveBirthday(birthday);
                                    if (listener != null) {
                                        listener.onCertificationSuccess(age);
                                    }
                                    // Returning skips the failure call at the end of onSuccess.
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (listener != null) {
                        listener.onCertificationFailed(REAL_NAME_INFO_ERROR);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.e(TAG, "[realNameCertificationResultQuery request onFailed] code=" + code + ",msg=" + msg);
                    if (listener != null) {
                        listener.onCertificationFailed(REAL_NAME_INFO_ERROR);
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "[realNameCertificationResultQuery onFailed] ai is null.");
            if (listener != null) {
                listener.onCertificationFailed(REAL_NAME_INFO_ERROR);
            }
        }
    }

    /**
     * Certifies a name and id pair against the server using the same ai id as the query. If the
     * name, the id or the ai is empty, the callback fails with REAL_NAME_INFO_ERROR and no request
     * is sent. On success, pi and plat are cached (optString yields empty strings when they are
     * absent). Then the ai, the flag and an age computed locally from the id card are stored.
     */
    public static void realNameCertification(final String realName, String idCard,
                                             final Callback<Integer> callback) {
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard)) {
            sAi = ZeusCache.getInstance().getString(REAL_NAME_CERTIFICATION_AI);
            if (TextUtils.isEmpty(sAi)) {
                sAi = IdGenerator.generateAiId();
            }
            if (!TextUtils.isEmpty(sAi)) {
                sAi = sAi.replace("-", "");
                LogUtils.d(TAG, "[realNameCertification] ai=" + sAi);
                AnalyticsManager.getInstance().customEvent("real_name_certification_request");
                RequestUtils.realNameCertification(sAi, realName, idCard, new RequestCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        LogUtils.d(TAG, "[realNameCertification request onSuccess] data=" + msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String pi = jsonObject.optString("pi");
                            String plat = jsonObject.optString("plat");
                            ZeusCache.getInstance().saveString(REAL_NAME_CERTIFICATION_PI, pi);
                            ZeusCache.getInstance().saveString(REAL_NAME_CERTIFICATION_PLAT, plat);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stored outside the try, so a reply that is not JSON still marks the user
                        // as certified.
                        ZeusCache.getInstance().saveString(REAL_NAME_CERTIFICATION_AI, sAi);
                        setRealNameCertification(true);
                        int age = IDCardUtils.getAge(idCard);
                        setPlayerAge(age);
                        AnalyticsManager.getInstance().customEvent("real_name_certification_request_success");
                        if (callback != null) {
                            callback.onSuccess(age);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        AnalyticsManager.getInstance().customEvent("real_name_certification_request_failed");
                        LogUtils.e(TAG, "[realNameCertification request onFailed] code=" + code + ",msg=" + msg);
                        if (callback != null) {
                            // 35007: the server rejected the name/id pair
                            callback.onFailed(code == 35007 ? REAL_NAME_INFO_ERROR : code, msg);
                        }
                    }
                });
            } else {
                LogUtils.e(TAG, "[realNameCertification onFailed] ai is null.");
                if (callback != null) {
                    callback.onFailed(REAL_NAME_INFO_ERROR, "ai is null");
                }
            }
        } else {
            LogUtils.e(TAG, "[realNameCertification onFailed] name or id is null.");
            if (callback != null) {
                callback.onFailed(REAL_NAME_INFO_ERROR, "name or id is null");
            }
        }
    }

    /**
     * Reports online or offline to the server only when the state changes; for example, if online
     * was already accepted, a new ONLINE call returns at once. It also requires the user module to
     * support selfRealNameCertification, a plat that is empty or equal to the compared value, and
     * a stored pi. The second request argument is 1 for ONLINE and 0 otherwise. The third is 0
     * when certified and 2 otherwise, and each report gets a new session id.
     */
    public static void realNameCertificationReport(State state) {
        if (sIsOnline && state == State.ONLINE) return;
        if (!sIsOnline && state == State.OFFLINE) return;
        if (!UserManager.getInstance().isSupportMethod("selfRealNameCertification")) return;
        String plat = ZeusCache.getInstance().getString(REAL_NAME_CERTIFICATION_PLAT);
        if (!TextUtils.isEmpty(plat) && !plat.equals("Nppa")) return;
        LogUtils.d(TAG, "[realNameCertificationReport] " + state);
        String sessionId = IdGenerator.generateSessionId();
        String pi = ZeusCache.getInstance().getString(REAL_NAME_CERTIFICATION_PI);
        if (TextUtils.isEmpty(pi)) return;
        RequestUtils.realNameCertificationReport(sessionId, state == State.ONLINE ? 1 : 0, isRealNameCertification() ?
                0 : 2, DeviceUtils.getDeviceId(ZeusSDK.getInstance().getContext()), pi, new RequestCallback() {
            @Override
            public void onSuccess(String msg) {

                // Records the accepted state, so the next identical state is skipped.
                sIsOnline = state == State.ONLINE;
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failure resets the tracked state to offline, so a later ONLINE report is sent
                // again while OFFLINE reports are skipped.
                sIsOnline = false;
            }
        });
    }

    /**
     * Passed to showRealNameCertification. It is called once the dialog has a result, success or
     * failure, before queued listeners are notified.
     */
    public interface OnRealNameCertificationCallback {
        void onCertificationEnd();
    }
}
