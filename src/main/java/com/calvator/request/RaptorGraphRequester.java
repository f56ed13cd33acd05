package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.widgets.ColorUtils;

import java.awt.Color;
import java.util.Locale;

/**
 * Raptor graph image requester.
 */
public class RaptorGraphRequester extends ImageRequester {
  /**
   * Constructor.
   * @param host state
   * @param varid id of the variable to graph
   * @param tstart start time
   * @param tend end time
   * @param bgcolor background color of the graph
   * @param v3xfamily true if this graph request should support v3x family units
   */
  public RaptorGraphRequester (final Host host, final String varid,
                               final int tstart, final int tend,
                               final Color bgcolor,
                               final boolean v3xfamily) {
    super(host);
    StringBuffer buf = new StringBuffer();
    buf.append("/graph.png?varid=");
    buf.append(varid);
    buf.append("&tstart=");
    buf.append(tstart);
    buf.append("&tend=");
    buf.append(tend);
    buf.append("&bgcolor=");
    // The hex colour starts with '#', which must be stripped before it goes into the URL; for
    // example "#FFFFFF" becomes "FFFFFF".
    buf.append(ColorUtils.colorToHex(bgcolor).substring(1)); // strip leading #
    if (v3xfamily) {
      // For v3x family units only a metric flag is sent, and only when the format locale is not
      // US; other units get the full locale name instead.
      if (!Locale.US.equals(Locale.getDefault(Locale.Category.FORMAT))) {
        buf.append("&metric=true");
      } // fi
    } else {
      // The locale's string form is appended as is, for example "en_US" or "de_DE".
      buf.append("&locale=" + Locale.getDefault(Locale.Category.FORMAT));
    } // fi
    setPage(buf.toString());
  }
}
