/*
 * Produces a disposition row whose only field, tvDispositionName, is looked up once
 * item_disposition has been inflated into the view itself. The constructor registers onViewChanged
 * with a notifier owned by this instance, and the first onFinishInflate inflates the layout and
 * fires it.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DispositionItemView that inflates item_disposition and fills the name field.
 * Create it with build() so the field is set before bind.
 */
public final class DispositionItemView_
    extends DispositionItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DispositionItemView_(Context context) {
        super(context);
        init_();
    }

    public static DispositionItemView build(Context context) {
        DispositionItemView_ instance = new DispositionItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a repeated onFinishInflate, such as one after build() has already run it,
        // from inflating the layout again and duplicating the children; super still runs every
        // time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_disposition, this);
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
        // findViewById returns null when the layout lacks this id, leaving the field null.
        tvDispositionName = ((TextView) hasViews.findViewById(R.id.tvDispositionName));
    }

}
