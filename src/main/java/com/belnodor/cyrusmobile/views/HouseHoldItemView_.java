/*
 * Turns a HouseHoldItemView into a ready household row in two steps that must happen in order. The
 * constructor registers onViewChanged with a notifier owned by this instance, and only afterwards
 * does the first onFinishInflate inflate item_household and notify. That notification fills three
 * TextViews and the icon ImageView by id. A view made with the plain constructor and never
 * finished keeps all four fields null.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HouseHoldItemView that inflates item_household and fills its text and icon fields.
 * Create it with build() so the fields are set before bind.
 */
public final class HouseHoldItemView_
    extends HouseHoldItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HouseHoldItemView_(Context context) {
        super(context);
        init_();
    }

    public static HouseHoldItemView build(Context context) {
        HouseHoldItemView_ instance = new HouseHoldItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and lookup happen once per instance; later calls just pass through to super.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_household, this);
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
        tvHouseHoldName = ((TextView) hasViews.findViewById(R.id.tvHouseHoldName));
        tvHouseholdAddress = ((TextView) hasViews.findViewById(R.id.tvHouseholdAddress));
        tvHouseholdNote = ((TextView) hasViews.findViewById(R.id.tvHouseholdNote));
        // The only ImageView here, so a different view type under this id fails the cast.
        ivHouseholdIcon = ((ImageView) hasViews.findViewById(R.id.ivHouseholdIcon));
    }

}
