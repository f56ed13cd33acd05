/*
 * Defines how a client gets a ScriptControlPortType stub, bound to the default address or to a
 * caller-supplied URL.
 */
package com.meldavik;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ScriptControl_Service extends Service {
  public java.lang.String getScriptControlAddress();

  public ScriptControlPortType getScriptControl() throws ServiceException;

  public ScriptControlPortType getScriptControl(URL portAddress) throws ServiceException;
}
