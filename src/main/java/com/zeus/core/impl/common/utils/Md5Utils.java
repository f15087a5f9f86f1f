/*
 * Turns strings, byte arrays or whole files into MD5 or SHA-1 digests, written as lowercase hex.
 * Every public method goes through digest. Any exception is printed and gives a null result, so
 * callers must check for null.
 */
package com.zeus.core.impl.common.utils;

import com.zeus.core.impl.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 摘要工具类（小写十六进制输出），失败返回null
 */
public class Md5Utils {

    public static String md5(String str) {
        try {
            return md5(str.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5(byte[] data) {
        return digest("MD5", data);
    }

    /**
     * Reads the whole file into memory before hashing it; a missing or unreadable file returns
     * null.
     */
    public static String md5(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return md5(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(in);
        }
        return null;
    }

    /**
     * SHA-1
     */
    public static String sha(String str) {
        try {
            return digest("SHA-1", str.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MD5 gives 32 hex characters and SHA-1 gives 40; an unknown algorithm name returns null.
     */
    private static String digest(String algorithm, byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] bytes = messageDigest.digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // The & 0xFF maps a signed byte to 0 to 255, so byte -1 becomes "ff" and not
                // "ffffffff".
                String temp = Integer.toHexString(b & 0xFF);
                // Single digits are padded to keep two characters per byte: 10 becomes "0a", so
                // the length stays fixed.
                if (temp.length() == 1) {
                    hex.append("0");
                }
                hex.append(temp);
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
