/*
 * Process-wide holder for analytics trackers. initialize2 must be called exactly once before
 * getInstance2; a missing or second call throws IllegalStateException. getTracker builds one
 * tracker per Target from R.xml.app_tracker on first use, caches it, and returns the cached
 * tracker after that.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import production.moto.driver.R;

public final class AnalyticsTrackers {

    /**
     * APP is the only target, so the switch in getTracker can reach its default branch only if a
     * target is added.
     */
    public enum Target {
        APP,
    }

    private static AnalyticsTrackers instance;

    public static synchronized void initialize2(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance2() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private final Map<Target, Tracker> trackers = new HashMap<>();
    private final Context context;

    /**
     * Don't instantiate directly - use {@link #getInstance2()} instead.
     */
    private AnalyticsTrackers(Context context) {
        // The application context is kept, so the singleton does not hold whichever context was
        // passed in.
        this.context = context.getApplicationContext();


    }

    public synchronized Tracker getTracker(Target target) {
        // Synchronized, so concurrent first calls cannot build two trackers for the same target.
        if (!trackers.containsKey(target)) {

            switch (target) {
                case APP:
                	Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);

                    trackers.put(target, tracker);
                    break;

                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }



        }
        return trackers.get(target);
    }

}
