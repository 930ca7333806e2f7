/*
 * Builds a PrecinctVoterListAdapter by hand for a given Context: init_ creates preferences from
 * the context, sets the context field, then runs onAfterInject last. rebind repeats these steps
 * with a new context, leaving the voter lists as they were.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;

import com.belnodor.cyrusmobile.app.CyrusPreferences_;

public final class PrecinctVoterListAdapter_
    extends PrecinctVoterListAdapter
{
    private Context context_;

    private PrecinctVoterListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PrecinctVoterListAdapter_ getInstance_(Context context) {
        return new PrecinctVoterListAdapter_(context);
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
