/*
 * Top of the directions data: an array of Route, each holding legs, which in turn hold steps.
 */
package com.belnodor.cyrusmobile.models.google;

public class Routes {
    private Route[] routes;

    public Route[] getRoutes() {
        return routes;
    }

}
