/*
 * Stand-in for the Google Maps Android API (which needs Google Play services, absent here): only the
 * members the app calls. It draws nothing; it keeps what the app puts on the map so it can be checked.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
