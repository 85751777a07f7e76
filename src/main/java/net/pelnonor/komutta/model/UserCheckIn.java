package net.pelnonor.komutta.model;

/**
 * One of the user's check-ins: the node and the date and time, as the server lists them.
 */
@Deprecated
public class UserCheckIn {

  private String nodeName;
  private String date;

  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }
}
