/*
 * Callback delivering reward data as a string.
 */
package com.zeus.core.api.base;

/**
 * 奖励回调（评论、分享等）
 */
public interface OnRewardCallback {
    void onReward(String data);
}
