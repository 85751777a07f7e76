package net.quamevel.transroute;

import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.DefaultTaskExecutor;
import android.arch.lifecycle.ViewModelProvider;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.PreBakedDbInstaller;
import net.pelnonor.komutta.busway.route.BuswayDataManager;
import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta2.iap.billing.BillingManager;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;
import net.pelnonor.komutta2.mytrip.db.MyTripDatabase;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test rule: each test starts as a fresh process would. Robolectric keeps static fields from one
 * test to the next within a class; the app's singletons, the arch components' and the stand-ins'
 * would otherwise hold the previous test's application, looper, databases and account.
 */
public class FreshApp extends ExternalResource {

    @Override
    protected void before() {
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor());
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        FirebaseAuth.getInstance().signOut();
        net.pelnonor.komutta.util.AdsManager.INSTANCE.setShowAds(true);
        GoogleSignIn.setTestAccount(null, null, null);
        BillingClient.clearTestPurchases();
    }

    @Override
    protected void after() {
        AppDatabase db = ReflectionHelpers.getStaticField(AppDatabase.class, "instance");
        if (db != null) {
            // waits for an open still running on another thread: Room 1.1.1 deadlocks when
            // close() meets it
            db.getOpenHelper().getWritableDatabase();
            AppDatabase.destroyInstance();
        }
        MyTripDatabase trips = ReflectionHelpers.getStaticField(MyTripDatabase.class, "instance");
        if (trips != null) {
            trips.close();
        }
        for (Class<?> singleton : new Class<?>[]{MyTripDatabase.class, DatabaseManager.class,
                BuswayDataManager.class, BillingManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(LocationLiveData.class, "INSTANCE", null);
    }

    /**
     * Installs every city's database from the assets and records its version, as MainMenu's
     * DatabaseUpdateTask does on the first start, for screens that tests start by their Intent.
     */
    public static void installCities() {
        Application app = RuntimeEnvironment.getApplication();
        for (String city : CityUtil.getCityNames()) {
            new PreBakedDbInstaller(app).install(CityUtil.toDbFileName(city));
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putInt(city.toLowerCase(), CityUtil.getCityId(city)).commit();
        }
    }
}
