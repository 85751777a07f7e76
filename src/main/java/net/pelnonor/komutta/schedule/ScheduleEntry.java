/*
 * A plain holder for a name, a time kept as an unparsed string, and a DayType value. Every field
 * stays null until its setter runs.
 */
package net.pelnonor.komutta.schedule;

public class ScheduleEntry {

    private String name;
    private String time;
    private DayType dayType;

    public enum  DayType {
        NEXT,
        ALLDAY,
        SPECIFIC
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDayType(DayType dayType) {
        this.dayType = dayType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public DayType getDayType() {
        return dayType;
    }
}
