/*
 * Builds result rows for a route search from its node names and tracks whether the searched route
 * is a busway favorite. loadResults runs a background AsyncTask that drops dummy names, marks a
 * direct or multi-route trip, logs corridor stats and labels the route using the app database. The
 * task then sets the list on one shared LiveData from the main thread. Favorite state is observed
 * through getFavoriteStatus and written through a FavoriteRepository, while the screen keeps the
 * cached flag in step through setFavorite.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.busway.graph.RouteStatHelper;
import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta2.busway.engine.RouteInfoPopulator;
import net.pelnonor.komutta2.busway.engine.RouteSignLabeler;
import net.pelnonor.komutta2.main.repository.FavoriteRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.db.model.Favorite2;

import org.threeten.bp.LocalDateTime;

public class RoomJGraphTResultActivity2ViewModel extends AndroidViewModel {
	
	private final AppDatabase database;
	private final FavoriteRepository favoriteRepository;
	private String routeName;
	private boolean favorite;
	/**
	 * Created once; each loadResults returns this same instance, so a later load replaces the
	 * earlier list for every observer.
	 */
	private MutableLiveData<List<BWResultValues2>> resultsLive;
	
	
	public RoomJGraphTResultActivity2ViewModel(Application application) {
		super( application );
		
		database = AppDatabase.getDatabase( application );
		favoriteRepository = new FavoriteRepository( database, new DiskExecutor() );
		resultsLive = new MutableLiveData<>();
	}
	
	public MutableLiveData<List<BWResultValues2>> loadResults(List<String> input, LocalDateTime graph, String directRoute) {
		new RoomJGraphTResultLoadTask().execute( getApplication(), input, graph, directRoute );
		return resultsLive;
	}
	
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	
	/**
	 * Only forwards to the repository; the cached favorite flag is left as it was.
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
	
	public boolean isFavorite() {
		return favorite;
	}
	
	public String getRouteName() {
		return routeName;
	}
	
	public LiveData<Favorite2> getFavoriteStatus() {
		// Reads routeName at call time, so setRouteName must come first.
		return favoriteRepository.findFavorite( FavType.BUSWAY, routeName );
	}
	
	private class RoomJGraphTResultLoadTask extends AsyncTask<Object, Object, List<BWResultValues2>> {
		@Override
		protected List<BWResultValues2> doInBackground(Object... vars) {
			Context context = (Context) vars[0];
			List<String> input = (List<String>) vars[1];
			LocalDateTime graph = (LocalDateTime) vars[2];
			// Positional casts; the order in execute must stay context, names, time, direct route.
			String directRoute = (String) vars[3];
			
			// node names containing "Dummy" are left out of the result
			List<String> temp = new ArrayList<>();
			for ( String nodeName : input ) {
				if ( ! nodeName.contains( "Dummy" ) ) {
					temp.add( nodeName );
				}
			}
			List<BWResultValues2> results = null;
			try {
				// A non-null directRoute selects single-route marking and ignores the time; null
				// falls through to multi-route marking.
				if ( directRoute != null ) {
					results = RouteInfoPopulator.markDirectRoute( temp, directRoute );
				}
				else {
					results = RouteInfoPopulator.markMultiRoute( context, temp, graph );
				}
				RouteStatHelper.printCorridorStats( results );
				
				// Labelling receives the view model's own database along with the context.
				RouteSignLabeler.labelRoute(
						database,
						context,
						results
				);
			}
			catch ( RuntimeException e ) {
				e.printStackTrace();
			}
			return results;
		}
		
		@Override
		protected void onPostExecute(List<BWResultValues2> results) {
			publishResults( results );
		}
		
		protected void publishResults(List<BWResultValues2> results) {
			// Reached from onPostExecute on the main thread, where setValue is allowed.
			resultsLive.setValue( results );
		}
	}
}
