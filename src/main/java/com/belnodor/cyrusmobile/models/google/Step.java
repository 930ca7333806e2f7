/*
 * Data holder for one step of a route. It keeps the step's distance and duration pairs, its start
 * and end locations, an HTML instruction string and an encoded polyline of its path. Each field
 * has a plain getter and setter, and nothing is checked, so any field may be null when read.
 */
package com.belnodor.cyrusmobile.models.google;

public class Step {
    GenericPair distance;
    GenericPair duration;
    GenericLocation start_location;
    GenericLocation end_location;
    /**
     * Holds HTML markup rather than plain text; DirectionStepView passes it through Html.fromHtml
     * before showing it.
     */
    String html_instructions;
    EncodedPolyline polyline;

    public GenericPair getDistance() {
        return distance;
    }

    public void setDistance(GenericPair distance) {
        this.distance = distance;
    }

    public GenericPair getDuration() {
        return duration;
    }

    public void setDuration(GenericPair duration) {
        this.duration = duration;
    }

    public GenericLocation getStart_location() {
        return start_location;
    }

    public void setStart_location(GenericLocation start_location) {
        this.start_location = start_location;
    }

    public GenericLocation getEnd_location() {
        return end_location;
    }

    public void setEnd_location(GenericLocation end_location) {
        this.end_location = end_location;
    }

    public String getHtml_instructions() {
        return html_instructions;
    }

    public void setHtml_instructions(String html_instructions) {
        this.html_instructions = html_instructions;
    }

    public EncodedPolyline getPolyline() {
        return polyline;
    }

    public void setPolyline(EncodedPolyline polyline) {
        this.polyline = polyline;
    }
}
