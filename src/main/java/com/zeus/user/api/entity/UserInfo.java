/*
 * Mutable bean describing the logged-in user, passed to OnLoginListener.onLoginSuccess. Its fields
 * are null or false until set.
 */
package com.zeus.user.api.entity;

/**
 * 用户信息
 */
public class UserInfo {

    private String userId;
    private String userName;
    private String token;
    /** 用户ID是否可靠（渠道账号登录） */
    private boolean dependableUserId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Defaults to false, so a user built without calling the setter counts as not reliable.
     */
    public boolean isDependableUserId() {
        return dependableUserId;
    }

    public void setDependableUserId(boolean dependableUserId) {
        this.dependableUserId = dependableUserId;
    }

    @Override
    public String toString() {
        return "UserInfo{"
                + "userId='" + userId + "'"
                + ", userName='" + userName + "'"
                + ", token='" + token + "'"
                + ", dependableUserId=" + dependableUserId + "}";
    }
}
