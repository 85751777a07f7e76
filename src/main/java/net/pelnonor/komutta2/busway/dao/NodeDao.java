/*
 * Abstract Room contract for stop rows read as StopItem, plus insert through Insertable. Lookups
 * go by name, id, type, corridor, or name with a set of types. The LiveData methods let callers
 * observe changes, while the others return plain values at once.
 */
package net.pelnonor.komutta2.busway.dao;

import android.arch.lifecycle.LiveData;

import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.main.db.dao.Insertable;

import java.util.List;

public abstract class NodeDao implements Insertable<StopItem> {
    public abstract String getColorByName(String name);

    public abstract LiveData<StopItem> watchNodeById(long id);

    public abstract LiveData<List<StopItem>> watchNodesByType(int type);

    public abstract StopItem getNodeByName(String name);

    public abstract List<StopItem> getNodesByCorridor(int id);

    public abstract LiveData<List<StopItem>> watchNodesByCorridor(int id);

    public abstract List<StopItem> getNodesByNameAndTypes(String stopName, Integer[] types);
}
