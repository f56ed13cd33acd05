/*
 * Shows the details of one alert in a dialog that loads its data in the background and keeps
 * refreshing it. Calling setVisible(true) only starts an ErrorDetailRequester; requestFinished
 * builds the details panel and the file-set tabs from the first answer, packs the dialog and then
 * shows it, and later answers update the same labels and tables in place. A one-shot Swing timer
 * is restarted after each fully handled answer, so the next request goes out ten seconds after the
 * previous one completed, until dispose stops the timer or an answer ends in an early return.
 * FileSetPanel tabs list graph, map and camera file sets and open a viewer dialog for the chosen
 * row. The resolve button collects a note and sends a ResolveAlertRequester.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.Units;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.variable.NbAudioFileSet;
import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.NbErrorType;
import com.calvator.parser.variable.NbFileSet;
import com.calvator.parser.variable.NbGraphFileSet;
import com.calvator.parser.variable.NbJPEGSeqFileSet;
import com.calvator.parser.variable.NbMapFileSet;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.ErrorDetailRequester;
import com.calvator.request.ResolveAlertRequester;
import com.calvator.util.NBConstants;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.URLLabel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Implements RequesterWorker.Listener2 so that requestFinished receives both the detail requests
 * and the resolve request, and tells them apart by the requester's type.
 */
public class AlertDetailsDialog
    extends NBDialog
    implements RequesterWorker.Listener2
{
    /**
     * Swing Timer delays are in milliseconds, so this is 10 seconds; because the timer does not
     * repeat, it is the gap between one answer being handled and the next request starting.
     */
    private static final int REFRESH_TIME = 10000;

    /**
     * These codes pick a tab's title, its position, the view button text and the viewer dialog;
     * addFileSetPanel and the view action treat any value other than TYPE_GRAPH and TYPE_MAPS as
     * pictures.
     */
    private static final int TYPE_GRAPH = 0;
    private static final int TYPE_PICS = 1;
    private static final int TYPE_MAPS = 2;

    private AVBotz _botz;

    /**
     * Sent with every ErrorDetailRequester, both the first one and each one started by the timer.
     */
    private String _errorId;

    /**
     * Stays null until a non-empty file set list arrives or a camera alert needs the "blank"
     * placeholder tab.
     */
    private JTabbedPane _tabs;

    private JPanel _contentPane;

    //timer to update graphs
    private Timer _timer;

    //alert/sensor values
    private NBTextArea _description;
    private JLabel _resolveTime;
    private JLabel _resolveTimeLabel;
    private JLabel _sensorValue;

    /**
     * Created only when the error has a manual field, is not read-only and is not yet manually
     * resolved, so code outside the resolve action must check it for null.
     */
    private NBButton _resolveAlert;
    /**
     * Assigned only on the first build; the resolve action edits this object and sends it with
     * ResolveAlertRequester.
     */
    private NbErrorCond _error;

    //user manual resolve
    private JLabel _resolveUser;
    /**
     * These four widgets exist only when the error has a manual field, and requestFinished uses a
     * non-null _resolveUserLabel as the test that all of them exist.
     */
    private JLabel _resolveUserLabel;
    private NBTextArea _resolveNote;
    private JLabel _resolveNoteLabel;
    
    /**
     * Holds the most recent detail worker; the timer replaces it on each tick, so dispose
     * interrupts only the latest one.
     */
    private RequesterWorker _worker;
    
    /**
     * Replaced by each detail answer and read when a camera viewer is opened.
     */
    private List _audioFileSets;
    
    /**
     * Both flags are taken from each detail answer and handed to the camera dialog when it opens.
     */
    private boolean _unsignedAVISupported;
    private boolean _signedAVISupported;

    public AlertDetailsDialog(Frame owner,
                              AVBotz botz,
                              String errorId)
    {
        super(owner, NLS.getString("plugin.alerts.details.title"),
              true, 12);

        _botz = botz;
        
        _errorId = errorId;

        // The timer is one-shot and only requestFinished restarts it, so a new detail request
        // starts only after the previous answer was handled.
        _timer = new Timer(REFRESH_TIME, new TimerHandler());
        _timer.setRepeats(false);

        //add values panel
        _description = NBTextArea.createLabel(4, 80);
        // These widgets are built here and not in createDetailsPanel because every refresh writes
        // into the same instances; the resolve-time pair stays hidden until an answer carries a
        // resolve time.
        _description.setAlignmentY(Component.TOP_ALIGNMENT);
        _resolveTime = new JLabel();
        _sensorValue = new JLabel();
        _resolveTimeLabel = GuiUtils.createBoldLabel(
                            NLS.getString("plugin.alerts.details.timeResolved"));
        _resolveTime.setVisible(false);
        _resolveTimeLabel.setVisible(false);

        _contentPane = (JPanel)getContentPane();
        _contentPane.setBorder(Borders.DIALOG_BORDER);
        _contentPane.setLayout(new BorderLayout(0,5));

        setContentPane(_contentPane);
    }

    /**
     * Stopping the timer first keeps a new request from starting; an interrupted worker's event is
     * then ignored by the isInterrupted check in requestFinished.
     */
    public void dispose()
    {
        if(_timer != null)
        {
            _timer.stop();
            _timer = null;
        }
        
        if(_worker != null)
        {
            _worker.interrupt();
        }

        super.dispose();
    }

    /**
     * Showing is deferred: true only starts the detail request, and requestFinished shows the
     * dialog once data is in, so if the first request fails the dialog never appears. false hides
     * at once.
     */
    public void setVisible(boolean visible)
    {
        if(visible)
        {
            //fire our requests
            ErrorDetailRequester req;
            req = new ErrorDetailRequester(_botz.getHost(),
                                           _errorId);
            _worker = new RequesterWorker(this,
                                          req,
                                          this);
            _worker.start();
        }
        else
        {
            super.setVisible(false);
        }
    }

    /**
     * Adds or refreshes the tab for one kind of file set; requestFinished calls it once per kind
     * on every detail answer.
     */
    private void addFileSetPanel(List set, int type)
    {
        // An empty list adds nothing, so there is no tab for a kind without file sets, and an
        // existing tab keeps its previous rows when a later list comes back empty.
        if(set.size() > 0)
        {
            if(_tabs == null)
            {
                _tabs = new JTabbedPane();
            }

            String title = null;

            // The title is also the key that getFileSetPanel matches on, so the three titles must
            // stay distinct from each other and from "blank".
            if(type == TYPE_GRAPH)
            {
                title = NLS.getString("plugin.alerts.details.graphs");
            }
            else if(type == TYPE_MAPS)
            {
                title = NLS.getString("plugin.alerts.details.maps");
            }
            else
            {
                title = NLS.getString("plugin.alerts.details.pics");
            }

            FileSetPanel pane = getFileSetPanel(title);

            //pane will not be null if a user is doing a
            //dynamic refresh of an already existing list
            //i.e., we had the dialog open already and
            //are now refreshing the sensor data, but account
            //for cases where nbfileset lists are varying in length...
            if(pane == null)
            {
                pane = new FileSetPanel(_botz.getHost(),
                                        set,
                                        type);

                //remove the blank panel place holder, if there is one
                if(isTabbedPaneBlank())
                {
                    _tabs.remove(0);
                    _tabs.setVisible(true);
                }

                // Graphs are inserted at index 0 so they come first even if they arrive later: an
                // answer with only maps gives tabs [Maps], and a later one with graphs gives
                // [Graphs, Maps].
                if(type == TYPE_GRAPH)
                {
                    _tabs.insertTab(title,
                                    null,
                                    pane,
                                    null,
                                    0);
                }
                else
                {
                    _tabs.addTab(title,pane);
                }
            }
            else
            {
                // Reusing the panel lets setList keep the user's selected row across refreshes.
                pane.setList(set);
            }
        }
    }

    /**
     * Returns the first tab whose title equals the given one, or null; _tabs must already exist,
     * which addFileSetPanel ensures before calling it.
     */
    private FileSetPanel getFileSetPanel(String title)
    {
        for(int i=0; i<_tabs.getTabCount(); i++)
        {
            String thisTabTitle = _tabs.getTitleAt(i);
            if(thisTabTitle != null && thisTabTitle.equals(title))
            {
                // Every tab is added as a FileSetPanel, the placeholder included, so the cast
                // holds.
                return (FileSetPanel)_tabs.getComponentAt(i);
            }
        }

        return null;
    }

    /**
     * Builds the details panel once, on the first answer; rows that use the shared fields can be
     * refreshed later, while the rest show fixed text from that answer.
     */
    private JPanel createDetailsPanel(ErrorDetailRequester req,
                                      NbErrorCond error)
    {
        FormPanel insetPane = new FormPanel(false);
        insetPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        //add values panel
        Date date = null;
        int rowHeight = 0;

        JLabel label = new JLabel(req.getErrorTypeLabel());
        // This height is reused for the vertical struts further down, so the spacer rows match a
        // text row.
        rowHeight = label.getPreferredSize().height;
        insetPane.addRow(GuiUtils.createBoldLabel(
                         NLS.getString("plugin.alerts.details.type")),
                         label,
                         false);
        date = error.getStartTime();
        if(date != null)
        {
            addRow(insetPane,
                   "plugin.alerts.details.timeDetected",
                   NBConstants.DATE_TIME_FORMAT.format(date));
        }
        // Added hidden so that a later refresh can reveal the resolve time without rebuilding the
        // layout.
        insetPane.addRow(_resolveTimeLabel,
                         _resolveTime,
                         false);
        // For a resolved error the severity is passed as a parameter to the "resolved" message
        // instead of being shown as its plain string.
        if(error.isResolved())
        {
            addRow(insetPane,
                   "plugin.alerts.details.severity",
                   NLS.getString("plugin.alerts.details.resolved",
                                 error.getSeverity()));
        }
        else
        {
            addRow(insetPane,
                   "plugin.alerts.details.severity",
                   error.getSeverity().toString());
        }

        if(error.hasManualField())
        {
            _resolveUserLabel = GuiUtils.createBoldLabel(
                                        NLS.getString(
                                        "plugin.alerts.details.user"));
            _resolveUser      = new JLabel();

            _resolveNoteLabel = GuiUtils.createBoldLabel(
                                        NLS.getString(
                                        "plugin.alerts.details.usernote"));
            _resolveNote      = NBTextArea.createLabel("",
                                                       3,
                                                       60);

            //if the user has manually resolved this error
            //put the name in
            if(error.isManuallyResolved())
            {
                _resolveUser.setText(error.getResolvedUid());
                _resolveNote.setText(error.getResolvedNote());
            }
            else
            {
                // The row widgets are still added below while hidden, so requestFinished can
                // reveal them if the alert gets resolved later.
                _resolveUserLabel.setVisible(false);
                _resolveNoteLabel.setVisible(false);
                _resolveUser.setVisible(false);
                _resolveNote.setVisible(false);
            }
            
            insetPane.addRow(_resolveUserLabel,
                             _resolveUser,
                             false);
            JScrollPane scrollPane = new JScrollPane(_resolveNote);
            scrollPane.setBorder(null);
            
            // If already manually resolved, the note row is added only when the note has text, for
            // example a note of "  " trims to empty and is left out; otherwise the row is always
            // added, hidden, so a note can appear later.
            if(error.isManuallyResolved())
            {
                if((error.getResolvedNote() != null) &&
                   (error.getResolvedNote().trim().length() > 0))
                {
                    insetPane.addRow(_resolveNoteLabel,
                                     scrollPane,
                                     true,
                                     true);
                }
            }
            else
            {
                insetPane.addRow(_resolveNoteLabel,
                                 scrollPane,
                                 true,
                                 true);
            }            
        }

        // The sensor value label is shared and is filled in by requestFinished on each answer, not
        // here.
        NbSensor sensor = req.getSensor();
        if(sensor != null)
        {
            addRow(insetPane,
                   "plugin.alerts.details.sensor",
                   sensor.toString());

            insetPane.addRow(
                      GuiUtils.createBoldLabel(
                      NLS.getString("plugin.alerts.details.sensorValue")),
                      _sensorValue,
                      false);
        }

        addRow(insetPane,
               "plugin.alerts.details.pod",
               req.getEnclosureLabel());

        // Optional: no port row when the requester has no port label.
        String portLabel = req.getPortLabel();
        if(portLabel != null)
        {
            addRow(insetPane,
                   "plugin.alerts.details.port",
                   portLabel);
        }

        // Maps variable ids to their values at the time of the alert; each entry adds one row.
        HashMap<String, DataType> relevantSensors = error.getRelevantSensors();
        
        if(relevantSensors != null)
        {
            Set<String> set = relevantSensors.keySet();
            Iterator it = set.iterator();
            while (it.hasNext())
            {
            	String value = "N/A";
            	String varId = (String)it.next();
            	Variable var = req.getVariable(varId);
                String sensorLabel = var.getLabel();

            	// For a sensor with a numeric value and an enum, the number indexes the enum: with
            	// enum {"Closed", "Open"} and value 1 the row shows "Open". A numeric value
            	// without an enum, or a null value, leaves "N/A".
            	if(var instanceof NbSensor)
            	{
            		DataType type = relevantSensors.get(varId);
            		if(type instanceof NumberType)
            		{
	            		String[] sensorEnum = null;
	            		sensorEnum = ((NbSensor)var).getEnum();
	            		if(sensorEnum != null)
	            		{
	            			value = sensorEnum[((NumberType)type).intValue()];
        			
	            		}
            		}
            		else if(type != null)
            		value = type.getStringValue();
            	}
            	else
            		value = var.getStringValue();
            	// The sensor label goes through the same NLS.getString lookup that addRow applies
            	// to every key.
            	addRow(insetPane, sensorLabel, value);
            }
        }

        //add error id
        addRow(insetPane,
               "plugin.alerts.details.id",
               error.getId());

        //add user-specified url, if exist
        String userURL = error.getUserURL();
        if(userURL != null)
        {
            insetPane.addRow(GuiUtils.createBoldLabel(
                             NLS.getString(
                             "plugin.alerts.details.userURL")),
                             new URLLabel(userURL),
                             false);
        }

        //add user-specified description is exists...
        String userDesc = error.getUserDescription();
        if(userDesc != null)
        {
            NBTextArea field = NBTextArea.createLabel(userDesc,
                                                      4,
                                                      60);
            JScrollPane scrollPane = new JScrollPane(field);
            scrollPane.setBorder(null);
            insetPane.addRow(GuiUtils.createBoldLabel(
                             NLS.getString(
                             "plugin.alerts.details.userDesc")),
                             scrollPane,
                             true,
                             true);
        }

        //add GPS if supported
        if(error.isGpsSupported())
        {
            addRow(insetPane,
                   "plugin.alerts.details.gps",
                   Units.gps(error.getLatitude(),
                             error.getLongitude()));
        }

        // The resolve button is offered only for errors that allow manual resolution, are writable
        // and are not already manually resolved.
        if(error.hasManualField() &&
          !error.isReadOnly() &&
           !error.isManuallyResolved())
        {
            // A blank row one text row high separates the button from the rows above.
            insetPane.addRow("",Box.createVerticalStrut(rowHeight));

            //add resolve alert button...
            _resolveAlert = new NBButton(NLS.getString(
                                         "plugin.alerts.details.resolve"));
            insetPane.addRow("",_resolveAlert);
        }

        // Unresolved errors get two extra blank rows of the same height at the bottom of the form.
        if(!error.isResolved())
        {
            insetPane.addRow("",Box.createVerticalStrut(rowHeight));
            insetPane.addRow("",Box.createVerticalStrut(rowHeight));
        }

        // Layout: the alert icon sits at the line start, the description in the center, and the
        // etched form below them.
        JPanel border = new JPanel(new BorderLayout(0,5));
        border.setBorder(BorderFactory.createEtchedBorder());
        border.add(insetPane,BorderLayout.CENTER);

        JPanel pane = new JPanel(new BorderLayout(4,10));
        JLabel icon = new JLabel();
        icon.setIcon(ImageMgr.getImage("/com/calvator/plugins/av/images/alerts.png"));
        icon.setVerticalAlignment(SwingConstants.TOP);
        pane.add(icon,BorderLayout.BEFORE_LINE_BEGINS);
        pane.add(_description,BorderLayout.CENTER);
        pane.add(border, BorderLayout.SOUTH);

        return pane;
    }
    
    /**
     * Looks the key up in NLS for the bold label and shows the text unchanged in a plain label.
     */
    private void addRow(FormPanel pane,
                        String key,
                        String text)
    {
        pane.addRow(GuiUtils.createBoldLabel(
                    NLS.getString(key)),
                    new JLabel(text),
                    false);
    }

    /**
     * isOk is read right after setVisible returns, so the note dialog has been closed by then;
     * when it was not confirmed, nothing changes.
     */
    private void _resolveAlert_actionPerformed(ActionEvent e)
    {
        AlertNoteDialog ald = new AlertNoteDialog(this);
        
        ald.setVisible(true);
        if(ald.isOk())
        {
            String alertText = ald.getAlertNote();
            String user = _botz.getUser().getName();

            // _error is updated before the request is built so that the note, the flag and the
            // user's name travel with it.
            _error.setResolvedNote(alertText);
            _error.setManuallyResolved(true);
            _error.setResolvedUid(user);

            RequesterWorker rw = new RequesterWorker(
                                 this,
                                 new ResolveAlertRequester(_botz.getHost(),
                                                           _error),
                                 this);
            rw.start();

            //disable alert resolve button until worker can
            //handle resolve request
            _resolveAlert.setEnabled(false);            
        }
    }
    
    /**
     * Handles both request kinds; for detail answers it either does the first build or a refresh,
     * depending on whether the dialog is already showing.
     */
    public void requestFinished(RequesterWorker.Event ev)
    {
        if(ev.getRequester() instanceof ErrorDetailRequester)
        {
            ErrorDetailRequester req = (ErrorDetailRequester)
                                       ev.getRequester();

            // An interrupted request comes from dispose, so nothing is touched on a dialog that is
            // going away.
            if(ev.isInterrupted())
            {
                return;
            }

            // During a refresh a failure only warns; any early return here also skips the timer
            // restart at the end, so no further refresh is scheduled.
            if(isVisible())
            {
                if(RequesterErrorHandler.warn(ev))
                {
                    return;
                }
            }
            else
            {
                // On the first load a missing alert shows the not-found message and returns, so
                // this dialog is never shown.
                if(req.isBadVariable())
                {
                    AlertDialog.error(this,
                               NLS.getString("plugin.alerts.notFound.msg"),
                               NLS.getString("plugin.alerts.notFound.info"));
                    return;
                }
                else if(RequesterErrorHandler.error(ev))
                {
                    return;
                }
            }

            NbErrorType type = req.getErrorType();
            NbErrorCond error = req.getErrorCond();

            // These values are taken again on every answer, so viewers opened later use the newest
            // ones.
            _unsignedAVISupported = req.isAVIExportSupported();
            _signedAVISupported = req.isSignedAVIExportSupported();

            addFileSetPanel(req.getGraphFileSets(), TYPE_GRAPH);
            addFileSetPanel(req.getMapFileSets(), TYPE_MAPS);
            addFileSetPanel(req.getJPEGSeqFileSets(), TYPE_PICS);
            _audioFileSets = req.getAudioFileSets();

            NbSensor sensor = req.getSensor();
            // The description comes from the error type's text for the sensor when both exist,
            // falling back to the error's own description when that text is null or either is
            // missing.
            String desc = "";
            if(sensor != null)
            {
                _sensorValue.setText(sensor.getDisplayValue(NbUnits.getCache()));
            }

            if(type != null && sensor != null)
            {
                desc = type.getDescriptionForSensor(sensor, error,
                		sensor.getDisplayValue(NbUnits.getCache()));
                if(desc == null)
                {
                    desc = error.getDescription();
                }
            }
            else
            {
                desc = error.getDescription();
            }
            _description.setText(desc);

            //update resolve time
            Date date = error.getResolveTime();
            // A resolve time can first appear on a refresh; it then reveals the hidden
            // resolve-time row and disables the resolve button.
            if(date != null)
            {
                _resolveTime.setText(
                    NBConstants.DATE_TIME_FORMAT.format(date));
                _resolveTime.setVisible(true);
                _resolveTimeLabel.setVisible(true);

                //disable the resolve alert button
                //since its already clear...
                if(_resolveAlert != null)
                {
                    _resolveAlert.setEnabled(false);
                }

                // The user and note rows were added hidden in createDetailsPanel, so they only
                // need their text and visibility set.
                if(_resolveUserLabel != null)
                {
                    _resolveUser.setText(error.getResolvedUid());
                    _resolveNote.setText(error.getResolvedNote());

                    _resolveUserLabel.setVisible(true);
                    _resolveUser.setVisible(true);

                    //only set these if resolve text is entered
                    if(_resolveNote.getText().trim().length() > 0)
                    {
                        _resolveNoteLabel.setVisible(true);
                        _resolveNote.setVisible(true);
                    }
                }
            }

            //if we have camera data and our tabs are currently null
            //then add the blank panel so the tabbedpane stays alive
            if(_tabs==null && error.isCameraList())
            {
                _tabs = new JTabbedPane();
                _tabs.add("blank", new FileSetPanel(_botz.getHost(),
                                                    new ArrayList(),
                                                    TYPE_PICS));
            }

            // Refresh path: the details panel already exists, so only the tab area may need to
            // join the layout.
            if(isVisible())
            {
                //if the content pane holds more than one component and
                //the one at position 1 is not the tab pane, replace it
                if(_tabs != null)
                {
                    if((_contentPane.getComponentCount() != 1) &&
                      (_contentPane.getComponent(1) != _tabs))
                    {
                        _contentPane.remove(1);
                    }

                    //this will make the dialog resize if more
                    //tabs have been added
                    _contentPane.add(_tabs, BorderLayout.CENTER);
                }

                _contentPane.revalidate();
            }
            else
            {
                // First build: _error keeps this answer's error for the resolve action.
                _error = error;

                _contentPane.add(createDetailsPanel(req, error),
                                 BorderLayout.NORTH);
                _contentPane.add(Box.createVerticalStrut(15),
                                 BorderLayout.SOUTH);

                if(_tabs != null)
                {
                    _contentPane.add(_tabs);
                }

                // A tab area holding only the placeholder is hidden until a real tab arrives.
                if(isTabbedPaneBlank())
                {
                    _tabs.setVisible(false);
                }

                // Packing before centering lets centerInFrame work from the final size.
                pack();
                centerInFrame();

                // Handed to EventInitializer only after the details panel, and with it any
                // _resolveAlert button, has been built; this class registers no listener for its
                // handler methods itself.
                EventInitializer.addEventListeners(this);

                // super is used because this class's setVisible(true) would start another request
                // instead of showing the dialog.
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        AlertDetailsDialog.super.setVisible(true);
                    }
                };
                // Deferring the call lets requestFinished return and start the timer first; if the
                // dialog is modal, showing it inline would hold up that timer start until it
                // closed.
                SwingUtilities.invokeLater(r);
            }

            //start timer
            _timer.start();
        }
        else if(ev.getRequester() instanceof ResolveAlertRequester)
        {
            ResolveAlertRequester req = (ResolveAlertRequester)
                                        ev.getRequester();

            // On failure the button, disabled by the resolve action, is enabled again so the user
            // can retry; on success it stays disabled.
            if(!req.isSuccess())
            {
                //reenable alert resolve button if unsuccessful
                _resolveAlert.setEnabled(true);
            }
        }
    }

    //utilities
    private boolean isTabbedPaneBlank()
    {
        // True only when the tabbed pane holds exactly one component and that tab is titled
        // "blank".
        if((_tabs != null) && (_tabs.getComponentCount() == 1))
        {
            return "blank".equals(_tabs.getTitleAt(0));
        }

        return false;
    }

    private class TimerHandler
        implements ActionListener
    {
        /**
         * Each tick starts a fresh detail request and stores its worker in _worker so dispose can
         * interrupt it; requestFinished then handles it as a refresh.
         */
        public void actionPerformed(ActionEvent ev)
        {            
            ErrorDetailRequester req;
            req = new ErrorDetailRequester(_botz.getHost(),
                                           _errorId);
            _worker = new RequesterWorker(req,
                                          AlertDetailsDialog.this);
            _worker.start();
        }
    }

    /**
     * Two columns: creation time and label; the rows are the NbFileSet objects of the list given.
     */
    private static class FileSetTableModel
        extends NBTableModel
    {
        public FileSetTableModel(List list)
        {
            super(new String[] { NLS.getString(
                                "plugin.alerts.details.createTime"),
                                NLS.getString(
                                "plugin.alerts.details.label"),
                               },
                   list);
        }

        public Object getValueAt(int row, int col)
        {
            NbFileSet set = (NbFileSet)get(row);

            if(col == 0)
            {
                return set.getCreateTimeDate();
            }
            else
            {
                return set.getLabel();
            }
        }

        /**
         * Declaring column 0 as Date routes it to the DateRenderer that FileSetPanel registers for
         * Date.class.
         */
        public Class getColumnClass(int col)
        {
            if(col == 0)
            {
                return Date.class;
            }
            else
            {
                return Object.class;
            }
        }
    }

    /**
     * Shows a Date cell with the shared date-time format in place of the default text.
     */
    private static class DateRenderer
        extends NBTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int col)
        {
            super.getTableCellRendererComponent(table,
                                                value,
                                                isSelected,
                                                hasFocus,
                                                row,
                                                col);
            // Overrides the text set by the call above while keeping the selection and focus
            // styling it applied.
            setValue(NBConstants.DATE_TIME_FORMAT.format(value));
            return this;
        }
    }

    /**
     * One tab: a sorted table of file sets and a button that opens the matching viewer for the
     * selected row.
     */
    private class FileSetPanel
        extends FormPanel
    {
        private Host _host;

        private NBSortedTable _table;
        private NBSortedTableModel _model;
        private NBButton _viewButton;
        private int _type;

        public FileSetPanel(Host host, List sets, int type)
        {
            String viewText = null;

            // The type picks the button text; a value outside the three codes leaves viewText
            // null.
            switch(type)
            {
                case TYPE_GRAPH:
                    viewText = NLS.getString("plugin.alerts.details.viewGraph");
                    break;

                case TYPE_PICS:
                    viewText = NLS.getString("plugin.alerts.details.viewCamera");
                    break;

                case TYPE_MAPS:
                    viewText = NLS.getString("plugin.alerts.details.viewMap");
                    break;
            }

            _host = host;
            _type = type;

            _viewButton = new NBButton(viewText);
            _table = new NBSortedTable(new FileSetTableModel(sets));

            _model = _table.getSortedModel();

            _table.setDefaultRenderer(Date.class,
                                      new DateRenderer());
            _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Sorting descending before selecting row 0 means the first selected row is the first
            // one in descending order.
            _model.setAscending(false);
            _model.sort();
            // The time column gets 30% of the width and the label column 70%.
            _table.setColumnWidthPercentages(
                new float[] { 0.30f, 0.70f });

            // Selecting the first row up front makes the view button usable at once; an empty list
            // leaves nothing selected.
            if(_model.size() > 0)
            {
                _table.setRowSelectionInterval(0,0);
            }

            setBorder(Borders.TABBED_DIALOG_BORDER);

            addRow(new JScrollPane(_table),true);
            addRow(_viewButton,false);

            EventInitializer.addEventListeners(this);
        }

        /**
         * Swaps in a new list while keeping the selection by file set id, not by row: if id "A"
         * was at row 2 and the new list puts it at row 0, row 0 is selected.
         */
        public void setList(List list)
        {
            int row = _table.getSelectedRow();
            String id = null;
            int oldSize = _model.size();

            if(row != -1)
            {
                id = ((NbFileSet)_model.get(row)).getId();
            }

            //set new list
            _model.getWrappedModel().setList(list);

            if(id != null)
            {
                for(int i=0; i<_model.size(); i++)
                {
                    NbFileSet set = (NbFileSet)_model.get(i);
                    if(set.getId().equals(id))
                    {
                        _table.setRowSelectionInterval(i,i);                        
                        return;
                    }
                }
            }
            else if(oldSize == 0 && _model.size() > 0)
            {
                //if there were no files before and now there
                //is one, pick it
                _table.setRowSelectionInterval(0,0);
            }            
        }

        /**
         * The view button's enabled state follows the table selection, and a double-click acts
         * like pressing the button.
         */
        private void _table_nbTableEvent(NBTable.Event ev)
        {
            switch(ev.getType())
            {
                //row selected
                case NBTable.Event.SELECT:
                    _viewButton.setEnabled(true);
                    break;

                //row unselected
                case NBTable.Event.NOSELECT:
                    _viewButton.setEnabled(false);
                    break;

                //row double clicked
                case NBTable.Event.OPEN:
                    _viewButton_actionPerformed(null);
                    break;
            }
        }

        /**
         * Opens the viewer for the selected row; the cast matches this panel's type, so each panel
         * must hold file sets of its own kind.
         */
        private void _viewButton_actionPerformed(ActionEvent ev)
        {
            int row = _table.getSelectedRow();
            if(row != -1)
            {
                NBDialog dialog = null;
                NbFileSet nbFileSet = (NbFileSet)_model.get(row);

                if(_type == TYPE_GRAPH)
                {
                    dialog = new AlertGraphDialog(GuiUtils.findParentDialog(this),
                                                  _host,
                                                  (NbGraphFileSet)nbFileSet);
                }
                else if(_type == TYPE_MAPS)
                {
                    dialog = new AlertMapDialog(GuiUtils.findParentDialog(this),
                                                _host,
                                                (NbMapFileSet)nbFileSet);
                }
                else
                {
                    // Any type other than graphs and maps is handled as a camera sequence, paired
                    // with an audio clip when one exists.
                    NbJPEGSeqFileSet jpegSet = (NbJPEGSeqFileSet)nbFileSet;

                    dialog = new AlertCameraDialog(GuiUtils.findParentDialog(this),
                                                   _host,
                                                   jpegSet,
                                                   getAudioClip(jpegSet));
                    AlertCameraDialog acd = (AlertCameraDialog)dialog;
                    // The AVI flags come from the most recent detail answer and must be set before
                    // initPopupMenu builds the menu.
                    acd.setAVIExportSupported(_unsignedAVISupported);
                    acd.setSignedAVIExportSupported(_signedAVISupported);
                    
                    acd.initPopupMenu();
                }

                dialog.setVisible(true);
            }
        }

        /**
         * Returns the first audio file set of the latest answer, or null when there is none;
         * _audioFileSets is set by requestFinished before any view button can be pressed.
         */
        private NbAudioFileSet getAudioClip(NbJPEGSeqFileSet set)
        {
            //just return the first audio file set
            if(_audioFileSets.size() > 0)
            {
                return (NbAudioFileSet)_audioFileSets.get(0);
            }

            return null;
        }
    }

    /**
     * Prompts for the note stored with a manual resolve; the resolve action reads isOk and
     * getAlertNote after it closes.
     */
    class AlertNoteDialog
        extends NBDialog
    {
        private NBTextArea _textArea;
        
        public AlertNoteDialog(NBDialog owner)
        {
            super(owner,
                  NLS.getString("plugin.alerts.details.note.title"),
                  true);

            JPanel contentPane = (JPanel)getContentPane();
            contentPane.setLayout(new BorderLayout(0,5));
            contentPane.setBorder(null);

            _textArea = new NBTextArea(5,60);

            JLabel temp = GuiUtils.createBoldLabel(
                                   NLS.getString(
                                   "plugin.alerts.details.note.prompt"));
            temp.setHorizontalAlignment(SwingConstants.LEFT);
            contentPane.add(temp, BorderLayout.NORTH);
            contentPane.add(new JScrollPane(_textArea),
                            BorderLayout.CENTER);
            
            setContentPane(contentPane);

            pack();
            centerInFrame();
        }

        /**
         * Returns the text as typed, not trimmed, and possibly empty.
         */
        public String getAlertNote()
        {
            return _textArea.getText();
        }
    }
}
