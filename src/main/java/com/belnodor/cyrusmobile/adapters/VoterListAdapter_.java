package com.belnodor.cyrusmobile.adapters;

import android.content.Context;

/**
 * Subclass that fills in the root context, which getView uses to build the voter buttons.
 */
public final class VoterListAdapter_
    extends VoterListAdapter
{

    private Context context_;

    private VoterListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call returns a new adapter, not a shared one.
     */
    public static VoterListAdapter_ getInstance_(Context context) {
        return new VoterListAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
