package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLSComparator;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.jcraft.jorbis.Info;
import com.jcraft.jorbis.VorbisFile;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.net.url.FileUploadJob;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAudioClipFileObj;
import com.calvator.parser.variable.NbFileObjCapabilities;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.AudioClipRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.FileCreateRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.FileUtils;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.CancelJobDialogListener;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBFileChooser;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.ProgressMonitorJobListener;
import com.calvator.widgets.SwingJob;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A dialog that handles audio clips.
 */
public class ConfigAudioDialog extends ConfigDialog implements
        RequesterWorker.Listener, MassConfigPanel {

    //
    // Constants
    //

    /**
     * Dialog title.
     */
    private static final String title = NLS.tr("config.audio.title");

    /**
     * Table column names.
     */
    private static final String[] columnNames = new String[] { NLS
            .tr("config.audio.numClips"), };

    //
    // Data members
    //

    /**
     * Our host.
     */
    private Host _host;

    /**
     * The list of audio clips.
     */
    private NBSortedTable _table;

    /**
     * Table model.
     */
    private NBSortedTableModel _model;

    // buttons
    private NBButton _addButton, _removeButton;

    // flag to signify whether or not this instance is the Singleton
    // and is therefore participating in mass config
    private boolean massConfigMode = false;

    // the file object
    private NbAudioClipFileObj _audioFile;

    private NbFileObjCapabilities _fileCapabilities;

    // the data we have yet to upload
    private byte[] _rawAudioData;

    // the fileobj id
    private String _fileObjId;

    // last directory we opened
    private String _lastDir;

    // Labels to display info
    private JLabel _usedSpace;

    private JLabel _totalSpace;

    // mass config dialog
    private MassConfigDialog _massConfigDialog;

    // array to keep track of files to add after mass-config
    private ArrayList<ClipData> _clipsToAdd;

    // collection of files to delete on mass-config
    private ArrayList<NbAudioClipFileObj> _clipsToDelete;

    //
    // Constructors
    //

    /**
     * Constructor.
     */
    public ConfigAudioDialog(Frame owner) {
        // The third argument is passed straight to ConfigDialog.
        super(owner, title, 12);

        // create the Add and Delete buttons
        _addButton = new NBButton(NLS.tr("config.audio.add"));
        _removeButton = new NBButton(NLS.tr("config.audio.delete"));

        /**
         * Create the list of audio clips
         */
        // create a sorted table around the audio clips

        _table = new NBSortedTable(new AudioClipTableModel());
        _model = _table.getSortedModel();
        // Column 0 (clip names) is sorted with the NLS comparator, so ordering follows the locale
        // rather than plain string order.
        _model.setComparator(0, NLSComparator.getInstance());
        // Single selection keeps getSelectedAudioClip and the remove action tied to exactly one
        // clip.
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        _usedSpace = new JLabel();
        _totalSpace = new JLabel();

        /**
         * Layout the form
         */
        JPanel north = new JPanel(new BorderLayout());
        north.add(createHelpLabel(NLS.tr("config.audio.help"), "audio"),
                BorderLayout.NORTH);
        north.add(DefaultComponentFactory.getInstance().createSeparator(
                NLS.tr("config.audio")), BorderLayout.SOUTH);

        JPanel center = new JPanel(new BorderLayout(0, 3));
        center.add(north, BorderLayout.NORTH);
        center.add(new JScrollPane(_table), BorderLayout.CENTER);
        center.add(ButtonBarFactory.buildLeftAlignedBar(_addButton,
                _removeButton), BorderLayout.SOUTH);

        FormPanel south = new FormPanel();
        south.addSeparator(NLS.tr("config.file.info"));
        south.addRow(NLS.tr("config.file.used"), _usedSpace);
        south.addRow(NLS.tr("config.file.total"), _totalSpace);

        // get the content pane, a form panel, and lay our widgets out
        JPanel pane = (JPanel) getContentPane();
        pane.setLayout(new BorderLayout(0, 3));
        pane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // This border replaces the empty border set on the line before.
        pane.setBorder(Borders.DIALOG_BORDER);
        pane.add(north, BorderLayout.NORTH);
        pane.add(center, BorderLayout.CENTER);
        pane.add(south, BorderLayout.SOUTH);
        // Delete starts disabled because nothing is selected until the table reports a selection.
        _removeButton.setEnabled(false);

        // Wires the _table_nbTableEvent and _button_actionPerformed methods to their components by
        // name, so renaming either side breaks the wiring.
        EventInitializer.addEventListeners(this);

    }

    //
    // Operations
    //

    /**
     * Get the bot.
     * 
     * @return The bot.
     */
    public Host getHost() {
        return _host;
    }

    public void start(AVBotz botz) {
        // store our bot
        _host = botz.getHost();

        // fetch the audio clips
        new RequesterWorker(this, new AudioClipRequester(_host), this).start();
    }

    private void reload() {
        // fetch the audio clips
        new RequesterWorker(this, new AudioClipRequester(_host), this).start();
    }

    private void deleteFileObj(String fileObjectId) {
        if (fileObjectId != null) {
            DeleteRequester req = new DeleteRequester(_host);
            req.add(fileObjectId);
            new RequesterWorker(this, req, this).start();
        }
    }

    //
    // PlugInDialog overrides
    //

    @Override
    public void ok() {
        // if we've added a fileobj, delete it
        if (_fileObjId != null) {
            // A non-null id here means a file object was created but its upload has not finished,
            // so it is deleted rather than left on the host without data.
            deleteFileObj(_fileObjId);
        }

        super.ok();
    }

    //
    // Operations
    //

    public void requestFinished(Requester req, Throwable exception) {
        requestFinished(req, exception, true);
    }

    /**
     * Handle the GET.
     */
    private void handleLoad(AudioClipRequester req, Throwable exception,
            boolean setVisible) {
        if (req.isSuccess()) {
            clearData();

            // get the variable set
            VariableSet set = req.getVariableSet();

            // get the variables
            for (int i = 0; i < set.getVariableSize(); ++i) {
                Variable var = set.getVariable(i);
                if (var instanceof NbAudioClipFileObj) {
                    // The built-in silence clip is never listed, so it cannot be selected or
                    // deleted from this dialog.
                    if (!var.getId().equals("nbAudioClipFileObj_Silence")) {
                        // add the audio clip
                        _model.add(var);
                    }
                } else if (var instanceof NbFileObjCapabilities) {
                    _fileCapabilities = (NbFileObjCapabilities) var;
                    // The capabilities variable supplies the byte counts shown here and the count
                    // and size limits checked when adding a clip.
                    _usedSpace.setText(Integer.toString(_fileCapabilities
                            .getCurrentTotalSize())
                            + " bytes");
                    _totalSpace.setText(Integer.toString(_fileCapabilities
                            .getMaxTotalSize())
                            + " bytes");
                }
            }

            // update the host
            _host = req.getHost();

            // pack the dialog and show it
            pack();
            centerInFrame();

            // show the window
            setVisible(setVisible);
        } else {
            error(NLS.tr("config.audio.error.load"), exception);
        }
    }

    /**
     * Handle the DELETE.
     */
    private void handleDelete(DeleteRequester req, Throwable exception) {
        if (req.isSuccess()) {
            // delete the clip
            Object deleted = req.getDeleteVariable();
            // The deleted variable may no longer be in the table, so the row is removed only when
            // found; the reload then refreshes the list and space figures anyway.
            int row = _model.indexOf(deleted);
            if (row != -1)
                _model.remove(row);
            reload();
        } else {
            // On failure the message names the currently selected clip, which may differ from the
            // one whose delete was requested.
            error(NLS.tr("config.audio.error.delete", getSelectedAudioClip()),
                    exception);
        }
    }

    /**
     * Return the selected audio clip.
     */
    private NbAudioClipFileObj getSelectedAudioClip() {
        NbAudioClipFileObj obj = null;
        int row = _table.getSelectedRow();
        if (row != -1) {
            obj = (NbAudioClipFileObj) _model.get(row);
        }
        return obj;
    }

    private void _table_nbTableEvent(NBTable.Event ev) {
        // get its type
        int type = ev.getType();

        // see if its a selection event
        if (type == NBTable.Event.SELECT || type == NBTable.Event.NOSELECT) {
            Object obj = getSelectedAudioClip();
            _removeButton.setEnabled(obj != null);
        }
    }

    private void _addButton_actionPerformed(ActionEvent ev) {
        // see if we found fileCapabilities
        if (_fileCapabilities != null) {

            // do we have too many files?
            if (_fileCapabilities.getCurrentCount() >= _fileCapabilities
                    .getMaxCount()) {
                AlertDialog.warn(this, NLS
                        .tr("config.audio.error.toomanyfiles"), NLS
                        .tr("config.audio.error.toomanyfiles.info"));
                return;
            }

            // create a file chooser
            NBFileChooser fc = new NBFileChooser();
            // add an extension
            fc.addExtension(new String[] { "ogg", "wav" }, NLS
                    .tr("config.audio.files"));

            // set the current directory
            if (_lastDir != null) {
                fc.setCurrentDirectory(new File(_lastDir));
            }

            // show the file chooser
            fc.showOpenDialog(this);

            // get selected file
            File file = fc.getSelectedFile();

            // did we cancel?
            if (fc.wasCanceled() || file == null)
                return;

            // is this a file?
            if (file.isFile()) {
                // store last dir
                _lastDir = file.getParentFile().getAbsolutePath();

                // see how much the admin wants to upload and if it will fit
                try {
                    long size = file.length();

                    // lets see if there are other clips to be added during
                    // mass config
                    if (_clipsToAdd != null) {
                        for (int i = 0; i < _clipsToAdd.size(); i++) {
                            ClipData clipData = _clipsToAdd.get(i);
                            size = size + clipData.data.length;
                        }
                    }

                    // The size check folds in every clip already queued for mass config, so the
                    // limit applies to the whole pending batch plus what the host already holds.
                    // Example: a 30000-byte file, 20000 bytes queued and 50000 used against a
                    // 90000 limit gives 100000 and is refused.
                    if (size == -1
                            || (size + _fileCapabilities.getCurrentTotalSize()) > _fileCapabilities
                                    .getMaxTotalSize()) {
                        AlertDialog.warn(this, NLS.getString(
                                "config.audio.error.toobig", new Long(size)));
                        return;
                    }

                    // find the format
                    String format = null;
                    // An Ogg file is tried first; getOggBitRate returns -1 for anything it cannot
                    // parse, and only then is the file probed as WAVE through Java Sound.
                    int oggRate = getOggBitRate(file.getAbsolutePath());
                    if (oggRate != -1) {
                        // Only 8000 and 16000 Hz Ogg files are accepted, and they map to the
                        // "ogg8k" and "ogg16k" formats; any other readable rate is rejected rather
                        // than falling through to the WAVE check.
                        if (oggRate == 8000)
                            format = "ogg8k";
                        else if (oggRate == 16000)
                            format = "ogg16k";
                        else {
                            AlertDialog.warn(this, NLS
                                    .getString("config.audio.error.oggrate"));
                            return;
                        }
                    } else {
                        try {
                            AudioFileFormat fformat = AudioSystem
                                    .getAudioFileFormat(file);
                            if (fformat.getType() == AudioFileFormat.Type.WAVE)
                                format = "wav";
                            else {
                                AlertDialog.warn(this, NLS
                                        .getString("config.audio.error.invalidformat"));
                                return;
                            }
                        } catch (IOException e) {
                            AlertDialog.warn(this, NLS
                                    .getString("config.audio.error.invalidformat"));
                            return;
                        } catch (UnsupportedAudioFileException e) {
                            AlertDialog.warn(this, NLS
                                    .getString("config.audio.error.invalidformat"));
                            return;
                        }
                    }

                    // read the contents
                    _rawAudioData = FileUtils.readRawContents(file);
                    if (_rawAudioData != null) {
                        // get a label for this from the admin
                        String clipLabel = null;
                        // Keeps asking until the label is not already in the table; an empty or
                        // blank label ends the loop with a null label, so nothing is created.
                        while (true) {
                            clipLabel = (String) JOptionPane.showInputDialog(
                                    this, NLS.tr("config.audio.name.ask"), NLS
                                            .tr("config.audio.name"),
                                    JOptionPane.QUESTION_MESSAGE, null, null,
                                    null);

                            // check to see if they entered anything
                            clipLabel = clipLabel.trim();
                            // clipLabel comes back null when the input dialog is closed, so trim()
                            // throws here; the catch around this block swallows that and the add
                            // silently ends.
                            if (clipLabel.length() <= 0) {
                                // clear the label
                                clipLabel = null;
                                AlertDialog
                                        .warn(this, NLS
                                                .getString("plugin.audio.error.badlabel"));
                                break; // break the loop at this point
                            }

                            // stop asking once the label is unique
                            if (!((AudioClipTableModel) _model
                                    .getWrappedModel()).checkIfExists(clipLabel))
                                break;

                            AlertDialog.warn(this, NLS
                                    .getString("plugin.audio.error.dupelabel"));
                        }

                        if (clipLabel != null) {

                            // check whether we're part of a mass config
                            if (_massConfigDialog == null) {
                                // create the file object
                                _audioFile = new NbAudioClipFileObj(format,
                                        _rawAudioData.length);
                                _audioFile.setLabel(clipLabel);

                                // create the fileobj
                                new RequesterWorker(this,
                                        new FileCreateRequester(_host,
                                                _audioFile), this).start();
                            } else {
                                // add to the array
                                _clipsToAdd.add(new ClipData(clipLabel, format,
                                        _rawAudioData));

                                // add this to the table model
                                NbAudioClipFileObj temp = new NbAudioClipFileObj(
                                        format, _rawAudioData.length);
                                temp.setLabel(clipLabel);
                                _model.add(temp);

                            }// if-else

                        }

                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void _removeButton_actionPerformed(ActionEvent ev) {
        // get selected audio clip
        NbAudioClipFileObj audioClip = getSelectedAudioClip();

        // check
        if (audioClip != null) {
            // confirm
            int rc = AlertDialog.remove(this, NLS.getString(
                    "config.audio.deleteclip.msg", audioClip.getLabel()));

            // A return of 1 is taken as the confirmation from AlertDialog.remove.
            if (rc == AlertDialog.YES_OPTION) {
                // In mass config the removal is only recorded and applied later by
                // getWriteRequester; otherwise the host delete starts now and the table refreshes
                // in handleDelete.
                if (massConfigMode) {
                    // drop it from the pending adds, or add it to the list of
                    // files to be deleted, and remove it from this panel
                    _model.remove(_table.getSelectedRow());
                    boolean queued = false;
                    for (int i = 0; i < _clipsToAdd.size(); i++) {
                        if (_clipsToAdd.get(i).label.equals(audioClip.getLabel())) {
                            _clipsToAdd.remove(i);
                            queued = true;
                            break;
                        }
                    }
                    if (!queued)
                        _clipsToDelete.add(audioClip);
                } else {
                    // delete it
                    DeleteRequester req = new DeleteRequester(_host, audioClip);
                    new RequesterWorker(this, req, this).start();
                }
            }
        }
    }

    //
    // Inner classes
    //

    /**
     * The audio clip table model.
     */
    private class AudioClipTableModel extends NBTableModel {
        /**
         * Constructor.
         */
        public AudioClipTableModel() {
            super(new String[] { NLS.tr("config.audio.name"),
                    NLS.tr("config.audio.size"), });
        }

        // check if the user has specified a clip label that already exists
        public boolean checkIfExists(String clipLabel) {

            Variable v;
            boolean exists = false;

            // loop through the rows
            for (int i = 0; i < getRowCount(); i++) {
                v = (Variable) get(i);
                // Comparing through v.getLabel() assumes every row has a non-null label; matching
                // is exact and case-sensitive.
                exists = v.getLabel().equals(clipLabel);
                if (exists)
                    break; // break the loop if there's a match
            }

            return exists;
        }

        /**
         * Return a value.
         * 
         * @param row
         *            The row.
         * @param col
         *            The col.
         */
        public Object getValueAt(int row, int col) {
            // get the audio file
            NbAudioClipFileObj fileObj = (NbAudioClipFileObj) get(row);

            // return the proper value
            switch (col) {
            case 0:
                return fileObj.getLabel();
            case 1:
                // A size of 0 means the clip holds no uploaded data yet, so the declared maximum
                // size is shown instead.
                return (fileObj.getSize() == 0) ? new Integer(fileObj
                        .getMaxSize()) : new Integer(fileObj.getSize());
            }
            return null;
        }

    } // class AudioClipTableModel

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#canBeSetToServer(int tab)
     */
    public boolean canBeSetToServer(int tab) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#clearData()
     */
    public void clearData() {
        _model.clear();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#getDialogTitle()
     */
    public String getDialogTitle() {
        return title;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#getGetRequester(Host, Object, int)
     */
    public MassConfigSetRequester getGetRequester(Host host, Object attr,
            int tab) {
        // return the get requester
        return (new AudioClipRequester(host));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#getSetRequester(int)
     */
    public Class getSetRequester(int tab) {
        return FileCreateRequester.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#getWriteRequester(int tab,
           *      MassConfigDataContainer data)
     */
    public MassConfigWriteRequester getWriteRequester(int tab,
            MassConfigDataContainer data) {
        FileCreateRequester fcr = null;

        // determine the host
        Host host = _host;
        if (data != null) {
            host = data.getHost();
        }

        // All queued adds are packed into one FileCreateRequester, each with a freshly generated
        // id that keys its raw data, and the queue is cleared so a second call never re-sends
        // them.
        if (_clipsToAdd != null && _clipsToAdd.size() > 0) {
            // created the requester
            fcr = new FileCreateRequester(host, null);

            // process all the clips that need to be added
            for (int i = 0; i < _clipsToAdd.size(); i++) {
                ClipData clipData = _clipsToAdd.get(i);

                // create the file objet
                NbAudioClipFileObj audioFile = new NbAudioClipFileObj(
                        clipData.format, clipData.data.length);
                audioFile.generateVarid();
                audioFile.setLabel(clipData.label);

                // add it to the fcr
                fcr.addFileObj(audioFile);
                fcr.addExtraJobArg(audioFile.getId(), clipData.data);
            }

            // delete the clip from the global addons array
            _clipsToAdd.clear();
        }

        // configure the requester to delete files
        if (_clipsToDelete != null && _clipsToDelete.size() > 0) {
            // lets see if we didn't allocate the fcr yet
            if (fcr == null) {
                fcr = new FileCreateRequester(host, null);
            }

            // process all the files to be deleted
            for (int i = 0; i < _clipsToDelete.size(); i++) {
                fcr.deleteFileObj(_clipsToDelete.get(i));
            }

            // delete the clip from the global addons array
            _clipsToDelete.clear();
        }
        // The returned requester targets the host from data when given, otherwise this dialog's
        // own host.
        return fcr;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#requestFinished(Requester, Throwable, boolean)
     */
    public void requestFinished(Requester req, Throwable exception,
            boolean setVisible) {
        if (req instanceof AudioClipRequester) {
            // process the results from the fetch operation
            clearData();
            handleLoad((AudioClipRequester) req, exception, setVisible);
        } else if (req instanceof FileCreateRequester) {
            // We're done creating a variable so start a job to upload the
            // binary data
            VariableWriteRequester varWrite = (VariableWriteRequester) req;
            // The id of the newly created file object is kept so the upload can target it, and so
            // ok() or a failed upload can delete it if the data never lands.
            _fileObjId = varWrite.getVariableId();

            // upload the raw data
            if (_rawAudioData != null) {
                try {
                    // create the upload job
                    URL url = _host.createURL("/updatefile/" + _fileObjId);
                    FileUploadJob upload = new FileUploadJob(url);
                    SwingJob job = new SwingJob(upload, this);

                    // add the attachment
                    upload.add("FILEOBJ", _rawAudioData);

                    // show a progress dialog
                    ProgressDialog progress = new ProgressDialog(this);
                    progress.addNBDialogListener(new CancelJobDialogListener(
                            job));
                    progress.setMessage(NLS
                            .tr("config.audio.progress"));

                    // add the progress listener
                    job.addJobListener(new ProgressMonitorJobListener(progress));
                    // UploadJobListener reloads on success, deletes the empty file object on
                    // failure, and always clears _fileObjId when the job ends.
                    job.addJobListener(new UploadJobListener());

                    // upload the file
                    job.start();

                } catch (MalformedURLException e) {
                    error(NLS.tr("plugin.audio.error.badRC"), e);
                }
            }
        } else if (req instanceof DeleteRequester)
            handleDelete((DeleteRequester) req, exception);
    }

    /**
     * A Job listener that listens for the termination of the file upload job.
     */
    private class UploadJobListener implements JobListener {
        /**
         * Called when a job event is fired.
         * 
         * @param ev
         *            The job event.
         */
        public void jobEvent(JobEvent ev) {
            // get the job
            FileUploadJob upload = (FileUploadJob) ((SwingJob) ev.getJob())
                    .getWrappedJob();

            // are we done?
            if (ev.isDone()) {
                // see if the job succeeded
                if (upload.isSuccess()) {
                    // we were successful, the raw data is OK
                    reload();
                } else {
                    // upload failed, delete the fileobj
                    deleteFileObj(_fileObjId);

                    // we did not succeed in uploading the data, report this
                    if (!upload.isCancelled())
                        error(NLS.tr("plugin.audio.error.badRC"), upload
                                .getThrowable());
                }

                // cleanup our id
                _fileObjId = null;
            }
        }
    } // class UploadJobListener

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#setIsMassConfig()
     */
    public void setIsMassConfig() {
        // mark this instance as a Singleton
        this._clipsToAdd = new ArrayList<ClipData>();
        this._clipsToDelete = new ArrayList<NbAudioClipFileObj>();
        massConfigMode = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#setLegacyOnlyMode(boolean)
     */
    public void setLegacyOnlyMode(boolean legacyOnly) {
        // this panel has no legacy features
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#setPanelEnabled(boolean)
     */
    public void setPanelEnabled(boolean enabled) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#setToServer(Host[], int, int)
     */
    public void setToServer(Host[] server, int httpPort, int httpsPort) {
    }// setToServer()

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#supportsMassConfig()
     */
    public boolean supportsMassConfig() {
        return false;
    }

    public boolean supportsNonHomoSet() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvator.plugins.config.MassConfigPanel#willBecomeInvisible()
     */
    public boolean willBecomeInvisible() {
        return true;
    }

    /**
     * Set the host used for requests.
     */
    public void setSampleHost(Host ourBot) {
        _host = ourBot;
    }

    public void setNumTargets(int count) {
    }

    public int getNumPanels() {
        return 1;
    }

    public JPanel getPanelForTab(int tab) {
        return (JPanel) getContentPane();
    }

    public void setupPanels(Collection<Device> selectedDevices,
            MassConfigDialog parent) {
        // loop through the selected devices and construct an array with just
        // the eligible bots
        ArrayList<Device> eligibleDevices = new ArrayList<Device>();

        for (Device d : selectedDevices) {
            // Only Bot devices whose model does not start with "320" or "420" are offered for mass
            // config.
            if ((d instanceof Bot) && !d.getModel().startsWith("320")
                    && !d.getModel().startsWith("420")) {
                // skip the 320 and 420 models
                eligibleDevices.add(d);
            }
        }

        // let the mass config knows we're done
        parent.panelSetupComplete(parent.getSelectedDevices(this,
                eligibleDevices, true, false), true);
    }// setupPanels()

    public ArrayList getTabTitles() {
        return new ArrayList(1);
    }

    public boolean canAdd() {
        return false;
    }

    public boolean canTest() {
        return false;
    }

    public boolean canDelete() {
        return false;
    }

    public MassConfigDataContainer[] addAction(int tab, Host[] hosts,
            int defHTTPport, int defHTTPSport) {
        return null;
    }// addAction()

    public boolean deleteAction(int tab, Object objToDelete) {
        return false;
    }// deleteAction()

    public void testAction(int tab, Object objToTest) {

    }// testAction()

    public String[] getColumnNamesForTab(int tab) {
        return columnNames;
    }// getColumnNamesForTab()

    public String[] getLegacyColumnNamesForTab(int tab) {
        return getColumnNamesForTab(tab);
    }// getLegacyColumnNamesForTab()

    public boolean isPanelOk() {
        return true;
    }// isPanelOk()

    public void setMassConfigDialog(MassConfigDialog dialog) {
        this._massConfigDialog = dialog;
    }

    public boolean tabSupportsMassConfig(int tab) {
        return supportsMassConfig();
    }

    public boolean supportsServerBot() {
        return false;
    }

    public void setPostOnlyMode(boolean post_only) {

    }

    public String getPanelKey() {
        return ("nbc.config.audio");
    }

    /**
     * This method parses the local ogg file and get the rate.
     * 
     * @param file
     *            the absolute path to the file
     * @return the sample rate or -1 if there was a problem with the file
     */
    private int getOggBitRate(String file) {
        // Any failure to open or read the Vorbis header leaves the rate at -1, which the caller
        // takes to mean "not Ogg".
        int rate = -1;

        try {
            // read the ogg header
            VorbisFile vf = new VorbisFile(file);
            // getInfo(-1) asks for the info of the current logical stream.
            Info info = vf.getInfo(-1);
            rate = info.rate;
        } catch (Exception e) {
        }

        // return the rate
        return rate;

    }// getOggBitRate()

    private static class ClipData {
        public ClipData(String label, String format, byte[] data) {
            this.label = label;
            this.format = format;
            this.data = data;
        }

        String label;

        String format;

        byte[] data;
    }
}
