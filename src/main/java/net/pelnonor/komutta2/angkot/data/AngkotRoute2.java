/*
 * Plain holder for one angkot_route row, with one getter and one setter per column and no checks
 * on the values.
 */
package net.pelnonor.komutta2.angkot.data;

/**
 * A row of angkot_route: node nodeId is stop mapOrder of trayek trayekId in direction; type is its
 * RNType value.
 */
public class AngkotRoute2 {

    /**
     * The row's own key, separate from nodeId and trayekId.
     */
    private int id;
    private int trayekId;
    private int nodeId;
    /**
     * mapOrder counts stops within one trayek and one direction, so ordering stops by it only
     * makes sense among rows that share both.
     */
    private int direction;
    private int mapOrder;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTrayekId() {
        return trayekId;
    }

    public void setTrayekId(int trayekId) {
        this.trayekId = trayekId;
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
