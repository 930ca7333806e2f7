/*
 * Result for one precinct vote, holding voter id, status and timestamp. The status can be set but
 * cannot be read back through this class.
 */
package com.belnodor.cyrusmobile.models.RequestModels;

public class PrecinctVoteResponse {
    private String voter_id;
    private String status;
    private String timestamp;

    public String getVoter_id() {
        return voter_id;
    }

    public void setVoter_id(String voter_id) {
        this.voter_id = voter_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
