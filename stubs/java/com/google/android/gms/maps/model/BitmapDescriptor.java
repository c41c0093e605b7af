// Stand-in for Google Maps' marker image, because Play services needs the Google Play services
// app, which this host lacks. The stand-in map draws nothing, so the image is not kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
