package net.pelnonor.komutta.ui.taxi;

import android.app.ListActivity;

/**
 * The older taxi list. MainMenu names it only in its analytics event and starts SelectTaxiActivity2,
 * so nothing of it runs.
 */
public class SelectTaxiActivity extends ListActivity {
}
