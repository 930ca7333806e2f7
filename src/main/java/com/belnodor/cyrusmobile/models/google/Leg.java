/*
 * One leg of a route: distance and duration as text pairs, start and end coordinates and
 * addresses, and the array of steps. Route holds an array of these and Routes an array of Route,
 * so a leg sits two levels below the top.
 */
package com.belnodor.cyrusmobile.models.google;

public class Leg {
    private GenericPair distance;
    private GenericPair duration;
    private GenericLocation start_location;
    private GenericLocation end_location;
    private String start_address;
    private String end_address;
    private Step[] steps;

    public GenericPair getDistance() {
        return distance;
    }

    public void setDistance(GenericPair distance) {
        this.distance = distance;
    }

    public GenericPair getDuration() {
        return duration;
    }

    public GenericLocation getStart_location() {
        return start_location;
    }

    public GenericLocation getEnd_location() {
        return end_location;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getEnd_address() {
        return end_address;
    }

    public Step[] getSteps() {
        return steps;
    }

    public void setSteps(Step[] steps) {
        this.steps = steps;
    }

}
