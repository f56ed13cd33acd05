/*
 * Defines how a client gets a VideoAnalyticsPortType stub, bound to the default address or to a
 * caller-supplied URL.
 */
package com.meldavik;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface VideoAnalytics_Service extends Service {
  public java.lang.String getVideoAnalytics2Address();

  public VideoAnalyticsPortType getVideoAnalytics2() throws ServiceException;

  public VideoAnalyticsPortType getVideoAnalytics2(URL portAddress) throws ServiceException;
}
