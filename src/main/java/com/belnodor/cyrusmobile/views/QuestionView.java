/*
 * Shows one survey question as a list item: the survey name in bold, a numbered question heading,
 * and the question's responses in a list backed by the injected ResponseAdapter.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belnodor.cyrusmobile.adapters.ResponseAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.models.Question;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_question)
public class QuestionView extends RelativeLayout {

    @ViewById
    TextView tvSurvey;

    @ViewById
    TextView tvQuestion;

    @ViewById
    ListView lvResponses;

    @Bean
    ResponseAdapter adapter;

    private Question question;
    private List<ToggleButton> buttons;

    public QuestionView(Context context) {
        super(context);

    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * questionPosition is zero-based but shown one-based, so position 2 of 5 gives the heading "Q
     * 3/5: " followed by the question text. The views and adapter must be injected before this
     * runs, since all four are dereferenced.
     */
    public void bind(int questionPosition, int questionsSize, String surveyName, Question question) {

        this.question = question;
        tvSurvey.setText(surveyName);
        tvSurvey.setTypeface(null, Typeface.BOLD);
        tvQuestion.setText("Q " + (questionPosition + 1) + "/" + (questionsSize) + ": " + question.getQuestion());

        adapter.setQuestion(question);

        lvResponses.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
