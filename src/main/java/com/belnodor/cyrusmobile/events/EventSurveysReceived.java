/*
 * Event whose payload sits in the inherited data field; Surveys here names a type parameter, not
 * the model class.
 */
package com.belnodor.cyrusmobile.events;

public class EventSurveysReceived<Surveys> extends CyrusEvent<Surveys> {

    @Override
    public Surveys getData() {
        return this.data;
    }

    @Override
    public void setData(Surveys data) {
        this.data = data;
    }
}
