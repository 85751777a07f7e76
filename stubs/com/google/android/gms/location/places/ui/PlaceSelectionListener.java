// Stand-in for com.google.android.gms.location.places.ui.PlaceSelectionListener (Google Play services
// places).
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
