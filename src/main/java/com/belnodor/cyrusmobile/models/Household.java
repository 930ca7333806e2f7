/*
 * Holds one household with its address, coordinates, note, party colour, survey id, Affiliation
 * value and the array of its voters. hasBeenSurveyed and hasBeenVisited work out the household's
 * status from those voters. Each scans the array in order and stops at the first voter that
 * matches.
 */
package com.belnodor.cyrusmobile.models;

import com.belnodor.cyrusmobile.enumeration.Affiliation;


public class Household {
    private String addr_hhold;
    private String family_name;
    private String address;
    private String city;
    private String state;
    private String addr_zip;
    /**
     * Primitive doubles default to 0.0, so an unset position reads as the point 0,0 rather than
     * null.
     */
    private double latitude;
    private double longitude;
    private String note;
    private String party_color;
    private String survey_id;
    /**
     * Both status checks below loop over this array with no null test, so it must be set before
     * either is called.
     */
    private Voter[] voter;
    private Affiliation affiliation;

    public String getAddr_hhold() {
        return addr_hhold;
    }

    public void setAddr_hhold(String addr_hhold) {
        this.addr_hhold = addr_hhold;
    }

    public String getFamily_name() {
        return family_name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getAddr_zip() {
        return addr_zip;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getNote() {
        return note;
    }

    public String getParty_color() {
        return party_color;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public Voter[] getVoter() {
        return voter;
    }

    public void setVoter(Voter[] voter) {
        this.voter = voter;
    }

    public Affiliation getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(Affiliation affiliation) {
        this.affiliation = affiliation;
    }

    /**
     * True once any of its voters took the survey.
     */
    public boolean hasBeenSurveyed() {
        // Returns true at the first voter whose took_survey is exactly 1; any other value, such as
        // 0 or 2, counts as not surveyed, and an empty array gives false.
        for (Voter v : voter) {
            if (v.getTook_survey() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once any of its voters has a visit recorded.
     */
    public boolean hasBeenVisited() {
        for (Voter v : voter) {
            // A visit_id of 0 means no visit and any other value counts, even a negative one. For
            // voters with visit ids 0 and 17, the loop returns true at the second voter.
            if (v.getVisit_id() != 0) {
                return true;
            }
        }
        return false;
    }

}
