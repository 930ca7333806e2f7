/*
 * Describes one walklist, a group of households reached through HouseGroup's description
 * accessors, with its totals, linked survey id, timing and distance values and an optional nested
 * Households response. Only isRouted derives anything; every other method reads or writes a field.
 */
package com.belnodor.cyrusmobile.models;

public class Walklist implements HouseGroup {
    private String list_id;
    private String description;
    private String routed;
    /**
     * voter_total and household_total are boxed Integer, so they can be null; unboxing a null into
     * int throws NullPointerException.
     */
    private Integer voter_total;
    private Integer household_total;
    private String survey_id;
    private String avg_walk_time;
    private String total_distance;
    /**
     * distance and time sit beside total_distance and avg_walk_time as separate strings; nothing
     * here relates or computes them.
     */
    private String distance;
    private String time;
    /**
     * Holds a full Households response including its status fields, and stays null until
     * setHouseholds is called.
     */
    private Households households;

    public Households getHouseholds() {
        return households;
    }

    public void setHouseholds(Households households) {
        this.households = households;
    }

    public String getList_id() {
        return list_id;
    }

    public void setList_id(String list_id) {
        this.list_id = list_id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    public String getRouted() {
        return routed;
    }

    public void setRouted(String routed) {
        this.routed = routed;
    }

    public Integer getVoter_total() {
        return voter_total;
    }

    /**
     * Case-insensitive check: Yes or YES gives true, no gives false. routed must be set first,
     * since toLowerCase is called on it directly.
     */
    public boolean isRouted() {
        return "yes".equals(routed.toLowerCase());
    }

    public void setVoter_total(Integer voter_total) {
        this.voter_total = voter_total;
    }

    public Integer getHousehold_total() {
        return household_total;
    }

    public void setHousehold_total(Integer household_total) {
        this.household_total = household_total;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public String getAvg_walk_time() {
        return avg_walk_time;
    }

    public void setAvg_walk_time(String avg_walk_time) {
        this.avg_walk_time = avg_walk_time;
    }

    public String getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(String total_distance) {
        this.total_distance = total_distance;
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
}
