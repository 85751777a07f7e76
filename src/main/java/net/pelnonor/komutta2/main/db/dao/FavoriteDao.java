/*
 * Declares favorite storage: inserting a Favorite2, listing one type's favorites directly,
 * observing one favorite by id or by type and name through LiveData, and deleting all favorites or
 * those matching a type and name.
 */
package net.pelnonor.komutta2.main.db.dao;

import android.arch.lifecycle.LiveData;

import net.pelnonor.komutta2.main.db.model.Favorite2;

import java.util.List;

public abstract class FavoriteDao
        implements Insertable<Favorite2> {

    public abstract List<Favorite2> getAllByType(final int id);

    public abstract LiveData<Favorite2> getById(int id);

    public abstract LiveData<Favorite2> getByTypeAndName(int type, String name);

    public abstract void deleteAll();

    public abstract void deleteByTypeAndName(int type, String name);
}
