/*
 * Callback delivering either a loaded Bitmap or a failure code and message.
 */
package com.zeus.core.impl.base.net;

import android.graphics.Bitmap;

/**
 * 图片加载回调
 */
public interface LoadImageListener {
    void onSuccess(Bitmap bitmap);

    void onFailed(int code, String msg);
}
