package com.calvator.gui.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Locatable;
import com.apc.varlib.model.devices.NetDevice;
import com.apc.varlib.model.devices.Pod;
import com.calvator.parser.Severity;
import com.calvator.nls.NLS;
import com.calvator.widgets.ImageMgr;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Helper class for commonly-used rendering stuff in BCApp.  Use
 * these methods where it makes sense to so that UI is more consistent.
 * <p>
 * This class also maintains state related to per-user settings having
 * to do with rendering, such as preferences.  BCApp is strongly
 * dependent on preferences related to device rendering -- devices
 * can be rendered in many different ways so this rendering is
 * provided here.  If appropriate, these methods support filling
 * out a component in more ways than just the method signature as
 * it is.  
 */
public class RendererHelper implements PropertyChangeListener
{
    /**
     * Icons are loaded on first use by initIcons(), not when the class loads.
     */
    private static Icon speakerIcon;
    private static Icon speakerCameraIcon;
    private static Icon crawlerIcon;
    private static Icon enclosureIcon;
    private static Icon cameraIcon;
    private static boolean loaded = false;

    /**
     * offline but no alert at the device's top-level group
     */
    private final static short OFFLINE_BOT = 1;
    /**
     * offline but no alert at a sensor group or property group
     */
    private final static short OFFLINE_ENC = 2;
    /**
     * alert at the device's top-level group
     */
    private final static short ALERT_BOT = 3;
    /**
     * alert at a sensor group or property group
     */
    private final static short ALERT_ENC = 4;
    // 0 = host name, 1 = IP address, 2 = location, 3 = MAC address, 4 = model
    private static int deviceDisplay = 2;
    /**
     * Static fields initialize in order, so this is set before myInstance's constructor reads it
     * and may replace it.
     */
    private static Comparator sorter = new DeviceSorter();
    /**
     * Creating the instance registers it for preference changes and applies display.device once,
     * when the class first loads.
     */
    private static RendererHelper myInstance = new RendererHelper();

    /**
     * Returns an icon for a device.  This method will use the appropriate
     * icon based on the class of <code>device</code>.
     */
    public static Icon getDeviceIcon(Device device) {
        // Only a Pod gets an icon; every other device returns null.
        initIcons();
        if (device instanceof Pod) {
            return getPodIcon((Pod)device);
        } else {
            return null;
        }
    }

    public static Icon getPodIcon(Pod pod) {
        initIcons();
        // A camera wins over the appliance check when both apply.
        if (pod.hasCamera()) {
            return cameraIcon;
        } else if (pod.isIpAppliance()) {
            return crawlerIcon;
        } else {
            return enclosureIcon;
        }
    }

    public static Icon getCameraIcon() {
        initIcons();
        return cameraIcon;
    }

    public static Icon getSpeakerIcon() {
        initIcons();
        return speakerIcon;
    }

    public static Icon getSpeakerCameraIcon() {
        initIcons();
        return speakerCameraIcon;
    }

    /**
     * Convenience method that will set alert colors if the
     * device is in an alert state.
     */
    public static void setAlertColors(JComponent c, Device device, boolean selected) {
        setAlertColors(c, device, device.getSeverity(), selected);
    }

    /**
     * Convenience method that will set alert colors if the
     * device is in an alert state.
     */
    public static void setAlertColors(JComponent c, Device device, Severity alertState, boolean selected) {
        int alertMode = getAlertMode(device);
        // The passed severity and the device's own severity, read through getAlertMode, must both
        // be alerts.
        if (alertMode != 0 && alertState.isAlert()) {
            // only set these attributes if the device is in alert state
            // so as not to affect the component's defaults
            c.setOpaque(true); // ensure bg is painted if table is alt-colored
            c.setForeground(UserPreferences.errorPair.getForeground());
            c.setBackground(UserPreferences.errorPair.getBackground());
            c.setBorder(null);
        }
    }

    /**
     * Convenience method that will set alert colors if the
     * device is in an alert state.
     */
    public static void setAlertColors(JComponent c, Device device) {
        int alertMode = getAlertMode(device);
        if (alertMode != 0) {
            // getAlertMode returns only 0 or ALERT_BOT, so this branch runs whenever the device's
            // severity is an alert.
            if (alertMode == ALERT_BOT) {
                // only set these attributes if the device is in alert state
                // so as not to affect the component's defaults
                c.setOpaque(true); // ensure bg is painted if table is alt-colored
                c.setForeground(UserPreferences.errorPair.getForeground());
                c.setBackground(UserPreferences.errorPair.getBackground());
                c.setBorder(null);
            }
        }
    }

    private static int getAlertMode(Device device) {
        // OFFLINE_BOT, OFFLINE_ENC and ALERT_ENC are never returned here.
        int alertMode = 0;
        if (device.getSeverity().isAlert()) {
            return ALERT_BOT;
        }
        return alertMode;
    }

    /**
     * Returns the label to use on the navigation tree for a device.
     */
    public static String getDeviceLabel(Device d) {
        if (d == null)
            throw new IllegalArgumentException("Device is null");

        boolean isLocal = false;

        if (d instanceof Bot)
            isLocal = ((Bot) d).isServer();

        String tmpLabel = null;

        // The server bot shows the product name unless the display is location or MAC address,
        // which show its own value.
        if (isLocal && (deviceDisplay != 2 && deviceDisplay != 3)) {
            tmpLabel = NLS.tr("nbc.about.productName");
        } else if (deviceDisplay == 0) {
            if (d instanceof NetDevice) {
                // A device that is neither NetDevice nor Pod gets no value here and falls through
                // to getLabel().
                tmpLabel = ((NetDevice) d).getHost().getHostName();
            } else if (d instanceof Pod) {
                tmpLabel = ((Pod) d).getHostName();
            }
        } else if (deviceDisplay == 1) {
            if (d instanceof NetDevice) {
                tmpLabel = ((NetDevice) d).getHost().getIpAddress().toString();
            } else if (d instanceof Pod) {
                tmpLabel = ((Pod) d).getIpAddress();
            }
        } else if (deviceDisplay == 2) {
            if (d instanceof Locatable) {
                tmpLabel = ((Locatable) d).getGenericLocation();
            }
            // An empty location falls back to the product name for the server bot or the IP for a
            // NetDevice, then to the label below.
            if (tmpLabel == null || tmpLabel.length() == 0) {
                if (isLocal) {
                    tmpLabel = NLS.tr("nbc.about.productName");
                } else if (d instanceof NetDevice) {
                    tmpLabel = ((NetDevice) d).getHost().getIpAddress().toString();
                }
            }
        } else if (deviceDisplay == 3) {
            if (d instanceof Bot) {
                tmpLabel = ((Bot) d).getMacAddress();
            } else if (d instanceof Locatable) {
                tmpLabel = ((Locatable) d).getGenericLocation();
            }
        } else if (deviceDisplay == 4) {
            tmpLabel = d.getModel();
            if (tmpLabel == null || tmpLabel.length() == 0) {
                if (isLocal) {
                    tmpLabel = NLS.tr("nbc.about.productName");
                } else if (d instanceof NetDevice) {
                    tmpLabel = ((NetDevice) d).getHost().getIpAddress().toString();
                }
            }
        }
        // Every mode, and any unknown deviceDisplay value, ends with getLabel() when nothing else
        // was found.
        if (tmpLabel == null || tmpLabel.length() == 0) {
            tmpLabel = d.getLabel();
        }

        // Only one of integrated, docked or shared is appended, in that priority, and the offline
        // text follows, giving label, space, docked text, space, offline text.
        if (d instanceof Pod) {
            Pod pod = (Pod) d;
            if (pod.isIntegrated()) {
                tmpLabel = tmpLabel + " " + NLS.tr("nbc.navigation.integrated");
            } else if (pod.isDocked()) {
                tmpLabel = tmpLabel + " " + NLS.tr("nbc.navigation.docked");
            } else if (pod.isRemote()) {
                tmpLabel = tmpLabel + " " + NLS.tr("nbc.navigation.shared");
            }
        }
        if (d.getStatus().isOffline()) {
            tmpLabel = tmpLabel + " " + NLS.tr("nbc.navigation.offline");
        }

        return tmpLabel;
    }

    /**
     * Returns the navigation tree comparator for comparing devices.
     */
    public static Comparator getDeviceSorter() {
        // The instance changes when display.device switches into or out of IP display, so callers
        // should fetch it again rather than keep it.
        return sorter;
    }

    public static boolean isIpSorterSelected() {
        return sorter instanceof IpSorter;
    }

    private RendererHelper() {
        UserPreferences prefs = UserPreferences.getInstance();
        prefs.addPropertyChangeListener("display.device", this);
        prefs.addPropertyChangeListener("errorBgColor", this);
        prefs.addPropertyChangeListener("offlineBgColor", this);

        // Fires a synthetic event so the stored preference is applied at startup, not only on
        // later changes.
        propertyChange(new PropertyChangeEvent(this, "display.device", null, null));
    }

    // Listener for user pref changes
    public void propertyChange(PropertyChangeEvent pce) {
        UserPreferences prefs = UserPreferences.getInstance();
        String prop = pce.getPropertyName();
        boolean isRepaint = false;

        // errorBgColor and offlineBgColor are registered but cause no repaint here; only
        // display.device does.
        if (prop.equals("display.device")) {
            isRepaint = true;
            deviceDisplay = prefs.getInt("display.device", 2);
            // IP display sorts by address; any other mode gets a DeviceSorter, keeping the current
            // one if it already is one.
            if (deviceDisplay == 1) {
                sorter = new IpSorter();
            } else if (sorter instanceof IpSorter || sorter == null) {
                sorter = new DeviceSorter();
            }
        }

        if (isRepaint) {
            // Every open frame is repainted so labels pick up the new mode.
            Frame[] arr = BCAppFrame.getFrames();
            for (Frame element : arr) {
                element.repaint();
            }
        }
    }

    private static void initIcons() {
        if (loaded)
            return;

        crawlerIcon = ImageMgr.getImage("/com/calvator/gui/images/crawler.gif");
        enclosureIcon = ImageMgr.getImage("/com/calvator/gui/images/enclosure.gif");
        cameraIcon = ImageMgr.getImage("/com/calvator/gui/images/camera16x16.gif");
        speakerIcon = ImageMgr.getImage("/com/calvator/gui/images/speaker16x16.gif");
        speakerCameraIcon = ImageMgr.getImage("/com/calvator/gui/images/spkrCam.gif");
        loaded = true;
    }

    /**
     * Server bots first, then by label; objects that are not a Device cause a ClassCastException
     * from the cast.
     */
    private static class DeviceSorter implements Comparator {
        public int compare(Object o1, Object o2) {
            boolean s1 = o1 instanceof Bot && ((Bot) o1).isServer();
            boolean s2 = o2 instanceof Bot && ((Bot) o2).isServer();
            if (s1 != s2)
                return s1 ? -1 : 1;

            String left = RendererHelper.getDeviceLabel((Device) o1);
            String right = RendererHelper.getDeviceLabel((Device) o2);

            return left.compareTo(right);
        }
    }
}
