package net.pelnonor.komutta.util;

import android.widget.TextView;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

public class TimeTextBinder {

    /**
     * Shows how long ago dateTime (read with formatter) was, e.g. "2 hours 5 minutes ago". A
     * missing or unreadable date leaves the view empty.
     */
    public static void bindFormattedTime(String dateTime, DateTimeFormatter formatter, TextView target) {
        if (dateTime == null || dateTime.isEmpty()) {
            target.setText("");
            return;
        }
        try {
            LocalDateTime time = LocalDateTime.parse(dateTime, formatter);
            target.setText(TimeAgoFormatter.formatTimeAgo(time, LocalDateTime.now()));
        } catch (DateTimeParseException e) {
            target.setText("");
        }
    }
}
