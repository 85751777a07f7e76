/*
 * Holds state for the tabbed busway screen: a start point and an end point set by callers, and
 * three feeder sources. Each source is built lazily on its first request from the route DAO
 * obtained in the constructor. Once created, each getter returns that same cached source for the
 * life of the view model, since nothing resets the fields.
 */
package net.pelnonor.komutta.busway.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.google.android.gms.maps.model.LatLng;

import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.feeder.CachedFeederSource;
import net.pelnonor.komutta.busway.feeder.DbFeederSource;
import net.pelnonor.komutta.busway.feeder.RemoteFeederSource;
import net.pelnonor.komutta.database.DatabaseManager;

public class TabbedBuswayActivityViewModel extends AndroidViewModel {

    private CachedFeederSource routeState;
    private DbFeederSource corridorState;
    private RemoteFeederSource shelterState;
    /**
     * Both points are null until set, and nothing here checks them.
     */
    private LatLng startPoint;
    private LatLng endPoint;

    /**
     * Obtained through the application passed to the constructor and shared by all three feeder
     * sources.
     */
    private final RouteDao database;

    public TabbedBuswayActivityViewModel(Application application) {
        super(application);
        database = DatabaseManager.getInstance(application).getRouteDao();
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public DbFeederSource getCorridorState() {
        if (null == corridorState) {
            corridorState = new DbFeederSource(database);
        }
        return corridorState;
    }

    public CachedFeederSource getRouteState() {
        if (null == routeState) {
            routeState = new CachedFeederSource(database);
        }
        return routeState;
    }

    public RemoteFeederSource getShelterState() {
        if (null == shelterState) {
            shelterState = new RemoteFeederSource(database);
        }
        return shelterState;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }
}
