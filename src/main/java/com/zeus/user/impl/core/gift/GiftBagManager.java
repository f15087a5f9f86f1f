/*
 * Fetches a player's gift bags from the server, merges them with a locally cached list under the
 * key "user_gift_bag_list", and reports the result to an OnGiftBagListener. A second entry point
 * removes delivered gifts from that same cache. getGiftBagList checks its input, the channel and
 * the auth state, then requests the list. On a usable response it adds server counts to cached
 * counts per giftId, saves the merged list, calls the listener, and then sends a confirm carrying
 * the response's magicNum. When the response is unusable or the request fails, it reports the
 * cached list alone; giftBagSuccess later prunes that cache by giftId.
 */
package com.zeus.user.impl.core.gift;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.auth.AuthManager;
import com.zeus.core.impl.common.auth.info.AuthResult;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;
import com.zeus.user.api.gift.entity.GiftBagResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GiftBagManager {

    private static final String TAG = GiftBagManager.class.getName();

    /**
     * Preconditions are checked in order: non-empty roleId, non-empty serverId, a supported
     * channel, then an authenticated session with a non-empty sdkUserId. Each failure calls
     * onFailed with code -1, and no request is made. A null listener is allowed; results are then
     * only cached and logged.
     */
    public static void getGiftBagList(String roleId, String serverId, final OnGiftBagListener listener) {
        if (TextUtils.isEmpty(roleId)) {
            if (listener != null) {
                listener.onFailed(-1, "roleId is null.");
            }
            return;
        }

        if (TextUtils.isEmpty(serverId)) {
            if (listener != null) {
                listener.onFailed(-1, "serverId is null.");
            }
            return;
        }

        String channel = ZeusSDK.getInstance().getChannelName();
        // Only the three listed channel names pass. Any other value, including null, fails fast
        // because equals is called on the literals.
        if (!"oppo".equals(channel) && !"opposerving".equals(channel) && !"oppoapp".equals(channel)) {
            if (listener != null) {
                listener.onFailed(-1, "channel don't support.");
            }
            return;
        }

        if (AuthManager.isAuth()) {
            AuthResult authResult = AuthManager.getAuthResult();
            if (authResult != null && authResult.getExtendInfo() != null && !TextUtils.isEmpty(authResult.getExtendInfo().getSdkUserId())) {
                String sdkUserId = authResult.getExtendInfo().getSdkUserId();
                RequestUtils.requestGiftBagList(sdkUserId, roleId, serverId, new RequestCallback() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "[request gift bag list success] " + data);
                        // The raw server string is logged before parsing. The parsed response
                        // drives both the merge and the later confirm.
                        GiftBagResponse response = JSON.parseObject(data, GiftBagResponse.class);
                        // A response is usable only with a non-empty magicNum and a non-empty
                        // gifts list. Otherwise the else branch serves cached data, just as the
                        // request-failure path does.
                        if (response != null && !TextUtils.isEmpty(response.getMagicNum()) && response.getGifts() != null && response.getGifts().size() > 0) {
                            String magicNum = response.getMagicNum();
                            List<GiftBagInfo> list = response.getGifts();
                            List<GiftBagInfo> mergeList = new ArrayList<>();
                            //读取缓存中的数据
                            String cacheListStr = ZeusCache.getInstance().getString("user_gift_bag_list");
                            if (!TextUtils.isEmpty(cacheListStr)) {
                                List<GiftBagInfo> cacheList = JSON.parseArray(cacheListStr, GiftBagInfo.class);
                                if (cacheList != null && cacheList.size() > 0) {
                                    //合并重复的礼包数量
                                    for (GiftBagInfo giftBagInfo : list) {
                                        GiftBagInfo info = new GiftBagInfo();
                                        info.setGiftId(giftBagInfo.getGiftId());
                                        int count = giftBagInfo.getCount();
                                        for (GiftBagInfo cacheGiftBagInfo : cacheList) {
                                            if (giftBagInfo.getGiftId().equals(cacheGiftBagInfo.getGiftId())) {
                                                count += cacheGiftBagInfo.getCount();//合并重复礼包的数量
                                            }
                                        }
                                        info.setCount(count);
                                        mergeList.add(info);
                                    }
                                    //把缓存中的礼包数据合并到mergeList中
                                    for (GiftBagInfo cacheGiftBagInfo : cacheList) {
                                        if (!mergeList.contains(cacheGiftBagInfo)) {
                                            GiftBagInfo info = new GiftBagInfo();
                                            info.setGiftId(cacheGiftBagInfo.getGiftId());
                                            info.setCount(cacheGiftBagInfo.getCount());
                                            mergeList.add(info);
                                        }
                                    }
                                } else {
                                    // The cache string parsed to an empty list, so the server list
                                    // is taken as is.
                                    mergeList.addAll(list);
                                }
                            } else {
                                mergeList.addAll(list);
                            }
                            //保存合并后的数据
                            ZeusCache.getInstance().saveString("user_gift_bag_list", JSON.toJSONString(mergeList));

                            if (listener != null) {
                                listener.onSuccess(mergeList);
                            }

                            // The confirm with magicNum is sent only after the cache is saved and
                            // the listener has the list. Its outcome is only logged and changes
                            // neither.
                            RequestUtils.giftBagConfirm(magicNum, new RequestCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    LogUtils.d(TAG, "[giftBagConfirm success] " + result);
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    LogUtils.d(TAG, "[giftBagConfirm failed] code=" + code + ",msg=" + msg);
                                }
                            });
                        } else {
                            // For an unusable response, the cached entries are copied and reported
                            // as success. Only when the cache holds no entries does the listener
                            // get onFailed with code -2.
                            List<GiftBagInfo> mergeList = new ArrayList<>();
                            //读取缓存中的数据
                            String cacheListStr = ZeusCache.getInstance().getString("user_gift_bag_list");
                            if (!TextUtils.isEmpty(cacheListStr)) {
                                List<GiftBagInfo> cacheList = JSON.parseArray(cacheListStr, GiftBagInfo.class);
                                if (cacheList != null && cacheList.size() > 0) {
                                    //把缓存中的礼包数据合并到mergeList中
                                    for (GiftBagInfo cacheGiftBagInfo : cacheList) {
                                        if (!mergeList.contains(cacheGiftBagInfo)) {
                                            GiftBagInfo info = new GiftBagInfo();
                                            info.setGiftId(cacheGiftBagInfo.getGiftId());
                                            info.setCount(cacheGiftBagInfo.getCount());
                                            mergeList.add(info);
                                        }
                                    }

                                    if (mergeList.size() > 0) {
                                        if (listener != null) {
                                            listener.onSuccess(mergeList);
                                        }
                                        return;
                                    }
                                }
                            }

                            if (listener != null) {
                                listener.onFailed(-2, "[request gift bag list failed] list is null.");
                            }

                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // This is the same cache fallback as for an unusable response. The
                        // listener always gets -2 rather than the request's code, and only msg is
                        // passed through.
                        LogUtils.w(TAG, "[request gift bag list failed] code=" + code + ",msg=" + msg);
                        List<GiftBagInfo> mergeList = new ArrayList<>();
                        //读取缓存中的数据
                        String cacheListStr = ZeusCache.getInstance().getString("user_gift_bag_list");
                        if (!TextUtils.isEmpty(cacheListStr)) {
                            List<GiftBagInfo> cacheList = JSON.parseArray(cacheListStr, GiftBagInfo.class);
                            if (cacheList != null && cacheList.size() > 0) {
                                //把缓存中的礼包数据合并到mergeList中
                                for (GiftBagInfo cacheGiftBagInfo : cacheList) {
                                    if (!mergeList.contains(cacheGiftBagInfo)) {
                                        GiftBagInfo info = new GiftBagInfo();
                                        info.setGiftId(cacheGiftBagInfo.getGiftId());
                                        info.setCount(cacheGiftBagInfo.getCount());
                                        mergeList.add(info);
                                    }
                                }

                                if (mergeList.size() > 0) {
                                    if (listener != null) {
                                        listener.onSuccess(mergeList);
                                    }
                                    return;
                                }
                            }
                        }

                        if (listener != null) {
                            listener.onFailed(-2, "[request gift bag list failed] msg=" + msg);
                        }
                    }
                });

            } else {
                // Authenticated, but with no AuthResult, extend info or sdkUserId, so this is
                // reported the same way as not logged in.
                LogUtils.e(TAG, "[request gift bag list failed] is not login");
                if (listener != null) {
                    listener.onFailed(-1, "[request gift bag list failed] is not login");
                }
            }
        } else {
            LogUtils.e(TAG, "[request gift bag list failed] is not login");
            if (listener != null) {
                listener.onFailed(-1, "[request gift bag list failed] is not login");
            }
        }
    }

    /**
     * Removes every cached entry whose giftId matches any gift in the given list, whatever the
     * counts. A null or empty list only logs a warning. The cache read-modify-write is handed to
     * ZeusSDK.post instead of running inline.
     */
    public static void giftBagSuccess(final List<GiftBagInfo> giftBagInfoList) {
        if (giftBagInfoList == null || giftBagInfoList.size() <= 0) {
            LogUtils.w(TAG, "[giftBagSuccess] params error");
            return;
        }

        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //读取缓存中的数据
                String cacheListStr = ZeusCache.getInstance().getString("user_gift_bag_list");
                if (!TextUtils.isEmpty(cacheListStr)) {
                    // A non-empty cache string is parsed; a null result leaves the cache
                    // untouched.
                    List<GiftBagInfo> cacheList = JSON.parseArray(cacheListStr, GiftBagInfo.class);
                    if (cacheList != null) {
                        Iterator<GiftBagInfo> iterator = cacheList.iterator();
                        while (iterator.hasNext()) {
                            GiftBagInfo cacheInfo = iterator.next();
                            for (GiftBagInfo giftBagInfo : giftBagInfoList) {
                                if (cacheInfo.getGiftId().equals(giftBagInfo.getGiftId())) {
                                    // Removing through the iterator keeps the scan of cacheList
                                    // valid. The break stops matching once the entry is gone.
                                    iterator.remove();
                                    break;
                                }
                            }
                        }

                        // An emptied list deletes the key instead of saving an empty array. The
                        // next getGiftBagList then sees an empty cache string and skips parsing.
                        if (cacheList.size() > 0) {
                            ZeusCache.getInstance().saveString("user_gift_bag_list", JSON.toJSONString(cacheList));
                        } else {
                            ZeusCache.getInstance().delete("user_gift_bag_list");
                        }
                    }
                }
            }
        });
    }
}
