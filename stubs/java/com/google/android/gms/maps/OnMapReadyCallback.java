// Stand-in for Google Maps' ready callback, because Play services needs the Google Play services
// app, which this host lacks.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
