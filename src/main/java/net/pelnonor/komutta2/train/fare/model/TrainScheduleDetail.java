package net.pelnonor.komutta2.train.fare.model;

/**
 * One departure from a station: train krlNo of type (train_type) leaves at timeMinutes (minutes
 * after midnight) on the line named route ("<from>-<to>"), towards destStationId.
 */
public class TrainScheduleDetail {
    public int id;
    public String krlNo;
    public String type;
    public int timeMinutes;
    public int lineId;
    public int stationId;
    public int destStationId;
    public String route;
}
