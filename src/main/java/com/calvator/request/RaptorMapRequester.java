package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * Raptor map image requester.
 */
public class RaptorMapRequester extends ImageRequester {
  /**
   * Constructor.
   * @param host state
   * @param mapid map id
   * @param layer NbMapLayer to display, or -1.
   */
  public RaptorMapRequester (final Host host, final String mapid, int layer) {
    // Resolution 0 by 0 is passed on as xres=0&yres=0.
    this(host, "png", mapid, layer, 0, 0);
  }
  
  /**
   * Constructor.
   * @param host state
   * @param mapid map id
   * @param layer NbMapLayer to display, or -1.
   */
  public RaptorMapRequester (final Host host, final String format,
                             final String mapid, int layer) {
    this(host, format, mapid, layer, 0, 0);
  }
  
  /**
   * Constructor.
   * @param host state
   * @param mapid map id
   * @param layer NbMapLayer to display, or -1.
   * @param xres X resolution of the map image
   * @param yres Y resolution of the map image
   */
  public RaptorMapRequester (final Host host, final String format,
                             final String mapid, int layer, final int xres, final int yres) {
    super(host);
    StringBuffer buf = new StringBuffer();
    buf.append("/map.");
    buf.append(format);
    buf.append("?mapid=");
    buf.append(mapid);
    // Resolution is always sent, even when it is 0.
    buf.append("&xres=" + xres + "&yres=" + yres);
    // -1 means no layer, so the layer parameter is left out entirely.
    if (layer != -1)
      buf.append("&layer=" + layer);
    setPage(buf.toString());
  }
}
