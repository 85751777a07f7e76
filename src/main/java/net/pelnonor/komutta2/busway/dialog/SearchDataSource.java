/*
 * Adapts a ShelterRepository, built from the database passed to the constructor, to the
 * FeederSource interface. Shelter ids reach callers only through getFeedersLive, which hands over
 * the repository's observable list. getFeeders returns null, so callers must observe the live
 * list.
 */
package net.pelnonor.komutta2.busway.dialog;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta.busway.feeder.FeederSource;
import net.pelnonor.komutta2.busway.repository.ShelterRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;

public class SearchDataSource implements FeederSource {
    private final ShelterRepository repository;
    public SearchDataSource(AppDatabase db) {
        repository = new ShelterRepository(db);
    }

    @Override
    public List<String> getFeeders() {
        return null;
    }

    @Override
    public LiveData<List<String>> getFeedersLive() {
        // Each call asks the repository again; nothing is cached in this class.
        return repository.observeShelterIds();
    }
}
