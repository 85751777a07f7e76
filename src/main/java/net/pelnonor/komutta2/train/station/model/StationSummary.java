/*
 * Plain mutable bean with one getter and setter per field. Setters store their value as given,
 * with no checks.
 */
package net.pelnonor.komutta2.train.station.model;

/**
 * Station id, name and color, without coordinates or type.
 */
public class StationSummary {

    private int id;
    private String name;
    /**
     * The color is kept as an unparsed string.
     */
    private String color;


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


    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }


}
