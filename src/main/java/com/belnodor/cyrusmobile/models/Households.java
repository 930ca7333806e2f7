/*
 * Response wrapper holding an array of Household records alongside the inherited response status
 * text and level.
 */
package com.belnodor.cyrusmobile.models;

public class Households extends ResponseModel {
    private Household[] household;

    public Household[] getHousehold() {
        return household;
    }

    public void setHousehold(Household[] household) {
        this.household = household;
    }
}
