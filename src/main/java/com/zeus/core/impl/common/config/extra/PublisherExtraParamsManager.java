/*
 * Holds three publisher strings in static fields: a terms-of-service URL, a privacy policy URL and
 * a publisher name. The getters return these fields. init fills them from a bundled asset, and
 * loadPublisherExtraParams may later overwrite them with a server response, so the getters return
 * whichever source finished last. Before either has set them, the getters return null.
 */
package com.zeus.core.impl.common.config.extra;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.utils.FileUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

public class PublisherExtraParamsManager {
    private static final String TAG = PublisherExtraParamsManager.class.getName();
    private static final String ZEUS_PUBLISHER_EXTRA_CONFIG_FILE = "zeus_publisher_extra_config";
    private static String sUserProtocolUrl;
    private static String sPrivacyPolicyUrl;
    private static String sPublisherName;

    public static void init(Context context) {
        try {
            // The asset is read through the FileUtils decrypting reader; an empty result leaves
            // all three fields as they were.
            String config = FileUtils.readAssetsEncryptionFile(context, ZEUS_PUBLISHER_EXTRA_CONFIG_FILE);
            LogUtils.d(TAG, "[read publisher extra config] " + config);
            if (!TextUtils.isEmpty(config)) {
                JSONObject result = JSON.parseObject(config);
                // fastjson's getString returns null for an absent key, so a config without one of
                // these keys leaves that field null.
                sUserProtocolUrl = result.getString("termsOfService");
                sPrivacyPolicyUrl = result.getString("privacyPolicy");
                sPublisherName = result.getString("publisherName");
            }
        } catch (Exception e) {
            // Read and parse failures are only printed, so start-up goes on without these values
            // instead of failing.
            e.printStackTrace();
        }
    }

    public static void loadPublisherExtraParams(final Context context) {
        // The name check ignores case, so a game named "Bubble" also returns here before any
        // request is made.
        if ("bubble".equalsIgnoreCase(ZeusSDK.getInstance().getGameName())) {
            // bubble 游戏不请求发行商参数
            return;
        }
        // With no connection, nothing is requested and no retry is set up here, so the values from
        // init stay in place.
        if (NetworkUtils.isNetworkConnected(context)) {
            RequestUtils.loadPublisherExtraParams(new RequestCallback() {
                @Override
                public void onSuccess(String data) {
                    LogUtils.d(TAG, "[load publisher extra params success] " + data);
                    try {
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject result = JSON.parseObject(data);
                            // A successful response overwrites all three fields the same way init
                            // does. Server values replace asset values, and a key missing from the
                            // response sets its field to null.
                            sUserProtocolUrl = result.getString("termsOfService");
                            sPrivacyPolicyUrl = result.getString("privacyPolicy");
                            sPublisherName = result.getString("publisherName");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.d(TAG, "[load publisher extra params failed] code=" + code + ",msg=" + msg);
                }
            });
        }
    }

    public static String getPrivacyPolicyUrl() {
        return sPrivacyPolicyUrl;
    }

    public static String getUserProtocolUrl() {
        return sUserProtocolUrl;
    }

    public static String getPublisherName() {
        return sPublisherName;
    }
}
