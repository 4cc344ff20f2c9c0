/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker
 * (play-services-analytics-impl is not served): a tracker made by GoogleAnalytics.newTracker.
 * The code sends nothing through it, so it has no members.
 */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }
}
