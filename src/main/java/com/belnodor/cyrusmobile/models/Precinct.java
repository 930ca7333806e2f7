/*
 * Plain data holder for one precinct: an identifier, a description, distance and time values, and
 * voter and vote counts, each read and written through a matching getter and setter.
 */
package com.belnodor.cyrusmobile.models;

public class Precinct {
    String precinct;
    String description;
    String distance;
    String time;
    /**
     * Count-like values such as voter_total and vote_tally are kept as String, so callers must
     * parse them and get null when unset.
     */
    String voter_total;
    String vote_tally;

    public String getPrecinct() {
        return precinct;
    }

    public void setPrecinct(String precinct) {
        this.precinct = precinct;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVoter_total() {
        return voter_total;
    }

    public void setVoter_total(String voter_total) {
        this.voter_total = voter_total;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVote_tally() {
        return vote_tally;
    }

    public void setVote_tally(String vote_tally) {
        this.vote_tally = vote_tally;
    }
}
