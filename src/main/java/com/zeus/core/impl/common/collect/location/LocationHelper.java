/*
 * Finds the device's approximate city from its IP address by querying the AMap web API first. It
 * falls back to the Tencent (QQ) map API when that request fails or returns unusable fields. A
 * usable result becomes a LocationInfo that is held in a static field, saved to ZeusCache, and
 * uploaded when its short form has changed since the last upload. getLocationInfo serves later
 * readers from memory or from the cache, and lets a city code set through setCityCode replace the
 * stored one.
 */
package com.zeus.core.impl.common.collect.location;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.encryption.SimpleEncoder;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.common.utils.Md5Utils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.NumberUtils;
import com.zeus.log.api.LogUtils;

public class LocationHelper {

    private static final String TAG = LocationHelper.class.getName();

    /**
     * amap ip location url
     */
    private static final String AMAP_URL = "http://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY";

    private static final String QQ_URL = "http://apis.map.qq.com/ws/location/v1/ip?key=YOUR_QQ_MAP_KEY";

    /**
     * Shared by the network callbacks and getLocationInfo; null until a lookup succeeds or the
     * saved copy is loaded.
     */
    private static LocationInfo sLocationInfo;

    /**
     * City code supplied from outside; getLocationInfo applies it only when it is numeric and at
     * least four characters long.
     */
    private static String sCityCode;

    /**
     * Only starts the AMap lookup. The QQ lookup runs only as its fallback, and nothing is retried
     * if both fail.
     */
    public static void start() {
        Context context = ZeusSDK.getInstance().getContext();
        boolean isConnected = NetworkUtils.isNetworkAvailable(context);
        if (!isConnected) {
            return;
        }

        getLocationFromAMap();
    }

    private static void getLocationFromAMap() {
        RequestUtils.getLocationFromAMap(AMAP_URL, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = JSON.parseObject(data);
                    int status = jsonObject.getIntValue("status");
                    // Only status 1 is treated as success. Any other status falls back to QQ, as
                    // does a missing province, city or adcode, a province of "NULL", or a
                    // non-numeric adcode.
                    if (status == 1) {
                        LocationInfo locationInfo = new LocationInfo();
                        String province = jsonObject.getString("province");
                        String city = jsonObject.getString("city");
                        String adcode = jsonObject.getString("adcode");
                        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || "NULL".equalsIgnoreCase(province)
                                || TextUtils.isEmpty(adcode) || !NumberUtils.isNumber(adcode)) {
                            getLocationFromQQ();
                        } else {
                            // The country is not read from the AMap response; it is set to China
                            // for every AMap result.
                            locationInfo.setCountry("中国");
                            locationInfo.setProvince(province);
                            locationInfo.setCity(city);
                            locationInfo.setCode(adcode);
                            locationInfo.setOccurTime(System.currentTimeMillis());

                            String rect = jsonObject.getString("rectangle");
                            // When the rectangle is missing or malformed, lng and lat stay at
                            // whatever LocationInfo starts with.
                            double[] lngAndLat = fetchLngAndLat(rect);
                            if (lngAndLat != null) {
                                locationInfo.setLng(lngAndLat[0]);
                                locationInfo.setLat(lngAndLat[1]);
                            }

                            cacheLocationInfo(locationInfo);
                        }
                    } else {
                        getLocationFromQQ();
                    }
                } catch (Exception e) {
                    // Parse errors, such as a body that is not JSON or has no status, also fall
                    // back to QQ.
                    LogUtils.w(TAG, "[get location info failed from amap,try to get location info from qq] " + e.getMessage());
                    getLocationFromQQ();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtils.w(TAG, "[get location info failed from amap,try to get location info from qq] code="
                        + errorCode + ",msg=" + errorMsg);
                getLocationFromQQ();
            }
        });
    }

    // the rectangle is "lng1,lat1;lng2,lat2"; returns its center as {lng, lat}
    private static double[] fetchLngAndLat(String rect) {
        // For "116.0,39.0;117.0,40.0" the result is {116.5, 39.5}. A missing ';' or ',' or a part
        // that is not a number ends in the catch, and null is returned.
        if (!TextUtils.isEmpty(rect)) {
            try {
                String[] lngAndLat = rect.split(";");
                String[] start = lngAndLat[0].split(",");
                String[] end = lngAndLat[1].split(",");
                return new double[]{
                        (Double.parseDouble(end[0]) + Double.parseDouble(start[0])) / 2,
                        (Double.parseDouble(end[1]) + Double.parseDouble(start[1])) / 2
                };
            } catch (Exception ignore) {
                // ignore
            }
        }

        return null;
    }

    private static void getLocationFromQQ() {
        RequestUtils.getLocationFromQQ(QQ_URL, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = JSON.parseObject(data);
                    int status = jsonObject.getIntValue("status");
                    // Only status 0 counts as success here. Any other status, or fields that fail
                    // the same checks used for AMap, ends the lookup with nothing cached and no
                    // further fallback.
                    if (status == 0) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // A missing result object makes the next calls throw; that exception is
                        // logged by the catch below.
                        JSONObject location = result.getJSONObject("location");
                        JSONObject addressInfo = result.getJSONObject("ad_info");
                        String province = addressInfo.getString("province");
                        String city = addressInfo.getString("city");
                        String adcode = addressInfo.getString("adcode");
                        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || "NULL".equalsIgnoreCase(province)
                                || TextUtils.isEmpty(adcode) || !NumberUtils.isNumber(adcode)) {
                            return;
                        }

                        LocationInfo locationInfo = new LocationInfo();
                        locationInfo.setCountry(addressInfo.getString("nation"));
                        locationInfo.setProvince(province);
                        locationInfo.setCity(city);
                        locationInfo.setCode(adcode);
                        locationInfo.setOccurTime(System.currentTimeMillis());

                        locationInfo.setLng(location.getDouble("lng"));
                        locationInfo.setLat(location.getDouble("lat"));

                        cacheLocationInfo(locationInfo);
                    }
                } catch (Exception e) {
                    LogUtils.w(TAG, "[get location info failed from qq] " + e.getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtils.w(TAG, "[get location info failed from qq] code="
                        + errorCode + ",msg=" + errorMsg);
            }
        });
    }

    /**
     * Every result that passes isValid replaces the in-memory copy and is saved. The upload
     * depends only on the hash of toSimpleString, so two results with the same short form are both
     * saved but uploaded once.
     */
    private static void cacheLocationInfo(LocationInfo locationInfo) {
        if (locationInfo.isValid()) {
            sLocationInfo = locationInfo;
            LogUtils.d(TAG, "[current city code] " + sLocationInfo.getCode());

            saveLocationInfo(locationInfo);

            String simpleLocation = locationInfo.toSimpleString();
            String md5 = Md5Utils.md5(simpleLocation);
            String cachedMd5 = ZeusCache.getInstance().getString("core_location_info_md5");
            if (TextUtils.isEmpty(cachedMd5) || !cachedMd5.equals(md5)) {
                // The hash is stored before uploading, so an identical short form is not sent
                // again whether or not this upload succeeds.
                ZeusCache.getInstance().saveString("core_location_info_md5", md5);
                uploadLocationInfo(locationInfo);
            }
        } else {
            LogUtils.w(TAG, "[invalid location info.]");
        }
    }

    private static void uploadLocationInfo(LocationInfo locationInfo) {
        // The full JSON, not the short form, is encoded with SimpleEncoder. If the encoding comes
        // back empty, the upload is skipped while the hash saved just before stays in place.
        String locationInfoEncryptData = SimpleEncoder.encode(locationInfo.toJSON().toJSONString());
        if (!TextUtils.isEmpty(locationInfoEncryptData)) {
            RequestUtils.uploadLocationInfo(locationInfoEncryptData);
        }
    }

    private static void saveLocationInfo(LocationInfo locationInfo) {
        ZeusCache.getInstance().saveString("core_location_info", locationInfo.toJSON().toJSONString());
    }

    /**
     * Loads the saved copy on first use when no lookup has finished in this process, then applies
     * the city code override. For example, "110100" replaces the stored code, while "11" or "abc"
     * is ignored.
     */
    public static LocationInfo getLocationInfo() {
        if (sLocationInfo == null) {
            String locationInfoStr = ZeusCache.getInstance().getString("core_location_info");
            if (!TextUtils.isEmpty(locationInfoStr)) {
                sLocationInfo = LocationInfo.fromJSON(locationInfoStr);
            }
        }

        if (sLocationInfo != null) {
            if (!TextUtils.isEmpty(sCityCode) && sCityCode.length() >= 4 && NumberUtils.isNumber(sCityCode)) {
                // Changes only the shared in-memory object; the JSON saved in ZeusCache keeps the
                // looked-up code.
                sLocationInfo.setCode(sCityCode);
            }
            LogUtils.d(TAG, "[current city code] " + sLocationInfo.getCode());
        }

        return sLocationInfo;
    }

    /**
     * Takes effect on the next getLocationInfo call; a value that fails the checks there is stored
     * but never applied.
     */
    public static void setCityCode(String cityCode) {
        LogUtils.d(TAG, "[current city code] " + cityCode);
        sCityCode = cityCode;
    }
}
