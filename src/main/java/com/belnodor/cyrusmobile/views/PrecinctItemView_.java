/*
 * Produces a precinct row whose five TextViews are found by id after item_precinct is inflated
 * into the view. The constructor ties onViewChanged to a notifier belonging to this instance.
 * build() then calls onFinishInflate, which inflates once and fires the notifier, so the lookups
 * run against the new children.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PrecinctItemView that inflates item_precinct and fills its text fields.
 * Create it with build() so the fields are set before bind.
 */
public final class PrecinctItemView_
    extends PrecinctItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating item_precinct twice into the same view if onFinishInflate is called
     * again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PrecinctItemView_(Context context) {
        super(context);
        init_();
    }

    public static PrecinctItemView build(Context context) {
        PrecinctItemView_ instance = new PrecinctItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_precinct, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restoring the previous notifier keeps later registrations elsewhere from landing on this
        // view's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These five fields stay null until the first onFinishInflate triggers this callback, so
        // binding must come after build().
        tvPrecinctDescription = ((TextView) hasViews.findViewById(R.id.tvPrecinctDescription));
        tvVoterCount = ((TextView) hasViews.findViewById(R.id.tvVoterCount));
        tvVoteTally = ((TextView) hasViews.findViewById(R.id.tvVoteTally));
        tvPrecinctDistance = ((TextView) hasViews.findViewById(R.id.tvPrecinctDistance));
        tvDriveTime = ((TextView) hasViews.findViewById(R.id.tvDriveTime));
    }

}
