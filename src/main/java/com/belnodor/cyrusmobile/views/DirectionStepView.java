/*
 * A list row for one route step. bind fills it with the step's instruction, rendered from HTML,
 * and the step's distance text; setSelected swaps the row background to a selector drawable.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.models.google.Step;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_directionstep)
public class DirectionStepView extends RelativeLayout {
    @ViewById
    TextView textView;

    @ViewById
    TextView textView2;

    public DirectionStepView(Context context) {
        super(context);
    }

    public void bind(Step step, int index) {
        // Indices 0 and 1 show no number. From index 2 on, the shown number is index minus one, so
        // index 2 reads "1.  ..." and index 3 reads "2.  ...".
        if(index < 2) {
            textView.setText(Html.fromHtml(step.getHtml_instructions()));
        } else {
            textView.setText((index - 1) + ".  " + Html.fromHtml(step.getHtml_instructions()));
        }

        textView2.setText(step.getDistance().getText());
    }

    public void setSelected() {
        setBackgroundResource(R.drawable.listitem_selector);
    }
}
