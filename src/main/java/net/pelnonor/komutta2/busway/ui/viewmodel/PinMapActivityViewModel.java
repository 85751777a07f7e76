/*
 * Holds one GoogleMap reference for a map screen, kept by the ViewModel across configuration
 * changes.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.google.android.gms.maps.GoogleMap;

public class PinMapActivityViewModel extends ViewModel {
	
	private GoogleMap map;
	
	public GoogleMap getMap() {
		return map;
	}
	
	public void setMap(GoogleMap map) {
		this.map = map;
	}
}
