/*
 * Stores one flag, whether the server has RAID, in the "hasraid" boolean slot.
 */
package com.calvator.model.server;

import com.apc.varlib.impl.LabeledPersistentImpl;

public class ServerCapabilities extends LabeledPersistentImpl
{

  public void setHasRaid(boolean hasRaid)
  {
    putBool("hasraid", hasRaid);
  }

  public boolean hasRaid()
  {
    return getBool("hasraid");
  }

}
