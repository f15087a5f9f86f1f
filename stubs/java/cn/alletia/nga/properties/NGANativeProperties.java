// Stand-in for cn.alletia.nga.properties.NGANativeProperties of the NGA (UC) ad SDK: a native ad request
// (activity, params key_ad_count/appId/posId, listener).
package cn.alletia.nga.properties;

import android.app.Activity;

import java.util.Map;

public class NGANativeProperties {

    private final Activity mActivity;
    private final Map<String, Object> mParams;
    private NGANativeListener mListener;

    public NGANativeProperties(Activity activity, Map<String, Object> params) {
        this.mActivity = activity;
        this.mParams = params;
    }

    public void setListener(NGANativeListener listener) {
        this.mListener = listener;
    }

    public NGANativeListener getListener() {
        return mListener;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        Object appId = mParams.get("appId");
        return appId != null ? appId.toString() : null;
    }

    public String getPosId() {
        Object posId = mParams.get("posId");
        return posId != null ? posId.toString() : null;
    }

    /**
     * 请求条数 key_ad_count，缺省 1
     */
    public int getAdCount() {
        Object count = mParams.get("key_ad_count");
        return count instanceof Number ? ((Number) count).intValue() : 1;
    }
}
