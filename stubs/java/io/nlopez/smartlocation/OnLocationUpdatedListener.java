// Stand-in for SmartLocation's location listener, because the served library needs Google Play
// services' location, which this host lacks.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
