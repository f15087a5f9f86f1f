/*
 * Reads the key-value service config asset into two static maps that ServiceController reads
 * later, so parse has to run before that controller's init. A comma-separated value becomes a list
 * of class names under its key. A single value goes into the one-name map, except when its key
 * contains "analytics_service": then it is gathered into a shared list under that exact key.
 */
package com.zeus.core.impl.common.config.service;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.utils.FileUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceConfigParamsParse {
    private static final String TAG = ServiceConfigParamsParse.class.getName();
    private static final String SERVICE_CONFIG_FILE_NAME = "zeus_service_config";

    /**
     * One class name per key, for single values whose key does not contain "analytics_service".
     */
    private static Map<String, String> sServiceConfig = new HashMap<>();
    private static Map<String, List<String>> sServiceConfigList = new HashMap<>();

    public static void parse(Context context) {
        LogUtils.i(TAG, "[ServiceConfigParamsParse] ");
        Map<String, String> entityConfig = FileUtils.parseAssetsKeyValueConfigFile(context, SERVICE_CONFIG_FILE_NAME);
        if (null != entityConfig && entityConfig.size() > 0) {
            LogUtils.i(TAG, "[ServiceConfigParamsParse] " + entityConfig);
            for (Map.Entry<String, String> entry : entityConfig.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty key or an empty value are dropped.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (value.contains(",")) {
                        // For example, "a.B,c.D" gives [a.B, c.D]. String.split keeps empty pieces
                        // in the middle, so "a.B,,c.D" adds an empty name, while trailing commas
                        // produce nothing.
                        String[] list = value.split(",");
                        if (null != list && list.length > 0) {
                            List<String> serviceList = new ArrayList<>();
                            for (String serviceName : list) {
                                serviceList.add(serviceName);
                            }
                            // Neither map is cleared here, so names found under a key that is
                            // already present are appended, and a second parse call adds the same
                            // names again.
                            List<String> temp = sServiceConfigList.get(key);
                            if (null != temp) {
                                temp.addAll(serviceList);
                                sServiceConfigList.put(key, temp);
                            } else {
                                sServiceConfigList.put(key, serviceList);
                            }
                        }
                    } else {
                        // For example, x_analytics_service=p.Q and y_analytics_service=r.S both
                        // end up in the list stored under "analytics_service". A comma-separated
                        // value under such a key takes the branch above and is stored under its
                        // own key instead.
                        if (key.contains("analytics_service")) {
                            List<String> temp = sServiceConfigList.get("analytics_service");
                            if (null == temp) {
                                temp = new ArrayList<>();
                            }
                            temp.add(value);
                            sServiceConfigList.put("analytics_service", temp);
                        } else {
                            sServiceConfig.put(key, value);
                        }
                    }
                }
            }
        }
    }

    public static Map<String, String> getServiceConfig() {
        return sServiceConfig;
    }

    public static Map<String, List<String>> getServiceConfigList() {
        return sServiceConfigList;
    }
}
