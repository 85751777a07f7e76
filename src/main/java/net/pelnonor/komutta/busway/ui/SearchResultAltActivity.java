/*
 * Lists alternative busway routes for a trip. The "altCorridors" extra names the routes, and each
 * name is looked up in the route finder's route map. Names without a route are skipped, and the
 * "summary" extra is shown above the list.
 */
package net.pelnonor.komutta.busway.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quamevel.transroute.R;
import net.quamevel.transroute.routing.steps.Route;
import net.pelnonor.komutta.adapter.BwResultAdapter;
import net.pelnonor.komutta.busway.route.BuswayDataManager;
import net.pelnonor.komutta.util.AdsManager;

@Deprecated
public class SearchResultAltActivity extends AppCompatActivity {

    private TextView summaryText;

    private ListView resultList;

    private void setupToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bw_search_result_alt);

        setupToolbar();

        summaryText = (TextView) findViewById(R.id.txtInfo);
        resultList = (ListView) findViewById(R.id.lstResult);

        String summary = "";

        List<Route> alts = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            summary = "" + bundle.getString("summary");
            String[] altCorridors = bundle.getStringArray("altCorridors");

            Map<String, Route> altRoutes = BuswayDataManager.getInstance().getRouteFinder().getRoutes();

            // The list keeps the order in which the names arrive in the extra's array.
            for (int i = 0; i < altCorridors.length; i++){
                Route r = altRoutes.get(altCorridors[i]);
                if (r != null){
                    alts.add(r);
                }
            }
        }

        // With no extras, the adapter gets an empty list and the summary text stays empty.
        BwResultAdapter adapter = new BwResultAdapter(this, alts);
        resultList.setAdapter(adapter);
        resultList.setFocusable(true);
        summaryText.setText(summary);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

}
