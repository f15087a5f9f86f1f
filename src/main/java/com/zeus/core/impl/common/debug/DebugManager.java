/*
 * Holds two private platform getters, each returning null.
 */
package com.zeus.core.impl.common.debug;

/**
 * sdk debug 管理器
 *
 */
public class DebugManager {
    private String getAdPlat() {
        return null;
    }

    private String getPayPlat() {
        return null;
    }
}
