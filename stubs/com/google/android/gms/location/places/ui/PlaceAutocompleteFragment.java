// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocompleteFragment (Google Play services
// places): a framework Fragment showing a search field. No search service is here, so nothing is
// ever selected by itself; a place comes only from a test's call to selectPlace (the test hook).
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;
    private LatLngBounds boundsBias;
    private TextView searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchText = new TextView(inflater.getContext());
        searchText.setHint("Search");
        return searchText;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setBoundsBias(LatLngBounds bounds) {
        this.boundsBias = bounds;
    }

    /** Stand-in accessor: the bias last set. */
    public LatLngBounds getBoundsBias() {
        return boundsBias;
    }

    /** Test hook: the user picks this place from the predictions; the field shows its name and the
     *  listener hears of it, as in the library. */
    public void selectPlace(final String id, final CharSequence name, final CharSequence address,
                            final LatLng latLng) {
        Place place = new Place() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public String toString() {
                return "Place{id=" + id + ", name=" + name + ", latLng=" + latLng + "}";
            }
        };
        if (searchText != null) {
            searchText.setText(name);
        }
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }
}
