/*
 * Extends VoterDetailView to inflate dialog_voter_detail into itself and bind its seven TextViews.
 * build constructs the view and calls onFinishInflate, which inflates on the first call only and
 * lets the notifier run onViewChanged. The parent's bind methods call setText on those fields, so
 * they depend on this sequence having run.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;

public final class VoterDetailView_
    extends VoterDetailView
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public VoterDetailView_(Context context) {
        super(context);
        init_();
    }

    public static VoterDetailView build(Context context) {
        VoterDetailView_ instance = new VoterDetailView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dialog_voter_detail, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // No beans are injected here, so this only registers the view with its own notifier and
        // then restores the previous current notifier.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Each field is looked up by the id of the same name in the layout just inflated into this
        // view.
        tvGender = ((TextView) hasViews.findViewById(R.id.tvGender));
        tvEmail = ((TextView) hasViews.findViewById(R.id.tvEmail));
        tvDateOfBirth = ((TextView) hasViews.findViewById(R.id.tvDateOfBirth));
        tvMobile = ((TextView) hasViews.findViewById(R.id.tvMobile));
        tvAffiliation = ((TextView) hasViews.findViewById(R.id.tvAffiliation));
        tvFullName = ((TextView) hasViews.findViewById(R.id.tvFullName));
        tvPhone = ((TextView) hasViews.findViewById(R.id.tvPhone));
    }

}
