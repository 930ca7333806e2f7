/*
 * Builds a PrecinctListAdapter by hand for a given Context: init_ creates preferences from the
 * context, sets the context field, then runs onAfterInject last. rebind repeats the same steps
 * with a new context.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;

import com.belnodor.cyrusmobile.app.CyrusPreferences_;

public final class PrecinctListAdapter_
    extends PrecinctListAdapter
{
    private Context context_;

    private PrecinctListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PrecinctListAdapter_ getInstance_(Context context) {
        return new PrecinctListAdapter_(context);
    }

    private void init_() {
        preferences = new CyrusPreferences_(context_);
        context = context_;
        onAfterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
