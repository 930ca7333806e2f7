/*
 * Builds a direction step row by hooking onViewChanged to this view's own notifier in the
 * constructor, then inflating item_directionstep into the view itself on the first
 * onFinishInflate. Inflation fires that notifier, whose callback looks up textView and textView2
 * by id, so both fields stay null until the first onFinishInflate has run.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DirectionStepView that inflates item_directionstep and fills the two text fields.
 * Create it with build() so the fields are set before bind.
 */
public final class DirectionStepView_
    extends DirectionStepView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    /**
     * Each instance has its own notifier, so the lookup callback runs only for this view's own
     * inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DirectionStepView_(Context context) {
        super(context);
        init_();
    }

    public static DirectionStepView build(Context context) {
        DirectionStepView_ instance = new DirectionStepView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_directionstep, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The shared current notifier is swapped in only for the registration and put back right
        // away, leaving any enclosing view's notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textView = ((TextView) hasViews.findViewById(R.id.textView));
        textView2 = ((TextView) hasViews.findViewById(R.id.textView2));
    }

}
