/*
 * Logs each outgoing HTTP request and its response status to the debug log under CYRUS_HTTP, then
 * returns the response unchanged.
 */
package com.belnodor.cyrusmobile.data;

import android.util.Log;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import java.io.IOException;

/**
 * Logs each request's method and URI, with the password's value hidden, and the status of its
 * answer.
 */
public class HTTPLoggingInterceptor implements ClientHttpRequestInterceptor {
    public static final String TAG = "CYRUS_HTTP";

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // The regex replaces everything after password= up to the next & or the end, so
        // ?user=a&password=x1&z=2 is logged as ?user=a&password=***&z=2.
        Log.d(TAG, request.getMethod() + " "
                + request.getURI().toString().replaceAll("password=[^&]*", "password=***"));
        // The request line is logged before this call, so a failing execute still leaves its
        // method and URI in the log.
        ClientHttpResponse response = execution.execute(request, body);
        Log.d(TAG, "-> " + response.getStatusCode());
        return response;
    }
}
