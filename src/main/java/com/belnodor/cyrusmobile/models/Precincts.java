/*
 * Response wrapper holding an array of Precinct records alongside the inherited response status
 * text and level.
 */
package com.belnodor.cyrusmobile.models;

public class Precincts extends ResponseModel {
    Precinct[] precinct;

    public Precinct[] getPrecinct() {
        return precinct;
    }

    public void setPrecinct(Precinct[] precinct) {
        this.precinct = precinct;
    }
}
