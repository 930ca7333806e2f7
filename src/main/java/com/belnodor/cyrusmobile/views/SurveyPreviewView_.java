/*
 * Prepares a survey preview whose RelativeLayout and ScrollView fields come from
 * dialog_survey_preview. Creating the view registers onViewChanged with its own notifier. The
 * first onFinishInflate then inflates the layout into the view and notifies, which runs the two
 * lookups by id. Before that, rlPreview and svPreview are null.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belnodor.cyrusmobile.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of SurveyPreviewView that inflates dialog_survey_preview and fills the layout and
 * scroll view fields. Create it with build() so svPreview is set before bind.
 */
public final class SurveyPreviewView_
    extends SurveyPreviewView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SurveyPreviewView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view made this way needs no further setup: the constructor has registered the listener,
     * and this call has inflated the layout and filled both fields.
     */
    public static SurveyPreviewView build(Context context) {
        SurveyPreviewView_ instance = new SurveyPreviewView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dialog_survey_preview, this);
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
        // Both casts must match the view types in dialog_survey_preview, or a ClassCastException
        // is thrown.
        rlPreview = ((RelativeLayout) hasViews.findViewById(R.id.rlPreview));
        svPreview = ((ScrollView) hasViews.findViewById(R.id.svPreview));
    }

}
