// Stand-in for cn.alletia.nga.NGASDK of the NGA (UC) ad SDK, an outside ad service that cannot be had:
// loadAd answers, on the main thread, with key_ad_count native ads whose images are served by the backend
// stand-in (http://127.0.0.1:18080/files/icon.png, the image it generates), or an error when appId/posId are missing.
package cn.alletia.nga;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.alletia.nga.properties.NGANativeAdData;
import cn.alletia.nga.properties.NGANativeController;
import cn.alletia.nga.properties.NGANativeListener;
import cn.alletia.nga.properties.NGANativeProperties;

public class NGASDK {

    public static final String FILES_URL = "http://127.0.0.1:18080/files/";

    public static final int ERROR_PARAMS = 40001;

    NGASDK() {
    }

    public void loadAd(final NGANativeProperties properties) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NGANativeListener listener = properties.getListener();
                if (listener == null) {
                    return;
                }
                listener.onRequestAd();
                String appId = properties.getAppId();
                String posId = properties.getPosId();
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onErrorAd(ERROR_PARAMS, "appId or posId is empty");
                    return;
                }
                List<NGANativeAdData> adList = new ArrayList<>();
                for (int i = 0; i < properties.getAdCount(); i++) {
                    List<String> imgList = new ArrayList<>();
                    imgList.add(FILES_URL + "icon.png");
                    adList.add(new NGANativeAdData(listener, "NGA ad " + posId, "NGA native ad of app " + appId,
                            imgList, FILES_URL + "icon.png", FILES_URL + "icon.png"));
                }
                listener.onReadyAd(new NGANativeController(listener, adList));
            }
        });
    }
}
