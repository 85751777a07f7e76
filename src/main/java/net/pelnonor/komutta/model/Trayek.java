package net.pelnonor.komutta.model;

import net.pelnonor.komutta.model.enums.RNType;

/**
 * One angkot_trayek row: a route with its vehicle name and number, its type (as AngkotTrayekDao
 * maps it) and its colour.
 */
public class Trayek {

  private long id;
  private String name;
  private String vehicleName;
  private String vehicleNo;
  private RNType type;
  private String color;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getVehicleName() {
    return vehicleName;
  }

  public void setVehicleName(String vehicleName) {
    this.vehicleName = vehicleName;
  }

  public String getVehicleNo() {
    return vehicleNo;
  }

  public void setVehicleNo(String vehicleNo) {
    this.vehicleNo = vehicleNo;
  }

  public void setType(RNType type) {
    this.type = type;
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }
}
