/*
 * Stand-in for the Google Maps Android API (which needs Google Play services, absent here): only the
 * members the app calls. It draws nothing; it keeps what the app puts on the map so it can be checked.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
