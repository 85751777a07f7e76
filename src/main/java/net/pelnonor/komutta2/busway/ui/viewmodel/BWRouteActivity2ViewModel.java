/*
 * Keeps the state of a busway route screen: route id and name, the loaded corridor, the selected
 * stop and a cached favorite flag, all set by the screen through setters. Corridor data comes from
 * a CorridorRepository, and route data comes straight from the corridor DAO. Favorites are written
 * and observed through a FavoriteRepository, which shares one executor with the corridor
 * repository. The setters must run before loadRoute and getFavoriteStatus, because those methods
 * read routeId and routeName at the moment of the call.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.repository.CorridorRepository;
import net.pelnonor.komutta2.main.repository.FavoriteRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.db.model.Favorite2;

public class BWRouteActivity2ViewModel extends AndroidViewModel {
	private final CorridorRepository corridorRepository;
	private final AppDatabase database;
	private final FavoriteRepository favoriteRepository;
	
	private int routeId;
	private String routeName;
	/**
	 * Only a cache: nothing here reads it from storage, so it stays false until setFavorite is
	 * called.
	 */
	private boolean favorite;
	private CorridorWithNodes corridor;
	private StopItem selectedNode;
	
	
	public BWRouteActivity2ViewModel(Application application) {
		super( application );
		database = AppDatabase.getDatabase( application );
		DiskExecutor executor = new DiskExecutor();
		corridorRepository = new CorridorRepository( database, executor );
		favoriteRepository = new FavoriteRepository( database, executor );
	}
	
	public MutableLiveData<CorridorWithNodes> loadCorridor(StopItem selectedNode) {
		return corridorRepository.loadCorridor( selectedNode );
	}
	
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
	
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	
	public void setCorridor(CorridorWithNodes corridor) {
		this.corridor = corridor;
	}
	
	/**
	 * Only forwards to the repository; the cached favorite flag is not touched, so the caller
	 * keeps it in step through setFavorite.
	 */
	public void removeFavorite(FavType type, String name) {
		favoriteRepository.deleteFavorite( type, name );
	}
	
	public void addFavoriteWithNote(FavType type, String name, String note) {
		favoriteRepository.insertFavorite( type, name, note );
	}
	
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	
	public void setSelectedNode(StopItem selectedNode) {
		this.selectedNode = selectedNode;
	}
	
	public LiveData<StopItem> loadRoute() {
		// Uses routeId as it is at call time; before setRouteId runs this watches id 0, the int
		// default.
		return database.getBusCorridorDao().watchNodeById( routeId );
	}
	
	public boolean isFavorite() {
		return favorite;
	}
	
	public String getRouteName() {
		return routeName;
	}
	
	public int getRouteId() {
		return routeId;
	}
	
	public LiveData<Favorite2> getFavoriteStatus() {
		// Looks the route up by routeName under the BUSWAY type. Calling setRouteName later does
		// not change a LiveData already returned.
		return favoriteRepository.findFavorite( FavType.BUSWAY, routeName );
	}
}
