/*
 * Event carrying a payload in data; PrecinctVoters here is a type parameter.
 */
package com.belnodor.cyrusmobile.events;

public class EventPrecinctVotersReceived<PrecinctVoters> extends CyrusEvent<PrecinctVoters> {
  
  public PrecinctVoters getData() {
    return data;
  }
  public void setData(PrecinctVoters data) {
    this.data = data;
  }
  
}
