/*
 * Mutable bean holding the channel account id, name and extra info from a channel login, delivered
 * through OnChannelLoginListener. All fields stay null until set.
 */
package com.zeus.user.impl.ifc.entity;

/**
 * 渠道登录返回的用户信息
 */
public class ChannelUserInfo {

    private String channelUserId;
    private String channelUserName;
    /** 渠道扩展信息，登录校验时透传给服务端 */
    private String channelExtraInfo;

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    public String getChannelExtraInfo() {
        return channelExtraInfo;
    }

    /**
     * Stored as given, and this class neither checks nor reformats it.
     */
    public void setChannelExtraInfo(String channelExtraInfo) {
        this.channelExtraInfo = channelExtraInfo;
    }

    @Override
    public String toString() {
        // Prints all three fields, including the extra info in full.
        return "ChannelUserInfo{"
                + "channelUserId='" + channelUserId + "'"
                + ", channelUserName='" + channelUserName + "'"
                + ", channelExtraInfo='" + channelExtraInfo + "'}";
    }
}
