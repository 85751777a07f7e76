/*
 * Runs the app's main screen: a menu of four transport buttons, a navigation drawer with a Google
 * sign-in header, and a toolbar whose subtitle is the current city. onCreate wires the views and
 * starts DatabaseUpdateTask, which installs the per-city prebaked databases and resets the user
 * database off the main thread. When that task finishes, it starts the purchase check (which sets
 * up the ad banner) and observes the view model's menu JSON, which enables or disables the
 * buttons. onStart either forces a one-time sign-out or restores the Firebase or Google sign-in
 * state, and every outcome reaches the header through onFirebaseSignedIn. Drawer items are sent
 * into onOptionsItemSelected, so the drawer and the toolbar share one dispatch, and onResume
 * reapplies the saved language.
 */
package net.quamevel.transroute;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.pelnonor.common.dialog.VersionDialog;
import net.pelnonor.komutta.auth.helper.GoogleSignInHelper;
import net.pelnonor.komutta.auth.helper.NavigationMenuHelper;
import net.pelnonor.komutta.auth.helper.ServerSignInHelper;
import net.pelnonor.komutta.busway.ui.TabbedBuswayActivity;
import net.pelnonor.komutta.database.PreBakedDbInstaller;
import net.pelnonor.komutta.dialog.ListDialog;
import net.pelnonor.komutta.helper.ProfileImageLoader;
import net.pelnonor.komutta.main.ui.AppNewsActivity;
import net.pelnonor.komutta.ui.angkot.TabbedAngkotActivity;
import net.pelnonor.komutta.ui.taxi.SelectTaxiActivity;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.ImageButtons;
import net.pelnonor.komutta2.angkot.ui.RoomTabbedAngkotActivity;
import net.pelnonor.komutta2.busway.ui.RoomTabbedBuswayActivity;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.iap.billing.BillingManager;
import net.pelnonor.komutta2.iap.ui.RoomIap5Activity;
import net.pelnonor.komutta2.main.ui.ProfileActivity;
import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;
import net.pelnonor.komutta2.main.ui.SettingsActivity;
import net.pelnonor.komutta2.taxi.ui.SelectTaxiActivity2;
import net.pelnonor.komutta2.train.ui.RoomTabbedTrainActivity;
import net.pelnonor.komutta2.util.PlayServiceUtil;
import net.pelnonor.komutta2.util.PreferenceUtil;
import net.pelnonor.komutta2.util.SnackbarUtil;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the transport buttons and drawer header views, its own Google
 * API connection-failure listener, and the listener for both sign-in helpers, so those helpers
 * report their results straight back into this activity.
 */
public class MainMenu extends AppCompatActivity
        implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleSignInHelper.SignInListener,
        ServerSignInHelper.ServerSignInListener {

    private static final String TAG = "MAIN MENU";

    public static final HttpUrl KOMUTTA_CENTRAL_URL
            = HttpUrl.parse("http://central.example/");
    /**
     * Default shared preferences, assigned in onCreate before DatabaseUpdateTask starts, because
     * the task reads and writes the stored database versions through this field; the locale check
     * and the city dialog use it too.
     */
    protected SharedPreferences preferences;
    private MainMenuViewModel viewModel;
    private ImageButton buswayButton;
    private ImageButton trainButton;
    private ImageButton taxiButton;
    private ImageButton angkotButton;
    private NavigationView navigationView;
    private ProgressBar progressBar;
    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseAuth firebaseAuth;
    private CoordinatorLayout coordinatorLayout;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private GoogleApiClient googleApiClient;
    /**
     * Passed to requestIdToken so that a Google sign-in result carries an ID token issued for this
     * client ID.
     */
    private final String googleClientId = "YOUR_WEB_CLIENT_ID" +
            ".apps.googleusercontent.com";
    private SignInButton signInButton;
    private TextView emailText;
    private ImageView profileImage;
    /**
     * Shown by showLoading in place of the sign-in button while a sign-in request is in progress,
     * and hidden again by hideLoading.
     */
    private ProgressBar navDrawerProgressBar;

    /**
     * Builds the Google sign-in client and binds the header views of the drawer. It must run
     * before onStart, because forceSignOutIfNeeded and checkGoogleSignInStatus both use
     * googleApiClient and the header fields set here.
     */
    private void setupGoogleSignIn(NavigationView navigationView) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // The sign-in button, profile image, email text and progress bar all live in the drawer's
        // first header view, not in the activity layout, so they are looked up there.
        View headerView = navigationView.getHeaderView(0);
        signInButton = headerView.findViewById(R.id.btnSignIn);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(this);
        profileImage = headerView.findViewById(R.id.imgProfile);
        profileImage.setOnClickListener(this);
        emailText = headerView.findViewById(R.id.txtEmail);
        navDrawerProgressBar = headerView.findViewById(R.id.pb_nav_drawer);

    }

    /**
     * Shows the current city as the toolbar subtitle; showChangeCityDialog calls it again after a
     * switch so the subtitle follows the new city.
     */
    private void setupActionBar(ActionBar actionBar) {
        actionBar.setSubtitle(CityUtil.getCurrentCity(
                getApplicationContext()));
    }

    /**
     * Launches the Google account picker. Request code 9001 must match the value checked in
     * onActivityResult, or the returned result is never handled.
     */
    private void startSignInIntent(GoogleApiClient googleApiClient) {
        final int RC_SIGN_IN = 9001;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Marks the tapped drawer item as checked, closes the drawer and passes the item to
     * onOptionsItemSelected, so sign-out (id 11), settings, favourites and the other actions run
     * the same code whether they come from the drawer or from the toolbar menu.
     */
    private void setupNavigationListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawers();
                        MainMenu.this.onOptionsItemSelected(menuItem);
                        return false;
                    }
                });
    }

    /**
     * Expects a JSON object with the integer keys Busway, Train, Taxi and Angkot; a value above
     * zero enables that button and swaps in its enabled image, while zero or below disables it.
     * For example, {"Busway":1,"Train":0,"Taxi":2,"Angkot":0} enables busway and taxi and disables
     * train and angkot. The keys are read in that order, and getInt throws on a missing or
     * non-numeric key. So if "Taxi" were absent, busway and train would already be updated, while
     * taxi and angkot keep their previous state, and the exception is only printed.
     */
    private void enableMenuButtons(String menuJson) {
        Log.d(TAG, "enableMenuButtons: available menu " + menuJson);
        try {
            JSONObject json = new JSONObject(menuJson);


            if (json.getInt("Busway") > 0) {
                buswayButton.setEnabled(true);
                ImageButtons.setEnabledButtonImage(this, true, buswayButton,
                        R.drawable.btn_bus_background);

            } else {
                buswayButton.setEnabled(false);
                ImageButtons.setEnabledButtonImage(this, false, buswayButton,
                        R.drawable.btn_bus_background);
            }
            if (json.getInt("Train") > 0) {
                trainButton.setEnabled(true);
                ImageButtons.setEnabledButtonImage(this, true, trainButton,
                        R.drawable.btn_train_background);
            } else {
                trainButton.setEnabled(false);
                ImageButtons.setEnabledButtonImage(this, false, trainButton,
                        R.drawable.btn_train_background);
            }
            if (json.getInt("Taxi") > 0) {
                taxiButton.setEnabled(true);
                ImageButtons.setEnabledButtonImage(this, true, taxiButton,
                        R.drawable.btn_taxi_background);
            } else {
                taxiButton.setEnabled(false);
                ImageButtons.setEnabledButtonImage(this, false, taxiButton,
                        R.drawable.btn_taxi_background);
            }
            if (json.getInt("Angkot") > 0) {
                angkotButton.setEnabled(true);
                ImageButtons.setEnabledButtonImage(this, true, angkotButton,
                        R.drawable.btn_patas_background);
            } else {
                angkotButton.setEnabled(false);
                ImageButtons.setEnabledButtonImage(this, false, angkotButton,
                        R.drawable.btn_patas_background);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initAppServices() {
        PlayServiceUtil.checkPlayServices(getApplicationContext(), this);
    }

    /**
     * The observer is bound to this activity's lifecycle. Once the purchases are known, a purchase
     * with SKU "komutta.star1" turns ads off; either way the banner is then set up here. The loop
     * stops at the first match.
     */
    private void checkPremiumPurchase() {
        // BillingManager is obtained with the application context, so the instance does not hold
        // on to this activity; only the observer is bound to the activity.
        final BillingManager billingManager = BillingManager.getInstance(getApplicationContext());


        // observe IAP status
        //noinspection Convert2Lambda
        billingManager.observePurchases(this, new Observer<Resource<List<Purchase>>>() {
            @Override
            public void onChanged(Resource<List<Purchase>> resource) {
                // When the resource has no data yet, nothing happens and the banner is left alone
                // until a later emission brings a purchase list. Each such emission runs initAds
                // again.
                if (resource.data != null) {
                    for (Purchase purchase : resource.data) {
                        Log.d(TAG, "purchase: " + purchase.getSku());
                        if (purchase.getSku().equals("komutta.star1")) {
                            AdsManager.INSTANCE.setShowAds(false);
                            Log.i(TAG, "Premium content available. Disabling ads!");
                            initAds();
                            return;
                        }
                    }
                    // No premium purchase: the banner is set up with ads on.
                    initAds();
                }
            }
        });
    }

    /**
     * Runs from the purchase observer, once the purchases are known.
     */
    private void initAds() {
        Log.d(TAG, "In init ads!");
        AdView adView = (AdView) MainMenu.this.findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);

    }

    /**
     * Relies on drawerLayout being assigned first, since the toggle is built around it. Enabling
     * the home button is what lets android.R.id.home reach onOptionsItemSelected and open the
     * drawer.
     */
    private void setupHomeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.app_name));
            setupActionBar(actionBar);
            // Both drawer callbacks invalidate the options menu, so the toolbar menu is rebuilt
            // each time the drawer opens or closes.
            drawerToggle =
                    new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name,
                            R.string.app_name) {
                        @Override
                        public void onDrawerClosed(View view) {
                            MainMenu.this.supportInvalidateOptionsMenu();
                        }

                        @Override
                        public void onDrawerOpened(View drawerView) {
                            MainMenu.this.supportInvalidateOptionsMenu();
                        }
                    };
            drawerToggle.setDrawerIndicatorEnabled(true);
            // Syncs the hamburger icon with the drawer's current state; onPostCreate syncs it
            // again after any saved state has been restored.
            drawerToggle.syncState();
        } else {
            Log.e(TAG, "setHomeToolbar: Toolbar is NULL!");
        }
    }

    /**
     * Opens the profile screen only when Firebase reports a current user; with no auth instance or
     * no user, it shows a short "Not signed in" toast instead.
     */
    private void openProfile() {
        if (firebaseAuth == null) {
            Toast.makeText(this, "Not signed in", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            Toast.makeText(this, "Not signed in", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Checks the Firebase user first and, when there is none, falls back to a silent Google
     * sign-in. It needs firebaseAuth, which onCreate sets before onStart calls this.
     */
    private void checkFirebaseSignInStatus() {
        Log.d(TAG, "checkFirebaseSignInStatus: ");
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            // try checking google sign in status again
            checkGoogleSignInStatus();
            return;
        }
        Log.d(TAG, "checkFirebaseSignInStatus: firebase user found, updating sign in info");
        onFirebaseSignedIn(firebaseUser);
    }

    /**
     * Only a silent sign-in result that is already complete, such as a cached account, is handed
     * to GoogleSignInHelper here; a result that is still pending gets no callback from this
     * method.
     */
    private void checkGoogleSignInStatus() {
        Log.d(TAG, "checkGoogleSignInStatus: ");
        final OptionalPendingResult<GoogleSignInResult> pendingResult =
                Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (pendingResult.isDone()) {
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInHelper.handleSignInResult(this, pendingResult.get(),
                    this, firebaseAuth, coordinatorLayout, drawerLayout);
        }
    }

    /**
     * Signs out once if the force sign out count stored in the preferences is below 1.
     *
     * @return true if signed out, false otherwise
     */
    private boolean forceSignOutIfNeeded() {
        SharedPreferences defaultPreferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String signOutKey = getString(R.string.key_force_sign_out);
        // A missing key reads as 0, so on first run the count is 0 and passes the check below,
        // while every later start reads the stored 1 and skips it.
        int signOutCount = defaultPreferences.getInt(signOutKey, 0);
        Log.d(TAG, "forceSignOut: force count from pref " + signOutCount);
        if (signOutCount < 1) {
            Log.i(TAG, "Forcing SignOut: with count ====> 1");
            // Sign-out, the stored count and the header reset happen together, and returning true
            // makes onStart skip the sign-in status check for this start.
            GoogleSignInHelper.signOut(this, googleApiClient);
            defaultPreferences.edit().putInt(signOutKey, 1).apply();
            // Passing null puts the drawer header into its signed-out look: the sign-in button is
            // shown, the email is hidden, the placeholder avatar is set and item 11 is removed.
            onFirebaseSignedIn(null);
            return true;
        }
        return false;
    }

    /**
     * Compares the language of the current resource configuration with the saved "language"
     * setting. For example, with the configuration on "in" and the setting on "en", the locale is
     * switched to "en" and the four labels are re-read. When the two already match, nothing is
     * done, so repeated onResume calls are cheap.
     */
    private void updateLocaleIfNeeded() {
        // check if locale changed
        String deviceLocale = getBaseContext().getResources().getConfiguration().locale.getLanguage();
        // Falls back to "en" when no language has been saved.
        String settingsLocale = preferences.getString("language", "en");
        if (!settingsLocale.equalsIgnoreCase(deviceLocale)) {
            Log.d(TAG, "Changing locale. From " + deviceLocale + " to " + settingsLocale);
            setAppLocale(this, settingsLocale);
            updateMenuLabels();
        }
    }

    /**
     * The labels got their text when the layout was inflated under the old configuration, so they
     * have to be read again from resources after setAppLocale for the new language to show.
     */
    private void updateMenuLabels() {
        TextView tv = findViewById(R.id.lblMenu1);
        tv.setText(getResources().getString(R.string.menu_busway));
        tv = findViewById(R.id.lblMenu2);
        tv.setText(getResources().getString(R.string.menu_train));
        tv = findViewById(R.id.lblMenu3);
        tv.setText(getResources().getString(R.string.menu_taxi));
        tv = findViewById(R.id.lblMenu4);
        tv.setText(getResources().getString(R.string.menu_bus));
    }

    /**
     * Offers the names from CityUtil in a list dialog. On a pick, it switches the view model's
     * database, saves the choice under "current_city", re-observes the menu and refreshes the
     * subtitle.
     */
    private void showChangeCityDialog() {
        Log.d(TAG, "changeCity: ");
        final String[] cities = CityUtil.getCityNames();
        ListDialog dialog = ListDialog.newInstance(getString(R.string.select_city));
        dialog.setItems(cities);
        dialog.setListener(new ListDialog.ItemListener() {
            @Override
            public void onItemSelected(String city) {
                Log.d(TAG, "Switching city to : " + city);
                Toast.makeText(MainMenu.this, "Switching city to : " +
                        city, Toast.LENGTH_SHORT).show();
                // This must come before observeCurrentCity, so that getMenuItems reads the menu
                // from the new city's database rather than the old one.
                viewModel.changeCity(city);
                preferences.edit().putString("current_city", city).apply();
                observeCurrentCity();
                ActionBar ab = MainMenu.this.getSupportActionBar();
                setupActionBar(ab);
            }
        });
        dialog.show(getFragmentManager(), "Change City Dialog");
    }


    /**
     * The observer is tied to this activity's lifecycle; each menu string emitted by the view
     * model goes to enableMenuButtons. onUpdatesFinished calls it first, once the database files
     * are in place, and each city change calls it again.
     */
    private void observeCurrentCity() {
        Log.d(TAG, "enableMenu: current city " + CityUtil.getCurrentCity(
                getApplicationContext()));
        //noinspection Convert2Lambda
        viewModel.getMenuItems().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                enableMenuButtons(s);
            }
        });
    }


    /**
     * Sets the JVM default locale and rewrites the locale of the given context's resource
     * configuration. Strings read after this, such as those in updateMenuLabels, resolve in the
     * new language.
     */
    public void setAppLocale(Context context, String localeCode) {
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        Log.d(TAG, "Updating Config with the new locale " + localeCode);
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Switches the drawer header between its signed-in look (email, profile picture, sign-out
     * item) and its signed-out look. The sign-out item uses id 11, which is the id
     * onOptionsItemSelected treats as sign-out, so the two values must stay equal.
     */
    @Override
    public void onFirebaseSignedIn(FirebaseUser firebaseUser) {
        if (firebaseUser != null) {
            signInButton.setVisibility(View.GONE);
            emailText.setText(firebaseUser.getEmail());
            emailText.setVisibility(View.VISIBLE);
            ProfileImageLoader.loadProfilePicture(this, firebaseUser, profileImage);
            NavigationMenuHelper.addSignOutItem(getApplicationContext(), navigationView,
                    11, R.drawable.ic_power_settings_new_black_24dp);
        } else {
            signInButton.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.GONE);
            profileImage.setImageResource(R.drawable.ic_person_black_68dp);
            NavigationMenuHelper.removeMenuItem(navigationView, 11);
        }
    }

    @Override
    public void onSignInError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each of these sign-in failure callbacks closes the drawer and shows the message in a
     * snackbar on the coordinator layout with an OK action; the prefix tells which kind of failure
     * was reported.
     */
    @Override
    public void onErrorBody(String message) {
        drawerLayout.closeDrawers();
        SnackbarUtil.showSnackbar(coordinatorLayout, "Response Status Failure: " + message,
                getString(android.R.string.ok));
        Log.e(TAG, message);
    }

    @Override
    public void onRequestFailed(String message) {
        drawerLayout.closeDrawers();
        SnackbarUtil.showSnackbar(coordinatorLayout, "Server Failure: " + message,
                getString(android.R.string.ok));
        Log.e(TAG, message);
    }

    @Override
    public void onStatusError(String message) {
        drawerLayout.closeDrawers();
        SnackbarUtil.showSnackbar(coordinatorLayout, "Response Error: " + message,
                getString(android.R.string.ok));
    }

    @Override
    public void onBodyError(String message) {
        drawerLayout.closeDrawers();
        SnackbarUtil.showSnackbar(coordinatorLayout, "Response Failure: " + message,
                getString(android.R.string.ok));
        Log.e(TAG, message);
    }

    /**
     * showLoading hides the sign-in button while the progress bar shows. hideLoading shows the
     * button again whatever the sign-in state, and only onFirebaseSignedIn hides it for a
     * signed-in user.
     */
    @Override
    public void showLoading() {
        navDrawerProgressBar.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        navDrawerProgressBar.setVisibility(View.GONE);
        signInButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same request code as in startSignInIntent; results for any other request code are left
        // to the superclass.
        final int RC_SIGN_IN = 9001;
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleSignInHelper.handleSignInResult(this, result, this,
                    firebaseAuth, coordinatorLayout, drawerLayout);
        }
    }

    @Override
    public void onBackPressed() {
        // An open left drawer takes the back press and closes; only when it is closed does back
        // leave the activity.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The current city is read on every click, though only the busway and angkot events use
        // it, as the location of the logged event.
        String city = CityUtil.getCurrentCity(getApplicationContext());

        // Each transport button logs an analytics event and then starts its screen. The profile
        // image and the sign-in button come from the drawer header, which registered this same
        // listener.
        switch (view.getId()) {
            case R.id.btnMenuTrain:
                FirebaseEventLogger.logActivityStart(RoomTabbedTrainActivity.class.getSimpleName()
                        , FirebaseEventLogger.EventCategory.TRAIN, firebaseAnalytics);
                intent = new Intent(this, RoomTabbedTrainActivity.class);
                startActivity(intent);
                break;
            case R.id.btnMenuBusway:
                FirebaseEventLogger.logActivityStartWithLocation(city,
                        TabbedBuswayActivity.class.getSimpleName(),
                        FirebaseEventLogger.EventCategory.BUSWAY,
                        firebaseAnalytics);
                Log.d(TAG, "onClick: Starting Room Tabbed Busway  ");
                intent = new Intent(this, RoomTabbedBuswayActivity.class);
                startActivity(intent);
                break;
            case R.id.btnMenuAngkot:
                FirebaseEventLogger.logActivityStartWithLocation(city,
                        TabbedAngkotActivity.class.getSimpleName(),
                        FirebaseEventLogger.EventCategory.ANGKOT,
                        firebaseAnalytics);
                Log.d(TAG, "onClick: Starting tabbed angkot");
                intent = new Intent(this, RoomTabbedAngkotActivity.class);
                startActivity(intent);
                break;
            case R.id.btnMenuTaxi:
                FirebaseEventLogger.logActivityStart(SelectTaxiActivity.class.getSimpleName()
                        , FirebaseEventLogger.EventCategory.TAXI, firebaseAnalytics);
                intent = new Intent(this, SelectTaxiActivity2.class);
                startActivity(intent);
                break;
            case R.id.imgProfile:
                openProfile();
                break;
            case R.id.btnSignIn:
                startSignInIntent(googleApiClient);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the drawer toggle so its indicator follows configuration
        // changes; drawerToggle is assigned only when setupHomeToolbar found an action bar.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // drawerLayout has to be found before setupHomeToolbar, which builds the drawer toggle
        // around it.
        drawerLayout = findViewById(R.id.drawerLayout);

        viewModel = ViewModelProviders.of(MainMenu.this)
                .get(MainMenuViewModel.class);

        buswayButton = (ImageButton) findViewById(R.id.btnMenuBusway);
        trainButton = (ImageButton) findViewById(R.id.btnMenuTrain);
        taxiButton = (ImageButton) findViewById(R.id.btnMenuTaxi);
        angkotButton = (ImageButton) findViewById(R.id.btnMenuAngkot);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cdtLayout);


        setupHomeToolbar();

        // Setup Navigation View
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (navigationView != null) {
            setupNavigationListener(navigationView);
        } else {
            Log.e(TAG, "onCreate: Navigation View is NULL!");
        }
        // progressBar must be assigned before the task below runs, because onPreExecute shows it
        // on the main thread as soon as execute is called.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        firebaseAuth = FirebaseAuth.getInstance();
        setupGoogleSignIn(navigationView);

        // Only these three cities get their prebaked databases checked at start-up; the list is
        // passed to the task as its second parameter.
        String[] cities = new String[]{"Bandung", "Jakarta", "Palembang"};

        // Parameter order matters: runDbUpdates casts the first element to Context and the second
        // to String[].
        new DatabaseUpdateTask().execute(this, cities);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        initAppServices();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Id 11 is the sign-out item added by onFirebaseSignedIn; signing out here goes
            // through GoogleSignInHelper with this activity's API client.
            case 11:
                GoogleSignInHelper.signOut(this, googleApiClient);
                break;
            // Reached from the toolbar's home button, enabled in setupHomeToolbar, and opens the
            // drawer from its start edge.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.actionChangeCity:
                showChangeCityDialog();
                break;
            case R.id.actionVersion:
                DialogFragment versionDialog = VersionDialog.newInstance();
                versionDialog.show(getFragmentManager(), "Version Dialog");
                break;
            case R.id.main_menu_iap2:
                FirebaseEventLogger.logActivityStart(RoomIap5Activity.class.getSimpleName(),
                        FirebaseEventLogger.EventCategory.IAP, firebaseAnalytics);
                intent = new Intent(this, RoomIap5Activity.class);
                startActivity(intent);
                break;
            case R.id.actionSettings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.actionFav:
                FirebaseEventLogger.logActivityStart(RoomFavoriteActivity.class.getSimpleName(),
                        FirebaseEventLogger.EventCategory.NONE, firebaseAnalytics);
                intent = new Intent(this, RoomFavoriteActivity.class);
                startActivity(intent);
                break;

            case R.id.actionNews:
                intent = new Intent(this, AppNewsActivity.class);
                startActivity(intent);
                break;
        }
        // Every branch falls through to the superclass, so the returned value is always whatever
        // the superclass returns for this item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle stays null when setupHomeToolbar found no action bar, so it is checked
        // before the second sync.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        } else {
            Log.e(TAG, "Drawer toggle is NULL!");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking on every resume picks up a language changed in the settings screen when the
        // user comes back here.
        updateLocaleIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A forced sign-out already left the header signed out, so the status check runs only when
        // no sign-out was forced.
        if (!forceSignOutIfNeeded()) {
            checkFirebaseSignInStatus();
        }
    }


    // Installs the prebaked city databases and resets the user database when their versions change
    @SuppressWarnings("WeakerAccess")
    @SuppressLint("StaticFieldLeak")
    private class DatabaseUpdateTask extends AsyncTask<Object, Void, String> {

        /**
         * Uses the stored version 13 as the threshold. On a fresh install the stored value reads
         * 0, so any existing user.db is deleted and 13 is saved; from then on 13 is not below 13
         * and the file is kept. Deleting the file throws away every saved row.
         */
        private void upgradeUserDatabase(Context context) {
            int oldDBVersion = preferences.getInt("USER_PREF_DB_VERSION", 0);
            Log.d("CheckPrebakedDBTask", "Previous User DB Version " + oldDBVersion);
            if (oldDBVersion < 13) {
                Log.d("CheckPrebakedDBTask", "Upgrading user database from version " +
                        oldDBVersion + " to 13" +
                        ", which will destroy all old data");
                File databaseFile = context.getDatabasePath("user.db");
                if (databaseFile.exists()) {
                    databaseFile.delete();
                }
                preferences.edit().putInt("USER_PREF_DB_VERSION", 13).apply();
            }
        }

        /**
         * Deletes and reinstalls a city's prebaked database when the version stored for the city
         * is lower than the app's version for it. The new version is saved only after a successful
         * install.
         */
        private void updatePrebakedDb(Context context, String city) {

            int oldVersion = PreferenceUtil.getIntPreference(preferences, city);
            // For Jakarta, the older "PREF_DB_VERSION" key is also read and the larger of the two
            // values counts. For example, with 3 stored under the city and 5 under the old key,
            // oldVersion becomes 5.
            if ("Jakarta".equals(city)) {
                int jakartaIntOldVersion = preferences.getInt("PREF_DB_VERSION", 0);
                if(jakartaIntOldVersion > oldVersion) {
                    oldVersion = jakartaIntOldVersion;
                }
            }

            // The value from CityUtil.getCityId serves as the app's version for the city: a stored
            // value below it triggers reinstallation, and an equal or higher one leaves the file
            // alone.
            int newVersion = CityUtil.getCityId(city);
            if (oldVersion < newVersion) {
                Log.d("CheckPrebakedDBTask", "Updating prebaked db for city " + city +
                        " from version: " + oldVersion +
                        " to " + newVersion + ", which will destroy all old data");
                String dbFileName = CityUtil.getDbFileName(city);

                // The old file is removed before the installer runs, so the installer writes into
                // a path with no leftover database.
                File databaseFile = context.getDatabasePath(dbFileName);
                if (databaseFile.exists()) {
                    databaseFile.delete();
                }
                PreBakedDbInstaller installer =
                        new PreBakedDbInstaller(context);
                // Jakarta's install file name comes from CityUtil.toDbFileName instead of the
                // getDbFileName name that was used for the deletion above.
                if("Jakarta".equals(city)) {
                    dbFileName = CityUtil.toDbFileName(city);
                    Log.d(TAG, "updatePrebakedDB: Installing room db file for Jakarta: "
                    + dbFileName);
                } else {
                    Log.d(TAG, "updatePrebakedDB: Installing room db file : "
                            + dbFileName);
                }
                // The new version is recorded only once the new file is installed, so a failed
                // or interrupted install is tried again on the next start.
                if (installer.install(dbFileName)) {
                    PreferenceUtil.putIntPreference(preferences, city, newVersion);
                }
            } else {
                Log.d(TAG, "Not updating PrebakedDB: " + city + " local city version: " +
                        oldVersion + " app city version: " + newVersion);
            }
        }

        /**
         * Runs on the background thread. Each listed city is brought up to date one after another,
         * then the user database is checked; the empty string returned carries no information to
         * onPostExecute.
         */
        protected String runDbUpdates(Object... params) {
            Context context = (Context) params[0];
            String[] cities = (String[]) params[1];
            for (String city : cities) {
                updatePrebakedDb(context, city);
            }
            upgradeUserDatabase(context);
            return "";
        }

        /**
         * Runs on the main thread only after all files are in place. The purchase check and the
         * menu observation start here rather than in onCreate, so the menu is read from the newly
         * installed database.
         */
        protected void onUpdatesFinished(String result) {
            progressBar.setVisibility(View.GONE);
            checkPremiumPurchase();
            observeCurrentCity();
        }

        @Override
        protected String doInBackground(Object[] params) {
            return runDbUpdates(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onUpdatesFinished(result);
        }


        @Override
        protected void onPreExecute() {
            // Shown as indeterminate because the task reports no progress; onUpdatesFinished hides
            // it again.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
    }
}
