/*
 * Implements GoogleRestClient with one RestTemplate that has Gson as its only converter and,
 * unlike CyrusRestClient_, no interceptor. Each method maps origin and destination into its
 * template, appends it to rootUrl and returns the decoded Routes body. A NestedRuntimeException is
 * rethrown unless a RestErrorHandler has been set; in that case the handler is told and null is
 * returned.
 */
package com.belnodor.cyrusmobile.data;

import android.content.Context;

import com.belnodor.cyrusmobile.models.google.Routes;

import java.util.HashMap;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class GoogleRestClient_
    implements GoogleRestClient
{
    private RestTemplate restTemplate;
    private RestErrorHandler restErrorHandler;
    private String rootUrl;

    public GoogleRestClient_(Context context) {
        // The system property cyrus.directions.url, when set, replaces the default root;
        // GetWalkingRoute("A", "B") then requests that base followed by
        // /directions/json?origin=A&destination=B&mode=walking.
        rootUrl = System.getProperty("cyrus.directions.url", "https://maps.googleapis.com/maps/api");
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }

    public void setRestErrorHandler(RestErrorHandler arg0) {
        restErrorHandler = arg0;
    }

    /**
     * Leaves out the mode parameter, so the travel mode is whatever the service uses by default.
     */
    public Routes GetDrivingRoute(String origin, String destination) {
        Routes result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("origin", origin);
            hashmap_variables.put("destination", destination);
            result = ((ResponseEntity<Routes>)restTemplate.exchange(rootUrl.concat("/directions/json?origin={origin}&destination={destination}"), HttpMethod.GET, null, Routes.class,  hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    public Routes GetWalkingRoute(String origin, String destination) {
        Routes result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("origin", origin);
            hashmap_variables.put("destination", destination);
            result = ((ResponseEntity<Routes>)restTemplate.exchange(rootUrl.concat("/directions/json?origin={origin}&destination={destination}&mode=walking"), HttpMethod.GET, null, Routes.class,  hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }
}
