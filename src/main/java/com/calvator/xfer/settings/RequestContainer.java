/*
 * Carries an arbitrary payload plus string parameters held in a Hashtable. Because it is
 * Serializable, the payload must also be serializable for a container to be written out.
 */
package com.calvator.xfer.settings;

import java.io.Serializable;
import java.util.Hashtable;

public class RequestContainer
  implements Serializable
{
  private Hashtable parms;
  private Object payload;

  public RequestContainer()
  {
    this(null);
  }

  public RequestContainer(Object payload)
  {
    this.payload = payload;

    parms = new java.util.Hashtable();
  }

  /**
   * A null key or value throws NullPointerException, and adding an existing key replaces its
   * value.
   */
  public void addParm(String parmKey, String parmValue)
  {
    parms.put(new String(parmKey), new String(parmValue));
  }

  public boolean hasParameter(String parmKey)
  {
    return parms.containsKey(parmKey);
  }

  /**
   * Returns null when the key is absent.
   */
  public String getParameter(String parmKey)
  {
    return (String) parms.get(parmKey);
  }

  public Object getPayload()
  {
    return payload;
  }

  public void setPayload(Object payload)
  {
    this.payload = payload;
  }
}
