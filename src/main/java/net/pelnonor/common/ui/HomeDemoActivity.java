/*
 * Shows the home demo layout as the whole screen when the activity is created and listens for
 * clicks.
 */
package net.pelnonor.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import net.pelnonor.common.AppResources;

public class HomeDemoActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout id comes from AppResources rather than a generated R class.
        setContentView(AppResources.LayoutIds.home_demo);
    }

    @Override
    public void onClick(View view) {

    }
}
