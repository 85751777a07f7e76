/*
 * Shows a busway route between the "start" and "destination" extras. It lets the user keep the
 * route as a favorite, share it by mail, and open a map or the alternative corridors. onCreate
 * sets up the views and analytics, then loadRoute asks the route finder for stops, builds the
 * result rows, and fills the list, the title and the alternatives notice. Only after that is the
 * favorite store opened and checked, because the favorite key is routeLabel, which loadRoute sets.
 * Sharing and the map use the full results, while the list on screen shows a copy without dummy
 * rows.
 */
package net.pelnonor.komutta.busway.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.quamevel.transroute.routing.graph.node.Stop;
import net.quamevel.transroute.share.EmailFormatter;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.busway.adapter.BusWayNodeAdapter;
import net.pelnonor.komutta.busway.model.BWResultValues;
import net.pelnonor.komutta.busway.route.BuswayDataManager;
import net.pelnonor.komutta.busway.route.RouteBuilder;
import net.pelnonor.komutta.busway.route.RouteResult;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.FavoriteDao;
import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta.map.BWMapActivity;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

@Deprecated
public class SearchResultActivity extends AppCompatActivity
        implements RecyclerItemClickListener.OnItemClickListener {

    private TextView infoText;

    private TextView altNotice;

    /**
     * Full result rows from RouteBuilder, dummies included. The list is empty when no stops were
     * found.
     */
    private List<BWResultValues> results;

    private RecyclerView resultsView;

    private FavoriteDao favoriteStore;

    /**
     * Names of other corridor routes between the same points. An empty list hides the notice.
     */
    private List<String> alternativeCorridors = new ArrayList<>();

    /**
     * Start and destination joined by " - ". It serves both as the info text and as the favorite
     * key.
     */
    private String routeLabel;

    private CheckBox favCheckBox;

    /**
     * Tracks whether routeLabel is stored as a favorite, so toggleFavorite can skip repeated
     * inserts or deletes.
     */
    private boolean isFavorite;

    private BusWayNodeAdapter resultsAdapter;

    private FirebaseAnalytics analytics;

    /**
     * "include all" when every stop is included, otherwise empty. It is stored with the favorite.
     */
    private String includeNote;

    private void setResultTitle(String r){
        getSupportActionBar().setSubtitle(getString(R.string.result) + " " + r);
    }

    /**
     * Acts only when the requested state differs from isFavorite. Checking an unsaved route
     * inserts it, unchecking a saved one deletes it, and any other call does nothing.
     */
    private void toggleFavorite(boolean onOff){

        if (onOff && !this.isFavorite){

            favoriteStore.insertFavorite(FavType.BUSWAY, this.routeLabel, this.includeNote);
            this.isFavorite = true;

            Toast.makeText(this, this.routeLabel + " is added to favorite", Toast.LENGTH_SHORT).show();

        } else if (!onOff && this.isFavorite){

            favoriteStore.deleteFavorite(FavType.BUSWAY, this.routeLabel);
            this.isFavorite = false;

            Toast.makeText(this, this.routeLabel + " is removed from favorite", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar(){

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void setupRecyclerView(){

        resultsView = (RecyclerView) findViewById(R.id.rcyBuswayResult);
        resultsView.setHasFixedSize(true);
        resultsView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultsView.setLayoutManager(layoutManager);
        resultsView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void loadAds(){
        AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    private void loadRoute(){

        List<Stop> route = new ArrayList<>();
        String start = getIntent().getStringExtra("start");
        String destination = getIntent().getStringExtra("destination");
        boolean includeAll = getIntent().getBooleanExtra("includeAll", false);

        this.routeLabel = start + " - " + destination;

        // Logged before the route search, using the analytics instance that onCreate must set
        // first.
        FirebaseEventLogger.logViewSearchResult(start, destination, FirebaseEventLogger.EventCategory.BUSWAY, analytics);

        RouteResult routeResult = BuswayDataManager.getInstance().getRouteFinder().findRoute(start, destination);

        setResultTitle(routeResult.getSummary());
        route = routeResult.getStops();

        // With no stops, results keeps the empty list from onCreate, so copyWithoutDummies and the
        // adapter get an empty list rather than null.
        if (route.size() > 0){
            results = RouteBuilder.buildRoute(route, includeAll);
        }

        alternativeCorridors = BuswayDataManager.getInstance().getRouteFinder().findRouteNames(start, destination);

        includeNote = includeAll ? "include all" : "";

        // The adapter gets the copy without dummy rows. results itself keeps them for the map and
        // sharing.
        List<BWResultValues> cleaned = RouteBuilder.copyWithoutDummies(this.results);

        resultsAdapter = new BusWayNodeAdapter(this, cleaned);
        resultsView.setAdapter(resultsAdapter);

        this.infoText.setText(routeLabel);

        if (this.alternativeCorridors.size() == 0){
            this.altNotice.setVisibility(View.GONE);
        } else {
            this.altNotice.setVisibility(View.VISIBLE);
        }

        this.altNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlternativeClicked();
            }
        });
    }

    private boolean checkFavorite(){
        return this.favoriteStore.exists(FavType.BUSWAY, this.routeLabel);
    }

    private void onAlternativeClicked(){
        // Opens the list of the alternative corridor routes found for this trip.
        Intent intent = new Intent(this, SearchResultAltActivity.class);
        intent.putExtra("summary", this.routeLabel);
        intent.putExtra("altCorridors", this.alternativeCorridors.toArray(new String[0]));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.busway_result, menu);

        return true;
    }

    @Override
    public void onItemClick(View view, int position) {

        // The position refers to the shown list, so the node is read from the adapter rather than
        // from results, which may hold extra dummy rows at other indexes.
        BWResultValues selectedNode = this.resultsAdapter.getItem(position);

        // start another activity to show the route on a map
        Intent mapIntent = new Intent(this, BWMapActivity.class);
        // The map receives every row of results together with the tapped shelter's name.
        mapIntent.putParcelableArrayListExtra("shelters", (ArrayList) this.results);
        mapIntent.putExtra("selectedShelter", selectedNode.getNodeName());
        startActivity(mapIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bw_route_result);

        setupToolbar();
        setupRecyclerView();

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        infoText = (TextView) findViewById(R.id.txtInfo);
        altNotice = (TextView) findViewById(R.id.txtAltNotification);
        favCheckBox = (CheckBox) findViewById(R.id.bwFavCb);

        // Placeholder label until loadRoute replaces it. results starts empty so that loadRoute
        // has a list even when no route is found.
        this.routeLabel = "---";
        results = new ArrayList<>();
        loadRoute();

        favoriteStore = DatabaseManager.getInstance(this).getFavoriteDao();

        // The checked state is set before the listener is attached, so showing a saved favorite
        // doesn't call toggleFavorite.
        this.isFavorite = checkFavorite();
        this.favCheckBox.setChecked(isFavorite);
        this.favCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleFavorite(isChecked);
            }
        });

        loadAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        Intent intent;

        switch(id){
            case R.id.busway_menu_share:
                // The mail body is built as HTML from results and sent as styled text. The rfc822
                // type and the chooser offer mail apps.
                EmailFormatter format = new EmailFormatter();
                String emailText = format.buildBody(this.results);

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, "[Route from Komutta]");
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));
                intent = Intent.createChooser(intent, "Send Mail");
                startActivity(intent);
                break;

            case R.id.menu_favorite:
                intent = new Intent(this, FavoriteActivity.class);
                startActivity(intent);
                break;

            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;

        }

        // true is returned for every item, matched or not.
        return true;
    }
}
