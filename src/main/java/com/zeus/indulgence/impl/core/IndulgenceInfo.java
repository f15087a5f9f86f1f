/*
 * Carries the text and flags that drive the minor-player notice dialog: body text, which buttons
 * to show, whether the game must exit, a notice link and two tip lines. Getters and setters hold
 * the state. The Parcelable part writes the fields to a Parcel in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.zeus.indulgence.impl.core;

import android.os.Parcel;
import android.os.Parcelable;

public class IndulgenceInfo implements Parcelable {

    private String content;               //未成年通知内容

    private boolean showCertification;    //是否显示实名认证按钮

    private boolean showUpdateInfo;       //是否显示更新中心入口

    private boolean exitGame;             //是否退出游戏

    private String noticeUrl;             //未成年通知的链接

    private String tips1;                 //提示信息1

    private String tips2;                 //提示信息2

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShowCertification() {
        return showCertification;
    }

    public void setShowCertification(boolean showCertification) {
        this.showCertification = showCertification;
    }

    public boolean isShowUpdateInfo() {
        return showUpdateInfo;
    }

    public void setShowUpdateInfo(boolean showUpdateInfo) {
        this.showUpdateInfo = showUpdateInfo;
    }

    public boolean isExitGame() {
        return exitGame;
    }

    public void setExitGame(boolean exitGame) {
        this.exitGame = exitGame;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getTips1() {
        return tips1;
    }

    public void setTips1(String tips1) {
        this.tips1 = tips1;
    }

    public String getTips2() {
        return tips2;
    }

    public void setTips2(String tips2) {
        this.tips2 = tips2;
    }

    @Override
    public String toString() {
        return "IndulgenceInfo{" +
                "content='" + content + '\'' +
                ", showCertification=" + showCertification +
                ", showUpdateInfo=" + showUpdateInfo +
                ", exitGame=" + exitGame +
                ", noticeUrl='" + noticeUrl + '\'' +
                ", tips1='" + tips1 + '\'' +
                ", tips2='" + tips2 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is content, the three flags, noticeUrl, tips1, tips2. IndulgenceInfo(Parcel)
        // must read in exactly this order, because a Parcel carries no field names and one swap
        // would shift every later value. writeString also carries null strings through.
        dest.writeString(this.content);
        // Each boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.showCertification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showUpdateInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.exitGame ? (byte) 1 : (byte) 0);
        dest.writeString(this.noticeUrl);
        dest.writeString(this.tips1);
        dest.writeString(this.tips2);
    }

    public IndulgenceInfo() {
    }

    protected IndulgenceInfo(Parcel in) {
        this.content = in.readString();
        // Any nonzero byte reads back as true, so the 1 written above becomes true and 0 becomes
        // false.
        this.showCertification = in.readByte() != 0;
        this.showUpdateInfo = in.readByte() != 0;
        this.exitGame = in.readByte() != 0;
        this.noticeUrl = in.readString();
        this.tips1 = in.readString();
        this.tips2 = in.readString();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<IndulgenceInfo> CREATOR = new Parcelable.Creator<IndulgenceInfo>() {
        @Override
        public IndulgenceInfo createFromParcel(Parcel source) {
            return new IndulgenceInfo(source);
        }

        @Override
        public IndulgenceInfo[] newArray(int size) {
            return new IndulgenceInfo[size];
        }
    };
}
