/*
 * Pairs a route stop with the name and color of its corridor and carries all three across Intents
 * as a Parcelable, as the map screen's "nearbies" extra does.
 */
package net.pelnonor.komutta.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.pelnonor.komutta2.busway.data.db.StopRecord;

public class NearBy implements Parcelable {

  private String corName;
  private String color;
  private RouteNode routeNode;

  public NearBy() {
  }

  /**
   * The fields are read in the same order that writeToParcel writes them: corridor name, color,
   * then the stop.
   */
  protected NearBy(Parcel in) {
    corName = in.readString();
    color = in.readString();
    routeNode = in.readParcelable(RouteNode.class.getClassLoader());
  }

  public static final Creator<NearBy> CREATOR = new Creator<NearBy>() {
    @Override
    public NearBy createFromParcel(Parcel in) {
      return new NearBy(in);
    }

    @Override
    public NearBy[] newArray(int size) {
      return new NearBy[size];
    }
  };

  /**
   * Copies the record's corridor name and color and attaches the given stop as it is; the stop is
   * not built from the record.
   */
  public static NearBy toNearBy(StopRecord record, RouteNode routeNode){
    NearBy nearBy = new NearBy();
    nearBy.setCorName(record.corridorName);
    nearBy.setColor(record.color);
    nearBy.setRouteNode(routeNode);
    return nearBy;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getColor() {
    return color;
  }

  public String getCorName() {
    return corName;
  }

  public RouteNode getRouteNode() {
    return routeNode;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public void setCorName(String corName) {
    this.corName = corName;
  }

  public void setRouteNode(RouteNode routeNode) {
    this.routeNode = routeNode;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(corName);
    dest.writeString(color);
    dest.writeParcelable(routeNode, flags);
  }
}
