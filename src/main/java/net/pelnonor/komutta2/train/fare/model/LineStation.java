package net.pelnonor.komutta2.train.fare.model;

/**
 * One station of a train line, in map order: id is the train_line_station row, type its RNType
 * value, nodeId, nodeName, latitude, longitude and dType come from train_station.
 */
public class LineStation {
    public int id;
    public int mapOrder;
    public int type;
    public int nodeId;
    public String nodeName;
    public String latitude;
    public String longitude;
    public int dType;
}
