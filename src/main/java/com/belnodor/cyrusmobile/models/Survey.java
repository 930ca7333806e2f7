/*
 * One survey: its id, a survey string and the array of questions it asks, in array order; every
 * field here has both a getter and a setter.
 */
package com.belnodor.cyrusmobile.models;

public class Survey {
    private String survey_id;
    private String survey;
    private Question[] question;

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public String getSurvey() {
        return survey;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public Question[] getQuestion() {
        return question;
    }

    public void setQuestion(Question[] question) {
        this.question = question;
    }

}
