/*
 * Holds one selectable answer to a survey question along with the state of the user's choice:
 * whether it was answered, when, and any freeform text entered. getResponse decorates the stored
 * text by response type, while every other accessor passes values through unchanged.
 */
package com.belnodor.cyrusmobile.models;

public class Response {
    private String response_id;
    private String question_id;
    private String sort_order;
    private String response;
    private String response_type;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int next_qid;
    private String freeformText;
    /**
     * Starts false; setAnswered and setAnsweredTimestamp are separate calls, so the timestamp is
     * not updated when the flag changes.
     */
    private boolean answered = false;
    private String answeredTimestamp;

    public String getResponse_id() {
        return response_id;
    }

    public void setResponse_id(String response_id) {
        this.response_id = response_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    /**
     * Example: response Yes with type 0 returns "Yes >>", while type 1 or a null type returns Yes.
     * Passing this result back to setResponse would store the arrow in the field.
     */
    public String getResponse() {
        // responses of type "0" are shown with a trailing arrow
        return "0".equals(getResponse_type()) ? response + " >>" : response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse_type() {
        return response_type;
    }

    public void setResponse_type(String response_type) {
        this.response_type = response_type;
    }

    public int getNext_qid() {
        return next_qid;
    }

    public void setNext_qid(int next_qid) {
        this.next_qid = next_qid;
    }


    public String getFreeformText() {
        return freeformText;
    }

    public void setFreeformText(String freeformText) {
        this.freeformText = freeformText;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public String getAnsweredTimestamp() {
        return answeredTimestamp;
    }

    public void setAnsweredTimestamp(String answeredTimestamp) {
        this.answeredTimestamp = answeredTimestamp;
    }
}
