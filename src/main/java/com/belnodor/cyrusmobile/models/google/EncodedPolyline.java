/*
 * Holds a route line's points as one encoded string, read and written through a getter and setter.
 */
package com.belnodor.cyrusmobile.models.google;

public class EncodedPolyline {
    String points;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
