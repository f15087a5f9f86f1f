/*
 * Mutable bean that pairs a productId with an SDK name and the product id used under that SDK. It
 * has no constructor logic and no validation, so any field may be null.
 */
package com.zeus.pay.impl.ifc.entity;

public class ProductIdInfo {
    private String productId;
    private String sdkName;
    private String sdkProductId;

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSdkProductId() {
        return sdkProductId;
    }

    public void setSdkProductId(String sdkProductId) {
        this.sdkProductId = sdkProductId;
    }

    @Override
    public String toString() {
        // The fields are printed in the order sdkName, productId, sdkProductId, not in declaration
        // order.
        return "ProductIdInfo{" +
                "sdkName='" + sdkName + '\'' +
                ", productId='" + productId + '\'' +
                ", sdkProductId='" + sdkProductId + '\'' +
                '}';
    }
}
