package com.calvator.parser.variable;

/**
 * The rack access settings of an appliance: the auto-lock time and the card format in use (the
 * nbCardId of one of NbRackAccessOptions' card formats, 0 for none).
 */
public class NbRackAccessSettings extends Variable
{
  public static final String SLOT_AUTOLOCK   = "nbAutolock";
  public static final String SLOT_CARDFORMAT = "nbCardFormat";

  public NbRackAccessSettings()
  {
  }

  /** @return The auto-lock time, within NbRackAccessOptions' autolock min and max */
  public long getAutoLock()
  {
    return getUInt32(SLOT_AUTOLOCK);
  }

  public void setAutoLock(long v)
  {
    putUInt32(SLOT_AUTOLOCK, v);
  }

  /** @return The card id of the card format in use */
  public int getCardFormat()
  {
    // The slot is unsigned 32-bit, so narrowing it to int turns stored values above
    // Integer.MAX_VALUE negative.
    return (int)getUInt32(SLOT_CARDFORMAT);
  }

  public void setCardFormat(int v)
  {
    putUInt32(SLOT_CARDFORMAT, v);
  }
}
