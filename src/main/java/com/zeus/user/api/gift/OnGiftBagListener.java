/*
 * Delivers the list of gift bags on success, or an error code and message.
 */
package com.zeus.user.api.gift;

import com.zeus.user.api.gift.entity.GiftBagInfo;

import java.util.List;

/**
 * 礼包列表回调
 */
public interface OnGiftBagListener {
    void onSuccess(List<GiftBagInfo> giftBagInfoList);

    void onFailed(int code, String msg);
}
