package com.belnodor.cyrusmobile.models;

public class Disposition {
    private String visit_id;
    private String description;
    private String flag;
    private String time_stamp;
    private String post_type;
    private String voter_id;
    private String addr_hhold;

    public String getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(String visit_id) {
        this.visit_id = visit_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getPost_type() {
        return post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public String getVoter_id() {
        return voter_id;
    }

    public void setVoter_id(String voter_id) {
        this.voter_id = voter_id;
    }

    public String getAddr_hhold() {
        return addr_hhold;
    }

    public void setAddr_houshold(String addr_hhold) {
        this.addr_hhold = addr_hhold;
    }

}
