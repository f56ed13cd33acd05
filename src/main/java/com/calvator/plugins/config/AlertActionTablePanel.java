package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.VariableTablePanel;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.Variable;
import com.calvator.request.AlertActionListRequester;
import com.calvator.request.AlertParameterRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.TestAlertRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.SingleListSelectionModel;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

/**
 * A panel that lists alert actions prior to an action being edited.
 * The workflow is:
 * 1. the list of alert actions is queried
 * 2. An Action is presented for the user to select
 * 3. When the user elects to edit an action, then the list of alert action parameters is queried
 * 4. The selected Action, along with the Parameters is passed to an AlertActionEditDialog which
 *    does the actual editing of the alert action.
 */

public class AlertActionTablePanel extends VariableTablePanel
{
  // Private data
  private NBButton            _testButton;
  private ArrayList           _nbAlertClasses;
  private List                _alertParms;

  /**
   * Creates a new panel.
   *
   * @param loc       host/port of CalvaTor appliance
   */
  public AlertActionTablePanel(Host loc)
  {
    this(loc, (NBVersion) null);
  }

  /**
   * Creates a new panel.
   *
   * @param loc       host/port of CalvaTor appliance
   * @param curVer    current version of the CalvaTor appliance
   */
  public AlertActionTablePanel(Host loc, NBVersion curVer)
  {
    super(
      loc,
      NLS.getString("config.action"),
      NLS.getString("config.action.help"),
      "/com/calvator/plugins/config/images/action.png");

    _nbAlertClasses = new ArrayList();
    _testButton = new NBButton(NLS.getString("config.action.test"));
    _testButton.setEnabled(false);

    // This hooks up handler methods by name, such as _testButton_actionPerformed, so renaming them
    // breaks the wiring.
    EventInitializer.addEventListeners(this);
  }

  /**
   * Return the requester to load the variable set
   *
   * @return the VariableSetRequester you want to load the list
   */
  public VariableSetRequester getLoadRequester()
  {
    return new AlertActionListRequester(getHost());
  }

  /**
   * Handles set requests. Override this method to add support
   * for new request types.
   *
   * @param   request   variable set request that was returned
   */
  protected void handleSetRequest(VariableSetRequester request)
  {
    // A load runs in two steps: the action list arrives first and then fires the parameter
    // request; the panel is reported loaded only when the parameters return.
    if (request instanceof AlertActionListRequester)
      handleAlertListRequest((AlertActionListRequester)request);
    else if (request instanceof AlertParameterRequester)
      handleAlertParameterRequest((AlertParameterRequester)request);

  }
  /**
   * Handles a write requests.
   *
   * @param request    the write requests that returned
   */
  protected void handleWriteRequest(VariableWriteRequester request)
  {
    // A successful delete removes the selected rows locally. A test write leaves the table alone,
    // and every other write goes to the default handling.
    if (request instanceof DeleteRequester)
      removeSelectedObjects();
    else if (!(request instanceof TestAlertRequester))
      super.handleWriteRequest(request);
  }

  /**
   * Handles alert action list requests.
   *
   * @param request    the alert list requests that returned
   */
  private void handleAlertListRequest(AlertActionListRequester request)
  {
    ActionTableModel model = new ActionTableModel();

    // Classes are appended on each reload, so a second load adds duplicates to this list.
    // getActionClass still returns the first match.
    _nbAlertClasses.addAll(request.getVariableList(NbAlertActionClass.class));

    VariableSet set = request.getVariableSet();
    for (int i = 0; i < set.getVariableSize(); i++)
    {
      Variable var = set.getVariable(i);
      if (var instanceof NbAlertAction)
      {
        NbAlertAction action = (NbAlertAction)var;
//        keep track of the classes of alert actions
        NbAlertActionClass cls = getActionClass(action);
        if (cls != null)
        {
//        and only submit to the model the non-NBC alerts
          if (!action.isNBC())
            model.add(new Action(action, cls));
        }
        else
        {
          Logger log = Logger.getLogger(getClass());
          // An action whose class is not found is logged and left out, not shown with a null type.
          log.warn(NLS.getString("config.action.warn.noActionClass", action.getId()));
        }
      }
    }

    // The 7 is passed through to buildTablePanel as it stands.
    buildTablePanel(model, 7, new NBButton[] { _testButton });
    // Several rows can be picked for removal, but doSelection enables test and edit only when
    // exactly one row is selected.
    getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

//    Immediately launch a request to get the list of alert parameters
    runRequest(new AlertParameterRequester(getHost(), _nbAlertClasses));
  }

  /**
   * Handles alert parameter list requests.
   *
   * @param request    the alert parameter list requests that returned
   */
  private void handleAlertParameterRequest(AlertParameterRequester request)
  {
    _alertParms = request.getVariableSet().getVariables();
    // fireLoadEvent runs only here, after both the list and the parameter requests have returned.
    fireLoadEvent(true);
  }

  /**
   * Finds the NbAlertActionClass corresponding to the given
   * NbAlertAction in the cached list of action classes.
   *
   * @param action    the NbAlertAction you want to search for in the class
   * @return corresponding class, returns null otherwise
   */
  private NbAlertActionClass getActionClass(NbAlertAction action)
  {
    for (int i = 0; i < _nbAlertClasses.size(); i++)
    {
      NbAlertActionClass cls = (NbAlertActionClass)_nbAlertClasses.get(i);
      // The first class that matches wins, so the order of the class list decides the result when
      // several classes match.
      if (action.isInstanceOf(cls))
        return cls;
    }
    return null;
  }

  /**
   * Called when a selection is made.
   * Enables various buttons
   *
   * @param index    the index of the selected row
   * @param selected    the selected object
   */
  protected void doSelection(int index, Object selected)
  {
    int selectCount = getTable().getSelectedRowCount();
    _testButton.setEnabled(selectCount == 1);
    setEditEnabled(selectCount == 1 && isEditable(selected));
  }

  /**
   * Adds an new action. Call if the add button is
   * called. Pops a dialog to enable the user
   * to choose the alert action type of the new
   * alert
   */
  protected void doAdd()
  {
    // This runs before the parameter list arrives, so _alertParms may still be null at this point.
    AddAlertActionDialog dialog = new AddAlertActionDialog(
      GuiUtils.findParentDialog(this),
      _nbAlertClasses);
    dialog.setVisible(true);
    if (dialog.isOk())
    {
      AlertActionEditDialog d = new AlertActionEditDialog(
        GuiUtils.findParentDialog(this),
        getHost(),
        dialog.getSelectedActionClass(),
        _alertParms,
        false);
      d.setVisible(true);
      if (d.isOk())
      {
        NbAlertAction nbAlertAction = d.getAlertAction();
        // The new action's class is looked up again from the cached list, so a class missing from
        // that list gives a null type and getType will throw.
        getModel().add(new Action(nbAlertAction, getActionClass(nbAlertAction)));
      }
    }
  }

  /**
   * Edits an existing action. Called when the edit buttons
   * clicked. Launches a request for the parameter list
   * and when done, pops a dialog with the returned list to enable
   * the user to enter in new parameters. 
   */
  protected void doEdit(int index, Object selected)
  {
    final Action action = (Action)selected;
    AlertParameterRequester req = new AlertParameterRequester(getHost(), action.getAlertActionClass());
    
    // run() is called directly here, so this request blocks the current thread until the appliance
    // replies.
    req.run();
    if (req.isSuccess())
    {
      List alert_params = req.getVariableSet().getVariables();
      AlertActionEditDialog dialog = new AlertActionEditDialog(
        GuiUtils.findParentDialog(this),
        getHost(),
        action.getAlertActionClass(),
        alert_params, 
        action.getAlertAction().getId(), 
        false,
        null);

      NBDialog.Listener listener = new NBDialog.Listener()
      {
        public void nbDialogEvent(NBDialog.Event event)
        {
          // The dialog event type 3 is used here for a successful finish; the updated action then
          // replaces the row at the same index.
          if (event.getType() == NBDialog.Event.OK)
          {
            AlertActionEditDialog dialog = (AlertActionEditDialog) event.getDialog();
            NbAlertAction nbAlertAction = dialog.getAlertAction();
            Action newAction = new Action(nbAlertAction, getActionClass(nbAlertAction));
            // index is captured when the dialog opens. If the table changes while the dialog is
            // open, the wrong row is replaced.
            getModel().set(index, newAction);
            setSelectedObject(newAction);
          }
        }
      };
      dialog.addNBDialogListener(listener);
      dialog.setVisible(true);
    }
  }

  /**
   * Removes existing actions. Called when the remove button is
   * clicked; asks for confirmation and deletes the selected
   * alert actions.
   */
  protected void doRemove(int index, Object selected)
  {
    int rc = AlertDialog.remove(
      this,
      NLS.getString("config.action.remove.msg"),
      NLS.getString("config.action.remove.info"));
    // A return of 1 from the confirmation is treated as yes.
    if (rc == AlertDialog.YES_OPTION)
    {
      DeleteRequester req = new DeleteRequester(getHost());
      int rows[] = getTable().getSelectedRows();
      // All selected rows go into one DeleteRequester, not just the row passed in as index.
      for (int i = 0; i < rows.length; i++)
      {
        Action action = (Action)getModel().get(rows[i]);
        req.add(action.getAlertAction());
      }
      runRequest(req);
    }
  }

  /**
   * Tests an existing action.
   *
   * @param    event    the button action event
   */
  private void _testButton_actionPerformed(ActionEvent event)
  {
    // The test button is enabled only with exactly one row selected, so this action is that row.
    Action action = (Action)getSelectedObject();
    int rc = AlertDialog.ask(
      this,
      NLS.getString("config.action.test.msg", action),
      NLS.getString("config.action.test.info"));
    if (rc == AlertDialog.YES_OPTION)
      runRequest(
        new TestAlertRequester(getHost(), action.getAlertAction().getId()));
  }

  /**
   * Data structure about to an alert action and its class.
   * This is what the table model wants to result after the
   * initial list of alert actions and classes are gathered
   */
  private static class Action
  {
    // Private data
    private NbAlertAction _action;
    private NbAlertActionClass _actionClass;

    /**
     * Creates a new action.
     *
     * @param action       the alert action
     * @param actionClass  the alert action class
     */
    public Action(NbAlertAction action, NbAlertActionClass actionClass)
    {
      _action = action;
      _actionClass = actionClass;
    }

    /**
     * Returns the alert action.
     *
     * @return the alert action
     */
    public NbAlertAction getAlertAction()
    {
      return _action;
    }

    /**
     * Returns the alert action class.
     *
     * @return the alert action class
     */
    public NbAlertActionClass getAlertActionClass()
    {
      return _actionClass;
    }

    /**
     * Returns a string representation of this action.
     *
     * @return string representation of the alert action
     */
    public String toString()
    {
      // The table's label column and the test confirmation message both show this value.
      return _action.getLabel();
    }

    /**
     * Returns the alert action class label as a type associated
     * with the alert action
     *
     * @return the type of the alert action
     */
    public String getType()
    {
      return _actionClass.getLabel();
    }
  }

  /**
   * Table model for actions.
   */
  private static class ActionTableModel extends NBTableModel
  {
    /**
     * Creates a new action table model.
     */
    public ActionTableModel()
    {
      super(new String[] {
        NLS.getString("config.action.label"),
        NLS.getString("config.action.type") });
    }

    /**
     * Returns the value at the specified row/column.
     *
     * @param row    the row
     * @param col    the column
     * @return alert action at the specified row/col
     */
    public Object getValueAt(int row, int col)
    {
      Action action = (Action)get(row);
      switch (col)
      {
        case 0:
          return action.toString();
        case 1:
          return action.getType();
        default:
          // Only two columns exist, label and type.
          return null;
      }
    }
  }

  /**
   * Displays a list of available alert action classes.
   */
  private static class AddAlertActionDialog extends NBDialog
  {
    // Private data
    private NBList _list;

    public AddAlertActionDialog(Dialog owner, ArrayList nbAlertClasses)
    {
      super(owner, NLS.getString("config.action.add.title"), true);
      NBListModel model = new NBListModel(nbAlertClasses);
      // The model wraps the class list and is sorted in place, so the panel's _nbAlertClasses may
      // be reordered, which changes which class getActionClass matches first.
      model.sort();

      _list = new NBList(model);
      _list.setSelectionModel(new SingleListSelectionModel());
      // The first class is preselected so OK works without a click; an empty list leaves nothing
      // selected.
      if (model.size() > 0)
        _list.setSelectedIndex(0);

      JPanel pane = (JPanel)getContentPane();
      pane.setBorder(Borders.DIALOG_BORDER);
      pane.add(new JScrollPane(_list));

      pack();
      centerInFrame();

      EventInitializer.addEventListeners(this);
    }

    public NbAlertActionClass getSelectedActionClass()
    {
      return (NbAlertActionClass)_list.getSelectedValue();
    }

    public boolean isOk()
    {
      // OK with no selection counts as cancel, so getSelectedActionClass never returns null once
      // isOk is true.
      return super.isOk() && _list.getSelectedValue() != null;
    }

    private void _list_nbListEvent(NBList.Event event)
    {
      // Event type 3 from the list, a double click or activation, closes the dialog as if OK was
      // pressed.
      if (event.getType() == NBList.Event.OPEN)
        ok();
    }
  }
}
