/*
 * Mutable bean that holds the same purchase fields as Dupo plus a feature code and a Firebase ID
 * token. Setters store values exactly as given, with no validation and no defaults.
 */
package net.pelnonor.komutta.dupo.model;

public class DupoReq {
  private String featureCode;
  private String firebaseIdToken;
  private String idempotentKey;
  private String orderId;
  /**
   * This is a boxed Long, unlike the primitive in Dupo, so an unset time stays null. Passing a
   * null value to Dupo.setPurchaseTime unboxes it and throws a NullPointerException.
   */
  private Long purchaseTime;
  private String skuId;

  public String getFeatureCode() {
    return featureCode;
  }

  public String getFirebaseIdToken() {
    return firebaseIdToken;
  }

  public String getIdempotentKey() {
    return idempotentKey;
  }

  public String getOrderId() {
    return orderId;
  }

  public Long getPurchaseTime() {
    return purchaseTime;
  }

  public String getSkuId() {
    return skuId;
  }

  public void setFeatureCode(String featureCode) {
    this.featureCode = featureCode;
  }

  public void setFirebaseIdToken(String firebaseIdToken) {
    this.firebaseIdToken = firebaseIdToken;
  }

  public void setIdempotentKey(String idempotentKey) {
    this.idempotentKey = idempotentKey;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setPurchaseTime(Long purchaseTime) {
    this.purchaseTime = purchaseTime;
  }

  public void setSkuId(String skuId) {
    this.skuId = skuId;
  }
}
