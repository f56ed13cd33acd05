/*
 * Shows where the current server keeps its repository and how much room is left there. Each time
 * the category is shown, one repository request goes to the current server, and its reply handler
 * fills all six fields. Nothing here is edited, so there is no Apply and leaving the category
 * never asks anything.
 */
package com.calvator.gui.nbc.repository;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.gui.nbc.BCApp;
import com.calvator.model.remoteresource.FilesystemRemoteResourceConfig;
import com.calvator.model.remoteresource.RemoteResourceConfig;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.repository.GetRepositoryRequester;
import com.calvator.util.ByteSizeFormat;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextField;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The repository category of the administration window: where the server keeps the data it
 * collects (its own disk or a network share) and how much room is left there, as the server
 * reports it.
 */
public class RepositoryAdminPanel extends JPanel implements AdminPanel
{
    /**
     * These fields are written only by the reply handler below, and nothing in this panel reads
     * them back.
     */
    private NBTextField _location = NBTextField.createLabel();
    private NBTextField _server = NBTextField.createLabel();
    private NBTextField _share = NBTextField.createLabel();
    private NBTextField _directory = NBTextField.createLabel();
    private NBTextField _size = NBTextField.createLabel();
    private NBTextField _free = NBTextField.createLabel();

    public RepositoryAdminPanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(NLS.tr("nbc.repository.location"), _location, true);
        form.addRow(NLS.tr("nbc.repository.server"), _server, true);
        form.addRow(NLS.tr("nbc.repository.share"), _share, true);
        form.addRow(NLS.tr("nbc.repository.directory"), _directory, true);
        form.addRow(NLS.tr("nbc.repository.size"), _size, true);
        form.addRow(NLS.tr("nbc.repository.free"), _free, true);
        add(form, BorderLayout.NORTH);
    }

    /** Reads the repository from the server each time the category is shown. */
    public void willBecomeVisible()
    {
        new RequestJob(new GetRepositoryRequester(((BCApp)BCApp.getInstance()).getCurrentServer()), this, this).start();
    }

    /**
     * There is nothing to save, so the category can always be left.
     */
    public boolean willBecomeInvisible()
    {
        return true;
    }

    private void handleRequest(RequestJob job, GetRepositoryRequester req)
    {
        // A null location stands for the server's own disk: the location field shows the local
        // text, and the server, share and directory fields are blanked.
        RemoteResourceConfig share = req.getLocation();
        _location.setText(share == null ? NLS.tr("nbc.repository.local") : share.getType());
        _server.setText(share == null ? "" : share.getServer());
        // Only a filesystem config has a share and a directory. For any other config, and for a
        // null one, both fields are set to empty rather than left holding the values of an earlier
        // reply.
        _share.setText(share instanceof FilesystemRemoteResourceConfig ? ((FilesystemRemoteResourceConfig)share).getShare() : "");
        _directory.setText(share instanceof FilesystemRemoteResourceConfig ? ((FilesystemRemoteResourceConfig)share).getDirectory() : "");
        // Size and free space come from the same reply and are formatted by a new ByteSizeFormat
        // each time.
        _size.setText(new ByteSizeFormat().format(req.getSize()));
        _free.setText(new ByteSizeFormat().format(req.getFree()));
    }
}
