// Stand-in for a Google Maps marker, because Play services needs the Google Play services app,
// which this host lacks. It keeps what its options set, but no icon, since nothing is drawn;
// getPosition returns the very LatLng it was given.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** Nothing is drawn, so the icon changes nothing. */
    public void setIcon(BitmapDescriptor icon) {
    }
}
