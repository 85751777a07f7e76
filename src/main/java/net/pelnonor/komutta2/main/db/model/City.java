package net.pelnonor.komutta2.main.db.model;

/**
 * A row of the city table: a named piece of content for the current city, such as the "Menu" or
 * "Angkot" JSON.
 */
public class City {

  private int id;
  private String name;
  private String content;

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return this.id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getContent() {
    return this.content;
  }
}
