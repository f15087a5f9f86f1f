/*
 * Decides, on each shown video or interstitial ad, whether to send a one-time conversion event to
 * analytics channels. It uses a rule string of the form letter_maxShows_minEcpmShows_minEcpm,
 * which it reads from ZeusCache, otherwise from stored config under "event_10", otherwise from a
 * built-in default, and then caches. Each matching show increases counters kept in ZeusCache. When
 * the counts and the user condition hold, REYUN services get "event_10" and ALIYUN/UMENG services
 * get "value_" plus the rule, and the UPLOAD flag set then turns every later call into a no-op.
 */
package com.zeus.analytics.impl.core;

import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.NumberUtils;
import com.zeus.log.api.LogUtils;

import java.util.List;

public class ExtraAdsAnalytics {

    private static final String TAG = ExtraAdsAnalytics.class.getName();
    private static final String ANALYTICS_CASE = "ExtraAdsAnalytics_analytics_case";
    private static final String TOTAL_SHOW = "ExtraAdsAnalytics_total_show";
    private static final String ECPM_TOTAL_SHOW = "ExtraAdsAnalytics_ecpm_total_show";
    private static final String UPLOAD = "ExtraAdsAnalytics_upload";

    public static void adEvent(AdEvent adEvent, boolean isNewUser, int launchCount, List<IAnalyticsService> serviceList) {
        if (adEvent != null
                && !TextUtils.isEmpty(adEvent.getAdType())
                && !TextUtils.isEmpty(adEvent.getAdEvent())
                && (adEvent.getAdType().equals("video") || adEvent.getAdType().contains("interstitial"))
                && "show_ad".equalsIgnoreCase(adEvent.getAdEvent())) {
            if (!ZeusCache.getInstance().getBoolean(UPLOAD)) { // 未上传
                String analytics_case = ZeusCache.getInstance().getString(ANALYTICS_CASE);
                if (TextUtils.isEmpty(analytics_case)) {
                    // Only when no rule is cached is the stored config consulted; it is accepted
                    // only if it splits into at least four parts with numeric fields 1 to 3,
                    // otherwise the default is used.
                    analytics_case = ZeusStorageManager.getInstance().getString("event_10");
                    if (!TextUtils.isEmpty(analytics_case)) {
                        String[] parts = analytics_case.split("_");
                        if (parts.length < 4 || !NumberUtils.isNumber(parts[1])
                                || !NumberUtils.isNumber(parts[2]) || !NumberUtils.isNumber(parts[3])) {
                            analytics_case = "c_20_3_100";
                        }
                    } else {
                        analytics_case = "c_20_3_100";
                    }
                    // Caching the chosen rule means later calls skip the storage lookup and parse
                    // whatever string was saved here.
                    ZeusCache.getInstance().saveString(ANALYTICS_CASE, analytics_case);
                }
                LogUtils.d(TAG, "[analytics_case] " + analytics_case);
                // With the default "c_20_3_100" this gives case c, at most 20 counted shows, at
                // least 3 counted shows with eCPM 100 or more.
                String[] caseParts = analytics_case.split("_");
                String cases = caseParts[0];
                String maxShows = caseParts[1];
                String minEcpmShows = caseParts[2];
                String minEcpm = caseParts[3];

                String adType = adEvent.getAdType();
                float ecpm = adEvent.getEcpm();
                int total_show = 0;
                int ecpm_total_show = 0;
                // Letters a to c count only video shows and d to f only interstitials; for any
                // other pairing both locals stay 0 and the check below fails.
                if ((cases.equals("a") || cases.equals("b") || cases.equals("c")) && adType.equals("video")
                        || (cases.equals("d") || cases.equals("e") || cases.equals("f")) && adType.contains("interstitial")) {
                    total_show = ZeusCache.getInstance().getInt(TOTAL_SHOW) + 1;
                    ZeusCache.getInstance().saveInt(TOTAL_SHOW, total_show);
                    // ecpm_total_show is loaded only when this show meets the eCPM floor, so a
                    // low-eCPM show leaves it 0 and cannot trigger the event even if the stored
                    // count is already high.
                    if (ecpm >= Integer.parseInt(minEcpm)) {
                        ecpm_total_show = ZeusCache.getInstance().getInt(ECPM_TOTAL_SHOW) + 1;
                        ZeusCache.getInstance().saveInt(ECPM_TOTAL_SHOW, ecpm_total_show);
                    }
                }
                LogUtils.d(TAG, "[total_show] " + total_show);
                LogUtils.d(TAG, "[ecpm_total_show] " + ecpm_total_show);

                // Trace with the default rule: a third video at eCPM 120 after two earlier ones at
                // 150 gives total 3 and ecpm 3, so 3 <= 20 and 3 >= 3 pass and case c needs
                // nothing more; a and d also need launchCount 1, b and e need a new user.
                if (total_show > 0 && ecpm_total_show > 0
                        && total_show <= Integer.parseInt(maxShows) && ecpm_total_show >= Integer.parseInt(minEcpmShows)
                        && (((cases.equals("a") || cases.equals("d")) && launchCount == 1)
                            || ((cases.equals("b") || cases.equals("e")) && isNewUser)
                            || (cases.equals("c") || cases.equals("f")))){
                    if (serviceList != null && serviceList.size() > 0 ) {
                        for (IAnalyticsService service : serviceList) {
                            AnalyticsChannel analyticsChannel = service.getAnalyticsChannel();
                            // Every REYUN, ALIYUN or UMENG service in the list gets its event in
                            // this same pass; services on other channels get nothing and do not
                            // set the flag.
                            if (analyticsChannel == AnalyticsChannel.REYUN) {
                                service.customEvent("event_10");
                                ZeusCache.getInstance().saveBoolean(UPLOAD, true);
                            } else if (analyticsChannel == AnalyticsChannel.ALIYUN
                            || analyticsChannel == AnalyticsChannel.UMENG) {
                                service.customEvent("value_" + analytics_case);
                                ZeusCache.getInstance().saveBoolean(UPLOAD, true);
                            }
                        }
                    }
                }
            }
        }
    }

}
