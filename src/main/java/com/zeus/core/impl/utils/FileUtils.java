/*
 * Loads text from the APK assets and offers two views of it: a key-to-value map of config lines,
 * and a decrypted string. Both views go through parseAssetsFile, which returns null on any read
 * failure, and each caller checks for that null before going on.
 */
package com.zeus.core.impl.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.common.encryption.DataEncryption;
import com.zeus.log.api.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * assets 配置文件读取
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getName();

    /**
     * 读取assets文件全部内容（去首尾空白），文件不存在返回null
     */
    public static String parseAssetsFile(Context context, String fileName) {
        BufferedReader reader = null;
        try {
            // Bytes are decoded as UTF-8 whatever the device charset is.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with single newlines and no trailing one, so the key=value
                // parser can split on newline again.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
            return sb.toString().trim();
        } catch (Exception e) {
            LogUtils.w(TAG, "[read assets file failed] " + fileName + ":" + e.getMessage());
        } finally {
            IoUtils.close(reader);
        }
        return null;
    }

    /**
     * 读取assets中 key=value 格式的配置（空行和#开头的行忽略），文件不存在返回null
     */
    public static Map<String, String> parseAssetsKeyValueConfigFile(Context context, String fileName) {
        String content = parseAssetsFile(context, fileName);
        if (content == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (String line : content.split("\n")) {
            line = line.trim();
            int index = line.indexOf('=');
            // Lines with no '=' are skipped, and so are lines starting with it, where the key
            // would be empty. A later duplicate key overwrites the earlier one. A value may
            // contain more '=' signs, so a=b=c gives key a and value b=c.
            if (TextUtils.isEmpty(line) || line.startsWith("#") || index <= 0) {
                continue;
            }
            result.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
        }
        return result;
    }

    /**
     * 读取assets中以文件密钥加密的文件，返回解密内容
     */
    public static String readAssetsEncryptionFile(Context context, String fileName) {
        String content = parseAssetsFile(context, fileName);
        // Empty content, not only a missing file, returns null before decryption is tried.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return DataEncryption.fileDataDecryption(content);
    }
}
