/*
 * One route, made only of the array of legs it takes, read-only.
 */
package com.belnodor.cyrusmobile.models.google;

public class Route {
    private Leg[] legs;

    public Leg[] getLegs() {
        return legs;
    }

}
