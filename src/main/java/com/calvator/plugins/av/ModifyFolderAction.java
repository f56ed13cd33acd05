package com.calvator.plugins.av;

import com.jgoodies.forms.factories.Borders;
import com.calvator.event.EventChannel;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.ForceSensorUpdateEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbEnclosureSet;
import com.calvator.parser.variable.Variable;
import com.calvator.request.EnclosureListRequester;
import com.calvator.request.EnclosureSetWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.DualListPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class prompts the user for a folder of enclosures.  The user can select
 * a number of enclosures from a list of enclosures.<p>
 */
public class ModifyFolderAction extends AVPluginAction implements RequesterWorker.Listener2
{
  private Component _source;
  private NbEnclosureSet _newEncSet;

  /**
   * Defines the operation of modifying a folder.<p>
   *
   */
  public ModifyFolderAction()
  {
    super(NLS.getString("av.folder.modify"));
  }

  /**
   * Loads the enclosures and then prompts the user for the name of the folder
   * and the associated enclosures
   *
   */
  public void actionPerformed(ActionEvent ev)
  {
    _source = (Component)ev.getSource();

    // get the enclosures in the folder
    EnclosureListRequester req = new EnclosureListRequester(this.getHost());
    // Asks for the folder's child enclosure sets, which are then sorted into the available and
    // selected lists.
    req.addChildEnclosureSets(getEnclosureSet().getId());
    new RequesterWorker(_source, req, this).start();
  }

  public final void requestFinished(RequesterWorker.Event ev)
  {
    if (ev.isInterrupted() || RequesterErrorHandler.error(ev))
      return;

    // first the enclosures in the the folder request are returned
    if (ev.getRequester() instanceof EnclosureListRequester)
    {
      VariableSetRequester req = (VariableSetRequester)ev.getRequester();

      // A copy of the folder is edited, so changes reach the folder only when ok writes it.
      _newEncSet = new NbEnclosureSet(getEnclosureSet());
      List encList = req.getVariableSet().getVariableList(NbEnclosure.class);
      List encSetList = req.getVariableSet().getVariableList(NbEnclosureSet.class);

      List selectedVarids = _newEncSet.getContents().getList();
      // Child enclosure sets always start in the selected list.
      List selectedList = new ArrayList(encSetList);

      // move the folder's enclosures to the selected list
      for (int i = 0; i < selectedVarids.size(); i++)
      {
        // Loops backwards so removing an item does not skip the next; break moves only the first
        // match for each id.
        for (int j = encList.size() - 1; j >= 0; j--)
        {
          Variable temp = (Variable)encList.get(j);

          if (temp.getId().equals(((VaridType)selectedVarids.get(i)).getValue()))
          {
            encList.remove(j);
            selectedList.add(temp);
            break;
          }
        }
      }

      ModifyFolderDialog encDialog = new ModifyFolderDialog(encList, selectedList);
      encDialog.setVisible(true);
    }
    else // the folder was written
    {
      // send a ForceSensorUpdateEvent for this host
      EventChannel.getInstance().send(
        new ForceSensorUpdateEvent(
          this.getHost()
        ));
    }
  }

  public boolean isAvailable()
  {
    AVBotz bot = this.getBotz();
    // Needs an admin user and firmware version 2.2.0 or newer.
    return bot.getUser().isAdmin() && bot.getVersion().compare(2, 2, 0) >= 0;
  }

  public boolean isEnabled()
  {
    return true;
  }

  /**
   * This class prompts the user for a folder.<p>
   */
  public class ModifyFolderDialog extends NBDialog
  {
    private NBTextField _folderName;
    private DualListPanel _encPanel;

    public ModifyFolderDialog(List encList, List selectedList)
    {
      super(GuiUtils.findParentFrame(_source), NLS.getString("av.folder.modify.title"), true);
      setHelpContext(ModifyFolderAction.this.getClass().getName());

      // create the form panel and set up the UI components
      FormPanel formPanel = new FormPanel();
      _folderName = new NBTextField(20);
      _encPanel = new DualListPanel(
        NLS.getString("av.folder.modify.available"),
        NLS.getString("av.folder.modify.selected"),
        NLS.getString("av.folder.modify.msg"));

      _folderName.setText(_newEncSet.getDisplayLabel());

      _encPanel.setAvailable(encList);
      _encPanel.setSelected(selectedList);

      Dimension d = _encPanel.getPreferredSize();
      // Widens the list panel to 1.8 times its preferred width; 200 pixels become 360.
      d.width *= 1.8;
      _encPanel.setPreferredSize(d);

      // lay out the UI components
      formPanel.addRow(NLS.getString("av.folder.name"), _folderName);
      formPanel.addRow(5);
      formPanel.addRow(_encPanel, true);
      formPanel.setBorder(Borders.DIALOG_BORDER);
      setContentPane(formPanel);

      // pack the window to fit all the components
      pack();

      // center relative to the parent frame
      centerInFrame();
    }

    public void ok()
    {
      String name = _folderName.getText().trim();
      // A blank or whitespace-only name shows an error and keeps the dialog open.
      if (name.length() > 0)
      {
        // update the contents and label of the folder
        _newEncSet.setContents(_encPanel.getSelected());
        _newEncSet.setLabel(name);

        // save the folder
        EnclosureSetWriteRequester writeReq = new EnclosureSetWriteRequester(
          ModifyFolderAction.this.getHost(),
          _newEncSet);

        // delete any enclosure sets that are unselected
        Collection avail = _encPanel.getAvailable();
        Iterator it_avail = avail.iterator();
        while (it_avail.hasNext())
        {
          Object obj = it_avail.next();
          // Enclosure sets left in the available list are deleted by the same write request that
          // saves the folder.
          if (obj instanceof NbEnclosureSet)
            writeReq.deleteEnclosureSet((NbEnclosureSet)obj);
        }

        // run the writeRequest
        new RequesterWorker(_source, writeReq, ModifyFolderAction.this).start();

        super.ok();
      }
      else
        AlertDialog.error(_source, NLS.getString("av.folder.name.error"));
    }
  }
}
