// Stand-in for Google Maps' bounding box, because Play services needs the Google Play services
// app, which this host lacks. The stand-in map draws nothing, so the box keeps no points; like the
// real one, it can't be built from none.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    private LatLngBounds() {
    }

    public static final class Builder {

        private boolean mHasPoint;

        public Builder include(LatLng point) {
            mHasPoint = true;
            return this;
        }

        /**
         * Throws IllegalStateException when no point was included.
         */
        public LatLngBounds build() {
            if (!mHasPoint) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds();
        }
    }
}
