/*
 * Reports that game recommendation succeeded, or a failure code and message.
 */
package com.zeus.user.impl.ifc;

/**
 * 渠道游戏推荐回调
 */
public interface OnGameRecommendCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
