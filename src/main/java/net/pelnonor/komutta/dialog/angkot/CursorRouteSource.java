/*
 * Builds the suggestion lists for the route search from database cursors. Route rows become
 * combined labels and node rows become their names. Each method reads every row of its cursor in
 * order and then closes it. A null or empty cursor gives an empty list.
 */
package net.pelnonor.komutta.dialog.angkot;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.data.repository.AngkotNodeDao;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.model.enums.RNType;

public class CursorRouteSource implements RouteSource {

  private final AngkotTrayekDao routeDao;
  private final AngkotNodeDao nodeDao;

  public CursorRouteSource(AngkotTrayekDao routeDao, AngkotNodeDao nodeDao) {
    this.routeDao = routeDao;
    this.nodeDao = nodeDao;
  }

  @Override
  public List<String> getRoutesByNumber(RNType type) {
    List<String> strings = new ArrayList<>();
    Cursor cursor = routeDao.queryAll();
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          // Label example: vehicle_name Angkot, vehicle_no 05 and name Terminal give "Angkot - 05
          // -  Terminal", with one space around the first dash and two around the second.
          strings.add(cursor.getString(cursor.getColumnIndex("vehicle_name")) +
              " - " +
              cursor.getString(cursor.getColumnIndex("vehicle_no")) +
              "  -  " +
              cursor.getString(cursor.getColumnIndex("name")));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return strings;
  }

  @Override
  public List<String> getRoutesByLocation(RNType type) {
    List<String> strings = new ArrayList<>();
    Cursor cursor = nodeDao.queryAll();
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          // Only the name column is read, so each node row gives one plain name string.
          strings.add(cursor.getString(cursor.getColumnIndex("name")));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return strings;
  }

  @Override
  public LiveData<List<String>> getRoutesByNumberLive(RNType type) {
    return null;
  }

  @Override
  public LiveData<List<String>> getRoutesByLocationLive(RNType type) {
    return null;
  }

}
