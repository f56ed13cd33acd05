/*
 * Add-or-edit panel for a power control device: a null enclosure means add, and otherwise the
 * enclosure's label prefills the target name. A PowerControlDeviceAddUI, built from the given
 * config's model or from a blank model, holds the input. verify validates that model and either
 * writes it into the edited enclosure or, when adding, rejects a target that is this host or is
 * already listed in the table model. getWriteRequester turns the model into a config object for
 * the write.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.calvator.device.model.snmp.PowerControlDeviceAddModel;
import com.calvator.device.ui.snmp.PowerControlDeviceAddUI;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbPowerCtlEnclosure;
import com.calvator.parser.variable.NbPowerCtlProductConfig;
import com.calvator.parser.variable.NbPowerCtlProducts;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.request.PowerControlWriteRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBSortedTableModel;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.validation.Errors;

public class PowerControlEditPanel extends VariableEditPanel {
    private static final long serialVersionUID = 1L;
    private PowerControlDeviceAddUI _ui = null;
    /**
     * True only when the constructor received a null enclosure; in that mode _enc stays null.
     */
    private boolean isAdd;
    private NbPowerCtlEnclosure _enc;
    private NbPowerCtlProductConfig _configObject;
    /**
     * Existing targets checked for duplicates when adding; its rows must be
     * PowerControlPodEditPanel.TableRow objects.
     */
    private NBSortedTableModel _tablemodel;
    public PowerControlEditPanel(Host host, NbPowerCtlEnclosure enc, boolean supportsV3,
          NbPowerCtlProductConfig config, NbPowerCtlProducts productList, NBSortedTableModel tablemodel, NbRelayOutType[] types) {
        // The title depends on add versus edit.
        super(host,(null != enc) ? NLS.getString("config.power.edit.title") : NLS.getString("config.power.add.title"),
              NLS.getString("config.power.targets.help"),"/com/calvator/plugins/config/images/menu_link_pwrsw.png");

        _enc = enc;
        _tablemodel = tablemodel;
        _configObject = config;
        PowerControlDeviceAddModel model = null;
        if( config != null ) {
            model = config.toSnmpDeviceAddModel();
        }
        else {
            model = new PowerControlDeviceAddModel();
        }
        if( null == enc ) {
            //Adding
            isAdd = true;
        }
        else {
            //Editing
            model.setTargetName( enc.getLabel() );
        }

        _ui = new PowerControlDeviceAddUI( model,  productList, types, isAdd );
        add( _ui.getComponent() );
    }

    public VariableWriteRequester getWriteRequester()  {
        return new PowerControlWriteRequester(getHost(), _enc, getConfigObject(),isAdd );
    }

    /**
     * When adding, a new config is built from the model; when editing, the enclosure's own config
     * is updated in place and returned, so the enclosure changes too.
     */
    public NbPowerCtlProductConfig getConfigObject() {
        NbPowerCtlProductConfig configObj = null;
        if (null == _enc) {
            configObj = new NbPowerCtlProductConfig(_ui.getModel());
        }
        else {
            configObj = _enc.getConfig();
            configObj.updateConfig(_ui.getModel());
        }
        return configObj;
    }
    public String getEnclosureLabel() {
        return _ui.getModel().getTargetName();
    }
    public boolean verify() {


        Errors errors = _ui.validate();

        // Only the first validation error is shown.
        Iterator iterator = errors.getAllErrors().iterator();
        if (iterator.hasNext()) {
             Object obj = iterator.next();
             MessageSourceResolvable error =(MessageSourceResolvable)obj;
             AlertDialog.error(_ui.getComponent(),
                                                   _ui.getMessage(error, Locale.getDefault(Locale.Category.FORMAT)));
            return false;
         }
        // Built fresh from the model in both modes; in edit mode it replaces the enclosure's
        // config, and its target name becomes the label.
        NbPowerCtlProductConfig newConfigObj = new NbPowerCtlProductConfig();
        newConfigObj.updateConfig(_ui.getModel());

        if( !isAdd ) { //edit
            _enc.setConfig(newConfigObj);
            _enc.setLabel(newConfigObj.getTargetName());
        }
        else { //add
            // get bot's IP address
            String bot_ip = getHost().getIpAddress().toString();
            String bot_fqdn = "";
            String bot_host = "";
            IPAddress ip = IPAddressFactory.create(bot_ip);
            try {
                // If the reverse lookup throws, the host's own name is used instead; a null result
                // becomes empty.
                bot_fqdn = ip.getCanonicalHostName();
                if( bot_fqdn == null ) bot_fqdn = "";
            } catch(Exception e) {
                bot_fqdn = getHost().getHostName();
            }
            // The short host name is the text before the first dot, so "a.b.c" gives "a"; with no
            // dot it is the whole name.
            int index = bot_fqdn.indexOf(".");
            if( index != -1 )
                bot_host = bot_fqdn.substring(0, index);
            else
                bot_host = bot_fqdn;

            // The IP comparison is exact and the name comparisons ignore case; any match, or a
            // local host address, stops this host from being added as its own target.
            if( (newConfigObj.getTargetIP().equals(bot_ip) ||
                    newConfigObj.getTargetIP().equalsIgnoreCase(bot_host) ||
                    newConfigObj.getTargetIP().equalsIgnoreCase(bot_fqdn)) ||
                    IPAddress.isLocalHost(newConfigObj.getTargetIP()) ) {
                AlertDialog.error(this, NLS.getString("config.crawlers.targets.add.localhost.error"));
                return false;
            }
            if( null != newConfigObj ) {
                for( int i=0; i < _tablemodel.getRowCount(); i++ ) {
                    PowerControlPodEditPanel.TableRow rowvalue = (PowerControlPodEditPanel.TableRow) _tablemodel.get(i);
                    try {
                        // Both sides are resolved to address strings, so a name and its IP count
                        // as the same target.
                        String row_addr = InetAddress.getByName(rowvalue.getHost().toString()).getHostAddress();
                        String target_addr = InetAddress.getByName(newConfigObj.getTargetIP()).getHostAddress();
                        if( row_addr.equals(target_addr) ) {
                            AlertDialog.error(this,NLS.getString("config.crawlers.targets.add.duplicate.error",rowvalue.getHost()));
                            return false;
                        } //end if 
                    } catch(Exception e) {
                        // A row whose host or target cannot be resolved is skipped, not treated as
                        // a duplicate.
                        e.printStackTrace();
                    }
                } //end for
            } //end 
        }
        return true;
    }
	
	public void help()  {
		HelpLauncher.showHelp(this);
	}
	
	public void dispose() {
		_ui = null;
		_enc = null;
		_tablemodel = null;
		super.dispose();
	}
}
