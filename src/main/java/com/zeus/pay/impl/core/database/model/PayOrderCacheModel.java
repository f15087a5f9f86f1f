/*
 * Holds one cached pay order, names its table and columns as constants, and turns itself into
 * ContentValues for writes. The database manager uses the same constants both to write through
 * toContentValues and to read each column back by name, so renaming one changes both sides. Each
 * field maps to one column, with id mapping to _id.
 */
package com.zeus.pay.impl.core.database.model;

import android.content.ContentValues;

public class PayOrderCacheModel {

  public static final String TABLE_NAME = "pay_order_info";//表名

  /**
   * Row key: read back by queries and matched by update and delete, but never written by
   * toContentValues.
   */
  public static final String ID = "_id";
  public static final String PAY_SCENE = "pay_scene";
  public static final String PRODUCT_CATEGORY = "product_category";
  public static final String GAME_ORDER_ID = "game_order_id";
  public static final String ZEUS_ORDER_ID = "zeus_Order_Id";
  public static final String CHANNEL_ORDER_ID = "channel_Order_Id";
  public static final String PRODUCT_ID = "product_id";
  public static final String PRODUCT_NAME = "product_name";
  public static final String PRODUCT_DESC = "product_desc";
  public static final String DEVELOPER_PAYLOAD = "developer_payload";
  public static final String PRICE = "price";
  public static final String PURCHASE_STATE = "purchase_state";
  public static final String TIMESTAMP = "timestamp";

  private int id;
  private String payScene;
  private String productCategory;
  private String gameOrderId;
  private String zeusOrderId;
  private String channelOrderId;
  private String productId;
  private String productName;
  private String productDesc;
  private String developerPayload;
  private int price;
  /**
   * A newly built model starts at 1; models read from the table take the stored value instead.
   */
  private int purchaseState = 1;
  /**
   * Zero means not yet stamped; toContentValues sets it on first use.
   */
  private long timestamp;


  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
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

  public String getGameOrderId() {
    return gameOrderId;
  }

  public void setGameOrderId(String gameOrderId) {
    this.gameOrderId = gameOrderId;
  }

  public String getZeusOrderId() {
    return zeusOrderId;
  }

  public void setZeusOrderId(String zeusOrderId) {
    this.zeusOrderId = zeusOrderId;
  }

  public String getChannelOrderId() {
    return channelOrderId;
  }

  public void setChannelOrderId(String channelOrderId) {
    this.channelOrderId = channelOrderId;
  }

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

  public String getDeveloperPayload() {
    return developerPayload;
  }

  public void setDeveloperPayload(String developerPayload) {
    this.developerPayload = developerPayload;
  }

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public int getPurchaseState() {
    return purchaseState;
  }

  public void setPurchaseState(int purchaseState) {
    this.purchaseState = purchaseState;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public String toString() {
    return "PayOrderCacheModel{" +
        "id=" + id +
        ", payScene='" + payScene + '\'' +
        ", productCategory='" + productCategory + '\'' +
        ", gameOrderId='" + gameOrderId + '\'' +
        ", zeusOrderId='" + zeusOrderId + '\'' +
        ", channelOrderId='" + channelOrderId + '\'' +
        ", productId='" + productId + '\'' +
        ", productName='" + productName + '\'' +
        ", productDesc='" + productDesc + '\'' +
        ", developerPayload='" + developerPayload + '\'' +
        ", price=" + price +
        ", purchaseState=" + purchaseState +
        ", timestamp=" + timestamp +
        '}';
  }

  /**
   * Every field except id is written, so insert leaves _id to the table and update keeps the row's
   * existing _id.
   */
  public ContentValues toContentValues() {
    ContentValues values = new ContentValues();
    //表字段数据
    values.put(PAY_SCENE, payScene);
    values.put(PRODUCT_CATEGORY, productCategory);
    values.put(GAME_ORDER_ID, gameOrderId);
    values.put(ZEUS_ORDER_ID, zeusOrderId);
    values.put(CHANNEL_ORDER_ID, channelOrderId);
    values.put(PRODUCT_ID, productId);
    values.put(PRODUCT_NAME, productName);
    values.put(PRODUCT_DESC, productDesc);
    values.put(DEVELOPER_PAYLOAD, developerPayload);
    values.put(PRICE, price);
    values.put(PURCHASE_STATE, purchaseState);

    // Sets the model's own field, not just the values, so repeated calls write the same time. A
    // model read from the table keeps its stored time when updated.
    if (timestamp == 0) {
      timestamp = System.currentTimeMillis();
    }

    values.put(TIMESTAMP, timestamp);

    return values;
  }
}
