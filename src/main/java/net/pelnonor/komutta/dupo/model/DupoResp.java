/*
 * Mutable bean of consumption counts tied to an idempotent key: a consume code plus consumed,
 * remains and total, with no checks that relate the counts to each other.
 */
package net.pelnonor.komutta.dupo.model;

public class DupoResp {
  private String consumeCode;
  /**
   * The counts are boxed Integers, so any of them is null when not set.
   */
  private Integer consumed;
  private String idempotentKey;
  private Integer remains;
  private Integer total;

  public String getConsumeCode() {
    return consumeCode;
  }

  public Integer getConsumed() {
    return consumed;
  }

  public String getIdempotentKey() {
    return idempotentKey;
  }

  public Integer getRemains() {
    return remains;
  }

  public Integer getTotal() {
    return total;
  }

  public void setConsumeCode(String consumeCode) {
    this.consumeCode = consumeCode;
  }

  public void setConsumed(Integer consumed) {
    this.consumed = consumed;
  }

  public void setIdempotentKey(String idempotentKey) {
    this.idempotentKey = idempotentKey;
  }

  public void setRemains(Integer remains) {
    this.remains = remains;
  }

  public void setTotal(Integer total) {
    this.total = total;
  }
}
