/*
 * Event whose payload sits in the inherited data field; Household here names a type parameter, not
 * the model class.
 */
package com.belnodor.cyrusmobile.events;

public class EventSelectHousehold<Household> extends CyrusEvent<Household> {

    @Override
    public Household getData() {
        return this.data;
    }

    @Override
    public void setData(Household data) {
        this.data = data;
    }
}
