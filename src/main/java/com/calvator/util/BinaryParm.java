/*
 * Public-field holder pairing a typed binary value with attachment and timing fields.
 */
package com.calvator.util;

public class BinaryParm
{
  public String parmtype;
  public byte[] parmvalue;
  public String enclosureId;
  public int attachNum;
  public int numSecs;
  public long startTime;
}
