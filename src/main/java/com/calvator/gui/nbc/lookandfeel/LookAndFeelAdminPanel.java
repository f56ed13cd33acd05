package com.calvator.gui.nbc.lookandfeel;

import com.jgoodies.forms.factories.Borders;
import com.apc.isxc.util.Host;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.gui.nbc.BCApp;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.model.image.NbImage;
import com.calvator.model.lookandfeel.LookAndFeelImage;
import com.calvator.net.url.FileUploadJob;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringType;
import com.calvator.request.nbc.image.GetImageRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.PictureChooser;
import com.calvator.widgets.SwingJob;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The look and feel category of the administration window: the images the server hands its
 * consoles, the status bar image ("statusImage") and the log-on image ("logonImage"). Change...
 * picks a new picture for one; Apply uploads the picked ones, and this console shows them at once.
 */
public class LookAndFeelAdminPanel extends JPanel implements AdminPanel
{
    /**
     * Each name is sent to the server as the "name" parameter, keys the _files map and rides on
     * each request job as its user object, so all three must use the same string.
     */
    private static final String STATUS_IMAGE = "statusImage";
    private static final String LOGON_IMAGE = "logonImage";

    private JLabel _statusImage = new JLabel();
    private JLabel _logonImage = new JLabel();
    private NBButton _statusButton = new NBButton(NLS.tr("nbc.lookandfeel.change"));
    private NBButton _logonButton = new NBButton(NLS.tr("nbc.lookandfeel.change"));
    private NBButton _applyButton = new NBButton(NLS.tr("nbc.admin.apply"));
    /** the pictures picked and not uploaded yet, by image name */
    private Map<String, File> _files = new LinkedHashMap<String, File>();

    public LookAndFeelAdminPanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(new JLabel(NLS.tr("nbc.lookandfeel.statusImage")), _statusImage, _statusButton, null);
        form.addRow(new JLabel(NLS.tr("nbc.lookandfeel.logonImage")), _logonImage, _logonButton, null);
        form.addRow(_applyButton, false);
        add(form, BorderLayout.NORTH);

        // The private handlers such as _statusButton_actionPerformed have no direct caller for
        // their button, so they are reached through this call. It needs the button fields, which
        // are already set by their initializers.
        EventInitializer.addEventListeners(this);
    }

    /** Reads the images from the server each time the category is shown. */
    public void willBecomeVisible()
    {
        // Picks not yet applied are dropped without asking. The labels keep whatever icon they had
        // until each server reply replaces it.
        _files.clear();
        for (String name : new String[] { STATUS_IMAGE, LOGON_IMAGE })
        {
            RequestJob job = new RequestJob(new GetImageRequester(getServer(), "name", new StringType(name)), this, this);
            // The name travels with the job so that handleRequest knows which label the returned
            // bytes belong to.
            job.setUserObject(name);
            job.start();
        }
    }

    /** Asks whether to upload the pictures picked: Yes uploads them, No drops them, closing the question stays. */
    public boolean willBecomeInvisible()
    {
        if (!_files.isEmpty())
        {
            int rc = AlertDialog.ask(this, NLS.tr("nbc.lookandfeel.unsavedChanges"));
            // Yes uploads and clears the picks; No leaves them to the clear below. Any other
            // answer, such as closing the question, keeps the picks and stays on this category.
            if (rc == AlertDialog.YES_OPTION)
                _applyButton_actionPerformed(null);
            else if (rc != AlertDialog.NO_OPTION)
                return false;
            _files.clear();
        }
        return true;
    }

    private Host getServer()
    {
        return ((BCApp)BCApp.getInstance()).getCurrentServer();
    }

    private JLabel getLabel(String name)
    {
        // Any name other than STATUS_IMAGE maps to the log-on label.
        return STATUS_IMAGE.equals(name) ? _statusImage : _logonImage;
    }

    private void handleRequest(RequestJob job, GetImageRequester req)
    {
        getLabel((String)job.getUserObject()).setIcon(new ImageIcon(req.getBytes()));
    }

    /** Shows the picture picked for the image, to be uploaded with Apply. */
    private void choose(String name)
    {
        PictureChooser chooser = new PictureChooser(false);
        chooser.showOpenDialog(this);
        File file = chooser.getSelectedFile();
        // A cancelled chooser or an empty selection leaves both the label and the pending picks as
        // they were.
        if (!chooser.wasCanceled() && file != null)
        {
            getLabel(name).setIcon(new ImageIcon(file.getPath()));
            // Picking again for the same name replaces the earlier file but keeps its first
            // position in the map. Uploads therefore start in the order of each name's first pick.
            _files.put(name, file);
        }
    }

    private void _statusButton_actionPerformed(ActionEvent ev)
    {
        choose(STATUS_IMAGE);
    }

    private void _logonButton_actionPerformed(ActionEvent ev)
    {
        choose(LOGON_IMAGE);
    }

    /**
     * Uploads each picture picked as the server's image of its name; when one is stored, the
     * console's image cache takes it, so the status bar and the log-on dialog show it.
     */
    private void _applyButton_actionPerformed(ActionEvent ev)
    {
        // The host is read once and captured, so the cache entry goes under the server that was
        // current when Apply was pressed, even if the reply comes later.
        final Host host = getServer();
        for (Map.Entry<String, File> e : _files.entrySet())
        {
            final String name = e.getKey();
            final File file = e.getValue();
            try
            {
                // If the URL cannot be made, only this image is skipped and logged; the loop goes
                // on to the others.
                final FileUploadJob upload = new FileUploadJob(host.createURL("/nbc/image/create"));
                upload.add("bytes", file);
                upload.add("classpath", NbImage.CLASS_PATH);
                upload.add("name", name);
                SwingJob job = new SwingJob(upload, this);
                job.addJobListener(new JobListener()
                {
                    public void jobEvent(JobEvent event)
                    {
                        // Only the finished event acts: success updates the image cache, failure
                        // is logged. Events before completion are ignored.
                        if (event.isDone() && upload.isSuccess())
                            ((BCApp)BCApp.getInstance()).getImageCache().putAsync(LookAndFeelImage.getImageCachePath(host), name, file);
                        else if (event.isDone())
                            Logger.getLogger(getClass()).error(NLS.tr("nbc.lookandfeel.error"), upload.getThrowable());
                    }
                });
                job.start();
            }
            catch (MalformedURLException ex)
            {
                Logger.getLogger(getClass()).error(NLS.tr("nbc.lookandfeel.error"), ex);
            }
        }
        // The map is emptied as soon as the uploads are started, not when they finish. A failed
        // upload is therefore not kept for another Apply.
        _files.clear();
    }
}
