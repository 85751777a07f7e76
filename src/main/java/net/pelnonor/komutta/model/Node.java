/*
 * A named stop with an id, a location and a distance, with a display type and a list view type. It
 * is built empty, from a Parcel, or by one of the toNode converters, each of which sets only the
 * id, name and location. The map position is computed from the location when first asked for and
 * then cached.
 */
package net.pelnonor.komutta.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import net.pelnonor.komutta.widget.expandable.ExpandableItem;
import net.pelnonor.komutta2.angkot.data.AngkotRoute;
import net.pelnonor.komutta2.busway.model.ArrivalInfo;
import net.pelnonor.komutta2.train.station.model.TrainStation;

public class Node extends ExpandableItem implements Parcelable {

  private long id;
  private String name;
  private Location location;
  private LatLng latLng;
  private float distance;
  private int dType;
  private int viewType;

  public Node() {
  }

  /**
   * Always reports the item as collapsed.
   */
  @Override public boolean isExpanded() {
    return false;
  }

  /**
   * Reads id, name, location, distance and dType in the order writeToParcel writes them. viewType
   * is not part of the parcel, so it comes back as 0.
   */
  public Node(Parcel in) {
    id = in.readLong();
    name = in.readString();
    location = in.readParcelable(null);
    distance = in.readFloat();
    dType = in.readInt();
  }

  public static final Creator<Node> CREATOR = new Creator<Node>() {
    @Override
    public Node createFromParcel(Parcel in) {
      return new Node(in);
    }

    @Override
    public Node[] newArray(int size) {
      return new Node[size];
    }
  };

  /**
   * Returns null for null input; otherwise it copies the id and name and parses the latitude and
   * longitude into a new Location. Distance, dType and viewType keep their defaults.
   */
  public static Node toNode(ArrivalInfo info){
    if (info == null) return null;

    Node node = new Node();
    node.setId(info.getId());
    node.setName(info.getName());

    Location location = new Location("");
    location.setLatitude(Double.valueOf(info.getLatitude()));
    location.setLongitude(Double.valueOf(info.getLongitude()));

    node.setLocation(location);
    return node;
  }

  public static Node toNode(TrainStation station){
    if (station == null) return null;

    Node node = new Node();
    node.setId(station.getId());
    node.setName(station.getName());

    Location location = new Location("");
    location.setLatitude(Double.valueOf(station.getLatitude()));
    location.setLongitude(Double.valueOf(station.getLongitude()));

    node.setLocation(location);
    return node;
  }

  public static Node toNode(AngkotRoute angkotRoute){
    if (angkotRoute == null) return null;

    Node node = new Node();
    node.setId(angkotRoute.getId());
    node.setName(angkotRoute.getName());

    Location location = new Location("");
    location.setLatitude(Double.valueOf(angkotRoute.getLatitude()));
    location.setLongitude(Double.valueOf(angkotRoute.getLongitude()));

    node.setLocation(location);
    return node;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getDType() {
    return dType;
  }

  public float getDistance() {
    return distance;
  }

  @Deprecated
  public long getId() {
    return id;
  }

  /**
   * Built from the location on the first call that finds a location, then kept. A later
   * setLocation does not change the cached value, and with no location this returns null.
   */
  public LatLng getLatLng() {
    if (latLng == null && location != null){
      latLng = new LatLng(location.getLatitude(), location.getLongitude());
    }
    return latLng;
  }

  public Location getLocation() {
    return location;
  }

  public String getName() {
    return name;
  }

  @Override
  public int getViewType(){
    return viewType;
  }

  public void setDType(int dType) {
    this.dType = dType;
  }

  public void setDistance(float distance) {
    this.distance = distance;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setViewType(int viewType) {
    this.viewType = viewType;
  }

  /**
   * Produces the id, the name and the Location's own text, separated by commas.
   */
  @Override public String toString() {
    return getId() + "," + getName() + "," +getLocation();
  }

  /**
   * The order here must match the Parcel constructor; adding a field means changing both.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeParcelable(location, flags);
    dest.writeFloat(distance);
    dest.writeInt(dType);
  }
}
