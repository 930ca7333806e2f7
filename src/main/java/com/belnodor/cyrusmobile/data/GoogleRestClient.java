/*
 * Declares two Google Directions API lookups that return Routes decoded from JSON by Gson; both
 * fill origin and destination placeholders, and only the walking call adds mode=walking.
 */
package com.belnodor.cyrusmobile.data;

import com.belnodor.cyrusmobile.models.google.Routes;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

@Rest(rootUrl = "https://maps.googleapis.com/maps/api", converters = {GsonHttpMessageConverter.class})
public interface GoogleRestClient extends RestClientErrorHandling {

    @Get("/directions/json?origin={origin}&destination={destination}&mode=walking")
    Routes GetWalkingRoute(String origin, String destination);

    @Get("/directions/json?origin={origin}&destination={destination}")
    Routes GetDrivingRoute(String origin, String destination);

}
