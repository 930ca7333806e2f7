/*
 * Extends SurveyActivity to fill its injected fields and wire its views when the activity is
 * created. onCreate makes this activity's own notifier current, sets app, preferences and bus in
 * init_, runs the parent onCreate, puts the previous notifier back, then sets the survey layout.
 * Each setContentView override passes the new content to the notifier, which calls onViewChanged.
 * That finds the question view and both buttons, attaches the click handlers, and only then calls
 * onAfterViews.
 */
package com.belnodor.cyrusmobile.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.views.QuestionView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of SurveyActivity that injects the beans, sets the layout, and binds the question view
 * and the two buttons.
 */
public final class SurveyActivity_
    extends SurveyActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; listeners registered while it is current are the ones
     * called when the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current before init_ ties the registerOnViewChangedListener call
        // there to it; the previous notifier is put back once the parent onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans are assigned before super.onCreate, so the parent's onCreate can already use app,
        // preferences and bus.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after the beans exist, and this call is what triggers
        // onViewChanged through the override below.
        setContentView(R.layout.activity_survey);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CyrusApplication_.getInstance();
        preferences = new CyrusPreferences_(this);
        bus = CyrusEventBus_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id missing from the layout, and these fields would then
        // stay null, since only the click wiring below checks for it.
        qvSurveyQuestion = ((QuestionView) hasViews.findViewById(R.id.qvSurveyQuestion));
        btnPrev = ((Button) hasViews.findViewById(R.id.btnPrev));
        btnNext = ((Button) hasViews.findViewById(R.id.btnNext));
        {
            View view = hasViews.findViewById(R.id.btnPrev);
            // Without the view no listener is attached, so a layout lacking btnPrev simply has no
            // previous action.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SurveyActivity_.this.onClickbtnPrev();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnNext);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SurveyActivity_.this.onClickbtnNext();
                    }
                });
            }
        }
        // Runs after every field and listener above is set, so the parent's after-views code can
        // use them.
        onAfterViews();
    }

}
