package net.pelnonor.komutta.widget;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerOnScrollListenerTest {

    /** A list of itemCount rows whose last visible row is lastVisible. */
    private static class FakeLayout extends LinearLayoutManager {
        int itemCount;
        int lastVisible;

        FakeLayout() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return lastVisible;
        }
    }

    private final FakeLayout layout = new FakeLayout();
    private final List<int[]> loads = new ArrayList<>();
    private final EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(layout) {
        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            loads.add(new int[]{page, totalItemsCount});
        }
    };

    private void show(int itemCount, int lastVisible) {
        layout.itemCount = itemCount;
        layout.lastVisible = lastVisible;
        listener.onScrolled(null, 0, 1);
    }

    @Test
    public void asksForTheNextPageOnceNearTheEndAndAgainOnlyAfterItArrived() {
        show(0, -1);            // nothing loaded yet: the first page is on its way
        show(10, 3);            // first page shown, far from its end
        assertEquals(0, loads.size());

        show(10, 5);            // five rows from the end
        assertEquals(1, loads.size());
        assertEquals(1, loads.get(0)[0]);
        assertEquals(10, loads.get(0)[1]);

        show(10, 9);            // still waiting for that page
        assertEquals(1, loads.size());

        show(15, 10);           // it arrived, and the end is near again
        assertEquals(2, loads.size());
        assertEquals(2, loads.get(1)[0]);
        assertEquals(15, loads.get(1)[1]);

        show(15, 14);           // the last request brought nothing: no more requests
        assertEquals(2, loads.size());
    }

    @Test
    public void startsAgainFromTheFirstPageAfterAReset() {
        show(10, 9);
        assertEquals(1, loads.size());

        listener.resetState();
        show(0, -1);
        show(10, 8);
        assertEquals(2, loads.size());
        assertEquals(1, loads.get(1)[0]);
        assertEquals(10, loads.get(1)[1]);
    }
}
