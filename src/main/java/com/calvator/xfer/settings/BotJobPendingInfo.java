package com.calvator.xfer.settings;

import java.io.Serializable;

/**
 * A configuration job that the server holds for a sensor of a bot and has not yet
 * completed: when it was submitted and when it was last attempted.
 */
public class BotJobPendingInfo
  implements Serializable
{
  private long submitTime;
  private long attemptTime;

  /**
   * Both times are stored as given. Their order and units are not checked.
   */
  public BotJobPendingInfo(long submitTime, long attemptTime)
  {
    this.submitTime = submitTime;
    this.attemptTime = attemptTime;
  }

  public long getSubmitTime()
  {
    return submitTime;
  }

  public long getAttemptTime()
  {
    return attemptTime;
  }
}
