/*
 * Provides small file helpers that report failure as null or false and log the cause instead of
 * throwing. readFile loads a whole file as text. writeFile first ensures the parent folder exists
 * through makeDirs, which derives that folder with getFolderName, and then writes or appends.
 * isExternalStorageCanAccess reports whether the external storage write permission is held.
 */
package com.zeus.core.impl.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zeus.core.impl.utils.IoUtils;
import com.zeus.log.api.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    private static final String TAG = FileUtils.class.getName();

    public static String readFile(String path) {
        String fileContent = "";
        // A null or empty path gives null, which differs from the "" returned for an existing
        // empty file.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }

        if (!file.exists()){
            return null;
        }
        BufferedReader bufferedReader = null;

        try {
            // No charset is given, so bytes are decoded with the platform default charset.
            InputStreamReader read = new InputStreamReader(new FileInputStream(file));
            bufferedReader = new BufferedReader(read);
            char[] buffer = new char[1024];
            int len;
            while ((len = bufferedReader.read(buffer)) != -1) {
                // Chunks of up to 1024 chars are joined by string concatenation; if a read fails
                // midway, the partial text is dropped and null is returned.
                fileContent += new String(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "[read file error] ", e);
            fileContent = null;
        } finally {
            IoUtils.close(bufferedReader);
        }
        return fileContent;
    }

    public static boolean writeFile(String path, String content) {
        // Without append, any existing content of the file is replaced.
        return writeFile(path, content, false);
    }

    public static boolean writeFile(String path, String content, boolean append) {
        boolean ret = false;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        FileWriter fileWriter = null;
        try {
            // The parent folders are created first, and a failure returns false before the file is
            // opened.
            boolean result = makeDirs(path);
            if (!result) {
                LogUtils.w(TAG, "[Make dir failed] ");
                return false;
            }
            // With append true, text goes to the end of the file; with false, the file is
            // truncated first. The writer uses the platform default charset.
            fileWriter = new FileWriter(path, append);
            // content must not be null, because FileWriter.write throws a NullPointerException for
            // it and only IOException is caught here.
            fileWriter.write(content);
            fileWriter.flush();
            ret = true;
        } catch (IOException e) {
            LogUtils.e(TAG, "[write file error] ", e);
        } finally {
            IoUtils.close(fileWriter);
        }
        return ret;
    }

    public static boolean makeDirs(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        // Example: "/sdcard/a/b.txt" gives the folder "/sdcard/a".
        String folderName = getFolderName(filePath);

        File folder = new File(folderName);
        LogUtils.d(TAG, "[folderName] " + folderName);
        // An existing directory counts as success; otherwise mkdirs creates any missing parents
        // and returns false if it cannot, including when a plain file already has that name.
        return folder.exists() && folder.isDirectory() ? true : folder.mkdirs();
    }

    public static String getFolderName(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return filePath;
        }

        // Example: "b.txt" has no separator, so the folder is "." (the current directory).
        int filePos = filePath.lastIndexOf(File.separator);
        return (filePos == -1) ? "." : filePath.substring(0, filePos);
    }

    public static boolean isExternalStorageCanAccess(Context context) {
        boolean ret = false;
        // Runtime permissions exist only from API 23 (M); on older versions the manifest grant is
        // assumed, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    == PackageManager.PERMISSION_GRANTED) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = true;
        }
        return ret;
    }
}
