/*
 * Declares line storage for StationSummary rows: an observable list of every line, a lookup by
 * name, and inherited insertion.
 */
package net.pelnonor.komutta2.train.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.dao.Insertable;
import net.pelnonor.komutta2.train.station.model.StationSummary;

public abstract class LineDao implements Insertable<StationSummary> {
    public abstract LiveData<List<StationSummary>> getAllLines();

    public abstract StationSummary findByName(String lineName);
}
