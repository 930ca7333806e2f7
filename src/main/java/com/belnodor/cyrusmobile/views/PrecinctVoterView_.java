/*
 * Extends PrecinctVoterView to inflate the item_precinct_voter layout into itself, inject the
 * preferences, application, adapter and REST client, look up its child views and wire two click
 * handlers. A view made in code goes through build, whose onFinishInflate call inflates once and
 * then has the notifier run onViewChanged. showToastError and notifyAdapter are re-posted to the
 * main thread, and doSetStatus runs the parent logic on BackgroundExecutor, so each can be called
 * from any thread.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.IconTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodor.cyrusmobile.adapters.PrecinctVoterListAdapter_;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.app.CyrusApplication_;
import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.models.ResponseModel;

import org.androidannotations.api.BackgroundExecutor;

public final class PrecinctVoterView_
    extends PrecinctVoterView
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so later calls, from build or from the framework, neither
     * inflate again nor rebind the views.
     */
    private boolean alreadyInflated_ = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public PrecinctVoterView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view constructed in code never gets onFinishInflate from the framework, so it is called
     * here before the view is returned as the parent type.
     */
    public static PrecinctVoterView build(Context context) {
        PrecinctVoterView_ instance = new PrecinctVoterView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_precinct_voter, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier becomes the current one only while it registers as listener, then
        // the previous one is restored so the registration goes to this view alone.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences = new CyrusPreferences_(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CyrusApplication_.getInstance();
        adapter = PrecinctVoterListAdapter_.getInstance_(getContext());
        restClient = new CyrusRestClient_(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // A lookup yields null if the layout lacks that id, so listeners are attached only to
        // views that exist.
        rlVoterDetails = ((RelativeLayout) hasViews.findViewById(R.id.rlVoterDetails));
        tvFirstLast = ((TextView) hasViews.findViewById(R.id.tvFirstLast));
        itVoterInfo = ((IconTextView) hasViews.findViewById(R.id.itVoterInfo));
        tvAge = ((TextView) hasViews.findViewById(R.id.tvAge));
        itCheckStatus = ((IconTextView) hasViews.findViewById(R.id.itCheckStatus));
        tvSex = ((TextView) hasViews.findViewById(R.id.tvSex));
        tvParty = ((TextView) hasViews.findViewById(R.id.tvParty));
        if (itVoterInfo!= null) {
            itVoterInfo.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrecinctVoterView_.this.voterInfoClicked();
                }

            }
            );
        }
        if (rlVoterDetails!= null) {
            rlVoterDetails.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrecinctVoterView_.this.voterDetailsClicked();
                }

            }
            );
        }
    }

    @Override
    public void showToastError(final ResponseModel responseModel) {
        // The parent call runs later on the UI thread, after this method has returned, and
        // notifyAdapter below defers its parent call the same way.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PrecinctVoterView_.super.showToastError(responseModel);
            }

        }
        );
    }

    @Override
    public void notifyAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PrecinctVoterView_.super.notifyAdapter();
            }

        }
        );
    }

    @Override
    public void doSetStatus(final String responseJSON) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Any throwable from the parent is handed to the default uncaught exception
                // handler rather than left inside the executor.
                try {
                    PrecinctVoterView_.super.doSetStatus(responseJSON);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
