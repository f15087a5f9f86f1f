/*
 * Mutable holder for what a privacy-policy dialog shows: title and content text, four agreement
 * URLs, a company name, and two display flags. PrivacyPolicyManager.showDialog fills in the URLs,
 * company name and both flags from ZeusSDK and DefaultParamsManager before passing the object to a
 * dialog. It leaves title and content unset, so they stay null there. The class has no validation,
 * and its accessors only copy references in and out.
 */
package com.zeus.policy.impl.core;

public class PrivacyPolicyInfo {

    private String title;
    private String content;
    private String userProtocolUrl;
    private String privacyPolicyUrl;
    /**
     * The child URLs are kept separate from the adult ones, and showDialog reads them from their
     * own ZeusSDK getters.
     */
    private String childUserProtocolUrl;
    private String childPrivacyPolicyUrl;
    private String companyName;
    /**
     * Defaults to false; showDialog also sets false explicitly.
     */
    private boolean showCancel;
    /**
     * Set from DefaultParamsManager.isHidePrivacyAccountTips in showDialog.
     */
    private boolean isOnlineGame = false;

    public PrivacyPolicyInfo() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public void setUserProtocolUrl(String userProtocolUrl) {
        this.userProtocolUrl = userProtocolUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getChildUserProtocolUrl() {
        return childUserProtocolUrl;
    }

    public void setChildUserProtocolUrl(String childUserProtocolUrl) {
        this.childUserProtocolUrl = childUserProtocolUrl;
    }

    public String getChildPrivacyPolicyUrl() {
        return childPrivacyPolicyUrl;
    }

    public void setChildPrivacyPolicyUrl(String childPrivacyPolicyUrl) {
        this.childPrivacyPolicyUrl = childPrivacyPolicyUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isShowCancel() {
        return showCancel;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public boolean isOnlineGame() {
        return isOnlineGame;
    }

    /**
     * The setter is named setOnlineGame while the field and getter use isOnlineGame, so bean
     * tooling sees the property as onlineGame.
     */
    public void setOnlineGame(boolean onlineGame) {
        isOnlineGame = onlineGame;
    }

    @Override
    public String toString() {
        // The whole content text is included, so the output grows with the policy body.
        return "PrivacyPolicyInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", userProtocolUrl='" + userProtocolUrl + '\'' +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", childUserProtocolUrl='" + childUserProtocolUrl + '\'' +
                ", childPrivacyPolicyUrl='" + childPrivacyPolicyUrl + '\'' +
                ", companyName='" + companyName + '\'' +
                ", showCancel=" + showCancel +
                ", isOnlineGame=" + isOnlineGame +
                '}';
    }
}
