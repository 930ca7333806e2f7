/*
 * Response wrapper holding an array of PrecinctVoter records alongside the inherited response
 * status text and level.
 */
package com.belnodor.cyrusmobile.models;

public class PrecinctVoters extends ResponseModel {
    PrecinctVoter[] voter;

    public PrecinctVoter[] getVoter() {
        return voter;
    }

    public void setVoter(PrecinctVoter[] voter) {
        this.voter = voter;
    }
}
