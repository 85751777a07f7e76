package net.pelnonor.komutta.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class AppNewsActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /** The text of the last snackbar shown in the screen's coordinator layout, or null. */
    public static String snackbar(ViewGroup root) {
        shadowOf(Looper.getMainLooper()).idle();
        String last = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            TextView text = root.getChildAt(i).findViewById(android.support.design.R.id.snackbar_text);
            last = text != null ? text.getText().toString() : last;
        }
        return last;
    }

    private static int laidOutCount(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The drawer's news item starts the screen with no extras (MainMenuTest). */
    @Test
    public void showsTheCitysAppNewsPageByPageAndTheEndQuietly() throws Exception {
        AppNewsActivity news = Robolectric.buildActivity(AppNewsActivity.class, new Intent()).setup().get();
        RecyclerView list = news.findViewById(R.id.recyclerview);
        // the first page (5) fits on the screen, so its layout asks for the next one, then for the end
        RunningCentral.await(() -> laidOutCount(list) == 6);
        // a second more of scrolling at the end: the end of the data is asked for and hides the bar
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            laidOutCount(list);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        RunningCentral.await(() -> news.findViewById(R.id.pbNews).getVisibility() == View.GONE);
        assertEquals(6, laidOutCount(list));
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.txtContent)).getText().toString();
        assertTrue(first, first.contains("Jakarta"));
        assertNull(snackbar(news.findViewById(R.id.cdtLayout)));
    }

    @Test
    public void aServerFailureShowsTheSnackbar() throws Exception {
        central.server.stop();
        AppNewsActivity news = Robolectric.buildActivity(AppNewsActivity.class, new Intent()).setup().get();
        RunningCentral.await(() -> news.findViewById(R.id.pbNews).getVisibility() == View.GONE);
        assertNotNull(snackbar(news.findViewById(R.id.cdtLayout)));
    }
}
