// Stand-in for Google Analytics' Tracker: logs each hit it is sent instead of uploading it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", name + " " + hit);
    }
}
