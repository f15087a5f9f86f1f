/*
 * Serializable account record holding the account id, the password and the real-name flag;
 * fastjson leaves the password out when it serializes the object.
 */
package com.zeus.account.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 账号信息
 */
public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accountId;
    /** 明文密码只留在内存中，不写入本地缓存 */
    @JSONField(serialize = false)
    private String password;
    /** 是否已实名认证 */
    private boolean realName;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    @Override
    public String toString() {
        // Only the id and the real-name flag are printed, so logging this object leaves the
        // password out.
        return "AccountInfo{"
                + "accountId='" + accountId + "'"
                + ", realName=" + realName + "}";
    }
}
