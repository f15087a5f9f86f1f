// Stand-in for cn.alletia.nga.properties.NGANativeController of the NGA (UC) ad SDK: holds the loaded native ads;
// closeAd reports the close once.
package cn.alletia.nga.properties;

import java.util.List;

public class NGANativeController implements NGAdController {

    private final NGANativeListener mListener;
    private final List<NGANativeAdData> mAdList;
    private boolean mClosed;

    public NGANativeController(NGANativeListener listener, List<NGANativeAdData> adList) {
        this.mListener = listener;
        this.mAdList = adList;
    }

    public List<NGANativeAdData> getAdList() {
        return mAdList;
    }

    @Override
    public void closeAd() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        mListener.onCloseAd();
    }
}
