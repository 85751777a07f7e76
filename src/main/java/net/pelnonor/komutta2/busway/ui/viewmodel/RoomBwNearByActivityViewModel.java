/*
 * Finds busway stops near a location. The screen first observes getRouteNodes and stores that list
 * via setRouteNodes. Each findNearBy call then picks the nearest of those nodes and, on a
 * background task, reads each one's route summary from the database. Entries of the listed dummy
 * and toll types are dropped, and the rest are posted as NearBy rows.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.helper.NearbyNodeHelper;
import net.pelnonor.komutta.model.NearBy;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta2.busway.data.db.StopRecord;
import net.pelnonor.komutta2.busway.repository.StopRepository;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class RoomBwNearByActivityViewModel extends AndroidViewModel {
	private final StopRepository routeRepository;
	private final AppDatabase database;
	private List<NearBy> nearByList;
	private List<RouteNode> routeNodes;
	private LiveData<Location> locationLive;
	
	
	public RoomBwNearByActivityViewModel(Application application) {
		super( application );
		
		locationLive = LocationLiveData.getInstance( application );
		database = AppDatabase.getDatabase( application );
		DiskExecutor executor = new DiskExecutor();
		routeRepository = new StopRepository( database, executor );
	}
	
	/**
	 * Each call creates a new LiveData, so observers must switch to the returned one. It never
	 * gets a value when routeNodes is still null or no nearest node is found.
	 */
	public MutableLiveData<List<NearBy>> findNearBy(Location location) {
		MutableLiveData<List<NearBy>> result = new MutableLiveData<>();
		if ( routeNodes != null ) {
			List<RouteNode> nodes = NearbyNodeHelper.nearestRouteNodes( location, routeNodes );
			if ( nodes != null && nodes.size() > 0 ) {
				// The result LiveData goes in as the first argument so the task posts into the
				// very instance this call returned.
				new NearByTask().execute( result, nodes );
			}
		}
		return result;
	}
	
	public void setNearByList(List<NearBy> nearByList) {
		this.nearByList = nearByList;
	}
	
	public void setRouteNodes(List<RouteNode> routeNodes) {
		this.routeNodes = routeNodes;
	}
	
	public LiveData<Location> getLocation() {
		return locationLive;
	}
	
	public List<NearBy> getNearByList() {
		return nearByList;
	}
	
	public LiveData<List<RouteNode>> getRouteNodes() {
		return routeRepository.getShelters();
	}
	
	private class NearByTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			MutableLiveData<List<NearBy>> resultLive = (MutableLiveData<List<NearBy>>) params[0];
			List<RouteNode> nodes = (List<RouteNode>) params[1];
			List<NearBy> nearBys = new ArrayList<>();
			
			for ( RouteNode routeNode : nodes ) {
				Log.d( "NearByTask", "doInBackground: rn : " + routeNode.getNode().getName() + ", " + routeNode.getId() );
				// One query per node on this background thread; nodes with no summary row are
				// skipped.
				StopRecord stopView = database.getBusRouteDao().getRouteSummary( routeNode.getNode().getId() );
				if ( stopView != null ) {
					RNType type = RNType.toEnum( stopView.routeType );
					// dummy shelters, dummy stations and toll gates are not listed
					if ( RNType.DUMMY_BW_SHELTER != type &&
							RNType.DUMMY_APTB_SHELTER != type &&
							RNType.DUMMY_FEEDER_SHELTER != type &&
							RNType.TOLL_ENTRY != type &&
							RNType.TOLL_EXIT != type &&
							RNType.DUMMY_STATION != type ) {
						nearBys.add( NearBy.toNearBy( stopView, routeNode ) );
					}
				}
			}
			
			// postValue because this runs off the main thread; an empty list is still posted when
			// every node was filtered out.
			resultLive.postValue( nearBys );
			return null;
		}
	}
}
