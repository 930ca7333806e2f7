/*
 * Holds one text value, which Leg uses for both its distance and its duration.
 */
package com.belnodor.cyrusmobile.models.google;

public class GenericPair {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
