/*
 * Adds a folder (an enclosure set) to the enclosure tree through two asynchronous server round
 * trips that both report back to the same callback. Selecting the action fetches the enclosure
 * list. When that request finishes, requestFinished opens a modal dialog where the user names the
 * folder and picks enclosures. Pressing OK builds an NbEnclosureSet, parented to the selected set
 * if there is one, and sends it with a write requester. When the write finishes, requestFinished
 * broadcasts a ForceSensorUpdateEvent. The component captured in actionPerformed is shared by both
 * steps as the parent for the dialog, the workers and the alerts.
 */
package com.calvator.plugins.av;

import com.jgoodies.forms.factories.Borders;
import com.calvator.event.EventChannel;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVUser;
import com.calvator.gui.av.ForceSensorUpdateEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbEnclosureSet;
import com.calvator.request.EnclosureListRequester;
import com.calvator.request.EnclosureSetWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.DualListPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBTreeNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

/**
 * Action that adds an enclosure folder to the tree.
 *
 */
public class AddFolderAction extends AVPluginAction implements RequesterWorker.Listener2
{
    /**
     * The component that fired the action, set in actionPerformed. The dialog, the write worker
     * and the empty-name alert all use it later, so actionPerformed must run before an
     * AddFolderDialog is built.
     */
    private Component source;

    /**
     * Create the action.
     */
    public AddFolderAction()
    {
        super(NLS.getString("av.folder.add"));
    }

    /**
     * Handle the selection of this menu item.
     */
    public void actionPerformed(ActionEvent ev)
    {
        // Remember the parent and request the list of enclosures
        source = (Component)ev.getSource();
        new RequesterWorker(
            source,
            new EnclosureListRequester(getHost()),
            this).start();
    }

    /* Callback from the RequesterWorker */
    public final void requestFinished(RequesterWorker.Event ev)
    {
        // Stops on interruption or when RequesterErrorHandler.error reports a failure, so neither
        // the dialog nor the update event follows a failed request.
        if (ev.isInterrupted() || RequesterErrorHandler.error(ev))
            return;
        
        // One callback serves both requests, and the requester type tells which stage finished. A
        // finished list fetch opens the dialog, and any other requester (the set write) triggers
        // the sensor refresh.
        if (ev.getRequester() instanceof EnclosureListRequester)
        {
            VariableSetRequester req = (VariableSetRequester)ev.getRequester();
            AddFolderDialog encDialog = new AddFolderDialog(req.getVariableList(NbEnclosure.class));
            encDialog.setVisible(true);
        }
        else
        {
            // Broadcasting the update event for this host after a successful write lets listeners
            // reload and show the new folder.
            EventChannel.getInstance().send(new ForceSensorUpdateEvent(getHost()));
        }
    }

    public boolean isAvailable()
    {
        boolean isAvailable = false;
        AVBotz bot;
        AVUser user;
        // Short-circuit order matters: getUser is only called once a bot exists, and the version
        // check is only reached for an admin user. The version must be at least 2.2.0.
        if ((bot = getBotz()) != null &&
            (user = bot.getUser()) != null &&
            user.isAdmin() &&
            bot.getVersion().compare(2, 2, 0) >= 0)
        {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Inner, non-static class, so it can reach source and the enclosing action's host and selected
     * node.
     */
    public class AddFolderDialog extends NBDialog
    {
        private NBTextField _folderName;
        private DualListPanel _encPanel;

        public AddFolderDialog(List<NbEnclosure> encList)
        {
            super(
                GuiUtils.findParentFrame(source),
                NLS.getString("av.folder.add.title"),
                true);
            setHelpContext(AddFolderAction.this.getClass().getName());
            FormPanel formPanel = new FormPanel();
            _encPanel = new DualListPanel(
                NLS.getString("av.folder.available.enc"),
                NLS.getString("av.folder.selected.enc"),
                NLS.getString("av.folder.add.msg"));
            _folderName = new NBTextField(20);

            _encPanel.setAvailable(encList);
            // The dialog opens with nothing selected, so every listed enclosure starts on the
            // available side.
            _encPanel.setSelected(Collections.emptyList());
            Dimension d = _encPanel.getPreferredSize();
            // Widens the dual list by 60 percent, truncated to int; a preferred width of 300
            // becomes 480.
            d.width = (int)(d.width * 1.6);
            _encPanel.setPreferredSize(d);

            formPanel.addRow(NLS.getString("av.folder.name"), _folderName);
            formPanel.addRow(5);
            formPanel.addRow(_encPanel, true);
            formPanel.setBorder(Borders.DIALOG_BORDER);
            setContentPane(formPanel);
            pack();

            centerInFrame();
        }

        public void ok()
        {
            // The name is trimmed first, so a name of only spaces counts as empty and leads to the
            // error alert instead of a write.
            String name = _folderName.getText().trim();
            if (name.length() > 0)
            {
                NbEnclosureSet encSet;

                String parentId = null;
                Object selNode = AddFolderAction.this.getSelectedNode();
                // A parent id is set only when the selected tree node wraps an NbEnclosureSet;
                // otherwise the new set is written with no parent id.
                if (selNode instanceof NBTreeNode &&
                    ((NBTreeNode)selNode).getUserObject() instanceof NbEnclosureSet)
                {
                    parentId = ((NbEnclosureSet)((NBTreeNode)selNode).getUserObject()).getId();
                }

                encSet = new NbEnclosureSet(_encPanel.getSelected());
                encSet.setLabel(name);
                if (parentId != null)
                    encSet.setParentId(parentId);

                new RequesterWorker(
                    source,
                    new EnclosureSetWriteRequester(AddFolderAction.this.getHost(), encSet),
                    AddFolderAction.this).start();
                // The dialog closes right after the write worker starts, without waiting for the
                // result. In the empty-name branch the dialog stays open so the user can correct
                // the name.
                super.ok();
            }
            else
            {
                AlertDialog.error(source, NLS.getString("av.folder.name.error"));
            }
        }
    }
}
