/*
 * Wraps a six-stop SingleFieldAdapter in a SectionAdapter with two titled sections, and checks how
 * adapter positions map back to the wrapped rows. Each section header takes one position just
 * before its first row, and toItemPosition reports it as -1. Sections are ordered by their first
 * row whatever order they are passed in.
 */
package net.pelnonor.komutta.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.util.Arrays;

import net.pelnonor.komutta.adapter.SingleFieldAdapter;
import net.quamevel.transroute.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds new adapters, so sections set in one test never reach another; setSections
     * runs only after the wrapped adapter is in place.
     */
    private SectionAdapter adapter(SectionAdapter.Section... sections) {
        SingleFieldAdapter stops = new SingleFieldAdapter(context,
                Arrays.asList("Blok M", "Bundaran Senayan", "Bank Indonesia", "Kota", "Glodok", "Harmoni"));
        SectionAdapter adapter = new SectionAdapter(context, android.R.layout.simple_list_item_1, android.R.id.text1, stops);
        adapter.setSections(sections);
        return adapter;
    }

    @Test
    public void headersTakePositionsBeforeTheirFirstRow() {
        // the way the route screens call it: "Reverse" starts at the fourth stop
        SectionAdapter adapter = adapter(new SectionAdapter.Section(0, "Main"), new SectionAdapter.Section(3, "Reverse"));

        // Six stops plus one header per section give 8 positions; with Main at row 0 and Reverse
        // at row 3, headers sit at 0 and 4, so position 5 maps back to row 3.
        assertEquals(8, adapter.getItemCount());
        int[] expected = {-1, 0, 1, 2, -1, 3, 4, 5};
        for (int position = 0; position < expected.length; position++) {
            assertEquals("position " + position, expected[position], adapter.toItemPosition(position));
        }
        // A header and a row differ in view type, while the two headers share one.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(4));
    }

    @Test
    public void sectionsGivenOutOfOrderAreSortedByTheirFirstRow() {
        // Same sections passed Reverse first must give the sorted mapping: headers at 0 and 4, row
        // 2 at position 3 and row 5 at position 7.
        SectionAdapter adapter = adapter(new SectionAdapter.Section(3, "Reverse"), new SectionAdapter.Section(0, "Main"));

        assertEquals(-1, adapter.toItemPosition(0));
        assertEquals(2, adapter.toItemPosition(3));
        assertEquals(-1, adapter.toItemPosition(4));
        assertEquals(5, adapter.toItemPosition(7));
    }
}
