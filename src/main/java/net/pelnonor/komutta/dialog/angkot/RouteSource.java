/*
 * Supplies route suggestion strings for an RNType, by route number or by location, either as plain
 * lists or as LiveData; the plain-list methods are deprecated.
 */
package net.pelnonor.komutta.dialog.angkot;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta.model.enums.RNType;

public interface RouteSource {

  @Deprecated
  List<String> getRoutesByNumber(RNType type);

  @Deprecated
  List<String> getRoutesByLocation(RNType type);

  LiveData<List<String>> getRoutesByNumberLive(RNType type);

  LiveData<List<String>> getRoutesByLocationLive(RNType type);
}
