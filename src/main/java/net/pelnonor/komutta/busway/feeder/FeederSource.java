/*
 * Supplies stop name lists, either as a plain list or as LiveData.
 */
package net.pelnonor.komutta.busway.feeder;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface FeederSource {

    @Deprecated
    List<String> getFeeders();

    LiveData<List<String>> getFeedersLive();

}
