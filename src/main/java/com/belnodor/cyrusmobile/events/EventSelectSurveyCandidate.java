package com.belnodor.cyrusmobile.events;

/**
 * Asks for a survey of one voter (voter true, id a voter id) or of a whole household (voter false,
 * id its addr_hhold).
 */
public class EventSelectSurveyCandidate {
    boolean voter;
    String id;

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
}
