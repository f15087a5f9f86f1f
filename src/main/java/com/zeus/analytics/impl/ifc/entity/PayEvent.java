/*
 * Mutable record of one payment analytics event: event name and scene, product details, three
 * separate order ids, price, quantity, extra text and pay platform. It only stores values and
 * checks none.
 */
package com.zeus.analytics.impl.ifc.entity;

/**
 * 支付事件
 */
public class PayEvent {

    private String payEvent;
    private String payScene;
    private String productCategory;
    /**
     * Three independent order id strings; each may be null, and none is derived from another here.
     */
    private String zeusOrderId;
    private String gameOrderId;
    private String channelOrderId;
    private String productName;
    private String productId;
    private String productDesc;
    /**
     * An int, so fractional amounts cannot be stored. The example pays 6 with a yuan unit on
     * PayParams, but this class records no unit.
     */
    private int price;
    /**
     * Defaults to 0 if never set.
     */
    private int buyNum;
    private String extraMessage;
    private String payPlatform;

    public String getPayEvent() {
        return payEvent;
    }

    public void setPayEvent(String payEvent) {
        this.payEvent = payEvent;
    }

    public String getPayScene() {
        return payScene;
    }

    public void setPayScene(String payScene) {
        this.payScene = payScene;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        // No check is made, so zero or negative prices are stored as given.
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    @Override
    public String toString() {
        // Prints all 13 fields, with strings in single quotes.
        return "PayEvent{"
                + "payEvent='" + payEvent + "'"
                + ", payScene='" + payScene + "'"
                + ", productCategory='" + productCategory + "'"
                + ", zeusOrderId='" + zeusOrderId + "'"
                + ", gameOrderId='" + gameOrderId + "'"
                + ", channelOrderId='" + channelOrderId + "'"
                + ", productName='" + productName + "'"
                + ", productId='" + productId + "'"
                + ", productDesc='" + productDesc + "'"
                + ", price=" + price
                + ", buyNum=" + buyNum
                + ", extraMessage='" + extraMessage + "'"
                + ", payPlatform='" + payPlatform + "'" + "}";
    }
}
