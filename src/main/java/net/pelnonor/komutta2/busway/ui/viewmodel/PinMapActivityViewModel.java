package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.arch.lifecycle.u;

import com.google.android.gms.maps.c;

/**
 * Keeps whatever was passed to setMap. It is null until then.
 */
public class PinMapActivityViewModel extends u {
	
	private c map;
	
	public c getMap() {
		return map;
	}
	
	public void setMap(c map) {
		this.map = map;
	}
}
