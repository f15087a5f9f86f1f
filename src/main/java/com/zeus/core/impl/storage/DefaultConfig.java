/*
 * Loads a key-value defaults file from the app's assets into one shared map and reads typed values
 * from it. getInstance returns a single instance, which is created under a lock on the first call.
 * init must run before any getter can find values, because the map is filled inside a runnable
 * posted to the SDK. Each getter first checks the key through containsKey, which logs a warning on
 * a miss. A getter returns null, zero, false or an empty array when the map is absent, the key is
 * missing or the text fails the format check.
 */
package com.zeus.core.impl.storage;

import android.content.Context;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.FileUtils;
import com.zeus.core.impl.utils.NumberUtils;
import com.zeus.log.api.LogUtils;

import java.util.Map;

public class DefaultConfig {

    private static final String TAG = DefaultConfig.class.getName();

    private static final Object LOCK = new Object();

    private static final String DEFAULT_CONFIG_FILE_NAME = "zeus_default_config";

    private static volatile DefaultConfig sInstance = null;

    /**
     * Stays null until the parse posted by init has run, and every getter treats null as having no
     * defaults.
     */
    private Map<String, String> mDefaultConfigMap;

    private DefaultConfig() {
    }

    public static DefaultConfig getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance. The volatile field lets other threads see the
                // finished object.
                if (sInstance == null) {
                    sInstance = new DefaultConfig();
                }
            }
        }
        return sInstance;
    }

    public void init(final Context context) {
        LogUtils.d(TAG, "[zeus default config init] ");
        // The map is assigned only when the posted runnable runs, so a getter called before then
        // returns its fallback value.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mDefaultConfigMap = FileUtils.parseAssetsKeyValueConfigFile(context, DEFAULT_CONFIG_FILE_NAME);
            }
        });
    }

    public void destroy() {

    }

    /**
     * Returns false for both a missing map and a missing key. The two cases log different
     * messages, so the log shows whether the whole map or only this key was absent.
     */
    private boolean containsKey(String key) {
        boolean result;
        if (mDefaultConfigMap != null) {
            result = mDefaultConfigMap.containsKey(key);
            if (!result) {
                LogUtils.w(TAG, "[containsKey] not found default config key:" + key);
            }
        } else {
            LogUtils.w(TAG, "[containsKey] not found default config:" + key);
            result = false;
        }
        return result;
    }


    public String getString(String key) {
        return containsKey(key) ? mDefaultConfigMap.get(key) : null;
    }

    public int getInt(String key) {
        int result = 0;
        if (containsKey(key)) {
            String value = mDefaultConfigMap.get(key);
            // Text that fails isNumber yields 0 here instead of reaching parseInt.
            if (value != null && NumberUtils.isNumber(value)) {
                result = Integer.parseInt(value);
            }
        }
        return result;
    }

    public boolean getBoolean(String key) {
        boolean result = false;
        if (containsKey(key)) {
            String value = mDefaultConfigMap.get(key);
            if (value != null && NumberUtils.isBoolean(value)) {
                result = Boolean.parseBoolean(value);
            }
        }
        return result;
    }

    public byte[] getByteArray(String key) {
        byte[] bytes;
        if (containsKey(key)) {
            String value = mDefaultConfigMap.get(key);
            // getBytes uses the platform default charset. A missing key gives a zero-length array,
            // never null.
            bytes = value != null ? value.getBytes() : new byte[0];
        } else {
            bytes = new byte[0];
        }
        return bytes;
    }

    public long getLong(String key) {
        long result = 0L;
        if (containsKey(key)) {
            String value = mDefaultConfigMap.get(key);
            if (value != null && NumberUtils.isNumber(value)) {
                result = Long.parseLong(value);
            }
        }
        return result;
    }

    public float getFloat(String key) {
        float result = 0f;
        if (containsKey(key)) {
            String value = mDefaultConfigMap.get(key);
            if (value != null && NumberUtils.isFloat(value)) {
                result = Float.parseFloat(value);
            }
        }
        return result;
    }

    public double getDouble(String key) {
        double result = 0;
        if (containsKey(key)) {
            String value = mDefaultConfigMap.get(key);
            if (value != null && NumberUtils.isFloat(value)) {
                result = Double.parseDouble(value);
            }
        }
        return result;
    }
}
