package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.busway.graph.RouteInfoPopulator;
import net.pelnonor.komutta.busway.graph.RouteSignLabeler;
import net.pelnonor.komutta.busway.graph.RouteStatHelper;
import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.FavoriteDao;
import net.pelnonor.komutta.model.enums.FavType;

import org.threeten.bp.LocalDateTime;

public class JGraphtResultActivity2ViewModel extends AndroidViewModel {
	
	private final FavoriteDao favoriteRepository;
	private String routeName;
	private boolean favorite;
	private MutableLiveData<List<BWResultValues2>> resultsLive;
	
	
	public JGraphtResultActivity2ViewModel(Application application) {
		super( application );
		
		resultsLive = new MutableLiveData<>();
		favoriteRepository = DatabaseManager.getInstance( application ).getFavoriteDao();
	}
	
	/**
	 * Each call starts a new background task but returns the same holder, and every task publishes
	 * into it. The arguments go in the order the task unpacks them.
	 */
	public MutableLiveData<List<BWResultValues2>> loadResults(List<String> input, LocalDateTime graph, String directRoute) {
		new JGraphtResultLoadTask().execute( getApplication(), input, graph, directRoute );
		return resultsLive;
	}
	
	/**
	 * Writes only when the requested state differs from the flag held here. Otherwise nothing
	 * changes and an empty string is returned. Uses routeName as currently set.
	 */
	public String toggleFavorite(boolean checked) {
		String line = "";
		if ( checked && !favorite ) {
			favoriteRepository.insertFavorite( FavType.BUSWAY, routeName, "" );
			favorite = true;
			line = routeName + " is added to favorite";
		}
		else if ( !checked && favorite ) {
			favoriteRepository.deleteFavorite( FavType.BUSWAY, routeName );
			favorite = false;
			line = routeName + " is removed from favorite";
		}
		return line;
	}
	
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	
	/**
	 * Queries storage directly and leaves the cached favorite flag untouched.
	 */
	public boolean isFavorite(String routeName) {
		return favoriteRepository.exists( FavType.BUSWAY, routeName );
	}
	
	public String getRouteName() {
		return routeName;
	}
	
	private class JGraphtResultLoadTask extends AsyncTask<Object, Object, List<BWResultValues2>> {
		@Override
		protected List<BWResultValues2> doInBackground(Object... vars) {
			// These indexes must match the order in the execute call: context, input, graph,
			// directRoute.
			Context context = (Context) vars[0];
			List<String> input = (List<String>) vars[1];
			LocalDateTime graph = (LocalDateTime) vars[2];
			String directRoute = (String) vars[3];
			
			// node names containing "Dummy" are left out of the result
			List<String> temp = new ArrayList<>();
			// This loop runs outside the try, so a null list or a null name is not caught here.
			// The "Dummy" match is case-sensitive.
			for ( String nodeName : input ) {
				if ( ! nodeName.contains( "Dummy" ) ) {
					temp.add( nodeName );
				}
			}
			// On a RuntimeException the trace is only printed and results is still returned. It is
			// null if population threw, otherwise the list as far as it got.
			List<BWResultValues2> results = null;
			try {
				// A non-null directRoute takes the single-route path, and the graph is then
				// ignored.
				if ( directRoute != null ) {
					results = RouteInfoPopulator.markDirectRoute( temp, directRoute );
				}
				else {
					results = RouteInfoPopulator.markMultiRoute( context, temp, graph );
				}
				RouteStatHelper.printCorridorStats( results );
				
				RouteSignLabeler.labelRoute( context, results );
			}
			catch ( RuntimeException e ) {
				e.printStackTrace();
			}
			return results;
		}
		
		/**
		 * Runs on the main thread after doInBackground finishes.
		 */
		@Override
		protected void onPostExecute(List<BWResultValues2> results) {
			publishResults( results );
		}
		
		protected void publishResults(List<BWResultValues2> results) {
			resultsLive.setValue( results );
		}
	}
}
