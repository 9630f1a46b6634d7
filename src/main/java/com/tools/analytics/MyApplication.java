package com.tools.analytics;

import com.c.b_2;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;

public class MyApplication extends b_2 {

    public static final String TAG = MyApplication.class.getSimpleName();

    private static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action) {
        getTracker().a(new d.a_2().a(category).b(action).a());
    }

    public void trackEventWithLabel(String category, String action, String label) {
        getTracker().a(new d.a_2().a(category).b(action).c(label).a());
    }

    public synchronized g getTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Initialize the analytics trackers so they can be used anywhere in the
        // app.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);

    }

}
