/*
 * Serves shelter names from the RouteDao given at construction through RouteNodeRepository, both
 * as a one-time list and as observable LiveData, so it is the source whose names can be watched
 * for changes.
 */
package net.pelnonor.komutta.busway.feeder;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.util.RouteNodeRepository;

public class DbFeederSource implements FeederSource {

    private RouteDao dataSource;

    public DbFeederSource(RouteDao dataSource) {
        this.dataSource = dataSource;
    }


    @Override
    public List<String> getFeeders() {
        return RouteNodeRepository.loadShelterNames(dataSource);
    }


    @Override
    public LiveData<List<String>> getFeedersLive() {
        return RouteNodeRepository.shelterNamesLiveData(dataSource);
    }


}
