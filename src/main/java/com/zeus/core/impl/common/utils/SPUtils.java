/*
 * Wraps one private SharedPreferences file, named by SP_NAME, with typed save and get methods plus
 * remove and clear. Each method does nothing when context is null or the key is empty, and the
 * getters then return null, 0, 0.0f or false. String values can also pass through DataEncryption:
 * saveAndEncryptString encrypts and then calls saveString, and getAndDecryptString reads through
 * getString and then decrypts. Writes use apply, so they reach memory at once and disk
 * asynchronously.
 */
package com.zeus.core.impl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.common.encryption.DataEncryption;
import com.zeus.log.api.LogUtils;

/**
 * SharedPreferences操作封装类
 *
 */

public class SPUtils {

    private static final String TAG = SPUtils.class.getName();
    /**
     * Every method uses this single preferences file, so keys written by different callers share
     * one namespace.
     */
    private static final String SP_NAME = "simple_pref";

    /**
     * A null or empty value removes the key instead of storing it, so a later getAndDecryptString
     * returns null. If encryption fails, encrypt returns null and nothing is written, which leaves
     * any earlier value in place.
     */
    public static void saveAndEncryptString(Context context, String key, String value) {
        // The do/while(false) block lets each guard break to the single exit point.
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }

            if (TextUtils.isEmpty(value)) {
                remove(context, key);
                break;
            }

            String encryptValue = encrypt(value);
            if (encryptValue == null) {
                break;
            }
            saveString(context, key, encryptValue);
        } while (false);
    }

    /**
     * 保存基本类型数据数据
     *
     * @param context
     * @param key     键名
     * @param value   值
     */
    public static void saveString(Context context, String key, String value) {
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            // A null value passed to putString removes the key, matching what remove does.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        } while (false);
    }

    /**
     * 保存基本类型数据数据
     *
     * @param context
     * @param key     键名
     * @param value   值
     */
    public static void saveInt(Context context, String key, int value) {
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            // The edit is committed through apply, so this returns before the disk write finishes.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
        } while (false);
    }

    /**
     * 保存基本类型数据数据
     *
     * @param context
     * @param key     键名
     * @param value   值
     */
    public static void saveLong(Context context, String key, long value) {
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
        } while (false);
    }

    /**
     * 保存基本类型数据数据
     *
     * @param context
     * @param key     键名
     * @param value   值
     */
    public static void saveFloat(Context context, String key, float value) {
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
        } while (false);
    }

    /**
     * 保存基本类型数据数据
     *
     * @param context
     * @param key     键名
     * @param value   值
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
        } while (false);
    }

    /**
     * A missing key reads back as "", which is treated as empty and yields null. A failed
     * decryption also yields null, so callers cannot tell these two cases apart.
     */
    public static String getAndDecryptString(Context context, String key) {
        String result = null;
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            String value = getString(context, key);
            if (TextUtils.isEmpty(value)) {
                break;
            }

            result = decrypt(value);

        } while (false);

        return result;
    }

    /**
     * 获取基本类型数据
     *
     * @param context
     * @param key     键名
     */
    public static String getString(Context context, String key) {
        String result = null;
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            // The "" default marks a missing key; null comes back only when the context or key
            // guard fails.
            result = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
        } while (false);

        return result;
    }

    /**
     * 获取基本类型数据
     *
     * @param context
     * @param key     键名
     */
    public static int getInt(Context context, String key) {
        int result = 0;
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            // A stored 0 and a missing key both read as 0. A key stored with another type makes
            // SharedPreferences throw ClassCastException, and nothing here catches it.
            result = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, 0);
        } while (false);

        return result;
    }

    /**
     * 获取基本类型数据
     *
     * @param context
     * @param key     键名
     */
    public static long getLong(Context context, String key) {
        long result = 0;
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            // A missing key gives 0, the same as a stored 0.
            result = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(key, 0);
        } while (false);

        return result;
    }

    /**
     * 获取基本类型数据
     *
     * @param context
     * @param key     键名
     */
    public static float getFloat(Context context, String key) {
        float result = 0.0f;
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            // A missing key gives 0.0f.
            result = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getFloat(key, 0.0f);
        } while (false);

        return result;
    }

    /**
     * 获取基本类型数据
     *
     * @param context
     * @param key     键名
     */
    public static boolean getBoolean(Context context, String key) {
        boolean result = false;
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            // A missing key reads as false, the same as a stored false.
            result = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
        } while (false);

        return result;
    }

    /**
     * 删除key对应的值
     *
     * @param context
     * @param key     键名
     */
    public static void remove(Context context, String key) {
        do {
            if (context == null || TextUtils.isEmpty(key)) {
                break;
            }
            // The removal is applied asynchronously, like every other write.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
        } while (false);
    }

    public static void clear(Context context) {
        do {
            if (context == null) {
                break;
            }
            // This drops every key in the shared file, including the encrypted ones.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        } while (false);
    }

    /**
     * Returns null for empty input and when DataEncryption throws; the exception is logged and not
     * passed on.
     */
    private static String encrypt(String value) {
        String result = null;
        try {
            do {
                if (TextUtils.isEmpty(value)) {
                    break;
                }
                result = DataEncryption.configDataEncryption(value);
            } while (false);
        } catch (Exception e) {
            LogUtils.e(TAG, "[encrypt exception] ", e);
        }

        return result;
    }

    /**
     * Returns null for empty input and on any decryption exception, which is logged.
     */
    private static String decrypt(String value) {
        String result = null;
        try {
            do {
                if (TextUtils.isEmpty(value)) {
                    break;
                }
                result = DataEncryption.configDataDecryption(value);
            } while (false);
        } catch (Exception e) {
            LogUtils.e(TAG, "[decrypt exception] ", e);
        }

        return result;
    }
}
