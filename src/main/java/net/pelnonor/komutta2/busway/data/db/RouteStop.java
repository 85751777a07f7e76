package net.pelnonor.komutta2.busway.data.db;

/**
 * One stop of a busway corridor or angkot route, in map order: id and type (RNType value) come
 * from the route row, nodeId, nodeName, latitude, longitude and dType (NodeType value) from the
 * node row.
 */
public class RouteStop {
    public int id;
    public int type;
    public int nodeId;
    public String nodeName;
    public String latitude;
    public String longitude;
    public int dType;
    public int direction;
    public int mapOrder;
}
