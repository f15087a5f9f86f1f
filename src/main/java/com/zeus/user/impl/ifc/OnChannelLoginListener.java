/*
 * Receives the channel user after a channel login, or an error code and message.
 * DefaultUserService answers only with 301.
 */
package com.zeus.user.impl.ifc;

import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

/**
 * 渠道登录回调
 */
public interface OnChannelLoginListener {
    void onLoginSuccess(ChannelUserInfo channelUserInfo);

    void onLoginFailed(int code, String msg);
}
