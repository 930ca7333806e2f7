/*
 * Holds one voter on a precinct list: names, age, sex and its code, party and its code, birth
 * date, contact details and a voted marker, all as strings. Only voter_id and voted have setters,
 * so they are the two fields this class lets code change; the rest can only be read.
 */
package com.belnodor.cyrusmobile.models;

public class PrecinctVoter {
    private String voter_id;
    private String namefirst;
    private String namemiddle;
    private String namelast;
    private String namesuffix;
    private String age;
    private String sex;
    private String sex_code;
    private String party;
    private String party_code;
    private String dob;
    private String phone;
    private String mobile;
    private String email;
    /**
     * Kept as a plain string; nothing in this class checks or converts its value.
     */
    private String voted;

    public String getVoter_id() {
        return voter_id;
    }

    public void setVoter_id(String voter_id) {
        this.voter_id = voter_id;
    }

    public String getNamefirst() {
        return namefirst;
    }

    public String getNamemiddle() {
        return namemiddle;
    }

    public String getNamelast() {
        return namelast;
    }

    public String getNamesuffix() {
        return namesuffix;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getSex_code() {
        return sex_code;
    }

    public String getParty() {
        return party;
    }

    public String getParty_code() {
        return party_code;
    }

    public String getDob() {
        return dob;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getVoted() {
        return voted;
    }

    public void setVoted(String voted) {
        this.voted = voted;
    }

}
