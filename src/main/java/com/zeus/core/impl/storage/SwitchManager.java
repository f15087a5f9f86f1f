/*
 * Decides whether a named feature switch is on. A null or empty name is always off. Otherwise the
 * switch is on when the SDK reports isNeedPackage, then when the cached open-all flag is set, and
 * otherwise it follows the stored boolean under that name.
 */
package com.zeus.core.impl.storage;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.log.api.LogUtils;

public class SwitchManager {

    private static final String TAG = SwitchManager.class.getName();

    public static final String OPEN_ALL = "open_all";

    private static boolean sOpenAll = false;

    public static boolean getSwitchState(String controlName) {
        boolean result = false;
        if (!TextUtils.isEmpty(controlName)) {
            if (ZeusSDK.getInstance().isNeedPackage()) {
                result = true;
            } else {
                if (isOpenAllSwitch()) {
                    result = true;
                } else {
                    result = ZeusStorageManager.getInstance().getBoolean(controlName);
                }
            }
        }
        LogUtils.d(TAG, "[call switch] name=" + controlName + ", state=" + result);
        return result;
    }

    public static void openAllSwitch() {
        ZeusCache.getInstance().saveBoolean("core_open_all_switch", true);
        LogUtils.d(TAG, "[set open all] ");
    }

    /**
     * Only a true result is kept. Once the cache reports true, later calls skip the lookup. While
     * the flag is false, each call reads the cache again, which is how a later openAllSwitch takes
     * effect.
     */
    private static boolean isOpenAllSwitch() {
        if (!sOpenAll) {
            sOpenAll = ZeusCache.getInstance().getBoolean("core_open_all_switch");
        }
        LogUtils.d(TAG, "[is open all] " + sOpenAll);
        return sOpenAll;
    }
}
