// Stand-in for Google Analytics, because Play services needs the Google Play services app, which
// this host lacks. Nothing leaves the device: hits sent by its trackers are recorded in memory for
// tests to read (getHits), except in dry run, where hits are dropped as the name says.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final List<Map<String, String>> mHits = new ArrayList<>();
    private boolean mDryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    /**
     * The given XML resource configures where a real tracker sends; nothing is sent here, so the
     * stand-in doesn't read it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    synchronized void record(Map<String, String> hit) {
        if (!mDryRun) {
            mHits.add(Collections.unmodifiableMap(hit));
        }
    }

    /** Every hit sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
