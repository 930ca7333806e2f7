/*
 * Stand-in for the Google Maps Android API (which needs Google Play services, absent here): only the
 * members the app calls. It draws nothing; it keeps what the app puts on the map so it can be checked.
 */
package com.google.android.gms.maps.model;

/** A marker icon: a resource id, or a hue for the default marker (resource id 0). */
public final class BitmapDescriptor {
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
