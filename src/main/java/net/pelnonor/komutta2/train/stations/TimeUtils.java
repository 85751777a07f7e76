/*
 * Converts between clock times and a count of minutes since midnight.
 */
package net.pelnonor.komutta2.train.stations;

import java.util.Date;
import java.util.StringTokenizer;

public class TimeUtils {

    public static int nowInMinutes() {
        @SuppressWarnings("deprecation")
        Date now = new Date();
        // Uses the device's default time zone; 14:35 gives 875.
        return now.getHours() * 60 + now.getMinutes();
    }

    public static int parseTimeToMinutes(String time) {
        StringTokenizer tokenizer = new StringTokenizer(time, ".");
        int hour = Integer.parseInt(tokenizer.nextToken());
        // "07.45" gives 465; a string without a dot throws NoSuchElementException, and non-digits
        // throw NumberFormatException.
        int minute = Integer.parseInt(tokenizer.nextToken());
        return hour * 60 + minute;
    }

    public static String formatMinutes (int time) {
        if (time <= 0) {
            return "00:00";
        }
        String line = "";
        int hour = time / 60;
        int minute = time % 60;
        // Wraps past midnight once: 1525 minutes is hour 25, shown as "01:25".
        if (hour > 23) {
            hour = hour - 24;
        }
        line = line + ((hour < 10) ? "0" + hour: hour) + ":";
        line = line + ((minute < 10)? "0" + minute: minute);
        return line;
    }
}
