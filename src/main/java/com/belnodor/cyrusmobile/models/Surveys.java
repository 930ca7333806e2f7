/*
 * Response wrapper holding an array of Survey records beside the inherited response status fields.
 */
package com.belnodor.cyrusmobile.models;

public class Surveys extends ResponseModel {
    private Survey[] survey;

    public Survey[] getSurvey() {
        return survey;
    }

    public void setSurvey(Survey[] survey) {
        this.survey = survey;
    }

}
