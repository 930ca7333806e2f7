package com.belnodor.cyrusmobile.adapters;

import android.content.Context;

/**
 * Subclass that fills in the root context, which getView uses to build the step rows.
 */
public final class DirectionsStepAdapter_
    extends DirectionsStepAdapter
{

    private Context context_;

    private DirectionsStepAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call returns a new adapter, not a shared one.
     */
    public static DirectionsStepAdapter_ getInstance_(Context context) {
        return new DirectionsStepAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
