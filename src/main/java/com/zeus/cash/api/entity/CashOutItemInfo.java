/*
 * One cash-out tier: an amount in fen and an availability flag. It is Parcelable, so it can travel
 * in Android bundles and intents. It sorts by amount through compareTo, so a sorted list runs from
 * smallest to largest tier.
 */
package com.zeus.cash.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提现中心的提现档位，按金额升序排列
 */
public class CashOutItemInfo implements Parcelable, Comparable<CashOutItemInfo> {

    /**
     * 提现金额（分）
     */
    private int cash;
    /**
     * 是否可提现
     */
    private boolean state;

    public CashOutItemInfo() {
        // The default tier is 0 fen and unavailable.
        this(0, false);
    }

    public CashOutItemInfo(int cash, boolean state) {
        this.cash = cash;
        this.state = state;
    }

    /**
     * Reads in the order writeToParcel writes: the int amount, then one byte for the flag, where
     * any nonzero byte means true.
     */
    protected CashOutItemInfo(Parcel in) {
        cash = in.readInt();
        state = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel; newArray lets it
     * create typed arrays.
     */
    public static final Creator<CashOutItemInfo> CREATOR = new Creator<CashOutItemInfo>() {
        @Override
        public CashOutItemInfo createFromParcel(Parcel in) {
            return new CashOutItemInfo(in);
        }

        @Override
        public CashOutItemInfo[] newArray(int size) {
            return new CashOutItemInfo[size];
        }
    };

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cash);
        // The boolean is written as byte 1 or 0 and must stay after the amount to match the Parcel
        // constructor.
        dest.writeByte((byte) (state ? 1 : 0));
    }

    @Override
    public int compareTo(CashOutItemInfo o) {
        // Integer.compare avoids overflow from subtracting amounts; e.g. 100 against 500 is
        // negative, so 1.00 sorts before 5.00. Equal amounts compare as 0 whatever the flag, and a
        // null argument throws NullPointerException.
        return Integer.compare(cash, o.cash);
    }

    @Override
    public String toString() {
        return "CashOutItemInfo{" +
                "cash=" + cash +
                ", state=" + state +
                '}';
    }
}
