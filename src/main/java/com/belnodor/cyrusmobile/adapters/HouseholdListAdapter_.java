/*
 * Builds a HouseholdListAdapter for a given Context: init_ creates preferences, sets context and
 * then runs onAfterInject, which reads householdId from those preferences. rebind repeats this
 * with a new context, reloading householdId and replacing any value set with setHouseholdId.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;

import com.belnodor.cyrusmobile.app.CyrusPreferences_;

public final class HouseholdListAdapter_
    extends HouseholdListAdapter
{
    private Context context_;

    private HouseholdListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static HouseholdListAdapter_ getInstance_(Context context) {
        return new HouseholdListAdapter_(context);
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
