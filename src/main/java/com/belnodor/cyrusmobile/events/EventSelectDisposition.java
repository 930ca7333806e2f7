/*
 * Event carrying a payload of its type parameter in the inherited data field, plus a Household set
 * separately, so a handler can read both from one object.
 */
package com.belnodor.cyrusmobile.events;

import com.belnodor.cyrusmobile.models.Household;

public class EventSelectDisposition<Disposition> extends CyrusEvent<Disposition> {
    /**
     * Stays null until setHousehold is called; it is independent of the payload.
     */
    Household household;

    @Override
    public Disposition getData() {
        return this.data;
    }

    @Override
    public void setData(Disposition data) {
        this.data = data;
    }

    public Household getHousehold() {
        return household;
    }

    public void setHousehold(Household household) {
        this.household = household;
    }
}
