// Stand-in for a Google Maps camera move, because Play services needs the Google Play services
// app, which this host lacks. The stand-in map draws nothing, so a move carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
