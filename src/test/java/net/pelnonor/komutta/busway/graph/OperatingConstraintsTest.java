/*
 * Calls OperatingConstraints' two static matchers directly with fixed dates and times, with no
 * database. Day strings match case-insensitively ("weekends" as well as "Weekends"). Null counts
 * as every day, and an unrecognised value such as "Holidays" as none.
 */
package net.pelnonor.komutta.busway.graph;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * The day and hour rules that keep an ALT corridor out of the graph and out of a step's owners.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatingConstraintsTest {

    /**
     * Parses the "HH:mm" ends of each hour range.
     */
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * A Monday and the Saturday of the same week.
     */
    private static final LocalDate MONDAY = LocalDate.of(2026, 12, 14);
    private static final LocalDate SATURDAY = LocalDate.of(2026, 12, 19);

    @Test
    public void daysFollowTheWeek() {
        assertTrue(OperatingConstraints.matchesOpDays("Weekdays", MONDAY));
        assertFalse(OperatingConstraints.matchesOpDays("Weekdays", SATURDAY));
        assertTrue(OperatingConstraints.matchesOpDays("weekends", SATURDAY));
        assertFalse(OperatingConstraints.matchesOpDays("Weekends", MONDAY));
        assertTrue(OperatingConstraints.matchesOpDays("All", SATURDAY));
        assertTrue(OperatingConstraints.matchesOpDays(null, MONDAY));
        assertFalse(OperatingConstraints.matchesOpDays("Holidays", MONDAY));
    }

    @Test
    public void hoursRunStrictlyBetweenStartAndEnd() {
        // 07:00 and 12:00 both fail while 07:01 and 11:59 pass, so both ends of a range are
        // excluded.
        assertFalse(OperatingConstraints.matchesOpHours("07:00-12:00", LocalTime.of(7, 0), HH_MM));
        assertTrue(OperatingConstraints.matchesOpHours("07:00-12:00", LocalTime.of(7, 1), HH_MM));
        assertTrue(OperatingConstraints.matchesOpHours("07:00-12:00", LocalTime.of(11, 59), HH_MM));
        assertFalse(OperatingConstraints.matchesOpHours("07:00-12:00", LocalTime.of(12, 0), HH_MM));
        assertFalse(OperatingConstraints.matchesOpHours("07:00-12:00", LocalTime.of(6, 59), HH_MM));
        // one of several ranges is enough
        assertTrue(OperatingConstraints.matchesOpHours("05:00-09:00, 16:00-20:00", LocalTime.of(17, 30), HH_MM));
        // Noon falls in the gap between the two ranges, so neither matches.
        assertFalse(OperatingConstraints.matchesOpHours("05:00-09:00, 16:00-20:00", LocalTime.of(12, 0), HH_MM));
    }
}
