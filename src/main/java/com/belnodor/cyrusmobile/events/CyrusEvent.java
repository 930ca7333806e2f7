/*
 * Base for events carrying one typed payload; toString needs data set.
 */
package com.belnodor.cyrusmobile.events;

public abstract class CyrusEvent<T> { 
  T data;

  public abstract T getData();
  public abstract void setData(T data);
  
  @Override
  public String toString() {
    return data.toString();
  }
}
