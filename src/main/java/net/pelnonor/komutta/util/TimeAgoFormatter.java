package net.pelnonor.komutta.util;

import org.b.a.d_2;

/**
 * Time ago formatter method.
 */

public class TimeAgoFormatter {
    /**
     * The day-level part is added only when period.e() is positive. Every unit ends with a space,
     * so "ago" follows straight after. A zero span returns just "ago".
     */
    public static String formatTimeAgo(org.b.a.g start, org.b.a.g end) {
        StringBuffer buf = new StringBuffer();
        org.b.a.k period = org.b.a.k.a(start.e(), end.e());
        if (period.e() > 0) {
            appendPeriod(period, buf);
        }
        d_2 duration = d_2.a(start.f(), end.f());
        appendDuration(duration, buf);
        String periodFormatted = buf.append("ago").toString();
        return periodFormatted;
    }

    /**
     * A unit is written only when it is 1 or more, and 1 takes the singular form. 0 is left out.
     */
    private static void appendDuration(d_2 duration, StringBuffer buf) {
        long hours = duration.b();
        if (hours > 1) {
            buf.append(hours);
            buf.append(" hours ");
        } else if (hours == 1) {
            buf.append(hours);
            buf.append(" hour ");
        }
        // Hours are removed before minutes are read, and minutes before seconds.
        duration = duration.e(hours);

        long minutes = duration.c();
        if (minutes > 1) {
            buf.append(minutes);
            buf.append(" minutes ");
        } else if (minutes == 1) {
            buf.append(minutes);
            buf.append(" minute ");
        }
        duration = duration.f(minutes);

        if (duration.a() > 1) {
            buf.append(duration.a());
            buf.append(" seconds ");
        } else if (duration.a() == 1) {
            buf.append(duration.a());
            buf.append(" second ");
        }
    }

    /**
     * Each unit uses the same plural rule as appendDuration.
     */
    private static void appendPeriod(org.b.a.k period, StringBuffer buf) {
        if (period.c() > 1) {
            buf.append(period.c());
            buf.append(" years ");
        } else if (period.c() == 1) {
            buf.append(period.c());
            buf.append(" year ");
        }
        if (period.d() > 1) {
            buf.append(period.d());
            buf.append(" months ");
        } else if (period.d() == 1) {
            buf.append(period.d());
            buf.append(" month ");
        }
        if (period.e() > 1) {
            buf.append(period.e());
            buf.append(" days ");
        } else if (period.e() == 1) {
            buf.append(period.e());
            buf.append(" day ");
        }
    }
}
