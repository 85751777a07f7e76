package net.pelnonor.komutta2.angkot.data;

/**
 * Holder for one route row. vehicleName and vehicleNo together form the route label in
 * AngkotStopSource.getRouteWithNodes, and id picks the nodes to load. color ends up in
 * Color.parseColor when drawn, so it must be empty, null or a colour string that method accepts.
 */
public class AngkotStop {
    private int id;

    private String name;

    private int type;

    private String vehicleName;

    private String vehicleNo;

    private String fee;

    private String color;

    private String opDays;

    private String opHours;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getFee() {
        return fee;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setOpDays(String opDays) {
        this.opDays = opDays;
    }

    public String getOpDays() {
        return opDays;
    }

    public void setOpHours(String opHours) {
        this.opHours = opHours;
    }

    public String getOpHours() { return opHours; }

    public int getType() {
        return type;
    }
}
