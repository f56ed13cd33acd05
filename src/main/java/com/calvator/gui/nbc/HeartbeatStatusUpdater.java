/*
 * Shows connection heartbeat state on a Swing label by setting its text, tooltip and icon from a
 * numeric status code. updateStatus may be called from any thread because it only queues the
 * change on the event dispatch thread. The icon is the one piece of state read back: a
 * disconnected status switches between the error and blank icons on successive calls.
 */
package com.calvator.gui.nbc;

import com.calvator.nls.NLS;
import com.calvator.widgets.ImageMgr;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class HeartbeatStatusUpdater {
   
    private final Logger log = Logger.getLogger(getClass());
    
    private static final ImageIcon off_icon = ImageMgr.getImage("/com/calvator/gui/images/status_unknown.png");    
    private static final ImageIcon stop_icon = ImageMgr.getImage("/com/calvator/gui/images/status_error.png");
    private static final ImageIcon warn_icon = ImageMgr.getImage("/com/calvator/gui/images/status_warning.png");
    private static final ImageIcon go_icon = ImageMgr.getImage("/com/calvator/gui/images/status_ok.png");
    private static final ImageIcon blank_icon = ImageMgr.getImage("/com/calvator/gui/images/status_blank.png");

    /**
     * The label shared by the constructor and every queued update; each update reads its current
     * icon to decide the disconnected case.
     */
    private JLabel indicator;

    public HeartbeatStatusUpdater (JLabel label){
        indicator = label;
        indicator.setText("");
        // Starts with the good icon and empty text until the first status arrives.
        indicator.setIcon(go_icon);
    }

    /**
     * Status codes are -1 unknown, 0 disconnected, 1 warning and 2 good; the text is applied for
     * every code, including codes outside this range.
     */
    public void updateStatus(final int status, final String text){
        
        final Runnable runnable = new Runnable() {
            
            public void run() {
                indicator.setText(text);
                switch (status){
                case -1:
                	indicator.setToolTipText("Connection: "+NLS.tr("nbc.connection.status.unknown"));
                    indicator.setIcon(off_icon);
                    break;
                case 0:
                	indicator.setToolTipText("Connection: "+NLS.tr("nbc.connection.status.disconnect"));
                    // Comparing by identity works because the icons are shared static instances,
                    // so three disconnected reports in a row show error, blank, error.
                    if (indicator.getIcon() == stop_icon) {
                        indicator.setIcon(blank_icon);
                    } else {
                        indicator.setIcon(stop_icon);
                    }
                    break;
                case 1:
                	indicator.setToolTipText("Connection: "+NLS.tr("nbc.connection.status.warn"));
                    indicator.setIcon(warn_icon);
                    break;
                case 2:
                	indicator.setToolTipText("Connection: "+NLS.tr("nbc.connection.status.good"));
                    indicator.setIcon(go_icon);
                    break;
                // Any other status leaves the tooltip and icon as they were; only the text
                // changes.
                default:
                    break;
                }
                if (log.isDebugEnabled())
                    log.debug("Status Icon and message updated.");
            }
                
            };
            if (log.isDebugEnabled())
                log.debug("Scheduling Status update.");
        // Swing components must be changed on the event dispatch thread; invokeLater queues the
        // update there, and queued updates run in the order they were scheduled.
        SwingUtilities.invokeLater(runnable);
      }

}
