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

    public void setId(int id) {
        this.id = id;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public String getTrainType() {
        return trainType;
    }

    public void setTrainType(String trainType) {
        this.trainType = trainType;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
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

    public int getDestStationId() {
        return destStationId;
    }

    public void setDestStationId(int destStationId) {
        this.destStationId = destStationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
