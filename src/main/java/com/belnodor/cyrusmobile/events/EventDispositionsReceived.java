/*
 * Event carrying a payload in data; Dispositions here is a type parameter.
 */
package com.belnodor.cyrusmobile.events;

public class EventDispositionsReceived<Dispositions> extends CyrusEvent<Dispositions> {
  
  public Dispositions getData() {
    return data;
  }
  public void setData(Dispositions data) {
    this.data = data;
  }
  
}
