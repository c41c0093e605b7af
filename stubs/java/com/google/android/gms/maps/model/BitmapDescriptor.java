// Stand-in for Google Maps' marker image, because Play services needs the Google Play services
// app, which this host lacks. It holds either a bitmap or a drawable resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
