// Stand-in for Google Play services' connection result codes, because Play services needs the
// Google Play services app, which this host lacks.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
