package net.pelnonor.komutta2.train.station.model;

/**
 * A row of train_schedule: train trainNo of trainType leaves stationId at time (minutes after
 * midnight, above 1440 past midnight) on line lineId towards destStationId.
 */
public class Schedule {

    private int id;
    private String trainNo;
    private String trainType;
    private int time;
    private int lineId;
    private int stationId;
    private int destStationId;
    private String status;

    public int getId() {
        return id;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public String getTrainType() {
        return trainType;
    }

    public int getTime() {
        return time;
    }

    public int getLineId() {
        return lineId;
    }

    public int getStationId() {
        return stationId;
    }

    public int getDestStationId() {
        return destStationId;
    }

    public String getStatus() {
        return status;
    }
}
