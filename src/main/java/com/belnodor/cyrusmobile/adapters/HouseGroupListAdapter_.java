/*
 * Builds a HouseGroupListAdapter by hand for a given Context: init_ creates preferences from the
 * context, sets the context field, then calls onAfterInject, which must come last because it reads
 * preferences. rebind repeats this with a new context, reloading walklistId and replacing any
 * value set with setWalklistId.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;

import com.belnodor.cyrusmobile.app.CyrusPreferences_;

public final class HouseGroupListAdapter_
    extends HouseGroupListAdapter
{
    private Context context_;

    private HouseGroupListAdapter_(Context context)
    {
        context_ = context;
        init_();
    }

    public static HouseGroupListAdapter_ getInstance_(Context context)
    {
        return new HouseGroupListAdapter_(context);
    }

    private void init_()
    {
        preferences = new CyrusPreferences_(context_);
        context = context_;
        onAfterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
