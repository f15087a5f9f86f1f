/*
 * Stand-in for the Bytedance Hume SDK (com.bytedance.hume.readapk.HumeSDK), which reads the channel that the
 * packaging tool wrote into the APK. Here the packaging tool is taken to leave the channel in the application
 * meta-data "HUME_CHANNEL"; absent, there is no channel (null).
 */
package com.bytedance.hume.readapk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class HumeSDK {

    private static final String CHANNEL_META_DATA = "HUME_CHANNEL";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null && ai.metaData.get(CHANNEL_META_DATA) != null) {
                String channel = String.valueOf(ai.metaData.get(CHANNEL_META_DATA)).trim();
                return channel.isEmpty() ? null : channel;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
