/*
 * Keeps the SNMPv1/v2c read and write community fields, each paired with a confirm field, plus a
 * port field, all laid out as form rows. The owner calls setPort and the has-value setters after a
 * load, then reads the fields back through the getters and the change checks. getDataChanged
 * compares the current port with the one last passed to setPort, so setPort must be called on load
 * for that comparison to mean anything.
 */
package com.calvator.plugins.config;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A specialized panel for configuring SNMPv1/v2c passwords and port.
 */
public class SNMPV1Panel
	extends FormPanel
{
	/**
	 * Created only when the panel is built with showEnabled true; in every other case this stays
	 * null.
	 */
	private JCheckBox _enabled;
	private NBPasswordField _read;
	private NBPasswordField _readConfirm;
	private NBPasswordField _write;
	private NBPasswordField _writeConfirm;
	private PortTextField _port;
	/**
	 * The port last loaded through setPort; getDataChanged compares against it.
	 */
	private int _orig_port;
	/**
	 * Set by setDataChanged or by toggling the enabled box, and kept until setDataChanged(false)
	 * is called.
	 */
	private boolean dataChanged = false;

/**
 * Creates the panel without the enabled check box.
 */
public SNMPV1Panel()
	{
	// The no-argument form builds the panel without the enabled check box.
	this(false);
	}

/**
 * Creates the panel, optionally with an enabled check box.
 */
public SNMPV1Panel(boolean showEnabled)
	{
	_read = new NBPasswordField(16);
	_readConfirm = new NBPasswordField(16);
	_write = new NBPasswordField(16);
	_writeConfirm = new NBPasswordField(16);
	_port = new PortTextField();
	setBorder(Borders.DIALOG_BORDER);

	// Add enabled check box
	if (showEnabled)
		{
		_enabled = new JCheckBox(NLS.getString("config.snmp.enabled"), true);
		addRow("", _enabled, false);
		}

   // Create form panel
   addRow(NLS.getString("config.snmp.read"), _read, false);
   addRow(NLS.getString("config.snmp.confirm"), _readConfirm, false);
	addRow(NLS.getString("config.snmp.write"), _write, false);
	addRow(NLS.getString("config.snmp.confirm"), _writeConfirm, false);
	addRow(NLS.getString("config.snmp.port"), _port, false);
   _read.getDocument().addDocumentListener(new TextDocumentListener());
   _readConfirm.getDocument().addDocumentListener(new TextDocumentListener());
   _write.getDocument().addDocumentListener(new TextDocumentListener());
   _writeConfirm.getDocument().addDocumentListener(new TextDocumentListener());
   _port.getDocument().addDocumentListener(new TextDocumentListener());
   EventInitializer.addEventListeners(this);
   
   }

public class TextDocumentListener implements DocumentListener {
	public void insertUpdate(DocumentEvent e) {
		}
	public void removeUpdate(DocumentEvent e) {
		}
	public void changedUpdate(DocumentEvent e) {
		}
	}
/**
 * Reports a change when the flag is set, when any of the four password fields reports a changed
 * value, or when the port differs from the loaded one; for example, setPort(161) followed by the
 * user typing 162 gives true.
 */
public boolean getDataChanged()
{
	if (dataChanged ||
			_read.hasValueChanged() != false ||
			_readConfirm.hasValueChanged() != false ||
			_write.hasValueChanged() != false ||
			_writeConfirm.hasValueChanged() != false ||
		    _port.getPort() != _orig_port)
	return true;
	else  
		  return false;
			
}

public void setDataChanged(boolean chg)
{
	dataChanged = chg;
}

/**
 * Enables or disables the whole panel to match the box, then turns the box itself back on so it
 * stays usable, and records the change.
 */
private void _enabled_itemStateChanged(ItemEvent ev) {
	GuiUtils.setEnabled(this, _enabled.isSelected());	
	_enabled.setEnabled(true);
	dataChanged = true;
   }
   
public boolean hasReadValueChanged()
	{              	
	return _read.hasValueChanged();
   }
   
public void setReadHasValue(boolean has)
	{
	_read.setHasValue(has);
	_readConfirm.setHasValue(has);
	}

/**
 * Both fields get the same text, so readPasswordsEqual holds right after the value is set.
 */
public void setReadPassword(String passwd)
	{
	_read.setText(passwd);
   _readConfirm.setText(passwd);
	}

   
public boolean hasWriteValueChanged()
	{              	
	return _write.hasValueChanged();
   }
public boolean isPortValid()
   {
    return _port.isValidPort();
   }

public void setWriteHasValue(boolean has)
	{
	_write.setHasValue(has);
	_writeConfirm.setHasValue(has);
	}

public void setWritePassword(String passwd)
	{
	_write.setText(passwd);
   _writeConfirm.setText(passwd);
   }

public char[] getReadPassword()
	{             	
	return _read.getPassword();
	}
 

public boolean readPasswordsEqual()
	{
	return _read.isPasswordEqual(_readConfirm);
	}
   
public char[] getWritePassword()
	{
	return _write.getPassword();
   }
   

public boolean writePasswordsEqual()
	{
	return _write.isPasswordEqual(_writeConfirm);
	}

public int getPort()
	{
	return _port.getPort();
   }

/**
 * Records the port as the baseline for getDataChanged before showing it.
 */
public void setPort(int port)
	{           
	_orig_port = port;
	_port.setPort(port);
	}

public boolean isV1Enabled()
	{
	return _enabled.isSelected();
   }

public void setV1Enabled(boolean enable)
   {
   _enabled.setSelected(enable);
   // Passes no event; the handler reads only the box state.
   _enabled_itemStateChanged(null);
   }

}
