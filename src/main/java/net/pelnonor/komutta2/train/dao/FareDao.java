/*
 * Declares fare storage: insertion inherited from Insertable, plus a lookup of one fare by its two
 * stations.
 */
package net.pelnonor.komutta2.train.dao;

import net.pelnonor.komutta2.main.db.dao.Insertable;
import net.pelnonor.komutta2.train.station.model.FareRecord;

public abstract class FareDao implements Insertable<FareRecord> {
    public abstract FareRecord findByStations(String stationA, String stationB);
}
