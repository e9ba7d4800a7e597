/*
 * Sends Google Analytics screen views whose names are a fixed "/android" prefix followed by a path
 * constant, optionally filled in with an id and a name. initTracker must run before any trackPage
 * call, because both trackPage overloads use the static TRACKER without a null check. initTracker
 * builds the tracker once from the analytics XML resource and keeps it in that static field.
 * trackFirstLaunch uses a private preferences flag to report the first-launch screen on the first
 * call, and the plain launch screen on every later call.
 */
package fr.cg64.nature64.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fr.cg64.nature64.R;

public class TrackingUtils {

    public static Tracker TRACKER;

    private static final String PREFS = "tracking";
    private static final String ACTION_FIRST_LAUNCH = "first_launch";
    private static final String PREFIX = "/android";
    public static final String FIRST_LAUNCH = "/first_launch";
    public static final String LAUNCH = "/launch";
    public static final String WHEEL = "/wheel";
    public static final String TUTORIAL = "/tutorial";
    public static final String CREDITS = "/credit";

    public static final String ENS_LIST = "/home/ens";
    /**
     * Detail paths take positional arguments: %1$s is the id and %2$s the name passed to
     * trackPage, so id "12" and name "Foo" give the screen "/android/home/ens/12-Foo".
     */
    public static final String ENS_DETAIL = "/home/ens/%1$s-%2$s";
    public static final String ENS_FAVORITE = "/home/ens/favorite/%1$s-%2$s";
    public static final String ENS_ITINERARY = "/home/ens/itinerary/%1$s-%2$s";

    public static final String POI_DETAIL = "/home/ens/poi/%1$s-%2$s";

    public static final String AGENDA_LIST = "/home/agenda";
    public static final String AGENDA_DETAIL = "/home/agenda/%1$s-%2$s";

    public static final String MAP = "/home/map";

    public static final String SHARE = "/share";

    public static void trackPage(String page) {
        TRACKER.setScreenName(PREFIX + page);
        TRACKER.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackPage(String page, String id, String name) {
        TRACKER.setScreenName(PREFIX + String.format(page, id, name));
        TRACKER.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackFirstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so an absent key counts as a first launch.
        boolean firstLaunch = prefs.getBoolean(ACTION_FIRST_LAUNCH, true);
        if(firstLaunch) {
            trackPage(FIRST_LAUNCH);
            // Store in prefs for next time
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ACTION_FIRST_LAUNCH, false);
            // apply writes to disk in the background but updates the in-memory value at once, so a
            // second call in the same process already reads false and tracks LAUNCH.
            editor.apply();
        } else {
            trackPage(LAUNCH);
        }
    }

    public static void initTracker(Context context) {
        // The null check makes repeated calls harmless and keeps the first tracker that was
        // created.
        if(TRACKER == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            TRACKER = analytics.newTracker(R.xml.analytics);
        }
    }

}
