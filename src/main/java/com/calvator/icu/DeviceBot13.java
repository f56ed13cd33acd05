package com.calvator.icu;

import com.calvator.gui.NetworkSettingsPanel;
import com.calvator.nls.NLS;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Device driver for CalvaTor 1.3 devices.
 * 
 */
class DeviceBot13 extends Device
{
    /**
     * Input for rebooting the device from a console session.
     */
    private static final String REBOOT = new String(new byte[] { (byte)0xFE }, StandardCharsets.ISO_8859_1);

    /**
     * Text prefixing a list of all configurable properties and their values.  This text
     * indicates that "load" has successfully overridden the appliance's console input.
     */
    private static final String LOAD_CONFIG = "CURRENT CONFIGURATION:";

    /**
     * Text prefixing the device's current IP address in the configuration dump.
     */
    private static final String LOAD_IP = "IP address on LAN is ";

    /**
     * Text prefixing the device's current subnet mask in the configuration dump.
     */
    private static final String LOAD_SUBNET = "LAN interface's subnet mask is ";

    /**
     * Text prefixing the device's current default gateway in the configuration dump.
     */
    private static final String LOAD_GATEWAY = "IP address of default gateway to other networks is ";

    /**
     * Text prefixing the device's current "dhcp" flag in the configuration dump.
     */
    private static final String LOAD_DHCP = "DHCP is ";

    /**
     * Initial prompt during "save" for asking whether or not to change or continue on
     * through the various system settings.
     */
    private static final String SAVE_MODIFY =  "(M)odify any of this or (C)ontinue?";

    /**
     * Prompt offering a short chance to change the settings; answered during "save"
     * so that the modify prompt is shown.
     */
    private static final String SAVE_CHANGE = "To change any of this, press any key within 3 seconds";

    /**
     * Question during "save" for whether or not to use an IP address from DHCP.
     */
    private static final String SAVE_DHCP = "Use DHCP?";

    /**
     * Question during "save" for the "host IP address".
     */
    private static final String SAVE_IP = "Host IP address?";

    /**
     * Question during "save" for whether or not to use a subnet mask.
     */
    private static final String SAVE_SUBNET_ASK = "Use a subnet mask for the LAN interface";

    /**
     * Question during "save" for the subnet mask.
     */
    private static final String SAVE_SUBNET = "Subnet mask for LAN?";

    /**
     * Question during "save" for whether or not to use a gateway address.
     */
    private static final String SAVE_GATEWAY_ASK = "Should there be a default gateway for packet routing?";

    /**
     * Question during "save" for the gateway address.
     */
    private static final String SAVE_GATEWAY = "Gateway IP address?";

    /**
     * Question during "save" for whether or not to set the manufacturing info.
     */
    private static final String SAVE_MANU = "Do you want to set the appliance's manufacturing info?";

    /**
     * Text prefixing an IP address that was acquired via DHCP.
     */
    private static final String DHCP_IP = "DHCP: Bound: IP Address: ";

    /**
     * Text prefixing a subnet mask that was acquired via DHCP.
     */
    private static final String DHCP_SUBNET = "DHCP: Bound: Subnet Mask: ";

    /**
     * Text prefixing a default gateway that was acquired via DHCP.
     */
    private static final String DHCP_GATEWAY = "DHCP: Bound: Default Gateway: ";

    /**
     * Text prefixing a complete DHCP response.  After receiving this, we should be all
     * done.
     */
    private static final String DHCP_DONE = "DHCP: Bound: Bind finished";

    /**
     * Text reported when DHCP discovery gets no response.  The number of lines starting
     * with this text determines the DHCP timeout duration.
     */
    private static final String DHCP_TIMEOUT = "DHCP: Timed out: No response from server";

    /**
     * Panel for viewing and modifying network settings.
     */
    private NetworkSettingsPanel _networkPanel;
    
    /**
     * Loaded device setttings.
     */
    private IPSettings _settings;
    

    /**
     * Constructor
     * 
     * @param   port        Port used to communicate with the device.
     */
    public DeviceBot13(BufferedSerialPort port)
    {
        super(port);
    }

    /**
     * Returns the device's type (name).
     * 
     * @return  Device type.
     */
    public String getName() {
        return NLS.getString("icu.device.type.bot13");
    }
    
    /**
     * Closes the device, if it was loaded.
     */
    public void close()
    {
        String line = null;
        
        try {
            // A port left open means the session is still in a dialog; otherwise it is reopened
            // and escaped back to a menu before lines are read.
            if (!port.isConnected()) {
                port.open();
                port.sendLine(ESCAPE);
            }
            
            line = port.readLine();
            // Reading stops at any menu line, or after continuing past the modify prompt, so a
            // dialog left half answered is finished with defaults and not left waiting for input.
            while (!line.equals("{CALVATOR}") && !line.equals("CalvaTor Console") && !line.equals("CalvaTor>")) {
                if (log.isDebugEnabled() && line.length() > 0)
                    log.debug("close: " + line);
                
                if (line.startsWith(SAVE_MODIFY)) {
                    port.sendLine("C");
                    break;
                } else if ((line.indexOf("? [") != -1) || (line.indexOf("?  [") != -1)) {
                    port.sendLine("");
                } else if (line.length() == 0) {
                    // a quiet device (its dialog over): escape to its menu
                    port.sendLine(ESCAPE);
                }
                
                line = port.readLine();
            }
        } catch (Exception e) {
            // Failures while closing are only logged, so close never throws, and the finally block
            // still releases the port.
            log.warn(e);
        } finally {
            port.close();
        }
    }

    /**
     * Sends commands for loading IP settings.
     * 
     * @return  Whether or not this is a recognized device.
     */
    public boolean load() throws DeviceException
    {
        boolean success = false;
        
        super.load();
        
        try {
            // Open the serial port and wade through the console output
            // until the configuration dump is reached.
            port.open();
            readUntilReady(true, LOAD_CONFIG);
            // Reaching the dump is what identifies a recognized device; a failure in parsing the
            // lines after it still surfaces as a DeviceException rather than a false return.
            success = true;
            
            // Load the current IP settings from the configuration dump.
            _settings = new IPSettings();
            // The dump lists IP, subnet, gateway and DHCP in this fixed order on consecutive
            // lines; reading them out of order would pair each value with the wrong prefix.
            _settings.ip = getSetting(LOAD_IP, port.readLine());
            _settings.subnet = getSetting(LOAD_SUBNET, port.readLine());
            _settings.gateway = getSetting(LOAD_GATEWAY, port.readLine());
            _settings.setDHCP(getSetting(LOAD_DHCP, port.readLine()));
        } catch (Exception e) {
            throw new DeviceException("", e);
        }
        
        return success;
    }
    
    /**
     * Returns a panel containing all necessary controls for modifying the CalvaTor unit's
     * network settings.
     * 
     * @return  Network settings panel.
     */
    public JComponent getLoadPanel() {
        // This requires load to have filled _settings first; otherwise the call fails on null.
        _networkPanel = new NetworkSettingsPanel(_settings.createInterface(), null, null, false, false, false, true, true);
        return _networkPanel;
    }
    
    /**
     * Called if the user selects to continue from the network settings panel.
     * 
     * @return  Whether or not the user may continue.
     */
    public boolean doneEditing() {
        boolean success = true;
        
        // The panel's values replace the loaded settings, and these are what save later sends to
        // the device.
        _settings = new IPSettings(_networkPanel.createInterface());
        return success;
    }

    /**
     * Saves IP address settings and, if necessary, waits for the DHCP results.
     */
    public void save() throws DeviceException
    {
        try {
            // Get to the modify prompt.
            readUntilReady(false, SAVE_MODIFY);
            
            // Go straight for the manual settings.
            port.sendLine("M");
            // The DHCP question is always answered, but address, subnet and gateway are only asked
            // for once DHCP is declined, so the manual branch walks those prompts in the device's
            // order.
            if (_settings.dhcp) {
                readUntil(SAVE_DHCP);
                port.sendLine("Y");
            } else {
                // Manual DHCP.
                readUntil(SAVE_DHCP);
                port.sendLine("N");
                
                // Manual IP address.
                readUntil(SAVE_IP);
                port.sendLine(_settings.ip);
                
                // Manual subnet mask.
                readUntil(SAVE_SUBNET_ASK);
                // Subnet and gateway are always enabled when saving manual settings, so their
                // values are always sent.
                port.sendLine("Y");
                readUntil(SAVE_SUBNET);
                port.sendLine(_settings.subnet);
                
                // Manual default gateway.
                readUntil(SAVE_GATEWAY_ASK);
                port.sendLine("Y");
                readUntil(SAVE_GATEWAY);
                port.sendLine(_settings.gateway);
            }
    
            // Skip the manufacturing info.
            readUntil(SAVE_MANU);
            port.sendLine("N");
            
            // Back to the modify prompt.
            readUntil(SAVE_MODIFY);
            // Continuing from the modify prompt applies the settings; with DHCP on, the device
            // then starts discovery and its results are read from the same session.
            port.sendLine("C");
            
            // If the user wanted to use DHCP, read the DHCP responses.
            if (_settings.dhcp)
                readDHCPSettings();
        } catch (Exception e) {
            throw new DeviceException("", e);
        } finally {
            // The port is closed whether or not the save succeeds, so a later close call reopens
            // it before sending anything.
            port.close();
        }
    }

    /**
     * Returns a panel displaying a successful save and the resulting network settings.
     * 
     * @return  Summary panel.
     */
    public JComponent getSavePanel()
    {
        JComponent panel = null;

        // DHCP might have timed out, and there might not be any settings.
        if (_settings == null)
            panel = new JLabel(NLS.getString("icu.dhcp.error"));
        else {
            FormPanel pane = new FormPanel(false);
            pane.addRow(new JLabel(NLS.getString("icu.save.done")), true);
            addRow(pane, "icu.dhcp", NLS.getString(_settings.dhcp ? "generic.yes" : "generic.no"));
            addRow(pane, "network.ip", _settings.ip);
            addRow(pane, "network.subnet", _settings.subnet);
            addRow(pane, "network.gateway", _settings.gateway);
            panel = pane;
        }
        return panel;
    }

    
    // *************************************
    //       U T I L I T Y   M E T H O D S
    // *************************************
    
    /**
     * Utility method for adding a label-value pair to a form panel.
     * 
     * @param   pane        Form panel to add the row to.
     * @param   one         Label name.
     * @param   two         Label value.
     */
    private void addRow(FormPanel pane, String one, String two) {
        // Only the label is looked up as a message key; the value is shown as it is.
        pane.addRow(GuiUtils.createBoldLabel(NLS.getString(one)), new JLabel(two), false);
    }

    /**
     * Returns whether or not the specified line requires the unit "reboot".
     * 
     * @param   line        Current line of text just read from the console.
     * @return  Whether or not a reboot should be sent.
     */
    private boolean needsReboot(String line) {
        return (line.equals("{CALVATOR}") || line.equals("CalvaTor Console") || line.equals("Dialog done") || line.startsWith(DHCP_TIMEOUT));
    }
        
    /**
     * Reads console lines, answering prompts and rebooting where needed, until a line
     * starts with the given text.
     * 
     * @param   isLoading   Whether "load" or "save" is being called.
     * @param   value       "Switch point", either LOAD_CONFIG or SAVE_MODIFY.
     */
    private void readUntilReady(boolean isLoading, String value) throws IOException
    {
        String line = null;

        // Go back to the main menu in the case we've started in the network
        // menu already.
        if (isLoading)
            port.sendLine(ESCAPE);
        
        // Keep reading lines until we get to the switch point.
        line = port.readLine();
        // Only a prefix match ends the loop, so the switch point line itself is consumed and
        // logged after the loop, and the caller reads from the line that follows it.
        while (!line.startsWith(value)) {
            if (log.isDebugEnabled() && line.length() > 0) {
                if (isLoading)
                    log.debug("load: " + line);
                else
                    log.debug("save: " + line);
            }
            
            // Answer the change prompt while saving, accept defaults for
            // input prompts, and reboot where required.
            if (!isLoading && line.startsWith(SAVE_CHANGE)) {
                port.sendLine("");
            } else if ((line.indexOf("? [") != -1) || (line.indexOf("?  [") != -1)) {
                port.sendLine("");
            } else if (needsReboot(line)) {
                notifyListener(NLS.getString("icu.status.reboot"));
                // REBOOT is a single raw byte sent as a line; it is issued whenever a menu, the
                // end of a dialog or a DHCP timeout is seen, so the device restarts into its
                // startup dialog where the switch point text appears.
                port.sendLine(REBOOT);
            }
            
            line = port.readLine();
        }
        
        if (log.isDebugEnabled() && line.length() > 0) {
            if (isLoading)
                log.debug("load: " + line);
            else
                log.debug("save: " + line);
        }
    }

    /**
     * Simple, independent loop for reading the various DHCP settings.  Clears the
     * settings if DHCP discovery times out.
     */
    private void readDHCPSettings() throws IOException
    {
        String line = null;
        int timeout = 0;
        
        notifyListener(NLS.getString("icu.dhcp.discover"));

        // There is no exit other than the done or fifth timeout line, so a device that stops
        // sending lines leaves this loop waiting on readLine.
        while (true) {
            line = port.readLine();

            if (log.isDebugEnabled() && line.length() > 0)
                log.debug("dhcp: " + line);
                
            // Special handling for success or failure.
            if (line.startsWith(DHCP_IP)) {
                _settings.ip = getSetting(DHCP_IP, line);
            } else if (line.startsWith(DHCP_SUBNET)) {
                _settings.subnet = getSetting(DHCP_SUBNET, line);
            } else if (line.startsWith(DHCP_GATEWAY)) {
                _settings.gateway = getSetting(DHCP_GATEWAY, line);
            } else if (line.startsWith(DHCP_DONE)) {
                break;
            } else if (line.startsWith(DHCP_TIMEOUT)) {
                ++timeout;
                // The fifth timeout line ends discovery; each earlier one only reports progress,
                // so the wait lasts as long as the device keeps retrying, up to five rounds.
                if (timeout == 5) {
                    // Forget the settings -- the application's handling of this
                    // scenario is to show a notice that the dhcp timeout failed.
                    _settings = null;
                    break;
                } else {
                    notifyListener(NLS.getString("icu.dhcp.timeout"));
                    continue;
                }
            }
        }
    }
}
