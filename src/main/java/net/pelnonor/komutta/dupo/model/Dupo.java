/*
 * Holds one purchase record as a mutable bean: idempotent key, order id, purchase time and SKU id,
 * with plain getters and setters and no checks.
 */
package net.pelnonor.komutta.dupo.model;

public class Dupo {
  private String idempotentKey;
  private String orderId;
  /**
   * This is a primitive long, so an unset purchase time reads as 0 rather than null.
   */
  private long purchaseTime;
  private String skuId;

  public String getIdempotentKey() {
    return idempotentKey;
  }

  public String getOrderId() {
    return orderId;
  }

  public long getPurchaseTime() {
    return purchaseTime;
  }

  public String getSkuId() {
    return skuId;
  }

  public void setIdempotentKey(String idempotentKey) {
    this.idempotentKey = idempotentKey;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setPurchaseTime(long purchaseTime) {
    this.purchaseTime = purchaseTime;
  }

  public void setSkuId(String skuId) {
    this.skuId = skuId;
  }
}
