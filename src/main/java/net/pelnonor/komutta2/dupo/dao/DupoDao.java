/*
 * Declares dupo table access: insert through Insertable, deletion by key returning a row count,
 * and a single-row read.
 */
package net.pelnonor.komutta2.dupo.dao;

import net.pelnonor.komutta2.dupo.entity.DupoEntity;
import net.pelnonor.komutta2.main.db.dao.Insertable;

public abstract class DupoDao implements Insertable<DupoEntity> {

    public abstract int deleteByKey(String key);

    public abstract DupoEntity getFirst();
}
