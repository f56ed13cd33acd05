/*
 * Presents a panel for adding a power-control target, or editing one when an enclosure is
 * supplied, backed by a product XML configuration. The constructor turns the given configuration
 * (or a blank model) into a model that PowerControlDeviceXMLAddUI edits. verify runs that UI's
 * validation, and getWriteRequester packages the edited model through getConfigObject into a
 * PowerControlWriteRequester. Whether the enclosure is null fixes add or edit mode at
 * construction, which steers the title, the UI and how the configuration is built.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.calvator.device.model.snmp.PowerControlDeviceXMLAddModel;
import com.calvator.device.ui.snmp.PowerControlDeviceXMLAddUI;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbPowerCtlEnclosure;
import com.calvator.parser.variable.NbPowerCtlProductXMLConfig;
import com.calvator.parser.variable.NbPowerCtlProducts;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.request.PowerControlWriteRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBSortedTableModel;

import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.validation.Errors;

public class PowerControlEditXMLPanel extends VariableEditPanel {

    private static final long serialVersionUID = 1L;

    private PowerControlDeviceXMLAddUI _ui = null;
    /**
     * True only when the constructor received no enclosure; it is set nowhere else, so it stays
     * false for edits.
     */
    private boolean isAdd;
    private NbPowerCtlEnclosure _enc;
    private NbPowerCtlProductXMLConfig _configObject;
    private NBSortedTableModel _tablemodel;
    

    public PowerControlEditXMLPanel(Host host, NbPowerCtlEnclosure enc, boolean supportsV3, NbPowerCtlProductXMLConfig config, NbPowerCtlProducts productList, NBSortedTableModel tablemodel, NbRelayOutType[] types) {
        // A null enclosure gives the add title, any other the edit title.
        super(host, enc != null ? NLS.getString("config.power.edit.title") : NLS.getString("config.power.add.title"),
              NLS.getString("config.power.targets.help"), "/com/calvator/plugins/config/images/menu_link_pwrsw.png");
        _enc = enc;        
        _tablemodel = tablemodel;
        _configObject = config;
        PowerControlDeviceXMLAddModel model = null;
        if(config != null)
        	model = config.toSnmpDeviceXMLAddModel();
        else
        	model = new PowerControlDeviceXMLAddModel();
        if (null == enc) {
        	isAdd = true;
        } else {
            // In edit mode the enclosure's label replaces whatever target name the configuration
            // supplied.
            model.setTargetName(enc.getLabel());
        }        
        _ui = new PowerControlDeviceXMLAddUI(model, productList, types, isAdd);
        add(_ui.getComponent());
    }


    @Override
    public VariableWriteRequester getWriteRequester() {
    	return new PowerControlWriteRequester(getHost(), _enc, getConfigObject(), isAdd);
    }    

    public NbPowerCtlProductXMLConfig getConfigObject() {
    	NbPowerCtlProductXMLConfig configObj = null;
    	
        // Adding builds a fresh configuration from the model, while editing updates the
        // configuration given at construction in place, falling back to an empty one when none was
        // given.
        if (null == _enc)
        	configObj = new NbPowerCtlProductXMLConfig(_ui.getModel());        
        else {
        	// editing: update the existing configuration
        	configObj = _configObject != null ? _configObject : new NbPowerCtlProductXMLConfig();
        	configObj.updateConfig(_ui.getModel());
        }
        
        return configObj;
    }

    public String getEnclosureLabel() {
        return _ui.getModel().getTargetName();
    }


    @Override
    public boolean verify() {
        //call the UI class's validate, gets result and getMessages()
    	Errors errors = _ui.validate();
        // Only the first validation error is shown, because the loop returns false on its first
        // pass.
        for (Iterator iterator = errors.getAllErrors().iterator(); iterator.hasNext();) {
        	MessageSourceResolvable error = (MessageSourceResolvable) iterator.next();
        	AlertDialog.error(_ui.getComponent(), _ui.getMessage(error, Locale.getDefault(Locale.Category.FORMAT)));
        	return false;
        }
        NbPowerCtlProductXMLConfig newConfigObj = new NbPowerCtlProductXMLConfig();
    	newConfigObj.updateConfig(_ui.getModel());

        if(isAdd)
        {
	        String bot_ip = getHost().getIpAddress().toString();
	        String bot_fqdn = "";
	        String bot_host = "";
	        IPAddress ip = IPAddressFactory.create(bot_ip);
	        // If resolving the canonical name throws, the host's own name is used, and a null
	        // result becomes an empty string so indexOf below never runs on null.
	        try {
	          bot_fqdn = ip.getCanonicalHostName();
	          if (bot_fqdn == null) {
	            bot_fqdn = "";
	          }
	        }
	        catch(Exception e) {
	          bot_fqdn = getHost().getHostName();
	        }
	        // The short host name is the part before the first dot, so a.b.c gives a, and a name
	        // without a dot is used whole.
	        int index = bot_fqdn.indexOf(".");
	        if (index != -1) {
	          bot_host = bot_fqdn.substring(0, index);
	        }
	        else {
	          bot_host = bot_fqdn;
	        }

	        if (null != newConfigObj)
	        {
		    	for(int i = 0; i < _tablemodel.getRowCount(); i++)
		    	{
		    		PowerControlPodEditPanel.TableRow row = (PowerControlPodEditPanel.TableRow)_tablemodel.get(i);
		    	}
	        }
        }
        
        return true;
    }
    
    @Override
    public void help() {
        HelpLauncher.showHelp(this);
    }

    @Override
    public void dispose() {
        // Clearing these releases the references before the base class disposes, so methods that
        // use _ui must not be called afterward.
        _ui = null;
        _enc = null;
        _tablemodel = null;
        super.dispose();
    }
}
