package com.belnodor.cyrusmobile.events;

import com.belnodor.cyrusmobile.models.Survey;

/**
 * A finished survey with its answers marked, for a voter (voter true, id a voter id) or a household
 * (voter false, id its addr_hhold).
 */
public class EventSurveyCompleted {
    boolean voter;
    String id;
    Survey survey;

    public boolean isVoter() {
        return voter;
    }

    public void setVoter(boolean voter) {
        this.voter = voter;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }
}
