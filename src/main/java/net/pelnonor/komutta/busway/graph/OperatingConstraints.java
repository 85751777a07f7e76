/*
 * Decides from its text rules whether a corridor runs at a given date and time; GraphEngine uses
 * this to pick ALT corridors when it builds the stop graph. matchesOpDays checks the day and
 * matchesOpHours checks the time, and each treats a null or empty rule as no limit.
 */
package net.pelnonor.komutta.busway.graph;

import android.util.Log;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class OperatingConstraints {

    /**
     * "All" must match exactly after trimming, while "Weekdays" and "Weekends" ignore case. So
     * "all" in lower case, or any other text, returns false.
     */
    public static boolean matchesOpDays(String opDays, LocalDate dateNow) {
        if (opDays == null || "".equals(opDays)) {
            //No constraint
            return true;
        }

        if ("All".equals(opDays.trim())) {
            return true;
        } else {
            DayOfWeek dayOfWeek = dateNow.getDayOfWeek();
            if ("Weekdays".equalsIgnoreCase(opDays.trim())) {
                switch (dayOfWeek) {
                    case MONDAY:
                    case TUESDAY:
                    case WEDNESDAY:
                    case THURSDAY:
                    case FRIDAY:
                        //Should add
                        return true;
                    default:
                        return false;
                }
            } else if ("Weekends".equalsIgnoreCase(opDays.trim())) {
                switch (dayOfWeek) {
                    case SATURDAY:
                    case SUNDAY:
                        //Should add
                        return true;
                    default:
                        return false;
                }
            }
        }

        return false;
    }

    /**
     * Accepts comma-separated HH:mm-HH:mm ranges and returns true if now lies strictly inside any
     * of them. For example, with "07:00-09:00,16:00-19:00", 07:00 gives false and 07:01 gives
     * true. A range such as 22:00-02:00 never matches. A segment without exactly one dash is
     * logged and skipped, but a badly written time throws from LocalTime.parse.
     */
    public static boolean matchesOpHours(String opHours, LocalTime now, DateTimeFormatter fmt) {
        if (opHours == null || "".equals(opHours)) {
            //No constraint
            return true;
        }

        // The -1 limit keeps trailing empty segments, so a trailing comma leads to an error log.
        String[] opHoursArr = opHours.split(",", -1);
        for (String anOpHoursArr : opHoursArr) {
            String[] opHourArr = anOpHoursArr.split("-", -1);
            //Expected 2 length!! -> 07:00-12:00
            if (opHourArr.length == 2) {
                LocalTime startTime = LocalTime.parse(opHourArr[0].trim(), fmt);
                LocalTime endTime = LocalTime.parse(opHourArr[1].trim(), fmt);
                Boolean insideIt = startTime.isBefore(now) && now.isBefore(endTime);
                if (insideIt) {
                    return true;
                }
            } else {
                Log.e("OpConstrainHelper", "insideOpHours: wrong opHours " + opHours);
            }
        }

        return false;
    }
}
