/*
 * Event carrying a payload in data; Precincts here is a type parameter.
 */
package com.belnodor.cyrusmobile.events;

public class EventPrecinctsReceived<Precincts> extends CyrusEvent<Precincts> {
  
  public Precincts getData() {
    return data;
  }
  public void setData(Precincts data) {
    this.data = data;
  }
  
}
