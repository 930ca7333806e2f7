package com.belnodor.cyrusmobile.adapters;

import android.content.Context;

/**
 * Subclass that fills in the root context, which getView uses to build the disposition rows.
 */
public final class DispositionsAdapter_
    extends DispositionsAdapter
{

    private Context context_;

    private DispositionsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call returns a new adapter, not a shared one.
     */
    public static DispositionsAdapter_ getInstance_(Context context) {
        return new DispositionsAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
