package net.pelnonor.komutta2.busway.model;

/**
 * Plain holder of one busway route row. Each int starts at 0 and is stored exactly as its setter
 * receives it. Nothing checks range or sign, so negative values pass through unchanged.
 */
public class RouteStats {
    private int id;
    private int corridorId;
    private int nodeId;
    private int direction;
    private int mapOrder;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCorridorId() {
        return corridorId;
    }

    public void setCorridorId(int corridorId) {
        this.corridorId = corridorId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getMapOrder() {
        return mapOrder;
    }

    public void setMapOrder(int mapOrder) {
        this.mapOrder = mapOrder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
