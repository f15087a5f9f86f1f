/*
 * Fetches the player's user list after login through RequestUtils and keeps it both in a static
 * field and in ZeusCache. getUserList answers from memory first, then from the value cached by an
 * earlier run. A failed load only logs and leaves both the field and the cache unchanged.
 */
package com.zeus.core.impl.common.portrait;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.log.api.LogUtils;

/**
 * 用户画像：登录成功后拉取，保存玩家分层（userList，如 "whitelist"）
 */
public class PortraitHelper {
    private static final String TAG = PortraitHelper.class.getName();
    private static final String USER_LIST_KEY = "core_user_portrait_user_list";

    private static String sUserList;

    public static void loadUserPortrait() {
        RequestUtils.loadUserPortrait(new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String userList = data.getString("userList");
                LogUtils.d(TAG, "[user portrait] userList=" + userList);
                // A missing userList is stored as "", which makes sUserList non-null so
                // getUserList stops checking the cache.
                sUserList = userList == null ? "" : userList;
                ZeusCache.getInstance().saveString(USER_LIST_KEY, sUserList);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[load user portrait failed] code=" + code + ",msg=" + msg);
            }
        });
    }

    /**
     * 玩家分层，未拉取到时使用上次保存的值
     */
    public static String getUserList() {
        // The cache is read only while nothing is in memory, and an empty cached value is ignored,
        // so this returns null until a load succeeds or a non-empty value has been cached.
        if (sUserList == null) {
            String cache = ZeusCache.getInstance().getString(USER_LIST_KEY);
            if (!TextUtils.isEmpty(cache)) {
                sUserList = cache;
            }
        }
        return sUserList;
    }
}
