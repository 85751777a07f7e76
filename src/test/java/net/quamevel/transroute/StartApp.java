/*
 * Brings the menu up through MainMenuTest.launch() and lays its window's decor view out at an
 * exact pixel size. It then draws the view into an ARGB bitmap and writes it as a PNG, which must
 * end up non-empty. Native graphics mode makes the drawing produce real pixels.
 */
package net.quamevel.transroute;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import central.RunningCentral;

/**
 * README's start command (not part of the test run): MyApp, then the manifest's launcher activity
 * under Robolectric with the replacement central server running; saves target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Test
    public void start() throws Exception {
        Activity activity = MainMenuTest.launch();
        View decor = activity.getWindow().getDecorView();
        // 720 × 1280 is the configured 360dp × 640dp at xhdpi's 2 pixels per dp, so the measured
        // size matches the screen the qualifiers describe.
        int w = 720, h = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + activity.getClass().getName() + "; screen saved to " + out.getAbsolutePath());
        assertTrue(out.length() > 0);
    }
}
