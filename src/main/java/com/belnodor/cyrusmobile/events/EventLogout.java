package com.belnodor.cyrusmobile.events;

import android.app.Activity;

/**
 * Raw CyrusEvent with no payload. getData always returns null and setData ignores its argument, so
 * toString throws.
 */
public class EventLogout extends CyrusEvent {
  Activity source;

  @Override
  public Object getData() {
    return null;
  }

  @Override
  public void setData(Object data) {}
  
  public Activity getSource() {
    return source;
  }

  /**
   * Sets the Activity Source for this event
   * so we can reference it via a getter
   */
  public EventLogout setSource(Activity source) {
    this.source = source;
    return this;
  }
}
