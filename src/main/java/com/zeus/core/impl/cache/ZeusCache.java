/*
 * Key-value store over a private SharedPreferences file, which must be opened with init before
 * use; until then, and after destroy, reads return defaults and writes are dropped with a warning.
 * All reads go through get, which looks the key up in the full map, so each typed getter can
 * convert whatever type was stored. Objects are kept as fastjson strings through saveString and
 * parsed back in getObject. Writes use apply, so they reach memory at once and reach disk later.
 */
package com.zeus.core.impl.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.log.api.LogUtils;

/**
 * SDK持久化缓存（SharedPreferences "zeus_cache"）
 * 读取时按已保存值的类型转换，如 getString 读取布尔值得到 "true"/"false"；不存在时返回 ""、false、0
 */
public class ZeusCache {

    private static final String TAG = ZeusCache.class.getName();
    private static final String SP_NAME = "zeus_cache";
    private static volatile ZeusCache sInstance;

    /**
     * Null before init and after destroy; get and edit check it, so in that state every public
     * method either does nothing or returns a default.
     */
    private SharedPreferences mPreferences;

    private ZeusCache() {
    }

    public static ZeusCache getInstance() {
        if (sInstance == null) {
            synchronized (ZeusCache.class) {
                if (sInstance == null) {
                    sInstance = new ZeusCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens the private file named by SP_NAME; calling it again just replaces the reference.
     */
    public void init(Context context) {
        LogUtils.d(TAG, "[zeus cache init] ");
        mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void destroy() {
        LogUtils.d(TAG, "[zeus cache destroy] ");
        mPreferences = null;
    }

    /**
     * Reading through getAll rather than a typed getter avoids a ClassCastException when the
     * stored type differs from the one asked for.
     */
    private Object get(String key) {
        if (mPreferences == null || TextUtils.isEmpty(key)) {
            LogUtils.w(TAG, "[get] cache not init or key empty: " + key);
            return null;
        }
        return mPreferences.getAll().get(key);
    }

    /**
     * Shared guard for all writes: it returns null, and the caller skips the write, when the cache
     * is not initialised or the key is null or empty.
     */
    private SharedPreferences.Editor edit(String key) {
        if (mPreferences == null || TextUtils.isEmpty(key)) {
            LogUtils.w(TAG, "[save] cache not init or key empty: " + key);
            return null;
        }
        return mPreferences.edit();
    }

    public String getString(String key) {
        Object value = get(key);
        // Any stored type is turned into text, so a stored int 5 reads as "5"; a missing key gives
        // an empty string, never null.
        return value != null ? String.valueOf(value) : "";
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = edit(key);
        if (editor != null) {
            editor.putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // A stored String also counts, so "TRUE" or "true" gives true; anything else, including a
        // missing key, gives false.
        return value != null && "true".equalsIgnoreCase(String.valueOf(value));
    }

    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = edit(key);
        if (editor != null) {
            editor.putBoolean(key, value).apply();
        }
    }

    public int getInt(String key) {
        Object value = get(key);
        // Any stored number is narrowed, so a stored long 4294967297 reads as 1; a stored String
        // such as "5" is not parsed and gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = edit(key);
        if (editor != null) {
            editor.putInt(key, value).apply();
        }
    }

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public void saveLong(String key, long value) {
        SharedPreferences.Editor editor = edit(key);
        if (editor != null) {
            editor.putLong(key, value).apply();
        }
    }

    public float getFloat(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    public void saveFloat(String key, float value) {
        SharedPreferences.Editor editor = edit(key);
        if (editor != null) {
            editor.putFloat(key, value).apply();
        }
    }

    /**
     * 以JSON保存对象
     */
    public void saveObject(String key, Object object) {
        // A null object stores a null string, which SharedPreferences treats as removing the key,
        // so getObject then returns null.
        saveString(key, object != null ? JSON.toJSONString(object) : null);
    }

    /**
     * 读取以JSON保存的对象，不存在或解析失败返回null
     */
    public <T> T getObject(String key, Class<T> clazz) {
        // Empty or missing text returns null without parsing; a parse failure is logged and also
        // returns null.
        String json = getString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogUtils.e(TAG, "[get object exception] " + key, e);
        }
        return null;
    }

    public void delete(String key) {
        SharedPreferences.Editor editor = edit(key);
        if (editor != null) {
            editor.remove(key).apply();
        }
    }
}
