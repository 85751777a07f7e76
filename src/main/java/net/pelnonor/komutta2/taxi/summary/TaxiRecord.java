/*
 * Getter-only holder of a phone number, its own id and its taxi id.
 */
package net.pelnonor.komutta2.taxi.summary;

public class TaxiRecord {

  private int id;
  private int taxiId;
  private String phone;

  public int getId() {
    return id;
  }

  public int getTaxiId() {
    return taxiId;
  }

  public String getPhone() {
    return phone;
  }
}
