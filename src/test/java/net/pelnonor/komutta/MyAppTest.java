/*
 * Checks what the application's startup leaves behind under Robolectric: MyApp keeps the running
 * application as its context, and the time-zone rules are loaded so a zone lookup works.
 */
package net.pelnonor.komutta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    @Test
    public void onCreateKeepsContextAndLoadsTimeZones() {
        assertSame(RuntimeEnvironment.getApplication(), MyApp.getAppContext());
        // throws unless AndroidThreeTen.init has loaded the zone rules from the assets
        ZonedDateTime jakarta = ZonedDateTime.of(2018, 1, 1, 12, 0, 0, 0, ZoneId.of("Asia/Jakarta"));
        // Jakarta's offset of UTC+7 is 7 × 3600 = 25200 seconds.
        assertEquals(7 * 3600, jakarta.getOffset().getTotalSeconds());
    }
}
