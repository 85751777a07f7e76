/*
 * A stop placed on a route, with its type, direction and map order, wrapping a Node. The
 * converters build one from database route stops or from train line stations, and the Parcelable
 * support lets lists of them go into Intent extras. Only the id, the type and the node travel in a
 * parcel.
 */
package net.pelnonor.komutta.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import net.pelnonor.komutta.model.enums.Direction;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta2.busway.data.db.RouteStop;
import net.pelnonor.komutta2.train.fare.model.LineStation;

public class RouteNode implements Parcelable{
  public static final Creator<RouteNode> CREATOR = new Creator<RouteNode>() {
    @Override
    public RouteNode createFromParcel(Parcel in) {
      return new RouteNode(in);
    }

    @Override
    public RouteNode[] newArray(int size) {
      return new RouteNode[size];
    }
  };

  private long id;
  private RNType type;
  private Node node;

  private Direction direction;
  private int mapOrder;

  public RouteNode(){

  }

  /**
   * Reads the id, the type from its int value, and the node, in write order. direction and
   * mapOrder are not in the parcel, so they come back as null and 0.
   */
  public RouteNode(Parcel in){
    id = in.readLong();
    type = RNType.toEnum(in.readInt());
    node = in.readParcelable(Node.class.getClassLoader());
  }

  /**
   * Builds both the stop and its inner Node from one row: the ids, the type code, the name, the
   * coordinates parsed into a Location, and dType. It also sets the direction and the map order
   * from the row.
   */
  public static RouteNode toRouteNode(RouteStop route){
    RouteNode routeNode = new RouteNode();
    routeNode.setId(route.id);
    routeNode.setType(RNType.toEnum(route.type));

    Node n = new Node();
    n.setId(route.nodeId);
    n.setName(route.nodeName);

    Location location = new Location("");
    location.setLatitude(Double.valueOf(route.latitude));
    location.setLongitude(Double.valueOf(route.longitude));

    n.setLocation(location);
    n.setDType(route.dType);

    routeNode.setDirection(Direction.toEnum(route.direction));
    routeNode.setMapOrder(route.mapOrder);

    routeNode.setNode(n);

    return routeNode;
  }

  /**
   * Same as the RouteStop version, but the direction and the map order are left unset, so they
   * stay null and 0.
   */
  public static RouteNode toRouteNode(LineStation lineStation){
    RouteNode routeNode = new RouteNode();
    routeNode.setId(lineStation.id);
    routeNode.setType(RNType.toEnum(lineStation.type));

    Node n = new Node();
    n.setId(lineStation.nodeId);
    n.setName(lineStation.nodeName);

    Location location = new Location("");
    location.setLatitude(Double.valueOf(lineStation.latitude));
    location.setLongitude(Double.valueOf(lineStation.longitude));

    n.setLocation(location);
    n.setDType(lineStation.dType);

    routeNode.setNode(n);

    return routeNode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public Direction getDirection() {
    return direction;
  }

  public long getId() {
    return id;
  }

  public int getMapOrder() {
    return mapOrder;
  }

  public Node getNode() {
    return node;
  }

  public RNType getType() {
    return type;
  }

  public void setDirection(Direction direction) {
    this.direction = direction;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setMapOrder(int mapOrder) {
    this.mapOrder = mapOrder;
  }

  public void setNode(Node node) {
    this.node = node;
  }

  public void setType(RNType type) {
    this.type = type;
  }

  /**
   * type must be set before writing, because its int value is written; the node follows as a
   * nested parcel.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeInt(type.getValue());
    dest.writeParcelable(node, flags);
  }
}
