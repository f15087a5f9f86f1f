/*
 * Holds config entries parsed into items that carry rules, and answers typed lookups by key. init
 * creates the parser and matcher, then starts two ConfigLoader loads, each with its own callback.
 * A successful callback calls applyConfigs, which rebuilds the key-to-item map. A lookup tries the
 * item's condition rules in order against a snapshot of player, app and date values, returns the
 * first matched value, and otherwise returns the item's default. Keys with no item fall back to
 * mLocalConfig. The typed getters convert that string, giving zero, false or null when it is
 * missing or malformed.
 */
package com.zeus.remoteconfig.config;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.config.fetch.ConfigLoader;
import com.zeus.remoteconfig.config.engine.matcher.ConditionMatcher;
import com.zeus.remoteconfig.config.engine.matcher.DefaultConditionMatcher;
import com.zeus.remoteconfig.config.engine.entity.ConditionResult;
import com.zeus.remoteconfig.config.engine.entity.ConditionRule;
import com.zeus.remoteconfig.config.engine.entity.ParamKey;
import com.zeus.remoteconfig.config.engine.entity.RemoteConfigItem;
import com.zeus.remoteconfig.config.engine.entity.RemoteParams;
import com.zeus.remoteconfig.config.engine.parser.ConfigParser;
import com.zeus.remoteconfig.config.engine.parser.DefaultConfigParser;
import com.zeus.remoteconfig.config.subscribe.ConfigSubscriber;
import com.zeus.remoteconfig.config.util.DateUtils2;
import com.zeus.remoteconfig.config.util.ListUtils;
import com.zeus.remoteconfig.config.util.ValueUtils;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteConfigManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RemoteConfigManager sInstance;
    static final String LOG_TAG = "com.zeus.remoteconfig.a.e";
    private ConfigParser mParser;
    /**
     * Set by init and cleared by release. It only guards creation of the parser and matcher.
     */
    private boolean mInitialized;
    /**
     * Stays false until the first non-empty applyConfigs finishes. It is dropped again during each
     * rebuild, and resolveValue returns null whenever it is false.
     */
    private boolean mReady;
    private ConditionMatcher mConditionMatcher;
    /**
     * Maps each item key to its parsed item. Both init and applyConfigs clear it before refilling.
     */
    private Map<String, RemoteConfigItem> mRemoteConfigs = new HashMap<>();
    /**
     * Sent as the AD_PLATFORM condition value. It stays "unknown" until setAdPlatform is called.
     */
    private String mAdPlatform = "unknown";
    private static final Object sLock = new Object();
    /**
     * Plain key-value fallback. resolveValue and hasKey consult it only for keys with no parsed
     * item, and a null map is tolerated.
     */
    HashMap<String, String> mLocalConfig;

    /**
     * A null or empty list changes nothing. Otherwise the map is cleared first, so keys missing
     * from the new list disappear.
     */
    void applyConfigs(List<ConfigInfo> infos) {
        if (!ListUtils.isEmpty(infos)) {
            mRemoteConfigs.clear();
            // Lookups made during the rebuild return null instead of reading a half-filled map.
            mReady = false;
            for (ConfigInfo info : infos) {
                if (mParser != null) {
                    // Entries the parser rejects are skipped, and a later entry with a duplicate
                    // key overwrites the earlier one. With no parser (before init) nothing is
                    // stored, yet mReady still becomes true.
                    RemoteConfigItem item = mParser.parse(info);
                    if (item != null) {
                        String key = item.getKey();
                        mRemoteConfigs.put(key, item);
                    }
                }
            }
            mReady = true;
        }
    }

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new RemoteConfigManager();
                }
            }
        }
        return sInstance;
    }

    private RemoteParams buildConditionParams() {
        RemoteParams params = new RemoteParams();
        //玩家分层
        String userList = ZeusSDK.getInstance().getUserList();
        //玩家ID
        String userId = String.valueOf(ZeusSDK.getInstance().getUserId());
        //城市编码
        String cityCode = ZeusSDK.getInstance().getCityCode();
        String position = null;
        // Only the first four characters are kept, so "440305" becomes "4403". A null code or one
        // shorter than four characters leaves POSITION unset.
        if (cityCode != null && cityCode.length() >= 4) {
            position = cityCode.substring(0, 4);
        }
        int versionCode = ZeusSDK.getInstance().getAppVersionCode();
        String channel = ZeusSDK.getInstance().getChannelName();
        // Float division by 100, so 1999 becomes 19.99.
        float payAmount = ZeusSDK.getInstance().getPayAmount() / 100f;

        long duration = ZeusSDK.getInstance().getPlayDuration();
        // Integer division by 1000 and then by 60 truncates, so 125000 becomes 2.
        long playDuration = duration / 1000 / 60;

        String adPlatform = mAdPlatform;
        String gameName = ZeusSDK.getInstance().getGameName();
        String dateYear = DateUtils2.getYear();
        String dateMonth = DateUtils2.getMonth();
        String day = DateUtils2.getDay();
        String hour = DateUtils2.getHour();
        String minute = DateUtils2.getMinute();
        String week = DateUtils2.getWeek();
        String publisher = ZeusSDK.getInstance().getGamePublisher();
        params.put(ParamKey.USER_LIST, userList);
        params.put(ParamKey.USER_ID, userId);
        // the position is only set when the city code is long enough
        if (position != null) {
            params.put(ParamKey.POSITION, position);
        }
        params.put(ParamKey.APP_VERSION, versionCode);
        params.put(ParamKey.CHANNEL, channel);
        params.put(ParamKey.PAY_AMOUNT, payAmount);
        params.put(ParamKey.PLAY_DURATION, playDuration);
        params.put(ParamKey.AD_PLATFORM, adPlatform);
        params.put(ParamKey.GAME_NAME, gameName);
        params.put(ParamKey.DATE_YEAR, dateYear);
        params.put(ParamKey.DATE_MONTH, dateMonth);
        params.put(ParamKey.DATE_DAY, day);
        params.put(ParamKey.DATE_HOUR, hour);
        params.put(ParamKey.DATE_MINUTE, minute);
        params.put(ParamKey.DATE_WEEK, week);
        params.put(ParamKey.APP_PUBLISHER, publisher);
        return params;
    }

    /**
     * loadFromCache and fetchFromServer both call ConfigLoader.load; they differ only in the
     * callback passed.
     */
    private void loadFromCache() {
        ConfigLoader.load(new CacheConfigCallback(this));
    }

    private void fetchFromServer() {
        ConfigLoader.load(new RemoteConfigCallback(this));
    }

    /**
     * Every typed getter goes through here: find the item, then resolve it to a string.
     */
    private String getValue(String key) {
        RemoteConfigItem item = findConfig(key);
        return resolveValue(item, key);
    }

    /**
     * An empty key returns null without loading. When the map is empty, loadFromCache starts
     * first, but the get runs immediately after, so the item is found only if that load has
     * already applied its result.
     */
    private RemoteConfigItem findConfig(String key) {
        RemoteConfigItem item = null;
        if (!TextUtils.isEmpty(key)) {
            if (mRemoteConfigs == null || mRemoteConfigs.size() == 0) {
                loadFromCache();
            }
            item = mRemoteConfigs.get(key);
        }
        return item;
    }

    private String resolveValue(final RemoteConfigItem item, final String key) {
        String value = null;
        // Even keys held only in mLocalConfig return null until configs have been applied once.
        if (!mReady) {
            LogUtils.w(LOG_TAG, "[remote config is parsing] " + key);
            return value;
        }
        if (item != null) {
            LogUtils.d(LOG_TAG, "-------------------------start-------------------------");
            LogUtils.d(LOG_TAG, "[start execute remote config] " + key);
            List<ConditionRule> rules = item.getRules();
            if (!ListUtils.isEmpty(rules)) {
                // Built once per lookup, so every rule in this lookup sees the same values.
                RemoteParams params = buildConditionParams();
                // Rules are tried in list order and the first match wins. Without a matcher
                // (before init) all rules are skipped and the default applies.
                for (ConditionRule rule : rules) {
                    if (mConditionMatcher != null) {
                        LogUtils.d(LOG_TAG, "[condition execute start] ");
                        ConditionResult cr = mConditionMatcher.match(params, rule);
                        LogUtils.d(LOG_TAG, "[condition execute end] result=" + cr.matched);
                        if (cr.matched) {
                            LogUtils.d(LOG_TAG, "[condition value] " + cr.value);
                            value = cr.value;
                            break;
                        }
                    }
                }
            }
            // A matched rule whose value is null also falls back to the item's default.
            if (value == null) {
                value = item.getDefaultValue();
                LogUtils.d(LOG_TAG, "[ " + key + " remote config default value] " + item.getDefaultValue());
            }
            LogUtils.d(LOG_TAG, "--------------------------end--------------------------");
        } else {
            if (mLocalConfig != null) {
                value = mLocalConfig.get(key);
                // A local value counts only when it is non-empty; an empty string ends as null
                // after the warning.
                if (!TextUtils.isEmpty(value)) {
                    LogUtils.d(LOG_TAG, "-------------------------start-------------------------");
                    LogUtils.d(LOG_TAG, "[remote key-value config] " + key + "=" + value);
                    LogUtils.d(LOG_TAG, "--------------------------end--------------------------");
                    return value;
                }
            }
            LogUtils.w(LOG_TAG, "[not found remote config] " + key);
            value = null;
        }
        return value;
    }

    /**
     * Repeat calls keep the existing parser and matcher but still clear the map and start both
     * loads again, fetchFromServer first. The map stays empty until a callback applies configs.
     */
    public void init(Context context) {
        LogUtils.d(LOG_TAG, "[zeus remote config sdk init] v4.0.0");
        if (!mInitialized) {
            mParser = new DefaultConfigParser();
            mConditionMatcher = new DefaultConditionMatcher();
            mInitialized = true;
            LogUtils.d(LOG_TAG, "[zeus remote config sdk init finish] success.");
        }
        mRemoteConfigs.clear();
        fetchFromServer();
        loadFromCache();
    }

    /**
     * Checks parsed items first and then the local map. Unlike a lookup, it ignores mReady and
     * starts no load.
     */
    public boolean hasKey(String key) {
        boolean found = false;
        if (mRemoteConfigs != null && mRemoteConfigs.size() > 0) {
            found = mRemoteConfigs.containsKey(key);
        }
        if (!found) {
            if (mLocalConfig != null && mLocalConfig.size() > 0) {
                found = mLocalConfig.containsKey(key);
            }
        }
        return found;
    }

    /**
     * Only clears the flag, so loaded configs remain, and the next init creates a new parser and
     * matcher.
     */
    public void release() {
        mInitialized = false;
    }

    public boolean getBoolean(String key) {
        boolean result = false;
        //白名单
        String userList = ZeusSDK.getInstance().getUserList();
        // The two indulgence switches always go through normal resolution. Every other key returns
        // true for users whose user list is "whitelist" in any letter case.
        if (!("indulgence_time_switch".equals(key) || "indulgence_pay_switch".equals(key))) {
            if ("whitelist".equalsIgnoreCase(userList)) {
                result = true;
                LogUtils.d(LOG_TAG, "-------------------------start-------------------------");
                LogUtils.d(LOG_TAG, "[you are whitelist] " + key + " is true.");
                LogUtils.d(LOG_TAG, "--------------------------end--------------------------");
                return result;
            }
        }
        String v = getValue(key);
        // Only strings that ValueUtils accepts as boolean are parsed. A missing or unaccepted
        // value yields false.
        if (!TextUtils.isEmpty(v) && ValueUtils.isBoolean(v)) {
            result = Boolean.valueOf(v);
        }
        return result;
    }

    public byte[] getBytes(String key) {
        String v = getValue(key);
        if (!TextUtils.isEmpty(v)) {
            // Encoded with the platform default charset. A missing or empty value gives null.
            return v.getBytes();
        }
        return null;
    }

    public double getDouble(String key) {
        double result = 0.0;
        String v = getValue(key);
        // Returns 0.0 when the value is missing or rejected by isDecimal. getFloat follows the
        // same rule with 0f.
        if (!TextUtils.isEmpty(v) && ValueUtils.isDecimal(v)) {
            result = Double.valueOf(v);
        }
        return result;
    }

    /**
     * Registers two listeners with ConfigSubscriber, a RemoteConfigListener and a
     * ConditionConfigCallback, each bound to this manager.
     */
    public void subscribe() {
        ConfigSubscriber.subscribe(new RemoteConfigListener(this));
        ConfigSubscriber.subscribe(new ConditionConfigCallback(this));
    }

    public float getFloat(String key) {
        float result = 0f;
        String v = getValue(key);
        if (!TextUtils.isEmpty(v) && ValueUtils.isDecimal(v)) {
            result = Float.valueOf(v);
        }
        return result;
    }

    public int getInt(String key) {
        int result = 0;
        String v = getValue(key);
        // Returns 0 when the value is missing or rejected by isInteger. getLong follows the same
        // rule with 0L.
        if (!TextUtils.isEmpty(v) && ValueUtils.isInteger(v)) {
            result = Integer.valueOf(v);
        }
        return result;
    }

    public long getLong(String key) {
        long result = 0L;
        String v = getValue(key);
        if (!TextUtils.isEmpty(v) && ValueUtils.isInteger(v)) {
            result = Long.valueOf(v);
        }
        return result;
    }

    public String getString(String key) {
        // Returns the raw resolved value, which is null when the key is missing or configs are not
        // ready.
        return getValue(key);
    }

    /**
     * 设置广告平台名称
     *
     * @param adPlatform 广告平台名称
     */
    public void setAdPlatform(String adPlatform) {
        // Takes effect from the next rule evaluation, because condition params are rebuilt on
        // every lookup.
        this.mAdPlatform = adPlatform;
    }
}
