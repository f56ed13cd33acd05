/*
 * Shows a host's IPMI device configurations in a sortable table and lets the user add, edit,
 * remove or rescan them, or open their sensor list. A load requester fetches devices, enclosures
 * and capabilities. handleSetRequest rebuilds the rows and works out how many more devices may be
 * added. On the first load only, it also subscribes to the event channel, lays out the panel and
 * applies any pending enclosure selection. Edits and deletes end in a reload, enclosure events
 * either reload or drop a row, and button enablement follows the selection and the remaining
 * device allowance.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbFeature;
import com.calvator.parser.variable.NbIPMICap;
import com.calvator.parser.variable.NbIPMICfg;
import com.calvator.parser.variable.NbIPMIEnclosure;
import com.calvator.plugins.config.IPMIEditPanel;
import com.calvator.request.DeleteRequester;
import com.calvator.request.IPMIRequester;
import com.calvator.request.IPMIWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class IPMIPodEditPanel extends VariableEditPanel implements EventChannelListener
{
   private NbEncFolder _folder;
   private NBButton _scanNowButton;
   private NBButton _sensorsButton;
   private NBSortedTable _ipmiTable;
   private NBSortedTableModel _ipmiModel;
   private NBButton _addButton;
   private NBButton _editButton;
   private NBButton _removeButton;
   private NbIPMICap _ipmiCap;
   /**
    * Enclosures from the last load; null until the first set request arrives, which
    * handleSetRequest uses to detect the first load.
    */
   private NbIPMIEnclosure[] _enclosures;
   /**
    * Enclosure id asked for before the table had rows; applied once the first load has built the
    * panel.
    */
   private String _encToSelect;
   /**
    * How many more devices may be added; zero or less disables the Add button.
    */
   private long _devicesRemaining;
   /**
    * Device limit; stays 10 unless the feature rules in handleSetRequest override it. A value of 1
    * makes Add show a license panel when no devices remain.
    */
   private long _maxDevices;

   public IPMIPodEditPanel(Host host, NbEncFolder folder)
   {
      super(null, host, folder.getTitle(), folder.getDescription(), folder.getIconName());

      _folder = folder;
      _scanNowButton = new NBButton(NLS.getString("config.ipmi.scannow"));
      _sensorsButton = new NBButton(NLS.getString("config.hawk.sensors"));

      _addButton = new NBButton(NLS.getString("varTablePanel.add"));
      _editButton = new NBButton(NLS.getString("varTablePanel.edit"));
      _removeButton = new NBButton(NLS.getString("varTablePanel.remove"));

      _ipmiModel = new NBSortedTableModel(new IPMITableModel());
      _ipmiTable = new NBSortedTable(_ipmiModel);

      _ipmiTable.setVisibleRowCount(8);
      _ipmiTable.setColumnWidthPercentages(new float[] { .20f, .20f, .10f, .15f, .15f });

      EventInitializer.addEventListeners(this);
      setShowCancelButton(false);
      setBorder(Borders.TABBED_DIALOG_BORDER);
   }

   /**
    * Selects the first row whose config belongs to the enclosure with this id, falling back to row
    * 0 if none matches. With an empty model nothing is selected and the id is only remembered.
    */
   public void setSelectedEnclosure(String encId)
   {
      if (_ipmiModel.size() > 0)
      {
         NbIPMIEnclosure enc = getEnclosure(encId);

         if (enc != null)
         {
            for (int i = 0; i < _ipmiModel.size(); i++)
            {
               IpmiTableEntry value = (IpmiTableEntry)_ipmiModel.get(i);
               if (enc.contains(value._ipmiCfg))
               {
                  _ipmiTable.setRowSelectionInterval(i, i);
                  return;
               }
            }
         }

         // couldn't find enclosure, so just select row 0
         _ipmiTable.setRowSelectionInterval(0,0);
      }

      // Reached when the table is empty or no row matched; handleSetRequest retries this id after
      // the first load.
      _encToSelect = encId;
   }

   public VariableSetRequester getLoadRequester()
   {
      return new IPMIRequester(getHost());
   }

   /**
    *  Preferred size is wider than the default.
    */
   public Dimension getPreferredSize()
   {
      Dimension d = super.getPreferredSize();
      // Widens by 35%, e.g. 400 pixels becomes 540.
      d.width = (int)(d.width * 1.35);
      return d;
   }

   /**
    *  Unsubscribes from the event channel and explicitly removes all components.
    */
   public void dispose()
   {
      EventChannel.getInstance().unsubscribe(this);
      removeAll();
      super.dispose();
   }

   protected void handleSetRequest(VariableSetRequester setReq)
   {
      IPMIRequester req = (IPMIRequester)setReq;
      NbIPMICfg[] ipmiDevices = (NbIPMICfg[])req.getVariableArray(NbIPMICfg.class);
      // Tested before _enclosures is overwritten, so the one-time setup below runs only on the
      // first load.
      boolean firstTime = (_enclosures == null);

      _enclosures = (NbIPMIEnclosure[])req.getVariableArray(NbIPMIEnclosure.class);
      _ipmiCap = req.getVariable(NbIPMICap.class);

      int num_crawlers = req.getCrawlers().length;
      int num_ipmidevices = ipmiDevices.length;
      // The total counts crawlers as well as IPMI devices; it is used only when the licensable
      // function variables are present.
      int total_devices = num_crawlers + num_ipmidevices;

      _devicesRemaining = 0;
      _maxDevices = 10;

      // Without this feature the allowance stays 0. With neither licensable variable, the
      // capability limit covers IPMI devices alone, e.g. limit 8 with 3 devices leaves 5.
      // Otherwise the feature maximum (or 10) covers crawlers plus devices, e.g. 10 with 4
      // crawlers and 3 devices leaves 3, and a total above the maximum leaves 0.
      if (AVApp.isFeatureEnabled("nbSNMPIpmi_Feature"))
      {
         if (req.getVariableSet().getVariable("nbLicensableFunc_devmon1") == null && req.getVariableSet().getVariable("nbLicensableFunc_devmon2") == null)
         {
            _maxDevices = _ipmiCap.getMaxDevices();
            _devicesRemaining = _maxDevices - num_ipmidevices;
         }
         else
         {
            NbFeature ipmi_feature = AVApp.getFeature("nbSNMPIpmi_Feature");
            
            if (ipmi_feature.hasMaxValue()) 
               _maxDevices = ipmi_feature.getMaxValue();
            
            if (total_devices <= _maxDevices)
               _devicesRemaining = _maxDevices - total_devices;
         }
      }

      // Auto-sort is off while rows are added one by one, then a single sort runs at the end.
      _ipmiModel.setAutoSort(false);
      _ipmiModel.clear();

      for (int i = 0; i < ipmiDevices.length; i++)
      {
         IpmiTableEntry ipmi_table_entry = new IpmiTableEntry(_enclosures, ipmiDevices[i], _ipmiCap);
         _ipmiModel.add(ipmi_table_entry);
      }

      _ipmiModel.setAutoSort(true);
      _ipmiModel.sort();

      // Subscription and layout happen once; later loads only refresh rows and buttons.
      if (firstTime)
      {
         EventChannel.getInstance().subscribe(this, true);
         buildPanel();
         // With no pending id, getEnclosure finds nothing and row 0 is selected if any rows exist.
         setSelectedEnclosure(_encToSelect);
      }

      updateButtonState();
      fireLoadEvent(true);
   }

   protected void handleWriteRequest(VariableWriteRequester req)
   {
      // A delete is followed by a full reload, so the rows and the device allowance reflect the
      // removal. Other writes take the inherited handling.
      if (req instanceof DeleteRequester)
         load();
      else
         super.handleWriteRequest(req);
   }

   /**
    * Puts the table in the center and a button bar below it: add, edit and remove grouped, then
    * scan and sensors, with glue on the right that keeps the buttons to the left.
    */
   private void buildPanel()
   {
      ButtonBarBuilder targets = new ButtonBarBuilder();
      targets.addGridded(_addButton);
      targets.addRelatedGap();
      targets.addGridded(_editButton);
      targets.addRelatedGap();
      targets.addGridded(_removeButton);

      ButtonBarBuilder south = new ButtonBarBuilder();
      south.addFixed(targets.getPanel());
      south.addUnrelatedGap();
      south.addGridded(_scanNowButton);
      south.addRelatedGap();
      south.addGridded(_sensorsButton);
      south.addGlue();

      setLayout(new BorderLayout(0, 5));
      add(new JScrollPane(_ipmiTable), BorderLayout.CENTER);
      add(south.getPanel(), BorderLayout.SOUTH);
   }

   /**
    * Add depends only on the allowance. Scan, edit and sensors need exactly one selected row,
    * while remove accepts several.
    */
   private void updateButtonState()
   {
      int rows = _ipmiTable.getSelectedRowCount();
      _addButton.setEnabled(_devicesRemaining > 0);
      _scanNowButton.setEnabled(rows == 1);
      _editButton.setEnabled(rows == 1);
      _removeButton.setEnabled(rows > 0);
      _sensorsButton.setEnabled(rows == 1);
   }

   /**
    * Returns the config of the selected row (the lowest one when several are selected), or null
    * when nothing is selected.
    */
   private NbIPMICfg getSelectedIPMIDevice()
   {
      int row = _ipmiTable.getSelectedRow();
      if (row != -1)
      {
         IpmiTableEntry value = (IpmiTableEntry)_ipmiModel.get(row);
         return value._ipmiCfg;
      }
      return null;
   }

   /**
    * Can return null even with a selection, because a row's config need not belong to any
    * enclosure.
    */
   private NbEnclosure getSelectedEnclosure()
   {
      int row = _ipmiTable.getSelectedRow();
      if (row != -1)
      {
         IpmiTableEntry value = (IpmiTableEntry)_ipmiModel.get(row);
         return value.getEnclosure();
      }
      return null;
   }

   /**
    * Passing null config and enclosure means adding a new device. The model is handed to the edit
    * panel, and only an OK result triggers a reload.
    */
   private void doEdit(NbIPMICfg ipmiCfg, NbEnclosure enc)
   {
      IPMIEditPanel panel = new IPMIEditPanel(getHost(), ipmiCfg, _ipmiCap, enc, _ipmiModel);
      VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this), panel);
      dialog.setVisible(true);

      if (dialog.isOk())
         load();
   }

   /**
    * Linear search by id; returns null when no enclosure matches, which includes a null id.
    */
   private NbIPMIEnclosure getEnclosure(String encId)
   {
      for (int i = 0; i < _enclosures.length; i++)
         if (_enclosures[i].getId().equals(encId))
            return _enclosures[i];
      return null;
   }

   /**
    * An IPMI enclosure event for an unknown id triggers a reload. A delete of a known enclosure
    * removes only its first matching row, with no reload. Other event types for known enclosures,
    * and non-IPMI enclosures, are ignored.
    */
   private void handleEventChannel(EnclosureEvent ev)
   {
      if (ev.getSource() instanceof NbEnclosure)
      {
         int type = ev.getType();
         NbEnclosure encFromEvent = (NbEnclosure)ev.getSource();

         if (encFromEvent instanceof NbIPMIEnclosure)
         {
            NbIPMIEnclosure foundEnc = getEnclosure(encFromEvent.getId());

            if (foundEnc == null)
               load();
            else if (type == EnclosureEvent.TYPE_DELETE)
            {
                for (int i = 0; i < _ipmiModel.size(); i++)
                {
                   IpmiTableEntry value = (IpmiTableEntry)_ipmiModel.get(i);
                   if (foundEnc.contains(value._ipmiCfg))
                   {
                      _ipmiModel.remove(i);
                      break;
                   }
                }
            }
         }
      }
   }

   /**
    * Selection changes refresh the buttons; opening a row shows the sensor dialog, as the Sensors
    * button does.
    */
   private void _ipmiTable_nbTableEvent(NBTable.Event ev)
   {
      int type = ev.getType();
      switch (type)
      {
         // selection changes
         case NBTable.Event.SELECT:
         case NBTable.Event.NOSELECT:
            updateButtonState();
            break;
         case NBTable.Event.OPEN:
            _sensorsButton_actionPerformed(null);
            break;
      }
   }

   private void _addButton_actionPerformed(ActionEvent ev)
   {
      // With a limit of one and none remaining, a license panel is shown instead of the plain
      // maximum-devices message.
      if (_maxDevices == 1)
      {
         if (_devicesRemaining > 0)
            doEdit(null, null);
         else
            JOptionPane.showMessageDialog(this, GuiUtils.createLicensePanel(), NLS.getString("config.ipmi.title"), JOptionPane.INFORMATION_MESSAGE);
      }
      else
      {
         if (_devicesRemaining > 0)
            doEdit(null, null);
         else
            AlertDialog.info(this, NLS.getString("config.ipmi.maxdevices"));
      }
   }

   private void _editButton_actionPerformed(ActionEvent ev)
   {
      doEdit(getSelectedIPMIDevice(), getSelectedEnclosure());
   }

   private void _removeButton_actionPerformed(ActionEvent ev)
   {
      int rc = AlertDialog.remove(this, NLS.getString("config.ipmi.delete.msg"), NLS.getString("config.ipmi.delete.info"));
      if (rc == AlertDialog.YES_OPTION)
      {
         DeleteRequester req = new DeleteRequester(getHost());
         // Every selected row goes into one delete request; the reload follows in
         // handleWriteRequest.
         int[] rows = _ipmiTable.getSelectedRows();
         for (int i = 0; i < rows.length; i++)
         {
            IpmiTableEntry value = (IpmiTableEntry)_ipmiModel.get(rows[i]);
            req.add(value._ipmiCfg);
         }
         runRequest(req);
      }
   }

   private void _scanNowButton_actionPerformed(ActionEvent ev)
   {
      // Nothing happens when no row is selected. The selected config object itself is changed
      // before being sent.
      NbIPMICfg ipmiCfg = getSelectedIPMIDevice();
      if (ipmiCfg != null)
      {
         ipmiCfg.setScanNow(true);
         ipmiCfg.removePassword();

         IPMIWriteRequester req = new IPMIWriteRequester(getHost(), ipmiCfg, false);
         new RequesterWorker(req).start();

         AlertDialog.info(this, NLS.getString("config.ipmi.scannow.msg", ipmiCfg.getHostname()));
      }
   }

   private void _sensorsButton_actionPerformed(ActionEvent ev)
   {
      // The enclosure may be null when no row is selected or the config belongs to no enclosure.
      SensorListEditDialog dialog = new SensorListEditDialog(GuiUtils.findParentDialog(this), getHost(), _folder, getSelectedEnclosure());
      dialog.setVisible(true);
   }

   /**
    * One table row: a config, the first loaded enclosure that contains it, and the capability used
    * for protocol labels.
    */
   public static class IpmiTableEntry
   {
      public NbEnclosure _enc;
      public NbIPMICfg _ipmiCfg;
      public NbIPMICap _ipmiCap;
      private IPAddress _ip;

      public IpmiTableEntry(NbIPMIEnclosure[] encs, NbIPMICfg ipmiCfg, NbIPMICap ipmiCap)
      {
         _ipmiCfg = ipmiCfg;
         _ipmiCap = ipmiCap;

         // host names that are not IP addresses leave _ip null
         try { _ip = new IPAddress(_ipmiCfg.getHostname()); }
         catch (IllegalArgumentException ignore) {}

         // Leaves _enc null when no enclosure contains the config, so the label column shows
         // nothing.
         for (int i = 0; i < encs.length; i++)
         {
            if (encs[i].contains(_ipmiCfg))
            {
               _enc = encs[i];
               break;
            }
         }
      }

      /**
       * Returns a Comparable so the sorted table can order this column: the parsed address when
       * parsing succeeded, otherwise the raw host name.
       */
      public Comparable getHost()
      {
         if (_ip == null)
            return _ipmiCfg.getHostname();
         else
            return _ip;
      }

      public String getLabel()
      {
         return _enc == null ? null : _enc.getDisplayLabel();
      }

      public String getProtocol()
      {
         // Without a capability, the raw protocol value is shown instead of its label.
         if (_ipmiCap != null)
            return _ipmiCap.getProtocolLabel(_ipmiCfg.getProtocol());
         else
            return _ipmiCfg.getProtocol();
      }

      public NbEnclosure getEnclosure()
      {
         return _enc;
      }
   }

   public static class IPMITableModel extends NBTableModel
   {
      public IPMITableModel()
      {
         super(new String[] { NLS.getString("config.ipmi.label"), NLS.getString("config.ipmi.device"), NLS.getString("config.ipmi.user.table"), NLS.getString("config.ipmi.protocol"), NLS.getString("config.ipmi.scaninterval.table") });
      }

      public Object getValueAt(int row, int col)
      {
         IpmiTableEntry value = (IpmiTableEntry)get(row);
         NbIPMICfg ipmiCfg = value._ipmiCfg;

         switch (col)
         {
            case 0: return value.getLabel();
            case 1: return value.getHost();
            case 2: return ipmiCfg.getUserId();
            case 3: return value.getProtocol();
            // Seconds to whole minutes by integer division, e.g. 90 seconds shows as 1.
            case 4: return Integer.toString(ipmiCfg.getScanInterval() / 60); // in minutes
         }
         return null;
      }
   }
}
