/*
 * Looks up stored content text by name through the lookup DAO and hands the DAO's LiveData
 * straight back to the caller.
 */
package net.pelnonor.komutta2.main.repository;

import android.arch.lifecycle.LiveData;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class LookupRepository {

	private final DiskExecutor executor;
	private AppDatabase database;

	public LookupRepository(AppDatabase database, DiskExecutor executor) {
		this.executor = executor;
		this.database = database;
	}

	public LiveData<String> lookup(String contentName) {
		return database.getLookupDao().getContentByName(contentName);
	}
}
