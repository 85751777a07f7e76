/*
 * Formats the span between two LocalDateTime values as text such as "1 day 23 hours 30 minutes
 * ago", using the ThreeTen backport's Period for the date part and Duration for the time-of-day
 * part.
 */
package net.pelnonor.komutta.util;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.Period;

/**
 * Time ago formatter method.
 */

public class TimeAgoFormatter {
    /**
     * Years, months and days come first, then the time of day; when end's time of day is earlier
     * than start's, one day is borrowed. Every unit ends with a space, so "ago" follows straight
     * after. A zero span returns just "ago".
     */
    public static String formatTimeAgo(LocalDateTime start, LocalDateTime end) {
        StringBuffer buf = new StringBuffer();
        // Only the times of day are compared here; the dates go to the Period below.
        Duration duration = Duration.between(start.toLocalTime(), end.toLocalTime());
        // Worked example: start day 1 at 10:00, end day 3 at 09:30. The time duration is -30
        // minutes, so one day is taken off the end date and the period is 1 day; the duration then
        // becomes 23 h 30 min, giving "1 day 23 hours 30 minutes ago".
        Period period = Period.between(start.toLocalDate(), end.toLocalDate().minusDays(duration.isNegative() ? 1 : 0));
        if (!period.isZero()) {
            appendPeriod(period, buf);
        }
        duration = duration.isNegative() ? duration.plusDays(1) : duration;
        appendDuration(duration, buf);
        String periodFormatted = buf.append("ago").toString();
        return periodFormatted;
    }

    private static void appendDuration(Duration duration, StringBuffer buf) {
        // Whole hours are removed before minutes are taken, and minutes before seconds, so each
        // unit shows only its remainder; fractions of a second are dropped and zero units print
        // nothing.
        long hours = duration.toHours();
        if (hours > 1) {
            buf.append(hours);
            buf.append(" hours ");
        } else if (hours == 1) {
            buf.append(hours);
            buf.append(" hour ");
        }
        duration = duration.minusHours(hours);

        long minutes = duration.toMinutes();
        if (minutes > 1) {
            buf.append(minutes);
            buf.append(" minutes ");
        } else if (minutes == 1) {
            buf.append(minutes);
            buf.append(" minute ");
        }
        duration = duration.minusMinutes(minutes);

        if (duration.getSeconds() > 1) {
            buf.append(duration.getSeconds());
            buf.append(" seconds ");
        } else if (duration.getSeconds() == 1) {
            buf.append(duration.getSeconds());
            buf.append(" second ");
        }
    }

    private static void appendPeriod(Period period, StringBuffer buf) {
        // Negative components match neither branch and print nothing, as do zeros.
        if (period.getYears() > 1) {
            buf.append(period.getYears());
            buf.append(" years ");
        } else if (period.getYears() == 1) {
            buf.append(period.getYears());
            buf.append(" year ");
        }
        if (period.getMonths() > 1) {
            buf.append(period.getMonths());
            buf.append(" months ");
        } else if (period.getMonths() == 1) {
            buf.append(period.getMonths());
            buf.append(" month ");
        }
        if (period.getDays() > 1) {
            buf.append(period.getDays());
            buf.append(" days ");
        } else if (period.getDays() == 1) {
            buf.append(period.getDays());
            buf.append(" day ");
        }
    }
}
