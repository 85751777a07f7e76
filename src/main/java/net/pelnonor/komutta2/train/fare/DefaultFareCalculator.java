/*
 * Turns an ordered station list into timetable entries and marks each stop after the start station
 * where the fare from the start changes. Fares come from RouteRepository.findRoute, which is built
 * on the given AppDatabase with a new DiskExecutor. Each marked fare is carried in the entry's
 * delay field.
 */
package net.pelnonor.komutta2.train.fare;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.station.model.FareRecord;
import net.pelnonor.komutta2.train.fare.model.StationEntry;
import net.pelnonor.komutta2.train.repository.RouteRepository;
import net.pelnonor.komutta2.train.timetable.TimetableEntry;

public class DefaultFareCalculator implements FareCalculator {

    private final RouteRepository fareDao;

    public DefaultFareCalculator(AppDatabase db) {
        fareDao = new RouteRepository(db,new DiskExecutor());
    }

    @Override
    public List<TimetableEntry> calculate(String startStationName, List<StationEntry> currentList) {
        // currentFareRecord holds the last fare that was marked. It starts at 0, so a first fare
        // of 0 after the start is not marked.
        int currentFare = 0;
        List<TimetableEntry> fareList = new ArrayList<>();
        FareRecord currentFareRecord = new FareRecord();
        currentFareRecord.setFare(currentFare);
        boolean isActive = false;
        // Example: the start is A, the list is A,B,C,D, and the fares are B=5, C=5, D=7. A turns
        // pricing on, B is marked with 5, C stays unmarked, and D is marked with 7. Every entry is
        // added in input order, and if the start is never found, nothing is priced.
        for (StationEntry stationEntry : currentList) {

            TimetableEntry timetableEntry = new TimetableEntry();
            timetableEntry.setOrder(stationEntry.id);
            timetableEntry.setDestination(stationEntry.name);
            timetableEntry.setTime(stationEntry.time);

            if (!isActive) {
                Log.d("DBKMFareEngine","Start: "+startStationName+" : "+timetableEntry.getDestination());
                // The start entry turns pricing on but is not priced itself. startStationName must
                // be non-null whenever the list is non-empty, since equals is called on it.
                if (startStationName.equals(timetableEntry.getDestination())) {
                    isActive = true;
                }
            } else {
                FareRecord fareRecord = fareDao.findRoute(startStationName, timetableEntry.getDestination());
                if (fareRecord != null) {
                    if (currentFareRecord.getFare() != fareRecord.getFare()) {
                        timetableEntry.setDelay(fareRecord.getFare());
                        currentFareRecord.setFare(timetableEntry.getDelay());
                        timetableEntry.setActive(true);
                    }
                } else {
                    Log.e("DBKMFareEngine", "calculateFare3: fare is NULL " + stationEntry.name);
                }
            }
            fareList.add(timetableEntry);
        }

        return fareList;
    }
}
