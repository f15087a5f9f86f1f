/*
 * Closes a stream quietly: null is ignored, and an exception from close is printed instead of
 * thrown, so the call can sit in a finally block.
 */
package com.zeus.core.impl.utils;

import java.io.Closeable;

/**
 * IO工具类
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
