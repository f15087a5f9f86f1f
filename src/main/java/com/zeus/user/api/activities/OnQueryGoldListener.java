/*
 * Delivers the queried gold record, or an error code and message on failure.
 */
package com.zeus.user.api.activities;

import com.zeus.user.api.activities.entity.GoldInfo;

/**
 * 查询金币回调
 */
public interface OnQueryGoldListener {
    void onSuccess(GoldInfo goldInfo);

    void onFailed(int code, String msg);
}
