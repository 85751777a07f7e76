package net.pelnonor.komutta2.taxi.summary;

/**
 * Read-only holder: fields have getters but no setters.
 */
public class TaxiRecord {

  private int id;
  private int rank;
  private String label;

  public int getId() {
    return id;
  }

  public int getRank() {
    return rank;
  }

  public String getLabel() {
    return label;
  }
}
