/*
 * Starts HomeDemoActivity through Robolectric's full lifecycle and checks that its title shows the
 * app name.
 */
package net.pelnonor.common.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import net.quamevel.transroute.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeDemoActivityTest {
    @Test
    public void showsTheHomeDemoLayout() {
        HomeDemoActivity activity = Robolectric.buildActivity(HomeDemoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeDemoActivity.class)).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The title is found by position, as the first child of the first view under the content
        // frame, so moving it in the layout breaks this lookup.
        TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
    }
}
