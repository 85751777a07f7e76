/*
 * Declares storage for line-station links: inherited insertion and a query that lists one line's
 * stations with their details.
 */
package net.pelnonor.komutta2.train.dao;

import java.util.List;

import net.pelnonor.komutta2.main.db.dao.Insertable;
import net.pelnonor.komutta2.train.station.model.LineStationEntry;
import net.pelnonor.komutta2.train.fare.model.LineStation;

public abstract class LineStationDao implements Insertable<LineStationEntry> {
    public abstract List<LineStation> findStationsByLine(int lineId);
}
