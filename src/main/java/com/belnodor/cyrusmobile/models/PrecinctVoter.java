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

    public String getSex_code() {
        return sex_code;
    }

    public void setSex_code(String sex_code) {
        this.sex_code = sex_code;
    }

    public String getParty() {
        return party;
    }

    public void setParty(String party) {
        this.party = party;
    }

    public String getParty_code() {
        return party_code;
    }

    public void setParty_code(String party_code) {
        this.party_code = party_code;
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

    public String getVoted() {
        return voted;
    }

    public void setVoted(String voted) {
        this.voted = voted;
    }

}
