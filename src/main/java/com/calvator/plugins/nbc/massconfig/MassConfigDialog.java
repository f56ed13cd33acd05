/*
 * Shows a modal dialog that lists the target devices of a mass-configuration panel in one table
 * per tab, reads their current settings in the background, and lets the user edit, add, delete,
 * test or upgrade many of them at once. The layout is built by one of two entry points.
 * showInitialPanel builds empty tables that are then filled through addContainer and closed off by
 * allContainersAdded. panelSetupComplete takes every row up front and fires one
 * getMassConfigSettings job per nonempty tab. Replies update rows through feedbackReceived and end
 * jobs through requestFinished or requestListFinished, while handleEventChannel applies
 * ServerBotJobEvent progress to matching rows. The per-tab lists in _bots are the same lists the
 * table models read, so rows change through those lists, display rows are renumbered, and the
 * models are told to refresh.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.security.Permission;
import com.jgoodies.forms.factories.Borders;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.NBApp;
import com.calvator.gui.RequesterListWorker;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.nls.NLS;
import com.calvator.plugins.config.ConfigBackupDialog;
import com.calvator.plugins.config.ConfigRestoreDialog;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.plugins.config.MassConfigRebootPanel;
import com.calvator.request.AboutRequester;
import com.calvator.request.MassConfigAboutRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.MassUpgradeWriteRequester;
import com.calvator.request.RaptorOnlyAboutRequester;
import com.calvator.request.RebootAboutRequester;
import com.calvator.request.RebootRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.AbstractServerRequester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.util.Disposable;
import com.calvator.util.Pair;
import com.calvator.util.Preferences;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ColorUtils;
import com.calvator.widgets.FixedColumnTable;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBWindow;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.TableUtils;
import com.calvator.widgets.ToolTipProvider;
import com.calvator.xfer.events.ServerBotJobEvent;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * The dialog is its own listener for table events, button actions, request workers and requester
 * feedback. No UI is built in the constructor, so most fields stay null until showInitialPanel or
 * panelSetupComplete runs, and several methods test for that null.
 */
public class MassConfigDialog extends JDialog
    implements FeedbackListener,
               RequesterWorker.Listener,
               NBWindow,
               NBTable.Listener,
               RequesterListWorker.Listener,
               ActionListener,
               EventChannelListener,
               ToolTipProvider {


    //----------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------
    public MassConfigDialog(MassConfigPanel panel,
                            String description,
                            ImageIcon panelIcon,
                            NBFrame parent,
                            Collection<Device> selectedDevices,
                            Collection<Device> groupDevices,
                            DeviceGroup deviceGroup) {
        // The third argument makes the dialog modal to the parent frame. The title comes from the
        // panel, and other code compares that title to choose a localized error message.
        super(parent, panel.getDialogTitle(), true);

        _appFrame = parent;
        // A null server list and ports of -1 mean the values are not known yet. feedbackReceived
        // fills all three from the first reply while the list is still null, and the add and edit
        // actions pass them on.
        _remoteServerNames = null;
        _httpPort = -1;
        _httpsPort = -1;
        _configPanel = panel;
        // The panel is switched into mass-config mode before the target count is set and before
        // setupPanels runs, so it already behaves that way during its own setup.
        _configPanel.setIsMassConfig();
        _disposing=false;
        _icon=panelIcon;
        // This starts as the number of devices handed in. _editButton_actionPerformed later resets
        // it to the number of rows actually selected.
        _configPanel.setNumTargets( selectedDevices.size() );
        // This is a provisional count of one. Both build methods replace it with the panel's
        // getNumPanels, and every per-tab loop in the class uses this field as its bound.
        _tabCount=1;
        _description=description;

        // The parent frame stays busy until the dialog is torn down. The close button, the
        // window-close handler, abortRequest and the no-eligible-device exits each clear it again.
        parent.setBusy( true );
        if(parent instanceof BCAppFrame) {
            BCAppFrame bcFrame = (BCAppFrame)parent;
            bcFrame.setProgressIndeterminate( true );
            bcFrame.setStatusText( NLS.getString("plugin.massconfig.gettingReadings") );
        }

        // These collections are kept by reference. Device and bot lookups throughout the class
        // search _groupDevices, while getSelectedBotTargets walks _selectedDevices.
        _selectedDevices = selectedDevices;
        _groupDevices = groupDevices;
        _deviceGroup = deviceGroup;

        // This list is filled by the edit action with the selected rows that hold valid data.
        // getActiveRaptors exposes it to the panel.
        _activeRaptors = new ArrayList<MassConfigDataContainer>();
        // The panel gets its back reference to this dialog before setupPanels receives the
        // selected devices, so any call the panel makes to the dialog during setup reaches a
        // linked instance.
        _configPanel.setMassConfigDialog( this );
        panel.setupPanels( _selectedDevices, this );

        // _queuedJobs holds strings of request key plus host string, taken from event-channel job
        // reports. _configRequests holds RequesterWorker objects that wait their turn while an
        // edit is sent in chunks.
        _queuedJobs = new HashSet();
        _configRequests = new ArrayList();

        //make sure we get notified when jobs come in
        EventChannel.getInstance().subscribe( this, true );
    }

    /*
     * Method that cleans up the dialog.  This is necessary because otherwise references
     * are left around to things like our refresh thread, etc.
     */
    public void dispose() {
        // don't process events during dispose.
        _disposing = true;

        // so we don't leak the dialog
        EventChannel.getInstance().unsubscribe( this );

        // notify any appropriate listeners
        if ( _configPanel instanceof Disposable) {
            ((Disposable)_configPanel).dispose();
        }

        // stop any reboot refreshers still running
        if (_raptorModel != null) {
            // Each table model may own Refresher threads, keyed by row, that fire a cell update
            // every 250 ms until stopRunning is called. They are stopped and the map is emptied
            // here so no thread keeps calling into a model after the dialog closes.
            for (int cnt=0; cnt<_raptorModel.length; cnt++) {
                if (_raptorModel[cnt] != null) {
                    for (Object refer : _raptorModel[cnt]._refreshers.values()) {
                        ((MassConfigTableModel.Refresher)refer).stopRunning();
                    }
                    _raptorModel[cnt]._refreshers.clear();
                }
            }
        }

        // required.
        super.dispose();

        // Release as most panels as possible
        getContentPane().removeAll();

        // The card panel exists only when there is more than one tab, so it is emptied only when
        // it was created.
        if(_tabs != null) {
            _tabs.removeAll();
        }
    }


    /**
     * Builds a single-tab target list for a panel: one container per bot, each with a read
     * requester from getGetRequester for tab 0. When camerasOnly is set, a container is made for
     * each camera pod instead, with the pod's var id as attribute. Server bots are skipped unless
     * the panel supports them. Outside camera mode bots are de-duplicated, and the result depends
     * on order. Example: selected [pod P1 of bot B1, bot B1, pod P2 of bot B2] gives two
     * containers. B1 is added with pod id P1, the bot entry is then skipped, and B2 is added with
     * pod id P2.
     */
    public List<List<MassConfigDataContainer>> getSelectedDevices(MassConfigPanel panel,
                                                                  Collection<Device> selectedDevices,
                                                                  boolean botsOnly, boolean camerasOnly) {
        // Only one inner list is created because this helper always targets tab 0. Callers with
        // more tabs must build the other lists themselves.
        List<List<MassConfigDataContainer>> devices = new ArrayList<List<MassConfigDataContainer>>();
        devices.add(new ArrayList<MassConfigDataContainer>());

        if(camerasOnly) {
            for(Device device : selectedDevices) {
                if(device instanceof Bot) {
                    Bot bot = (Bot) device;
                    // A server bot is left out unless the panel reports that it supports server
                    // bots. The same test appears in every branch below.
                    if(bot.isServer() && !panel.supportsServerBot())
                        continue;

                    // The docked camera pod is searched among the selected devices, not the whole
                    // group. A bot whose camera pod is not itself in the selection gets no row.
                    Pod pod = DeviceUtils.getDockedCameraPod(selectedDevices, bot.getId());
                    if(pod != null) {
                        MassConfigSetRequester req = panel.getGetRequester(bot.getHost(), pod.getVarId(), 0);
                        MassConfigDataContainer data = new MassConfigDataContainer(bot.getHost(),
                                                                                   req,
                                                                                   pod.getVarId(),
                                                                                   panel.getPanelKey(),
                                                                                   0,
                                                                                   -1);
                        data.setBotId(bot.getId());
                        // A bot row carries the bot id as its pod id. The pod-table model then
                        // looks it up, finds the bot, and shows its plain label.
                        data.setPodId(bot.getId());
                        devices.get(0).add(data);
                    }
                } else if (device instanceof Pod && !botsOnly) {
                    // For a selected pod, the owning bot is found among the group devices. A pod
                    // with no bot found there produces no row.
                    Bot bot = DeviceUtils.findBotByPod(_groupDevices, (Pod)device);
                    if(bot != null && !(bot.isServer() && !panel.supportsServerBot())) {
                        Pod pod = (Pod) device;

                        if(pod.hasCamera()) {
                            MassConfigSetRequester req = panel.getGetRequester(bot.getHost(), pod.getVarId(), 0);
                            MassConfigDataContainer data = new MassConfigDataContainer(bot.getHost(),
                                                                                       req,
                                                                                       pod.getVarId(),
                                                                                       panel.getPanelKey(),
                                                                                       0,
                                                                                       -1);
                            data.setBotId(bot.getId());
                            data.setPodId(pod.getId());
                            devices.get(0).add(data);
                        }
                    }
                }
            }
        } else {
            // This holds the ids of bots that already have a row, so a bot reached both directly
            // and through one of its pods gets exactly one container outside camera mode.
            ArrayList<String> addedBots = new ArrayList<String>();

            for(Device device : selectedDevices) {
                // The de-duplication check happens before the server-bot test. A bot skipped as a
                // server bot is never recorded, so that test is simply repeated for it later.
                if(device instanceof Bot && !addedBots.contains(device.getId())) {
                    Bot bot = (Bot) device;
                    if(bot.isServer() && !panel.supportsServerBot())
                        continue;

                    MassConfigSetRequester req = panel.getGetRequester(bot.getHost(), null, 0);
                    MassConfigDataContainer data = new MassConfigDataContainer(bot.getHost(),
                                                                               req,
                                                                               null,
                                                                               panel.getPanelKey(),
                                                                               0,
                                                                               -1);
                    data.setBotId(bot.getId());
                    data.setPodId(bot.getId()); // use bot id for pod id, since we don't have a pod id
                    devices.get(0).add(data);
                    addedBots.add(bot.getId());
                } else if (device instanceof Pod) {
                    Pod pod = (Pod)device;
                    // When pods are allowed, any selected pod stands for its bot. In bots-only
                    // mode a pod is used only when its bot id does not resolve to a bot.
                    if(!botsOnly) {
                        Bot bot = DeviceUtils.findBotByPod(_groupDevices, pod);
                        if ( bot !=  null &&
                             !addedBots.contains(bot.getId()) &&
                             !(bot.isServer() && !panel.supportsServerBot())) {
                            MassConfigSetRequester req = panel.getGetRequester(bot.getHost(), null, 0);
                            MassConfigDataContainer data = new MassConfigDataContainer(bot.getHost(),
                                                                                       req,
                                                                                       null,
                                                                                       panel.getPanelKey(),
                                                                                       0,
                                                                                       -1);
                            data.setBotId(bot.getId());
                            data.setPodId(pod.getId());
                            devices.get(0).add(data);
                            addedBots.add(bot.getId());
                        }
                    } else {
                        // A pod whose own bot id finds no bot in the group goes through the
                        // fallback search below.
                        Bot bot = DeviceUtils.findBotById(_groupDevices, pod.getBotId());
                        if(bot == null) {
                            // If bot is null, this is Integrated pod. Try to find a bot that
                            // can see this internal pod.
                            bot = DeviceUtils.findBotByPod(_groupDevices, pod);
                            // In addition, make sure pod is part of the device group
                            if(bot != null && _deviceGroup.contains(pod, bot) &&
                               !addedBots.contains(bot.getId()) &&
                               !(bot.isServer() && !panel.supportsServerBot())) {
                                MassConfigSetRequester req =
                                    panel.getGetRequester(bot.getHost(), null, 0);
                                MassConfigDataContainer data =
                                    new MassConfigDataContainer(bot.getHost(),
                                                                req,
                                                                null,
                                                                panel.getPanelKey(),
                                                                0,
                                                                -1);
                                data.setBotId(bot.getId());
                                data.setPodId(bot.getId());
                                devices.get(0).add(data);
                                addedBots.add(bot.getId());
                            }
                        }
                    }
                }
            }
        }

        return devices;
    }

    /**
     * Searches only the group devices passed to the constructor, so a bot outside the group is not
     * found.
     */
    public Bot getBot(String botId) {
        return DeviceUtils.findBotById(_groupDevices, botId);
    }

    /**
     * A null pod gives null without a search. Otherwise the pod's bot is looked up among the group
     * devices.
     */
    public Bot getBot(Pod pod) {
        if(pod != null)
            return DeviceUtils.findBotByPod(_groupDevices, pod);
        return null;
    }

    /**
     * Looks up any device, bot or pod, by id within the group devices.
     */
    public Device getDevice(String deviceId) {
        return DeviceUtils.findDeviceById(_groupDevices,deviceId);
    }

    /**
     * Turns each selected bot, or each selected pod with a parent bot in the group, into a
     * MassConfigTarget. Pods whose bot cannot be found are dropped silently, so the result can be
     * shorter than the selection.
     */
    public ArrayList<MassConfigTarget> getSelectedBotTargets() {
        ArrayList retval = new ArrayList();
        // See if we can create a MassConfigTarget from each device
        for(Device dev: _selectedDevices) {
            if(dev instanceof Bot) {
                retval.add(new MassConfigTarget((Bot)dev,null));
            } else if (dev instanceof Pod) {
                Bot parent = this.getBot((Pod)dev);
                if(parent != null) {
                    retval.add(new MassConfigTarget(dev,null,parent));
                }
            }
        }
        return retval;
    } 

    //----------------------------------------------------------------
    // Interface: ActionListener
    //----------------------------------------------------------------
    public void actionPerformed(ActionEvent ev) {
        // Only the select-all buttons register this listener, so the source is matched against
        // them to find the tab. Entries for tabs without mass config are null and never match.
        Object source=ev.getSource();
        int tab=-1;
        for(int cnt=0;cnt<_tabCount;cnt++) {
            if(source==_selectAllRaptors[cnt]) {
                tab=cnt;
                break;
            }
        }
        // An empty table is skipped because a selection interval from 0 to -1 is not valid.
        if(tab != -1 && _raptorBotTable[tab].getRowCount() > 0) {
            _raptorBotTable[tab].setRowSelectionInterval(0,_raptorBotTable[tab].getRowCount()-1);
        }
    }

    //handle events from the event channel
    private void handleEventChannel(ServerBotJobEvent sbje) {
        if ((_configPanel.getPanelKey()!=null)&&(_configPanel.getPanelKey().equals(sbje.getGroup()))) {
            boolean foundJob=false;
            if (_bots!=null) {
                for(int i=0;((!foundJob)&&(i<_bots.size()));i++) {
                    for(int j=0;((!foundJob)&&(j<_bots.get(i).size()));j++) {
                        MassConfigDataContainer container = _bots.get(i).get(j);
                        // might need this for bot on bot jobs where the MCDC bot id isn't set
                        String botId = null;
                        // A container without its own bot id falls back to the bot id of its read
                        // requester's host, so jobs started against a host still match.
                        if(container.getBotId() != null)
                            botId = container.getBotId();
                        else if(container.getReadRequester().getHost() != null)
                            botId = container.getReadRequester().getHost().getBotId();

		            	if ((sbje.getHost().getBotId().equals(botId))&&
		            		(container.getReadRequester().getRequestKey().equals(sbje.getKey()))) {
                            container.setPercentComplete(sbje.getPercentComplete());
                            container.setSubmitTime(sbje.getSubmitTime());
                            container.setRequestStatusFromHttpRC(sbje.getRC());
                            if (sbje.getType()==ServerBotJobEvent.JOB_STATUS) {
                                if (sbje.isRebooting()) {
                                    // override the request status with the appropriate status
                                    container.setRequestStatus((short) 8);
                                } else if (sbje.getPercentComplete()==-200) {
                                    // A percentage of -200 is the value the progress renderer
                                    // draws as an indeterminate rebooting bar. A refresher is
                                    // started so that cell keeps repainting.
                                    _raptorModel[i].refreshReboot(j);
                                }
                            } else if (sbje.getType()==ServerBotJobEvent.JOB_COMPLETE) {
                                // A completed job ends any refresher for the row before the status
                                // is set from the final return code.
                                _raptorModel[i].stopReboot(j);
                                container.setRequestStatusFromHttpRC(sbje.getRC());
                                if (sbje.shouldReload()) {
                                    // When the event asks for it, only this container's host is
                                    // re-read on this tab, through reload(int, Host).
                                    reload(i,container.getHost());
                                }
                            } else {
                                container.setRequestStatusFromHttpRC(sbje.getRC());                    
                            }
                            
                            // skip all the fancy stuff, and just update.
                            NBSortedTableModel botModel = _raptorBotTable[i].getSortedModel();
                            // The display row is the container's position in the tab list. The
                            // sorted model converts it to the row the table currently shows it at
                            // before repainting.
                            int realRow = botModel.convertToSortedRow(container.getDisplayRow());
                            _raptorModel[i].statusFieldUpdated(realRow);
                            // Clearing the write requester marks the row as free for a new
                            // command, the same way requestFinished does once an edit batch ends.
                            container.setWriteRequester( null );
                            botModel.fireTableRowsUpdated(realRow,realRow);
                            foundJob=true;
                        }
                    }
                }
            }

            // add queued/complete jobs to master list.  this is necessary because the status
            // field on the job complete event may be marked false, but it was actually queued.
            if ((foundJob)&&(sbje.getType()==ServerBotJobEvent.JOB_COMPLETE)||
                (sbje.getType()==ServerBotJobEvent.JOB_QUEUED)) { 
                // The recorded key is request key plus host string. In feedbackReceived a
                // doMassConfig reply with the same key does not overwrite the row's status, and
                // the key is removed there after one use.
                _queuedJobs.add( sbje.getKey() + sbje.getHost().getHostString() );
            }            
        }
    }

    //----------------------------------------------------------------
    // Interface: ToolTipProvider
    //----------------------------------------------------------------
    public String getToolTipText(Object o, JComponent source) {
        // Builds an HTML tooltip for a row container, with a small stylesheet and a table of label
        // and value rows. Any other object gives an empty string.
        StringBuffer tt = new StringBuffer();
        if(o instanceof MassConfigDataContainer) {
            tt.append("<html><head><style><!--");
            tt.append(".no-sensors { color: black }\n");
            tt.append(".even-row { background: ");
            // The even-row and odd-row classes reuse the table's own alternating row colours,
            // converted to hex.
            tt.append(ColorUtils.colorToHex(TableUtils.getRowBackgroundColor(0)));
            tt.append(";}\n");
            tt.append(".odd-row { background: ");
            tt.append(ColorUtils.colorToHex(TableUtils.getRowBackgroundColor(1)));
            tt.append(";}\n");
            tt.append(".sl { color: black }\n.sv { color: blue }\n");
            tt.append("--></style></head>");
            tt.append("<table align=center vspace=5 cellpadding=1 cellspacing=1 border=0 width=100% width=350>");

            MassConfigDataContainer dc = (MassConfigDataContainer) o;
            if(dc.getHost() != null) {
                // The hostname row and the post-only row further down are added only when the
                // container has a host, so host-less rows give a shorter table.
                tt.append("<tr><td class=\"sl\">" + NLS.getString("generic.hostname") +
                	"</td><td class=\"sv\">" + dc.getHost().getHostName() + "</td></tr>\n");
            }
            //search for bot to get the friendly name
            Bot bot=DeviceUtils.findBotById(_groupDevices,dc.getBotId());
            if ((bot!=null)&&(bot.getLocation().getGenericLocation()!=null)&&
            		(bot.getLocation().getGenericLocation().length()>0)) {
                tt.append("<tr><td class=\"sl\">" + NLS.getString("nbc.options.locationLabel") +
                	"</td><td class=\"sv\">" + bot.getLocation().getGenericLocation() + "</td></tr>\n");
            }
            tt.append("<tr><td class=\"sl\">" + NLS.getString("plugin.massconfig.status") +
            	"</td><td class=\"sv\">" + dc.getRequestStatusString() + "</td></tr>\n");
            if(dc.getHost() != null){
                tt.append("<tr><td class=\"sl\">" + NLS.getString("plugin.massconfig.postOnlyMode") +
                	"</td><td class=\"sv\">" +
                	(dc.getHost().isPostOnly() ? NLS.getString("generic.yes") : NLS.getString("generic.no")) + "</td></tr>\n");
            }
            tt.append("<tr><td class=\"sl\">" + NLS.getString("plugin.massconfig.jobpend") +
            	"</td><td class=\"sv\">" + (dc.isJobQueued() ? NLS.getString("generic.yes") : NLS.getString("generic.no")) + "</td></tr>\n");
            // Queued jobs also show submit and attempt times as hours, minutes and seconds in the
            // default time zone. An attempt time of zero means no attempt was recorded, and that
            // row is left out.
            if(dc.isJobQueued()){
                Calendar cal=Calendar.getInstance();
                SimpleDateFormat df=new SimpleDateFormat("HH:mm:ss");
                cal.setTimeInMillis(dc.getSubmitTime());
                df.setCalendar(cal);
                tt.append("<tr><td class=\"sl\">" + NLS.getString("plugin.massconfig.jobsubmitted") +
                	"</td><td class=\"sv\">" + df.format( cal.getTime() ) + "</td></tr>\n");
                if(dc.getAttemptTime()!=0) {
                    cal.setTimeInMillis(dc.getAttemptTime());
                    df.setCalendar(cal);
                    tt.append("<tr><td class=\"sl\">" + NLS.getString("plugin.massconfig.jobattempted") +
                    		"</td><td class=\"sv\">" + df.format( cal.getTime() ) + "</td></tr>\n");
                }
            }
            tt.append("</table>");
            tt.append("</html>");
        }
        return tt.toString();
    }

    //----------------------------------------------------------------
    // Method: showInitialPanel
    //----------------------------------------------------------------
    public void showInitialPanel(boolean haveBots, boolean botsOnly) {
        // This build path makes empty tables and sends no requests. The panel then calls
        // addContainer for each row and allContainersAdded at the end, which clears the busy state
        // set below.
        _tabCount=_configPanel.getNumPanels();
        _botsOnly = botsOnly;

        // With no bots, or with a panel that reports zero panels, the status bar is reset, an
        // error is shown, the parent frame is released and the dialog disposes itself before any
        // table exists.
        if(!haveBots || _tabCount==0) {
            if(_appFrame instanceof BCAppFrame) {
                BCAppFrame bcFrame = (BCAppFrame)_appFrame;
                bcFrame.setProgress(0);
                bcFrame.setProgressIndeterminate(false);
                bcFrame.setStatusText("");
            }
            //no bots exist or this mass config doesn't know about ANY job
            String errorMsg = "plugin.massconfig.noEligibleDevs";
            // The message key changes when the title ends with the localized word for
            // configuration, so configuration panels get their own wording.
            if(_configPanel.getDialogTitle().endsWith(NLS.getString("plugin.massconfig.configuration")))
                errorMsg = "plugin.massconfig.noEligibleDevs.noconfig";
            AlertDialog.error(this, NLS.getString(errorMsg, _configPanel.getDialogTitle()));
            _appFrame.setBusy( false );
            dispose();
            return;
        }

        // One empty list per tab. Each list is handed to its table model, and addContainer appends
        // to the same list.
        _bots = new ArrayList();
        for (int cnt=0;cnt<_tabCount;cnt++) {
            _bots.add(new ArrayList());
        }

        ArrayList tabTitles=_configPanel.getTabTitles();
        _readRequester=new MassConfigSetRequester[_tabCount];
        _writeRequesterClass=new Class[_tabCount];

        _raptorModel = new MassConfigTableModel[_tabCount];
        _raptorBotTable= new FixedColumnTable[_tabCount];

        for (int cnt=0;cnt<_tabCount;cnt++) {
            // The write requester class is read per tab before validation, which rejects any class
            // that is not a MassConfigWriteRequester.
            _writeRequesterClass[cnt] = _configPanel.getSetRequester(cnt);
        }

        validateRequesterClasses();

        NBTableCellRenderer centeredRenderer=new NBTableCellRenderer();
        for (int tab=0;tab<_tabCount;tab++) {
            String[] requesterCols = {""};
            requesterCols=_configPanel.getColumnNamesForTab(tab);
            String[] columnNames=null;
            // Fixed columns come first and the panel's columns follow. Example: bots-only with
            // panel columns [A, B] gives [Device, Status, A, B], and the first two stay fixed.
            // Otherwise Source Pod is inserted and three columns are fixed.
            if(_botsOnly) {
                String[] fixedColumnNames = {
                    NLS.getString("plugin.massconfig.device"),
                    NLS.getString("plugin.massconfig.status")
                };
                columnNames = new String[requesterCols.length + fixedColumnNames.length];
                System.arraycopy(fixedColumnNames, 0, columnNames, 0, fixedColumnNames.length);
                System.arraycopy(requesterCols, 0, columnNames,
                                 fixedColumnNames.length, requesterCols.length);
            } else {
                String[] fixedColumnNames = {
                    NLS.getString("plugin.massconfig.device"),
                    NLS.getString("plugin.massconfig.sourcePod"),
                    NLS.getString("plugin.massconfig.status")
                };
                columnNames = new String[requesterCols.length + fixedColumnNames.length];
                System.arraycopy(fixedColumnNames, 0, columnNames, 0, fixedColumnNames.length);
                System.arraycopy(requesterCols, 0, columnNames,
                                 fixedColumnNames.length, requesterCols.length);
            }

            // Upgrade panels get a progress-capable model, whose status column shows a percentage
            // bar while an upgrade is running.
            boolean isUpgrade=(_configPanel instanceof MassConfigUpgradePanel);

            if(_botsOnly) {
                _raptorModel[tab] = new MassConfigBotTableModel(columnNames, _bots.get(tab), isUpgrade, tab);
            } else {
                _raptorModel[tab] = new MassConfigPodTableModel(columnNames, _bots.get(tab), isUpgrade, tab);
            }

            // The fixed-column count must match the column layout chosen above, or the split
            // between the fixed and the scrolling table would cut through the wrong column.
            _raptorBotTable[tab] = new FixedColumnTable(_raptorModel[tab], _botsOnly ? 2 : 3);
            // The comparator can order progress integers, status objects and plain values within
            // one column.
            _raptorBotTable[tab].getSortedModel().setComparator(new ProgressComparator());
            _raptorBotTable[tab].setDefaultRenderer(MassConfigStatus.class,new MassConfigStatusRenderer());
            _raptorBotTable[tab].setDefaultRenderer(MassConfigStatus.class,new MassConfigStatusRenderer());
            _raptorBotTable[tab].setDefaultRenderer(Boolean.class,new MassConfigBooleanRenderer());
            _raptorBotTable[tab].setDefaultRenderer(MassConfigProgress.class,new MassConfigProgressRenderer(_raptorBotTable[tab].getFixedTable()));
            _raptorBotTable[tab].setDefaultRenderer(MassConfigSetRequester.CenteredString.class,centeredRenderer);
            _raptorBotTable[tab].setDefaultRenderer(MassConfigSetRequester.CenteredInteger.class,centeredRenderer);

            _raptorBotTable[tab].setColumnReorderingAllowed(false);
            _raptorBotTable[tab].setColumnSelectionAllowed(false);
            _raptorBotTable[tab].setRowSelectionAllowed(true);
            _raptorBotTable[tab].addNBTableListener(this);
            _raptorBotTable[tab].getFixedTable().setToolTipProvider(this);

            // Tabs that do not support mass configuration allow only one selected row, which the
            // edit action also enforces.
            if(_configPanel.tabSupportsMassConfig(tab)) {
                _raptorBotTable[tab].getSelectionModel()
                    .setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            } else {
                _raptorBotTable[tab].getSelectionModel()
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }

            _raptorBotTable[tab].setRowHeight( 20 );

            // A throwaway label supplies the default font metrics used to turn character counts
            // into pixel widths.
            JLabel tlabel = new JLabel("");
            FontMetrics fm = tlabel.getFontMetrics(tlabel.getFont());

            Preferences appPrefs = NBApp.getPreferences();
            // Column indices past the fixed ones are shifted down to index the scrolling table.
            // Example: with three fixed columns, model column 4 is column 1 of the scrolling
            // table.
            for(int cnt=0; cnt < _raptorModel[tab].getColumnCount(); cnt++) {
                TableColumn column;
                if (cnt < (_botsOnly ? 2 : 3) ) {
                    column = _raptorBotTable[tab].getFixedTable().getColumnModel().getColumn( cnt );
                } else {
                    column = _raptorBotTable[tab].getTable().getColumnModel().getColumn(cnt - (_botsOnly ? 2 : 3) );
                }

                // The model gives a width in characters, measured as "X" followed by lower-case
                // x's. Example: 25 characters measures "X" plus 24 "x".
                int numChars = _raptorModel[tab].getColumnWidth(cnt);
                String str = "X";
                for(int j=1;j<numChars;j++) {
                    str+="x";
                }
                int width = fm.stringWidth(str);
                // Fixed columns take a stored width when one exists. saveColumnWidths writes these
                // massconfig.raptor.col<n>.width values when the dialog closes, and -1 or 0 keeps
                // the measured width.
                if((cnt < (_botsOnly ? 2 : 3)) && (_appFrame instanceof BCAppFrame)) {
                    // adjust to user prefs if exists
                    int size = appPrefs.getInt("massconfig.raptor.col"+cnt+".width", -1);
                    if(size > 0) width = size;
                }
                column.setPreferredWidth(width);
            }
        }
        JPanel tablePanel=new JPanel(new BorderLayout(0,5));
        // With several tabs, the tables sit in a CardLayout chosen by a combo box. The combo label
        // is the localized text for the panel key plus ".thresh", or the combo stands alone when
        // there is no key.
        if (_tabCount > 1) {
            _cardLayout=new CardLayout();
            _tabs=new JPanel(_cardLayout);
            _cardSelector=new JComboBox();
    
            FormPanel form=new FormPanel();
            String label = _configPanel.getPanelKey();
            if(label != null) {
                label = label + ".thresh";
                form.addRow(NLS.getString(label),_cardSelector,false);
            } else {
                form.addRow(_cardSelector,false);
            }
            tablePanel.add(form,BorderLayout.NORTH);
            tablePanel.add(_tabs,BorderLayout.CENTER);
        }
        boolean addedAnything=false;
        // Entries stay null for tabs that do not support mass config. actionPerformed and
        // panelSetupComplete both allow for that.
        _selectAllRaptors=new NBButton[_tabCount];
        for (int tab=0;tab<_tabCount;tab++) {
            JPanel subTablePanel=new JPanel(new GridLayout(0,1,0,5));
            if (haveBots) {
	            JPanel raptorPanel = new JPanel(new BorderLayout(0,0));
	            raptorPanel.add(_raptorBotTable[tab],BorderLayout.CENTER);
	            JLabel raptorLabel = GuiUtils.createBoldLabel( NLS.getString("plugin.massconfig.raptors") );
	            raptorPanel.add( raptorLabel, BorderLayout.NORTH );
	            if(_configPanel.tabSupportsMassConfig(tab)) {
		            _selectAllRaptors[tab] = new NBButton( NLS.getString("plugin.massconfig.selectAllRaptor") );
		            Box buttons = Box.createHorizontalBox();
		            buttons.add(_selectAllRaptors[tab]);
		            buttons.add(Box.createHorizontalGlue());
		            raptorPanel.add(buttons,BorderLayout.SOUTH);
		            _selectAllRaptors[tab].addActionListener(this);
	            }
	            subTablePanel.add(raptorPanel);
	            addedAnything=true;
            }
            // Each tab title serves as both the combo item and the card name, so the card selector
            // can show a card by the selected string. The combo index also equals the tab index
            // used everywhere else.
            if (_tabCount  > 1) {
                _cardSelector.addItem(tabTitles.get(tab));
                _tabs.add((String)tabTitles.get(tab),subTablePanel);
            } else {
                tablePanel.add(subTablePanel,BorderLayout.CENTER);
            }
        }
        if(!addedAnything) {
            return;
        }
        JPanel northPanel=new JPanel(new BorderLayout(0,5));

        ImageIcon icon=_icon;
        // The header shows the description and icon given to the constructor.
        JLabel massConfigInstr = new JLabel(_description, icon, SwingConstants.LEFT);
        northPanel.add(massConfigInstr,BorderLayout.NORTH);

        northPanel.add(tablePanel,BorderLayout.CENTER);

        JPanel mainPanel=new JPanel(new BorderLayout(0,5));
        mainPanel.add(northPanel,BorderLayout.CENTER);

        // The config panel is packed now, before ConfigSubDialog later places it for editing.
        _configPanel.pack();


        _cancelButton = new NBButton(NLS.getString("nbc.admin.close"));

		// If _writeRequesterClass is null, change edit button to a view button
        if(_writeRequesterClass[0] == null)
        {
        	// When tab 0 has no write requester class, the edit button only views. Otherwise it
        	// reads Reboot when that class is RebootRequester or one of its supertypes, since
        	// isAssignableFrom tests in that direction.
        	_editButton = new NBButton(NLS.getString("plugin.massconfig.view"));
        }
        else
        {
        	// determine special button case in Reboot panels
        	if (_writeRequesterClass[0].isAssignableFrom(RebootRequester.class))
        		_editButton = new NBButton(NLS.getString("nbc.admin.reboot"));
        	else
        		_editButton = new NBButton(NLS.getString("nbc.admin.edit"));
        }

        _upgradeButton = new NBButton(NLS.getString("plugin.massconfig.upgrade"));
        _reloadButton = new NBButton(NLS.getString("nbc.admin.reload"));
        _addButton = new NBButton(NLS.getString("plugin.massconfig.add"));
        _deleteButton = new NBButton(NLS.getString("plugin.massconfig.delete"));
        _testButton = new NBButton(NLS.getString("plugin.massconfig.test"));
        // Config buttons follow the user's bot-config permission. Each is then disabled below
        // until a row is selected, and nbTableEvent enables them again.
        boolean canConfigBot = BCApp.hasPermission(Permission.PERM_BOT_CONFIG);
        _editButton.setEnabled(canConfigBot);
        _upgradeButton.setEnabled(canConfigBot);
        _addButton.setEnabled(canConfigBot);
        _deleteButton.setEnabled(canConfigBot);
        JPanel bottomPanel = new JPanel(new BorderLayout(0,5));
        Box buttons=Box.createHorizontalBox();
        buttons.add(Box.createHorizontalGlue());
        // configPanel dialog
        if (_configPanel instanceof MassConfigUpgradePanel) {
            // Upgrade panels show only the upgrade button in place of the test, add, edit and
            // delete buttons.
            buttons.add(_upgradeButton);
            _upgradeButton.setEnabled(false);
        } else {
            // Test, add and delete appear only when the panel reports it can do them. Each starts
            // disabled.
            if(_configPanel.canTest()) {
                buttons.add(_testButton);
                _testButton.setEnabled(false);
                buttons.add(Box.createHorizontalStrut(10));
            }
            if(_configPanel.canAdd()) {
                buttons.add(_addButton);
                _addButton.setEnabled(false);
                buttons.add(Box.createHorizontalStrut(5));
            }
            buttons.add(_editButton);
            _editButton.setEnabled(false);
            // handle subclass panel button labels
            if ( _configPanel instanceof ConfigBackupDialog ) 
                _editButton.setText(NLS.getString("plugin.massconfig.backup"));
            else if ( _configPanel instanceof ConfigRestoreDialog ) 
                _editButton.setText(NLS.getString("plugin.massconfig.restore"));
            else if (_configPanel instanceof MassConfigRebootPanel)
                _editButton.setText(NLS.getString("nbc.admin.reboot"));
            
            if(_configPanel.canDelete()) {
                buttons.add(Box.createHorizontalStrut(5));
                buttons.add(_deleteButton);
                _deleteButton.setEnabled(false);
            }
        }
        // Reload and Close are always present, whatever the panel type.
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(_reloadButton);
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(_cancelButton);
        bottomPanel.add(buttons,BorderLayout.SOUTH);
        mainPanel.add(bottomPanel,BorderLayout.SOUTH);
        mainPanel.setBorder( BorderFactory.createEmptyBorder(3,6,3,6) );
        this.setContentPane( mainPanel );
        this.pack();

        // Set a reasonable mamximum size to avoid having a giant dialog
        Dimension curSize = this.getSize();
        // Only the width is capped, at 950 pixels. The packed height is kept.
        if( curSize.width > 950 ) curSize.width = 950;
        this.setSize( curSize );
        GuiUtils.centerInFrame( this );
        // Listeners are attached only after every button and table exists.
        EventInitializer.addEventListeners(this);
        // Closing the window does not dispose it directly. this_windowClosing holds the close
        // logic, which first asks the panel whether it may become invisible.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // The dialog stays busy until allContainersAdded runs.
        setBusy( true );

        // Showing a modal dialog blocks until it closes, so it is deferred to the event queue and
        // this method can return to its caller first.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MassConfigDialog.this.setVisible( true );
                }
            });
    }

    /**
    * Call when all data containers have been sent in before the panel is done to clean up.
    */

    public void allContainersAdded() {
        // Resets the frame's progress and status text and ends the busy state that
        // showInitialPanel started.
        if(_appFrame instanceof BCAppFrame) {
            BCAppFrame bcFrame = (BCAppFrame) _appFrame;
            bcFrame.setProgress(0);
            bcFrame.setProgressIndeterminate(false);
            bcFrame.setStatusText("");
        }
        setBusy(false);
    }

   /**
    * Method used by panel to add a new MassConfigDataContainer to the end of the Vector
    * for a given pane.
    * @param data The data container to add.
    * @param tab The tab on which to add the data container.  tab 0 for the main panel.
    * @throws IndexOutOfBounds Exception if the tab is not in valid range.
    */
    public void addContainer(MassConfigDataContainer data, int tab) {
        // Locked on the dialog, like the row changes in feedbackReceived, so rows arriving from
        // several callers do not interleave. The new row's display row equals its list index.
        synchronized (this) {
            int newRow = _bots.get(tab).size();
            _bots.get(tab).add(data);
            data.setDisplayRow(newRow);
            _raptorModel[tab].fireTableDataChanged();
            NBSortedTableModel sortedModel = _raptorBotTable[tab].getSortedModel();
            sortedModel.fireTableDataChanged();
            MassConfigSetRequester req = data.getReadRequester();
            if (req != null) {
                // A read requester's sorting column counts only panel columns, so the fixed column
                // count is added. Example: sort column 1 with three fixed columns sorts model
                // column 4. A negative value leaves sorting alone, and the table is re-sorted only
                // when the target column differs.
                int desiredSort = req.getSortingColumn();
                if (desiredSort >= 0) {
                    int curSort = sortedModel.getSortingColumn();
                    int fixedCols = _raptorBotTable[tab].getFixedTable().getColumnCount();
                    if (desiredSort + fixedCols != curSort) {
                        sortedModel.setSortingColumn(desiredSort+fixedCols);
                        sortedModel.sort();                            
                    }
                }
            }
        }
    }

    protected void policyAccessDenied(AbstractServerRequester req) {
        // Shows a policy error, then abortRequest resets the frame and disposes the dialog.
        AlertDialog.error(this, NLS.tr("plugin.massconfig.policy.accessDenied"));
        abortRequest();
    }

    //----------------------------------------------------------------
    // Method: panelSetupComplete
    //----------------------------------------------------------------
    public void panelSetupComplete(List<List<MassConfigDataContainer>> devices, boolean botsOnly) {
        // Defaults to no forced display and no host-less tabs.
        panelSetupComplete(devices,false,new HashMap(), botsOnly);
    }

    //----------------------------------------------------------------
    // Method: panelSetupComplete. Overloaded method to pass a tabsNoHostInfo HashMap
    //----------------------------------------------------------------
    public void panelSetupComplete(List<List<MassConfigDataContainer>> devices, HashMap tabsNoHostInfo, boolean botsOnly) {
        // Passes the host-less tab map through without forced display.
        panelSetupComplete(devices,false,tabsNoHostInfo,botsOnly);

    }

    //----------------------------------------------------------------
    // Method: panelSetupComplete. boolean param forces display of config panel even if no elig devs
    //----------------------------------------------------------------
    public void panelSetupComplete(List<List<MassConfigDataContainer>> devices, boolean eligibleAlways, boolean botsOnly)
    {
        // Allows forcing the dialog to show even when every tab list is empty.
        panelSetupComplete(devices,eligibleAlways,new HashMap(), botsOnly);
    }

    //----------------------------------------------------------------
    // Method: panelSetupComplete
    //----------------------------------------------------------------
    public void panelSetupComplete(List<List<MassConfigDataContainer>> devices, boolean eligibleAlways,
                                   HashMap tabsNoHostInfo, boolean botsOnly) {

        // The full setup takes one list per tab from the caller. tabsNoHostInfo maps a tab index
        // as a string, such as "0", to a non-null value when that tab has no host information.
        // Such a tab gets a single fixed Status column, a host-less model and single selection.
        // After building the UI, every nonempty tab's rows are sent in one background read.
        _botsOnly = botsOnly;
        _tabCount=_configPanel.getNumPanels();

        if(_appFrame instanceof BCAppFrame) {
            BCAppFrame bcFrame = (BCAppFrame)_appFrame;
            bcFrame.setProgress(0);
            bcFrame.setProgressIndeterminate(false);
            bcFrame.setStatusText("");
        }

        // devices must hold at least _tabCount inner lists, since each one is read below.
        // eligibleAlways skips the emptiness check.
        boolean foundEligibleDev = eligibleAlways;

        for (int cnt=0;cnt<_tabCount;cnt++) {
            if (devices.get(cnt).size() > 0) {
                foundEligibleDev=true;
                break;
            }
        }
        if(!foundEligibleDev) {
            //no bots exist or this mass config doesn't know about ANY job
            String errorMsg = "plugin.massconfig.noEligibleDevs";
            // Same choice of message key as showInitialPanel: configuration panels get the
            // noconfig variant.
            if(_configPanel.getDialogTitle().endsWith(NLS.getString("plugin.massconfig.configuration")))
                errorMsg = "plugin.massconfig.noEligibleDevs.noconfig";
            AlertDialog.error(this, NLS.getString(errorMsg, _configPanel.getDialogTitle()));
            _appFrame.setBusy( false );
            dispose();
            return;
        }

        // The caller's list becomes the dialog's row storage directly, and the table models below
        // are built over its inner lists.
        _bots = devices;
        ArrayList tabTitles=_configPanel.getTabTitles();
        _readRequester=new MassConfigSetRequester[_tabCount];
        _writeRequesterClass=new Class[_tabCount];

        _raptorModel = new MassConfigTableModel[_tabCount];
        _raptorBotTable= new FixedColumnTable[_tabCount];

        for (int cnt=0;cnt<_tabCount;cnt++) {
            _writeRequesterClass[cnt] = _configPanel.getSetRequester(cnt);
        }

        validateRequesterClasses();

        NBTableCellRenderer centeredRenderer=new NBTableCellRenderer();
        for (int tab=0;tab<_tabCount;tab++) {
            String[] requesterCols = {""};
            requesterCols=_configPanel.getColumnNamesForTab(tab);
            String[] fixedColumnNames=null;
            // A tab listed in tabsNoHostInfo gets only the Status fixed column, so device and
            // source-pod columns never appear there.
            if (tabsNoHostInfo.get(tab+"")!=null) {
                String[] temp = {NLS.getString("plugin.massconfig.status")};
                fixedColumnNames=temp;
            } else if(_botsOnly) {
                String[] temp = {
                    NLS.getString("plugin.massconfig.device"),
                    NLS.getString("plugin.massconfig.status")
                };
                fixedColumnNames = temp;
            } else {
                String[] temp = {
                    NLS.getString("plugin.massconfig.device"),
                    NLS.getString("plugin.massconfig.sourcePod"),
                    NLS.getString("plugin.massconfig.status")
                };
                fixedColumnNames = temp;
            }
            String[] columnNames=new String[requesterCols.length+fixedColumnNames.length];
            System.arraycopy(fixedColumnNames, 0, columnNames, 0, fixedColumnNames.length);
            System.arraycopy(requesterCols, 0, columnNames, fixedColumnNames.length, requesterCols.length);

            if (tabsNoHostInfo.get(tab+"")!=null) {
                // Host-less tabs use one fixed column. All other tabs use two or three, matching
                // the fixed names chosen above.
                MassConfigTableModel model = new MassConfigNoHostTableModel(columnNames, _bots.get(tab), (_configPanel instanceof MassConfigUpgradePanel),tab);
                _raptorModel[tab] = model;
                _raptorBotTable[tab] = new FixedColumnTable(_raptorModel[tab], 1);
            } else {
                boolean isUpgrade=(_configPanel instanceof MassConfigUpgradePanel);

                if(_botsOnly) {
                    _raptorModel[tab] = new MassConfigBotTableModel(columnNames, _bots.get(tab), isUpgrade, tab);
                } else {
                    _raptorModel[tab] = new MassConfigPodTableModel(columnNames, _bots.get(tab), isUpgrade, tab);
                }
                
                _raptorBotTable[tab] = new FixedColumnTable(_raptorModel[tab], _botsOnly ? 2 : 3);
            }

            _raptorBotTable[tab].getSortedModel().setComparator(new ProgressComparator());
            _raptorBotTable[tab].setDefaultRenderer(MassConfigStatus.class,new MassConfigStatusRenderer());
            _raptorBotTable[tab].setDefaultRenderer(MassConfigStatus.class,new MassConfigStatusRenderer());
            _raptorBotTable[tab].setDefaultRenderer(Boolean.class,new MassConfigBooleanRenderer());
            _raptorBotTable[tab].setDefaultRenderer(MassConfigProgress.class,new MassConfigProgressRenderer(_raptorBotTable[tab].getFixedTable()));
            _raptorBotTable[tab].setDefaultRenderer(MassConfigSetRequester.CenteredString.class,centeredRenderer);
            _raptorBotTable[tab].setDefaultRenderer(MassConfigSetRequester.CenteredInteger.class,centeredRenderer);

            _raptorBotTable[tab].setColumnReorderingAllowed(false);
            _raptorBotTable[tab].setColumnSelectionAllowed(false);
            _raptorBotTable[tab].setRowSelectionAllowed(true);
            _raptorBotTable[tab].addNBTableListener(this);

            _raptorBotTable[tab].getFixedTable().setToolTipProvider(this);

            // Multiple selection needs both mass-config support and host information. Host-less
            // tabs always allow only one row.
            if(_configPanel.tabSupportsMassConfig(tab) && tabsNoHostInfo.get(tab+"")==null) {
                _raptorBotTable[tab].getSelectionModel()
                    .setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            } else {
                _raptorBotTable[tab].getSelectionModel()
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }

            _raptorBotTable[tab].setRowHeight( 20 );

            JLabel tlabel = new JLabel("");
            FontMetrics fm = tlabel.getFontMetrics(tlabel.getFont());

            // The fixed column count is worked out again here for the width loop, including the
            // host-less case of one column.
            int fixedCols=_botsOnly ? 2 : 3;
            if (tabsNoHostInfo.get(tab+"")!=null) {
                fixedCols=1;
            }
            Preferences appPrefs = com.calvator.gui.NBApp.getPreferences();
            for(int cnt=0; cnt < _raptorModel[tab].getColumnCount(); cnt++) {
                TableColumn column;
                if (cnt < fixedCols) {
                    column = _raptorBotTable[tab].getFixedTable().getColumnModel().getColumn( cnt );
                } else {
                    column = _raptorBotTable[tab].getTable().getColumnModel().getColumn(cnt - fixedCols );
                }

                int numChars = _raptorModel[tab].getColumnWidth(cnt);
                String str = "X";
                for(int j=1;j<numChars;j++) {
                    str+="x";
                }
                int width = fm.stringWidth(str);
                if((cnt < fixedCols) && (_appFrame instanceof BCAppFrame)) {
                    // adjust to user prefs if exists
                    int size = appPrefs.getInt("massconfig.raptor.col"+cnt+".width", -1);
                    if(size > 0) width = size;
                }
                column.setPreferredWidth(width);
            }
        }
        JPanel tablePanel=new JPanel(new BorderLayout(0,5));
        if (_tabCount > 1) {
            _cardLayout=new CardLayout();
            _tabs=new JPanel(_cardLayout);
            _cardSelector=new JComboBox();

            FormPanel form=new FormPanel();
            String label = _configPanel.getPanelKey();
            if(label != null) {
                label = label + ".thresh";
                form.addRow(NLS.getString(label),_cardSelector,false);
            } else {
                form.addRow(_cardSelector,false);
            }
            // In this path the card panel is placed inside the form under the selector, not beside
            // it.
            form.addRow(_tabs,true);
            tablePanel.add(form,BorderLayout.CENTER);

        }
        boolean haveBots=false;
        for (int cnt=0;cnt<_tabCount;cnt++) {
            if (_bots.get(cnt).size()>0) {
                haveBots=true;
            }
        }
        // Forced display builds each tab's table panel even when every list is empty.
        if (eligibleAlways) {
            haveBots=true;
        }
        _selectAllRaptors=new NBButton[_tabCount];
        for (int tab=0;tab<_tabCount;tab++) {
            JPanel subTablePanel=new JPanel(new GridLayout(0,1,0,5));
            if (haveBots) {
	            JPanel raptorPanel = new JPanel(new BorderLayout(0,0));
	            raptorPanel.add(_raptorBotTable[tab],BorderLayout.CENTER);
	            JLabel raptorLabel = GuiUtils.createBoldLabel( NLS.getString("plugin.massconfig.raptors") );
	            raptorPanel.add( raptorLabel, BorderLayout.NORTH );
	            if(_configPanel.tabSupportsMassConfig(tab)) {
		            _selectAllRaptors[tab] = new NBButton( NLS.getString("plugin.massconfig.selectAllRaptor") );
		            Box buttons = Box.createHorizontalBox();
		            buttons.add(_selectAllRaptors[tab]);
		            buttons.add(Box.createHorizontalGlue());
		            raptorPanel.add(buttons,BorderLayout.SOUTH);
		            _selectAllRaptors[tab].addActionListener(this);
	            }
	            subTablePanel.add(raptorPanel);
            }
            if (_tabCount  > 1) {
                _cardSelector.addItem((String)tabTitles.get(tab));
                _tabs.add((String)tabTitles.get(tab),subTablePanel);
            } else {
                tablePanel.add(subTablePanel,BorderLayout.CENTER);
            }

        }
        JPanel northPanel=new JPanel(new BorderLayout(0,5));

        ImageIcon icon=_icon;
        JLabel massConfigInstr = new JLabel(_description, icon, SwingConstants.LEFT);
        northPanel.add(massConfigInstr,BorderLayout.NORTH);

        northPanel.add(tablePanel,BorderLayout.CENTER);
        

        JPanel mainPanel=new JPanel(new BorderLayout(0,5));
        mainPanel.add(northPanel,BorderLayout.CENTER);


        _configPanel.pack();


        _cancelButton = new NBButton(NLS.getString("nbc.admin.close"));

		// If _writeRequesterClass is null, change edit button to a view button
        if(_writeRequesterClass[0] == null)
        {
        	_editButton = new NBButton(NLS.getString("plugin.massconfig.view"));
        }
        else
        {
        	// determine special button case in Reboot panels
        	if (_writeRequesterClass[0].isAssignableFrom(RebootRequester.class))
        		_editButton = new NBButton(NLS.getString("nbc.admin.reboot"));
        	else
        		_editButton = new NBButton(NLS.getString("nbc.admin.edit"));
        }

        _upgradeButton = new NBButton(NLS.getString("plugin.massconfig.upgrade"));
        _reloadButton = new NBButton(NLS.getString("nbc.admin.reload"));
        _addButton = new NBButton(NLS.getString("plugin.massconfig.add"));
        _deleteButton = new NBButton(NLS.getString("plugin.massconfig.delete"));
        _testButton = new NBButton(NLS.getString("plugin.massconfig.test"));
        JPanel bottomPanel = new JPanel(new BorderLayout(0,5));
        Box buttons = Box.createHorizontalBox();
        buttons.add(Box.createHorizontalGlue());
        // configPanel dialog
        if (_configPanel instanceof MassConfigUpgradePanel) {
            buttons.add(_upgradeButton);
            _upgradeButton.setEnabled(false);
        } else {
            if(_configPanel.canTest()) {
                buttons.add(_testButton);
                _testButton.setEnabled(false);
                buttons.add(Box.createHorizontalStrut(10));
            }
            if(_configPanel.canAdd()) {
                buttons.add(_addButton);
                _addButton.setEnabled(false);
                buttons.add(Box.createHorizontalStrut(5));
            }
            buttons.add(_editButton);
            _editButton.setEnabled(false);
            // handle subclass panel button labels
            if ( _configPanel instanceof ConfigBackupDialog ) 
                _editButton.setText(NLS.getString("plugin.massconfig.backup"));
            else if ( _configPanel instanceof ConfigRestoreDialog ) 
                _editButton.setText(NLS.getString("plugin.massconfig.restore"));
            else if (_configPanel instanceof MassConfigRebootPanel)
                _editButton.setText(NLS.getString("nbc.admin.reboot"));
            
            if(_configPanel.canDelete()) {
                buttons.add(Box.createHorizontalStrut(5));
                buttons.add(_deleteButton);
                _deleteButton.setEnabled(false);
            }
        }
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(_reloadButton);
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(_cancelButton);
        bottomPanel.add(buttons,BorderLayout.SOUTH);
        mainPanel.add(bottomPanel,BorderLayout.SOUTH);
        mainPanel.setBorder( BorderFactory.createEmptyBorder(3,6,3,6) );
        this.setContentPane( mainPanel );
        this.pack();
        // Set a reasonable mamximum size to avoid having a giant dialog
        Dimension curSize = this.getSize();
        if( curSize.width > 950 ) curSize.width = 950;
        this.setSize( curSize );
        GuiUtils.centerInFrame( this );
        EventInitializer.addEventListeners(this);
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        boolean firedRequests=false;
        synchronized(this) {
            // All read jobs go into one list worker. Its requestListFinished passes each finished
            // requester on to requestFinished.
            RequesterListWorker helper = new RequesterListWorker( this,this );
            for (int cnt=0;cnt<_tabCount;cnt++) {
                // Each tab's rows are copied and the live list is emptied. Replies then come back
                // through feedbackReceived, find their row out of range in the empty list, and are
                // appended only when the reader reports that the row exists.
                ArrayList temp = new ArrayList(_bots.get(cnt));
                _bots.get(cnt).clear();
                NBSortedTableModel sortedModel = _raptorBotTable[cnt].getSortedModel();
                sortedModel.fireTableDataChanged();
                if (temp.size() > 0) {

                    for(int dev = 0;dev<temp.size();dev++) {
                        MassConfigDataContainer container = (MassConfigDataContainer)temp.get(dev);
                        container.setRequestStatus( (short) 1 );
                    }

                    // One payload per tab carries all of that tab's containers, so a tab with 40
                    // devices sends a single getMassConfigSettings job.
                    MassConfigPayload request = new MassConfigPayload(temp);
                    MassConfigRequester job = new MassConfigRequester(null, request, "getMassConfigSettings", this);
                    helper.add( job );
                    firedRequests = true;
                    // Sorting follows the first container's read requester, with the same
                    // fixed-column offset as in addContainer.
                    MassConfigDataContainer data = (MassConfigDataContainer) temp.get(0);
                    MassConfigSetRequester req = data.getReadRequester();
                    if (req != null) {

                        int desiredSort = req.getSortingColumn();
                        if (desiredSort >= 0) {
                            int curSort = sortedModel.getSortingColumn();
                            int fixedCols = _raptorBotTable[cnt].getFixedTable().getColumnCount();
                            if (desiredSort + fixedCols != curSort) {
                                sortedModel.setSortingColumn(desiredSort+fixedCols);
                                sortedModel.sort();
                            }
                        }
                    }
                } else if(_selectAllRaptors[cnt] != null) {
                    _selectAllRaptors[cnt].setEnabled( false );
                }
            }

            // The dialog stays busy only while a job is actually pending. Finishing requests clear
            // it again.
            setBusy(firedRequests);
            if ( firedRequests ) {
                helper.start();
            }

            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        MassConfigDialog.this.setVisible( true );
                    }
                });        

            // Any earlier progress dialog is stopped before a new one starts. requestFinished and
            // a failed requestListFinished stop the new one.
            if (_progressDialog!=null) {
                _progressDialog.stopMe();
                _progressDialog=null;
            }
            if (firedRequests) {
                _progressDialog=new ProgressDialog(this,NLS.getString("plugin.massconfig.gettingReadingsChoices"));
                _progressDialog.setIndeterminate( true );
                // The reading cannot be cancelled, so the cancel control is disabled and hidden.
                _progressDialog.setCancelEnabled(false);
                _progressDialog.setCancelVisible(false);
                _progressDialog.start();
            }
        }
    }

    /**
    * Method that puts the configPanel back into the state it was before selecting
    * the popup.
    */
    protected void resetButton_actionPerformed(ActionEvent event) {
        // For each tab with rows, the panel is given the first row's requester to show again: the
        // read requester, or the write requester when there is no reader. When neither exists, the
        // panel form is cleared.
        for (int tab=0;tab<_tabCount;tab++) {
	        if ( _bots.get(tab) != null ) {
	            if ( _bots.get(tab).size() > 0 ) {
		            MassConfigDataContainer data = _bots.get(tab).get(0);
		            Requester botRequester = data.getReadRequester();
		            if ( botRequester == null ) {
		                // use the write requester if that exists so we keep any changed the user may have
		                // made.
		                botRequester = data.getWriteRequester();
		            }
		            if ( botRequester != null ) {
		                _configPanel.requestFinished( botRequester, null, false );
		            } else {
		                _configPanel.clearData();
		            }
	            }
            }
        }
    }    

    /**
	 * Shows the card for the selected item and clears the selection in all tables.
	 */
	private void _cardSelector_actionPerformed(ActionEvent ev) {
	    // The combo can still fire while the dialog is being torn down, so such events are
	    // ignored.
	    if (_disposing) return;
	
	    // The selected item is a tab title, which is also the card's name.
	    String item = (String)_cardSelector.getSelectedItem();
	    if ( item != null  ) {
	        _cardLayout.show(_tabs,item);
	    }
	    // Switching tabs clears every table's selection and disables edit, delete and test. The
	    // add and upgrade buttons keep their state.
	    for (int cnt=0;cnt<_tabCount;cnt++) {
	        if (_raptorBotTable[cnt] != null) {
	            _raptorBotTable[cnt].clearSelection();
	        }
	    }
	   _editButton.setEnabled(false);
	   _deleteButton.setEnabled(false);
	   _testButton.setEnabled(false);
	}
	
	protected void _reloadButton_actionPerformed(ActionEvent event) {
        // Reloads all data taking into account the selected element of
	    // cardSelector
	    int tab=0;
        // clear queued jobs
        _queuedJobs.clear();
        if (_tabCount > 1) {
            tab = _cardSelector.getSelectedIndex();
        }
        // recreate all our data containers for good measure
        for(int cnt=0; cnt<_bots.get(tab).size(); cnt++)
        {
            MassConfigSetRequester requester = null;
            MassConfigDataContainer container = _bots.get(tab).get(cnt);
            Host botHost = container.getHost();
            // The container's attribute is passed back into getGetRequester, so pod- or
            // var-specific readers are rebuilt with the same target.
            Object attr = container.getAttribute();

            // Try to create an instance of the reader
            try {
                // pass on our attribute when recreating so we have the 'var' in security policy ruling
                requester = _configPanel.getGetRequester(botHost, attr, tab);
            }
            catch(Exception ex)
            {
                // A reader that cannot be built stops the reload with an IllegalArgumentException
                // carrying the localized message, with the original exception as its cause.
                RuntimeException toThrow = new IllegalArgumentException( NLS.getString("plugin.massconfig.cantCreatReader") );
                toThrow.initCause( ex );
                throw toThrow;
            }
            container.setReadRequester( requester );
        }

        NBSortedTableModel sortedModel = _raptorBotTable[tab].getSortedModel();
        sortedModel.fireTableDataChanged();
        _configPanel.clearData();
        // Panel data is cleared before the reload, so the form does not show values from before
        // the refresh.
        reload(tab, null);
	}
	
    /**
     * Works like the reload button but rebuilds readers only for rows whose host equals the given
     * host. A null host means every row, and the same host filter is passed to reload(int, Host).
     */
    protected void reload(Host host) {
    	int tab=0;
        // clear queued jobs
        _queuedJobs.clear();
        if (_tabCount > 1) {
            tab = _cardSelector.getSelectedIndex();
        }

        // recreate all our data containers for good measure
        for(int cnt=0; cnt<_bots.get(tab).size(); cnt++)
        {
            MassConfigSetRequester requester = null;
            MassConfigDataContainer container = _bots.get(tab).get(cnt);
            Host botHost = container.getHost();

            if(host == null || botHost.equals(host)) {
                Object attr = container.getAttribute();

                // Try to create an instance of the reader
                try {
                    // pass on our attribute when recreating so we have the 'var' in security policy ruling
                    requester = _configPanel.getGetRequester(botHost,attr,tab);
                }
                catch(Exception ex)
                {
                    RuntimeException toThrow = new IllegalArgumentException( NLS.getString("plugin.massconfig.cantCreatReader") );
                    toThrow.initCause( ex );
                    throw toThrow;
                }
                container.setReadRequester( requester );
            }
        }

        NBSortedTableModel sortedModel = _raptorBotTable[tab].getSortedModel();
        sortedModel.fireTableDataChanged();
        _configPanel.clearData();
        reload(tab, host);
    }	

    protected void _cancelButton_actionPerformed(ActionEvent event) {
    	// Widths are saved before dispose, while the table columns still exist to be measured.
    	saveColumnWidths();
        _appFrame.setBusy( false );
        dispose();
    }

    /**
     * Joins the error messages with a newline after each. An empty array gives the localized hint
     * to check the server log.
     */
    private String formatMessage(String[] msgs)
    {
        StringBuffer buff = new StringBuffer();

        // If they couldn't supply us with a message for some reason.
        if(msgs.length == 0) buff.append(NLS.getString("plugin.massconfig.seeServerLog"));
        else
        for ( int cnt = 0; cnt < msgs.length; cnt++ )
        {
            buff.append( msgs[cnt] + "\n" );
        }

        Logger.getLogger( getClass() ).debug( "tool tip is " + buff.toString() );

        return buff.toString();
    }

    /**
     * Selection, popup and open events share one handler. It enables buttons by permission,
     * enables test only for exactly one selected row, and then vets the selected rows. A click on
     * a failed status cell shows its messages. An open event on a non-upgrade panel, with
     * permission, goes on to the edit action.
     */
    public void nbTableEvent( NBTable.Event event )
    {
    	NBTable source=event.getTable();
    	switch ( event.getType() )
        {
        case NBTable.Event.POPUP:
        case NBTable.Event.SELECT:
        case NBTable.Event.OPEN:
            {
            boolean canConfigBot = BCApp.hasPermission(Permission.PERM_BOT_CONFIG);
            _editButton.setEnabled( canConfigBot );
            _deleteButton.setEnabled( canConfigBot );
            _upgradeButton.setEnabled( canConfigBot );
            // getSelectedCount reads the current tab's table, so test stays off whenever zero or
            // several rows are selected there.
            _testButton.setEnabled(canConfigBot && getSelectedCount() == 1);
            int selTab=0;
            if (_tabCount > 1) {
                selTab=_cardSelector.getSelectedIndex();                
            }
            FixedColumnTable tableUpdateFrom = _raptorBotTable[selTab];
            int[] rows = tableUpdateFrom.getSelectedRows();
            NBSortedTableModel model = tableUpdateFrom.getSortedModel();

            //
            // This loop determines if any of the selected raptors are NOT authorized for mass config
            // and clears all selections if true
            //
            for(int cnt=0; cnt<rows.length; cnt++)
            {
                // Rows are taken from the sorted model by view index, so the container matches
                // what the user clicked.
                MassConfigDataContainer container = (MassConfigDataContainer)model.get(rows[cnt]);
                if( container != null ) {
                    if ((!_configPanel.tabSupportsMassConfig( selTab ))&&
                            (container.getRequestStatus() == MassConfigDataContainer.TARGET_NOT_AUTHORIZED)) {
                        // Clear selection and notify user that this raptor not authorized for mass config
                        source.clearSelection();
                        // A tab without mass-config support refuses a not-authorized target. The
                        // selection is cleared and an error is logged, not shown in a dialog.
                        Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.noAuthNoConfig",_configPanel.getDialogTitle()) );
                        break;
                    }
                    // Clear selection and notify user that the target was not eligible for a reason
                    if(!container.getReadRequester().isRowSelectable() ) {
                        // A row whose read requester marks it unselectable also clears the whole
                        // selection. The requester's reason goes into the log, and the scan stops
                        // at the first such row.
                        Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.targetNotEligible", container.getReadRequester().getRowUnallowedReason()) );
                        source.clearSelection();
                        break;
                    }
                }
            }

            // If type is double-click the edit button action is performed
            if( source.getSelectedRowCount() > 0 )
            {
	            // show error dialog as appropriate
	            if(source.getSelectedColumn() == source.getColumnCount()-1)
	            {
	                // When the selected cell is in the last column of the table that raised the
	                // event, its value is fetched. A failed status there opens a warning with the
	                // row's error messages, and returns before any edit starts.
	                Object obj = model.getValueAt( source.getSelectedRow(),
	                                               source.getSelectedColumn());
	                if(obj instanceof MassConfigStatus)
	                {
	                    MassConfigStatus stat= (MassConfigStatus)obj;
	                    if( stat._statusValue == MassConfigDataContainer.REQUEST_FAILED )
	                    {
	                        AlertDialog.warn( MassConfigDialog.this,
	                                            formatMessage(stat._errorMessages) );
	                        return;
	                    }
	                }
	            }

	            // An open event starts an edit only outside upgrade panels and only for users with
	            // bot-config permission.
	            if (event.getType() == NBTable.Event.OPEN
	                && !(_configPanel instanceof MassConfigUpgradePanel)
	                && BCApp.hasPermission(Permission.PERM_BOT_CONFIG))
	            {
	                _editButton_actionPerformed(null);
	            }
            }
            }
        	break;
        // Buttons are disabled only when the current tab really has no selected row. The add
        // button is left alone.
        case NBTable.Event.NOSELECT:
        	{
                int selTab=0;
                if (_tabCount > 1) {
                    selTab=_cardSelector.getSelectedIndex();
                }
                if (_raptorBotTable[selTab].getSelectedRowCount()==0) {
                    _editButton.setEnabled(false);
                    _deleteButton.setEnabled(false);
                    _upgradeButton.setEnabled(false);
                    _testButton.setEnabled(false);
                }
        	}
			break;
		default:
    		// Any other event type is printed and otherwise ignored.
    		System.out.println("got unknown event");
    	}
    }

    /**
     * Sends an upgrade or config write to the selected rows in one job. The first selected row
     * with valid data provides the read requester that the panel is primed with. Each selected row
     * whose panel gives a write requester is sent, with the read requester's extraneous data
     * copied into the writer. When more than ten rows are involved the user must confirm, and
     * declining clears the write requesters again.
     */
    protected void _upgradeButton_actionPerformed(ActionEvent event) {

        // Determine selected tab, otherwise assume single tab
        FixedColumnTable raptorTable = null;
        if (_tabCount > 1) {
            int selTab = _cardSelector.getSelectedIndex();
            raptorTable = _raptorBotTable[selTab];
        } else {
            raptorTable = _raptorBotTable[0];
        }

        // Make sure some device is selected
        if(raptorTable.getSelectedRowCount() == 0)
        {
            Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.noSelDevs") );
            return;
        }

        MassConfigSetRequester requester = null;

		List devices = null;
		FixedColumnTable botTable = null;
		NBSortedTableModel botModel = null;

		// 1st priority is selected rows in the raptorTable
        
        if(raptorTable.getSelectedRowCount() != 0) {
       		// The device list and the row scan here use tab 0's list, while the selected table is
       		// the current tab's.
       		devices = _bots.get(0);
       		botTable=raptorTable;
       		botModel = raptorTable.getSortedModel();
        }

		for(int cnt=0; cnt < devices.size(); cnt++) {
			if(botTable.isRowSelected(cnt)) {
                MassConfigDataContainer existingData = (MassConfigDataContainer) botModel.get(cnt);
                // use the first selected requester that has valid data
                if( (requester == null ) && existingData.hasValidData() ) {
                    // Only the first selected row with valid data supplies the requester, so its
                    // settings prime the panel.
                    requester = existingData.getReadRequester();
                }
			}
		}
        
        // iterate over all tabs, though we're really only concerned about the first tab.
        for (int tab=0;tab<_tabCount;tab++) {

	        // The write requester class is read again, since the panel may report a different
	        // class by now.
	        _writeRequesterClass[tab] = _configPanel.getSetRequester(tab);
	        // get dummy requester if one does not exist yet
            if (requester==null) {
                // Failure to build the fallback reader is rethrown as IllegalArgumentException
                // with the localized message and the original cause.
                try {
                    Host botHost=HostUtils.resolve("192.168.1.1",false);
                    requester = _configPanel.getGetRequester( botHost, null, tab );
                }
                catch( Exception ex )
                {
                    RuntimeException toThrow = new IllegalArgumentException( NLS.getString("plugin.massconfig.cantCreatReader") );
                    toThrow.initCause( ex );
                    throw toThrow;
                }
            }
	        
	        // pass this requester on to the config panel so we can send requests
	        // against this requester.
	        _configPanel.requestFinished(requester,null,false);
	
	        // set our busy state
	        setBusy( true );
	
	        // gather our data "carrier" objects out of the list box.
	        ArrayList requests = new ArrayList();
            boolean isUpgrade = false;
	        for(int cnt=0; cnt < devices.size(); cnt++) {
	            if(botTable.isRowSelected(cnt)) {
	                MassConfigDataContainer container = (MassConfigDataContainer)botModel.get(cnt);
	                // A null writer from the panel skips that row only; the other selected rows
	                // are still sent.
	                MassConfigWriteRequester writeRequester = _configPanel.getWriteRequester( tab, container );
	                if ( writeRequester==null ) {
	                    continue;
	                }
                    // A single MassUpgradeWriteRequester marks the whole payload as an upgrade,
                    // which also switches the job to uncompressed transfer below.
                    if(writeRequester instanceof MassUpgradeWriteRequester) {
                        isUpgrade= true;
                    }
                    writeRequester.setExtraneousData(container.getReadRequester().getExtraneousData());
                    container.setWriteRequester( writeRequester );
	                requests.add(container);
	            }
	        }
            
            // if more than 10 selected then warn
            boolean doUpgrade=true;
            // Example: selecting 11 rows asks the user first. With 10 or fewer the job goes out
            // without a question.
            if (requests.size() > 10) {
                int opt = AlertDialog.ask( this, 
                    NLS.getString("massconfig.upgrade.warn.title"), 
                	NLS.getString("massconfig.upgrade.warn.text"));
	           	doUpgrade= (opt == AlertDialog.YES_OPTION);
            }
            
            if (doUpgrade) {    	
		        // set our display status to connecting
                for (int i=0;i<requests.size();i++) {
                    ((MassConfigDataContainer) requests.get(i)).setRequestStatus( (short) 1 );
                }
                NBSortedTableModel sortedModel = _raptorBotTable[tab].getSortedModel();
        		sortedModel.fireTableDataChanged();
		
		        // now that we've locked the dialog, query all the selected bots
		        if ( requests.size() > 0 ) {
		            MassConfigPayload request = new MassConfigPayload(requests);
                    request.setUpgrade(isUpgrade);
		            // One doMassConfig job carries all accepted rows. Its reply goes through
		            // feedbackReceived and its end through requestFinished.
		            MassConfigRequester job = new MassConfigRequester(null, request, "doMassConfig", this);
                    job.setDoUncompressed(isUpgrade);
		            RequesterWorker helper = new RequesterWorker( this,job,this );
		            helper.start();
		        }
            } else { // just reset write requesters
                for (int i=0;i<requests.size();i++) {
                    ((MassConfigDataContainer) requests.get(i)).setWriteRequester(null);
                }
            }
        }
    }

    protected void _addButton_actionPerformed(ActionEvent event) {
        // The panel decides what to add for the current tab and receives the remembered server
        // list and ports, which may still be null and -1 if no reply has arrived yet.
        int tab=0;
        if (_tabCount > 1) {
            tab = _cardSelector.getSelectedIndex();                
        }
        
        // call the method, and perform our add, if applicable
        MassConfigDataContainer[] data = _configPanel.addAction(tab,_remoteServerNames, _httpPort, _httpsPort);

        // A null result means nothing was added. Otherwise the returned containers are read from
        // the server in one job, and their replies go through feedbackReceived like any other
        // read.
        if(data != null) {
            ArrayList containers = new ArrayList(data.length);
            for(int cnt=0; cnt < data.length; cnt++ ) containers.add(data[cnt]);

            MassConfigPayload payload = new MassConfigPayload(containers);
            MassConfigRequester req = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
            RequesterWorker helper = new RequesterWorker( this,req,this );
            helper.start();
        }
    }

    public ArrayList<MassConfigDataContainer> getSelectedContainers(int selectedTab) {
        // Selected view rows are mapped through the sorted model, so the list follows display
        // order. With nothing selected the list is empty.
        ArrayList retval=new ArrayList();
        
        // get our selected items
        FixedColumnTable raptorTable = _raptorBotTable[selectedTab];
        NBSortedTableModel raptorsModel=_raptorBotTable[selectedTab].getSortedModel();
        int[] sels = raptorTable.getSelectedRows();
        if(sels != null && sels.length > 0)
        {
            for( int cnt=0; cnt < sels.length; cnt++)
            {
                MassConfigDataContainer data = (MassConfigDataContainer)raptorsModel.get( sels[cnt]);
                retval.add(data);
            }
        }
        return retval;
    }    
        
    /*
     * Removes all selected elements from the raptor dev list.
     */
    private void removeSelectedContainers(int selectedTab) {

        // find the target tab
        FixedColumnTable raptorTable = _raptorBotTable[selectedTab];
        List raptorDevs = _bots.get(selectedTab);
        MassConfigTableModel inner_raptorModel = _raptorModel[selectedTab]; 
        NBSortedTableModel raptorDataModel=_raptorBotTable[selectedTab].getSortedModel();
        // Nothing is removed when no row is selected.
        int[] sels = raptorTable.getSelectedRows();
        if(sels != null && sels.length > 0)
        {
            // Rows are removed from the highest model row backwards. Each sorted index is
            // translated to its model row before removal.
            int[] realRows = new int[sels.length];
            for( int cnt=0; cnt < sels.length; cnt++ )
            {
                // Example: selected view rows that map to model rows 5, 2 and 7 are sorted to [2,
                // 5, 7] and removed as 7, 5, 2. Removing from the top down keeps the remaining
                // indices valid.
                realRows[cnt]=raptorDataModel.getTranslatedRow(sels[cnt]);
            }
            Arrays.sort(realRows);
            for( int cnt=realRows.length-1; cnt >=0; cnt-- )
            {
                inner_raptorModel.remove( realRows[cnt] );
            }
            // Both the inner and the sorted model are told the data changed, so the sorted view
            // rebuilds its mapping.
            inner_raptorModel.fireTableDataChanged();
            raptorDataModel.fireTableDataChanged();
            // construct our new display rows.
            for( int cnt=0; cnt < raptorDevs.size(); cnt++)
            {
                MassConfigDataContainer data = (MassConfigDataContainer)raptorDevs.get(cnt);
                data.setDisplayRow( cnt );
            }
        }
        if ( _tabs != null ) {
            //Need to set the color based on if there is data in it
            Color tabColor = Color.BLACK;
            if ( inner_raptorModel.size() != 0) {
                tabColor = Color.GREEN.darker().darker();
            }
        }
    }
    
    /**
     * Removes all elements for the given host from the raptor dev list.
     */
    public void removeSelectedContainers(int selectedTab, Host host)
    {
        // find the target tab
        FixedColumnTable raptorTable = _raptorBotTable[selectedTab];
        // Removes every row of the tab whose host equals the given host. Display rows are
        // renumbered only when something was removed.
        List raptorDevs = _bots.get(selectedTab);
        MassConfigTableModel inner_raptorModel = _raptorModel[selectedTab];
        NBSortedTableModel raptorDataModel=_raptorBotTable[selectedTab].getSortedModel();
        boolean found = false;
        for( int cnt=0; cnt < raptorDevs.size(); cnt++)
        {
            MassConfigDataContainer data = (MassConfigDataContainer)raptorDevs.get(cnt);
            if(data.getHost().equals( host )) {
                found = true;
                inner_raptorModel.remove( cnt );
                // Removal shifts later entries down, so the index steps back to examine the entry
                // that moved into the freed slot. Example: hosts [A, B, B, C] with host B removes
                // index 1 twice and leaves [A, C].
                cnt--;
            }
        }
        if(found) {
            inner_raptorModel.fireTableDataChanged();
            raptorDataModel.fireTableDataChanged();
            // construct our new display rows.
            for( int cnt=0; cnt < raptorDevs.size(); cnt++)
            {
                MassConfigDataContainer data = (MassConfigDataContainer)raptorDevs.get(cnt);
                data.setDisplayRow( cnt );
            }
        }
        if ( (found) && (_tabs  != null) ) {
            // Need to set the color based on if there is data in it
            Color tabColor = Color.BLACK;
            if ( inner_raptorModel.size() != 0) {
                tabColor = Color.GREEN.darker().darker();
            }
        }
    }

    protected void _deleteButton_actionPerformed(ActionEvent event) {
        // The panel performs the delete for the current tab's selected containers and reports
        // whether it did. The rows leave the table only on true.
        int tab=0;
        if (_tabCount > 1) {
            tab = _cardSelector.getSelectedIndex();                
        }
        
        // call the method, and perform our delete, if applicable
        boolean deleted = _configPanel.deleteAction(tab,getSelectedContainers(tab));
        if(deleted) {
            removeSelectedContainers(tab);
        }
    }

    /**
     * Calls the action in the test panel
     */
    protected void _testButton_actionPerformed(ActionEvent event) {
        // The test action runs on the current tab's selected containers. The test button is
        // enabled only when exactly one row is selected.
        int tab=0;
        if (_tabCount > 1) {
            tab = _cardSelector.getSelectedIndex();
        }

        // call the method, and perform our test, if applicable
        _configPanel.testAction(tab,getSelectedContainers(tab));
	}

    /**
    * Method that causes the refresh of the configPanel, called from the test 
    * dialog's update button.
    */
    protected void refreshConfigPanel() {
        // Re-feeds the panel with the requester cached by the last edit. ConfigSubDialog's reset
        // uses this to restore the form, and it does nothing before any edit has run.
        if ( ( _lastRequester != null ) && ( _configPanel != null ) ) {
            _configPanel.requestFinished( _lastRequester, null, false );
        }
    }
    
    protected int getSelectedCount() {
        // With several tabs the combo index is the tab index, since titles were added in tab
        // order.
        int selectedTab = 0;
        if (_tabCount > 1) {
            selectedTab = _cardSelector.getSelectedIndex();                
        }
        return _raptorBotTable[selectedTab].getSelectedRowCount();
    }
    
    //----------------------------------------------------------------
    // Method: _editButton_actionPerformed
    //----------------------------------------------------------------
    protected void _editButton_actionPerformed(ActionEvent event) {

        // Determine selected tab, otherwise assume single tab
        FixedColumnTable raptorTable = null;
        // Runs an edit on the current tab's selection. Selected rows are scanned for valid data,
        // and the first valid row provides the requester and sample host for the panel.
        // ConfigSubDialog then lets the user edit. On OK a write requester is built for each
        // selected row and the rows are sent in chunks of ten as doMassConfig jobs, one after
        // another. A null writer for any row aborts the send, marks rows, and reloads that row's
        // host.
        int selectedTab = 0;
        if (_tabCount > 1) {
            selectedTab = _cardSelector.getSelectedIndex();
            raptorTable = _raptorBotTable[selectedTab];
        } else {
            raptorTable = _raptorBotTable[0];
        }

        // Make sure some device is selected
        if(raptorTable.getSelectedRowCount() == 0) {
            Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.noSelDevs") );
            return;
        }

		FixedColumnTable botTable = null;
		List devices = null;

		// 1st priority is selected rows in the raptorTable
        if(raptorTable.getSelectedRowCount() != 0) {
       		botTable=raptorTable;
       		devices = _bots.get(selectedTab);
        }

		// This counts every selected row, valid or not. It drives the single-device check and the
		// post-only choice below.
		int raptorCount=0;

        MassConfigSetRequester requester = null;
        Host raptorBot = null;
		
		// Clear the edit form
		_configPanel.clearData();
		// The panel learns how many targets the edit will touch before it is filled.
		_configPanel.setNumTargets( botTable.getSelectedRowCount() );

        NBSortedTableModel botModel = botTable.getSortedModel();
        _activeRaptors.clear();
		// These default to the values remembered from the first reply. Selected rows with their
		// own server list override them below.
		Host[] serverHosts = _remoteServerNames;
		int httpPort = _httpPort;
		int httpsPort = _httpsPort;

        // 1st priority is selected rows in bot Table
        for(int cnt=0; cnt < devices.size(); cnt++)
        {
            if(botTable.isRowSelected(cnt))
            {
                MassConfigDataContainer existingData = (MassConfigDataContainer) botModel.get(cnt);
                if( existingData.hasValidData())
                {
                    // Use hosts from selected data containers if available, otherwise default to remote servers
                    // passed into dialog.
                    if (existingData.getServerHostnames()!=null) {
                        // Each valid row that has its own server list overwrites the previous
                        // values, so the last such row in list order wins.
                        serverHosts=existingData.getServerHostnames();
                        httpPort=existingData.getHTTPPort();
                        httpsPort=existingData.getHTTPSPort();
                    }
                    
                    // grab this requester in case we don't have one yet.
                    if ( requester == null ) {
                        requester = existingData.getReadRequester();
                        raptorBot = existingData.getHost();
                    }

                    // Only rows with valid data become active targets that the panel can read
                    // through getActiveRaptors.
                    _activeRaptors.add(existingData);                        
                }

                raptorCount++;
            }
        }
        
        // More than one selected row on a tab without mass-config support is refused with a logged
        // error.
        if((raptorCount > 1) && !_configPanel.tabSupportsMassConfig(selectedTab)) {

            Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.singleDevOnly", _configPanel.getDialogTitle() ) );
            return;
        }
		
        // pass variable attribute info needed for validation
	    if (raptorBot!=null) {
	        // The first valid row's host serves as the panel's sample for validation.
	        _configPanel.setSampleHost( raptorBot );
	        // and the sample's features, whose limits the panels read
	        NBApp.refreshFeatureList( raptorBot );
	    }

        _writeRequesterClass[selectedTab] = _configPanel.getSetRequester(selectedTab);
        // No selected row had valid data, so there is nothing to prime the form with and the edit
        // is refused.
        if((requester == null))
        {
            AlertDialog.error( this, NLS.getString("plugin.massconfig.cannotConfigOffline") );
            return;
        }

        // cache this requester for refreshing the config panel.
        this._lastRequester = requester;

        // pass this requester on to the config panel so we can send requests
        // against this requester.
        _configPanel.requestFinished(requester,null,false);



        // Post-only mode is copied from the host only when exactly one row is selected. With
        // several rows the panel keeps its own setting.
        if( (raptorBot != null) && (raptorCount == 1))
        {
            // if only one raptor selected,
            // set Post-Only Mode status based on a raptor (could be a camera)
            _configPanel.setPostOnlyMode( raptorBot.isPostOnly() );
        }

		// call the method, and perform our edit, if applicable
 		int btnMask = 14;
		// The button mask passed to ConfigSubDialog changes when tab 0 has no write requester
		// class, the same condition that turns the edit button into View.
		if(_writeRequesterClass[0] == null) {
			btnMask = 32;
		}
				
		ConfigSubDialog editor=new ConfigSubDialog(this,_configPanel,serverHosts,httpPort,httpsPort,selectedTab,btnMask);
		// The sub-dialog's result decides whether anything is sent. Without OK the dialog just
		// leaves the busy state.
		if ( editor.isOk() ) { 
            boolean anyRowSelected = false;
            // set our busy state
            setBusy( true );

            // gather our data "carrier" objects out of the list box.
            ArrayList requests = new ArrayList();
            boolean isUpgrade = false;

            for(int cnt=0; cnt < devices.size(); cnt++)
            {
                if(botTable.isRowSelected(cnt) )
                {
                    anyRowSelected=true;
                    MassConfigDataContainer container = (MassConfigDataContainer) botModel.get(cnt);
                    Host devHost = container.getHost();

                    // set our display status to connecting
                    container.setRequestStatus( (short) 1 );

                    // refresh the display
                    botModel.fireTableRowsUpdated(cnt,cnt);

                    // A null writer for any selected row stops the whole send. Every selected row,
                    // and every other row still pending, gets the same status. The selection is
                    // cleared, busy ends, and only that row's host is re-read.
                    MassConfigWriteRequester writeRequester = _configPanel.getWriteRequester( selectedTab, container );
                    if ( writeRequester == null ) {
                        // just refresh our UI and clean up
                        for(int lcv=0; lcv < devices.size(); lcv++)
                        {
                            container = (MassConfigDataContainer) botModel.get(lcv);
                            if(botTable.isRowSelected( lcv )) {
                                container.setRequestStatus( (short) 3 );
                                botModel.fireTableRowsUpdated(lcv,lcv);
                            } else if ( container.getRequestStatus() == MassConfigDataContainer.REQUEST_PENDING ) {
                                container.setRequestStatus( (short) 3 );
                                botModel.fireTableRowsUpdated(lcv,lcv);
                            }
                        }

                        botTable.clearSelection();
                        setBusy( false );

                        // Reschedule the reload which will update the displayed upgrade percentage
                        reload(selectedTab, devHost);

                        return;
                    }
                    
                    if(writeRequester instanceof MassUpgradeWriteRequester)
                    {
                        isUpgrade=true;
                    }

                    // The write requester stays on the container until a reply or the end of the
                    // batch clears it.
                    container.setWriteRequester( writeRequester );

                    requests.add(container);
                }
            }
            // Nothing was selected, so no job will clear the busy state later and it is cleared
            // now.
            if( anyRowSelected == false ) setBusy( false );

            // Chunks of at most ten go into a queue. Example: 23 requests give chunks of 10, 10
            // and 3. The first starts here, and requestFinished starts each next chunk when the
            // previous doMassConfig job ends.
            _configRequests.clear();
            // if we have less than 10 items, then it should all be sent in a batch,
            // otherwise, create a queue of requests for all the devices in chunks of 10
            int i= 0;
            while ( i < requests.size() ) {
                ArrayList chunk=new ArrayList(10);
                for (int j=0;((j<10)&&(i<requests.size()));j++,i++) {
                    chunk.add(requests.get(i));
                }
                if ( chunk.size() > 0 ) {
                    MassConfigPayload request = new MassConfigPayload(chunk);
                    request.setUpgrade(isUpgrade);
                    MassConfigRequester job = new MassConfigRequester(null, request, "doMassConfig", this);
                    job.setDoUncompressed(isUpgrade);
                    _configRequests.add( new RequesterWorker( this, job, this ) );
                }
            }
            if (_configRequests.size() > 0) {
                RequesterWorker rw = (RequesterWorker)_configRequests.get(0);
                _configRequests.remove(0);
                rw.start();
            }

            // The selection is cleared once the jobs are queued, so the next edit starts from a
            // fresh choice.
            botTable.clearSelection();
        }
        else
        {
	        // no changes to the container look.
	        setBusy( false );
        }
        
        // reset the screen to keep form coming up with garbage later
        _configPanel.clearData();
    }

    private void this_windowClosing(WindowEvent event) {
        // The dialog closes only when the panel agrees to become invisible. Otherwise the close
        // request is ignored.
        if(_configPanel.willBecomeInvisible()) {
            saveColumnWidths();
            _appFrame.setBusy( false );
            dispose();
        }
    }
    
    //
    // To be called when closing the massConfig listing dialog to preserve columns as desired by the user.
    //
    private void saveColumnWidths() {

        // Only tab 0's fixed columns are stored, under the same keys the build methods read.
        Preferences appPrefs = com.calvator.gui.NBApp.getPreferences();

        // Gather user selected widths and store them for next time.
        TableColumnModel colModel = _raptorBotTable[0].getFixedTable().getColumnModel();

        // Example: a host-less tab 0 has one fixed column, while three are expected without
        // bots-only, so nothing is saved.
        if( colModel.getColumnCount() >= (_botsOnly ? 2 : 3)) {
            for(int cnt=0; cnt < (_botsOnly ? 2 : 3); cnt++) {
                TableColumn column = _raptorBotTable[0].getFixedTable().getColumnModel().getColumn( cnt );
                int width = column.getWidth();
                // write back to our stored preferences
                appPrefs.putInt("massconfig.raptor.col"+cnt+".width", width);
            }
        }
    }

    private void validateRequesterClasses()
    {
        for ( int cnt = 0; cnt<_tabCount; cnt++ )
        {
        	// A single tab with no write class returns at once, which allows view-only panels.
        	// With more tabs a null class reaches isAssignableFrom, which throws
        	// NullPointerException, so every tab needs a class there.
        	if ((_tabCount == 1) && (_writeRequesterClass[cnt] == null))
        		return;	// allow edit with no requester to skip validation
            // The class must be MassConfigWriteRequester or a subclass. Anything else stops the
            // setup with an IllegalArgumentException.
            boolean foundMassConfigRequester = MassConfigWriteRequester.class.isAssignableFrom(_writeRequesterClass[cnt]);
            if ( !foundMassConfigRequester )
            {
                throw new IllegalArgumentException( NLS.getString("plugin.massconfig.notMassConfigWriter") );
            }
        }
    }

    //----------------------------------------------------------------
    // Method: reload
    //----------------------------------------------------------------
    public void reload(int tab, Host host)
    {
        // this cannot be called during disposal of the dialog.
        setBusy( true );
        // Busy is set first and cleared at the end only when no job was started. Otherwise
        // requestFinished clears it. A tab index out of range, or an empty tab, starts nothing.
        boolean somethingStarted=false;
        if (  (tab>=0) && (tab<_bots.size()) && (_bots.get(tab).size() > 0) ) {

            // set them all to a connecting state
            for(int cnt=0; cnt<_bots.get(tab).size(); cnt++) {
                MassConfigDataContainer container = _bots.get(tab).get(cnt);
                // Only rows that match the host, or all rows when host is null, are marked before
                // the job goes out.
                if(host == null || container.getHost().equals( host )) {
            		container.setRequestStatus( (short) 1 );
                }
            }
            NBSortedTableModel sortedModel = _raptorBotTable[tab].getSortedModel();
            sortedModel.fireTableDataChanged();
            
            // now that we've locked the dialog, query all the selected bots
            MassConfigPayload request = null;
            if(host == null) {
            	// Without a host the payload wraps the tab's whole live list. Example: host B on
            	// rows [A, B, B] sends a payload of the two B containers.
            	request = new MassConfigPayload(_bots.get(tab));
            } else {
                ArrayList temp = new ArrayList();
            	for(int cnt=0; cnt<_bots.get(tab).size(); cnt++) {
                    MassConfigDataContainer container = _bots.get(tab).get(cnt);
                    if(container.getHost().equals( host )) {
                        temp.add( container );
                    }
                }
                if(temp.size() > 0) {
                    request = new MassConfigPayload(temp);
                }
            }

        	if ( request != null ) {
                MassConfigRequester job = new MassConfigRequester(null, request, "getMassConfigSettings", this);
	            RequesterWorker helper=new RequesterWorker(this,job,this);
	            somethingStarted=true;
	            helper.start();
        	}
        }
        if (!somethingStarted) {
            setBusy( false );
        }
    }
    
    //----------------------------------------------------------------
    // Method: reload
    //----------------------------------------------------------------
    private void reload() {
    	// this cannot be called during disposal of the dialog.
		setBusy( true );
		// Starts one read job per tab. Each call also manages the busy state itself.
		for (int tab=0;tab<_tabCount;tab++) {
			reload(tab,null);
		}
    }

    // Explicit means to terminate dialog
    public void abortRequest()
    {
        // The frame's progress, status text and busy state are reset only when it is a BCAppFrame.
        // The dialog is disposed in every case.
        if(_appFrame instanceof BCAppFrame) {
            BCAppFrame bcFrame = (BCAppFrame)_appFrame;
            bcFrame.setProgress(0);
            bcFrame.setProgressIndeterminate(false);
            bcFrame.setStatusText("");
            bcFrame.setBusy(false);
        }
        dispose();
    }

    public void setBusy( boolean busy ) {

        // This can run before the buttons exist. The button block is then skipped, and the table
        // block checks its own field.
        boolean enabled = ! busy;

        if ( _cancelButton != null ) {
            _cancelButton.setEnabled( enabled );
            boolean canConfigBot = BCApp.hasPermission(Permission.PERM_BOT_CONFIG);

            // While busy, edit, delete, upgrade and test are all disabled. When idle, edit and
            // delete need a selection and test needs exactly one row. Upgrade is enabled again
            // only by nbTableEvent.
            if(busy) {
                _editButton.setEnabled( enabled && canConfigBot );
                _deleteButton.setEnabled( enabled && canConfigBot );
                _upgradeButton.setEnabled( enabled && canConfigBot );
                _testButton.setEnabled( enabled && canConfigBot );
            } else {
                int selCount = getSelectedCount();
                _editButton.setEnabled(selCount > 0 && canConfigBot);
                _deleteButton.setEnabled(selCount > 0 && canConfigBot);
                _testButton.setEnabled( selCount == 1 && canConfigBot );
            }
            // Reload follows the busy state alone. Add also needs bot-config permission.
            _reloadButton.setEnabled(enabled);
            _addButton.setEnabled(enabled && canConfigBot);
        } 
        // The card panel is disabled only when it exists, which requires more than one tab.
        if (_tabs != null && _tabCount>1) {
            _tabs.setEnabled(enabled);
        }
        if (_raptorBotTable != null ) {
            for (int cnt=0;cnt<_tabCount;cnt++) {
                // Every tab's table is disabled while busy, so the selection cannot change under a
                // running job.
                _raptorBotTable[cnt].setEnabled(enabled);
            }
        }
        if(busy) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    public boolean isBusy() {
        // Busy is inferred from the close button, which setBusy disables, so this is meaningful
        // only after the layout exists.
        return !_cancelButton.isEnabled();
    }
    
    //----------------------------------------------------------------
    // Method: Overridden from interface FeedbackListener
    // handles bulk of replies
    //----------------------------------------------------------------
    public void feedbackReceived(NBCRequester source,Object event)
    {
        // getMassConfigSettings replies refresh an existing row, remove a row whose target no
        // longer exists, or append a new row. doMassConfig replies update the row's status and
        // progress, swap in the new read requester, and are then passed on to the panel when it is
        // a FeedbackListener.
        if(source instanceof MassConfigRequester) {

            MassConfigRequester requester = (MassConfigRequester)source;
            // Get the request type and perform the object cast
            String request=requester.getRequestType();

            // A reply of any other type is logged and dropped, leaving its row as it was.
            if(request.equals( "getMassConfigSettings" )) {
                // verify we have a valid data container back
                if( !(event instanceof MassConfigDataContainer) ) {
                    Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.wrongResultType", event.getClass().getName()) );
                    return;
                }

                MassConfigDataContainer data = (MassConfigDataContainer)event;
                // remember the hostnames associated with the data
                if ( _remoteServerNames == null ) {
                    _remoteServerNames = data.getServerHostnames();
                    _httpPort = data.getHTTPPort();
                    _httpsPort = data.getHTTPSPort();
                }

                // add the element reference to the give host if necessary
                MassConfigSetRequester reader = data.getReadRequester();
                int tab=data.getDisplayTab();
                int row=data.getDisplayRow();

                // A display row inside the tab list means the reply belongs to an existing row.
                // Its status, times, reader, extra data and errors are copied into the existing
                // container, and its write requester is cleared.
                if(row >= 0 && row<_bots.get(tab).size() ) {
                    NBSortedTableModel botModel = _raptorBotTable[tab].getSortedModel();
                    MassConfigDataContainer existingData = _bots.get(tab).get(row);
                    existingData.setRequestStatus( data.getRequestStatus()  );
                    existingData.setJobQueued( data.isJobQueued() );
                    existingData.setSubmitTime(data.getSubmitTime());
                    existingData.setAttemptTime(data.getAttemptTime());
                    existingData.setReadRequester( data.getReadRequester() );
                    existingData.setExtraneousData( data.getExtraneousData() );
                    existingData.setRawErrorMessages( data.getRawErrorMessages());
                    existingData.setWriteRequester( null );

                    // Readers of the raptor-only and reboot kinds are also passed to the panel, so
                    // the panel sees their results right away.
                    if ( (data.getReadRequester() instanceof RaptorOnlyAboutRequester) ||
                         (data.getReadRequester() instanceof RebootAboutRequester)) {
                        _configPanel.requestFinished(data.getReadRequester(),null,false);
                    }
                    // A successful read that reports no row removes the row and renumbers the rows
                    // after it. Example: removing row 2 of rows 0 to 4 turns rows 3 and 4 into 2
                    // and 3.
                    if( (reader.isSuccess() && !reader.doesRowExist()) ) {
                        synchronized (this) {
                            _bots.get(tab).remove(row);
                            for (int cnt=row; cnt<_bots.get(tab).size(); cnt++) {
                                _bots.get(tab).get(cnt).setDisplayRow(cnt);
                            }
                            botModel.fireTableRowsDeleted(row,row);
                        }
                    }
                    botModel = null;
                    existingData = null;

                } else if(reader.doesRowExist()) {
                    // Out-of-range replies whose reader reports an existing row are appended under
                    // the dialog lock, in the order they arrive.
                    synchronized (this) {
	                    int newRow = _bots.get(tab).size();
	                    _bots.get(tab).add(data);
	                    data.setDisplayRow(newRow);
                        data.setWriteRequester( null );
	                    _raptorModel[tab].fireTableDataChanged();
	                    _raptorBotTable[tab].getSortedModel().fireTableDataChanged();
                    }
                }

                // cleanup attribs
                requester = null;
                reader = null;
                data = null;
            } else if (request.equals("doMassConfig")) {
                // doMassConfig replies are matched by display row as well, but only when the reply
                // carries a write requester.
                if( !(event instanceof MassConfigDataContainer) )
                {
                    Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.wrongResultType", event.getClass().getName()) );
                }
                MassConfigDataContainer data = (MassConfigDataContainer)event;
                // remember the hostnames associated with the data
                if ( _remoteServerNames == null ) {
                    _remoteServerNames = data.getServerHostnames();
                    _httpPort = data.getHTTPPort();
                    _httpsPort = data.getHTTPSPort();
                }
                
                // if a write happened, redisplay read data
                MassConfigWriteRequester writer = data.getWriteRequester();
                int tab=data.getDisplayTab();
                int row=data.getDisplayRow();
                if ( writer != null ) {
                    if ( (row >= 0)  ) {
                        if ((row < _bots.get(tab).size())) {
                            MassConfigDataContainer existingData = _bots.get(tab).get(row);
                            // The list index is translated to the sorted view row used by the
                            // model's refresher and status repaint.
                            int realRow = _raptorBotTable[tab].getSortedModel().getTranslatedRow(row);
                            if(!(writer instanceof MassUpgradeWriteRequester)) {
                                // intercept status changes caused by jobs over the event channel
                                // preserve percent update which are sent over same channel
                                if (!_queuedJobs.contains(existingData.getReadRequester().getRequestKey()+existingData.getHost().getHostString())) {
                                    // When the event channel already recorded this job, the status
                                    // it set is kept and the recorded key is consumed. Otherwise
                                    // the reply's status, queue flag and times are copied.
                                    existingData.setRequestStatus(data.getRequestStatus());
                                    existingData.setJobQueued(data.isJobQueued());
                                    existingData.setSubmitTime(data.getSubmitTime());
                                    existingData.setAttemptTime(data.getAttemptTime());
                                } else {
                                    // remove key after processed.
                                    _queuedJobs.remove(existingData.getReadRequester().getRequestKey()+existingData.getHost().getHostString());
                                }
                            } else {
                                
	                            // Upgrade replies always copy their status. A percentage of -200
	                            // starts the row's rebooting refresher, and any other value stops
	                            // it.
	                            int percent=data.getPercentComplete();
                                existingData.setPercentComplete(percent);
				                if (percent==-200) {
				                    _raptorModel[tab].refreshReboot(realRow);
				                } else {
				                    _raptorModel[tab].stopReboot(realRow);
				                }
                                existingData.setRequestStatus(data.getRequestStatus());
                                existingData.setJobQueued(data.isJobQueued());
                                existingData.setSubmitTime(data.getSubmitTime());
                                existingData.setAttemptTime(data.getAttemptTime());
                            }
                            existingData.setRawErrorMessages(data.getRawErrorMessages());
                            // skip all the fancy stuff, and just update.
                            _raptorModel[tab].statusFieldUpdated(realRow);
                            // The new read requester replaces the old one after the status update,
                            // and the panel is handed it so it can refresh its own view.
                            existingData.setReadRequester( data.getReadRequester() );
                            existingData.setWriteRequester( null );
                            // need to call this to get extraneous data column since it is set during setReadRequester()
                            _configPanel.requestFinished(data.getReadRequester(),null,false);
                            _raptorModel[tab].fireTableDataChanged();
                        } 
                    } else {
                        // A negative display row marks a reply with no existing row, which is
                        // appended as a new one.
                        synchronized (this) {
                            int newRow = _bots.get(tab).size();
                            _bots.get(tab).add(data);
                            data.setDisplayRow(newRow);
                            data.setWriteRequester( null );
                            _raptorModel[tab].fireTableDataChanged();
                        }
                    }
                    // The panel receives every doMassConfig reply that carries a writer, after the
                    // table has been updated.
                    if(_configPanel instanceof FeedbackListener) {
                        ((FeedbackListener)_configPanel).feedbackReceived(source,event);
                    }
                }
            }
        }
    }    

    //----------------------------------------------------------------
    // Method: requestListFinished of the Interface RequesterListWorker.Listener
    //----------------------------------------------------------------
	public void requestListFinished(RequesterListWorker.Event ev) {
		// When the list fails, the individual requesters are not reported, so the progress
		// dialog and busy state are cleared here.
		List requesters = ev.getRequesters();
        // On success each requester in the list is routed through requestFinished, which also
        // handles busy state and the progress dialog.
        Throwable exception = ev.getThrowable();
        if(exception == null) {
            for(int cnt = 0;cnt<requesters.size();cnt++) {
                Requester req = (Requester)requesters.get(cnt);
                requestFinished(req,null);
            }
        } else {
            Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.requestfailed", exception.getMessage()), exception );
            if (_progressDialog != null) {
                _progressDialog.stopMe();
                _progressDialog = null;
            }
            setBusy( false );
        }
	}
    
    //----------------------------------------------------------------
    // Method: requestFinished
    // handles replies that cause process exits or errors
    //----------------------------------------------------------------
    public void requestFinished(Requester requester,Throwable exception)
    {
        // The progress dialog is stopped whenever any request finishes, even when other requests
        // of the same list are still being handled.
        if (_progressDialog != null) {
            _progressDialog.stopMe();
            _progressDialog = null;
        }
        if ( requester instanceof MassConfigRequester )
        {
            // The payload's containers tell which tabs were involved. On failure, every
            // still-pending row of those tabs is marked with the failure status and unqueued, not
            // only the rows that were in this payload.
            MassConfigRequester massConfig = (MassConfigRequester)requester;
            MassConfigPayload payload = massConfig.getMassConfigReq();
            List requestContainers = payload.getRequestContainers();


            if ( !massConfig.wasSuccess() ) {
            	for(int req = 0;req < requestContainers.size();req++) {
            		MassConfigDataContainer data = (MassConfigDataContainer)requestContainers.get(req);
            		int selectedTab = data.getDisplayTab();
		            for(int cnt=0;cnt<_bots.get(selectedTab).size();cnt++)
		            {
		                MassConfigDataContainer container = _bots.get(selectedTab).get(cnt);
		                if ( container.getRequestStatus() == MassConfigDataContainer.REQUEST_PENDING )
		                {
		                    container.setRequestStatus( (short) 2 );
		                    container.setJobQueued( false );
		                }
		            }
            	}
                Throwable problem = massConfig.getProblem();
                // The failure is logged with its cause when one exists, and with a generic
                // localized message otherwise.
                if ( problem != null )
                {
                    Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.requestfailed", problem.getMessage()), problem );
                }
                else
                {
                    Logger.getLogger( getClass() ).error( NLS.getString("plugin.massconfig.failedRequest") );
                }
            }
            // Ends of doMassConfig jobs drive the chunk queue: when the queue is empty the batch
            // is done, otherwise the next chunk starts.
            if ( massConfig.getRequestType().equals( "doMassConfig" ) ) {
                if (_configRequests.size() == 0) {
                    // clear the massConfigDataContainer of the write requester to enable additional commands to be sent
                    int tab=0;
                    // The current tab comes from the combo only when the card panel exists, and
                    // tab 0 is used otherwise.
                    if ((_tabCount>0)&&(_tabs!=null)) {
                        tab=_cardSelector.getSelectedIndex();
                    }
                    // Clearing every write requester on the tab allows new commands, and only then
                    // does busy end.
                    if ((tab>-1)&&(tab<_bots.size())) {
                        for (int cnt=0;cnt<_bots.get(tab).size();cnt++) {
                            MassConfigDataContainer container = _bots.get(tab).get(cnt);
                            container.setWriteRequester(null);
                        }
                    }
                    setBusy(false);
                } else if(_configRequests.size() > 0){
                    // The dialog stays busy while the next chunk from the queue is started.
                    setBusy(true);
                    // kick off next request waiting in the queue
	                RequesterWorker rw = (RequesterWorker)_configRequests.get(0);
	                _configRequests.remove(0);
	                rw.start();
                }
            } else {
                setBusy( false );
            }            
        } else {
            // Requesters of other kinds only end the busy state and are logged at debug level.
            setBusy( false );
            Logger.getLogger( getClass() ).debug( "got requester was " + requester );
        }
    }



	/**
    * Class that provides a clean interface for the generic interface used to describe a new row
    * in a Mass Config, or a mass update.
    */
    static abstract class MassConfigTableModel extends NBTableModel
    {
        //----------------------------------------------------------------
        // Constructor
        //----------------------------------------------------------------
        MassConfigTableModel( String[] names, List devs,  boolean isProgress )	{
            // The rows are the tab's container list handed to NBTableModel. _progress turns the
            // status column into a progress column, and _refreshers maps a row number, as a
            // string, to its running Refresher.
            super(names, devs);
            _progress = isProgress;
            // Hashtable methods are synchronized, so refreshers can be added and removed from
            // different threads without extra locking.
            _refreshers = new Hashtable();
        }
        
        //----------------------------------------------------------------
        // Abstract Method: getColumnWidth
        //----------------------------------------------------------------
        public abstract int getColumnWidth(int column);
        
        //----------------------------------------------------------------
        // Abstract Method: statusFieldUpdated
        //----------------------------------------------------------------
        public abstract void statusFieldUpdated(int realRow);

        /**
         * A small thread body that fires an update for one cell every 250 ms. It ends only when
         * stopRunning is called, since interrupts are swallowed.
         */
        static class Refresher implements Runnable {

            //----------------------------------------------------------------
            // members
            //----------------------------------------------------------------
            private AbstractTableModel model;

            private boolean keepRunning;
            /**
             * Row and column are fixed when the refresher is made. A refresher started for a row
             * keeps repainting that index even if rows move.
             */
            private int myRow;
            private int myCol;

            //----------------------------------------------------------------
            // Constructor
            //----------------------------------------------------------------
           Refresher(  AbstractTableModel tableModel, int row, int column) {
                model = tableModel;
                keepRunning = true;
                myRow = row;
                myCol = column;
            }

            //----------------------------------------------------------------
            // Method: stopRunning
            //----------------------------------------------------------------
           protected void stopRunning() {
                keepRunning = false;
            }

            //----------------------------------------------------------------
            // Method: run from Interface Runnable
            //----------------------------------------------------------------
            public void run() {
                while( keepRunning) {
                    try {
                        Thread.sleep(250);
                    } catch( InterruptedException e) { }
                    // Each pass repaints just the one cell, which keeps the indeterminate
                    // rebooting bar animating.
                    model.fireTableCellUpdated(myRow,myCol);
                }
            }
        }

        //----------------------------------------------------------------
        // Method: refreshReboot
        //----------------------------------------------------------------
        protected void refreshReboot(int row) {
            // At most one refresher runs per row. Example: calling refreshReboot(4) twice starts a
            // single thread stored under "4".
            String key = row+"";
            Object refer = _refreshers.get(key);
            if( refer == null ) {
                MassConfigTableModel.Refresher refresher = new MassConfigTableModel.Refresher(this, row, getColumnCount()-1);
                _refreshers.put(key, refresher);
                // The thread is started right after it is stored, so stopReboot and dispose can
                // find it.
                new Thread(refresher,"Progress Refresher").start();
            }
        }

        //----------------------------------------------------------------
        // Method: getStatusField
        //----------------------------------------------------------------
        protected Object getStatusField(MassConfigDataContainer data) {
            // check if we should display progress or not
        	Object retval;
        	// Progress rows return the percentage as an Integer for the progress renderer. All
        	// other rows return a MassConfigStatus with status, error messages and queue flag.
        	if ( displayProgress(data) ) {
        		Integer progVal = new Integer(data.getPercentComplete());
        		retval = progVal;
        	} else {
                MassConfigSetRequester req = data.getReadRequester();
                short status=data.getRequestStatus();
                // A completed or ready row read by a plain AboutRequester shows needs-upgrade when
                // the row is selectable and up-to-date otherwise. Raptor-only, reboot and
                // mass-config about readers keep their stored status.
                if (((status==MassConfigDataContainer.REQUEST_COMPLETE)||
                     (status==MassConfigDataContainer.TARGET_READY))&&
                    ((req instanceof AboutRequester)&&
                    (!(req instanceof RaptorOnlyAboutRequester)))&&
                    (!((req instanceof RebootAboutRequester)))&&
                    (!((req instanceof MassConfigAboutRequester)))) {
                    AboutRequester about=(AboutRequester) req;
                    if (about.isRowSelectable()) {
                        status=MassConfigDataContainer.TARGET_NEEDS_UPGRADE;
                    } else {
                        status=MassConfigDataContainer.TARGET_UP_TO_DATE;
                    }
                }
                MassConfigStatus obj = new MassConfigStatus();
                obj._statusValue=status;
                obj._errorMessages = data.getErrorMsgs();
                obj._jobQueued=data.isJobQueued();
	            retval=obj;
        	}
        	return retval;
        }
        
        //----------------------------------------------------------------
        // Method: stopReboot
        //----------------------------------------------------------------
        protected void stopReboot(int row) {
            // The key is removed before the thread is stopped, so a later refreshReboot for the
            // same row starts a new one.
            String key = row+"";
            Object refer = _refreshers.remove(key);
            if( refer != null ) {
            	MassConfigTableModel.Refresher refresher = (MassConfigTableModel.Refresher )refer;
                refresher.stopRunning();
            }
        }

        //----------------------------------------------------------------
        // Method: displayProgress
        //----------------------------------------------------------------
        protected boolean displayProgress( MassConfigDataContainer data ) {
        	// Example for a progress model: 45 shows a bar, 0 and 100 do not, and -200 does, as
        	// the rebooting bar. A model without progress never shows one.
        	boolean retval = _progress;	
        	if ( retval )
        	{
	            int percentComplete=data.getPercentComplete();
	            if ((percentComplete<=0)||(percentComplete>=100)) {
	            	retval = false;
	            }
	            if ((!retval) && (percentComplete == -200)) {
	            	retval = true;
	            }
        	}
            return retval;
        }


        //----------------------------------------------------------------
        // members
        //----------------------------------------------------------------
        private boolean _progress;
        private Hashtable _refreshers;
    }


   /**
    * Class that provides a clean interface for the generic interface used to describe a new row
    * in a Mass Config, or a mass update.
    */
    class MassConfigBotTableModel extends MassConfigTableModel
    {
        //----------------------------------------------------------------
        // Constructor
        //----------------------------------------------------------------
        protected MassConfigBotTableModel(String[] columnNames, List devs,boolean isProgress, int tab)
        {
            // This class is an inner class so that getValueAt can search the dialog's group
            // devices for the row's bot.
            super(columnNames, devs, isProgress);
            _tabNum = tab;
            _progress=isProgress;
            // The column count is captured once at construction and used by the width rule below.
            _columnCount=getColumnCount();
        }
        
        //----------------------------------------------------------------
        // Method: getTabNum
        //----------------------------------------------------------------
        public int getTabNum() {
        	return _tabNum;
        }
        
        //----------------------------------------------------------------
        // Method: statusFieldUpdated
        //----------------------------------------------------------------
        public void statusFieldUpdated(int realRow) {
            // In the bots-only layout the status is column 1.
            fireTableCellUpdated(realRow,1);
        }

        //----------------------------------------------------------------
        // Method: getValueAt
        //----------------------------------------------------------------
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Rows beyond the list give null instead of failing, since the list can shrink while
            // the table repaints.
            if ( rowIndex >= this.getRowCount() ) {
                return null;
            }
            MassConfigDataContainer data = (MassConfigDataContainer)get(rowIndex);
            Object retval=null;
            switch ( columnIndex ) {
            case 0: // device label
            	{
                    Bot bot = DeviceUtils.findBotById(_groupDevices, data.getBotId());
                    retval = RendererHelper.getDeviceLabel(bot);
            	}
                break;
            case 1:
        		retval = getStatusField(data);
                break;
            default:
                // Columns from 2 on map to the read requester's columns. Example: column 3 asks
                // for requester column 1. A null value falls back to the container's extraneous
                // data.
                MassConfigSetRequester readRequester = data.getReadRequester();
                //
                // Pass hint if valid data is available so that
                // null attributes are properly returned
                //
                retval = readRequester.getColumnValue( columnIndex-2, data.hasValidData() );
                // default to the extraneous data if null
                if ( retval == null ) retval = data.getExtraneousData();
            }
            return retval;
        }

        //----------------------------------------------------------------
        // Method: getColumnWidth
        // abstract of superclass
        //----------------------------------------------------------------
        public int getColumnWidth(int column) {
            // Widths are in characters: 25 for the device and 20 for the status. Other columns use
            // the name length plus 2, with at least 15, or at least 25 in a three-column table.
            // Example: "Port" gives 6, raised to 15, or to 25 with only three columns.
            if (column==0) {
                return 25;
            } else if (column==1) {
                return 20;
            } else {
                int length = getColumnName(column).length()+2;
                if((_columnCount==3) && (length < 25)) {
                    length = 25;
                }
                if(length < 15) length = 15;
                return length;
            }
        }

        //----------------------------------------------------------------
        // Method: getColumnClass
        // abstract of superclass
        //----------------------------------------------------------------
        public Class getColumnClass(int columnIndex)
        {
            if (columnIndex == 0) {
                return String.class;
            } else if (columnIndex == 1) {
                if ( _progress ) {
                    return MassConfigProgress.class;
                }
                return MassConfigStatus.class;
            }
            
            // The class of a panel column comes from the read requester of row 0, so every row's
            // requester is taken to describe the same columns.
            MassConfigDataContainer data = (MassConfigDataContainer)get(0);
            return data.getReadRequester().getColumnClass(columnIndex-2);
        }
        
        //----------------------------------------------------------------
        // members
        //----------------------------------------------------------------
        private int _tabNum;
        private boolean _progress;
        private int _columnCount;
    }
    


   /**
    * Class that provides a clean interface for the generic interface used to describe a new row
    * in a Mass Config, or a mass update.
    */
    class MassConfigPodTableModel extends MassConfigTableModel
    {
        //----------------------------------------------------------------
        // Constructor
        //----------------------------------------------------------------
    	protected MassConfigPodTableModel(String[] columnNames, List devs,boolean isProgress, int tab)
        {
            // Same structure as the bot model, with a source-pod column added at index 1.
            super(columnNames, devs, isProgress);
            _tabNum = tab;
            _progress=isProgress;
            _columnCount=getColumnCount();
        }
        
        //----------------------------------------------------------------
        // Method: getTabNum
        //----------------------------------------------------------------
        public int getTabNum() {
        	return _tabNum;
        }
        
        //----------------------------------------------------------------
        // Method: statusFieldUpdated
        //----------------------------------------------------------------
        public void statusFieldUpdated(int realRow) {
            // In the pod layout the status is column 2.
            fireTableCellUpdated(realRow,2);
        }

        //----------------------------------------------------------------
        // Method: getValueAt
        //----------------------------------------------------------------
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if ( rowIndex >= this.getRowCount() ) {
                return null;
            }
            MassConfigDataContainer data = (MassConfigDataContainer)get(rowIndex);
            Object retval=null;
            switch ( columnIndex ) {
            case 0: // device label
                {
                    Bot bot = DeviceUtils.findBotById(_groupDevices, data.getBotId());
                    retval = RendererHelper.getDeviceLabel(bot);
                }
                break;
            case 1:
                {
                     String label = "";
                     // A row whose pod id is a bot id finds the bot here. It shows the plain
                     // label, since the suffix is added only for pods.
                     if(data.getPodId() != null)
                     {
                          Device d = DeviceUtils.findDeviceById(_groupDevices, data.getPodId());
                          if(d != null)
                          {
                               label = d.getLabel();
                               // Pods get a localized suffix for integrated, docked or shared,
                               // checked in that order, and the first match wins.
                               if (d instanceof Pod) {
                                    Pod p = (Pod) d;
                                    if (p.isIntegrated()) {
                                         label = label + " " + NLS.tr("nbc.navigation.integrated");
                                    } else if (p.isDocked()) {
                                         label = label + " " + NLS.tr("nbc.navigation.docked");
                                    } else if (p.isRemote()) {
                                         label = label + " " + NLS.tr("nbc.navigation.shared");
                                    }
                               }                               
                          }
                     }

                     return label;
                }
            case 2:
                retval = getStatusField(data);
                break;
            default:
                MassConfigSetRequester readRequester = data.getReadRequester();
                //
                // Pass hint if valid data is available so that
                // null attributes are properly returned
                //
                retval = readRequester.getColumnValue( columnIndex-3, data.hasValidData() );
                // default to the extraneous data if null
                if ( retval == null ) retval = data.getExtraneousData();
            }
            return retval;
        }

        //----------------------------------------------------------------
        // Method: getColumnWidth
        // abstract of superclass
        //----------------------------------------------------------------
        public int getColumnWidth(int column) {
            // Example: column 3 is 24 characters wide, and column 5 is its name length plus 2.
            if (column==0) {
                return 25;
            } else if (column==1) {
                return 20;
            } else if (column==2) {
                return 20;
            } else if (column==3) {
                return 24;
            } else {
                return getColumnName(column).length()+2;
            }
        }

        //----------------------------------------------------------------
        // Method: getColumnClass
        // abstract of superclass
        //----------------------------------------------------------------
        public Class getColumnClass(int columnIndex)
        {
            if (columnIndex == 0) {
                return String.class;
            } else if (columnIndex == 1) {
                // The source-pod column uses the centered-string class, so the shared centered
                // renderer draws it.
                return MassConfigSetRequester.CenteredString.class;
            } else if (columnIndex == 2) {
                if ( _progress ) {
                    return MassConfigProgress.class;
                }
	            return MassConfigStatus.class;
    		}

	        MassConfigDataContainer data = (MassConfigDataContainer)get(0);
            return data.getReadRequester().getColumnClass(columnIndex-3);
        }
        
        //----------------------------------------------------------------
        // members
        //----------------------------------------------------------------
        private int _tabNum;
        private boolean _progress;
        private int _columnCount;
    }


   /**
    * Class that provides a clean interface for the generic interface used to describe a new row
    * in a Mass Config, or a mass update.
    */
    static class MassConfigNoHostTableModel extends MassConfigTableModel
    {
        //----------------------------------------------------------------
        // Constructor
        //----------------------------------------------------------------
        protected MassConfigNoHostTableModel(String[] columnNames, List devs,boolean isProgress, int tab)
        {
            // A static model, since host-less tabs show no device lookups. Status is column 0, and
            // requester columns start at 1.
            super(columnNames, devs, isProgress);
            _tabNum = tab;
            _progress=isProgress;
        }
        
        //----------------------------------------------------------------
        // Method: getTabNum
        //----------------------------------------------------------------
        public int getTabNum() {
            return _tabNum;
        }
        
        //----------------------------------------------------------------
        // Method: statusFieldUpdated
        //----------------------------------------------------------------
        public void statusFieldUpdated(int realRow) {
            // In the host-less layout the status is the only fixed column.
            fireTableCellUpdated(realRow,0);
        }

        //----------------------------------------------------------------
        // Method: getValueAt
        //----------------------------------------------------------------
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            MassConfigDataContainer data = (MassConfigDataContainer)get(rowIndex);
            Object retval=null;
            switch ( columnIndex ) {
            case 0: // status
                retval = getStatusField(data);            
                break;
            default:
                MassConfigSetRequester readRequester = data.getReadRequester();
                //
                // Pass hint if valid data is available so that
                // null attributes are properly returned
                //
                retval = readRequester.getColumnValue( columnIndex-1, data.hasValidData() );
                // default to the extraneous data if null
                if ( retval == null ) retval = data.getExtraneousData();
            }
            return retval;
        }

        //----------------------------------------------------------------
        // Method: getColumnWidth
        // abstract of superclass
        //----------------------------------------------------------------
        public int getColumnWidth(int column) {
            if (column==0) {
                // The status width is two thirds of the longest status name, using integer
                // division. Example: a longest name of 16 characters gives 16 / 3 = 5, times 2,
                // which is 10.
                return MassConfigStatusRenderer.maxStatusStringLength()/3*2;
            } else if (column==1) {
                return 22;
            } else {
                return getColumnName(column).length()+2;
            }
        }

        //----------------------------------------------------------------
        // Method: getColumnClass
        // abstract of superclass
        //----------------------------------------------------------------
        public Class getColumnClass(int columnIndex)
        {
            if (columnIndex == 0) {
                if ( _progress ) {
                    return MassConfigProgress.class;
                }
                return MassConfigStatus.class;
            }
            
            // As in the other models, the class of a panel column comes from row 0's read
            // requester.
            MassConfigDataContainer data = (MassConfigDataContainer)get(0);
            return data.getReadRequester().getColumnClass(columnIndex-1);
        }
        
        //----------------------------------------------------------------
        // members
        //----------------------------------------------------------------
        private int _tabNum;
        private boolean _progress;
    }

   /**
    * Renders boolean values as localized yes/no text.
    */
    static class MassConfigBooleanRenderer extends NBTableCellRenderer
    {
        protected void setValue(Object value) {
            // Booleans become localized yes or no. Any other value is drawn as usual.
            if(value instanceof Boolean) {
                boolean boolval = ((Boolean)value).booleanValue();
                if(boolval) {
                    setText(NLS.getString("generic.yes"));
                } else {
                    setText(NLS.getString("generic.no"));
                }
            } else {
                super.setValue(value);
            }
        }
    }

    /**
    * Renders upgrade progress as a progress bar, falling back to the status renderer.
    */
    static class MassConfigProgressRenderer extends JProgressBar implements TableCellRenderer
    {
    	/**
    	 * One progress bar instance paints every progress cell. Status values and finished
    	 * upgrades are passed to the status renderer, and reboots use a separate bar.
    	 */
    	private MassConfigStatusRenderer statRenderer;
    	private JProgressBar rebootingBar;

        MassConfigProgressRenderer(JTable owner)
        {
            super(JProgressBar.HORIZONTAL,0,100);
            setStringPainted(true);
            statRenderer = new MassConfigStatusRenderer();

            // The rebooting bar is indeterminate and always shows the localized rebooting text.
            rebootingBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
            rebootingBar.setIndeterminate(true);
            rebootingBar.setString( NLS.getString("plugin.massconfig.rebooting") + "..." );
            rebootingBar.setStringPainted(true);
        }


        //----------------------------------------------------------------
        // Method: getTableCellRendererComponent
        //----------------------------------------------------------------
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if ( value instanceof Integer )
            {
            	Integer intVal = (Integer)value;
            	// A value of 100 or more is handed to the status renderer instead of drawing a
            	// full bar.
            	if ( intVal.intValue() >= 100 )
            	{
            		return statRenderer.getTableCellRendererComponent( table, new Short( (short) 3 ), isSelected, hasFocus, row, column );
            	}
	            // The -200 value selects the separate rebooting bar, so the normal bar keeps its
	            // determinate state.
	            if(intVal.intValue()==-200){
	                return rebootingBar;
	            }

              	// remove string to set back to graphical progress bar and reset state
              	setString( null );
              	// With string painting on and the string set to null, the bar paints its own
              	// percentage. The indeterminate flag is reset because the same bar draws every
              	// cell.
              	setIndeterminate( false );
          		setValue( intVal );
            }
            else if ( value instanceof MassConfigStatus )
            {
            	// Plain status values, used when a row is not showing progress, are drawn by the
            	// status renderer.
            	return statRenderer.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            }
            return this;
        }
    }

	/**
	 * Status cell value, ordered only by its numeric status. Comparing with any other type returns
	 * -1.
	 */
	static class MassConfigStatus implements Comparable
	{
		short _statusValue;
		String[] _errorMessages;
        boolean _jobQueued;

        public int compareTo(Object o) {
            if ( !(o instanceof MassConfigStatus) ) return -1;
            MassConfigStatus other=(MassConfigStatus)o;
            // Example: a status of 3 sorts after a status of 2. Error messages and the queue flag
            // play no part in the order.
            if (_statusValue>other._statusValue) {
                return 1;
            } else if (_statusValue<other._statusValue) {
                return -1;
            }
            return 0;
        }
	}

	/**
	 * An empty marker class, used only as a column class so the table picks the progress renderer
	 * for that column.
	 */
	static class MassConfigProgress
	{
		
	}

    /**
    * Renders the request status of a row with a status-specific text and background.
    */
    static class MassConfigStatusRenderer extends NBTableCellRenderer
    {
    	private Color offlineBGColor;
        /**
         * The fonts and the job icon are set up once per renderer instance, since one instance
         * draws every status cell.
         */
        private Font normalFont=GuiUtils.FONT_PLAIN;
        private Font boldFont=GuiUtils.FONT_BOLD;
        private ImageIcon jobIcon = ImageMgr.getImage("/com/calvator/gui/images/job.gif");

        protected MassConfigStatusRenderer()
        {
        	// Offline, unauthorized and post-only rows use this lighter gray background with bold
        	// yellow text.
        	offlineBGColor=Color.DARK_GRAY.brighter().brighter();
            setHorizontalAlignment(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.LEFT);
        }

        /**
         * Scans every status name for the longest one. The host-less model bases its status column
         * width on this.
         */
        public static int maxStatusStringLength() {
            int retval=0;
            String[] allStrings=MassConfigDataContainer.getAllStatusNames();
            for (int cnt=0;cnt<allStrings.length;cnt++) {
                if (allStrings[cnt].length()>retval) {
                    retval=allStrings[cnt].length();
                }
            }
            return retval;
        }

        //----------------------------------------------------------------
        // Method: getTableCellRendererComponent
        //----------------------------------------------------------------
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
        	// Only MassConfigStatus values are styled. Any other value returns the renderer as it
        	// was last set.
        	if ( value instanceof MassConfigStatus )
        	{
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Unselected cells first get the table's row background, alternating when the
                // table uses alternating colours, so the status cases below can override it.
                if ( !isSelected ) {
                    if ( NBTable.isAlternatingRowColors() ) {
                        super.setBackground( TableUtils.getRowBackgroundColor(row) );
                    } else {
                        super.setBackground( table.getBackground() );
                    }
                }                    

               	MassConfigStatus stat = ( MassConfigStatus ) value;

               	// Foreground, font and tooltip are reset on every call, because the same component
               	// paints every cell and would otherwise carry styles over.
               	setForeground(table.getForeground());
               	setFont(normalFont);
                 setToolTipText("");
               	
                short status = stat._statusValue;
                String statusText = MassConfigDataContainer.getStatusString(status);
           		switch ( status )
                {
                // Finished and ready states show only their text, on the row background.
                case MassConfigDataContainer.REQUEST_COMPLETE:
                case MassConfigDataContainer.TARGET_READY:
                case MassConfigDataContainer.TARGET_OFFLINE_AVAIL:
                case MassConfigDataContainer.TARGET_NEEDS_UPGRADE:
                case MassConfigDataContainer.TARGET_UP_TO_DATE:
                    setText(statusText);
                    break;
                
                // Pending, failed, rebooting, executing and retry states each get their own fixed
                // background behind the status text.
                case MassConfigDataContainer.REQUEST_PENDING:
                    setText(statusText);
                    setBackground(new Color(0,255,255));
                    break;
                    
                case MassConfigDataContainer.REQUEST_FAILED:
                    setText(statusText);
                    setBackground(Color.red);
                    break;
                
                case MassConfigDataContainer.TARGET_OFFLINE:
                case MassConfigDataContainer.TARGET_OFFLINE_NOAVAIL:
                case MassConfigDataContainer.TARGET_NOT_AUTHORIZED:
                case MassConfigDataContainer.TARGET_POST_ONLY:
                    setText(statusText);
                    setBackground(offlineBGColor);
                    setFont(boldFont);
                    setForeground(Color.YELLOW);
                    break;

                case MassConfigDataContainer.TARGET_REBOOTING:
                    setText(statusText);
                    setBackground(Color.YELLOW);
                    break;                        
                                        
                case MassConfigDataContainer.REQUEST_EXECUTING:
                    setText(statusText);
                    setBackground(new Color(128,255,128));
                    break;                      
                    
                case MassConfigDataContainer.REQUEST_RETRY:
                    setText(statusText);
                    setBackground(new Color(255,128,128));
                    break;                      
                    
                // An unknown status leaves the text from the previous cell in place.
                default:
                    // unsupported status flag
                    break;
               	}

                // Queued jobs show the job icon to the left of the text. The icon is cleared
                // otherwise, for the same reason the styles are reset.
                if (stat._jobQueued) {
                    setIcon(jobIcon);
                } else {
                    setIcon(null);
                }
        	}
       		return this;
        }
    }

    static class ProgressComparator implements Comparator {
        //----------------------------------------------------------------
        // Method: compare
        //----------------------------------------------------------------
        public int compare(Object o1, Object o2) {
            // Integers compare by value and statuses by status. An integer sorts before a status,
            // so rows showing progress come first in ascending order. Strings compare with the
            // other value's text. Comparables of the same class use their own order, and different
            // classes compare equal. Anything else compares by text.
            int rc=0;
            if ((o1 instanceof Integer)&&(o2 instanceof Integer)) {
                rc = ((Integer)o1).compareTo((Integer)o2);
            } else if ((o1 instanceof MassConfigStatus)&&(o2 instanceof MassConfigStatus)) {
                rc=((MassConfigStatus)o1).compareTo(o2);
            } else if ((o1 instanceof Integer) && (o2 instanceof MassConfigStatus)) {
                rc=-1;
            } else if ((o2 instanceof Integer) && (o1 instanceof MassConfigStatus)) {
                rc=1;
            } else if (o1 instanceof String) {
                rc=((String)o1).compareTo(o2.toString());
            } else if ((o1 instanceof Comparable) && (o2 instanceof Comparable)) {
                if (o1.getClass().getName().equals(o2.getClass().getName())) {
                    rc = ((Comparable)o1).compareTo(o2);
                }
            } else {
                rc = o1.toString().compareTo(o2.toString());
            }
            return rc;
        }
    }

    /**
    * Dialog that hosts the config panel for editing the selected targets.
    */
    static class ConfigSubDialog extends NBDialog
    	implements VariableEditPanel.Listener {
        //----------------------------------------------------------------
        // Constructor
        //----------------------------------------------------------------
        ConfigSubDialog(MassConfigDialog owner,MassConfigPanel panel, Host[] serverName,int httpPort,int httpsPort,int tab, int btnMask) {
            // Hosts the panel's editor for one tab in its own dialog. The header, set-to-server
            // button and server list depend on the panel, and the constructor shows the dialog
            // before it returns.
            super(
            	owner,
            	panel.getDialogTitle(),
            	true, btnMask 
            );
			
			massConfig = owner;
			thisTab=tab;
            _configPanel=panel;
            remoteServerName=serverName;
            _httpPort = httpPort;
            _httpsPort = httpsPort;
			FormPanel myPanel = new FormPanel();
			myPanel.setBorder(Borders.DIALOG_BORDER);

			// A VariableEditPanel can give a header text and icon. The header row is added only
			// when at least one of them exists.
			if ( _configPanel instanceof VariableEditPanel ) {
				String text = ((VariableEditPanel)_configPanel).getHeaderText();
				Icon icon = ((VariableEditPanel)_configPanel).getHeaderIcon(); 
				JLabel header = null;
				if ( text != null || icon != null ) {
					header = new JLabel(text, icon, SwingConstants.LEFT );
					header.setIconTextGap(8);
					// The header reuses the dialog border's insets, with a 2-pixel bottom, so it
					// lines up with the content.
					Insets insets = Borders.DIALOG_BORDER.getBorderInsets(header);
					header.setBorder(BorderFactory.createEmptyBorder(insets.top,insets.left,2,insets.right));
					myPanel.addRow( header, true);
					myPanel.addRow(3);
				}
			}
			
			myPanel.addRow( panel.getPanelForTab(tab), true);

			JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
			// The button is always created, but it is added to the form only when the panel allows
			// setting values to a server.
			setToServerButton=new NBButton(NLS.getString("plugin.massconfig.setToServer"));
			buttonPanel.add(setToServerButton);
			// for the in-place configuration dialog, the server button doesn't make sense
			if ( _configPanel.canBeSetToServer(thisTab) ) {
				myPanel.addRow(buttonPanel,true);
				// When that button is shown, the panel starts with no server list and the user
				// fills it through the button. Otherwise the servers from the edited rows are
				// passed in.
				_configPanel.setToServer( null, ConfigSubDialog.this._httpPort, ConfigSubDialog.this._httpsPort );
			} else {
				_configPanel.setToServer( serverName, ConfigSubDialog.this._httpPort, ConfigSubDialog.this._httpsPort );
			}
            
            this.setContentPane( myPanel);
            // The window-close path goes to this_windowClosing, which asks the panel first.
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			
            this.pack();
            GuiUtils.centerInFrame( this );
            
            EventInitializer.addEventListeners(this);
            
            // The listener added here lets failed save events cancel the dialog. dispose removes
            // it again.
            if ( _configPanel instanceof VariableEditPanel )
            	((VariableEditPanel)_configPanel).addVariableEditPanelListener( this );
            
            // The dialog becomes visible as the last step of construction, after the listeners are
            // attached.
            this.setVisible(true);
        }

        //----------------------------------------------------------------
        // Method: this_windowClosing
        //----------------------------------------------------------------
        protected void this_windowClosing(WindowEvent event)
        {
            // When the panel refuses to close, the dialog is shown again and keeps the user in the
            // edit.
            if(_configPanel.willBecomeInvisible()) {
                super.dispose();
            }
            else {
                setVisible(true);
            }
        }

        //----------------------------------------------------------------
        // Method: setToServerButton_actionPerformed
        //----------------------------------------------------------------
        protected void setToServerButton_actionPerformed(ActionEvent event)
        {
            Host thisServer[] = new Host[1];
            // The button sets the panel's server to the application's current server, using the
            // ports from the edited rows.
            thisServer[0] = ((com.calvator.gui.nbc.BCApp)com.calvator.gui.nbc.BCApp.getInstance()).getCurrentServer();
            _configPanel.setToServer( thisServer, _httpPort, _httpsPort );
        }

        //----------------------------------------------------------------
        // Method: dispose
        //----------------------------------------------------------------
        public void dispose()
        {
            // After disposal the listener is removed and the panel reference is dropped, so this
            // dialog keeps no hold on the panel.
            super.dispose();

            if ( _configPanel instanceof VariableEditPanel )
            	((VariableEditPanel)_configPanel).removeVariableEditPanelListener( this );
            
            _configPanel = null;	// release the reference to the object.
        }

		/* (non-Javadoc)
		 * @see com.calvator.widgets.NBDialog#cancel()
		 */
		public void cancel() {
			// Cancel closes the dialog by calling the superclass dispose directly.
			super.dispose();
		}
	
		//----------------------------------------------------------------
		// Method: reset
		//----------------------------------------------------------------
		public void reset() {
			// Reset restores the form from the requester that the owner cached for its last edit.
			massConfig.refreshConfigPanel();
		}
	
		//----------------------------------------------------------------
		// Method: ok
		//----------------------------------------------------------------
		public void ok() {
			// The dialog closes on OK only after the panel validates its input. Otherwise it stays
			// open for correction.
			if ( _configPanel.isPanelOk() ) {		
				super.ok();
				dispose();
            }
		}
	
		//----------------------------------------------------------------
		// Method: help
		//----------------------------------------------------------------
		public void help() {
			// Help is launched for the panel when it is a JPanel or an NBDialog. Other panel types
			// get no help.
			if ( _configPanel instanceof JPanel )
				HelpLauncher.showHelp( (JPanel) _configPanel );
			else if ( _configPanel instanceof NBDialog )
				HelpLauncher.showHelp( (NBDialog)_configPanel );
		}
		
		//----------------------------------------------------------------
		// Method: variableEditPanelEvent
		//----------------------------------------------------------------
		public void variableEditPanelEvent( VariableEditPanel.Event ev ) {
			// Only a save event that failed cancels the dialog. Load events and successful saves
			// leave it open.
			if ( ( !ev.isLoad() ) && ( !ev.isSuccess() ) )
				cancel();
		}	
		
		//----------------------------------------------------------------
        // members
		//----------------------------------------------------------------
        private MassConfigPanel _configPanel;
        private NBButton setToServerButton;
        private Host[] remoteServerName;
        private int _httpPort;
        private int _httpsPort;
        private int thisTab;
        private MassConfigDialog massConfig;
    }

    public NBFrame getAppFrame(){
        // Gives the panel access to the frame that owns this dialog.
        return (_appFrame);
    }
    public ArrayList<MassConfigDataContainer> getActiveRaptors(){
        // This is the live list that the edit action rebuilds each time, not a copy.
        return _activeRaptors;
    }
    public String getDescription() {
        return _description;
    }
    public ImageIcon getIcon() {
        return _icon;
    }
    

    static class PanelSelectorRenderer extends DefaultListCellRenderer {
        /**
         * Renders a Pair by its first element.
         */
        public PanelSelectorRenderer() {
            super();
        }
        public Component getListCellRendererComponent(JList list,Object value,int index,boolean sel,boolean hasFocus) {
            Pair p = (Pair)value;
            return super.getListCellRendererComponent(list,p.first,index,sel,hasFocus);
        }
        
        /**
         * The override ignores every foreground change, so the list's colours are never applied to
         * the text.
         */
        public void setForeground(java.awt.Color c) {
            
        }
    }
    

    //----------------------------------------------------------------
    // members
    //----------------------------------------------------------------
    private MassConfigPanel _configPanel;
    private NBButton _testButton;
    private NBButton _cancelButton;
    private NBButton _reloadButton;
    private NBButton _editButton;
    private NBButton _addButton;
    private NBButton _deleteButton;
    private NBButton _upgradeButton;
    /**
     * Set by dispose so the card selector handler ignores events while the dialog is torn down.
     */
    private boolean _disposing;
    
    /**
     * One model and one table per tab, indexed by tab number. Both stay null until a build method
     * runs.
     */
    private     MassConfigTableModel[] _raptorModel;
    private     FixedColumnTable[] _raptorBotTable;
    private     MassConfigSetRequester[] _readRequester;
    /**
     * One class per tab. Tab 0's class also decides the edit button's label and the sub-dialog's
     * button mask.
     */
    private     Class[] _writeRequesterClass;
    /**
     * Filled from the first read or write reply, and passed to the add action and the sub-dialog
     * as defaults.
     */
    private     Host[] _remoteServerNames;
    private     int _httpPort;
    private     int _httpsPort;
    /**
     * Bounds every per-tab loop. It is set to the panel count once the layout is built.
     */
    private     int _tabCount;
    private     JPanel _tabs;
    private     CardLayout _cardLayout;
    /**
     * Exists only with more than one tab. Its selected index is the current tab throughout the
     * class.
     */
    private     JComboBox _cardSelector;
    private     NBFrame _appFrame;
    private     ImageIcon _icon;
    private     String _description;
    private     ArrayList<MassConfigDataContainer> _activeRaptors;
    /**
     * The requester from the last edit, which the sub-dialog's reset uses to refill the panel.
     */
    private MassConfigSetRequester _lastRequester;
    private ProgressDialog _progressDialog;
    /**
     * Null entries stand for tabs without mass-config support.
     */
    private NBButton[] _selectAllRaptors;
    private HashSet _queuedJobs;  // so we don't waste time updating queued jobs
    /**
     * Waiting RequesterWorker chunks of an edit. requestFinished starts them one at a time.
     */
    private ArrayList _configRequests; 
    private Collection<Device> _selectedDevices;
    private Collection<Device> _groupDevices;
    private DeviceGroup _deviceGroup;

    /**
     * One list of row containers per tab, shared with that tab's table model. Each container's
     * display row is its index here.
     */
    private List<List<MassConfigDataContainer>> _bots;

    /**
     * Chooses between the two-column bot layout and the three-column pod layout for fixed columns,
     * widths and saved preferences.
     */
    private boolean _botsOnly;
}
