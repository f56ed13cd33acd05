/*
 * Builds a form for creating or editing one alert profile schedule and turns its fields back into
 * an AlertProfileSchedule. The private constructor lays out the widgets and loads the configured
 * alert actions once, on the calling thread. The public editing constructor then fills the fields
 * from an existing schedule and calls initActionsList to show its action IDs as labels. The
 * add-action handler and the edit-actions button both read the shared _nbAlertActions map; the
 * button also reloads the map and rebuilds the list. Capture selectors exist only when capture
 * fields are supported, which is why several methods test _capGraph for null.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVApp;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.AlertProfileSchedule;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.request.AlertActionListRequester;
import com.calvator.widgets.AddRemoveListPanel;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class AlertProfileScheduleEditPanel extends VariableEditPanel
{
  /**
   * Adding a schedule: fields keep their defaults and the actions list starts empty, because
   * initActionsList is not called on this path.
   */
  public AlertProfileScheduleEditPanel(
      Host host, boolean isCaptureFieldSupported, boolean isMapFieldSupported)
  {
    this(NLS.getString("config.profile.add.title"), host, isCaptureFieldSupported,
        isMapFieldSupported);
  }

  public AlertProfileScheduleEditPanel(
      Host host, boolean isCaptureFieldSupported, boolean isMapFieldSupported,
      AlertProfileSchedule schedule)
  {
    this(NLS.getString("config.profile.edit.title"), host, isCaptureFieldSupported,
        isMapFieldSupported);
    _label.setText(schedule.getLabel());
    _start.setValue(new Integer(schedule.getStart()));
    // The schedule holds the interval in seconds while the spinner shows minutes, so integer
    // division truncates: 330 becomes 5, and saving then writes 300.
    _period.setValue(new Integer(schedule.getPeriod() / 60));

    _schedule = schedule;
    // Listeners are attached at the end of the private constructor, so selecting the box here
    // already runs _untilResolved_itemStateChanged and disables the repeat controls.
    if (_schedule.isRepeatsForever()) _untilResolved.setSelected(true);
    else _repeats.setValue(new Integer(_schedule.getRepeats()));

    _isDefault.setSelected(_schedule.isDefault());

    if (_capGraph != null)
    {
      // Indices 0, 1 and 2 match the if-requested, always and never entries, in the order of the
      // shared values array.
      _capGraph.setSelectedIndex(_schedule.getCaptureGraph());
      _capPics.setSelectedIndex(_schedule.getCapturePictures());
    }

    if (isMapFieldSupported)
    {
      _capMaps.setSelectedIndex(_schedule.getCaptureMaps());
    }

    initActionsList();
  }

  private AlertProfileScheduleEditPanel(String title, Host host,
      boolean isCaptureFieldSupported, boolean isMapFieldSupported)
  {
    super(host, title, null, "/com/calvator/plugins/config/images/profile.png");

    // get all the configured alert actions
    AlertActionListRequester req = new AlertActionListRequester(getHost());
    // run() completes the lookup before any widget is built.
    req.run();
    // On failure _nbAlertActions is an empty map, so initActionsList keeps the schedule's action
    // IDs and the add-action handler offers no actions.
    if (req.isSuccess()) _nbAlertActions = req.getNbAlertActions();
    else _nbAlertActions = new HashMap();

    _host = host;

    _untilResolved = new JCheckBox(NLS.getString("config.profile.untilResolved"));
    _isDefault = new JCheckBox(NLS.getString("config.profile.isDefault"));
    _repeatBefore = new JLabel(NLS.getString("config.profile.repeat"));
    _repeatAfter = new JLabel(NLS.getString("config.profile.repeat.after"));
    _listPanel = new AddRemoveListPanel();
    _editActionsButton = new NBButton(
        NLS.getString("config.action.edit.actions"));

    _label = new NBTextField(new LengthLimitDocument(64), "", 20);
    // Spinner bounds: start goes up to 86400 * 30 = 2,592,000. Repeats go up to 1,000,000, which
    // is the value getSchedule writes for until-resolved. The interval goes up to 43,200 minutes,
    // which is 2,592,000 once getSchedule multiplies it by 60.
    _start = new NBSpinner(0, 0, 86400 * 30, 1);
    _repeats = new NBSpinner(0, 0, 1000000, 1);
    _period = new NBSpinner(0, 0, 43200, 1);

    if (isCaptureFieldSupported)
    {
      String[] values = { NLS.getString("config.profile.capture.ifRequested"),
          NLS.getString("config.profile.capture.always"),
          NLS.getString("config.profile.capture.never") };

      _capGraph = new JComboBox<Object>(values);
      _capPics = new JComboBox<Object>(values);
      _capMaps = new JComboBox<Object>(values);
    }

    FormPanel pane = new FormPanel();
    pane.addRow(NLS.getString("config.profile.label"), _label);
    pane.addRow(NLS.getString("config.profile.start"),
        createSpinnerPanel(_start, "config.profile.start.after"));
    pane.addRow("", _isDefault);
    pane.addRow("", _untilResolved);
    pane.addRow(_repeatBefore, createSpinnerPanel(_repeats,_repeatAfter),false);
    pane.addRow(NLS.getString("config.profile.interval"),
        createSpinnerPanel(_period, "unit.minutes"));

    // Each capture row appears only if its feature is enabled, and the heading appears only if at
    // least one is. Hidden combos still exist and keep index 0, which getSchedule passes on.
    if (_capGraph != null)
    {
      if (AVApp.isFeatureEnabled("nbAlertFeatureGraphs_Feature")
          || AVApp.isFeatureEnabled("nbAlertFeaturePictureSequence_Feature")
          || AVApp.isFeatureEnabled("nbAlertFeatureMaps_Feature"))
        pane.addSeparator(NLS.getString("config.profile.capture"));

      if (AVApp.isFeatureEnabled("nbAlertFeatureGraphs_Feature"))
        pane.addRow(NLS.getString("config.profile.capture.graph"), _capGraph);

      if (AVApp.isFeatureEnabled("nbAlertFeaturePictureSequence_Feature"))
        pane.addRow(NLS.getString("config.profile.capture.pics"), _capPics);

      if (isMapFieldSupported && AVApp.isFeatureEnabled("nbAlertFeatureMaps_Feature"))
        pane.addRow(NLS.getString("config.profile.capture.maps"), _capMaps);
    }

    pane.addSeparator(NLS.getString("config.profile.actions"));

    pane.addRow(_listPanel, false);
    pane.addRow(_editActionsButton, false);
    add(pane);
    // Attaches the handler methods below, such as _untilResolved_itemStateChanged, to their
    // components, after every field has been assigned.
    EventInitializer.addEventListeners(this);
  }

  /**
   * When _schedule is null, it is first rebuilt from the form through getSchedule. A reload after
   * editing actions relies on this to keep the actions already listed.
   */
  private void initActionsList()
  {
    if (_schedule == null) _schedule = getSchedule();

    if (_schedule == null) return;

    String[] ids = _schedule.getActionIds();

    // remove all elements from list if we are reloading
    _listPanel.clear();

    // data is sent as a String of action IDs, but the add/remove
    // list requires the label for each ID
    for (int i = 0; i < ids.length; i++)
    {
      // IDs with no matching configured action are dropped silently rather than shown; when the
      // actions could not be read (an empty map), the IDs are kept as they are.
      Object obj = _nbAlertActions.isEmpty() ? ids[i] : _nbAlertActions.get(ids[i]);
      if (obj != null) _listPanel.add(obj);
    }

    // Sorting and selecting the first row happen only when something was added, so an empty list
    // gets no selection.
    if (_listPanel.getListSize() > 0)
    {
      _listPanel.sort();
      _listPanel.setSelectedIndex(0);
    }
  }

  public boolean verify()
  {
    // Only the label is checked: an empty label shows an error and returns false, and any other
    // input passes.
    if (_label.getText().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("config.profile.error.noLabel"), null);
      return false;
    }
    return true;
  }

  public AlertProfileSchedule getSchedule()
  {
    // Until-resolved is stored as 1,000,000 repeats; otherwise the spinner value is used, and 0 is
    // allowed.
    int repeats = _untilResolved.isSelected() ? 1000000 : _repeats.getIntValue();

    if (_capGraph != null)
    {
      // Interval minutes times 60 gives the stored value, so 5 minutes becomes 300. Without
      // capture support, the shorter constructor below leaves the capture indices out.
      return new AlertProfileSchedule(_label.getText(), _start.getIntValue(),
          repeats, _period.getIntValue() * 60, _listPanel.getList(),
          "0 0 0 0 0 0 0", _isDefault.isSelected(),
          _capGraph.getSelectedIndex(), _capPics.getSelectedIndex(),
          _capMaps.getSelectedIndex());
    }
    else
    {
      return new AlertProfileSchedule(_label.getText(), _start.getIntValue(),
          repeats, _period.getIntValue() * 60, _listPanel.getList(),
          "0 0 0 0 0 0 0", _isDefault.isSelected());
    }
  }

  private Box createSpinnerPanel(NBSpinner spinner, String key)
  {
    return createSpinnerPanel(spinner, new JLabel(NLS.getString(key)));
  }

  private Box createSpinnerPanel(NBSpinner spinner, JLabel label)
  {
    Box pane = Box.createHorizontalBox();
    pane.add(spinner);
    pane.add(Box.createHorizontalStrut(5));
    pane.add(label);
    return pane;
  }

  /**
   * Offers every loaded action except those whose ID ends in "nbc", sorted. The indices the dialog
   * returns point into this same sorted model, so each selected index maps straight back to its
   * action. A cancelled dialog changes nothing.
   */
  private void _listPanel_actionPerformed(ActionEvent ev)
  {
    NBListModel actions = new NBListModel();
    Iterator it = _nbAlertActions.keySet().iterator();
    while (it.hasNext())
    {
      NbAlertAction action = (NbAlertAction) _nbAlertActions.get(it.next());
      String actionId = action.getId();
      // remove the nbc actions from the add action list
      if (!actionId.endsWith("nbc")) actions.add(action);
    }
    actions.sort();

    AddAlertActionDialog dialog = new AddAlertActionDialog(
        GuiUtils.findParentDialog(this), actions);
    dialog.setVisible(true);
    if (dialog.isOk())
    {
      int[] rows = dialog.getSelectedIndices();
      for (int i = 0; i < rows.length; i++)
        _listPanel.add(actions.get(rows[i]));
      _listPanel.sort();
    }
  }

  /**
   * Opens the alert action table for this host; the actions are reloaded and the list rebuilt only
   * on OK.
   */
  private void _editActionsButton_actionPerformed(ActionEvent ev)
  {
    // edit the alert actions for this bot
    AlertActionTablePanel panel = new AlertActionTablePanel(_host);

    // when the alert actions have been updated, update available
    // actions in alert profile
    Runnable okHandler = new Runnable()
    {
      public void run()
      {
        // Clearing _schedule makes initActionsList rebuild it from the current list instead of the
        // schedule passed in, so actions added in this form survive the reload.
        _schedule = null;
        // get all the configured alert actions
        AlertActionListRequester req = new AlertActionListRequester(_host);
        req.run();
        // On failure, the old map and list stay as they were.
        if (req.isSuccess())
        {
          _nbAlertActions = req.getNbAlertActions();
          initActionsList();
        }
      }
    };

    panel.showDialog(this, okHandler);
  }

  /**
   * While the box is checked, the repeat label, spinner and unit label are disabled; clearing the
   * box enables them again.
   */
  private void _untilResolved_itemStateChanged(ItemEvent ev)
  {
    boolean enable = !_untilResolved.isSelected();
    _repeatBefore.setEnabled(enable);
    _repeats.setEnabled(enable);
    _repeatAfter.setEnabled(enable);
  }

  private Host _host;
  private NBTextField _label;
  private NBSpinner _start;
  private NBSpinner _repeats;
  private NBSpinner _period;
  private JCheckBox _untilResolved;
  private JCheckBox _isDefault;
  private JLabel _repeatBefore;
  private JLabel _repeatAfter;
  private JComboBox _capGraph;
  private JComboBox _capPics;
  private JComboBox _capMaps;
  /**
   * Maps action ID to NbAlertAction; the map is empty when the actions could not be loaded.
   */
  private Map _nbAlertActions;
  /**
   * Null for a new schedule until initActionsList rebuilds it from the form; also set to null
   * after actions are edited.
   */
  private AlertProfileSchedule _schedule;
  private AddRemoveListPanel _listPanel;
  private NBButton _editActionsButton;

  /**
   * Modal picker over the offered actions with the first row preselected; an OPEN list event
   * confirms it through ok().
   */
  private static class AddAlertActionDialog extends NBDialog
  {
    public AddAlertActionDialog(Dialog owner, NBListModel actions)
    {
      super(owner, NLS.getString("config.profile.addAction.title"), true);
      _list = new NBList(actions);
      _list.setSelectedIndex(0);
      getContentPane().add(new JScrollPane(_list));
      pack();
      centerInFrame();
      EventInitializer.addEventListeners(this);
    }

    public int[] getSelectedIndices()
    {
      return _list.getSelectedIndices();
    }

    private void _list_nbListEvent(NBList.Event ev)
    {
      if (ev.getType() == NBList.Event.OPEN) ok();
    }

    private NBList _list;
  }
}
