package net.pelnonor.komutta.busway.route;

import net.pelnonor.komutta.database.DatabaseManager;

/**
 * Holds the one RouteFinder of the app. Building it loads the whole busway graph from the city
 * database (through the open DatabaseManager), so it is built on first use and then shared until a
 * city change gives a new DatabaseManager.
 */
public class BuswayDataManager {

    private static BuswayDataManager instance;

    private RouteFinder routeFinder;
    private DatabaseManager source;

    private BuswayDataManager() {
    }

    public static synchronized BuswayDataManager getInstance() {
        if (instance == null) {
            instance = new BuswayDataManager();
        }
        return instance;
    }

    public synchronized RouteFinder getRouteFinder() {
        DatabaseManager current = DatabaseManager.getInstance(null);
        if (routeFinder == null || current != source) {
            source = current;
            routeFinder = new RouteFinder();
        }
        return routeFinder;
    }
}
