/*
 * Supplies the context that CyrusRestErrorHandler's Toast needs and enforces its main-thread rule:
 * a report made on the main thread runs at once, while one from another thread is posted to a
 * main-looper Handler and runs later. getInstance_ builds a new instance on every call.
 */
package com.belnodor.cyrusmobile.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.springframework.core.NestedRuntimeException;

public final class CyrusRestErrorHandler_ extends CyrusRestErrorHandler {
    private Context context_;
    private Handler handler_;

    private CyrusRestErrorHandler_(Context context) {
        handler_ = new Handler(Looper.getMainLooper());
        context_ = context;
        init_();
    }

    public static CyrusRestErrorHandler_ getInstance_(Context context) {
        return new CyrusRestErrorHandler_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * init_ copies context_ into the inherited field; without it, later Toasts would still use the
     * old context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void onRestClientExceptionThrown(final NestedRuntimeException e) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRestClientExceptionThrown(e);
        } else {
            handler_.post(new Runnable() {
                              public void run() {
                                  CyrusRestErrorHandler_.super.onRestClientExceptionThrown(e);
                              }
                          }
            );
        }
    }
}
