/*
 * Server response for a session: session and user ids, first name, last visit, two refresh
 * intervals, a gps value and a user type, plus the inherited status text and level.
 */
package com.belnodor.cyrusmobile.models;

public class Session extends ResponseModel {

    private String ses_id;
    private String user_id;
    private String first_name;

    private String last_visit;

    /**
     * cache_refresh and ping_refresh are int, so they default to 0 when never set; no unit is
     * recorded here.
     */
    private int cache_refresh;
    private int ping_refresh;
    /**
     * gps and usertype are strings passed through unchanged; no values are checked here.
     */
    private String gps;
    private String usertype;

    public String getSes_id() {
        return ses_id;
    }

    public void setSes_id(String ses_id) {
        this.ses_id = ses_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_visit() {
        return last_visit;
    }

    public void setLast_visit(String last_visit) {
        this.last_visit = last_visit;
    }

    public boolean isValidSession() {
        return true;
    }

    public int getCache_refresh() {
        return cache_refresh;
    }

    /**
     * The parameter name differs from the field, but the value is stored in cache_refresh.
     */
    public void setCache_refresh(int ping_cache) {
        this.cache_refresh = ping_cache;
    }

    public int getPing_refresh() {
        return ping_refresh;
    }

    public void setPing_refresh(int ping_refresh) {
        this.ping_refresh = ping_refresh;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

}
