/*
 * Feeds a shelter picker: getShelters lists transit corridors, getShelterNames streams shelter
 * ids, and loadShelterNames turns the names found for one corridor into expandable list rows.
 * Location updates come from the LocationLiveData provider. The screen also pushes the fixes it
 * wants to use into locationLive through postLocation, and getLocation exposes them.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.repository.CorridorRepository;
import net.pelnonor.komutta2.busway.repository.ShelterRepository;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class RoomSelectShelterActivity2ViewModel extends AndroidViewModel {
	private final CorridorRepository routeRepository;
	private final AppDatabase database;
	private final MutableLiveData<Location> locationLive;
	private final LocationLiveData locationProvider;
	private final ShelterRepository shelterRepository;
	
	
	public RoomSelectShelterActivity2ViewModel(Application application) {
		super( application );
		locationProvider = LocationLiveData.getInstance( application );
		locationLive = new MutableLiveData<>();
		database = AppDatabase.getDatabase( application );
		routeRepository = new CorridorRepository( database, new DiskExecutor() );
		shelterRepository = new ShelterRepository( database );
	}
	
	public LiveData<List<ExpandableItem>> loadShelterNames(StopItem stopItem) {
		// Each call builds a new mapped LiveData for that corridor's item id.
		LiveData<List<String>> dummyNodes = shelterRepository.getDummyNodeIds( stopItem.getItemId() );
		// The mapping runs again on every new list from the repository and builds fresh rows each
		// time.
		LiveData<List<ExpandableItem>> nodes = Transformations.map( dummyNodes, new android.arch.core.util.Function<List<String>, List<ExpandableItem>>() {
			@Override
			public List<ExpandableItem> apply(List<String> input) {
				List<ExpandableItem> results = new ArrayList<>();
				for ( String name : input ) {
					Node node = new Node();
					node.setName( name );
					// Each name becomes a bare Node with only its name and view type 2 set, so
					// names A and B give two rows in that order.
					node.setViewType( 2 );
					results.add( node );
				}
				return results;
			}
		} );
		return nodes;
	}
	
	public void postLocation(Location location1) {
		// Uses setValue, so this must run on the main thread.
		locationLive.setValue( location1 );
	}
	
	public LiveData<List<StopItem>> getShelters() {
		return routeRepository.getTransitCorridors();
	}
	
	public LiveData<List<String>> getShelterNames() {
		return shelterRepository.observeShelterIds();
	}
	
	public LiveData<Location> getLocation() {
		// Returns locationLive rather than the provider, so it changes only when postLocation is
		// called.
		return locationLive;
	}
	
	public LocationLiveData getLocationProvider() {
		return locationProvider;
	}
}
