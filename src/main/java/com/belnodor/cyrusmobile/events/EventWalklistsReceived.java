/*
 * Event whose payload sits in the inherited data field; Walklists here names a type parameter, not
 * the model class.
 */
package com.belnodor.cyrusmobile.events;

public class EventWalklistsReceived<Walklists> extends CyrusEvent<Walklists> {

    @Override
    public Walklists getData() {
        return this.data;
    }

    @Override
    public void setData(Walklists data) {
        this.data = data;
    }
}
