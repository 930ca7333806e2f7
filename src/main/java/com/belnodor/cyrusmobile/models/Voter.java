/*
 * Holds one voter in a household: names, age, sex, party, contact details, the assigned survey and
 * two integer status fields. Household reads took_survey and visit_id from each voter to decide
 * whether the household was surveyed or visited.
 */
package com.belnodor.cyrusmobile.models;

public class Voter {
    private String voter_id;
    private String namefirst;
    private String namemiddle;
    private String namelast;
    private String namesuffix;
    private String age;
    private String sex;
    private String party;
    private String partyCode;
    private String dob;
    private String phone;
    private String mobile;
    private String email;
    private String survey_id;
    private String survey_name;
    /**
     * Household treats exactly 1 as surveyed; 0, the int default, and any other value count as not
     * surveyed.
     */
    private int took_survey;
    /**
     * 0, the int default, means no visit; Household counts any non-zero value as visited.
     */
    private int visit_id;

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

    public String getParty() {
        return party;
    }

    public String getPartyCode() {
        return partyCode;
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

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public String getSurvey_name() {
        return survey_name;
    }

    public int getTook_survey() {
        return took_survey;
    }

    public void setTook_survey(int took_survey) {
        this.took_survey = took_survey;
    }

    public int getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(int visit_id) {
        this.visit_id = visit_id;
    }

}
