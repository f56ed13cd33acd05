package com.calvator.xfer.settings;

import java.io.Serializable;

/**
 * The outcome of a request to the server: a return code (0 on success), the object returned,
 * and on failure the problem and a message key with its arguments.
 */
public class ResultContainer
  implements Serializable
{
  private int returnCode;
  private Object returnedObject;
  private Throwable problem;
  private String nlsErrorMsg;
  private Object[] messageArgs;

  /**
   * Values are stored as given. Whether the code, problem and message agree is not checked, and
   * messageArgs is kept by reference.
   */
  public ResultContainer(int returnCode, Object returnedObject, Throwable problem,
                         String nlsErrorMsg, Object[] messageArgs)
  {
    this.returnCode = returnCode;
    this.returnedObject = returnedObject;
    this.problem = problem;
    this.nlsErrorMsg = nlsErrorMsg;
    this.messageArgs = messageArgs;
  }

  public int getReturnCode()
  {
    return returnCode;
  }

  public Object getReturnedObject()
  {
    return returnedObject;
  }

  public Throwable getProblem()
  {
    return problem;
  }

  public String getNlsErrorMsg()
  {
    return nlsErrorMsg;
  }

  public Object[] getMessageArgs()
  {
    return messageArgs;
  }
}
