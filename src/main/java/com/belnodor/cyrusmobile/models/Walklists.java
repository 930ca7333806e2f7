/*
 * Response wrapper holding an array of Walklist records alongside the inherited response status
 * text and level.
 */
package com.belnodor.cyrusmobile.models;

public class Walklists extends ResponseModel {
    private Walklist[] walklist;

    public Walklist[] getWalklist() {
        return walklist;
    }

    public void setWalklist(Walklist[] walklist) {
        this.walklist = walklist;
    }

}
