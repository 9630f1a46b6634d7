/*
 * Keeps one process-wide registry of Google Analytics trackers, one per Target, each created on
 * first use from the app_tracker XML. initialize must run exactly once before getInstance is
 * called; MyApplication does this in onCreate. The static methods synchronize on the class, and
 * getTracker synchronizes on the instance.
 */
package com.tools.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tools.wa.R;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    public enum Target {
        APP,
    }

    private static AnalyticsTrackers instance;

    /**
     * A second call throws IllegalStateException rather than replacing the existing registry and
     * its trackers.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();
    private final Context appContext;

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity
        // that was passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Creates the tracker on the first request for a target and returns the cached one after that.
     * The default branch throws for any Target added to the enum without a matching case.
     */
    public synchronized Tracker getTracker(Target trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext);
            Tracker tracker;
            switch (trackerId) {
                case APP:
                    tracker = analytics.newTracker(R.xml.app_tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + trackerId);
            }

            trackers.put(trackerId, tracker);

        }
        return trackers.get(trackerId);
    }
}
