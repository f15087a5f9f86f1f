/*
 * Supplies per-activity gold limits and wraps UserManager's give-gold and query-gold calls. Limits
 * come from a JSON array stored under "give_gold" in ZeusStorageManager, parsed lazily into a
 * static map keyed by activity id that both getters share. In isNeedPackage mode, fixed values
 * replace the stored config. giveGold and queryGold validate their arguments on the main thread,
 * forward to UserManager, and post each result back to the main thread. Failures are remapped to
 * -2, except a structured -100 from giveGold.
 */
package com.zeus.user.impl.core.activities;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.activities.entity.GoldInfo;
import com.zeus.user.impl.core.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: Activities Manager
 */
public class ActivitiesManager {

    private static final String TAG = ActivitiesManager.class.getName();

    /**
     * Storage key whose value parse expects to be a JSON array of activity objects.
     */
    private static final String GIVE_GOLD = "give_gold";

    /**
     * Limits for one activity id: gold granted per call and the daily cap; everyDayMax is 0 when
     * the entry omits it.
     */
    static class GoldConfig {
        int giveGoldNumEveryTime;
        int everyDayMax;
    }

    /**
     * Filled by the first getter call that finds it null, and not reread from storage afterwards.
     * It stays null, and parsing is retried on each call, while the stored string is missing,
     * empty, an empty array or unparsable.
     */
    private static Map<String, GoldConfig> sGoldConfigMap;

    /**
     * Returns a fixed 100 in isNeedPackage mode without reading storage. Returns 0 for an empty
     * aid, a missing config or an unknown aid, so callers cannot tell these apart from a
     * configured 0.
     */
    public static int getGiveGoldNum(String aid) {
        if (!TextUtils.isEmpty(aid)) {
            if (ZeusSDK.getInstance().isNeedPackage()) {
                return 100;
            }

            if (sGoldConfigMap == null) {
                String giveGoldConfig = ZeusStorageManager.getInstance().getString(GIVE_GOLD);
                sGoldConfigMap = parse(giveGoldConfig);
            }

            if (sGoldConfigMap != null) {
                // Keys were trimmed in parse, but aid is looked up as given, so a caller passing "
                // a1" misses the key "a1".
                GoldConfig config = sGoldConfigMap.get(aid);
                if (config != null) {
                    return config.giveGoldNumEveryTime;
                } else {
                    LogUtils.w(TAG, "[getGiveGoldNum] remote config is not config aid " + aid);
                }
            } else {
                LogUtils.w(TAG, "[getGiveGoldNum] remote config is null");
            }
        } else {
            LogUtils.w(TAG, "[getGiveGoldNum] aid is null");
        }

        return 0;
    }

    /**
     * Same lookup as getGiveGoldNum, returning 2000 in isNeedPackage mode and everyDayMax
     * otherwise.
     */
    public static int getEveryDayMax(String aid) {
        if (!TextUtils.isEmpty(aid)) {
            if (ZeusSDK.getInstance().isNeedPackage()) {
                return 2000;
            }

            if (sGoldConfigMap == null) {
                String giveGoldConfig = ZeusStorageManager.getInstance().getString(GIVE_GOLD);
                sGoldConfigMap = parse(giveGoldConfig);
            }

            if (sGoldConfigMap != null) {
                GoldConfig config = sGoldConfigMap.get(aid);
                if (config != null) {
                    return config.everyDayMax;
                } else {
                    LogUtils.w(TAG, "[getEveryDayMax] remote config is not config aid " + aid);
                }
            } else {
                LogUtils.w(TAG, "[getEveryDayMax] remote config is null");
            }
        } else {
            LogUtils.w(TAG, "[getEveryDayMax] aid is null");
        }

        return 0;
    }

    /**
     * Each element must be an object with a string "aid" and an int "giveGoldNumEveryTime";
     * "everyDayMax" is optional. One bad element throws JSONException and the whole array is
     * discarded as null. Example: [{"aid":" a1 ","giveGoldNumEveryTime":50}] maps "a1" to 50 per
     * call and 0 per day.
     */
    private static Map<String, GoldConfig> parse (String giveGoldConfig) {
        if (!TextUtils.isEmpty(giveGoldConfig)) {
            try {
                JSONArray jsonArray = new JSONArray(giveGoldConfig);
                if (jsonArray != null && jsonArray.length() > 0) {
                    Map<String, GoldConfig> map = new HashMap<>();
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            String aid = jsonObject.getString("aid");
                            int giveGoldNumEveryTime = jsonObject.getInt("giveGoldNumEveryTime");
                            int everyDayMax = jsonObject.optInt("everyDayMax");

                            if (!TextUtils.isEmpty(aid)) {
                                GoldConfig config = new GoldConfig();
                                config.giveGoldNumEveryTime = giveGoldNumEveryTime;
                                config.everyDayMax = everyDayMax;
                                // A later entry with the same trimmed aid replaces an earlier one.
                                map.put(aid.trim(), config);
                            }
                        }
                    }
                    return map;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Validation runs inside runOnMainThread, and an empty aid or num <= 0 fails with -2 without
     * reaching UserManager.
     */
    public static void giveGold(final String aid, final int num, final OnGiveGoldListener listener) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(aid) && num > 0) {
                    UserManager.getInstance().giveGold(aid, num, new OnGiveGoldListener() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(TAG, "[give gold success] ");
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onSuccess();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(final int code, final String msg) {
                            LogUtils.e(TAG, "[give gold failed] code=" + code + ",msg=" + msg);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A -100 whose message is a JSON object holding both
                                    // "return_code" and "return_msg", with a non-empty
                                    // return_code, is passed through as -100 with the raw text,
                                    // e.g. {"return_code":"E1","return_msg":"x"}. Non-JSON text or
                                    // a missing key throws, is caught, and falls through to the
                                    // generic -2.
                                    if (code == -100 && !TextUtils.isEmpty(msg)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(msg);
                                            String return_code = jsonObject.getString("return_code");
                                            String return_msg = jsonObject.getString("return_msg");
                                            if (!TextUtils.isEmpty(return_code)) {
                                                if (null != listener) {
                                                    listener.onFailed(-100, msg);
                                                }
                                                return;
                                            }
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }
                                    }

                                    if (null != listener) {
                                        // Every other failure becomes -2 with the original code
                                        // and message in the text, e.g. 5 and "busy" give "[give
                                        // gold failed] code=5,msg=busy".
                                        listener.onFailed(-2, "[give gold failed] code=" + code + ",msg=" + msg);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    if (null != listener) {
                        listener.onFailed(-2, "[give gold failed] aid is null or num <= 0");
                    }
                }
            }
        });
    }

    /**
     * Requires non-empty aid and openId. Unlike giveGold, every UserManager failure is remapped to
     * -2, with the original code and message folded into the text.
     */
    public static void queryGold(final String aid, final String openId, final OnQueryGoldListener listener) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(aid) && !TextUtils.isEmpty(openId)) {
                    UserManager.getInstance().queryGold(aid, openId, new OnQueryGoldListener() {
                        @Override
                        public void onSuccess(final GoldInfo goldInfo) {
                            LogUtils.d(TAG, "[query gold success] " + goldInfo);
                            // Results are posted back to the main thread whichever thread the
                            // plugin called back on.
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onSuccess(goldInfo);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(final int code, final String msg) {
                            LogUtils.e(TAG, "[query gold failed] code=" + code + ",msg=" + msg);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listener) {
                                        listener.onFailed(-2, "[query gold failed] code=" + code + ",msg=" + msg);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    if (null != listener) {
                        listener.onFailed(-2, "[query gold failed] aid is null or type is null");
                    }
                }
            }
        });
    }
}
