/*
 * Data holder for one survey answer tied to a household: the household, survey, question and
 * chosen response ids, optional open text and a timestamp, all as strings the caller sets.
 */
package com.belnodor.cyrusmobile.models.RequestModels;

public class HouseholdSurveyResponse {
    private String addr_hhold;
    private String survey_id;
    private String question_id;
    private String response_id;
    private String open_response;
    /**
     * time_stamp is a plain String; no format is checked or produced here.
     */
    private String time_stamp;
    /**
     * Fixed to hhold for every instance and has no setter, which marks the record as a household
     * answer, where VoterSurveyResponse uses voter.
     */
    private final String post_type = "hhold";

    public String getAddr_hhold() {
        return addr_hhold;
    }

    public void setAddr_hhold(String addr_hhold) {
        this.addr_hhold = addr_hhold;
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
