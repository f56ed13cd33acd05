/*
 * Lists and edits the periodic reports on selected bots and pods in a mass-configuration dialog,
 * with one tab per report kind: NBC HTTP post, HTTP, FTP and email. setupPanels splits the
 * selected devices into bots and pods and turns them into targets. loadPeriodicReports then sends
 * one batched list request; each host's result arrives in feedbackReceived, which files a read
 * container for every matching report under its tab, and requestFinished hands those per-tab lists
 * to the parent dialog. Editing needs requestFinished(Requester, Throwable, boolean) to store the
 * fetched report and host before getPanelForTab builds an editor from them, and getWriteRequester
 * reads back whichever editor was built last. Adding and deleting are allowed only on tab 0;
 * adding runs a nested wizard that writes the new report to the chosen bots and returns containers
 * describing what was written.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.NbPeriodicReportEmail;
import com.calvator.parser.variable.NbPeriodicReportFTP;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.plugins.config.ReportEditDialog;
import com.calvator.plugins.config.ReportEmailEditDialog;
import com.calvator.plugins.config.ReportFtpEditDialog;
import com.calvator.plugins.config.ReportHttpEditDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MassConfigPeriodicReportRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.PeriodicReportListRequester;
import com.calvator.request.PeriodicReportWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBWizardDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Serves the parent dialog as a MassConfigPanel and listens to two things: RequesterWorker
 * completion, and per-container feedback from MassConfigRequester batches.
 */
public class MassConfigPeriodicReportPanel extends javax.swing.JPanel implements MassConfigPanel, RequesterWorker.Listener, FeedbackListener, ConfigureBotsOnly {

    /**
     * Looked up once when the class loads, so the title does not follow a later locale change.
     */
    private static final String title = NLS.getString("config.report.title");
    
    /**
     * Variable class names indexed by tab number, and the index doubles as the tab passed to
     * requesters and containers. For tab 0, feedbackReceived matches against index 0 (or
     * POST_ONLY_REPORT_CLASS), but getGetRequester and addAction read tab 0 with the index 1
     * class.
     */
    private static final String[] REPORT_CLASSES = new String[] {
        "nbPeriodicReportHTTPnbc",
        "nbPeriodicReportHTTP",
        "nbPeriodicReportFTP",     // ftp upload
        "nbPeriodicReportEmail"    // email
    };
    /**
     * Replaces the tab-0 class when _isPostOnly is set. With "NBC" appended, it is also an id
     * suffix that marks a report as belonging to tab 0.
     */
    private static final String POST_ONLY_REPORT_CLASS = "nbPeriodicReportPostOnly";
    
    /**
     * Tab titles parallel to REPORT_CLASSES. getTabTitles, addAction and deleteAction index this
     * array by tab, so both arrays must keep the same length and order.
     */
    private static final String[] REPORT_TITLES = new String[] {
        NLS.getString("config.report.httpNBCType"),
        NLS.getString("config.report.httpType"),
        NLS.getString("config.report.ftpType"),
        NLS.getString("config.report.emailType"),
    };
    
    /**
     * Equals the length of REPORT_CLASSES. It sizes _realRaptorTargets and bounds the tab loop in
     * feedbackReceived.
     */
    private static final int NUM_TABS = REPORT_CLASSES.length;
    
    /**
     * Assigned only in setupPanels, because the constructor keeps nothing. loadPeriodicReports,
     * addAction, deleteAction, getTargetBot and the wizard all need setupPanels to have run first.
     */
    private MassConfigDialog _parent;
    /**
     * Selected bots. feedbackReceived checks them so that server bots are left out of the NBC post
     * tab.
     */
    private ArrayList<Bot> _bots = new ArrayList<Bot>();
    private ArrayList _pods = new ArrayList();
    /**
     * One target per selected bot; setupPanels appends to this list and loadPeriodicReports reads
     * it.
     */
    private ArrayList _raptorTargets = new ArrayList();
    /**
     * One target per selected pod, each carrying the bot that owns the pod.
     */
    private ArrayList _podTargets = new ArrayList();
    /**
     * One list per tab, holding one read container per matching report found on a host. The list
     * at index t is what the parent shows for tab t, and what the add wizard checks for existing
     * entries.
     */
    private List<List<MassConfigDataContainer>> _realRaptorTargets;
    /**
     * Report and host from the most recent single-report read. getPanelForTab builds its editors
     * from these, and getReport falls back to _report.
     */
    private NbPeriodicReport _report;
    private Host _target;
    /**
     * Set to 1 by clearData; otherwise holds whatever the parent last passed to setNumTargets.
     */
    private int _numTargets;
    
    private boolean _isPostOnly = false;
    /**
     * Tab-0 editor built by getPanelForTab. When it is non-null it takes precedence over
     * _editDialog in getWriteRequester, and it receives setToServer calls.
     */
    private NBCPeriodicPostConfigPanel _nbcPanel;
    
    /**
     * Dialog for tabs 1 to 3. Only its content pane is shown, but getReport asks the dialog itself
     * for the edited report.
     */
    private ReportEditDialog _editDialog;
    
    /**
     * Takes the owning frame but stores nothing; every field gets its value from setupPanels or
     * from later callbacks.
     */
    public MassConfigPeriodicReportPanel(Frame parent) {
    }
    
 
    public int getNumTargets() {
        return _numTargets;
    }
    
    /**
     * Returns the same write requester class whatever tab is given.
     */
    public Class getSetRequester(int tab) {
        return PeriodicReportWriteRequester.class;
    }
    
    public String getDialogTitle() {
        return title;
    }


    public void pack() {
    }

    /**
     * Called when a single report read completes. The editors are cleared first so that
     * getWriteRequester cannot write from an editor built for the previous report until
     * getPanelForTab rebuilds one from the new _report and _target. The exception argument and all
     * other requester types are ignored.
     */
    public void requestFinished (Requester requester, Throwable exception, boolean setVisible) {
        if (requester instanceof MassConfigPeriodicReportRequester) {
            _nbcPanel = null;
            _editDialog = null;
            
            MassConfigPeriodicReportRequester req = (MassConfigPeriodicReportRequester)requester;
            
            _target = req.getHost();
            _report = req.getReport();
        }
    }

    /**
     * Resets the per-report state between edits; _numTargets goes back to 1, not 0. The target
     * lists and _realRaptorTargets are left untouched.
     */
    public void clearData() {
        _report = null;
        _target = null;
        _numTargets = 1;
        _nbcPanel = null;
        _editDialog = null;
    }

    /**
     * Builds the write for one container after an edit. The new report comes from the tab-0 panel
     * only if its verify passes; otherwise it comes from getReport (the edit dialog or the last
     * read report). A failed verify shows an error and returns null, so nothing is written for
     * that host. The previous report id is copied onto the new report, so the written report keeps
     * the id the host already had.
     */
    public MassConfigWriteRequester  getWriteRequester(int tab, MassConfigDataContainer data) {
        NbPeriodicReport newReport = null;
        
        // The container's read requester must be a MassConfigPeriodicReportRequester; any other
        // type fails this cast.
        String oldVarId = ((MassConfigPeriodicReportRequester)data.getReadRequester()).getReportId();
        
        if (_nbcPanel != null) {
            
            if (_nbcPanel.verify()) {
                newReport = _nbcPanel.getReport();
            }
            else {
                AlertDialog.error(this, NLS.getString("plugin.massconfig.server.invalid"));
            }
        }
        else {
            newReport = getReport();
        }
        
        if (newReport != null) {
            if (oldVarId != null) {
                newReport.setId(oldVarId);
            }
            NbPeriodicReport[] reports = {newReport};
            // No previous reports are passed alongside the new one.
            NbPeriodicReport[] old = new NbPeriodicReport[0];
            PeriodicReportWriteRequester blockWriter = new PeriodicReportWriteRequester(data.getHost(), reports, old);
            // Keys the write by report id, the same key getGetRequester gives the read of that
            // report.
            blockWriter.setRequestKey(newReport.getId());
            return blockWriter;
        }
        return null;
    }
    
    /**
     * Chooses the variable class to read for a tab. Tab 0 reads the HTTP class, or
     * POST_ONLY_REPORT_CLASS in post-only mode; other tabs use their own entry, so tab 2 reads
     * nbPeriodicReportFTP. attr must be the report id string, which serves as both report id and
     * request key.
     */
    public MassConfigSetRequester getGetRequester (Host host, Object attr, int tab) {
        String reportClass;
        if (tab == 0) {
            if (!_isPostOnly) {
                reportClass = REPORT_CLASSES[1];
            }
            else {
                reportClass = POST_ONLY_REPORT_CLASS;
            }
        }
        else {
            reportClass = REPORT_CLASSES[tab];
        }
        
        MassConfigPeriodicReportRequester worker = new MassConfigPeriodicReportRequester(host, reportClass, tab);
        
        worker.setReportId((String) attr);
        worker.setRequestKey((String) attr);
        return worker;
    }

    /**
     * Only the NBC post tab offers a set-to-server action.
     */
    public boolean canBeSetToServer(int tab) {
        if (tab == 0)
            return true;
        else
            return false;
    }

    /**
     * Passes the call to the tab-0 editor. It does nothing if that tab has not been built since
     * the last read or clearData.
     */
    public void setToServer(Host[] server, int httpPort, int httpsPort) {
        if (_nbcPanel != null) {
            _nbcPanel.setToServer(server, httpPort, httpsPort);
        }
    }

    public void setPanelEnabled(boolean enabled) {
    }

    public boolean supportsMassConfig() {
        return true;
    }

    public void setIsMassConfig() {
    }

    public void setSampleHost(Host bot) {
    }
    
    public void setNumTargets(int count) {
        _numTargets = count;
    }
    
    public boolean willBecomeInvisible() {
        return true;
    }

    public int getNumPanels() {
        return NUM_TABS;
    }

    /**
     * Builds a fresh editor for the tab from _report and _target, replacing any earlier one. Tabs
     * 1 to 3 cast _report to that tab's report type, so _report must be of that type or null. Tab
     * 0 passes it to NBCPeriodicPostConfigPanel along with the post-only flag. A tab outside 0 to
     * 3 returns null.
     */
    public JPanel getPanelForTab(int tab) {
        JPanel configPanel = null;
        
        switch (tab) {
            case 0:
                _nbcPanel = new NBCPeriodicPostConfigPanel(_report, _isPostOnly);
                configPanel = _nbcPanel;
                break;
            case 1:
                NbPeriodicReportHTTP[] reports = new NbPeriodicReportHTTP[1];
                reports[0] = (NbPeriodicReportHTTP)_report;
                // Only the content pane is embedded in the caller's tab; the dialog object is kept
                // in _editDialog so the edited report can be rebuilt later.
                _editDialog = new ReportHttpEditDialog(_parent, _target, reports, true, true, false, null, false);
                configPanel = (JPanel)_editDialog.getContentPane();
                break;
            case 2:
                NbPeriodicReportFTP[] reports2 = new NbPeriodicReportFTP[1];
                reports2[0] = (NbPeriodicReportFTP)_report;
                _editDialog = new ReportFtpEditDialog(_parent, _target, reports2, true, true, true, null, false);
                configPanel = (JPanel)_editDialog.getContentPane();
                break;
            case 3:
                NbPeriodicReportEmail[] reports3 = new NbPeriodicReportEmail[1];
                reports3[0] = (NbPeriodicReportEmail)_report;
                _editDialog = new ReportEmailEditDialog(_parent, _target, reports3, true, true, true, null, false);
                configPanel = (JPanel)_editDialog.getContentPane();
                break;
            default:
                break;
        }
        return configPanel;
    }


    /**
     * Handles completion of a whole batch by looking only at its first container. A
     * PeriodicReportListRequester there means the batch came from loadPeriodicReports, so the
     * per-tab lists built by feedbackReceived go to the parent. Every batch this class starts
     * holds at least one container, so get(0) has an element.
     */
    public void requestFinished (Requester requester, Throwable exception) {
        if (requester instanceof MassConfigRequester) {
            MassConfigRequester massConfig = (MassConfigRequester) requester;
            MassConfigPayload payload = massConfig.getMassConfigReq();
            List<MassConfigDataContainer> requesters = payload.getRequestContainers();
            MassConfigDataContainer data = requesters.get(0);
            // These request-type strings must match the ones given when the batches were built in
            // loadPeriodicReports and deleteAction.
            if (massConfig.getRequestType().equals("getMassConfigSettings")) {
                MassConfigSetRequester req = data.getReadRequester();
                if (req instanceof PeriodicReportListRequester) {
                    _parent.panelSetupComplete(_realRaptorTargets, true, true);
                }
            }
            else if (massConfig.getRequestType().equals("doMassConfig")) {
                data.getWriteRequester();
            }
        }
    }

    /**
     * Starts the one batched read that discovers existing reports. It makes an empty list per tab,
     * one list-request container per bot target, and one per pod target whose host address was not
     * already queued. For example, bots A and B plus a pod hosted at A's address give two
     * requests. With no targets at all, the parent is told setup is complete at once, with empty
     * lists.
     */
    private void loadPeriodicReports() {
        _realRaptorTargets = new ArrayList<List<MassConfigDataContainer>>();
        
        for (int cnt = 0; cnt < NUM_TABS; cnt++) {
            _realRaptorTargets.add(new ArrayList<MassConfigDataContainer>());
        }
        
        ArrayList allBots = new ArrayList();
        
        HashMap bots = new HashMap();
        
        // Bot hosts go into the map without being checked against it, so every bot target gets its
        // own request; only pod targets are deduplicated.
        for (int cnt = 0; cnt < _raptorTargets.size(); cnt++) {
            MassConfigTarget target = (MassConfigTarget)_raptorTargets.get(cnt);
            Host bot = target.getTargetHost();
            PeriodicReportListRequester req = new PeriodicReportListRequester(bot);
            // Tab and the index after it are -1 because a list request belongs to no single tab.
            // feedbackReceived later creates tab-specific containers for each report.
            MassConfigDataContainer data = new MassConfigDataContainer(bot, req, target.getDevice(), getPanelKey(), -1, -1);
            // Bot and pod ids are copied here so that feedbackReceived can carry them onto every
            // per-report container.
            data.setBotId(target.getParentBot().getId());
            if (target.getDevice() != null) {
                data.setPodId(target.getDevice().getId());
            }
            allBots.add(data);
            bots.put(bot.getIpAddress().toString(), bot);
        }
        
        for (int cnt = 0; cnt < _podTargets.size(); cnt++) {
            MassConfigTarget target = (MassConfigTarget)_podTargets.get(cnt);
            Host bot = target.getTargetHost();
            // only one list request per host address
            if (bots.get(bot.getIpAddress().toString()) != null) {
                continue;
            }
            bots.put(bot.getIpAddress().toString(), bot);
            PeriodicReportListRequester req = new PeriodicReportListRequester(bot);
            MassConfigDataContainer data = new MassConfigDataContainer(bot, req, target.getDevice(), getPanelKey(), -1, -1);
            data.setBotId(target.getParentBot().getId());
            if (target.getDevice() != null) {
                data.setPodId(target.getDevice().getId());
            }
            allBots.add(data);
        }
        
        if (allBots.size() > 0) {
            MassConfigPayload payload = new MassConfigPayload(allBots);
            // This panel is both the job's feedback listener and the worker's listener, so
            // per-host results reach feedbackReceived and completion reaches requestFinished.
            MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
            RequesterWorker helper = new RequesterWorker(this, job, this);
            helper.start();
        }
        else {
            _parent.panelSetupComplete(_realRaptorTargets, true);
        }
    }

    /**
     * Returns the selected Bot whose host equals the given host. Failing that, it asks the parent
     * for the owner of a pod, and otherwise returns null. Selected bots are checked first, so a
     * host matching a selected bot resolves to that bot even when a pod is passed.
     */
    private Bot getTargetBot(Host host, Device dev) {
        for (Bot sourceBot : _bots) {
            Host bot = sourceBot.getHost();
            if (bot.equals(host)) {
                return sourceBot;
            }
        }
        
        if (dev instanceof Pod) {
            return _parent.getBot((Pod)dev);
        }
        
        return null;
    }
    
    /**
     * Called once per container of a batch. For a list result it sorts the host's periodic reports
     * into tabs. A report matches a tab on its variable class; for tab 0 it also matches on an id
     * ending in HTTPnbc or in POST_ONLY_REPORT_CLASS plus NBC. Each match becomes a read
     * container, keyed by report id, under that tab in _realRaptorTargets.
     */
    public void feedbackReceived(NBCRequester source, Object event) {
        String reportClass;
        
        if (source instanceof MassConfigRequester) {
            MassConfigRequester req = (MassConfigRequester)source;
            String request = req.getRequestType();

            MassConfigPayload payload = req.getMassConfigReq();
            
            // The event is expected to be the container the batch was built with.
            MassConfigDataContainer data = (MassConfigDataContainer)event;
            if (request.equals("getMassConfigSettings")) {
                MassConfigSetRequester job = data.getReadRequester();
                
                if (job instanceof PeriodicReportListRequester) {
                    PeriodicReportListRequester reader = (PeriodicReportListRequester)job;
                    Host target = reader.getHost();
                    
                    VariableSet vars = reader.getVariableSet();
                    // A host that returns no variable set, or an empty one, adds nothing to any
                    // tab.
                    if (vars == null) {
                        return;
                    }
                    
                    ArrayList reports = new ArrayList(reader.getVariableSet().getVariables());
                    
                    if (reports.size() == 0) {
                        return;
                    }
                    
                    for (int tab = 0; tab < NUM_TABS; tab++) {
                        reportClass = REPORT_CLASSES[tab];
                        // In post-only mode, tab 0 matches the post-only class instead of the
                        // HTTPnbc class.
                        if (tab == 0 && _isPostOnly) {
                            reportClass = POST_ONLY_REPORT_CLASS;
                        }
                        
                        for (int cnt = 0; cnt < reports.size(); cnt++) {
                            Variable var = (Variable)reports.get(cnt);
                            
                            if (var instanceof NbPeriodicReport) {
                                NbPeriodicReport report = (NbPeriodicReport)var;
                                
                                if ((report.getVariableClass().equals(reportClass)) ||
                                (tab == 0 && report.getId().endsWith("HTTPnbc")) ||
                                (tab == 0 && report.getId().endsWith(POST_ONLY_REPORT_CLASS + "NBC"))) {
                                    
                                    // Reports with NBC-suffixed ids are kept out of tabs 1 to 3
                                    // even when their class matches. For example, an HTTP-class
                                    // report with id ending HTTPnbc appears only under tab 0.
                                    if (tab > 0) {
                                        if (report.getId().endsWith("HTTPnbc") || report.getId().endsWith(POST_ONLY_REPORT_CLASS + "NBC")) {
                                            continue;
                                        }
                                    }
                                    
                                    //check if the bot has to be skipped for posts.
                                    boolean addAction = true;
                                    // HTTPnbc reports are left out of tab 0 when the container's
                                    // bot id belongs to a selected server bot. Pod containers
                                    // carry their owning bot's id, so a pod under a selected
                                    // server bot is skipped too.
                                    if ((tab == 0) && (report.getId().endsWith("HTTPnbc")) && _bots != null) {
                                        for (Bot bot: _bots) {
                                            if (bot.getId().equals(data.getBotId()) && bot.isServer()) {
                                                addAction = false;
                                                break;
                                            }
                                        }
                                    }
                                    if(addAction) {                                     
                                        Object attrs = (Object)report.getId();
                                        // The cast holds because getGetRequester always returns a
                                        // MassConfigPeriodicReportRequester.
                                        MassConfigPeriodicReportRequester readReq = (MassConfigPeriodicReportRequester)getGetRequester(target, attrs, tab);
                                        readReq.setReportId(report.getId());
                                        // The report id is the container's attribute and the tab
                                        // index places the container. The bot and pod ids come
                                        // from the list container that found the report.
                                        MassConfigDataContainer dataJob = new MassConfigDataContainer(target, readReq, attrs, getPanelKey(), tab, -1);
                                        dataJob.setBotId(data.getBotId());
                                        dataJob.setPodId(data.getPodId());
                                        _realRaptorTargets.get(tab).add(dataJob);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Entry point from the parent dialog. It records the dialog, splits the selection into bots
     * and pods (other device types are ignored), builds targets and starts the read. _bots and
     * _pods are replaced, while new targets are appended to _raptorTargets and _podTargets.
     */
    public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent) {
        _parent = parent;
        _bots = new ArrayList<Bot>();
        _pods = new ArrayList();

        for (Device dev : selectedDevices) {
            if (dev instanceof Bot) {
                _bots.add((Bot)dev);
            }
            else if (dev instanceof Pod) {
                _pods.add(dev);
            }
        }

        for (Bot bot : _bots) {
            _raptorTargets.add(new MassConfigTarget(bot, null));
        }
        
        for (int cnt = 0; cnt < _pods.size(); cnt++) {
            Pod pod = (Pod)_pods.get(cnt);
            // The owning bot recorded here is where loadPeriodicReports takes the pod container's
            // bot id from.
            Bot ownerBot = _parent.getBot(pod);
            _podTargets.add(new MassConfigTarget(pod, null, ownerBot));
        }
        
        loadPeriodicReports();
    }
    
    /**
     * Builds a new list on every call, in tab order.
     */
    public ArrayList getTabTitles() {
        ArrayList retval = new ArrayList();
        
        for (int cnt = 0; cnt < REPORT_TITLES.length; cnt++) {
            retval.add(REPORT_TITLES[cnt]);
        }
        
        return retval;
    }
    
    public boolean canAdd() {
        return true;
    }

    public boolean canTest() {
        return false;
    }

    public boolean canDelete() {
        return true;
    }
    
    /**
     * Only tab 0 can add; other tabs show an error and return null before any dialog opens. For
     * tab 0 the wizard's results are read as soon as its constructor returns. Each
     * TempReportContainer becomes a read container for its host and report id, with the HTTP class
     * and tab 0, so that new rows can be read like discovered ones.
     */
    public MassConfigDataContainer[] addAction (int tab, Host[] servers, int httpPort, int httpsPort) {
        String postClass;
        
        if (tab > 0) {
            postClass = REPORT_CLASSES[tab];
        }
        else {
            postClass = REPORT_CLASSES[1];
        }
        String reportTitle = REPORT_TITLES[tab];
        
        if (tab > 0) {
            AlertDialog.error(this, NLS.getString("plugin.massconfig.actionAddNotAllowed", reportTitle));
            return null;
        }
        
        // Existing tab-0 containers are passed so the wizard can leave out hosts that already have
        // an NBC report.
        MassConfigAddReportDialog dialog = new MassConfigAddReportDialog(_parent, this, getDialogTitle(), tab, servers, httpPort, httpsPort, reportTitle, _realRaptorTargets.get(tab), _isPostOnly);
        if (dialog.isCancelled()) {
            return null;
        }
        
        List newReports = dialog.getNewReports();
        
        MassConfigDataContainer[] retval = new MassConfigDataContainer[newReports.size()];
        for (int cnt = 0; cnt < newReports.size(); cnt++) {
            TempReportContainer thresh = (TempReportContainer)newReports.get(cnt);
            
            String requestClass;
            if (tab > 0) {
                requestClass = REPORT_CLASSES[tab];
            }
            else {
                requestClass = REPORT_CLASSES[1];
            }
            MassConfigPeriodicReportRequester req = new MassConfigPeriodicReportRequester(thresh.getTarget(), requestClass, tab);
            req.setReportId(thresh.getReportId());
            retval[cnt] = new MassConfigDataContainer(thresh.getTarget(), req, thresh.getReportId(), getPanelKey(), tab, -1);
            // Bot id comes from the bot found for the write's container, which is null if the
            // parent found none.
            retval[cnt].setBotId(thresh.getSourceBot().getId());
            retval[cnt].setPodId(thresh.getSourceBot().getId());
        }
        
        return retval;
    }
    
    // target should be a list of filled in containers
    public boolean deleteAction (int tab, Object target) {
        // Anything other than an ArrayList shows an error and falls through to return false.
        if (!(target instanceof ArrayList)) {
            AlertDialog.error(this, NLS.getString("massconfig.unexpectedDeleteContents"));
        }
        else {
            // Tabs above 0 refuse deletion; tab 0 proceeds only after the user confirms.
            if (tab > 0) {
                AlertDialog.error(this, NLS.getString("plugin.massconfig.reportDelNotAllowed", REPORT_TITLES[tab]));
                return false;
            }
            else {
                int rc = AlertDialog.ask(_parent, NLS.getString("config.report.confirmRemove"));
                if (rc != AlertDialog.YES_OPTION) {
                    return false;
                }
                
                ArrayList containers = (ArrayList)target;
                ArrayList jobs = new ArrayList();
                
                // Each container's read requester must be a MassConfigPeriodicReportRequester.
                // Containers whose requester holds no report are skipped, and the rest become
                // DeleteRequester jobs in one batch.
                for (int i = 0; i < containers.size(); i++) {
                    MassConfigDataContainer firstHost = (MassConfigDataContainer) containers.get(i);
                    MassConfigPeriodicReportRequester reader = (MassConfigPeriodicReportRequester)firstHost.getReadRequester();
                    NbPeriodicReport delBlock = reader.getReport();
                    if (delBlock != null) {
                        MassConfigWriteRequester writer = new DeleteRequester(firstHost.getHost(), delBlock);
                        MassConfigDataContainer theJob = new MassConfigDataContainer(firstHost.getHost(), writer, null, getPanelKey(), tab, -1);
                        jobs.add(theJob);
                    }
                }
                
                if (jobs.size() > 0) {
                    MassConfigPayload payload = new MassConfigPayload(jobs);
                    
                    // No feedback listener is passed for the delete batch; the worker still
                    // reports completion to this panel's requestFinished.
                    MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", null);
                    RequesterWorker helper = new RequesterWorker(this, job, this);
                    helper.start();
                }
                // Returns true after confirmation without waiting for the batch, even when no
                // container produced a job.
                return true;
            }
        }
        
        return false;
    }
        
    public void testAction (int tab, Object target) {
    }
    
    /**
     * Gives four columns for every tab and a fifth for tab 0, so tab 0 yields five names and tab 2
     * yields four.
     */
    public String[] getColumnNamesForTab(int tab) {
        ArrayList names = new ArrayList();
        names.add(NLS.getString("massconfig.reportName"));
        names.add(NLS.getString("massconfig.reportTarget"));
        names.add(NLS.getString("config.report.interval"));
        names.add(NLS.getString("massconfig.reportEnabled"));
        
        if (tab == 0)
            names.add(NLS.getString("plugin.massconfig.thisNBC"));
        
        String[] columnNames = new String[names.size()];
        columnNames = (String[])names.toArray(columnNames);
        
        return columnNames;
    }

    /**
     * Prefers the report rebuilt by the edit dialog, taking only the first element of the array it
     * returns. Without a dialog it falls back to the last report read, which may be null.
     */
    public NbPeriodicReport getReport() {
        if (_editDialog != null) {
            NbPeriodicReport[] reports = _editDialog.createPeriodicReport();
            return reports[0];
        }
        else {
            return _report;
        }
    }
    
    

    /**
     * Two-page wizard for adding an NBC post report: the first page picks targets and the second
     * configures the report. finish writes the report to every picked target in one batch, and
     * feedback for each write records a TempReportContainer. When the batch succeeds the wizard
     * finishes, leaving getNewReports for addAction. As an inner class it reaches the outer
     * panel's _parent.
     */
    private class MassConfigAddReportDialog extends NBWizardDialog implements FeedbackListener, RequesterWorker.Listener {
        private MassConfigPeriodicReportPanel _panel;
        private PickTargetsPanel _targetsPanel;
        private MassConfigReportConfigPanel _configPanel;
        private List _targetList;
        /**
         * Filled by feedbackReceived as writes report back, and cleared at the start of each batch
         * in finish.
         */
        private List _newReports;
        private int _tab;
        private boolean _isPostOnly;
        
        private Host[] _serverHost;
        private int _httpPort;
        private int _httpsPort;
        private NBButton _setToServerButton;
        
        /**
         * Builds the list of eligible targets, then shows the wizard. For tab 0, an existing entry
         * counts only if its report id starts with the requester's server id. Such entries are
         * keyed by host address, and bots with one, or bots that are servers, are left out. Only
         * Bot devices are offered. If none remain, an error is shown and the dialog is disposed
         * before any page is added.
         */
        MassConfigAddReportDialog (MassConfigDialog parent, MassConfigPeriodicReportPanel panel, String title, int tab, Host[] serverHost, int httpPort, int httpsPort, String reportName, List existingEntries, boolean postOnly) {
            super(parent, NLS.getString("plugin.massconfig.addReport", title), true);
            _panel = panel;
            _tab = tab;
            _isPostOnly = postOnly;
            _newReports = new ArrayList();
            
            _serverHost = serverHost;
            _httpPort = httpPort;
            _httpsPort = httpsPort;
            
            ArrayList correctTargets = new ArrayList();
            
            HashMap existingHash = new HashMap();
            if (existingEntries != null && existingEntries.size() > 0) {
                for (int cnt = 0; cnt < existingEntries.size(); cnt++) {
                    MassConfigDataContainer data = (MassConfigDataContainer)existingEntries.get(cnt);
                    if (_tab == 0) {
                        MassConfigPeriodicReportRequester req = (MassConfigPeriodicReportRequester)data.getReadRequester();
                        // Every existing tab-0 entry needs a read requester whose report is
                        // non-null.
                        if (req.getReport().getId().startsWith(req.getServerId())) {
                            existingHash.put(data.getHost().getIpAddress().toString(),data);
                        }
                    }
                    else{ 
                        existingHash.put(data.getHost().getIpAddress().toString(),data);
                    }
                }
            }
            
            ArrayList<MassConfigTarget> availableTargets = parent.getSelectedBotTargets();
            
            for (MassConfigTarget target : availableTargets) {
                Device dev = target.getDevice();
                if (dev instanceof Bot) {
                    if (tab == 0) {
                        Bot bot = (Bot)dev;
                        String ipaddr = bot.getHost().getIpAddress().toString();
                        if (existingHash.get(ipaddr) != null || bot.isServer()) {
                            continue;
                        }
                    }
                    if (dev instanceof Bot) {
                        correctTargets.add(target);
                    }
                }
            }
            
            // Empty after filtering means every candidate already has the report or is a server.
            if (correctTargets.size() == 0) {
                AlertDialog.error(this, NLS.getString("plugin.massconfig.allTargetsHaveReport"));
                dispose();
                return;
            }
            
            _targetsPanel = new PickTargetsPanel(correctTargets, parent, this, false);
            
            addPage(_targetsPanel, NLS.getString("plugin.massconfig.pickTargets", title));
            setNextEnabled(_targetsPanel, false);
            
            JPanel pageToAdd = null;
            
            // Tabs above 0 get a plain report panel. Tab 0 gets the NBC post panel with a
            // set-to-server button beneath it.
            if (tab > 0) {
                _configPanel = new MassConfigReportPanel(tab);
                pageToAdd = _configPanel;
            }
            else {
                _configPanel = new NBCPeriodicPostConfigPanel(serverHost, postOnly);
                JPanel myPanel = new JPanel(new BorderLayout(0, 5));
                
                myPanel.add(_configPanel, BorderLayout.CENTER);
                JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                _setToServerButton = new NBButton(NLS.getString("plugin.massconfig.setToServer"));
                buttonPanel.add(_setToServerButton);
                myPanel.add(buttonPanel, BorderLayout.SOUTH);
                pageToAdd = myPanel;
            }
            
            addPage(pageToAdd, NLS.getString("plugin.massconfig.addReportDesc", reportName));
            setFinishEnabled(pageToAdd, true);
            
            EventInitializer.addEventListeners(this);
            
            this.setVisible(true);
        }
        
        /**
         * The cast holds because only tab 0 creates the NBC post panel and this button.
         */
        protected void _setToServerButton_actionPerformed(ActionEvent event) {
            ((NBCPeriodicPostConfigPanel)_configPanel).setToServer(_serverHost, _httpPort, _httpsPort);
        }
        
        /**
         * Returning to the target page clears its selections, so targets must be picked again.
         */
        public void back() {
            super.back();
            
            int tab = getSelectedIndex();
            
            switch(tab) {
                case 0:
                    _targetsPanel.clearSelections();
                    break;
            }
        }
        
        public void cancel() {
            super.cancel();
            dispose();
        }
        
        /**
         * Takes the report from the config panel; for tab 0 it does so only if verify passes, and
         * a failed verify leaves the wizard open. The same report goes to every selected target in
         * one batch. super.finish is not called here: requestFinished finishes the wizard once the
         * batch succeeds, or cancels it on failure.
         */
        public void finish() {
            NbPeriodicReport newBlock = null;
            if (_configPanel instanceof NBCPeriodicPostConfigPanel) {
                if (((NBCPeriodicPostConfigPanel)_configPanel).verify()) {
                    newBlock = _configPanel.getReport();
                }
                else {
                    AlertDialog.error(this, NLS.getString("plugin.massconfig.server.invalid"));
                }
            }
            else {
                newBlock = _configPanel.getReport();
            }
            
            if (newBlock != null) {
                
                if (_tab == 0) {
                    // An id ending in HTTPnbc makes the outer feedbackReceived file the report
                    // under tab 0 only, and lets it skip server bots.
                    newBlock.setId("nbPeriodicReportHTTPnbc");
                }
                
                ArrayList allRequests = new ArrayList();
                _targetList = _targetsPanel.getSelectedTargets();
                
                _newReports.clear();
                
                for (int cnt = 0; cnt < _targetList.size(); cnt++) {
                    MassConfigTarget target = (MassConfigTarget)_targetList.get(cnt);
                     Host sampleHost = target.getTargetHost();
                    // One report instance is shared by every write in the batch.
                    NbPeriodicReport[] reports = {newBlock};
                    PeriodicReportWriteRequester blockWriter = new PeriodicReportWriteRequester(sampleHost, reports);
                    MassConfigDataContainer data = new MassConfigDataContainer(target.getTargetHost(),
                        blockWriter,
                        null,
                        _panel.getPanelKey(),
                        0,
                        -1);
                    data.setBotId(target.getParentBot().getId());
                    if (target.getDevice() != null) {
                        data.setPodId(target.getDevice().getId());
                    }
                    allRequests.add(data);
                }
                MassConfigPayload payload = new MassConfigPayload(allRequests);
                MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", this);
                RequesterWorker helper = new RequesterWorker(this, job, this);
                helper.start();
            }
        }
        
        /**
         * Only the target page has a next step. It records the selection and builds the config
         * contents; for tab 0 it also sets the server fields using the ports and no server hosts.
         */
        public void next() {
            int page = this.getSelectedIndex();
            
            switch(page) {
                case 0:
                    _targetList = _targetsPanel.getSelectedTargets();
                    _configPanel.createContents();
                    if (_tab == 0) {
                        ((NBCPeriodicPostConfigPanel)_configPanel).setToServer(null, _httpPort, _httpsPort);
                    }
                    super.next();
                    break;
            }
        }
        
        /**
         * For each finished write in a doMassConfig batch, records the host, the written report id
         * and the bot found by the container's bot id, which addAction later turns into rows.
         */
        public void feedbackReceived(NBCRequester source, Object event) {
            if (source instanceof MassConfigRequester) {
                MassConfigRequester req = (MassConfigRequester)source;
                String request = req.getRequestType();

                MassConfigPayload payload = req.getMassConfigReq();
                
                MassConfigDataContainer data = (MassConfigDataContainer)event;
                MassConfigSetRequester readReq = data.getReadRequester();
         
                if (request.equals("getMassConfigSettings")) {
                    if (!(event instanceof MassConfigDataContainer)) {
                        String message = NLS.getString("plugin.massconfig.wrongResultType", event.getClass().getName());
                        Logger.getLogger(this.getClass()).error(message);
                        return;
                    }
                }
                else if (request.equals("doMassConfig")) {
                    MassConfigWriteRequester writer = data.getWriteRequester();
                    
                    // Reaches the outer panel's dialog through the qualified this, because this
                    // class keeps no reference of its own.
                    Bot bot = MassConfigPeriodicReportPanel.this._parent.getBot(data.getBotId());
                    
                    if (writer instanceof PeriodicReportWriteRequester) {
                        PeriodicReportWriteRequester reportWriter = (PeriodicReportWriteRequester)writer;
                        Host target = reportWriter.getHost();
                        String reportId = reportWriter.getVariableId();
                        TempReportContainer container = new TempReportContainer(target, reportId, bot);
                        _newReports.add(container);
                    }
                }
            }
        }


        /**
         * For a doMassConfig batch, the batch's overall success flag decides the outcome: failure
         * cancels and disposes the wizard, and success calls the wizard's own finish.
         */
        public void requestFinished (Requester requester, Throwable exception) {
            if (requester instanceof MassConfigRequester) {
                MassConfigRequester req = (MassConfigRequester)requester;
                String reqType = req.getRequestType();
                
                if (reqType.equals("getMassConfigSettings")) {
                    MassConfigPayload payload = req.getMassConfigReq();
                    List requestContainers = payload.getRequestContainers();
                    
                    MassConfigDataContainer data = (MassConfigDataContainer)requestContainers.get(0);
                    data.getReadRequester();
                }
                else if (reqType.equals("doMassConfig")) {
                    MassConfigPayload payload = req.getMassConfigReq();
                    List requestContainers = payload.getRequestContainers();
                    
                    MassConfigDataContainer data = (MassConfigDataContainer)requestContainers.get(0);
                    MassConfigWriteRequester writeReq = data.getWriteRequester();
                    
                    if (!req.wasSuccess()) {
                        cancel();
                        return;
                    }
                    
                    super.finish();
                }
            }
        }
        
        /**
         * Returns the live list rather than a copy; it is empty if finish never started a batch.
         */
        public List getNewReports() {
            return _newReports;
        }
    }
    
    /**
     * Records what one successful write produced (target host, report id and owning bot) so that
     * addAction can build a read container for it.
     */
    private static class TempReportContainer {
        private Host _target;
        private String _reportId;
        private Bot _sourceBot;
        
        TempReportContainer (Host target, String reportId, Bot sourceBot) {
            _target = target;
            _reportId = reportId;
            _sourceBot = sourceBot;
        }
        
        public String getReportId() {
            return _reportId;
        }
        
        public Bot getSourceBot() {
            return _sourceBot;
        }
        
        public Host getTarget() {
            return _target;
        }
    }    
    public boolean isPanelOk() {
        return true;
    }
    
    public void setMassConfigDialog(MassConfigDialog dialog) {
    }
    
    /**
     * Gives the same answer for every tab.
     */
    public boolean tabSupportsMassConfig(int tab) {
        return supportsMassConfig();
    }
    
    
    
    public boolean supportsServerBot() { return true; }
    
    /**
     * Read when results are sorted into tabs and when tab-0 readers and editors are built, so a
     * change affects only later calls; lists already sorted stay as they are.
     */
    public void setPostOnlyMode(boolean postOnly) {
        _isPostOnly = postOnly;
    }
    
    /**
     * Fixed key placed on every container this panel and its wizard create.
     */
    public String getPanelKey(){
        return "nbc.config.report";
    }
}
