/*
 * Public-field row holding a taxi's id, name and phone number.
 */
package net.pelnonor.komutta2.taxi.detail;

public class TaxiDetail {
  public long id;
  public String name;
  public String phone;
}
