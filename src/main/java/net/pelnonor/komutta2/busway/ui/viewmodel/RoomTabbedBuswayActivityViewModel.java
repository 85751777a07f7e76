/*
 * Serves a tabbed busway screen. It lists transit corridors, looks up the string stored under the
 * key "Busway", and hands out a FeederSource built on the database. It keeps the chosen origin and
 * destination points across configuration changes. The corridor and lookup repositories share one
 * executor, and the FeederSource is created only when first requested.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import net.pelnonor.komutta.busway.feeder.FeederSource;
import net.pelnonor.komutta2.busway.dialog.SearchDataSource;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.repository.CorridorRepository;
import net.pelnonor.komutta2.main.repository.LookupRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class RoomTabbedBuswayActivityViewModel extends AndroidViewModel {
	private final CorridorRepository corridorRepository;
	private final LookupRepository stopRepository;
	private FeederSource routeRepository;
	private final AppDatabase database;
	private LatLng origin;
	private LatLng destination;
	
	
	public RoomTabbedBuswayActivityViewModel(Application application) {
		super( application );
		database = AppDatabase.getDatabase( application );
		
		DiskExecutor executor = new DiskExecutor();
		corridorRepository = new CorridorRepository( database, executor );
		stopRepository = new LookupRepository( database, executor );
	}
	
	public void setOrigin(LatLng origin) {
		this.origin = origin;
	}
	
	public void setDestination(LatLng destination) {
		this.destination = destination;
	}
	
	public FeederSource getStopRepository() {
		// Created on the first call; later calls return that same instance.
		if ( null == routeRepository ) {
			routeRepository = new SearchDataSource( database );
		}
		return routeRepository;
	}
	
	public LatLng getOrigin() {
		return origin;
	}
	
	public LatLng getDestination() {
		return destination;
	}
	
	public LiveData<List<StopItem>> getCorridors() {
		return corridorRepository.getTransitCorridors();
	}
	
	public LiveData<String> getBuswayName() {
		// Passes the fixed key "Busway" to the lookup repository and returns its answer as an
		// observable string.
		return stopRepository.lookup( "Busway" );
	}
}
