package com.belnodor.cyrusmobile.events;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton bean: the first call builds the one bus with the application context, and every later
 * call returns that same bus, so all posters and subscribers share it.
 */
public final class CyrusEventBus_
    extends CyrusEventBus
{

    private Context context_;
    private static CyrusEventBus_ instance_;

    private CyrusEventBus_(Context context) {
        context_ = context;
    }

    /**
     * The context passed in is used only on the first call, and only for its application
     * context, so the shared bus never holds on to an activity.
     */
    public static CyrusEventBus_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current while the singleton is built, so it is not tied to whichever
            // view happened to ask for it first.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CyrusEventBus_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
