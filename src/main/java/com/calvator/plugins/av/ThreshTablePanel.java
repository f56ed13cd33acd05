/*
 * Shows the threshold policies of one sensor in a sortable table with add, edit and remove
 * buttons, or a notice card when no policy class accepts the sensor. setSensor resets the view and
 * starts a request chain: policy classes are fetched once and cached, then policy parameters, then
 * the sensor's policy blocks, and each block is matched to a class and wrapped in a Policy row.
 * Add and edit open dialogs whose Runnable handlers append or replace rows, and remove sends a
 * delete before dropping the selected row. Requests share one job manager, whose jobs are
 * cancelled on each sensor change and on dispose.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.calvator.gui.RequestJob;
import com.calvator.job.JobManager;
import com.calvator.job.JobUtils;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.ThreshEditPanel;
import com.calvator.plugins.config.policy.Policy;
import com.calvator.request.DeleteRequester;
import com.calvator.request.PolicyBlockRequester;
import com.calvator.request.PolicyClassRequester;
import com.calvator.request.PolicyParameterRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

class ThreshTablePanel extends JPanel
{
  public ThreshTablePanel(Host host, String icon)
  {
    super(new BorderLayout());

    _host = host;
    _icon = icon;
    _addButton = new NBButton(NLS.getString("config.thresh.add"));
    _editButton = new NBButton(NLS.getString("config.thresh.edit"));
    _removeButton = new NBButton(NLS.getString("config.thresh.remove"));
    _cardLayout = new CardLayout();
    _cardPanel = new JPanel(_cardLayout);
    _jobManager = JobUtils.createJobManager();
    _table = new NBSortedTable(new ThreshTableModel());
    _model = _table.getSortedModel();
    _header = GuiUtils.createTitleLabel(" ");

    // Widths follow the three model columns: label 25%, class type 50%, enabled 25%.
    _table.setColumnWidthPercentages(new float[] {0.25f, 0.5f, 0.25f});
    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _table.setVisibleRowCount(8);

    JLabel none = GuiUtils.createBoldLabel(NLS.getString("config.thresh.noPolicyClass"));
    none.setHorizontalAlignment(SwingConstants.CENTER);

    JPanel center = new JPanel(new BorderLayout(0, 5));
    center.add(new JScrollPane(_table), BorderLayout.CENTER);
    center.add(ButtonBarFactory.buildLeftAlignedBar(_addButton, _editButton, _removeButton),
      BorderLayout.SOUTH);

    // These card names are the keys loadBlocks passes to show.
    _cardPanel.add(center, "policy");
    _cardPanel.add(none, "none");

    add(_header, BorderLayout.NORTH);
    add(_cardPanel, BorderLayout.CENTER);

    // Add is enabled later by setSensor or a loaded class list; edit and remove follow table
    // selection.
    _addButton.setEnabled(false);
    _editButton.setEnabled(false);
    _removeButton.setEnabled(false);

    EventInitializer.addEventListeners(this);
  }

  /**
   * A null sensor blanks the header, empties the table and disables every button; otherwise the
   * table is cleared and reloaded for the new sensor.
   */
  public void setSensor(NbSensor sensor)
  {
    _sensor = sensor;
    // Pending jobs are cancelled first so the request chain restarts for the new sensor.
    _jobManager.cancelAll(true);

    if(_sensor != null)
    {
      _addButton.setEnabled(true);
      _header.setText(NLS.getString("config.thresh.thresholds", sensor));
      _table.clearSelection();
      _model.clear();

      // The class list is requested only once per panel; later sensors reuse the cached, sorted
      // list.
      if(_policyClasses == null)
        startRequestJob(new PolicyClassRequester(_host));
      else
        loadBlocks();
    }
    else
    {
      _header.setText(" ");
      _table.clearSelection();
      _model.clear();
      _addButton.setEnabled(false);
      _editButton.setEnabled(false);
      _removeButton.setEnabled(false);
    }
  }

  /**
   * After this every field is null, so a later setSensor would throw NullPointerException; the
   * panel cannot be reused.
   */
  public void dispose()
  {
    _host = null;
    _icon = null;
    _header = null;
    _addButton = null;
    _editButton = null;
    _removeButton = null;
    _model = null;
    _table = null;
    _policyClasses = null;
    _policyParms = null;
    _sensor = null;

    if(_jobManager != null)
    {
      _jobManager.cancelAll(true);
      _jobManager = null;
    }

    _cardLayout = null;
    _cardPanel = null;
    removeAll();
  }

  private void handleRequest(RequestJob job, PolicyClassRequester req)
  {
    _addButton.setEnabled(true);
    // Sorted by NbPolicyClass's natural order, which decides both the list shown on add and which
    // class addPolicyBlock matches first.
    _policyClasses = req.getVariableList(NbPolicyClass.class);
    Collections.sort(_policyClasses);
    loadBlocks();
  }

  /**
   * On failure add stays disabled and no block request follows, so the table stays empty.
   */
  private void handleRequestError(RequestJob job, PolicyClassRequester req)
  {
    _addButton.setEnabled(false);
  }

  /**
   * Needs both _policyClasses and _sensor set. If no class is input compatible, the "none" card
   * shows and no parameter or block request is sent.
   */
  private void loadBlocks()
  {
    if(hasPolicyClassAvailable())
    {
      startRequestJob(new PolicyParameterRequester(_host, _policyClasses.iterator()));
      _cardLayout.show(_cardPanel, "policy");
    }
    else
    {
      _cardLayout.show(_cardPanel, "none");
    }
  }

  private void startRequestJob(Requester req)
  {
    _jobManager.start(new RequestJob(req, this, this));
  }

  private void handleRequest(RequestJob job, PolicyParameterRequester req)
  {
    // The parameters are stored before blocks are requested because every Policy built from a
    // block takes them.
    _policyParms = req.getVariableSet().getVariables();
    startRequestJob(new PolicyBlockRequester(_host, _sensor.getId()));
  }

  private void handleRequest(RequestJob job, PolicyBlockRequester req)
  {
    VariableSet set = req.getVariableSet();

    // Auto-sort is off during the bulk add so the model sorts once at the end instead of after
    // each row.
    _model.setAutoSort(false);

    for(int i = 0; i < set.getVariableSize(); i++)
    {
      NbPolicyBlock block = (NbPolicyBlock)set.getVariable(i);
      addPolicyBlock(block);
    }

    _model.setAutoSort(true);
    _model.sort();

    if(_model.size() > 0)
      _table.setRowSelectionInterval(0, 0);
  }

  /**
   * Only the first matching class in sorted order is used; if a block matches classes at index 2
   * and 5, index 2 wins. A block matching no class adds no row.
   */
  private void addPolicyBlock(NbPolicyBlock block)
  {
    for(int i = 0; i < _policyClasses.size(); i++)
    {
      NbPolicyClass policyClass = (NbPolicyClass)_policyClasses.get(i);

      if(block.isInstanceOf(policyClass))
      {
        block.setPolicyClass(policyClass);
        _model.add(new Policy(NbUnits.getCache(), _sensor, policyClass, _policyParms, block));
        break;
      }
    }
  }

  private Policy getSelectedPolicy()
  {
    return (Policy)_model.get(_table.getSelectedRow());
  }

  /**
   * Returns true at the first class that accepts the sensor; an empty class list gives false.
   */
  private boolean hasPolicyClassAvailable()
  {
    for(int i = 0; i < _policyClasses.size(); i++)
    {
      NbPolicyClass type = (NbPolicyClass)_policyClasses.get(i);

      if(type.isInputCompatible(_sensor))
        return true;
    }

    return false;
  }

  private void _addButton_actionPerformed(ActionEvent ev)
  {
    // Does nothing until the class list has loaded; the class picked in the dialog goes on to
    // PolicyClassHandler.
    if(_sensor != null && _policyClasses != null)
    {
      PolicyClassListPanel panel = new PolicyClassListPanel(_icon, _sensor,
        _policyClasses);

      panel.showDialog(this, new PolicyClassHandler(panel));
    }
  }

  private void _editButton_actionPerformed(ActionEvent ev)
  {
    Policy policy = getSelectedPolicy();

    if(policy != null)
    {
      // The editor gets the sensor's own icon name here, while the add path passes the panel's
      // _icon.
      ThreshEditPanel panel = new ThreshEditPanel(_host, _sensor.getIconName(),
        policy);

      panel.showDialog(this, new PolicyBlockHandler(panel, false));
    }
  }

  private void _removeButton_actionPerformed(ActionEvent ev)
  {
    Policy policy = getSelectedPolicy();

    if(policy != null)
    {
      // The delete request is sent only when the user confirms with YES.
      int rc = AlertDialog.remove(this,
        NLS.getString("config.thresh.remove.msg", policy));

      if(rc == AlertDialog.YES_OPTION)
      {
        NbPolicyBlock block = policy.getPolicyBlock();
        startRequestJob(new DeleteRequester(_host, block));
      }
    }
  }

  private void handleRequest(RequestJob job, DeleteRequester req)
  {
    // Drops whichever row is selected when the delete reply is handled.
    _model.remove(_table.getSelectedRow());
  }

  private void _table_nbTableEvent(NBTable.Event ev)
  {
    int type = ev.getType();
    boolean enable = (_table.getSelectedRow() != -1);

    // types 1 and 2 update the buttons, type 3 opens the editor
    if(type == NBTable.Event.SELECT || type == NBTable.Event.NOSELECT)
    {
      _editButton.setEnabled(enable);
      _removeButton.setEnabled(enable);
    }
    else if(type == NBTable.Event.OPEN)
    {
      // Opening with no selected row is ignored; the null event is fine because the edit handler
      // never reads it.
      if(enable)
        _editButton_actionPerformed(null);
    }
  }

  private Host _host;
  private String _icon;
  private JLabel _header;
  private NBButton _addButton;
  private NBButton _editButton;
  private NBButton _removeButton;
  private NBSortedTableModel _model;
  private NBSortedTable _table;
  /**
   * Sorted NbPolicyClass list, null until the first class request succeeds and kept across sensor
   * changes.
   */
  private List _policyClasses;
  /**
   * Policy parameters from the latest parameter request, shared by every Policy this panel builds.
   */
  private List _policyParms;
  private NbSensor _sensor;
  private JobManager _jobManager;
  private CardLayout _cardLayout;
  private JPanel _cardPanel;

  /**
   * Runs after an edit dialog: in add mode it appends the edited policy, otherwise it replaces the
   * selected row, but only when that row index lies within the model, and reselects it.
   */
  private class PolicyBlockHandler implements Runnable
  {
    private ThreshEditPanel _panel;
    private boolean _add;

    public PolicyBlockHandler(ThreshEditPanel panel, boolean add)
    {
      _panel = panel;
      _add = add;
    }

    public void run()
    {
      if(_add)
      {
        _model.add(_panel.getPolicy());
      }
      else
      {
        int row = _table.getSelectedRow();

        if(row < _model.size() && row >= 0)
        {
          try
          {
            _model.set(row, _panel.getPolicy());
            _table.setRowSelectionInterval(row, row);
          }
          catch(Exception e)
          {
          }
        }
      }
    }
  }

  /**
   * Runs after a class is chosen: it builds a new Policy labelled with the class label and opens
   * the editor in add mode, so a confirmed edit appends a row.
   */
  private class PolicyClassHandler implements Runnable
  {
    private PolicyClassListPanel _panel;

    public PolicyClassHandler(PolicyClassListPanel panel)
    {
      _panel = panel;
    }

    public void run()
    {
      NbPolicyClass policyClass = _panel.getSelectedPolicyClass();

      Policy policy = new Policy(NbUnits.getCache(), _sensor, policyClass,
        _policyParms, policyClass.getLabel());

      ThreshEditPanel panel = new ThreshEditPanel(_host, _icon, policy);
      panel.showDialog(ThreshTablePanel.this, new PolicyBlockHandler(panel, true));
    }
  }

  /**
   * Column 0 shows the block label, column 1 the class label and column 2 the enabled text; any
   * other column gives null.
   */
  private static class ThreshTableModel extends NBTableModel
  {
    public ThreshTableModel()
    {
      super(new String[] {
        NLS.getString("config.sensor.label"),
        NLS.getString("config.thresh.type"),
        NLS.getString("config.thresh.enabled")});
    }

    public Object getValueAt(int row, int col)
    {
      Policy policy = (Policy)get(row);
      NbPolicyBlock block = policy.getPolicyBlock();

      switch(col)
      {
        case 0:
          return block.getLabel();

        case 1:
          return policy.getPolicyClass().getLabel();

        case 2:
          return getEnabledValue(block);
      }

      return null;
    }

    /**
     * Yes only when enabled and scheduled; enabled but unscheduled gives the not-scheduled text,
     * and disabled gives no.
     */
    private String getEnabledValue(NbPolicyBlock block)
    {
      if(block.isEnabled())
      {
        if(block.isScheduled())
          return NLS.getString("generic.yes");
        else
          return NLS.getString("config.thresh.notSchedule");
      }

      return NLS.getString("generic.no");
    }
  }
}
