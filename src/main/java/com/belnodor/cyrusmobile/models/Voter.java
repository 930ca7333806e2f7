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
    private int took_survey;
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

    public void setNamefirst(String namefirst) {
        this.namefirst = namefirst;
    }

    public String getNamemiddle() {
        return namemiddle;
    }

    public void setNamemiddle(String namemiddle) {
        this.namemiddle = namemiddle;
    }

    public String getNamelast() {
        return namelast;
    }

    public void setNamelast(String namelast) {
        this.namelast = namelast;
    }

    public String getNamesuffix() {
        return namesuffix;
    }

    public void setNamesuffix(String namesuffix) {
        this.namesuffix = namesuffix;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getParty() {
        return party;
    }

    public void setParty(String party) {
        this.party = party;
    }

    public String getPartyCode() {
        return partyCode;
    }

    public void setPartyCode(String partyCode) {
        this.partyCode = partyCode;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setSurvey_name(String survey_name) {
        this.survey_name = survey_name;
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
