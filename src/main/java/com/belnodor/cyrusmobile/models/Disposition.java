/*
 * Data holder for a disposition: description and flag can be read, while the time stamp, post
 * type, voter id and household key can only be set; visit_id has neither getter nor setter here.
 */
package com.belnodor.cyrusmobile.models;

public class Disposition {
    private String visit_id;
    private String description;
    private String flag;
    private String time_stamp;
    private String post_type;
    private String voter_id;
    private String addr_hhold;

    public String getDescription() {
        return description;
    }

    public String getFlag() {
        return flag;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public void setVoter_id(String voter_id) {
        this.voter_id = voter_id;
    }

    public void setAddr_hhold(String addr_hhold) {
        this.addr_hhold = addr_hhold;
    }

}
