/*
 * Builds a read-only preview of every survey in a dialog. bind turns each survey, question and
 * response into nested vertical LinearLayouts of TextViews and places them in the scroll view, and
 * show wraps this view in a cancelable Dialog. bind dereferences svPreview, so that view must
 * already be injected, and show displays whatever bind has added.
 */
package com.belnodor.cyrusmobile.views;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.models.Question;
import com.belnodor.cyrusmobile.models.Survey;
import com.belnodor.cyrusmobile.models.Surveys;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dialog_survey_preview)
public class SurveyPreviewView extends RelativeLayout {

    @ViewById
    RelativeLayout rlPreview;

    @ViewById
    ScrollView svPreview;

    Surveys surveys;
    List<String> questionList;

    Dialog dialog;

    public SurveyPreviewView(Context context) {
        super(context);
    }

    public void bind(Surveys surveys) {

        this.surveys = surveys;

        questionList = new ArrayList<String>();

        // One params object is shared by every nested layout created below, each taking the full
        // parent width and wrapping its content height.
        RelativeLayout.LayoutParams LLParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout llSurveys = new LinearLayout(getContext());
        llSurveys.setOrientation(LinearLayout.VERTICAL);
        llSurveys.setLayoutParams(LLParams);

        for (int i = 0; i < surveys.getSurvey().length; i++) {
            Survey s = surveys.getSurvey()[i];

            // start
            TextView tvStart = new TextView (getContext());
            tvStart.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Large);
            // The survey name is wrapped in bold and underline tags and rendered through
            // Html.fromHtml, so any markup in the name is interpreted as well.
            String start = "<b><u>" + s.getSurvey() + "</u></b>";
            tvStart.setText(Html.fromHtml(start));
            llSurveys.addView(tvStart);

            // questions
            LinearLayout llQuestions = new LinearLayout(getContext());
            llQuestions.setOrientation(LinearLayout.VERTICAL);
            llQuestions.setLayoutParams(LLParams);

            for (int j = 0; j < s.getQuestion().length; j++) {
                Question q = s.getQuestion()[j];

                String questionName = q.getQuestion();
                TextView tvQuestion = new TextView(getContext());
                tvQuestion.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Medium);
                // Questions are numbered from 1 within each survey, so the second reads "Q2) "
                // plus its text, and numbering restarts with the next survey.
                tvQuestion.setText("Q" + (j + 1) + ") " + questionName);
                llQuestions.addView(tvQuestion);

                // answers
                LinearLayout llAnswers = new LinearLayout(getContext());
                llAnswers.setOrientation(LinearLayout.VERTICAL);
                llAnswers.setLayoutParams(LLParams);


                for (int k = 0; k < q.getResponse().length; k++) {
                    String answerName = q.getResponse()[k].getResponse();
                    TextView tvAnswer = new TextView(getContext());
                    tvAnswer.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
                    // Two tabs indent each answer under its question, and answers are also
                    // numbered from 1, so the first reads "\t\t1) " plus its text.
                    tvAnswer.setText("\t\t" + (k + 1) + ") " + answerName);
                    llAnswers.addView(tvAnswer);
                }

                llQuestions.addView(llAnswers);

            }

            llSurveys.addView(llQuestions);

            // end
            TextView tvEnd = new TextView(getContext());
            tvEnd.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Large);
            // A newline in large text leaves a gap before the next survey's heading.
            tvEnd.setText("\n");
            llSurveys.addView(tvEnd);

        }
        // A ScrollView holds a single direct child, so all surveys are gathered under llSurveys
        // and added at once, which limits bind to one call per instance.
        svPreview.addView(llSurveys);

    }

    public void show() {

        dialog = new Dialog(getContext());
        dialog.setTitle("Preview Surveys");
        // This view becomes the dialog's content, so it must not already have a parent.
        dialog.setContentView(this);
        dialog.setCancelable(true);
        dialog.show();
    }

}
