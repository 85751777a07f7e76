/*
 * A plain bean for a corridor row, filled through its setters, that also reports a view type to
 * the expandable list. The view type defaults to the parent-row value 1, and setViewType lets a
 * list show a corridor some other way. The other fields are stored and returned as given, with no
 * parsing or checks.
 */
package net.pelnonor.komutta.busway.model;

import net.pelnonor.komutta.widget.expandable.ExpandableItem;

/**
 * A bw_corridor row (CorridorDao.readCorridor). In the expandable lists it is the parent row,
 * view type 1, with its stops (Node, view type 2) as children.
 */
public class Corridor extends ExpandableItem {
    private long id;
    private String name;
    private String color;
    private String label;
    private String info;
    /**
     * Stays 0 until setType is called.
     */
    private int type;
    /**
     * Kept as raw text; nothing here parses the days.
     */
    private String opDays;
    /**
     * Kept as raw text; nothing here parses the hours.
     */
    private String opHours;
    /**
     * Makes a new corridor a parent row unless setViewType changes it.
     */
    private int viewType = 1;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * A CType value (MAIN 1, ALT 2, TRANSIT 3, FEEDER 4, APTB 20).
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOpDays() {
        return opDays;
    }

    public void setOpDays(String opDays) {
        this.opDays = opDays;
    }

    public String getOpHours() {
        return opHours;
    }

    public void setOpHours(String opHours) {
        this.opHours = opHours;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        // Read by the expandable list to choose the row layout.
        return viewType;
    }
}
