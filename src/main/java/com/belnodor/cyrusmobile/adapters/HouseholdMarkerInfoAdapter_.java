package com.belnodor.cyrusmobile.adapters;

import android.content.Context;

/**
 * Subclass that fills in the root context, which getInfoContents uses to build the info window.
 */
public final class HouseholdMarkerInfoAdapter_
    extends HouseholdMarkerInfoAdapter
{

    private Context context_;

    private HouseholdMarkerInfoAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call returns a new adapter, not a shared one.
     */
    public static HouseholdMarkerInfoAdapter_ getInstance_(Context context) {
        return new HouseholdMarkerInfoAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
