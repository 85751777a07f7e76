/*
 * Holds the state of a trip-planning screen: the chosen origin and destination points, their
 * display names, and the trip currently shown. Place names are turned into points by looking up
 * stops in the Node table through DatabaseManager. Trip data comes from a TripRepository built
 * over the trip database. setCurrentTrip must be called before getTripRoute, which asks the
 * repository for that trip's points and returns null while no trip is set.
 */
package net.pelnonor.komutta2.mytrip.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.mytrip.db.MyTripDatabase;
import net.pelnonor.komutta2.mytrip.db.trip.Trip;
import net.pelnonor.komutta2.mytrip.db.trip.TripPoint;
import net.pelnonor.komutta2.mytrip.repository.TripRepository;

public class MyTripActivitiyViewModel extends AndroidViewModel {


  private final MyTripDatabase database;
  private final TripRepository tripRepository;

  private Trip currentTrip;
  private LatLng origin;
  private LatLng destination;
  private String originName;
  private String destinationName;

  public MyTripActivitiyViewModel(Application application) {
    super(application);
    // The repository is built once per view model and gets the trip database plus its own new
    // DiskExecutor.
    database = MyTripDatabase.getDatabase(application);
    DiskExecutor diskExecutor = new DiskExecutor();
    tripRepository = new TripRepository(database, diskExecutor);

  }

  /**
   * The point of the current city's busway stop with this name, or null when no stop has it.
   */
  public LatLng geocodeOrigin(String originName, String mapsApiKey) {
    // This is a synchronous exact-name lookup on the calling thread through the DatabaseManager
    // singleton, not through the trip database held here.
    Node stop = DatabaseManager.getInstance(getApplication()).getNodeDao().findByName(originName);
    return stop != null ? stop.getLatLng() : null;
  }

  public void setOrigin(LatLng origin) {
    this.origin = origin;
  }

  /**
   * Looked up as geocodeOrigin does.
   */
  public LatLng geocodeDestination(String destinationName, String mapsApiKey) {
    return geocodeOrigin(destinationName, mapsApiKey);
  }

  public void setDestination(LatLng destination) {
    this.destination = destination;
  }

  public LatLng getOrigin() {
    return origin;
  }

  public LatLng getDestination() {
    return destination;
  }

  public String getOriginName() {
    return originName;
  }

  public String getDestinationName() {
    return destinationName;
  }

  /**
   * Names are stored apart from the points, and nothing here keeps them in step with setOrigin or
   * setDestination.
   */
  public void setNames(String originName, String destinationName) {
    this.originName = originName;
    this.destinationName = destinationName;
  }

  public void setCurrentTrip(Trip currentTrip) {
    this.currentTrip = currentTrip;
  }

  public LiveData<Trip> getCurrentTripData(){
    return tripRepository.getAllTrips();
  }

  public LiveData<List<TripPoint>> getTripRoute() {
    // Without a current trip there is no id to query, so the method logs an error and returns
    // null. Callers must null-check before observing.
    if (currentTrip != null) {

      return tripRepository.getRoutesForTrip(currentTrip.getId());

    }
    Log.e("MyTripActivitiyViewMode", "getTripRoute: active trip is NULL");
    return null;
  }
}
