/*
 * Serves route rows as LiveData from the database's angkot node DAO, looked up either by name or
 * by one or more type values.
 */
package net.pelnonor.komutta2.angkot.repository;

import android.arch.lifecycle.LiveData;

import java.util.EnumSet;
import java.util.List;

import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta2.angkot.data.AngkotRoute;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.util.EnumValues;

public class AngkotRouteSource {
    private final AppDatabase database;
    private final DiskExecutor converter;

    public AngkotRouteSource(AppDatabase database, DiskExecutor converter) {
        this.converter = converter;
        this.database = database;
    }

    public LiveData<AngkotRoute> getRouteByNumber(String number) {
        return database.getAngkotNodeDao().findByName(number);
    }

    public LiveData<List<AngkotRoute>> getRoutesByType(RNType type) {
        EnumSet<RNType> types = EnumSet.of(type);

        // Asking for ANGKOT_NODE_ANGKOT also returns ANGKOT_TERMINAL rows, so the DAO receives two
        // values; any other type is queried alone. EnumSet.of throws on a null type.
        switch (type) {
            case ANGKOT_NODE_ANGKOT:
                types.add(RNType.ANGKOT_TERMINAL);
                break;
            default:
                break;
        }

        Integer[] ints = EnumValues.toValueArray(types);
        return database.getAngkotNodeDao().findByTypes(ints);
    }
}
