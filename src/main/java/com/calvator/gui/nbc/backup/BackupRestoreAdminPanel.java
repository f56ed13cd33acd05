/*
 * Lets the administrator pick a file and either back the server's data up to it or restore from
 * it. Each job runs through a RequestJob that is given this panel, and its result comes back to
 * the handleRequest overload for that requester's type. Both buttons first check that a path was
 * typed, then hand the trimmed text to the requester as a File. Each handler writes its outcome
 * into the status line, and the restore handler then starts one more job, a verify request for the
 * current server.
 */
package com.calvator.gui.nbc.backup;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.gui.nbc.BCApp;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.restore.BackupRequester;
import com.calvator.request.nbc.restore.RestoreRequester;
import com.calvator.request.nbc.restore.VerifyRestoreRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JPanel;

/**
 * The backup and restore category of the administration window: backs the server's data up to a
 * file, or restores it from one; after a restore the server is asked to check what the restore
 * left out, as after a login.
 */
public class BackupRestoreAdminPanel extends JPanel implements AdminPanel
{
    /**
     * Holds the path typed or picked with the browse button; it is trimmed before each use, so
     * surrounding spaces never reach a requester.
     */
    private NBTextField _file = new NBTextField(30);
    private FileBrowseButton _browseButton = new FileBrowseButton(false);
    private NBButton _backupButton = new NBButton(NLS.tr("nbc.backup.button.backup"));
    private NBButton _restoreButton = new NBButton(NLS.tr("nbc.backup.button.restore"));
    /**
     * Status line that only the two handleRequest methods write.
     */
    private NBTextField _status = NBTextField.createLabel();

    public BackupRestoreAdminPanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(NLS.tr("nbc.backup.file"), _file, true);
        // An empty label fills the label column so the buttons line up under the file field.
        form.addRow(new javax.swing.JLabel(), _browseButton, _backupButton, _restoreButton);
        form.addRow(_status, true);
        add(form, BorderLayout.NORTH);

        // Wires the private methods named after a field and an event, such as
        // _backupButton_actionPerformed, to those fields; it runs last so every field is already
        // built.
        EventInitializer.addEventListeners(this);
    }

    /**
     * Nothing to reload when shown: the panel keeps the last path and status.
     */
    public void willBecomeVisible()
    {
    }

    /**
     * The category can always be left, since nothing here waits to be applied.
     */
    public boolean willBecomeInvisible()
    {
        return true;
    }

    private void _browseButton_fileBrowseButtonEvent(FileBrowseButton.Event ev)
    {
        // The full path replaces whatever was typed.
        _file.setText(ev.getFile().getAbsolutePath());
    }

    private void _backupButton_actionPerformed(ActionEvent ev)
    {
        // The field is read at click time, so edits made after browsing count; a blank field stops
        // here with an error.
        if (checkFile())
            new RequestJob(new BackupRequester(new File(_file.getText().trim())), this, this).start();
    }

    private void _restoreButton_actionPerformed(ActionEvent ev)
    {
        if (checkFile())
            new RequestJob(new RestoreRequester(new File(_file.getText().trim())), this, this).start();
    }

    private boolean checkFile()
    {
        // A field of only spaces counts as empty, e.g. "  " trims to length 0.
        if (_file.getText().trim().length() == 0)
        {
            AlertDialog.error(this, NLS.tr("nbc.backup.error.noFile"));
            return false;
        }
        return true;
    }

    private void handleRequest(RequestJob job, BackupRequester req)
    {
        // Reports the file the requester carries, the one built from the trimmed text.
        _status.setText(NLS.tr("nbc.backup.done", req.getFile()));
    }

    private void handleRequest(RequestJob job, RestoreRequester req)
    {
        _status.setText(NLS.tr("nbc.backup.restored", req.getFile()));
        // Given only the requester, unlike the other jobs here, which also get this panel; the
        // server is the one BCApp reports as current when the restore finishes.
        new RequestJob(new VerifyRestoreRequester(((BCApp) BCApp.getInstance()).getCurrentServer())).start();
    }
}
