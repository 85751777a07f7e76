/*
 * Every method builds its parameter Bundle through params, which always sets "name" and
 * "category", then adds any event-specific values and logs under a fixed event name. logNearBy and
 * logMapDuration use category NONE and logPurchase uses IAP; the others take the category from the
 * caller. Callers pass in their own FirebaseAnalytics instance, and nothing is stored here.
 */
package net.pelnonor.komutta.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Writes the app's analytics events: one event name per kind of use, with the screen or item
 * and the area of the app (EventCategory) as parameters.
 */
public class FirebaseEventLogger {

    /**
     * The constants are sent as text through name(), so renaming a constant changes the logged
     * value, and reports then count it as a different category.
     */
    public enum EventCategory {
        NONE, NEWS, BUSWAY, BUSWAY_FEEDER, BUSWAY_TJDB, BUSWAY_TCARES, TRAIN, ANGKOT, TAXI, IAP
    }

    /**
     * category must not be null, because category.name() would throw a NullPointerException; pass
     * NONE instead.
     */
    private static Bundle params(String name, EventCategory category) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("category", category.name());
        return bundle;
    }

    public static void logActivityStart(String screen, EventCategory category, FirebaseAnalytics analytics) {
        analytics.logEvent("activity_start", params(screen, category));
    }

    /**
     * This logs the same "activity_start" event as logActivityStart with an extra "city"
     * parameter, so both kinds are counted together.
     */
    public static void logActivityStartWithLocation(String city, String screen, EventCategory category,
            FirebaseAnalytics analytics) {
        Bundle bundle = params(screen, category);
        bundle.putString("city", city);
        analytics.logEvent("activity_start", bundle);
    }

    public static void logDialogShown(String dialog, EventCategory category, FirebaseAnalytics analytics) {
        analytics.logEvent("dialog_shown", params(dialog, category));
    }

    public static void logButtonUse(String button, EventCategory category, FirebaseAnalytics analytics) {
        analytics.logEvent("button_use", params(button, category));
    }

    public static void logNearBy(String screen, FirebaseAnalytics analytics) {
        analytics.logEvent("near_by", params(screen, EventCategory.NONE));
    }

    public static void logMapDuration(String screen, long seconds, FirebaseAnalytics analytics) {
        Bundle bundle = params(screen, EventCategory.NONE);
        bundle.putLong("seconds", seconds);
        analytics.logEvent("map_duration", bundle);
    }

    /**
     * The SKU goes into the shared "name" parameter. For example, buying one of a SKU logs
     * "purchase" with name set to that SKU, category IAP and quantity 1.
     */
    public static void logPurchase(String sku, int quantity, FirebaseAnalytics analytics) {
        Bundle bundle = params(sku, EventCategory.IAP);
        bundle.putInt("quantity", quantity);
        analytics.logEvent("purchase", bundle);
    }

    /**
     * The start goes into "name" and the destination into its own parameter.
     */
    public static void logRouteSearch(String start, String destination, EventCategory category,
            FirebaseAnalytics analytics) {
        Bundle bundle = params(start, category);
        bundle.putString("destination", destination);
        analytics.logEvent("route_search", bundle);
    }

    public static void logViewSearchResult(String start, String destination, EventCategory category,
            FirebaseAnalytics analytics) {
        Bundle bundle = params(start, category);
        bundle.putString("destination", destination);
        analytics.logEvent("view_search_result", bundle);
    }

    /**
     * This shares the "view_search_result" event with logViewSearchResult but has no "destination"
     * parameter.
     */
    public static void logViewSearchResultByOrigin(String origin, EventCategory category,
            FirebaseAnalytics analytics) {
        analytics.logEvent("view_search_result", params(origin, category));
    }
}
