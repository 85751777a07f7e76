package net.pelnonor.komutta2.main.db.dao;

/**
 * Both DAOs here use INSERT OR REPLACE, so a conflicting row is overwritten.
 */
public interface Insertable<T> {

    /**
     * Insert an object in the database.
     *
     * @param obj the object to be inserted.
     * @return The SQLite row id
     */
    public abstract long insert(T obj);
}
