/*
 * Mutable bag of purchase parameters that the caller fills before a payment: product identity and
 * text, an integer price with its unit, the game's own order id, an opaque payload, and two
 * grouping labels. Nothing here validates the values.
 */
package com.zeus.pay.api.entity;

/**
 * 支付参数
 */
public class PayParams {

    /**
     * 价格单位，默认元
     */
    public enum UNIT {
        /**
         * RMB_YUAN counts whole yuan, and RMB_FEN counts hundredths of a yuan.
         */
        RMB_YUAN,
        RMB_FEN
    }

    private String productId;
    private String productName;
    private String productDesc;
    /**
     * The meaning of price depends on unit: with RMB_FEN, a value of 600 is 6 yuan, while with
     * RMB_YUAN the same 600 is 600 yuan.
     */
    private int price;
    private UNIT unit;
    /**
     * This is the order id the game supplies; the platform's own order number travels separately,
     * as PayInfo shows.
     */
    private String orderId;
    private String developerPayload;
    private String payScene;
    private String productCategory;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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
        this.price = price;
    }

    public UNIT getUnit() {
        return unit;
    }

    public void setUnit(UNIT unit) {
        this.unit = unit;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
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

    @Override
    public String toString() {
        // Logs every field as it is, including the payload.
        return "PayParams{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", price=" + price +
                ", unit=" + unit +
                ", orderId='" + orderId + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", payScene='" + payScene + '\'' +
                ", productCategory='" + productCategory + '\'' +
                '}';
    }
}
