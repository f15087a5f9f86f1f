/*
 * Holds the data object of the gift list response: a magicNum string and the gifts list, either of
 * which is null until set.
 */
package com.zeus.user.api.gift.entity;

import java.util.List;

/**
 * 礼包列表接口返回的 data
 */
public class GiftBagResponse {

    private String magicNum;
    private List<GiftBagInfo> gifts;

    public String getMagicNum() {
        return magicNum;
    }

    public void setMagicNum(String magicNum) {
        this.magicNum = magicNum;
    }

    public List<GiftBagInfo> getGifts() {
        return gifts;
    }

    /**
     * The list is stored as passed, so later changes by the caller show through this object.
     */
    public void setGifts(List<GiftBagInfo> gifts) {
        this.gifts = gifts;
    }

    @Override
    public String toString() {
        return "GiftBagResponse{"
                + "magicNum='" + magicNum + "'"
                + ", gifts=" + gifts + "}";
    }
}
