/*
 * Collects the names of route nodes whose type is one of six shelter kinds and turns them into
 * Node objects. getShelterNodes chains getShelterIds with a per-name node lookup through an
 * internal StopRepository. The other two queries return names as LiveData for observers.
 */
package net.pelnonor.komutta2.busway.repository;

import android.arch.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta2.busway.model.ArrivalInfo;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.util.EnumValues;

public class ShelterRepository {

    private AppDatabase database;
    private final StopRepository stopRepository;

    public ShelterRepository(AppDatabase database) {
        this.database = database;
        // Creates its own StopRepository; only its synchronous getNode is called here.
        stopRepository = new StopRepository(database, new DiskExecutor());
    }

    public LiveData<List<String>> getDummyNodeIds(int corridorId) {
        return database.getBusRouteDao().getRouteNames(corridorId, NodeType.DUMMY.getValue());
    }

    /**
     * Synchronous query. This type set must stay identical to the one in observeShelterIds, or the
     * two views of shelters will differ.
     */
    public List<String> getShelterIds() {
        final Integer[] rnTypes =
                EnumValues.toValueArray(EnumSet.of(RNType.SHELTER, RNType.HALF_SHELTER, RNType.BW_TERMINAL, RNType.CENTRAL_TERMINAL, RNType.FEEDER_SHELTER, RNType.APTB_SHELTER));
        return database.getBusRouteDao().getNamesByIds(rnTypes);
    }

    public LiveData<List<String>> observeShelterIds() {
        final Integer[] rnTypes =
                EnumValues.toValueArray(EnumSet.of(RNType.SHELTER, RNType.HALF_SHELTER, RNType.BW_TERMINAL, RNType.CENTRAL_TERMINAL, RNType.FEEDER_SHELTER, RNType.APTB_SHELTER));
        return database.getBusRouteDao().getRouteNames(rnTypes);
    }

    /**
     * Makes one node query for every shelter name. The HashSet removes nodes that Node's equals
     * and hashCode treat as equal, so the returned list has no set order.
     */
    public List<Node> getShelterNodes() {
        final List<String> shelterIds = getShelterIds();
        final Set<Node> collect = new HashSet<>();
        for (String id : shelterIds) {
            final ArrivalInfo arrivalInfo = stopRepository.getNode(id);
            collect.add(Node.toNode(arrivalInfo));
        }
        return new ArrayList<>(collect);
    }
}
