package net.pelnonor.komutta2.main.db.model;

/**
 * One row of the favorite table. The DAO maps id, name, type and param to the columns of the same
 * names.
 */
public class Favorite2 {

  /**
   * Left at 0, the insert writes NULL for id.
   */
  private int id;
  private String name;
  private String param;
  /**
   * Unset, type stays 0 and is stored as 0. Name and param are stored as NULL when unset.
   */
  private int type;

  /**
   * Set the favorite id.
   *
   * @param id an integer id
   */
  public void setId(int id) {
    this.id = id;
  }

  /**
   * Get the favorite id.
   *
   * @return an integer id
   */
  public int getId() {
    return this.id;
  }

  /**
   * Set the favorite name.
   *
   * @param name a String to save
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Get the favorite name.
   *
   * @return a String object
   */
  public String getName() {
    return this.name;
  }

  /**
   * Set the type.
   *
   * @param type the integer type
   */
  public void setType(int type) {
    this.type = type;
  }

  /**
   * Get the favorite type.
   *
   * @return the integer type
   */
  public int getType() {
    return this.type;
  }

  /**
   * Set the favorite params.
   *
   * @param param This is an optional param for the favorite
   */
  public void setParam(String param) {
    this.param = param;
  }

  /**
   * Get the favorite param.
   *
   * @return a String object
   */
  public String getParam() {
    return this.param;
  }
}
