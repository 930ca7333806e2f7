/*
 * Event whose payload sits in the inherited data field; Precinct here names a type parameter, not
 * the model class.
 */
package com.belnodor.cyrusmobile.events;

public class EventSelectPrecinct<Precinct> extends CyrusEvent<Precinct> {

    @Override
    public Precinct getData() {
        return this.data;
    }

    @Override
    public void setData(Precinct data) {
        this.data = data;
    }
}
