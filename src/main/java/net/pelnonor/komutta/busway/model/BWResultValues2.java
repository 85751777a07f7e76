/*
 * Describes one step of a busway route result: a node with its label and colour, an optional
 * distance to the next node, a Status such as START, SWITCH or WALK, and a Direction. It travels
 * between Android components as a Parcelable, and the Parcel constructor reads nodeName, label,
 * color, distance, status and direction in the order writeToParcel writes them. Nullable values
 * are written as markers: NaN stands for a missing distance, and -1 stands for a missing status or
 * direction. belongsTo is never written to the parcel, so it comes back null after a round trip.
 */
package net.pelnonor.komutta.busway.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.pelnonor.komutta.model.enums.Direction;

public class BWResultValues2 implements Parcelable {
  /**
   * Status crosses the parcel as its ordinal, so the declaration order of these constants is what
   * each written int means.
   */
  public enum Status  {
    START,
    END,
    PASSING,
    SWITCH,
    WALK,
    CHANGE_DIRECTION;
  }

  private Status status;
  private String nodeName;
  private Double distanceToNext;
  private String color;
  private String label;
  private Direction direction;
  private String belongsTo;

  /**
   * Only the node name is set; every other field stays null until a setter fills it.
   */
  public BWResultValues2(String nodeName) {
    this.nodeName = nodeName;
  }
  public BWResultValues2(String nodeName, String label, String color) {
    this.nodeName = nodeName;
    this.label = label;
    this.color = color;
  }

  public BWResultValues2(Parcel in) {
    this.nodeName = in.readString();
    this.label = in.readString();
    this.color = in.readString();
    double distance = in.readDouble();
    // NaN is the marker for a null distance, so a real NaN distance also comes back as null.
    this.distanceToNext = Double.isNaN(distance) ? null : distance;
    // A null status is written as -1; other ordinals index values() directly.
    int statusOrdinal = in.readInt();
    this.status = statusOrdinal >= 0 ? Status.values()[statusOrdinal] : null;
    // Direction is carried by getValue and toEnum rather than by ordinal; -1 comes back null.
    this.direction = Direction.toEnum(in.readInt());
  }

  public String getBelongsTo() {
    return belongsTo;
  }

  public String getColor() {
    return color;
  }

  public Direction getDirection() { return direction; }

  public Double getDistanceToNext() {
    return distanceToNext;
  }

  public String getLabel() {
    return label;
  }

  public String getNodeName() {
    return nodeName;
  }

  public Status getStatus() {
    return status;
  }

  public void setBelongsTo(String belongsTo) {
    this.belongsTo = belongsTo;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public void setDirection(Direction direction) { this.direction = direction; }

  public void setDistanceToNext(Double distanceToNext) {
    this.distanceToNext = distanceToNext;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.nodeName);
    dest.writeString(this.label);
    dest.writeString(this.color);
    // A parcel has no null double, so a null distance is written as NaN, which the Parcel
    // constructor turns back into null.
    dest.writeDouble(this.distanceToNext != null ? this.distanceToNext : Double.NaN);
    dest.writeInt(this.status != null ? this.status.ordinal() : -1);
    dest.writeInt(this.direction != null ? this.direction.getValue() : -1);
  }

  public static final Parcelable.Creator<BWResultValues2> CREATOR
    = new Parcelable.Creator<BWResultValues2>() {
    public BWResultValues2 createFromParcel(Parcel in) {
      return new BWResultValues2(in);
    }

    public BWResultValues2[] newArray(int size) {
      return new BWResultValues2[size];
    }
  };
}
