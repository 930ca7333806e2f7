/*
 * Makes a house group row ready for binding. Construction hooks onViewChanged to this view's own
 * notifier, and the first onFinishInflate inflates item_housegroup into the view and fires that
 * notifier. The callback then fills the five TextView fields by id, and until that happens each of
 * them is null.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HouseGroupItemView that inflates item_housegroup and fills its text fields.
 * Create it with build() so the fields are set before bind.
 */
public final class HouseGroupItemView_
    extends HouseGroupItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HouseGroupItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * build runs onFinishInflate by hand because a view made in code never gets the call that
     * inflation from XML would give it.
     */
    public static HouseGroupItemView build(Context context) {
        HouseGroupItemView_ instance = new HouseGroupItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_housegroup, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout's view with that id is a TextView; any other type throws a
        // ClassCastException here.
        tvHouseGroupName = ((TextView) hasViews.findViewById(R.id.tvHouseGroupName));
        tvTotalVoter = ((TextView) hasViews.findViewById(R.id.tvTotalVoter));
        tvTotalHousehold = ((TextView) hasViews.findViewById(R.id.tvTotalHousehold));
        tvTotalDistance = ((TextView) hasViews.findViewById(R.id.tvTotalDistance));
        tvAvgWalkingDistance = ((TextView) hasViews.findViewById(R.id.tvAvgWalkingDistance));
    }

}
