package net.pelnonor.komutta.busway.graph;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import net.pelnonor.komutta.busway.ShippedBusway;
import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta.busway.model.BWResultValues2.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The step labels of a found path: each stop gets the corridor it is ridden on, and the signs say
 * where to board, walk over and get off.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteLabelsTest {

    private static final LocalDateTime MONDAY_NOON = LocalDateTime.of(2026, 12, 14, 12, 0);

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ShippedBusway.install();
    }

    @Test
    public void aTransferWalksFromTheLastStopOfTheFirstCorridor() {
        List<BWResultValues2> steps = RouteInfoPopulator.markMultiRoute(context,
                Arrays.asList("Blok M", "Bundaran Senayan", "Dukuh Atas 1", "Dukuh Atas 2", "Kuningan Timur"),
                MONDAY_NOON);
        assertEquals(Arrays.asList("Koridor 1", "Koridor 1", "Koridor 1", "Koridor 1-6 Transit", "Koridor 6"),
                owners(steps));

        RouteSignLabeler.labelRoute(context, steps);
        // a walk step is added between the two corridors
        assertEquals(Arrays.asList(Status.START, Status.PASSING, Status.PASSING, Status.WALK, Status.SWITCH, Status.END),
                statuses(steps));
        assertEquals("From Blok M take Koridor 1", steps.get(0).getLabel());
        assertEquals("#D31F26", steps.get(0).getColor());
        assertEquals("Get off at Dukuh Atas 1 then walk to Dukuh Atas 2", steps.get(3).getLabel());
        assertEquals("Switch to Koridor 6 at Dukuh Atas 2", steps.get(4).getLabel());
        assertEquals("Get off at Kuningan Timur", steps.get(5).getLabel());
        assertEquals("#7C4199", steps.get(5).getColor());
    }

    @Test
    public void aStopServedByTwoCorridorsGetsOneOfThem() {
        // Bundaran HI is on Koridor 1 and Koridor 6A: with no stop after it to decide, the first
        List<BWResultValues2> steps = RouteInfoPopulator.markMultiRoute(context,
                Arrays.asList("Bundaran HI"), MONDAY_NOON);
        assertEquals(Arrays.asList("Koridor 1"), owners(steps));

        // Ragunan is on Koridor 6 and 6A, Bundaran HI decides for 6A
        steps = RouteInfoPopulator.markMultiRoute(context,
                Arrays.asList("Ragunan", "Kuningan Timur", "Dukuh Atas 2", "Bundaran HI"), MONDAY_NOON);
        assertEquals(Arrays.asList("Koridor 6A", "Koridor 6A", "Koridor 6A", "Koridor 6A"), owners(steps));

        // Dukuh Atas 1 is not on Koridor 6, so it keeps the corridor it shares with Dukuh Atas 2
        steps = RouteInfoPopulator.markMultiRoute(context,
                Arrays.asList("Dukuh Atas 1", "Dukuh Atas 2", "Kuningan Timur", "Ragunan"), MONDAY_NOON);
        assertEquals(Arrays.asList("Koridor 1-6 Transit", "Koridor 6", "Koridor 6", "Koridor 6"), owners(steps));
    }

    private static List<String> owners(List<BWResultValues2> steps) {
        List<String> owners = new ArrayList<>();
        for (BWResultValues2 step : steps) {
            owners.add(step.getBelongsTo());
        }
        return owners;
    }

    private static List<Status> statuses(List<BWResultValues2> steps) {
        List<Status> statuses = new ArrayList<>();
        for (BWResultValues2 step : steps) {
            statuses.add(step.getStatus());
        }
        return statuses;
    }
}
