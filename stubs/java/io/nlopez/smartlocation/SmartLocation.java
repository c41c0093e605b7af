// Stand-in for SmartLocation, because the served library needs Google Play services' location,
// which this host lacks. It reads Android's LocationManager (GPS and network providers), which
// Robolectric's ShadowLocationManager lets a test set.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmartLocation {

    private static final String TAG = "SmartLocation";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** Listeners of one-fix requests still waiting for a fix; stop() cancels them all. */
    private static final List<LocationListener> sPendingFixes = new ArrayList<>();

    private final Context mContext;
    private final boolean mLogging;

    private SmartLocation(Context context, boolean logging) {
        mContext = context.getApplicationContext();
        mLogging = logging;
    }

    public static SmartLocation with(Context context) {
        return new Builder(context).build();
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public static class Builder {

        private final Context mContext;
        private boolean mLogging;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder logging(boolean logging) {
            mLogging = logging;
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(mContext, mLogging);
        }
    }

    public class LocationControl {

        /** The app asks only for one fix, which is what start() gives. */
        public LocationControl oneFix() {
            return this;
        }

        /**
         * The newest last known location of the GPS and network providers, or null when there is
         * none or location access is not granted.
         */
        public Location getLastLocation() {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : PROVIDERS) {
                Location location;
                try {
                    location = manager.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    log("no last location from " + provider + ": " + e);
                    continue;
                }
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }

        /**
         * Answers once: at once with the last known location if there is one, else on the main
         * thread with the first new fix.
         */
        public void start(final OnLocationUpdatedListener listener) {
            Location last = getLastLocation();
            if (last != null) {
                log("one fix from the last known location");
                listener.onLocationUpdated(last);
                return;
            }
            final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            LocationListener locationListener = new LocationListener() {
                private boolean mAnswered;

                @Override
                public void onLocationChanged(Location location) {
                    if (mAnswered) {
                        return;
                    }
                    mAnswered = true;
                    manager.removeUpdates(this);
                    synchronized (sPendingFixes) {
                        sPendingFixes.remove(this);
                    }
                    log("new location " + location);
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : PROVIDERS) {
                try {
                    if (manager.getAllProviders().contains(provider)) {
                        manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    log("no updates from " + provider + ": " + e);
                }
            }
            synchronized (sPendingFixes) {
                sPendingFixes.add(locationListener);
            }
        }

        /** Cancels every request still waiting for a location. */
        public void stop() {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            synchronized (sPendingFixes) {
                for (LocationListener locationListener : sPendingFixes) {
                    manager.removeUpdates(locationListener);
                }
                sPendingFixes.clear();
            }
        }
    }

    private void log(String message) {
        if (mLogging) {
            Log.d(TAG, message);
        }
    }
}
