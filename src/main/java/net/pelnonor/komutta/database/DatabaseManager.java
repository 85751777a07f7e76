/*
 * Keeps one shared DatabaseManager that owns two SQLite databases: the city data file, opened
 * through KomuDbHelper, and user.db, opened through UserDbHelper. getInstance creates or reuses
 * that instance and calls open() whenever the data database is not open. Each DAO getter builds
 * its DAO on the first call, opens it on the matching helper and caches it for the life of the
 * instance. Data DAOs use dataHelper, and favorites, history and dupo use userHelper. When the
 * selected city changes, getInstance closes both databases and drops the instance, so the next one
 * opens the new city's file.
 */
package net.pelnonor.komutta.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.dao.NodeDistanceDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.geofence.db.GeofenceDao;
import net.pelnonor.komutta.data.repository.AngkotNodeDao;
import net.pelnonor.komutta.data.repository.AngkotRouteDao;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.taxi.db.TaxiDao;
import net.pelnonor.komutta.taxi.db.TaxiPhoneDao;
import net.pelnonor.komutta.dupo.db.DupoDao;
import net.pelnonor.komutta.dao.AltNodeDao;
import net.pelnonor.komutta.util.CityUtil;

public class DatabaseManager {
   /**
    * Holds the single shared instance, which getInstance replaces after a city change.
    */
   private static DatabaseManager instance;

    private Context appContext;

    private KomuDbHelper dataHelper;
    private UserDbHelper userHelper;

    private SQLiteDatabase dataDb;
    private SQLiteDatabase userDb;

    private CorridorDao corridorDao;
    private NodeDao nodeDao;
    private NodeDistanceDao nodeDistanceDao;
    private RouteDao routeDao;
    private TaxiDao taxiDao;
    private TaxiPhoneDao  taxiPhoneDao;
    private AngkotNodeDao angkotNodeDao;
    private AngkotTrayekDao angkotTrayekDao;
    private AngkotRouteDao angkotRouteDao;
    private FavoriteDao favoriteDao;
    private GeofenceDao historyDao;
    private DupoDao dupoDao;
    private AltNodeDao altNodeDao;
    private net.pelnonor.komutta.dao.GeofenceDao geofenceDao;

    /**
     * Only stores the context; open() creates the helpers and the databases. The context is used
     * for the life of the instance to resolve the city database name.
     */
    public DatabaseManager(Context context) {
        this.appContext = context;
        Log.d("SingletonDB","Creating new singleton db instance");
    }

    /**
     * Builds the instance on the first call and after a city change, and reopens it whenever the
     * data database is closed. Otherwise the context argument of later calls is ignored.
     */
    public static DatabaseManager getInstance(Context context) {
        if( instance != null && !instance.isCurrentCity() ) {
            // a city change: the next instance opens the new city's file
            context = context != null ? context : instance.appContext;
            // Both handles are closed before the instance is dropped, so the old city's file is
            // not left open.
            if( instance.dataDb != null ) {
                instance.dataDb.close();
            }
            if( instance.userDb != null ) {
                instance.userDb.close();
            }
            instance = null;
        }
        if( instance == null ) {
            instance = new DatabaseManager(context);
        }
        if( ! instance.isOpen() ) {
            instance.open();
        }
        return instance;
    }

    /**
     * The helpers are built only once per instance, so the city database name and version are read
     * on the first open only; getInstance builds a new instance after a city change. Each database is reopened only
     * when it is null or closed, so repeated calls are cheap.
     */
    public DatabaseManager open() {
        Log.d("SingletonDB","SingletonDB open is called");
        if( dataHelper == null ) {
            String dbname = CityUtil.getCityDbName(appContext);
            int version = KomuDbHelper.getDbVersion(appContext,dbname);
            Log.d("SingletonDB","open: "+dbname + " local db version: "+version);
            dataHelper = new KomuDbHelper(appContext, dbname, version);
        }
        if( userHelper == null ) {
            userHelper = new UserDbHelper(appContext);
        }
        if( dataDb == null || ! dataDb.isOpen() ) {
            dataDb = dataHelper.getWritableDatabase();
        }
        
        // isOpen checks only dataDb, so a closed userDb is reopened only when open() runs for some
        // other reason.
        if( userDb == null || ! userDb.isOpen() ) {
            userDb = userHelper.getWritableDatabase();
        }

        return this;
    }

    /** False once the current city's file is no longer the one this instance opened. */
    private boolean isCurrentCity() {
        // For example, if this instance opened a.db and CityUtil now names b.db, this returns
        // false. Before the first open there is no helper, so it returns true and a fresh instance
        // is never discarded.
        return dataHelper == null || dataHelper.getDatabaseName().equals(CityUtil.getCityDbName(appContext));
    }

    /**
     * Only the data database is checked here.
     */
    public boolean isOpen() {
        return dataDb!=null && dataDb.isOpen();
    }

    /**
     * dataHelper is set by open(), which getInstance runs before it returns the instance. Later
     * calls return the cached DAO as it is.
     */
    public CorridorDao getCorridorDao() {
        if ( corridorDao == null ) {
            corridorDao = new CorridorDao(dataHelper);
            corridorDao.open();
        }
        return corridorDao;
    }

    public NodeDao getNodeDao() {
        if ( nodeDao == null ) {
            nodeDao = new NodeDao(dataHelper);
            nodeDao.open();
        }
        return nodeDao;
    }

    public NodeDistanceDao getNodeDistanceDao() {
        if ( nodeDistanceDao == null ) {
            nodeDistanceDao = new NodeDistanceDao(dataHelper);
            nodeDistanceDao.open();
        }
        return nodeDistanceDao;
    }

    public RouteDao getRouteDao() {
        if ( routeDao == null ) {
            routeDao = new RouteDao(dataHelper);
            routeDao.open();
        }
        return routeDao;
    }

    public net.pelnonor.komutta.dao.GeofenceDao getGeofenceDao() {
        if ( geofenceDao == null ) {
            geofenceDao = new net.pelnonor.komutta.dao.GeofenceDao(dataHelper);
            geofenceDao.open();
        }
        return geofenceDao;
    }

    public AltNodeDao getAltNodeDao() {
        if(altNodeDao == null) {
            altNodeDao = new AltNodeDao(dataHelper);
            altNodeDao.open();
        }
        return altNodeDao;
    }

    public TaxiDao getTaxiDao() {
        if(taxiDao == null) {
            taxiDao = new TaxiDao(dataHelper);
            taxiDao.open();
        }
        return taxiDao;
    }

    public TaxiPhoneDao getTaxiPhoneDao() {
        if(taxiPhoneDao == null) {
            taxiPhoneDao = new TaxiPhoneDao(dataHelper);
            taxiPhoneDao.open();
        }
        return taxiPhoneDao;
    }

    public AngkotNodeDao getAngkotNodeDao() {
        if(angkotNodeDao == null) {
            angkotNodeDao = new AngkotNodeDao(dataHelper);
            angkotNodeDao.open();
        }
        return angkotNodeDao;
    }

    public AngkotTrayekDao getAngkotTrayekDao() {
        if(angkotTrayekDao == null) {
            angkotTrayekDao = new AngkotTrayekDao(dataHelper);
            angkotTrayekDao.open();
        }
        return angkotTrayekDao;
    }

    public AngkotRouteDao getAngkotRouteDao() {
        if(angkotRouteDao == null) {
            angkotRouteDao = new AngkotRouteDao(dataHelper);
            angkotRouteDao.open();
        }
        return angkotRouteDao;
    }

    /**
     * User DAOs use userHelper on user.db, a file that does not change with the city, so favorites
     * stay available across city changes.
     */
    public FavoriteDao getFavoriteDao() {
        if(favoriteDao == null) {
            favoriteDao = new FavoriteDao(userHelper);
            favoriteDao.open();
        }
        return favoriteDao;
    }

    /**
     * Returns the geofence DAO from the geofence package, built on user.db. It is separate from
     * getGeofenceDao, which reads the city data file.
     */
    public GeofenceDao getHistoryDao() {
        if(historyDao == null) {
            historyDao = new GeofenceDao(userHelper);
            historyDao.open();
        }
        return historyDao;
    }

    public DupoDao getDupoDao() {
        if(dupoDao == null) {
            dupoDao = new DupoDao(userHelper);
            dupoDao.open();
        }
        return dupoDao;
    }

    /**
     * Returns the handle that open() opened; it is null before the first open.
     */
    public SQLiteDatabase getDataDb() {
        return dataDb;
    }
}
