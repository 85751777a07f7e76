package net.pelnonor.komutta.busway.route;

/**
 * Holds the one RouteFinder of the app. Building it loads the whole busway graph from the city
 * database (through DatabaseManager, on the application context), so it is built on first use and then shared.
 */
public class BuswayDataManager {

    private static BuswayDataManager instance;

    private RouteFinder routeFinder;

    private BuswayDataManager() {
    }

    public static synchronized BuswayDataManager getInstance() {
        if (instance == null) {
            instance = new BuswayDataManager();
        }
        return instance;
    }

    public synchronized RouteFinder getRouteFinder() {
        if (routeFinder == null) {
            routeFinder = new RouteFinder();
        }
        return routeFinder;
    }
}
