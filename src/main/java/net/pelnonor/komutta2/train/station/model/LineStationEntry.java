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

    public int getLineId() {
        return lineId;
    }

    public int getStationId() {
        return stationId;
    }

    public int getMapOrder() {
        return mapOrder;
    }

    public int getType() {
        return type;
    }
}
