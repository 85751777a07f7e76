/*
 * Holds one list row, and several pairs of accessors share one field. Writing through either name
 * changes what both return; for example, setName("A") makes getTitle() return "A". getViewType
 * overrides ExpandableItem and returns whatever setViewType stored, 0 by default. iconUrl and note
 * have only their own getter and setter.
 */
package net.pelnonor.komutta2.busway.model;

import net.pelnonor.komutta.widget.expandable.ExpandableItem;

/**
 * List row model built on ExpandableItem, and the bw_corridor row that CorridorDaoImpl reads and
 * writes: itemId is id, title is name, subtitle is color, label is label, code is info, sortOrder
 * is type, plus op_days and op_hours. Every field is stored as given, with no checks, and starts
 * at 0 or null.
 */
public class StopItem extends ExpandableItem {
    /**
     * Backs both getItemId/setItemId and getId/setId.
     */
    private int itemId;
    /**
     * Backs both getTitle/setTitle and getName/setName.
     */
    private String title;
    /**
     * Backs both getSubtitle/setSubtitle and getColor/setColor.
     */
    private String subtitle;
    private String iconUrl;
    /**
     * Backs both getCode/setCode and getInfo/setInfo.
     */
    private String code;
    private String label;
    private String note;
    /**
     * Backs both getSortOrder/setSortOrder and getType/setType, so setting one overwrites the
     * other.
     */
    private int sortOrder;
    private int viewType;
    private String opDays;
    private String opHours;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * Replaces ExpandableItem's view type with the stored field, so callers that go through the
     * base type get this value.
     */
    @Override
    public int getViewType() {
        return viewType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getId() {
        return itemId;
    }

    public void setId(int id) {
        this.itemId = id;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getColor() {
        return subtitle;
    }

    public void setColor(String color) {
        this.subtitle = color;
    }

    public String getInfo() {
        return code;
    }

    public void setInfo(String info) {
        this.code = info;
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

    /**
     * Same field as getSortOrder; a later setSortOrder call changes this result.
     */
    public int getType() {
        return sortOrder;
    }

    public void setType(int type) {
        this.sortOrder = type;
    }
}
