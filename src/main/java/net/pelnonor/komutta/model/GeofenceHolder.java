package net.pelnonor.komutta.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * What a geofence is built from: its request id (the node name), its centre and its radius in
 * metres.
 */
public class GeofenceHolder {

  private String id;
  private LatLng latLng;
  private float radius;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public LatLng getLatLng() {
    return latLng;
  }

  public void setLatLng(LatLng latLng) {
    this.latLng = latLng;
  }

  public float getRadius() {
    return radius;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }
}
