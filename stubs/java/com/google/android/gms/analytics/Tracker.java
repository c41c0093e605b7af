// Stand-in for a Google Analytics tracker, because Play services needs the Google Play services
// app, which this host lacks. send() adds the tracker's screen name to the hit ("screenName") and
// hands it to GoogleAnalytics, which records it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private String mScreenName;

    Tracker(GoogleAnalytics analytics) {
        mAnalytics = analytics;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put("screenName", mScreenName);
        }
        mAnalytics.record(hit);
    }
}
