/*
 * Event handing a Session from login to subscribers; only the constructor sets it.
 */
package com.belnodor.cyrusmobile.events;

import com.belnodor.cyrusmobile.models.Session;

public class EventLoginReceived {
  private Session session;
  
  public EventLoginReceived(Session session) {
    this.session = session;
  }
  
  public Session getSession() {
    return session;
  }

}
