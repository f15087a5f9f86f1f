/*
 * Callbacks a cash-out screen uses to show an ad in a given container and to close it.
 */
package com.zeus.cash.impl.ifc;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * 提现中心广告接口
 */
public interface ICashOutUIAdListener {
    void showAd(Activity activity, FrameLayout container, String eventType);

    void closeAd();
}
