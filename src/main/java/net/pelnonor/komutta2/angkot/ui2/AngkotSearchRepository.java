/*
 * Adapts the two angkot sources to the RouteSource interface used by the search dialog, turning
 * database rows into plain suggestion strings. Both sources share one DiskExecutor. Only the Live
 * methods produce data: each maps a DAO LiveData with Transformations.map, so the strings are
 * rebuilt whenever the rows change.
 */
package net.pelnonor.komutta2.angkot.ui2;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.dialog.angkot.RouteSource;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta2.angkot.data.AngkotRoute;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.angkot.repository.AngkotRouteSource;
import net.pelnonor.komutta2.angkot.repository.AngkotStopSource;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class AngkotSearchRepository implements RouteSource {
    private final AngkotStopSource stopSource;
    private final AngkotRouteSource routeSource;

    public AngkotSearchRepository(AppDatabase db) {
        DiskExecutor converter = new DiskExecutor();

        this.stopSource = new AngkotStopSource(db, converter);
        this.routeSource = new AngkotRouteSource(db, converter);
    }

    @Override
    public List<String> getRoutesByNumber(RNType routeType) {
        return null;
    }

    @Override
    public List<String> getRoutesByLocation(RNType routeType) {
        return null;
    }

    /**
     * Lists the vehicle number of every stop row of the given type, in DAO order. Duplicates are
     * kept, so two rows with the same number give two identical suggestions.
     */
    @Override
    public LiveData<List<String>> getRoutesByNumberLive(RNType routeType) {
        LiveData<List<AngkotStop>> source = stopSource.getStopsByType(routeType);

        return Transformations.map(source, new Function<List<AngkotStop>, List<String>>() {
            @Override
            public List<String> apply(List<AngkotStop> routes) {
                List<String> r = new ArrayList<>();
                for (AngkotStop route : routes) {
                    r.add(route.getVehicleNo());
                }

                return r;
            }
        });
    }

    /**
     * Lists the name of every route row of the given type; for ANGKOT_NODE_ANGKOT this also covers
     * terminal rows, through AngkotRouteSource.getRoutesByType.
     */
    @Override
    public LiveData<List<String>> getRoutesByLocationLive(RNType routeType) {
        LiveData<List<AngkotRoute>> source = routeSource.getRoutesByType(routeType);

        return Transformations.map(source, new Function<List<AngkotRoute>, List<String>>() {
            @Override
            public List<String> apply(List<AngkotRoute> routes) {
                List<String> r = new ArrayList<>();
                for (AngkotRoute route : routes) {
                    r.add(route.getName());
                }

                return r;
            }
        });
    }
}
