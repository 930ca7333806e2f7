package com.belnodor.cyrusmobile.events;

/**
 * Households is a type parameter, not the models class; listId names the walklist they belong to.
 */
public class EventHouseholdsReceived<Households> extends CyrusEvent<Households> {
    String listId;

    @Override
    public Households getData() {
        return this.data;
    }

    @Override
    public void setData(Households data) {
        this.data = data;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }
}
