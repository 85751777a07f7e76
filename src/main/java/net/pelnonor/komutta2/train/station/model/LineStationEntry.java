package net.pelnonor.komutta2.train.station.model;

/**
 * A row of train_line_station: station stationId is stop mapOrder of line lineId; type is its
 * RNType value (STATION or DUMMY_STATION).
 */
public class LineStationEntry {

    private int id;
    private int lineId;
    private int stationId;
    private int mapOrder;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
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
