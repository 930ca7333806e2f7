/*
 * One survey question: its id, its text, a multiple field kept as a string, and the array of
 * possible responses, which has only a getter.
 */
package com.belnodor.cyrusmobile.models;

public class Question {
    private String question_id;
    private String question;
    private String multiple;
    private Response[] response;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getMultiple() {
        return multiple;
    }

    public Response[] getResponse() {
        return response;
    }

}
