/*
 * Loads start-up configuration through initParams and exposes it through static getters shared
 * across the process. initParams resolves the publish channel tag (preference cache, then the Hume
 * SDK, then an assets file), reads the default and entry key-value tables from assets, sets the
 * test and debug flags, and snapshots the manifest meta-data. While package mode is on, several
 * getters substitute the package name, a fixed channel name or a test host for table values. Many
 * getters cache their first non-empty result in a static field. Before initParams runs,
 * sDefaultParams is null and package mode is on.
 */
package com.zeus.core.impl.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.common.config.extra.PublisherExtraParamsManager;
import com.zeus.core.impl.common.utils.SPUtils;
import com.zeus.core.impl.utils.FileUtils;
import com.zeus.log.api.LogUtils;

import java.util.Map;

/**
 * 默认参数配置管理器
 */

public class DefaultParamsManager {

    //缺省参数配置表名称
    private static final String DEFAULT_PARAMS_CONFIG_NAME = "zeus_base_default_params";
    //渠道标识参数配置表名称
    private static final String CHANNEL_TAG_CONFIG_NAME = "zeus_channel_tag";
    //入口配置表名称
    private static final String ENTRY_CONFIG_NAME = "zeus_entry";
    //默认渠道名称
    private static final String DEFAULT_CHANNEL_NAME = "base_package";

    private static final String TAG = DefaultParamsManager.class.getName();
    /**
     * Set only by initParams; null before it runs, which is why each reader checks for null.
     */
    private static DefaultParams sDefaultParams;
    /**
     * Snapshot taken during initParams; getMetaData() returns null before that.
     */
    private static Bundle sMetaData;
    private static String sPackageName;
    /**
     * Parsed from the entry table; may be null, which getUrlEntry checks.
     */
    private static Map<String, String> sUrlEntry;
    //debug模式
    private static boolean sDebugMode = false;
    //是否是测试环境
    private static boolean sTestMode = false;
    /**
     * These fields start empty and are filled by their getters; once non-empty they are reused,
     * except that package mode overwrites sAppKey, sGameName, sHost, sChannelName,
     * sPublishChannelName, sPublishChannelNameTag and sPayPlatform on every call.
     */
    private static String sAppKey = "";
    private static String sGameName = "";
    private static String sHost = "";
    private static String sCallbackUrl = "";
    private static int sChannelId = 0;
    private static String sChannelName = "";
    private static String sPublishChannelName = "";
    private static String sPublishChannelNameTag = "";
    private static String sPayPlatform = "";
    /**
     * Starts true and is cleared only when initParams loads a default table with at least one
     * entry.
     */
    private static boolean sNeedPackage = true;

    /**
     * 初始化平台默认参数
     */
    public static void initParams(Context context) {
        LogUtils.i(TAG, "[init zeus platform params] " + ZeusSDK.getInstance().getSdkVersionName());
        sPackageName = context.getPackageName();

        //默认使用包名配置（用于测试）
        sNeedPackage = true;

        //优先从缓存获取渠道标识
        if (TextUtils.isEmpty(sPublishChannelNameTag)) {
            // A tag already in memory from an earlier initParams call skips every lookup below;
            // otherwise the preference cache is tried first.
            sPublishChannelNameTag = SPUtils.getString(context, "core_channel_tag_cache");
            LogUtils.i(TAG, "[cache channel tag] " + sPublishChannelNameTag);
        }
        //根据是否接入穿山甲sdk获取相应的渠道标识
        if (TextUtils.isEmpty(sPublishChannelNameTag)) {
            // NoClassDefFoundError is caught on its own to cover the Hume SDK classes being absent
            // at run time; any failure leaves the tag empty so the assets fallback runs.
            try {
                sPublishChannelNameTag = HumeSDK.getChannel(context);
                LogUtils.i(TAG, "[csj channel tag] " + sPublishChannelNameTag);
            } catch (NoClassDefFoundError throwable) {
                LogUtils.w(TAG, "[get csj channel tag] Couldn't find hume sdk:" + throwable.getMessage());
            } catch (Exception exception) {
                LogUtils.w(TAG, "[get csj channel tag exception] " + exception.getMessage());
            } catch (Throwable throwable) {
                LogUtils.w(TAG, "[get csj channel tag error] " + throwable.getMessage());
            }

            if (TextUtils.isEmpty(sPublishChannelNameTag)) {
                sPublishChannelNameTag = FileUtils.parseAssetsFile(context, CHANNEL_TAG_CONFIG_NAME);
                LogUtils.i(TAG, "[default channel tag] " + sPublishChannelNameTag);
            }

            //生成新的渠道标识，保存至缓存
            if (!TextUtils.isEmpty(sPublishChannelNameTag)) {
                // Only a newly resolved tag reaches this save; the stored copy is trimmed while
                // the in-memory value keeps any surrounding spaces.
                SPUtils.saveString(context, "core_channel_tag_cache", sPublishChannelNameTag.trim());
            }
        }

        Map<String, String> result = FileUtils.parseAssetsKeyValueConfigFile(context, DEFAULT_PARAMS_CONFIG_NAME);
        //表中加载到正式配置时，表示不在使用包名配置
        if (result != null && !result.isEmpty()) {
            // A missing or empty table keeps package mode on, so getters below use package-based
            // values.
            sNeedPackage = false;
        }
        sDefaultParams = new DefaultParams(result);
        // Must run after sDefaultParams and sNeedPackage are set, because it reads both through
        // getHost and the ZEUS_DEBUG lookup; the getHost call also fills the sHost cache.
        checkDebug();
        sMetaData = getMetaData(context);
        sUrlEntry = FileUtils.parseAssetsKeyValueConfigFile(context, ENTRY_CONFIG_NAME);
    }

    /**
     * 获取各地址对应配置key的value
     *
     * @param key key
     * @return value
     */
    public static String getUrlEntry(String key) {
        // Returns null for an empty key, a key not in the table, or before initParams has loaded
        // the table.
        if (!TextUtils.isEmpty(key) && sUrlEntry != null) {
            return sUrlEntry.get(key);
        } else {
            return null;
        }
    }

    /**
     * 获取全局配置meta-data信息
     */
    @SuppressWarnings("deprecation")
    private static Bundle getMetaData(Context context) {
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // GET_META_DATA is required, otherwise the returned ApplicationInfo carries no
                    // metaData.
                    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai != null && ai.metaData != null) {
                        return ai.metaData;
                    }
                }
            } catch ( PackageManager.NameNotFoundException e) {
                LogUtils.e(TAG, "NameNotFoundException:", e);
            }
        }
        // Returns an empty Bundle rather than null when context is null, the package is not found
        // or no meta-data is declared, so callers can query it directly.
        return new Bundle();
    }

    /**
     * 获取meta-data中指定key的值
     *
     * @param context 上下文
     * @param key     key
     * @return value
     */
    public static String getMetaData(Context context, String key) {
        // Re-reads the manifest on each call instead of using sMetaData, so it also works before
        // initParams.
        Bundle bundle = getMetaData(context);
        if (bundle != null && bundle.containsKey(key)) {
            // Concatenation turns non-string values into text, e.g. an integer 5 becomes "5"; a
            // key declared with a null value gives "null".
            return "" + bundle.get(key);
        }
        return null;
    }

    /**
     * 检查是否debug模式
     */
    private static void checkDebug() {
        String host = getHost();
        // A host starting with "test" turns on both flags; in package mode getHost returns a fixed
        // host starting with "test", so a missing default table always means test and debug mode.
        // Otherwise debug depends only on ZEUS_DEBUG compared without case, e.g. "TRUE" enables it
        // and "yes" does not.
        if (host != null && host.startsWith("test")) {
            sDebugMode = true;
            sTestMode = true;
        } else {
            sTestMode = false;
            if (sDefaultParams != null && sDefaultParams.contains("ZEUS_DEBUG")) {
                String debug = sDefaultParams.getString("ZEUS_DEBUG");
                sDebugMode = "true".equalsIgnoreCase(debug);
            } else {
                sDebugMode = false;
            }
        }
        LogUtils.d(TAG, "[isTestEnv] " + sTestMode);
        LogUtils.d(TAG, "[isDebugMode] " + sDebugMode);
    }

    /**
     * 是否测试环境
     *
     * @return boolean
     */
    public static boolean isTestEnv() {
        return sTestMode;
    }

    /**
     * 是否开启debug模式
     *
     * @return boolean
     */
    public static boolean isDebugMode() {
        return sDebugMode;
    }

    /**
     * 获取默认配置参数
     */
    public static DefaultParams getDefaultParams() {
        return sDefaultParams;
    }

    /**
     * 获取应用全局meta-data参数配置
     */
    public static Bundle getMetaData() {
        return sMetaData;
    }

    /**
     * 获取默认渠道号id
     */
    public static int getChannelId() {
        // Package mode always reports 0. Otherwise ZEUS_CHANNEL is parsed and cached; because 0
        // also means not yet read, a missing key or a configured 0 is looked up again on each
        // call.
        if (sNeedPackage) {
            return 0;
        }

        if (sChannelId == 0) {
            if (sDefaultParams != null && sDefaultParams.contains("ZEUS_CHANNEL")) {
                sChannelId = sDefaultParams.getInt("ZEUS_CHANNEL");
            }
        }
        return sChannelId;
    }

    /**
     * 获取配置的渠道标识
     */
    public static String getChannelName() {
        // Package mode overwrites the cache on each call. Otherwise ZEUS_CHANNEL_NAME is read
        // once: a present but empty value becomes "unknown", while a missing key leaves the empty
        // string, which is retried next call.
        if (isNeedPackage()) {
            sChannelName = DEFAULT_CHANNEL_NAME;
        }
        if (TextUtils.isEmpty(sChannelName)) {
            if (sDefaultParams != null && sDefaultParams.contains("ZEUS_CHANNEL_NAME")) {
                String channel = sDefaultParams.getString("ZEUS_CHANNEL_NAME");
                sChannelName = (TextUtils.isEmpty(channel) ? "unknown" : channel.trim());
            }
        }
        return sChannelName;
    }

    /**
     * 获取发布渠道（ZEUS_GAME_PUBLISH_CHANNEL）
     */
    public static String getPublishChannel() {
        // Same rules as getChannelName, applied to ZEUS_GAME_PUBLISH_CHANNEL.
        if (isNeedPackage()) {
            sPublishChannelName = DEFAULT_CHANNEL_NAME;
        }
        if (TextUtils.isEmpty(sPublishChannelName)
                && sDefaultParams != null && sDefaultParams.contains("ZEUS_GAME_PUBLISH_CHANNEL")) {
            String channel = sDefaultParams.getString("ZEUS_GAME_PUBLISH_CHANNEL");
            sPublishChannelName = (TextUtils.isEmpty(channel) ? "unknown" : channel.trim());
        }
        return sPublishChannelName;
    }

    /**
     * 获取发布渠道标识（ZEUS_GAME_PUBLISH_CHANNEL_TAG）
     */
    public static String getPublishChannelTag() {
        // The field may already hold the tag resolved by initParams, in which case
        // ZEUS_GAME_PUBLISH_CHANNEL_TAG is only a fallback; package mode replaces even that
        // resolved tag with the default channel name.
        if (isNeedPackage()) {
            sPublishChannelNameTag = DEFAULT_CHANNEL_NAME;
        }
        if (TextUtils.isEmpty(sPublishChannelNameTag)
                && sDefaultParams != null && sDefaultParams.contains("ZEUS_GAME_PUBLISH_CHANNEL_TAG")) {
            String channel = sDefaultParams.getString("ZEUS_GAME_PUBLISH_CHANNEL_TAG");
            sPublishChannelNameTag = (TextUtils.isEmpty(channel) ? "unknown" : channel.trim());
        }
        return sPublishChannelNameTag;
    }

    /**
     * 获取pay支付平台
     */
    public static String getPayPlatform() {
        // Same caching and "unknown" rules as getChannelName, applied to ZEUS_PAY_PLATFORM.
        if (isNeedPackage()) {
            sPayPlatform = DEFAULT_CHANNEL_NAME;
        }
        if (TextUtils.isEmpty(sPayPlatform)
                && sDefaultParams != null && sDefaultParams.contains("ZEUS_PAY_PLATFORM")) {
            String payPlat = sDefaultParams.getString("ZEUS_PAY_PLATFORM");
            sPayPlatform = (TextUtils.isEmpty(payPlat) ? "unknown" : payPlat.trim());
        }
        return sPayPlatform;
    }

    /**
     * 获取应用id
     */
    public static int getAppId() {
        // Not cached: ZEUS_APPID is parsed on each call and gives 0 when missing or rejected by
        // the number check.
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_APPID")) {
            return sDefaultParams.getInt("ZEUS_APPID");
        }
        return 0;
    }

    /**
     * 获取应用appkey
     */
    public static String getAppKey() {
        // In package mode the app key is the package name; otherwise ZEUS_APPKEY is read and kept
        // once non-empty.
        if (isNeedPackage()) {
            sAppKey = sPackageName;
        }
        if (TextUtils.isEmpty(sAppKey)
                && sDefaultParams != null && sDefaultParams.contains("ZEUS_APPKEY")) {
            sAppKey = sDefaultParams.getString("ZEUS_APPKEY");
        }
        return sAppKey;
    }

    /**
     * 获取游戏名
     */
    public static String getGameName() {
        // Same pattern as getAppKey, using ZEUS_GAME_NAME.
        if (isNeedPackage()) {
            sGameName = sPackageName;
        }
        if (TextUtils.isEmpty(sGameName)
                && sDefaultParams != null && sDefaultParams.contains("ZEUS_GAME_NAME")) {
            sGameName = sDefaultParams.getString("ZEUS_GAME_NAME");
        }
        return sGameName;
    }

    /**
     * 获取ZEUS_HOST字段参数（服务器平台）
     */
    public static String getHost() {
        // Package mode uses a fixed test host; otherwise ZEUS_HOST is read and kept once
        // non-empty, and checkDebug already primes it during initParams.
        if (isNeedPackage()) {
            sHost = "test.sample-studio.example";
        }
        if (TextUtils.isEmpty(sHost)
                && sDefaultParams != null && sDefaultParams.contains("ZEUS_HOST")) {
            sHost = sDefaultParams.getString("ZEUS_HOST");
        }
        return sHost;
    }

    /**
     * 获取支付私钥
     */
    public static String getPayPrivateKey() {
        // Returns an empty string rather than null when the key is not configured.
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_PAY_PRIVATEKEY")) {
            return sDefaultParams.getString("ZEUS_PAY_PRIVATEKEY");
        }
        return "";
    }

    /**
     * 是否公司服务
     */
    public static boolean isYunbu() {
        String host = getHost();
        // An empty host counts as true, as does any host ending with the fixed domain suffix,
        // which includes the package-mode test host.
        return TextUtils.isEmpty(host) || host.endsWith("sample-studio.example");
    }

    /**
     * 是否需要额外做登陆状态校验
     *
     * @return 是否需要
     */
    public static boolean isNeedExtraAuth() {
        boolean result = false;
        // Only "true", compared without case, enables it; any other value or a missing key gives
        // false.
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_SDK_EXTRA_AUTH")) {
            String extraAuth = sDefaultParams.getString("ZEUS_SDK_EXTRA_AUTH");
            result = "true".equalsIgnoreCase(extraAuth);
        }
        return result;
    }

    /**
     * 是否需要服务器生成订单号
     *
     * @return true:下单需请求服务器端获取订单号，false:需要自行生成订单号（未配置时为false）
     */
    public static boolean isNeedServerOrder() {
        boolean result = false;
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_SDK_SERVER_ORDER")) {
            String serverOrder = sDefaultParams.getString("ZEUS_SDK_SERVER_ORDER");
            // Same case-insensitive "true" rule as isNeedExtraAuth.
            result = "true".equalsIgnoreCase(serverOrder);
        }
        return result;
    }

    /**
     * 是否需要隐藏隐私协议拒绝的tip
     */
    public static boolean isHidePrivacyAccountTips() {
        boolean result = false;
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_SDK_HIDE_PRIVACY_ACCOUNT_TIPS")) {
            String hideTips = sDefaultParams.getString("ZEUS_SDK_HIDE_PRIVACY_ACCOUNT_TIPS");
            result = "true".equalsIgnoreCase(hideTips);
        }
        return result;
    }

    /**
     * 获取自定义参数
     */
    public static String getCustomParam() {
        // Returns null when ZEUS_DEV_CUSTOM_PARAM is not configured.
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_DEV_CUSTOM_PARAM")) {
            return sDefaultParams.getString("ZEUS_DEV_CUSTOM_PARAM");
        }
        return null;
    }

    /**
     * 是否单机游戏（未配置或不为false时视为单机）
     */
    public static boolean isOfflineGame(Context context) {
        // A missing key or any value other than "false" (ignoring case) counts as offline, e.g.
        // "no" still returns true.
        String val = DefaultParamsManager.getMetaData(context, "is_offline_game");
        return TextUtils.isEmpty(val) || !"false".equalsIgnoreCase(val);
    }

    /**
     * 是否因配置问题需要使用包名相关配置
     */
    public static boolean isNeedPackage() {
        return sNeedPackage;
    }

    /**
     * 获取发货通知服务器地址
     *
     * @return server地址
     */
    public static String getNotifyUrl() {
        if (TextUtils.isEmpty(sCallbackUrl)) {
            // Built once from host, pay platform and channel id and never rebuilt here; in package
            // mode the path ends with paycallback/base_package/0. A first call before initParams
            // caches those package-mode values.
            sCallbackUrl = "http://" + getHost() + "/yunsdk/paycallback/" + getPayPlatform() + "/" + getChannelId();
        }
        LogUtils.d(TAG, "[server callback url] " + sCallbackUrl);
        return sCallbackUrl;
    }

    /**
     * 是否添加广告模块
     */
    public static boolean isAddAd() {
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_SDK_ADD_AD")) {
            // Uses case-sensitive equals, unlike the auth and order flags above, so "True" gives
            // false; the same holds for the push, self-ad and account-login flags.
            return "true".equals(sDefaultParams.getString("ZEUS_SDK_ADD_AD"));
        }
        return false;
    }

    /**
     * 是否添加自家广告模块
     */
    public static boolean isAddSelfAd() {
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_SDK_ADD_SELF_AD")) {
            return "true".equals(sDefaultParams.getString("ZEUS_SDK_ADD_SELF_AD"));
        }
        return false;
    }

    /**
     * 是否添加通知模块
     */
    public static boolean isAddPush() {
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_SDK_ADD_PUSH")) {
            return "true".equals(sDefaultParams.getString("ZEUS_SDK_ADD_PUSH"));
        }
        return false;
    }


    /**
     * 获取游戏横竖屏参数
     */
    public static String getGameOrientation() {
        if (sDefaultParams != null && sDefaultParams.contains("GAME_ORIENTATION")) {
            return sDefaultParams.getString("GAME_ORIENTATION");
        }
        return null;
    }

    /**
     * 检测当前应用是否是应用（apk）
     */
    public static boolean isApp() {
        if (sDefaultParams != null && sDefaultParams.contains("GameOrApp")) {
            // True only when GameOrApp is exactly "false"; a missing key or any other value gives
            // false.
            return "false".equals(sDefaultParams.getString("GameOrApp"));
        }
        return false;
    }

    /**
     * 检测是否开启自定义登陆
     *
     * @return true启用自定义登陆
     */
    public static boolean accountLogin() {
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_SDK_ACCOUNT_LOGIN")) {
            return "true".equals(sDefaultParams.getString("ZEUS_SDK_ACCOUNT_LOGIN"));
        }
        return false;
    }

    /**
     * 获取游戏方发行商
     */
    public static String getGamePublisher() {
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_GAME_PUBLISHER")) {
            return sDefaultParams.getString("ZEUS_GAME_PUBLISHER");
        }
        return null;
    }

    /**
     * 获取用户协议url
     */
    public static String getUserProtocolUrl() {
        // Priority: a non-empty URL from PublisherExtraParamsManager, then ZEUS_USER_PROTOCOL_URL
        // (returned even if empty, since only key presence is checked), then the built-in default.
        if (!TextUtils.isEmpty(PublisherExtraParamsManager.getUserProtocolUrl())) {
            //外部配置设置的协议url
            return PublisherExtraParamsManager.getUserProtocolUrl();
        } else if (sDefaultParams != null && sDefaultParams.contains("ZEUS_USER_PROTOCOL_URL")) {
            //用户自行配置url
            return sDefaultParams.getString("ZEUS_USER_PROTOCOL_URL");
        } else {
            //默认url
            return "http://www.sample-studio.example/service/sample/contract.html";
        }
    }

    /**
     * 获取儿童用户协议url
     */
    public static String getChildUserProtocolUrl() {
        // Has no PublisherExtraParamsManager override, unlike getUserProtocolUrl.
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_CHILD_USER_PROTOCOL_URL")) {
            return sDefaultParams.getString("ZEUS_CHILD_USER_PROTOCOL_URL");
        } else {
            return "http://www.sample-studio.example/service/sample/contract_children.html";
        }
    }

    /**
     * 获取隐私协议url
     */
    public static String getPrivacyPolicyUrl() {
        // Same priority order as getUserProtocolUrl, using ZEUS_PRIVACY_POLICY_URL.
        if (!TextUtils.isEmpty(PublisherExtraParamsManager.getPrivacyPolicyUrl())) {
            //外部配置设置的协议url
            return PublisherExtraParamsManager.getPrivacyPolicyUrl();
        } else if (sDefaultParams != null && sDefaultParams.contains("ZEUS_PRIVACY_POLICY_URL")) {
            //用户自行配置url
            return sDefaultParams.getString("ZEUS_PRIVACY_POLICY_URL");
        } else {
            //默认url
            return "http://www.sample-studio.example/service/sample/privacy.html";
        }
    }

    /**
     * 获取儿童隐私协议url
     */
    public static String getChildPrivacyPolicyUrl() {
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_CHILD_PRIVACY_POLICY_URL")) {
            return sDefaultParams.getString("ZEUS_CHILD_PRIVACY_POLICY_URL");
        } else {
            return "http://www.sample-studio.example/service/sample/privacy_children.html";
        }
    }

    /**
     * 获取公司名称
     */
    public static String getCompanyName() {
        // A non-empty publisher name wins; then ZEUS_COMPANY_NAME if present, even when empty;
        // then the built-in name.
        if (!TextUtils.isEmpty(PublisherExtraParamsManager.getPublisherName())) {
            return PublisherExtraParamsManager.getPublisherName();
        }
        if (sDefaultParams != null && sDefaultParams.contains("ZEUS_COMPANY_NAME")) {
            return sDefaultParams.getString("ZEUS_COMPANY_NAME");
        } else {
            return "示范数码工作室";
        }
    }

}
