/*
 * Wires up HouseholdMemberButtonView. The constructor registers this view for view-change
 * callbacks and sets the event bus. build then inflates the layout, and onViewChanged looks up the
 * three views by id and routes taps on the info icon to clickItVoterInfo. Create instances through
 * build or through layout inflation; a bare constructor leaves the layout uninflated and the view
 * fields null.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.view.View;
import android.widget.IconTextView;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HouseholdMemberButtonView_
    extends HouseholdMemberButtonView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and the views are looked up only once,
     * whether build or the framework calls it first.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HouseholdMemberButtonView_(Context context) {
        super(context);
        init_();
    }

    public static HouseholdMemberButtonView build(Context context) {
        HouseholdMemberButtonView_ instance = new HouseholdMemberButtonView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_household_member_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped for this view's own while registering and then restored.
        // This puts the listener on this instance's notifier and leaves other views with theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = CyrusEventBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        tvVoterBrief = ((TextView) hasViews.findViewById(R.id.tvVoterBrief));
        itVoterInfo = ((IconTextView) hasViews.findViewById(R.id.itVoterInfo));
        itCheckStatus = ((IconTextView) hasViews.findViewById(R.id.itCheckStatus));
        {
            View view = hasViews.findViewById(R.id.itVoterInfo);
            // The click listener is attached only if the inflated layout contains an itVoterInfo
            // view.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HouseholdMemberButtonView_.this.clickItVoterInfo();
                    }

                });
            }
        }
    }

}
