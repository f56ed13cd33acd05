/*
 * Lists a host's alert profiles in a table, loads them with AlertProfileRequester, and lets the
 * user add, edit and remove them, both on its own and inside the mass configuration dialog.
 * handleSetRequest turns the load result into the table model, and the add and edit handlers open
 * AlertProfileEditPanel and put its result back into the model. When no MassConfigDialog is set,
 * removals are sent at once through a DeleteRequester; when one is set, the profiles are dropped
 * from the model and their IDs are queued. getWriteRequester later packs the model and the queued
 * IDs into one write request, with _addEditMade and _deleteMade deciding what goes in.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.VariableTablePanel;
import com.calvator.gui.av.AVApp;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.AlertProfileRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MassConfigAlertProfileListWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBTableModel;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class AlertProfileTablePanel extends VariableTablePanel implements MassConfigPanel
{
  public AlertProfileTablePanel(Host host)
  {
    this(host, (NBVersion) null);
  }

  public AlertProfileTablePanel(Host host, NBVersion nbVers)
  {
    super(host, NLS.getString("config.profile"), NLS.getString("config.profile.help"),
        "/com/calvator/plugins/config/images/profile.png");
  }

  @Override
  public VariableSetRequester getLoadRequester()
  {
    return new AlertProfileRequester(getHost());
  }

  protected void handleSetRequest(VariableSetRequester setReq)
  {
    // Set the alert profile request so it can be used later
    // to get the modifiable feature support.
    _alertReq = (AlertProfileRequester) setReq;

    ProfileTableModel model = new ProfileTableModel();

    _isCaptureFieldSupported = _alertReq.isCaptureFieldSupported();
    _isMapFieldSupported = _alertReq.isMapFieldSupported();

    model.clear();
    model.addAll(_alertReq.getVariableList(NbAlertProfile.class));

    // the table options depend on whether multiple profiles are enabled
    if (AVApp.isFeatureEnabled("nbAlertProfileMultiple_Feature")) buildTablePanel(model, 7, null);
    else buildTablePanel(model, 2, null);

    // Multi-row selection lets doRemove delete several profiles in one step.
    getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    fireLoadEvent(true);
  }

  protected void handleWriteRequest(VariableWriteRequester req)
  {
    // After a delete, remove the deleted objects from the model as well.
    if (req instanceof DeleteRequester)
    {
      // Relies on the rows chosen in doRemove still being selected, so that exactly the deleted
      // profiles leave the model.
      removeSelectedObjects();
    }
    else
    {
      super.handleWriteRequest(req);
    }
  }

  protected void doSelection(int row, Object selected)
  {
    // Edit needs exactly one selected row whose profile is editable. Remove needs at least one
    // row, with every selected profile removable: with three rows selected and one marked
    // no-delete, remove is disabled.
    int[] rows = getTable().getSelectedRows();
    setEditEnabled(rows.length == 1 && isEditable(selected));

    boolean enabled = rows.length > 0;
    for (int i = 0; i < rows.length; i++)
    {
      if (!isRemovable(getModel().get(rows[i])))
      {
        enabled = false;
        break;
      }
    }
    setRemoveEnabled(enabled);
  }

  protected void doAdd()
  {
    final AlertProfileEditPanel panel = new AlertProfileEditPanel(
        _alertReq, new NbAlertProfile());
    Runnable okHandler = new Runnable()
    {
      public void run()
      {
        // Set only when the dialog is confirmed; it makes getWriteRequester send the whole profile
        // list.
        _addEditMade = true;
        getModel().add(panel.getAlertProfile());
        setSelectedObject(panel.getAlertProfile());
      }
    };
    panel.showDialog(this, okHandler);
  }

  protected void doEdit(final int row, Object selected)
  {
    if (!isEditable(selected)) return;

    NbAlertProfile profile = (NbAlertProfile) selected;
    final AlertProfileEditPanel panel = new AlertProfileEditPanel(
        _alertReq, profile);
    Runnable okHandler = new Runnable()
    {
      public void run()
      {
        _addEditMade = true;
        // Replaces the profile in place, keeping its row position.
        getModel().set(row, panel.getAlertProfile());
        setSelectedObject(panel.getAlertProfile());
      }
    };
    panel.showDialog(this, okHandler);
  }

  protected void doRemove(int row, Object selected)
  {
    int rc = AlertDialog.remove(this,
        NLS.getString("config.profile.remove.msg"),
        NLS.getString("config.profile.remove.info"));

    if (rc == AlertDialog.YES_OPTION)
    {
      _deleteMade = true;
      int[] rows = getTable().getSelectedRows();

      // When used outside of mass config the profiles will be removed
      // immediately.  In mass config, they are simply held locally
      // to be removed later.
      if (_parent == null)
      {
        // All selected profiles go into one delete request; handleWriteRequest trims the model
        // afterwards.
        DeleteRequester req = new DeleteRequester(getHost());
        for (int i = 0; i < rows.length; i++)
        {
          NbAlertProfile profile = (NbAlertProfile) getModel().get(rows[i]);
          req.add(profile);
        }
        runRequest(req);
      }
      else
      {
        if (_profilesToDelete == null) _profilesToDelete = new ArrayList<String>(rows.length);
        // Rows are removed from last to first so that earlier indices stay valid. With rows 1 and
        // 3 selected, row 3 goes first; removing row 1 first would shift the old row 3 to index 2.
        for (int i = rows.length - 1; i >= 0; i--)
        {
          NbAlertProfile profile = (NbAlertProfile) getModel().get(rows[i]);
          // Ids ending in "_*" are only removed from the list, not deleted.
          if (!profile.getId().endsWith("_*")) _profilesToDelete.add(profile.getId());
          getModel().remove(rows[i]);
        }
      }
    }
  }

  protected boolean isRemovable(Object obj)
  {
    NbAlertProfile profile = (NbAlertProfile) obj;
    boolean result = false;
    // Removable only when the profile is editable and not flagged no-delete.
    result = profile.isEditable();
    if (result) result = !profile.isNoDelete();

    return result;
  }

  protected boolean isEditable(Object obj)
  {
    NbAlertProfile profile = (NbAlertProfile) obj;
    return profile.isEditable();
  }

  /**
   * Single-column model showing each profile's display label; any other column yields null.
   */
  private static class ProfileTableModel extends NBTableModel
  {
    public ProfileTableModel()
    {
      super(new String[] { NLS.getString("config.action.label")});
    }

    public Object getValueAt(int row, int col)
    {
      NbAlertProfile profile = (NbAlertProfile) get(row);
      Object result = null;
      switch (col)
      {
        case 0:
          result = profile.getDisplayLabel();
          break;
      }
      return result;
    }
  }

  private boolean _isCaptureFieldSupported;
  private boolean _isMapFieldSupported;

  /////////////////////////////////////////
  ///// Methods for mass configuration/////
  /////////////////////////////////////////

  public AlertProfileTablePanel(Frame frame)
  {
    // Mass-config form: no host yet, and requestFinished and getWriteRequester set one later.
    this((Host) null);
  }

  ///// setup the panel to get the data
  public Class getSetRequester(int tab)
  {
    return MassConfigAlertProfileListWriteRequester.class;
  }

  public MassConfigSetRequester getGetRequester(Host bot, Object obj, int tab)
  {
    return new AlertProfileRequester(bot);
  }

  public String getDialogTitle()
  {
    return NLS.getString("config.profile.title");
  }

  public void pack()
  {
  }

  ///// The requester has finished, update the panel
  public void requestFinished(Requester requester, Throwable exception,
      boolean setVisible)
  {
    // Takes the host from the finished requester, then reuses the normal load path.
    setHost(requester.getHost());
    handleSetRequest((VariableSetRequester) requester);
  }

  public void clearData()
  {
  }

  private AlertProfileRequester _alertReq;
  private boolean _addEditMade = false;
  private boolean _deleteMade = false;
  /**
   * Null when the panel is used on its own; set through setMassConfigDialog, which switches
   * doRemove to deferred deletion.
   */
  private MassConfigDialog _parent;
  /**
   * IDs queued for deletion in mass config, created on the first removal.
   */
  private ArrayList<String> _profilesToDelete;

  //send the data to the server.
  public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
  {
    // Nothing is written until an add, edit or removal has been made in this panel.
    if (data == null || !(_addEditMade || _deleteMade)) return null;

    // Collect every profile and each pending deletion into one write request
    setHost(data.getHost());
    MassConfigAlertProfileListWriteRequester writeReq = new MassConfigAlertProfileListWriteRequester(
        data.getHost());

    // Any add or edit sends every profile in the model, not just the changed ones; after removals
    // alone, only the deletions are sent.
    if (_addEditMade)
    {
      for (int i = 0; i < getModel().size(); i++)
      {
        writeReq.addProfile((NbAlertProfile)getModel().get(i));
      }
    }

    if (_deleteMade && _profilesToDelete != null)
    {
      Iterator<String> iter = _profilesToDelete.iterator();
      String varId;
      while (iter.hasNext())
      {
        varId = iter.next();
        writeReq.deleteProfile(varId);
      }
    }
    return writeReq;
  }

  public boolean canBeSetToServer(int tab)
  {
    // This and the other capability methods below return false, apart from supportsServerBot and
    // isPanelOk, and the hooks tied to them are empty or return null.
    return false;
  }

  public void setToServer(Host[] server, int httpPort, int httpsPort)
  {
  }

  public void setPanelEnabled(boolean enabled)
  {
  }

  public boolean supportsMassConfig()
  {
    return false;
  }

  public void setIsMassConfig()
  {
  }

  public void setPostOnlyMode(boolean postOnly)
  {

  }

  public void setSampleHost(Host bot)
  {
  }

  public void setNumTargets(int count)
  {
  }

  public void setupPanels(Collection<Device> select, MassConfigDialog parent)
  {
    // Hands the selected devices to the parent right away and reports setup as complete.
    parent.panelSetupComplete(
        parent.getSelectedDevices(this, select, true, false), true);
  }

  public int getNumPanels()
  {
    return 1;
  }

  public ArrayList getTabTitles()
  {
    ArrayList tabTitles = new ArrayList(1);
    tabTitles.add(NLS.getString("config.profile.title"));
    return tabTitles;
  }

  public JPanel getPanelForTab(int tab)
  {
    // With a single tab, the panel itself serves every index.
    return this;
  }

  public boolean tabSupportsMassConfig(int tab)
  {
    return false;
  }

  public boolean supportsServerBot()
  {
    return true;
  }

  public boolean canAdd()
  {
    return false;
  }

  public boolean canTest()
  {
    return false;
  }

  public MassConfigDataContainer[] addAction(int tab, Host[] servers,
      int httpPort, int httpsPort)
  {
    return null;
  }

  public boolean canDelete()
  {
    return false;
  }

  public boolean deleteAction(int tab, Object target)
  {
    return false;
  }

  public void testAction(int tab, Object target)
  {
  }

  public String[] getColumnNamesForTab(int tab)
  {
    String[] colName = { NLS.tr("plugin.massconfig.profiles") };
    return colName;
  }

  public boolean isPanelOk()
  {
    return true;
  }

  public void setMassConfigDialog(MassConfigDialog dialog)
  {
    _parent = dialog;
  }

  public String getPanelKey()
  {
    return "nbc.config.profile";
  }

}
