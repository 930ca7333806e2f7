/*
 * Directions request event. data holds a Location array whatever the type argument, and two extra
 * fields carry the requesting Context and the Household. All three are set through setters and
 * stay null until set.
 */
package com.belnodor.cyrusmobile.events;

import android.content.Context;
import android.location.Location;

import com.belnodor.cyrusmobile.models.Household;

public class EventRequestDirections<Array> extends CyrusEvent<Location[]> {

  private Context src;
  private Household hse;
  
  @Override
  public Location[] getData() {
    return data;
  }

  @Override
  public void setData(Location[] data) {
    this.data = data;
  }
  
  public Household getHousehold() {
    return hse;
  }
  
  public void setHousehold(Household hse) {
    this.hse = hse;
  }
  
  public Context getSource() {
    return src;
  }
  
  public void setSource(Context src) {
    this.src = src;
  }
  
}
