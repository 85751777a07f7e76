/*
 * Mutable holder describing a stop or place: its name, its own position and a separate destination
 * position, tags, a distance, a timestamp, a count and contact details. Each field is set and read
 * only through plain setters and getters with no validation. Unset object fields stay null, and
 * distance and count stay at zero.
 */
package net.pelnonor.komutta.bus.payload;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.threeten.bp.LocalDateTime;

public class StopDetails {

    private String name;

    /**
     * Held apart from destination; setting one never touches the other.
     */
    private LatLng location;

    /**
     * The list reference is stored as passed, so later changes the caller makes to that list show
     * through getTags.
     */
    private List<String> tags;

    private double distance;

    private LocalDateTime timestamp;

    private int count;

    private LatLng destination;

    private String address;

    private String code;

    private String phone;

    private String website;

    public String getName() {
        return name;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setTimestamp(LocalDateTime timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setDestination(LatLng destination) {
        this.destination = destination;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public LatLng getDestination() {
        return destination;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCount() {
        return count;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public double getDistance() {
        return distance;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getCode() {
        return code;
    }

    public String getPhone() {
        return phone;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public String getWebsite() {
        return website;
    }
}
