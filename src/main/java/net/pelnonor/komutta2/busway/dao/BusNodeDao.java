/*
 * Declares the bus-node queries on ArrivalInfo rows: a live list filtered by node type, and both a
 * one-shot and a live lookup by name.
 */
package net.pelnonor.komutta2.busway.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.busway.model.ArrivalInfo;
import net.pelnonor.komutta2.main.db.dao.Insertable;

public abstract class BusNodeDao implements Insertable<ArrivalInfo> {

    public abstract LiveData<List<ArrivalInfo>> getBusNodesByType(int nodeType);

    public abstract ArrivalInfo findByName(String busNodeName);

    public abstract LiveData<ArrivalInfo> findByNameLive(String busNodeName);
}
