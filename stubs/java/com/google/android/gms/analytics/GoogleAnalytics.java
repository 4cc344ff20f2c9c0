/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics
 * (play-services-analytics-impl is not served): one instance per application, making a Tracker
 * for a tracker configuration (an XML resource id; this stand-in reads nothing from it).
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
