package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.apc.isxc.util.IPAddress;
import com.calvator.nls.NLSComparator;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbSerialPort;
import com.calvator.parser.variable.NbSerialPortHandler;
import com.calvator.parser.variable.NbSerialPortHandlerCls;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SerialPortRequester;
import com.calvator.request.SerialPortWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is the main serial panel shown on the modal dialog.  The SerialPortRow
 * class is a helper class designed to hold the row in the table which represents each
 * serial port, its current options, and provides the handling for the remove delete
 * button.
 */
public class SerialPortEditPanel extends VariableEditPanel implements MassConfigPanel 
{
	// Localize the title so it always appears the same
	private static final String	title				= NLS.getString("config.serial.title");
	private static final String[] columnNames = new String[] {NLS.getString("config.serial.count")};

	private				List		_portRows;
	private boolean _isMassConfig = false;
	private ArrayList _deletedPorts;

	/**
	 * Creates a new serial port panel, resolving the hostname of the current
	 * machine
	 *
	 * @param	parent	the parent frame
	 * @see		com.apc.isxc.util.HostUtils
	 * @see		java.awt.Frame
	 */
	public SerialPortEditPanel(Frame parent) 
	{
		this(HostUtils.resolve(IPAddress.getDefaultLocalHost(), false), null);
	}

	/**
	 * Constructor taking only a host that will call the real constructor with a
	 * null NbVersion.
	 */
	public SerialPortEditPanel(Host host) 
	{
		this(host, null);
	}

	/**
	 * Create a new serial port panel for the specified Host
	 *
	 * @param	host	the Host containing the serial ports
	 */
	public SerialPortEditPanel(Host host, NBVersion nbVers) 
	{
		super(null, host, title, NLS.getString("config.serial.desc"), "/com/calvator/plugins/config/images/serial.png");
	}

	/**
	 * Create a new serial port panel with a custom description and icon
	 *
	 * @param	host	the Host containing the serial ports
	 * @param	desc	the description shown on the panel
	 * @param	icon	the icon resource path
	 */
	public SerialPortEditPanel(Host host, String desc, String icon) 
	{
		super(null, host, title, desc, icon);
	}

	/*========================================================
	 * Public methods inherited from VariableEditPanel
	 *========================================================
	*/

	/**
	 * Returns a SerialPortRequester
	 *
	 * @return		the SerialPortRequester
	 */
	public VariableSetRequester getLoadRequester() 
	{
		return new SerialPortRequester(getHost());
	}

	/**
	 * Returns a SerialPortWriteRequester with the current values in the UI or null
   * if no values have changed.
	 *
	 * @return		the SerialPortWriteRequester
	 */
	public VariableWriteRequester getWriteRequester() 
	{
		SerialPortWriteRequester req;
    
    req = new SerialPortWriteRequester(getHost());
    
    
    boolean changed = false;
    for (int i = 0; i < _portRows.size(); i++)
    {
      SerialPortRow row = (SerialPortRow) _portRows.get(i);
      // Every row is asked to update, even after one reports a change, so all edits and deletes
      // land in the same requester.
      if (row.update(req))
      {
        changed = true;
      }
    }

		// Returning null when no row reported a change tells the caller there is nothing to write.
		return changed ? req : null;
	}
  
  
	/**
	 * Population the table with the returned values if there are any serial
	 * ports, otherwise display an error dialog if nothing was loaded before.
	 *
	 * @param	req		the requester that contains the data and the request status
	 */
	protected void handleSetRequest(VariableSetRequester req) 
	{
    // Pull out the port and then sort it
		NbSerialPort[] ports = (NbSerialPort[]) req.getVariableArray(NbSerialPort.class);
    // Pull out all the NbSerialPortHander variables and NbSerialPortHandlerCls 
    // variables.  These will be used to populate the type selectors on each 
    // serial port row
    NbSerialPortHandler[] handlers = (NbSerialPortHandler[]) req.getVariableArray(NbSerialPortHandler.class);
    NbSerialPortHandlerCls[] types = (NbSerialPortHandlerCls[]) req.getVariableArray(NbSerialPortHandlerCls.class);
    
		// If there are any serial ports then build the actual panel
		if (ports.length > 0)
		{
      // Ports and handler types are sorted only when at least one port came back; with no ports
      // the handler arrays are read but left unused.
      Arrays.sort(ports, NLSComparator.getInstance());
      Arrays.sort(types, NLSComparator.getInstance());
			// A fresh row list is built on each load, so rows from an earlier load are dropped
			// rather than merged.
			_portRows = new ArrayList(ports.length);
			for (int i = 0; i < ports.length; i++) 
      {
        _portRows.add(new SerialPortRow(this, ports[i], handlers, types));
			}
			buildPanel();
			fireLoadEvent(true);
		} 
    else 
    {
      // A null row list means nothing has ever loaded, so the error dialog appears only then; a
      // later empty reload keeps the old rows and reports failure through the load event alone.
      if (_portRows == null) 
      {
			 	showErrorDialog(NLS.getString("config.serial.noPorts"), null);
      }
			fireLoadEvent(false);
		}
	}

	/**
	 * If the request was a DeleteRequester then the user hit remove and the
	 * table should be reloaded.
	 *
	 * @param	writeReq	the requester containing the request status
	 */
	protected void handleWriteRequest(VariableWriteRequester writeReq) 
	{
		if (writeReq instanceof DeleteRequester) 
		{
			// A direct delete changes the port set on the device, so the panel is cleared and
			// reloaded instead of patching the existing rows.
			removeAll();
			load();
		} 
		else 
		{
			super.handleWriteRequest(writeReq);
		}
	}


	/*========================================================
	 * Private helper methods to set the UI
	 *========================================================
	*/

	/**
	 * Builds the table using the serial port variables.   The table consists of the
	 * port id, port type (drop down), the port label (text field), and remove button.
	 */
	private void buildPanel() 
	{
		// Five preferred-size columns separated by 6dlu gaps; only three headers are appended, so
		// the two trailing header cells stay empty above each row's button column.
		FormLayout layout = new FormLayout("p, 6dlu, p, 6dlu, p, 6dlu, p, 6dlu, p", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
		builder.setHAlignment(CellConstraints.LEFT);
		builder.append(GuiUtils.createBoldLabel(NLS.getString("config.serial.portId")));
    builder.append(GuiUtils.createBoldLabel(NLS.getString("config.serial.type")));	
    builder.append(GuiUtils.createBoldLabel(NLS.getString("config.serial.portLabel")));
		builder.nextLine();
		// Headers are left aligned, while row cells go back to the default alignment.
		builder.setHAlignment(CellConstraints.DEFAULT);
		for (int i = 0; i < _portRows.size(); i++) 
		{
			SerialPortRow row = (SerialPortRow) _portRows.get(i);
			row.addToBuilder(builder);
		}
		revalidate();
	}

	/**
	 * This class represents each serial port and its configuration options. 
	 */
	private static class SerialPortRow implements ActionListener 
	{
		private SerialPortEditPanel				_editPanel;
		private NbSerialPort					_port;
		private JComboBox						_combo;
		private NBTextField						_label;
		private NBButton						_remove;
    private JLabel    _portLabel;
    private boolean _deletePort;
    private NbSerialPortHandler _initialHandler;

		/**
		 * Constructs a new serial port row, setting its current configuration
		 * based on values passed in.
		 *
		 * @param	editPanel		the serial panel
		 * @param	port		port contains port information
		 * @param	handlers		the handlers currently assigned to serial ports
		 * @param	types		the available handler classes for the type selector
		 */
		public SerialPortRow(SerialPortEditPanel editPanel, NbSerialPort port, NbSerialPortHandler[] handlers, NbSerialPortHandlerCls[] types) 
		{
			_editPanel = editPanel;
			_port = port;
      _combo = new JComboBox();
      _label = new NBTextField(port.getLabel(), 32);
      _portLabel = new JLabel(_port.getDisplayLabel());
      _deletePort = false;
      
      // Add a none option at the top of the list
      _combo.addItem(NLS.getString("generic.none"));
      for (int i = 0; i < types.length; i++)
      {
        _combo.addItem(types[i]);
      }
      
      // configure the Remove button
			_remove = new NBButton(NLS.getString("config.serial.remove"));
			_remove.addActionListener(this);
			// Remove is only enabled for a disconnected port.
			_remove.setEnabled(port.isDisconnected());
      
      
      NbSerialPortHandler handler = null;      
      for (int i = 0; i < handlers.length; i++)
      {
        // Only the first handler that matches this port is used; any later matches are ignored.
        if (handlers[i].isSerialPort(port))
        {
          handler = handlers[i];
          break;
        }
      }

      if (handler != null)
      {
        // Start at the index that is after the None option of the list
        for (int i = 1; i < _combo.getItemCount(); i++)
        {
          NbSerialPortHandlerCls handlerClass = (NbSerialPortHandlerCls) _combo.getItemAt(i);
          if (handler.isHandlerClass(handlerClass))
          {
            // Keep track of this so we know if we delete it, add it, or 
            // update the class
            _initialHandler = handler;
            _combo.setSelectedIndex(i);
            break;
          }
        }
      }
		}

    public boolean update(SerialPortWriteRequester req)
    {
      boolean changed = false;
      
      // A row marked for deletion writes only the port delete and skips any label or type edits.
      if (_deletePort)
      {
        changed = true;
        req.delete(_port);
      }
      else
      {
        String label = _label.getText();
        if (!label.equals(_port.getLabel()))
        {
          req.setSerialPortLabel(_port, label);
          changed = true;
        }
        
        
        NbSerialPortHandlerCls handlerClass = getSelectedHandlerClass();
        // Four cases: unchanged (nothing), cleared to none (delete), class switched (delete then
        // add), newly chosen (add).
        if (_initialHandler != null)
        {
          // There is no current class selected!
          if (handlerClass == null)
          {
            req.delete(_initialHandler);
            changed = true;
          }
          else if (!_initialHandler.isHandlerClass(handlerClass))
          {
            // Update the handler class
            req.delete(_initialHandler);
            req.add(new NbSerialPortHandler(_port, handlerClass));
            changed = true;
          }
        }
        else if (handlerClass != null)
        {
          req.add(new NbSerialPortHandler(_port, handlerClass));
          changed = true;
        }
      }
      return changed;
    }
    
		public void addToBuilder(DefaultFormBuilder builder) 
		{
			builder.append(_portLabel);
      builder.append(_combo);
			builder.append(_label);
			builder.append(_remove);
			builder.nextLine();
		}
    
    private NbSerialPortHandlerCls getSelectedHandlerClass()
    {
      int index = _combo.getSelectedIndex();
      // Index 0 ("none") and -1 (no selection) both mean no handler class.
      if (index > 0)
      {
        return (NbSerialPortHandlerCls) _combo.getItemAt(index);
      }
      return null;
    }

		/**
		 * If the remove button is pushed and confirmed then either mark the row
		 * for deletion (mass config) or create a DeleteRequester and send it.
		 *
		 * @param	ev		The action event
		 */
		public void actionPerformed(ActionEvent ev) 
		{
			int rc = AlertDialog.remove(_remove, NLS.getString("config.serial.remove.msg", _port.getDisplayLabel()), NLS.getString("config.serial.remove.info"));
			// The row acts only when the dialog returns 1, taken here as confirmation.
			if (rc == AlertDialog.YES_OPTION) 
      {
        // In mass-config mode nothing is sent right away; the row is hidden and flagged, and the
        // delete goes out with the next getWriteRequester call.
        if (_editPanel._isMassConfig)
        {
          _combo.setVisible(false);
          _label.setVisible(false);
          _remove.setVisible(false);
          _portLabel.setVisible(false);
          _deletePort = true;
        }
        else
        {
          _editPanel.runRequest(new DeleteRequester(_editPanel.getHost(), _port));
        }
			}
		}
	}



  public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
  {
    return null;
  }

  public boolean canAdd()
  {
    return false;
  }

  public boolean canTest()
  {
    return false;
  }

  public boolean canBeSetToServer(int tab)
  {
    return false;
  }

  public boolean canDelete()
  {
    return false;
  }

  public void clearData()
  {
    // Clearing the row list makes the next empty load show the no-ports error once more.
    _portRows = null;
    removeAll();
    
  }

  public boolean deleteAction(int tab, Object obj)
  {
    return false;
  }

  public void testAction(int tab, Object obj)
  {
    
  }

  public String[] getColumnNamesForTab(int index)
  {
    return columnNames;
  }

  public String getDialogTitle()
  {
    return title;
  }

  public MassConfigSetRequester getGetRequester(Host host, Object data, int index)
  {
    setHost(host);
    // This cast depends on SerialPortRequester also being a MassConfigSetRequester.
    return (MassConfigSetRequester) getLoadRequester();
  }

  public int getNumPanels()
  {
    return 1;
  }

  public JPanel getPanelForTab(int index)
  {
    return this;
  }

  public Class getSetRequester(int tab)
  {
    return SerialPortWriteRequester.class;
  }

  public ArrayList getTabTitles()
  {
    return null;
  }

  public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
  {
    setHost(data.getHost());
    // getWriteRequester can return null when nothing changed; the cast keeps that null.
    return (MassConfigWriteRequester) getWriteRequester();
  }

  public boolean isPanelOk()
  {
    return verify();
  }

  public void pack()
  {
    
  }

  public void requestFinished(Requester req, Throwable t, boolean success)
  {
    setHost(req.getHost());
    // The finished request is always handled as a load, whatever its success flag.
    handleSetRequest((VariableSetRequester) req);
  }

  public void setIsMassConfig()
  {
    _isMassConfig = true;
  }

  public void setMassConfigDialog(MassConfigDialog dialog)
  {
    
  }

  public void setNumTargets(int numTargets)
  {
    
  }

  public void setPanelEnabled(boolean isEnabled)
  {
    
  }

  public void setSampleHost(Host host)
  {
    setHost(host);
  }

  public void setToServer(Host[] servers, int httpPort, int httpsPort)
  {
    
  }

  public void setupPanels(Collection<Device> devices, MassConfigDialog massConfigDialog)
  {
    // Setup finishes straight away with the selected devices, since this panel needs no per-device
    // preparation.
    massConfigDialog.panelSetupComplete(massConfigDialog.getSelectedDevices(this, devices, true, false), true);
  }

  public boolean supportsMassConfig()
  {
    return false;
  }

  public boolean tabSupportsMassConfig(int tab)
  {
    return false;
  }

  public boolean supportsServerBot()
  {
    return true;
  }

  public void setPostOnlyMode(boolean isPostOnly)
  {
    
  }

  public String getPanelKey()
  {
    return "nbc.config.serial";
  }
}
