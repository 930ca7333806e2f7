/*
 * Extends QuestionView to inflate item_question into itself, inject the ResponseAdapter and bind
 * the survey, question and response views. Either build overload constructs the view and forces
 * onFinishInflate, which inflates on the first call only and then lets the notifier registered in
 * init_ run onViewChanged. The parent's bind dereferences those fields, so it should be called
 * only after this sequence has finished.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodor.cyrusmobile.adapters.ResponseAdapter_;
import com.belnodor.cyrusmobile.android.R;

public final class QuestionView_
    extends QuestionView
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so repeated calls skip inflating and rebinding, while
     * super.onFinishInflate still runs each time.
     */
    private boolean alreadyInflated_ = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public QuestionView_(Context context) {
        super(context);
        init_();
    }

    public QuestionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static QuestionView build(Context context, AttributeSet attrs) {
        QuestionView_ instance = new QuestionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static QuestionView build(Context context) {
        QuestionView_ instance = new QuestionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_question, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped for this view's own while it registers as listener and
        // gets its adapter, then restored so the registration does not land on another view's
        // notifier.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = ResponseAdapter_.getInstance_(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        tvSurvey = ((TextView) hasViews.findViewById(R.id.tvSurvey));
        tvQuestion = ((TextView) hasViews.findViewById(R.id.tvQuestion));
        lvResponses = ((ListView) hasViews.findViewById(R.id.lvResponses));
    }

}
