/*
 * Mutable taxi id and name; SelectTaxiActivity2 reads the id to open the phone dialog.
 */
package net.pelnonor.komutta2.taxi.summary;

public class TaxiSummary {
  private int id;
  private String name;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
