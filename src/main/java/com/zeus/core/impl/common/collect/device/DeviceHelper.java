/*
 * Collects the device's identifiers and build details into one JSON object and sends it through
 * RequestUtils. It only does this when a context exists, the network is available and the data
 * differs from what was last sent. start checks the context and network, then hands off to
 * uploadDeviceInfo, which compares an MD5 of the JSON with a hash kept in ZeusCache.
 */
package com.zeus.core.impl.common.collect.device;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.common.utils.Md5Utils;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;

public class DeviceHelper {

    private static final String TAG = DeviceHelper.class.getName();

    /**
     * Returns without doing anything when the SDK has no context yet or no network is available;
     * nothing here schedules a retry, so start must be called again later.
     */
    public static void start() {
        Context context = ZeusSDK.getInstance().getContext();
        if (context == null) {
            return;
        }

		boolean isConnected = NetworkUtils.isNetworkAvailable(context);
        if (!isConnected) {
            return;
        }

        uploadDeviceInfo(context);
    }

    private static void uploadDeviceInfo(Context context) {

		JSONObject jsonObject = new JSONObject();
		// If any getter throws, the whole object is dropped and nothing is uploaded, so partial
		// data is never sent.
		try {
			jsonObject.put("deviceId", UUIDUtils.getUUID(context));
			jsonObject.put("vendor", DeviceUtils.getManufacture());
			jsonObject.put("model", DeviceUtils.getModel());
			jsonObject.put("sdkVersion", DeviceUtils.getSdkVersion());
			jsonObject.put("sysVersion", DeviceUtils.getOSVersion());
			jsonObject.put("androidId", DeviceUtils.getAndroidId(context));
			jsonObject.put("imei", DeviceUtils.getIMEI(context));
			jsonObject.put("iccid", DeviceUtils.getICCID(context));
			jsonObject.put("imsi", DeviceUtils.getIMSI(context));
		} catch (Exception e) {
			LogUtils.e(TAG, "[get device info exception] ", e);
			jsonObject = null;
		}

		if (jsonObject != null) {
			String deviceInfoJson = jsonObject.toJSONString();

			// upload only when the device info changed since the last upload
			String md5 = Md5Utils.md5(deviceInfoJson);
			String cachedMd5 = ZeusCache.getInstance().getString("core_device_info_md5");
			// An empty cached hash, as on the first run, always leads to an upload. The hash is
			// saved before the upload call, so a later run with identical values skips the upload
			// whatever the outcome of that request.
			if (TextUtils.isEmpty(cachedMd5) || !cachedMd5.equals(md5)) {
				ZeusCache.getInstance().saveString("core_device_info_md5", md5);
				RequestUtils.uploadDeviceInfo(deviceInfoJson);
			}
		}
    }
}
