// Stand-in for cn.alletia.nga.properties.NGANativeAdData of the NGA (UC) ad SDK: one native ad's material;
// exposure reports the show once, onClick reports each click.
package cn.alletia.nga.properties;

import android.view.View;

import java.util.List;

public class NGANativeAdData {

    private final NGANativeListener mListener;
    private final String mTitle;
    private final String mDesc;
    private final List<String> mImgList;
    private final String mIconUrl;
    private final String mAdLogo;
    private boolean mExposed;

    public NGANativeAdData(NGANativeListener listener, String title, String desc, List<String> imgList,
                           String iconUrl, String adLogo) {
        this.mListener = listener;
        this.mTitle = title;
        this.mDesc = desc;
        this.mImgList = imgList;
        this.mIconUrl = iconUrl;
        this.mAdLogo = adLogo;
    }

    public List<String> getImgList() {
        return mImgList;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getAdLogo() {
        return mAdLogo;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public void exposure(View view) {
        if (mExposed) {
            return;
        }
        mExposed = true;
        mListener.onShowAd();
    }

    public void onClick(View view) {
        mListener.onClickAd();
    }
}
