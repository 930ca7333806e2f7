package com.belnodor.cyrusmobile.events;

import android.content.Context;

/**
 * Carries the context whose voter details were asked for.
 */
public class EventRequestVoterDetails {
    Context context;

    public void setContext(Context context) {
        this.context = context;
    }
}
