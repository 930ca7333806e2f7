package com.belnodor.cyrusmobile.events;

import android.app.Activity;

/**
 * Walklist is a type parameter, not the models class; the activity that made the choice rides
 * alongside so dialogs can be shown on it.
 */
public class EventSelectWalklist<Walklist> extends CyrusEvent<Walklist> {
    Activity activity;

    @Override
    public Walklist getData() {
        return this.data;
    }

    @Override
    public void setData(Walklist data) {
        this.data = data;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
