// Stand-in for a Google Maps camera move, because Play services needs the Google Play services
// app, which this host lacks. It holds either a camera position or bounds to fit with a padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition mCameraPosition;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(CameraPosition cameraPosition, LatLngBounds bounds, int padding) {
        mCameraPosition = cameraPosition;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The position moved to, or null for a move that fits bounds. */
    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** The bounds fitted, or null for a move to a position. */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    public int getPadding() {
        return mPadding;
    }
}
