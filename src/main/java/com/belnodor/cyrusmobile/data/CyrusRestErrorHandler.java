/*
 * Reports REST failures to the user by writing the exception's localized message to the error log
 * under TAG and showing the same text in a long Toast built from the root context; @UiThread with
 * REUSE keeps the Toast on the main thread.
 */
package com.belnodor.cyrusmobile.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

@EBean
public class CyrusRestErrorHandler implements RestErrorHandler {

    public static final String TAG = "CYRUS_RESTERROR";

    @RootContext
    Context context;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        Log.e(TAG, e.getLocalizedMessage());
        Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }
}
