/*
 * Gift bag entry with an id and a count, whose equality and hashing use only giftId.
 */
package com.zeus.user.api.gift.entity;

/**
 * 礼包信息（同一 giftId 视为同一礼包）
 */
public class GiftBagInfo {

    private String giftId;
    private int count;

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * count is ignored here. In a HashSet, two entries with the same giftId and counts 1 and 3
     * collapse into one, and the one added first is kept.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftBagInfo)) {
            return false;
        }
        GiftBagInfo other = (GiftBagInfo) o;
        return giftId == null ? other.giftId == null : giftId.equals(other.giftId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null giftId hashes to 0 and equals only another null giftId.
        return giftId != null ? giftId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "GiftBagInfo{"
                + "giftId='" + giftId + "'"
                + ", count=" + count + "}";
    }
}
