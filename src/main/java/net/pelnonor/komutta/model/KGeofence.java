package net.pelnonor.komutta.model;

/**
 * One ci_geofence row of user.db: a node name, the time it was stored ("yyyy-MM-dd HH:mm:ss"),
 * its CIType code and an extra (GeoExtra name or "").
 */
public class KGeofence {

  private long id;
  private String name;
  private String timestamp;
  private int type;
  private String extra;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }
}
