/*
 * Contract for building fare-marked timetable entries from a start station name and an ordered
 * station list.
 */
package net.pelnonor.komutta2.train.fare;

import java.util.List;

import net.pelnonor.komutta2.train.fare.model.StationEntry;
import net.pelnonor.komutta2.train.timetable.TimetableEntry;

public interface FareCalculator {
    List<TimetableEntry> calculate(String startStationName, List<StationEntry> currentList);
}
