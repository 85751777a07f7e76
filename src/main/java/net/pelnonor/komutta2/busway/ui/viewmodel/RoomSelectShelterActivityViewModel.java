/*
 * Feeds a shelter picker with the list of transit corridors. For a chosen corridor, it turns the
 * names the shelter repository returns into expandable rows. Both repositories read from the one
 * app database opened in the constructor.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.repository.CorridorRepository;
import net.pelnonor.komutta2.busway.repository.ShelterRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class RoomSelectShelterActivityViewModel extends AndroidViewModel {
	
	private final CorridorRepository routeRepository;
	private final AppDatabase database;
	private final ShelterRepository shelterRepository;
	
	
	public RoomSelectShelterActivityViewModel(Application application) {
		super( application );
		database = AppDatabase.getDatabase( application );
		routeRepository = new CorridorRepository( database, new DiskExecutor() );
		shelterRepository = new ShelterRepository( database );
	}
	
	public LiveData<List<ExpandableItem>> loadShelterNames(StopItem stopItem) {
		// Each call builds a new mapped LiveData keyed by the corridor's item id, and the mapping
		// reruns whenever the repository emits a new list.
		LiveData<List<String>> dummyNodes = shelterRepository.getDummyNodeIds( stopItem.getItemId() );
		LiveData<List<ExpandableItem>> nodes = Transformations.map( dummyNodes, new android.arch.core.util.Function<List<String>, List<ExpandableItem>>() {
			@Override
			public List<ExpandableItem> apply(List<String> input) {
				List<ExpandableItem> results = new ArrayList<>();
				for ( String name : input ) {
					Node node = new Node();
					node.setName( name );
					// Only the name and view type 2 are set on each Node, so names A and B become
					// two rows in that order.
					node.setViewType( 2 );
					results.add( node );
				}
				return results;
			}
		} );
		return nodes;
	}
	
	public LiveData<List<StopItem>> getShelters() {
		return routeRepository.getTransitCorridors();
	}
}
