/*
 * A latitude and longitude pair as doubles, read-only here and 0.0 until filled in.
 */
package com.belnodor.cyrusmobile.models.google;

public class GenericLocation {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

}
