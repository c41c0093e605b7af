// Stand-in for Google Maps' camera position, because Play services needs the Google Play services
// app, which this host lacks. The stand-in map draws nothing, so the position is not kept.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    private CameraPosition() {
    }

    public static final class Builder {

        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
