/*
 * Declares city storage access: inserting a City through Insertable, and reading a city's content
 * by name as observable LiveData.
 */
package net.pelnonor.komutta2.main.db.dao;

import android.arch.lifecycle.LiveData;

import net.pelnonor.komutta2.main.db.model.City;

public abstract class CityContentDao
        implements Insertable<City> {

    public abstract LiveData<String> getContentByName(String name);
}
