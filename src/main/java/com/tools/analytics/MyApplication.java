/*
 * Application subclass, built on SugarApp, that sets up the analytics singleton at startup. It
 * offers helpers that send event hits through the APP tracker. getInstance returns the object
 * stored in onCreate, so it is null until onCreate has run. The tracking helpers rely on
 * AnalyticsTrackers.initialize having run there.
 */
package com.tools.analytics;

import com.orm.SugarApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends SugarApp {

    public static final String TAG = MyApplication.class.getSimpleName();

    private static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * Sends an event with only a category and an action; trackEventWithLabel does the same and
     * also sets a label.
     */
    public void trackEvent(String category, String action) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public void trackEventWithLabel(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public synchronized Tracker getTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first so SugarApp finishes its own setup before the analytics code
        // below.
        super.onCreate();

        instance = this;

        // Initialize the analytics trackers so they can be used anywhere in the
        // app.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        // Requesting the APP tracker here creates it at startup instead of on the first tracked
        // event.
        analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);

    }

}
