/*
 * Data holder for one survey answer tied to a single voter: the voter, survey, question and chosen
 * response ids, optional open text and a timestamp, all as strings the caller sets.
 */
package com.belnodor.cyrusmobile.models.RequestModels;

public class VoterSurveyResponse {
    private String voter_id;
    private String survey_id;
    private String question_id;
    private String response_id;
    private String open_response;
    private String time_stamp;
    /**
     * Fixed to voter for every instance and has no setter, marking the record as a voter answer,
     * where HouseholdSurveyResponse uses hhold.
     */
    private final String post_type = "voter";

    /**
     * Always returns voter, since the field is final and set at its declaration.
     */
    public String getPost_type() {
        return post_type;
    }

    public String getVoter_id() {
        return voter_id;
    }

    public void setVoter_id(String voter_id) {
        this.voter_id = voter_id;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getResponse_id() {
        return response_id;
    }

    public void setResponse_id(String response_id) {
        this.response_id = response_id;
    }

    public String getOpen_response() {
        return open_response;
    }

    public void setOpen_response(String open_response) {
        this.open_response = open_response;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }
}
