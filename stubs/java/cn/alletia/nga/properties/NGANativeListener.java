// Stand-in for cn.alletia.nga.properties.NGANativeListener of the NGA (UC) ad SDK: native ad callbacks.
package cn.alletia.nga.properties;

import java.util.Map;

public interface NGANativeListener {

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String msg);

    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onAdStatusChanged(NGANativeAdData adData, int status, Map<String, String> map);
}
