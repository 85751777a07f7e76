/*
 * Serves a generated PNG from the replacement central server as a camera picture and points the
 * "cctv_host" preference at that server. It then goes from the camera list to the zoom screen. The
 * list part checks the URL passed in each started intent. The zoom screen then loads the picture
 * from the server's store under that URL's path, and the test waits until both the decoded bitmap
 * and the progress bar's byte count match the served file. Finally it drives pinch and drag
 * gestures and reads ImageZoomView's private fields through ReflectionHelpers, so renaming those
 * fields breaks the test.
 */
package net.pelnonor.komutta.busway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;
import net.quamevel.transroute.util.zoom.ImageZoomView;
import net.quamevel.transroute.util.zoom.ZoomState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import central.RunningCentral;

/** The camera list and the zoom screen, with the camera host pointed at the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CCTVActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Builds a MotionEvent with one pointer per x,y pair and pointer ids 0 to n-1. For example,
     * touch(ACTION_MOVE, 50, 100, 250, 100) gives two pointers, at (50,100) and (250,100). An odd
     * trailing value is ignored.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aTappedCameraIsDownloadedShownAndCanBeZoomedAndPanned() throws Exception {
        // A blank 64×48 image; its width later shows that the decoded bitmap is this picture.
        BufferedImage frame = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(frame, "png", png);
        central.server.getStore().putCameraPicture("/haltecam/Blok_M.jpg", png.toByteArray());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cctv_host", "http://127.0.0.1:" + central.server.getPort()).commit();

        CCTVActivity cameras = Robolectric.buildActivity(CCTVActivity.class).setup().get();
        ExpandableListView list = cameras.findViewById(R.id.lstCCTVKoridor);
        // One group for each of the eight corridors in the list adapter.
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header, so position 1 is its first camera.
        list.performItemClick(null, 1, 0);
        Intent zoom = shadowOf(cameras).getNextStartedActivity();
        assertEquals(CCTVZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("http://transjakarta.co.id/haltecam/Blok_M.jpg", zoom.getStringExtra("cam"));
        // Velodrome (Koridor 4) has no first camera: its second one opens
        list.collapseGroup(0);
        list.expandGroup(3);
        // With only group 3 expanded, positions 0 to 2 are the collapsed headers above it and 3 is
        // its own header. So 3 + 1 + 6 = 10 is its child at index 6.
        list.performItemClick(null, 3 + 1 + 6, 0);
        assertEquals("http://itsjakarta.com/map/its/watermark/?image=Kemacetan%204/Velodrome.jpg&type=cctv",
                shadowOf(cameras).getNextStartedActivity().getStringExtra("cam"));

        CCTVZoomActivity screen = Robolectric.buildActivity(CCTVZoomActivity.class, zoom).setup().get();
        ImageZoomView view = screen.findViewById(R.id.zoomview);
        View bar = screen.findViewById(R.id.lpb);
        // Waits for both values, since the bitmap and the progress count may arrive at different
        // moments; the progress must equal the whole file, png.size() bytes.
        RunningCentral.await(() -> ((Bitmap) ReflectionHelpers.getField(view, "image")).getWidth() == 64
                && (long) ReflectionHelpers.getField(bar, "progress") == png.size());

        // Gives the view a fixed 400×300 size so the gestures below act on a known frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        ZoomState state = ReflectionHelpers.getField(view, "zoomState");
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A second finger goes down, with index 1 shifted into the action's pointer-index bits.
        // The pinch then spreads from 100 px apart (100 to 200) to 200 px apart (50 to 250),
        // doubling the distance, hence the zoom above 1.5.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100));
        assertTrue(state.getZoom() > 1.5f);
        float panX = state.getPanX();
        // After the pinch, pointer 0 last sat at x = 50, so this one-finger move to 150 drags 100
        // px right and should change the pan.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 100));
        assertNotEquals(panX, state.getPanX(), 0.01f);

        // the picture fills the view wherever the view sits in its parent
        view.layout(0, 120, 400, 420);
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // Although the view now sits 120 px lower in its parent, dstRect still starts at 0,0 and
        // covers the full 400×300 size.
        assertEquals(new Rect(0, 0, 400, 300), ReflectionHelpers.getField(view, "dstRect"));
    }
}
