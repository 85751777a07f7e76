/*
 * Answers getFeeders with RouteNodeRepository.loadAptbNames over the RouteDao given at
 * construction. getFeedersLive returns null, so only the synchronous list carries names.
 */
package net.pelnonor.komutta.busway.feeder;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.util.RouteNodeRepository;

public class RemoteFeederSource implements FeederSource {

    private RouteDao dataSource;

    public RemoteFeederSource(RouteDao dataSource) {
        this.dataSource = dataSource;
    }


    @Override
    public List<String> getFeeders() {
        return RouteNodeRepository.loadAptbNames(dataSource);
    }


    @Override
    public LiveData<List<String>> getFeedersLive() {
        return null;
    }


}
