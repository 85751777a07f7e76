/*
 * Lets the user pick a location by moving a map under a fixed pin image. setupMap requests the map
 * asynchronously; onMapReady keeps it in the view model, centers it on the city defaults and only
 * then wires the place search, which needs the map to animate to a chosen place. Confirming
 * returns the camera's current center to the caller as a LatLng under "latlng" with RESULT_OK and
 * closes the screen. Both the initial camera and place jumps use the same zoom level.
 */
package net.pelnonor.komutta2.busway.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.busway.ui.viewmodel.PinMapActivityViewModel;
import net.pelnonor.komutta2.util.CityBounds;

public class PinMapActivity extends AppCompatActivity implements OnMapReadyCallback,
        View.OnClickListener {

    /**
     * A static pin over the map; the chosen point is the camera center beneath it, not a map
     * marker.
     */
    private ImageView markerView;

    private PinMapActivityViewModel viewModel;
    /**
     * Zoom used both for the starting view and for animating to a searched place.
     */
    private int zoomLevel = SizeConstants.SIZE_LARGE;

    private void setupPlaceSearch(@NonNull final GoogleMap map) {
        FragmentManager fragmentManager = getFragmentManager();
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                fragmentManager.findFragmentById(R.id.aucPlaces);
        // A selected place only moves the camera; it is not returned until the user confirms.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onError(Status status) {
                Log.e("PinMapActivity", "An error occurred: " + status);
            }

            @Override
            public void onPlaceSelected(Place place) {
                Log.i("PinMapActivity", "Animate to Place: " + place.getName());
                LatLng center = place.getLatLng();
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
            }
        });
        // Biases autocomplete suggestions toward the city's default bounds.
        autocompleteFragment.setBoundsBias(CityBounds.MapDefaults.getDefaultBounds());
    }

    private void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.action_toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.choose));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    private void setupAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    private void confirmPin() {
        // Until onMapReady has run the map is null and confirming does nothing.
        GoogleMap map = viewModel.getMap();
        if (map != null) {
            // The camera target is the point under the centered pin image.
            LatLng latLngMarker = map.getCameraPosition().target;
            Bundle bundle = new Bundle();
            bundle.putParcelable("latlng", latLngMarker);
            Intent returnIntent = new Intent();
            returnIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }


    /**
     * Keeps the map, centers it on the default bounds and sets up the place search.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        viewModel.setMap(googleMap);
        try {
            // Turning on the my-location layer throws SecurityException when location permission
            // has not been granted; the map still works without it.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("PinMapActivity", "My location layer unavailable", e);
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.getCenter(), zoomLevel));
        setupPlaceSearch(googleMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the pick button is handled; other views' clicks are ignored.
            case R.id.btnPickOnMap:
                confirmPin();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_map);

        markerView = (ImageView) findViewById(R.id.imgMarker);
        markerView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_pin));

        viewModel = ViewModelProviders.of(this).get(PinMapActivityViewModel.class);

        setupToolbar();
        setupAds();
        // Runs last; onMapReady is called back later, after onCreate.
        setupMap();
    }

    @Override
    protected void onDestroy() {
        // The map belongs to this activity's fragment; drop it so a recreated activity waits for its own.
        viewModel.setMap(null);
        super.onDestroy();
    }
}
