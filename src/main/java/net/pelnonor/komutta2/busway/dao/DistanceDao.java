/*
 * Abstract Room data access contract for bw_node_distance rows: insert FareInfo rows, and look up
 * a float distance between a start and an end string.
 */
package net.pelnonor.komutta2.busway.dao;

import net.pelnonor.komutta2.busway.model.FareInfo;
import net.pelnonor.komutta2.main.db.dao.Insertable;

public abstract class DistanceDao implements Insertable<FareInfo> {
    public abstract float getDistance(String start, String end);
}
