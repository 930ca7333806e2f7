/*
 * Walks the user through a survey one question at a time, using survey, voter and household JSON
 * passed in the intent. The shared index picks the question that QuestionView shows. Next requires
 * an answered response. A response whose next question id is -1 ends the survey: it posts
 * EventSurveyCompleted with the survey, the "voter" flag and the "id" extra, then closes the
 * activity.
 */
package com.belnodor.cyrusmobile.app;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventSurveyCompleted;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.Question;
import com.belnodor.cyrusmobile.models.Response;
import com.belnodor.cyrusmobile.models.Survey;
import com.belnodor.cyrusmobile.models.Voter;
import com.belnodor.cyrusmobile.views.QuestionView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_survey)
public class SurveyActivity 
	extends ActionBarActivity 
{

	@ViewById
	QuestionView qvSurveyQuestion;
	
	@ViewById
	Button btnPrev;
	
	@ViewById
	Button btnNext;
	
	@App
	CyrusApplication app;
	
	@Pref
	CyrusPreferences_ preferences;
	
	@Bean
	CyrusEventBus bus;
	
	Survey survey;
	
	/**
	 * Position in the survey's question array; both buttons change it and rebind the view.
	 */
	int index = 0;
	
	@AfterViews
	void onAfterViews() {
		
		Gson gson = new Gson();
		survey = gson.fromJson(getIntent().getStringExtra("survey"), Survey.class);
		
		// The view gets the position and total count along with the question, which starts at
		// index 0.
		qvSurveyQuestion.bind(index, survey.getQuestion().length, survey.getSurvey(), survey.getQuestion()[index]);
		
		Voter voter = gson.fromJson(getIntent().getStringExtra("voter2"), Voter.class);
		Household hhold = gson.fromJson(getIntent().getStringExtra("hhold"), Household.class);
		
		// The title is the voter's first and last name when a voter was passed, otherwise the
		// household's family name. If neither was passed, the default title stays.
		if (voter != null)
			getSupportActionBar().setTitle(voter.getNamefirst() + " " + voter.getNamelast());
		else if (hhold != null)
			getSupportActionBar().setTitle(hhold.getFamily_name());
	}
	
	@Click(R.id.btnPrev)
	void onClickbtnPrev() {
		if(index > 0) {
			index--;
			qvSurveyQuestion.bind(index, survey.getQuestion().length, survey.getSurvey(), survey.getQuestion()[index]);
		}
		// Prev is hidden whenever the first question is showing. For example, pressing Prev at
		// index 1 goes to 0 and hides it.
		if(index == 0) {
			btnPrev.setVisibility(View.INVISIBLE);
		}
	}
	
	@Click(R.id.btnNext)
	void onClickbtnNext() {
		Question question = survey.getQuestion()[index];
		boolean isAnswered = false;
		Response answered = null;
		// Only the first answered response counts; its next question id decides what happens.
		for(int i = 0; i < question.getResponse().length; i++) {
			if(question.getResponse()[i].isAnswered()) {
				answered = question.getResponse()[i];
				isAnswered = true;
				break;
			}
		}
		if(!isAnswered) {
			Toast.makeText(this, "Please select at least one answer", 
								Toast.LENGTH_SHORT).show();
		} else {
			
			btnPrev.setVisibility(View.VISIBLE); 
			
			// a next question id of -1 marks the end of the survey
			if(answered.getNext_qid() == -1) {
								
				EventSurveyCompleted esc = new EventSurveyCompleted();
				esc.setSurvey(survey);
				esc.setVoter(getIntent().getBooleanExtra("voter", false));
				esc.setId(getIntent().getStringExtra("id"));
				bus.post(esc);
				
				finish();
				
			} else {
				// Any id other than -1 just moves to the next question in array order. On the last
				// question (for example index 2 of 3) the index stays where it is.
				if(index < survey.getQuestion().length-1) {
					index++;
					qvSurveyQuestion.bind(index, survey.getQuestion().length, survey.getSurvey(), survey.getQuestion()[index]);
				}
			}
		}
	}
	
}
