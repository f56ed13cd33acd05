/*
 * Manages the remote links of a device and which remote enclosures, shown as pods, each link
 * shares, either for one host or, in mass config mode, for each active container of a
 * MassConfigDialog. start loads the configuration with a RemoteLinkRequester and asks the device
 * for a discovery scan. Load results pass through requestFinished into handleLoad, which rebuilds
 * both tables and the remaining link, pod and camera-pod budgets. Button handlers change
 * NbRmtLinkCfg objects and send them with RequesterWorker, and each write or delete result
 * triggers a reload. A single-shot five-second Timer reloads again after each successful load, and
 * the inner RemoteLinkDialog collects and checks the settings of one link.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.camera.CameraControl;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.VariableWrite;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbMeldavikUPnPStatus;
import com.calvator.parser.variable.NbRmtLinkCap;
import com.calvator.parser.variable.NbRmtLinkCfg;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.parser.variable.NbUPnPStatus;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.LocaleWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.RemoteLinkRequester;
import com.calvator.request.RemoteLinkWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.UPnPStatusWriteRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.util.Disposable;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBHostIPField;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own listener for several things: RequesterWorker results, mass config feedback,
 * Timer ticks (ActionListener) and the MassConfigPanel calls made by MassConfigDialog. Because
 * actionPerformed here serves only the Timer, button actions go to the private _field_event
 * handlers instead.
 */
public class ConfigRemoteLinkDialog extends ConfigDialog implements RequesterWorker.Listener2, Disposable, FeedbackListener, MassConfigPanel, ActionListener
{
    private final static String title = NLS.getString("config.rmtlink.title");
    /**
     * Single column heading handed to MassConfigDialog through getColumnNamesForTab.
     */
    private final static String[] columnNames = { NLS.getString("config.rmtlink.numlinks") };

    /**
     * Set only by setIsMassConfig. When it is true, every load and write is fanned out over
     * _massConfigDialog.getActiveRaptors() instead of going to _host alone.
     */
    private boolean _isMassConfig = false;
    /**
     * Shared with the inner RemoteLinkDialog. Its document listener sets this to true on any edit
     * of the device field, and its ok() then probes the typed address for camera details.
     */
    private boolean _manualEntry;
    private MassConfigDialog _massConfigDialog;
    private JLabel _helpLabel;

    /**
     * NbRmtLinkCfg variables from the last successful load. It can be null when the device reports
     * no links, and handleLoad treats that case as "every discovered device is free".
     */
    private List _remoteLinksList;
    /**
     * NbUPnPStatus entries offered in the add-from-list combo. handleLoad drops the entries whose
     * IP already matches a link's remote hostname, and the entries that have no MAC. The combo
     * index equals the index in this list.
     */
    private List _upnpStatusList;
    private Host _host;

    private LinkedPodsTableModel _linkedPods;
    private NBSortedTableModel   _linkedPodsModel;
    private NBSortedTable        _linkedPodsTable;
    private JLabel _linkHeader;
    private JLabel _podHeader;

    private RemoteLinksTableModel _remoteLinks;
    private NBSortedTableModel    _remoteLinksModel;
    private NBSortedTable         _remoteLinksTable;

    private NBButton _addLinkButton;
    private NBButton _addPodButton;
    private NBButton _removePodButton;
    private NBButton _updateLinkButton;
    private NBButton _removeLinkButton;
    private Timer    _timer;

    private int _linksRemaining;
    private int _podsRemaining;
    private int _cameraPodsRemaining;
    /**
     * Pod entries for every link from the last load. _linkedPods shows only the subset whose link
     * id matches the selected link, and setSelectedLink copies that subset over.
     */
    private ArrayList _allPods = new ArrayList();
    /**
     * Remote address entered through the Add Link button. The next load may auto-share a pod on
     * the link with this hostname, and then clears the field so this happens only once.
     */
    private String newDeviceHostname;

    public ConfigRemoteLinkDialog(Frame owner)
    {
        // NbTableModel columns are used twice, so a separate sort wrapper (NBSortedTableModel) is
        // kept for each table. Rows are read back through the wrapper so that a selected view row
        // maps to the right entry.
        super(owner, title, 12);
        JPanel pane = (JPanel)getContentPane();

        _helpLabel = createHelpLabel(NLS.getString("config.rmtlink.help"), "rmtlink");

        // Links
        pane.setLayout(new BorderLayout(0,11));
        pane.setBorder(Borders.DIALOG_BORDER);
        pane.add(_helpLabel,BorderLayout.NORTH);

        _linkedPods      = new LinkedPodsTableModel();
        _linkedPodsModel = new NBSortedTableModel(_linkedPods);
        _linkedPodsTable = new NBSortedTable(_linkedPodsModel);
        _podHeader       = GuiUtils.createTitleLabel(" ");

        _linkedPodsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel panel = new JPanel(new BorderLayout(0,5));
        panel.setPreferredSize(new Dimension(640,240));
        panel.add(_podHeader,BorderLayout.NORTH);
        panel.add(new JScrollPane(_linkedPodsTable), BorderLayout.CENTER);
        panel.add(buildPodPanel(), BorderLayout.SOUTH);
        pane.add(panel,BorderLayout.SOUTH);
        
        // Remotes
        _upnpStatusList = new ArrayList();
        _remoteLinks = new RemoteLinksTableModel();
        _remoteLinksModel = new NBSortedTableModel(_remoteLinks);
        _remoteLinksTable = new NBSortedTable(_remoteLinksModel);
        _linkHeader       = GuiUtils.createTitleLabel(NLS.getString("config.rmtlink.link.notselected"));
        _remoteLinksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        panel = new JPanel(new BorderLayout(0,5));
        panel.setPreferredSize(new Dimension(640,240));
        panel.add(_linkHeader,BorderLayout.NORTH);
        panel.add(new JScrollPane(_remoteLinksTable), BorderLayout.CENTER);

        panel.add(buildLinkPanel(), BorderLayout.SOUTH);
        pane.add(panel,BorderLayout.CENTER);

        // Fires once, 5000 ms after start(), on the Swing event thread, and calls actionPerformed,
        // which reloads. handleLoad starts it again after each successful load, so the dialog
        // polls about every five seconds. Writes stop it first so that no reload arrives
        // mid-change.
        _timer = new Timer(5000, this);
        _timer.setRepeats(false);
        
        // OK stays disabled until handleLoad sees a licensed NbRmtLinkCap.
        setOkEnabled(false);

        _manualEntry = false;

        // No shown code calls the private _field_event handlers directly. Their names pair a field
        // with an event, and this call is the only listener registration the dialog makes.
        EventInitializer.addEventListeners(this);
    }

    private JPanel buildPodPanel()
    {
        ButtonBarBuilder builder = new ButtonBarBuilder();

        _addPodButton = new NBButton(NLS.getString("config.rmtlink.addpod"));
        _addPodButton.setEnabled(false);
        builder.addGridded(_addPodButton);

        _removePodButton = new NBButton(NLS.getString("config.rmtlink.removepod"));
        _removePodButton.setEnabled(false);
        // A related gap is added only when a button already sits in the bar, so the gaps fall
        // between buttons and never before the first one.
        if (builder.getColumn() > 1)
            builder.addRelatedGap();
        builder.addGridded(_removePodButton);
        
        builder.addGlue();
        return builder.getPanel();
    }

    private JPanel buildLinkPanel()
    {
        ButtonBarBuilder builder = new ButtonBarBuilder();

        _addLinkButton = new NBButton(NLS.getString("config.rmtlink.addlink"));
        builder.addGridded(_addLinkButton);

        _updateLinkButton = new NBButton(NLS.getString("config.rmtlink.updatelink"));
        _updateLinkButton.setEnabled(false);
        if (builder.getColumn() > 1)
            builder.addRelatedGap();
        builder.addGridded(_updateLinkButton);
        
        _removeLinkButton = new NBButton(NLS.getString("config.rmtlink.removelink"));
        _removeLinkButton.setEnabled(false);
        if (builder.getColumn() > 1)
            builder.addRelatedGap();
        builder.addGridded(_removeLinkButton);
        
        builder.addGlue();
        return builder.getPanel();
    }

    /**
     * Keeps the pod buttons in step with the selected pod. Add is enabled only for an unlinked pod
     * and Remove only for a linked one. With no row or no selection, both are disabled.
     */
    private void _linkedPodsTable_nbTableEvent(NBTable.Event ev)
    {
        int type = ev.getType();

        if (type == NBTable.Event.SELECT)
        {
            int row = _linkedPodsTable.getSelectedRow();
            if (row != -1)
            {
                LinkedPodEntry lpe = (LinkedPodEntry)_linkedPodsModel.get(row);
                _addPodButton.setEnabled(!lpe.isLinked());
                _removePodButton.setEnabled(lpe.isLinked());
            }
            else
            {
                _addPodButton.setEnabled(false);
                _removePodButton.setEnabled(false);
            }
        }
        else if (type == NBTable.Event.NOSELECT)
        {
            _addPodButton.setEnabled(false);
            _removePodButton.setEnabled(false);
        }
    }

    /**
     * Selecting a link enables Update and Remove and loads that link's pods into the lower table
     * through setSelectedLink. Losing the selection only disables the buttons and leaves the pod
     * table as it was.
     */
    private void _remoteLinksTable_nbTableEvent(NBTable.Event ev)
    {
        int type = ev.getType();

        if (type == NBTable.Event.SELECT)
        {
            _removeLinkButton.setEnabled(true);
            _updateLinkButton.setEnabled(true);
            int row = _remoteLinksTable.getSelectedRow();
            if (row != -1)
            {
                RemoteLinkEntry rle = (RemoteLinkEntry)_remoteLinksModel.get(row);
                setSelectedLink(rle);
            }
        }
        else if (type == NBTable.Event.NOSELECT)
        {
            _removeLinkButton.setEnabled(false);
            _updateLinkButton.setEnabled(false);
        }
    }

    /**
     * This early budget check avoids reading the selection when no pods are left. sharePod repeats
     * the check and adds the camera-pod limit.
     */
    private void _addPodButton_actionPerformed(ActionEvent ev)
    {
    	if (_podsRemaining > 0) {
            int row = _linkedPodsTable.getSelectedRow();
            if (row != -1)
            {
                LinkedPodEntry lpe = (LinkedPodEntry)_linkedPodsModel.get(row);
            	sharePod(lpe);
            }
    	}
        else
            AlertDialog.info(this, NLS.getString("config.rmtlink.maxpods"));
    }
    
    /**
     * Shares one remote enclosure over its link. The step order matters: the budgets are checked
     * first, then the Timer is stopped, then the password is removed from the cfg so that the
     * write does not carry one, and then the enclosure id is added. The entry and the counters are
     * updated locally right away, so repeated clicks see the reduced budget before the next load
     * recomputes it from the device.
     */
    private void sharePod(LinkedPodEntry lpe) {
            if (_podsRemaining == 0)
                AlertDialog.info(this, NLS.getString("config.rmtlink.maxpods"));
            else if (lpe.isCamera() && _cameraPodsRemaining == 0)
                AlertDialog.info(this, NLS.getString("config.rmtlink.maxcamerapods"));
            else
            {
                _timer.stop();

                NbRmtLinkCfg rmtLink = lpe.getRmtLinkCfg();
                rmtLink.removePassword();
                rmtLink.addLinkedEnclosure(lpe.getEncId());

                lpe.setLinked(true);
                _addPodButton.setEnabled(false);
                // Local bookkeeping only. With, say, 3 pods left and a camera pod being shared,
                // both _podsRemaining and _cameraPodsRemaining drop by one until handleLoad
                // recounts them.
                _podsRemaining--;
                if (lpe.isCamera())
                    _cameraPodsRemaining--;
                _linkedPodsModel.fireTableDataChanged();
                
                // In mass config the same changed cfg is queued as a config job for each active
                // container, and all containers are sent in one doMassConfig request. The Timer is
                // restarted here because no reload request follows.
                if (_isMassConfig)
                {
                	ArrayList allRequests = new ArrayList();
					ArrayList sourceData = _massConfigDialog.getActiveRaptors();
					for (int cnt = 0; cnt < sourceData.size(); cnt++)
					{
						MassConfigDataContainer data = (MassConfigDataContainer)sourceData.get(cnt);
						// Built for _host, the host of the last load, not for the container's own
						// host, which is what getWriteRequester(data) uses in the remove paths.
						RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(_host);
						req.getVariableWrite().update(rmtLink);
						
						req.setQueueConfigJob(true);
						
						data.setWriteRequester(req);
						allRequests.add(data);
					}
					MassConfigPayload payload = new MassConfigPayload(allRequests);
        			MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", this);
					RequesterWorker helper = new RequesterWorker(this, job, this);
					helper.start();
					
					_timer.start();
					
					// Post-only hosts get a notice after the job has been queued.
					if (_host.isPostOnly())
						AlertDialog.info(this, NLS.getString("config.rmtlink.postonly.addpod.msg"));
                }
                else
                {
                	// Single host: the result comes back through requestFinished as a
                	// RemoteLinkWriteRequester, which triggers a reload.
                	RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(_host);
                	req.getVariableWrite().update(rmtLink);
                	new RequesterWorker(this, req, this).start();
                }
            }
    	
    }

    /**
     * Unshares the selected pod after confirmation. It strips the password and removes the
     * enclosure id from the link cfg, then writes the cfg to one host or queues it for each active
     * container. The local budgets are not raised here; the reload that follows recounts them.
     */
    private void _removePodButton_actionPerformed(ActionEvent ev)
    {
        int row = _linkedPodsTable.getSelectedRow();
        if (row != -1)
        {
            LinkedPodEntry lpe = (LinkedPodEntry)_linkedPodsModel.get(row);
            int rc = AlertDialog.ask(this, NLS.getString("config.rmtlink.deletepod.msg"), NLS.getString("config.rmtlink.deletepod.info"));
            
            if (rc == AlertDialog.YES_OPTION)
            {
                NbRmtLinkCfg rmtLink = lpe.getRmtLinkCfg();
                // Every LinkedPodEntry is built from a non-null cfg in handleLoad, so this guard
                // only matters for entries added some other way.
                if (rmtLink != null)
                {
                    _timer.stop();
                    
                    rmtLink.removePassword();
                    rmtLink.removeLinkedEnclosure(lpe.getEncId());

                    if (_isMassConfig)
                    {
                    	ArrayList allRequests = new ArrayList();
    					ArrayList sourceData = _massConfigDialog.getActiveRaptors();
    					for (int cnt = 0; cnt < sourceData.size(); cnt++)
    					{
    						MassConfigDataContainer data = (MassConfigDataContainer)sourceData.get(cnt);
    						// Each container gets a requester aimed at its own host through
    						// getWriteRequester(data).
    						RemoteLinkWriteRequester req = (RemoteLinkWriteRequester)getWriteRequester(data);
    						req.getVariableWrite().update(rmtLink);
    						
    						req.setQueueConfigJob(true);
    						
    						data.setWriteRequester(req);
    						allRequests.add(data);
    					}
    					MassConfigPayload payload = new MassConfigPayload(allRequests);
            			MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", this);
    					RequesterWorker helper = new RequesterWorker(this, job, this);
    					helper.start();
    					
    					_timer.start();
    					
    					if (_host.isPostOnly())
    						AlertDialog.info(this, NLS.getString("config.rmtlink.postonly.removepod.msg"));
                    }
                    else
                    {
                    	RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(_host);
                    	req.getVariableWrite().update(rmtLink);
                    	new RequesterWorker(this, req, this).start();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the pod table for one link by filtering _allPods on the link id. A null argument
     * clears both tables' headers back to the "not selected" texts, with the pod table left empty.
     */
    private void setSelectedLink(RemoteLinkEntry rle)
    {
    	_linkedPods.clear();
		_podHeader.setText(" ");
    	
        if (rle != null)
        {
        	NbRmtLinkCfg rmtLink = rle.getRmtLinkCfg();
        	
        	_linkHeader.setText(NLS.getString("config.rmtlink.link.selected", rmtLink.getRemoteHostname()));
        	_podHeader.setText(NLS.getString("config.rmtlink.pods", rmtLink.getRemoteHostname()));

        	for (int i=0; i<_allPods.size(); i++)
        	{
        		LinkedPodEntry lpe = (LinkedPodEntry)_allPods.get(i);
        		// Matched by cfg id, not by hostname, so two links to the same address still keep
        		// their pods apart.
        		if (lpe.getRmtLinkCfg().getId().equals(rmtLink.getId()))
        		{
        			_linkedPods.add(lpe);        				
        		}

        	}
        }
        else
        {
        	_linkHeader.setText(NLS.getString("config.rmtlink.link.notselected"));
        }
    }
    
    /**
     * Deletes the selected link after confirmation. A single host gets a DeleteRequester keyed by
     * the link id, whose result triggers a reload. In mass config, each container gets a delete of
     * the same cfg queued as a config job instead.
     */
    private void _removeLinkButton_actionPerformed(ActionEvent ev)
    {
        int row = _remoteLinksTable.getSelectedRow();
        if (row != -1)
        {
            RemoteLinkEntry rle = (RemoteLinkEntry)_remoteLinksModel.get(row);
            String remoteLinkId = rle.getRmtLinkCfg().getId();
            int rc = AlertDialog.ask(this, NLS.getString("config.rmtlink.deletelink.msg"), NLS.getString("config.rmtlink.deletelink.info"));
            if (rc == AlertDialog.YES_OPTION)
            {
            	if (_isMassConfig)
                {
                	ArrayList allRequests = new ArrayList();
					ArrayList sourceData = _massConfigDialog.getActiveRaptors();
					for (int cnt = 0; cnt < sourceData.size(); cnt++)
					{
						MassConfigDataContainer data = (MassConfigDataContainer)sourceData.get(cnt);
						RemoteLinkWriteRequester req = (RemoteLinkWriteRequester)getWriteRequester(data);
						req.deleteRemoteLink(rle.getRmtLinkCfg());

						req.setQueueConfigJob(true);
						
						data.setWriteRequester(req);
						allRequests.add(data);
					}
					MassConfigPayload payload = new MassConfigPayload(allRequests);
        			MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", this);
					RequesterWorker helper = new RequesterWorker(this, job, this);
					helper.start();
					
					_timer.start();
					
					if (_host.isPostOnly())
						AlertDialog.info(this, NLS.getString("config.rmtlink.postonly.removelink.msg"));
                }
                else
				{
					DeleteRequester req = new DeleteRequester(_host);
					req.add(remoteLinkId);
					new RequesterWorker(this, req, this).start();
				}
            }
        }
    }

    /**
     * Adds a link through the RemoteLinkDialog, with the discovered-device combo offered, and only
     * while the link budget is above zero. The dialog is modal, so setVisible blocks until the
     * user closes it, and isOk tells whether the fields are valid.
     */
    private void _addLinkButton_actionPerformed(ActionEvent ev)
    {
    	if (_linksRemaining > 0)
		{
    		RemoteLinkDialog rmtDialog = new RemoteLinkDialog(this, null, true, true);
			rmtDialog.setVisible(true);
			if (rmtDialog.isOk())
			{
				String url = rmtDialog.getURL();
				String user = rmtDialog.getUser();
	            char[] pass = rmtDialog.getPassword();
	
	            int ssl = rmtDialog.getSSLOption();
	            int timeout = rmtDialog.getTimeout();
	            int config_port = rmtDialog.getConfigPort();
	            // Remembered so that, once the write and reload finish, handleLoad can share the
	            // new link's single non-base pod automatically.
	            newDeviceHostname = rmtDialog.getDeviceHostname();
	
	            NbRmtLinkCfg rmtLink = new NbRmtLinkCfg();
	            rmtLink.setURL(url);
	            rmtLink.setUserId(user);
	            rmtLink.setPassword(pass);
	            rmtLink.setSSLOption(ssl);
	            rmtLink.setLinkTimeout(timeout);
	            rmtLink.setConfigPort(config_port);
	            
	            boolean typeSet = false;
	            
	            // A discovered device whose IP equals the link's remote hostname forces device
	            // type 1, the same value the camera add path uses. It also replaces the dialog's
	            // config port with the port from discovery.
	            if (_upnpStatusList != null) {
	            	for (int i = 0;i<_upnpStatusList.size();i++) {
	            		NbUPnPStatus status = (NbUPnPStatus)_upnpStatusList.get(i);
	            		if (rmtLink.getRemoteHostname().equals(status.getIp())) {
	            			rmtLink.setDeviceType(1);
	            			rmtLink.setConfigPort(status.getPort());	            		    
	            			typeSet = true;
	            			break;
	            		}	            					            		
	            	}
	            }
	            
	            // No discovered device matched, so the force-camera checkbox decides the type
				if (rmtDialog.isForceCamera() && !typeSet)
				    rmtLink.setDeviceType(1);
				else if (!typeSet)
					rmtLink.setDeviceType(0);
	            
                if (_isMassConfig)
                {
                	ArrayList allRequests = new ArrayList();
					ArrayList sourceData = _massConfigDialog.getActiveRaptors();
					for (int cnt = 0; cnt < sourceData.size(); cnt++)
					{
						MassConfigDataContainer data = (MassConfigDataContainer)sourceData.get(cnt);
						// generateVarid is called on the shared cfg once per container before that
						// container's requester is built from it.
						rmtLink.generateVarid();
						RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(_host, rmtLink);
						
						req.setQueueConfigJob(true);
						
						data.setWriteRequester(req);
						allRequests.add(data);
					}
					MassConfigPayload payload = new MassConfigPayload(allRequests);
					MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", this);
					RequesterWorker helper = new RequesterWorker(this, job, this);
					helper.start();
					
					_timer.start();
					
					if (_host.isPostOnly())
						AlertDialog.info(this, NLS.getString("config.rmtlink.postonly.addlink.msg"));
                }
                else
				{
	            	RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(_host, rmtLink);
				   	new RequesterWorker(this, req, this).start();
				}
			}
            
		}
		else
			AlertDialog.info(this, NLS.getString("config.rmtlink.maxlinks"));
    }

    /**
     * Edits the selected link in place through a dialog pre-filled from its cfg. The address field
     * is locked when the cfg has a host. The password is sent only if the user changed it,
     * otherwise it is removed from the cfg so that the stored one is kept out of the write.
     */
    private void _updateLinkButton_actionPerformed(ActionEvent ev)
    {
        int row = _remoteLinksTable.getSelectedRow();
        if (row != -1)
        {
            RemoteLinkEntry rle = (RemoteLinkEntry)_remoteLinksModel.get(row);
            
            NbRmtLinkCfg rmtLink = rle.getRmtLinkCfg();
            RemoteLinkDialog rmtDialog = new RemoteLinkDialog(this, rmtLink, false);
            rmtDialog.setVisible(true);

            if (rmtDialog.isOk())
            {
                String url = rmtDialog.getURL();
                String user = rmtDialog.getUser();
                char[] pass = rmtDialog.getPassword();

                int ssl = rmtDialog.getSSLOption();
                int timeout = rmtDialog.getTimeout();
                int config_port = rmtDialog.getConfigPort();
                
                rmtLink.setURL(url);
                rmtLink.setUserId(user);
                rmtLink.setSSLOption(ssl);
                rmtLink.setLinkTimeout(timeout);
                rmtLink.setConfigPort(config_port);
		
				if(rmtDialog.hasPasswordChanged())
					rmtLink.setPassword(pass);
				else
					rmtLink.removePassword();
				
				if (_isMassConfig)
                {
					ArrayList allRequests = new ArrayList();
					ArrayList sourceData = _massConfigDialog.getActiveRaptors();
					for (int cnt = 0; cnt < sourceData.size(); cnt++)
					{
						MassConfigDataContainer data = (MassConfigDataContainer)sourceData.get(cnt);
						rmtLink.generateVarid();
						RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(_host);
						req.getVariableWrite().update(rmtLink);
						
						req.setQueueConfigJob(true);
						
						data.setWriteRequester(req);
						allRequests.add(data);
					}
					MassConfigPayload payload = new MassConfigPayload(allRequests);
					MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", this);
					RequesterWorker helper = new RequesterWorker(this, job, this);
					helper.start();
					
					_timer.start();
					
					// The post-only notice here reuses the add-link message text.
					if (_host.isPostOnly())
						AlertDialog.info(this, NLS.getString("config.rmtlink.postonly.addlink.msg"));
                }
				else
				{
					RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(_host);
					req.getVariableWrite().update(rmtLink);
					new RequesterWorker(this, req, this).start();
				}
            }
        }
    }

    /**
     * The manual and list variants differ only in whether the dialog offers the combo of
     * discovered devices.
     */
    private void _addManualLinkListButton_actionPerformed(ActionEvent ev)
    {
    	_addCamera_actionPerformed(false);
    }
    
    private void _addLinkListButton_actionPerformed(ActionEvent ev)
    {
    	_addCamera_actionPerformed(true);
    }
    
    /**
     * Adds a link whose device type is always 1, without the discovery match that
     * _addLinkButton_actionPerformed does. The Timer is stopped while the dialog is open so that a
     * reload cannot rebuild the tables behind it. It is started again afterwards whether or not
     * the user confirmed.
     */
    private void _addCamera_actionPerformed(boolean using_list)
    {
    	if (_linksRemaining > 0)
		{
    		_timer.stop();
    		
    		RemoteLinkDialog rmtDialog = new RemoteLinkDialog(this, null, true, using_list);
			rmtDialog.setVisible(true);

			if (rmtDialog.isOk())
			{
				String url = rmtDialog.getURL();
				String user = rmtDialog.getUser();
	            char[] pass = rmtDialog.getPassword();

	            int ssl = rmtDialog.getSSLOption();
	            int timeout = rmtDialog.getTimeout();
	            int config_port = rmtDialog.getConfigPort();

	            NbRmtLinkCfg rmtLink = new NbRmtLinkCfg();
	            rmtLink.setURL(url);
	            rmtLink.setUserId(user);
	            rmtLink.setPassword(pass);
	            rmtLink.setSSLOption(ssl);
	            rmtLink.setLinkTimeout(timeout);
	            rmtLink.setConfigPort(config_port);
	            rmtLink.setDeviceType(1);
	            
                if (_isMassConfig)
                {
                	ArrayList allRequests = new ArrayList();
					ArrayList sourceData = _massConfigDialog.getActiveRaptors();
					for (int cnt = 0; cnt < sourceData.size(); cnt++)
					{
						MassConfigDataContainer data = (MassConfigDataContainer)sourceData.get(cnt);
						rmtLink.generateVarid();
						RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(_host, rmtLink);

						req.setQueueConfigJob(true);
						
						data.setWriteRequester(req);
						allRequests.add(data);
					}
					MassConfigPayload payload = new MassConfigPayload(allRequests);
					MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", this);
					RequesterWorker helper = new RequesterWorker(this, job, this);
					helper.start();

					_timer.start();

					if (_host.isPostOnly())
						AlertDialog.info(this, NLS.getString("config.rmtlink.postonly.addlink.msg"));
                }
				else
				{
					RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(_host, rmtLink);
					new RequesterWorker(this, req, this).start();
				}
			}
			_timer.start();
		}
		else
			AlertDialog.info(this, NLS.getString("config.rmtlink.maxlinks"));
    }

    /**
     * Entry point. It records the host, starts the first load, and writes 1 to nbUPnPScan_now so
     * the device refreshes its list of discovered devices. The load result later shows the dialog
     * through handleLoad with setVisible true.
     */
    public void start(AVBotz botz)
    {
        _host = botz.getHost();
        loadDialog(_host);
        
        Variable var = new Variable("nbUPnPScan_now", "nbUPnPScan");
        var.setValue(new UInt32Type(1L));
        VariableWrite write = new VariableWrite();
        write.add(var);
        
        VariableWriteRequester request = new VariableWriteRequester(_host);
        request.setVariableWrite(write);
        request.setRequestKey(var.getId());
        
        // Passed a null parent, unlike the other workers, which pass this dialog.
        new RequesterWorker(null, request, this).start();
        
    }

    /**
     * Clears the references so that late results find null tables. handleLoad checks
     * _linkedPodsTable for null, and the Timer checks are null-guarded. The Timer is stopped so
     * that it cannot fire a reload on a disposed dialog.
     */
    public void dispose()
    {
    	_massConfigDialog = null;
        _remoteLinksList = null;
        _host = null;

        _linkedPods      = null;
        _linkedPodsModel = null;
        _linkedPodsTable = null;

        _remoteLinks = null;
        _remoteLinksModel = null;
        _remoteLinksTable = null;

        _addPodButton     = null;
        _removePodButton  = null;
        _updateLinkButton = null;
        _removeLinkButton = null;

        if (_timer != null)
        {
            _timer.stop();
            _timer = null;
        }

        super.dispose();
    }
    
    /**
     * Widens the packed size by half, for example 600 pixels become 900, to fit the six link
     * columns. Height is unchanged.
     */
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        d.width = (int)(d.width * 1.5);
        return d;
    }

    /*
     * FeedbackListener interface
     */
    public void feedbackReceived(NBCRequester source, Object event)
    {
    	MassConfigRequester requester = (MassConfigRequester)source;
    	String request = requester.getRequestType();
    	
    	if (request.equals("getMassConfigSettings"))
    	{
    		MassConfigDataContainer data = (MassConfigDataContainer)event;
    		MassConfigSetRequester req = data.getReadRequester();
    		requestFinished(req,req.getProblem(),false);
    	}
    }

    /*
     * RequesterWorker.Listener2 interface
     */
    public void requestFinished(RequesterWorker.Event ev)
    {
        if (ev.isInterrupted())
            return;

        Requester req = ev.getRequester();
        requestFinished(req,req.getProblem(),true);
    }

    /**
     * Loads the remote link data; in mass config mode only when host is non-null
     */
    private void loadDialog(Host host)
    {
        if (_isMassConfig)
        {
        	if (host != null)
        	{
    			ArrayList allRequests = new ArrayList();
    			ArrayList sourceData = _massConfigDialog.getActiveRaptors();
    			for (int cnt = 0; cnt < sourceData.size(); cnt++)
    			{
    				MassConfigDataContainer data = (MassConfigDataContainer)sourceData.get(cnt);
    				data.setWriteRequester(null);
    				allRequests.add(data);
    			}        
				MassConfigPayload payload = new MassConfigPayload(allRequests);
		        MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
		        RequesterWorker helper = new RequesterWorker(this, job, this);
		        helper.start();
        	}
        }
		else
		{
			new RequesterWorker(this, new RemoteLinkRequester(host), this).start();
		}
    }

    /**
     * Rebuilds all state from one load result. First it resets the budgets to zero, and they are
     * set again only when the capability says the feature is licensed. Then it remembers the
     * selected link and pod ids, refills the tables, filters discovered devices, possibly
     * auto-shares a pod, and reselects rows. On failure it stops polling and shows an error.
     */
    private void handleLoad(RemoteLinkRequester req, Throwable exception, boolean setVisible)
    {
        if (req.isSuccess())
        {
            VariableSet set = req.getVariableSet();

            if (set != null)
            {
            	String selectedEnc = null;
            	String selectedDev = null;
            	            	
                _allPods.clear();
                _linksRemaining = 0;
                _podsRemaining = 0;
                _cameraPodsRemaining = 0;

                NbRmtLinkCap rmtLinkCap = set.getVariable(NbRmtLinkCap.class);
                // A null _linkedPodsTable means dispose() already ran, so a late result changes
                // nothing.
                if (rmtLinkCap != null && _linkedPodsTable != null)
                {
                    if (rmtLinkCap.isLicensed())
                    {
                        setOkEnabled(true);
                        // Budgets are the maxima minus what is in use. For example, maxLinks 4
                        // with 1 configured link leaves 3, and maxPods 8 with 3 linked enclosures
                        // over all links leaves 5.
                        _linksRemaining = rmtLinkCap.getMaxLinks();
                        _podsRemaining = rmtLinkCap.getMaxPods();
                        _cameraPodsRemaining = rmtLinkCap.getMaxCameraPods();
                    	
                    	// Get selection
                        int row = _linkedPodsTable.getSelectedRow();

                        if (row != -1)
                        {
                            LinkedPodEntry lpe = (LinkedPodEntry)_linkedPodsModel.get(row);
                            selectedEnc = lpe.getEncId();
                        }
                        
                        row = _remoteLinksTable.getSelectedRow();
                        if (row != -1)
                        {
                            RemoteLinkEntry rle = (RemoteLinkEntry)_remoteLinksModel.get(row);
                            selectedDev = rle.getRmtLinkCfg().getId();
                        }

                        // Add remote link
                        _remoteLinksList = set.getVariableList(NbRmtLinkCfg.class);
                        NbEnclosure[] nbEncs = set.getVariableArray(NbEnclosure.class);

                        _remoteLinks.clear();
                        _linkedPods.clear();
                        
                        // The discovery list goes through two rules. If there is no link list, the
                        // whole discovery list is used. Otherwise, devices whose IP equals a
                        // link's remote hostname are dropped, as are devices with an empty or null
                        // MAC. If the device sends no discovery list at all, the previous
                        // _upnpStatusList is kept.
                        List list = set.getVariableList(NbUPnPStatus.class);

                        // Without remote links every discovered device is available
                        if((_remoteLinksList == null) && (list != null))
                        {
                        	_upnpStatusList = list;
                        }
                        else	// Remove discovered devices that are already in the remote link list
                        {
                        	if (list != null) {
                        		ArrayList newList = new ArrayList();

                        		for (int i = 0;i<list.size();i++) 
                        		{
                        			boolean alreadyUsed = false;
                        			NbUPnPStatus status = (NbUPnPStatus)list.get(i);
                        			 
	                     			for (int j=0;j < _remoteLinksList.size();j++) 
		                         	{
		                         		NbRmtLinkCfg rmtLink = (NbRmtLinkCfg)_remoteLinksList.get(j);
 	       
		                     			if (rmtLink.getRemoteHostname().equals(status.getIp())) {
		                     				alreadyUsed = true;
		                     				break;
		                         		}	            					            		
		                         	}
	                     			
	                     			// Cheap check not just based on IP. 
	                     			if (!alreadyUsed) 
		                     			if (status.getMac() != null && status.getMac().length() > 0)
		                     				newList.add(status);
                        		}
                        		
								if (newList != null)
        							_upnpStatusList = newList;                        			
							}
                        }
                       
                        if (_remoteLinksList != null)
                        {
                            _linksRemaining -= _remoteLinksList.size();
                            LinkedPodEntry shareThis = null;
                            for (int j=0; j<_remoteLinksList.size(); j++)
                            {
                                NbRmtLinkCfg rmtLink = (NbRmtLinkCfg)_remoteLinksList.get(j);
                                // Each link's status variable is looked up by the link id with the
                                // suffix _STATUS. Without it, the link still gets a row but
                                // contributes no pods and does not reduce the pod budgets.
                                NbRmtLinkStatus rmtStatus =
                                    (NbRmtLinkStatus)set.getVariable(rmtLink.getId()+"_STATUS");

                                if (rmtStatus != null)
                                {
                                    VaridListType availEnc = rmtStatus.getAvailableEnclosures();
                                    VaridListType linkedEnc = rmtLink.getLinkedEnclosures();
                                    
                                    if (linkedEnc != null)
                                    {
                                        _podsRemaining -= linkedEnc.size();
                                        // The camera budget falls by the number of linked
                                        // enclosures that this status counts as cameras.
                                        _cameraPodsRemaining -= rmtStatus.getLinkedCameraCount(linkedEnc);
                                    }

                                    if (availEnc != null)
                                    {
                                        for (int k = 0, size = availEnc.size(); k < size; k++)
                                        {
                                            String encId = availEnc.get(k).getValue();
                                            // Base enclosures are recognised by the id containing
                                            // baseenclosure in any case. They are never chosen for
                                            // auto-sharing.
                                            boolean isBaseEnclosure = encId.toLowerCase().contains("baseenclosure");
                                            
                                            String localLabel = null;
                                            // A local NbEnclosure label wins when one points at
                                            // this link and this remote enclosure id. Otherwise
                                            // LinkedPodEntry falls back to the label the remote
                                            // device reports.
                                            for (int l=0; l<nbEncs.length; l++)
                                            {
                                            	if (nbEncs[l].getRmtLinkCfgId() != null)
                                            		if (nbEncs[l].getRmtLinkCfgId().equals(rmtLink.getId()))
                                            			if (nbEncs[l].getRmtEnclosureId() != null)
                                            				if (nbEncs[l].getRmtEnclosureId().equals(encId)) {
                                            					localLabel = nbEncs[l].getLabel();
                                            					break;
                                            				}
                                            }
                                            
                                            LinkedPodEntry entry = new LinkedPodEntry(rmtLink, rmtStatus,
                                                    encId, localLabel);

                                            // Auto-share candidate: a link offering exactly two
                                            // enclosures, where this one is unlinked and not the
                                            // base. The last candidate found over all links is
                                            // kept.
                                            if (size == 2 && !entry.isLinked() && !isBaseEnclosure)
                                            {
                                                shareThis = entry;
                                            }
                                            _allPods.add(entry);
                                         }
                                    }
                                }
                                _remoteLinks.add(new RemoteLinkEntry(rmtLink, rmtStatus));
                            }
                            
                            // Shares the candidate only when it belongs to the address just added
                            // through Add Link. Clearing newDeviceHostname keeps the share from
                            // repeating on the next poll.
                            if (shareThis != null && shareThis.getRemoteDevice().equals(newDeviceHostname)) 
                            {
                            	 sharePod(shareThis);
                                newDeviceHostname = null;
                            }
                        }
                        
                        // Links are reselected by id because the table was rebuilt. Without an
                        // earlier selection the first row is chosen, and an empty table resets the
                        // pod side.
                        if (selectedDev != null)
                        {
                        	// Remember selected device
                            for (int i=0; i<_remoteLinksTable.getRowCount(); i++)
                            {
                            	RemoteLinkEntry rle = (RemoteLinkEntry)_remoteLinksModel.get(i);
                            	if (rle.getRmtLinkCfg().getId().equals(selectedDev))
                            	{
                            		_remoteLinksTable.setRowSelectionInterval(i, i);
                            		break;
                            	}
                            }
                        }
                        else if (_remoteLinksTable.getRowCount() > 0)
                        {
                            _remoteLinksTable.setRowSelectionInterval(0, 0);
                        }
                        else
                        {
                        	setSelectedLink(null);
                        }

                        // The pod table holds only the selected link's pods, so the remembered pod
                        // is searched for only after the link row has been reselected.
                        if (selectedEnc != null)
                        {
                        	// Remember selected pod
                            for (int i=0; i<_linkedPodsTable.getRowCount(); i++)
                            {
                                LinkedPodEntry lpe = (LinkedPodEntry)_linkedPodsModel.get(i);
                                if (lpe.getEncId().equals(selectedEnc))
                                {
                                    _linkedPodsTable.setRowSelectionInterval(i, i);
                                    break;
                                }
                            }
                        }
 
                    }
                    else
                    {
                        _addLinkButton.setEnabled(false);

                        // Replaced only once. _helpLabel becomes null afterwards, so later
                        // unlicensed loads do not add another license panel.
                        if (_helpLabel != null)
                        {
                            // The license panel may already have replaced the help label
                            JPanel pane = (JPanel)getContentPane();
                            pane.remove(_helpLabel);
                            pane.add(GuiUtils.createLicensePanel(NLS.getString("config.rmtlink.help"),
                                    null), BorderLayout.NORTH);
                            _helpLabel = null;
                        }
                    }
                }
            }

            // Only the first shown load packs, centers and shows the dialog. Later polls and mass
            // config reads leave the window as it is.
            if (setVisible)
                if (!isVisible())
                {
                    pack();
                    centerInFrame();
                    setVisible(setVisible);
                }
            
            // Re-arms the single-shot Timer, so the next reload comes about five seconds after
            // this one.
            if (_timer != null)
                _timer.start();
        }
        else
        {
            if (_timer != null)
                _timer.stop();

            error(NLS.getString("config.rmtlink.error.load"), exception);
        }
    }

    /**
     * A successful locale write closes the dialog through the parent ok().
     */
    private void handleSave(LocaleWriteRequester req, Throwable exception)
    {
        if (req.isSuccess())
            super.ok();
        else
            error(NLS.getString("config.region.error.save"), exception);
    }

    /*
     * MassConfigPanel interface
     */
    
    public boolean canBeSetToServer(int tab)
    {
        return false;
    }
    
    public void clearData()
    {
        if (_timer != null)
            _timer.stop();
    }
    
    public String getDialogTitle()
    {
        return title;
    }

    /**
     * Read requester for each host in mass config. It uses the same RemoteLinkRequester as
     * single-host loading, so handleLoad serves both modes.
     */
    public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
    {
    	return new RemoteLinkRequester(host);
    }
    
    public Class getSetRequester(int tab)
    {
        return RemoteLinkWriteRequester.class;
    }

    /**
     * Called by the mass config framework. It only stops polling and returns no requester, because
     * this dialog sets the write requesters on the containers itself.
     */
    public MassConfigWriteRequester getWriteRequester(int tab,MassConfigDataContainer data) 
	{ 
        if (_timer != null)
            _timer.stop();
		return null; 
	}

	/**
	 * Creates a remote link write requester for the container's host.
	 */
	private MassConfigWriteRequester getWriteRequester(MassConfigDataContainer data) 
	{ 
		Host host = null;
		if (data != null)
			host = data.getHost();
		
		return new RemoteLinkWriteRequester(host);
	}
    
    /**
     * Central dispatch for every finished request. Load results update _host to the host that
     * answered and rebuild the view. Link writes and deletes trigger a fresh load of that
     * request's host, so the tables reflect the device after each change.
     */
    public void requestFinished(Requester req, Throwable exception, boolean setVisible)
    {
        if (req instanceof RemoteLinkRequester) 
        {
            _host = req.getHost();
            handleLoad((RemoteLinkRequester)req, exception, setVisible);
        }

        if (req instanceof RemoteLinkWriteRequester)
            loadDialog(req.getHost());
        else if (req instanceof DeleteRequester)
            loadDialog(req.getHost());
        else if (req instanceof LocaleWriteRequester)
            handleSave((LocaleWriteRequester)req, exception);
    }

    public void setPanelEnabled(boolean enabled)
    {
        GuiUtils.setEnabled(getContentPane(), enabled);
    }
    
    public void setToServer(Host[] server, int httpPort, int httpsPort)
    {
    }
    
    public boolean willBecomeInvisible()
    {
        return true;
    }

	/**
	 * Only the Timer is registered with this listener, so each tick reloads the current host or,
	 * in mass config, all active containers.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		loadDialog(_host);
	}

	/*
	 * Mass Config Methods.
	 */
	
	public boolean supportsMassConfig()
	{
		return false;
	}
	
	public void setIsMassConfig()
	{
		_isMassConfig = true;
	}
	
	public void setSampleHost(Host bot)
	{
	}
	
	public void setNumTargets(int count)
	{
	}
	
	public int getNumPanels()
	{
		return 1;
	}
	
	public JPanel getPanelForTab(int tab)
	{
		return (JPanel)getContentPane();
	}
	
	/**
	 * Eligible devices are Bot instances whose model does not start with 320 or 420. The parent
	 * narrows them to the selected ones and is told that setup has finished.
	 */
	public void setupPanels(Collection<Device> selectedDevices,	MassConfigDialog parent)
	{
		ArrayList<Device> eligibleDevices = new ArrayList<Device>(); 
	    for (Device d : selectedDevices) {
	    	if (d instanceof Bot) {
	    		if (!d.getModel().startsWith("320") && !d.getModel().startsWith("420"))
	    			eligibleDevices.add(d);
	    	}
	    }
		parent.panelSetupComplete(parent.getSelectedDevices(this, eligibleDevices, true,false), true);
	}
	
	public ArrayList getTabTitles()
	{
		// Empty list: the panel has no tab titles.
		return new ArrayList(1);
	}
	
	public boolean canAdd()
	{
		return false;
	}
	
	public boolean canTest()
	{
		return false;
	}
	
	public boolean canDelete()
	{
		return false;
	}
	
	public MassConfigDataContainer[] addAction(int tab,Host[] servers, int httpPort, int httpsPort)
	{
		return null;
	}
	
	public boolean deleteAction(int tab,Object target)
	{
		return false;
	}
	
	public void testAction(int tab,Object target)
	{
	}
	
	public String[] getColumnNamesForTab(int tab)
	{
		return columnNames;
	}
	
	public boolean isPanelOk()
	{
        if (_timer != null)
            _timer.stop();		
		return true;
	}
	
	public void setMassConfigDialog(MassConfigDialog dialog)
	{
		_massConfigDialog = dialog;
	}

	public boolean tabSupportsMassConfig(int tab)
	{
		return supportsMassConfig();
	}

	public boolean supportsServerBot()
	{
		return true;
	}
	
	public void setPostOnlyMode(boolean postOnly)
	{
	}

	public String getPanelKey()
	{
		return "nbc.config.rmtlink";
	}

    /**
     * Looks up the text for a status such as linked under config.rmtlink.status.linked. When NLS
     * returns the key unchanged, which the code treats as a missing entry, the raw status string
     * is shown instead.
     */
    static String getNLSLinkStatus(String status)
    {
        String temp = NLS.getString("config.rmtlink.status." + status);
        if (temp.equals("config.rmtlink.status." + status))
            temp = status;

        return temp;
    }

    /**
     * One remote enclosure seen over one link, with its link state and camera flag fixed when it
     * is built. The flags change only through setLinked, which sharePod uses before the next load
     * rebuilds the entries.
     */
    private static class LinkedPodEntry
    {
        private NbRmtLinkCfg    _remoteLink;
        private NbRmtLinkStatus _remoteStatus;
        private String          _encId;
        private String          _encLabel;
        private String          _host;
        private boolean         _isLinked;
        private boolean         _isCamera;

        public LinkedPodEntry(NbRmtLinkCfg remoteLink, NbRmtLinkStatus remoteStatus,
                String encId, String localLabel)
        {
            _remoteLink   = remoteLink;
            _remoteStatus = remoteStatus;
            _encId        = encId;
            _encLabel     = localLabel;
            _host         = remoteLink.getRemoteHostname();
            _isLinked     = remoteLink.isEnclosureLinked(encId);
            _isCamera     = remoteStatus.isCameraEnclosure(encId);
            
            // Label fallback: find encId's index in the remote available-enclosure list and take
            // the label at the same index in the parallel label list. For example, an id at index
            // 2 with three labels gets the third label. A shorter label list leaves the label
            // null.
            if (_encLabel == null)
            {
	            VaridListType encList = _remoteStatus.getAvailableEnclosures();
	            
	            if (encList != null)
	            {
		            for (int i=0; i<encList.size(); i++)
		            {
		                if (encId.equals(encList.get(i).getValue()))
		                {
		                    NlsStringListType labelList = _remoteStatus.getAvailableLabels();
		
		                    if (labelList != null && i < labelList.size())
		                    	_encLabel = labelList.getStringValue(i);
		                    
		                    break;
		                }
		            }
		        }
            }
        }

        public String getEncId()
        {
            return _encId;
        }

        public String getLinkedPod()
        {
            return _encLabel;
        }

        public String getRemoteDevice()
        {
            return _host;
        }

        public String getStatus()
        {
            return ConfigRemoteLinkDialog.getNLSLinkStatus(_remoteStatus.getLinkStatus());
        }

        public boolean isLinked()
        {
            return _isLinked;
        }

        public void setLinked(boolean linked)
        {
            _isLinked = linked;
        }
        
        public NbRmtLinkCfg getRmtLinkCfg()
        {
        	return _remoteLink;
        }

        public boolean isCamera()
        {
            return _isCamera;
        }
    }

    /**
     * _showAll is never read or set in this class.
     */
    private static class LinkedPodsTableModel extends NBTableModel
    {
        private boolean _showAll;

        public LinkedPodsTableModel()
        {
            super (new String[]{ NLS.getString("config.rmtlink.linkedpod"),
                    NLS.getString("config.rmtlink.device"),
                    NLS.getString("config.rmtlink.status"),
                    NLS.getString("config.rmtlink.islinked") });
        }
        
        public Object getValueAt(int row, int col)
        {
            LinkedPodEntry entry = (LinkedPodEntry)get(row);

            switch (col)
            {
                case 0:
                    return entry.getLinkedPod();
                case 1:
                    return entry.getRemoteDevice();
                case 2:
                    return entry.getStatus();
                case 3:
                    return entry.isLinked() ? NLS.getString("generic.yes") : NLS.getString("generic.no");
            }
            return null;
        }
    }

    /**
     * One table row per link. Host, port and the SSL flag are parsed from the link URL once at
     * construction.
     */
    private static class RemoteLinkEntry
    {
        private NbRmtLinkCfg    _remoteLink;
        private NbRmtLinkStatus _remoteStatus;
        private String _host;
        private String _port;
        private boolean _usesSSL;

        public RemoteLinkEntry(NbRmtLinkCfg remoteLink, NbRmtLinkStatus remoteStatus)
        {
            _remoteLink   = remoteLink;
            _remoteStatus = remoteStatus;
            _usesSSL      = false;

            try
            {
                String urlStr = _remoteLink.getURL();
                if (urlStr != null && urlStr.length() > 0)
                {
                    URL url = new URL(urlStr);
                    if (url != null)
                    {
                        _usesSSL = url.getProtocol().equalsIgnoreCase("https");
                        _host = url.getHost();
                        // URL.getPort gives -1 when the URL has no explicit port, so the scheme
                        // default is shown instead. For example, an https URL without a port shows
                        // 443 and an http one shows 80.
                        _port = Integer.toString(url.getPort());
                        if (_port.equals("-1"))
                            _port = _usesSSL ? "443" : "80";
                    }
                }
            }
            catch (MalformedURLException e) {}
        }
        
        public NbRmtLinkCfg getRmtLinkCfg()
        {
        	return _remoteLink;
        }

        public String getRemoteDevice()
        {
            return _host;
        }

		public String getPort() 
		{
			return _port;
		}
		
		public String usesSSL()
		{
            return _usesSSL ? NLS.getString("generic.yes") : NLS.getString("generic.no");
		}
		
		public String getUser()
		{
		    return _remoteLink.getUserId();	
		}
		
		public String getStatus()
		{
			if (_remoteStatus != null)
                return ConfigRemoteLinkDialog.getNLSLinkStatus(_remoteStatus.getLinkStatus());
			else
				return NLS.getString("generic.unknown");
		}

		/**
		 * The MAC column shows the remote bot serial from the link status, or the unknown text
		 * when there is no status.
		 */
		public String getMAC()
		{
			if (_remoteStatus != null)
				return _remoteStatus.getRemoteBotSerial();
			else
				return NLS.getString("generic.unknown");
		}
    }

    private static class RemoteLinksTableModel extends NBTableModel
    {
        public RemoteLinksTableModel()
        {
            super (new String[]{ NLS.getString("config.rmtlink.device"),
            		NLS.getString("config.rmtlink.port"),
            		NLS.getString("config.rmtlink.mac"),
            		NLS.getString("config.rmtlink.usesSSL"),
            		NLS.getString("config.rmtlink.user"),
            		NLS.getString("config.rmtlink.status") });
        }

        public Object getValueAt(int row, int col)
        {
            RemoteLinkEntry entry = (RemoteLinkEntry)get(row);

            switch (col)
            {
                case 0:
                    return entry.getRemoteDevice();
                case 1:
                	return entry.getPort();
                case 2:
                	return entry.getMAC();
                case 3:
                	return entry.usesSSL();
                case 4:
                	return entry.getUser();
                case 5:
                    return entry.getStatus();
            }
            return null;
        }
    }

    /**
     * Modal editor for one link. Its getters are meaningful only after the user confirmed (isOk
     * true), because _url is set only in ok(). It is an inner class and reads the outer dialog's
     * discovery list, link table, host and _manualEntry.
     */
    private class RemoteLinkDialog extends NBDialog
    {
        private NBHostIPField   _remoteDevice;
        private PortTextField   _remotePort;
        private NBComboBox      _ssl;
        private NBComboBox      _remoteList;
        
        private NBTextField     _userField;
        private NBPasswordField _passField;
        private NBPasswordField _passConfirmField;
        private URL             _url;
        private NBSpinner       _timeout;
        private int        		_configPort;
        private TextDocumentListener _textListener;
        private JCheckBox		_forceCamera;
        
        public RemoteLinkDialog(Dialog owner, NbRmtLinkCfg rmtLinkCfg, boolean newEntry)
        {
        	this(owner, rmtLinkCfg, newEntry, false);
        }
        
        /**
         * newEntry is not read by this constructor. addFromList, together with a discovery list,
         * adds the combo of discovered device names in list order, so a combo index is also an
         * index into _upnpStatusList.
         */
        public RemoteLinkDialog(Dialog owner, NbRmtLinkCfg rmtLinkCfg, boolean newEntry, boolean addFromList)
        {
            super(owner, NLS.getString("config.rmtlink.remotelink.title"), true, 14);

            FormPanel configPanel = new FormPanel();
			_remoteDevice = new NBHostIPField();

            if (addFromList)
				if (_upnpStatusList != null)
				{
					_remoteList = new NBComboBox();
					configPanel.addRow(NLS.getString("config.rmtlink.remotelist"), _remoteList, true);

					for (int i = 0;i<_upnpStatusList.size();i++) {
						NbUPnPStatus status = (NbUPnPStatus)_upnpStatusList.get(i);
						_remoteList.addItem(status.getName());	            					            		
					}
					
					if (_remoteList.getItemCount() > 0) {
						// The combo starts with no selection, so nothing is filled in until the
						// user picks a device.
						_remoteList.setSelectedIndex(-1);
				        int index = _remoteList.getSelectedIndex();
						
						if (index > -1 && index < _upnpStatusList.size()) {
							NbUPnPStatus status = (NbUPnPStatus)_upnpStatusList.get(index);
							
							String ip = status.getIp();
							_remoteDevice.setText(ip);	    						
							_configPort = status.getPort();
						}	    					
					}
				}
            
            configPanel.addRow(NLS.getString("config.rmtlink.device"), _remoteDevice, true);
                        
            _remotePort = new PortTextField(80);
            configPanel.addRow(NLS.getString("config.rmtlink.port"),_remotePort, false);

            _ssl = new NBComboBox();
            _ssl.addItem(NLS.getString("av.postonly.ssl.0"));
            _ssl.addItem(NLS.getString("av.postonly.ssl.1"));
            _ssl.addItem(NLS.getString("av.postonly.ssl.2"));
            _ssl.addItem(NLS.getString("av.postonly.ssl.3"));
            _forceCamera = new JCheckBox(NLS.getString("config.rmtlink.forceCamera"));
             
            configPanel.addRow(NLS.getString("av.postonly.useSSL"), _ssl, true);
            configPanel.addRow("",_forceCamera, false);
            
            
            configPanel.addRow("", new JLabel(), false);

            _userField = new NBTextField(new LengthLimitDocument(20), "", 15);
            _passField = new NBPasswordField(new LengthLimitDocument(20), "", 15);
            _passConfirmField = new NBPasswordField(new LengthLimitDocument(20), "", 15);

            _timeout     = new NBSpinner(60,10,6000,1);
            
            configPanel.addRow(NLS.getString("config.rmtlink.user"), _userField, false);
            configPanel.addRow(NLS.getString("config.rmtlink.password"), _passField, false);
            configPanel.addRow(NLS.getString("config.rmtlink.password.confirm"), _passConfirmField, false);
            
			configPanel.setBorder(Borders.DIALOG_BORDER);
			setContentPane(configPanel);
			
			_textListener = new TextDocumentListener();
			_remoteDevice.getDocument().addDocumentListener(_textListener);

            EventInitializer.addEventListeners(this);
            // Cleared both before and after init, because init's setText on the device field fires
            // the document listener, which would otherwise mark a pre-filled dialog as manually
            // typed.
            _manualEntry = false;

            pack();
            centerInFrame();
            
            init(rmtLinkCfg);
            _manualEntry = false;
        }

        /**
         * Pre-fills the fields from an existing link. The password fields are flagged as holding a
         * value without showing it, and the device field is locked once it has a host, which also
         * turns off the duplicate check in ok(). An https URL maps SSL option n to combo index
         * n+1, and plain http maps to index 0.
         */
        protected void init(NbRmtLinkCfg rmtLinkCfg)
        {
            if (rmtLinkCfg != null)
            {
                _passField.setHasValue(true);
                _passConfirmField.setHasValue(true);
                _timeout.setIntValue(rmtLinkCfg.getLinkTimeout());

                String remoteHost = rmtLinkCfg.getURL();
                try
                {
                    if (remoteHost != null && remoteHost.length() > 0)
                    {
                        URL url = new URL(remoteHost);
                        if (url != null)
                        {
                            _remoteDevice.setText(url.getHost());
                            
                            if (_remoteDevice.getText().length() > 0)
                            	_remoteDevice.setEnabled(false);
                            
                            _remotePort.setPort(url.getPort());
                            _userField.setText(rmtLinkCfg.getUserId());
                            _configPort = rmtLinkCfg.getConfigPort();

                            boolean usesSSL = url.getProtocol().equalsIgnoreCase("https");
                            if (!usesSSL)
                                _ssl.setSelectedIndex(0);
                            else
                                _ssl.setSelectedIndex(rmtLinkCfg.getSSLOption()+1);
                        }
                    }
                }
                catch (MalformedURLException e)
                {
                    // If the stored URL does not parse, the raw value is tried as a host name in
                    // an http URL so that the device field still gets filled.
                    try {
                        URL url = new URL("http",remoteHost,_remotePort.getPort(),"");
                        if (url != null)
                            _remoteDevice.setText(url.getHost());
                    } catch (MalformedURLException e1) {
                    }
                }
            }
        }

        public boolean isForceCamera() {
        	return _forceCamera.isSelected();
        }
        
        /**
         * Keeps the port in step with the scheme only while it holds a default. Index 0 turns 443
         * into 80, any other index turns 80 into 443, and custom ports stay unchanged.
         */
        private void _ssl_actionPerformed(ActionEvent ev)
        {
            int index = _ssl.getSelectedIndex();
            int port = _remotePort.getPort();

            if (index == 0)
            {
                if (port == 443)
                    _remotePort.setPort(80);
            }
            else
            {
                if (port == 80)
                    _remotePort.setPort(443);
            }
        }
        
        /**
         * Picking a discovered device fills in its IP and config port and ticks force-camera. The
         * text listener is detached around setText so that this change is not counted as manual
         * entry and does not clear the combo selection it came from.
         */
        private void _remoteList_actionPerformed(ActionEvent ev)
        {
        	if (_upnpStatusList != null)
        	{
                int index = _remoteList.getSelectedIndex();
                				
		        if (index < _upnpStatusList.size() && index >= 0) 
		        {
					NbUPnPStatus status = (NbUPnPStatus)_upnpStatusList.get(index);
					
					_remoteDevice.getDocument().removeDocumentListener(_textListener);
						_remoteDevice.setText(status.getIp());
					_remoteDevice.getDocument().addDocumentListener(_textListener);
					
					_configPort = status.getPort();
					_forceCamera.setSelected(true);
		        }
        	}
        }

        /**
         * Any edit of the device field by the user marks the entry as manual. It also drops the
         * combo selection and the force-camera tick, since the typed address no longer matches a
         * discovered device.
         */
        public class TextDocumentListener implements DocumentListener	{

        	public void insertUpdate(DocumentEvent e) 
        	{ 
        		_manualEntry = true;
				if (_remoteList != null) {
					_remoteList.setSelectedIndex(-1);
					_forceCamera.setSelected(false);
				}
        	}
    		public void removeUpdate(DocumentEvent e) 
    		{ 
    			_manualEntry = true;
				if (_remoteList != null) {
					_remoteList.setSelectedIndex(-1);
					_forceCamera.setSelected(false);
				}
    		}
    		public void changedUpdate(DocumentEvent e) 
    		{ 
    			_manualEntry = true;
				if (_remoteList != null) {
					_remoteList.setSelectedIndex(-1);
					_forceCamera.setSelected(false);
				}
    		}
        }
        
		/**
		 * Validates in a fixed order and returns at the first failure with focus on the offending
		 * field. Then it builds _url from the host, port and scheme. For a manually typed address
		 * it also probes the device for camera details and records them, and finally super.ok()
		 * closes the dialog.
		 */
		public void ok()
		{
			if (_remoteDevice.getText() == null || _remoteDevice.getText().trim().length() == 0) {
				AlertDialog.error(this, NLS.getString("config.rmtlink.noHost"));
				return;
			}
			
	        if (!_remoteDevice.isValidHostAddress())
	        {
	            AlertDialog.error(this, NLS.getString("config.rmtlink.invalidDevice"));
	            _remoteDevice.requestFocus();
	            return;
	        } 
	        
	        if (_userField.getText().length() == 0)
	        {
	            AlertDialog.error(this, NLS.getString("config.rmtlink.invalidUser"));
	            _userField.requestFocus();
	            return;
	        } 

	        if (_passField.getPassword().equals(_passConfirmField.getPassword()))
	        {
	            AlertDialog.error(this, NLS.getString("config.rmtlink.nomatch.password"));
	            _passField.requestFocus();
	            return;
	        } 
	        
	        if (_passField.getPassword().length == 0)
	        {
	            AlertDialog.error(this, NLS.getString("config.rmtlink.invalidPassword"));
	            _passField.requestFocus();
	            return;
	        } 

	        // Duplicate check, run only while the device field is enabled, so only for new
	        // entries. Both names are resolved to IP addresses, which means an address typed as a
	        // name still matches an existing link with the same IP. Resolution failures are
	        // printed and that row is skipped.
	        for (int i = 0; i < _remoteLinksModel.getRowCount() && _remoteDevice.isEnabled(); i++) 
	        {
	        	RemoteLinkEntry rle = (RemoteLinkEntry)_remoteLinksModel.get(i);
	        	try {
		        	String remote_entry_addr = InetAddress.getByName(rle.getRemoteDevice()).getHostAddress();
		        	String target_addr = InetAddress.getByName(_remoteDevice.getText().trim()).getHostAddress();
		        	
	        		if (remote_entry_addr.equals(target_addr))
	        		{
	        			AlertDialog.error(this, NLS.getString("config.rmtlink.duplicate"));
	        			_remoteDevice.requestFocus();
	        			return;
	        		}
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
	        
	        if (!_remotePort.isValidPort())
	        {
	            AlertDialog.error(this, NLS.getString("config.rmtlink.invalidPort"));
	            _remotePort.requestFocus();
	            return;
	        }
	        
			// The confirmation field must match only when both user and password are filled in.
			if (_userField.getText().trim().length() > 0
					&& _passField.getValue().trim().length() > 0)
		    {
		        if (!_passField.isPasswordEqual(_passConfirmField))
		        {
		            AlertDialog.error(this, NLS.getString("config.rmtlink.nomatch.password"));
		            _passField.requestFocus();
		            return;
		        }
		    }	        
            
			String hostAddr = _remoteDevice.getHostAddress();
	        // Combo index 0 means plain http, and any other index means https.
	        boolean useSSL  = (_ssl.getSelectedIndex() != 0);
	        
            if (hostAddr != null && hostAddr.length() > 0)
            {
	            try 
	            { 
	            	_url = new URL((useSSL ? "https" : "http"), _remoteDevice.getHostAddress(),
	                    _remotePort.getPort(), "");
	            	
	            	// Manual entry only: CameraControl is asked for a description location on the
	            	// typed host. When it answers, the description and then the host's
	            	// Manifest.xml are fetched and parsed into one NbMeldavikUPnPStatus, which is
	            	// written back to the device. The owner dialog receives that write's result.
	            	if (_manualEntry)
	            	{ 
	            		 CameraControl control = new CameraControl(_remoteDevice.getHostAddress());
	            		 String location = control.getCameraInfo(_remoteDevice.getHostAddress());	
	            		 if (location != null)
	            		 {
		            		 URL url = new URL(location);
		            		 HttpHints _hints = new HttpHints(url);
		        			 HttpResult result = Http.execute(_hints);
		        			  
		        			 if (result.isSuccess())
		        			 {
		        				 NbMeldavikUPnPStatus upnpstatus = new NbMeldavikUPnPStatus();
		        				 control.parseXML(result.getInputStream(),upnpstatus);
		        				 
		        				 // The serial number parsed from the description becomes the
		        				 // status id.
		        				 upnpstatus.setStatusID(upnpstatus.getSerialNumber());
		        				 
		        				 UPnPStatusWriteRequester req = new UPnPStatusWriteRequester(_host,upnpstatus);
		        				 
		        				 upnpstatus.setIp(hostAddr);
		        				 // Taken from the description URL. URL.getPort gives -1 when that
		        				 // location has no explicit port, and _configPort copies the value
		        				 // either way.
		        				 upnpstatus.setPort(url.getPort());
		        				 
		        				 _configPort = upnpstatus.getPort();
		        				 
		        				 // Manifest URL on the device host
		        				 String manifest = "http://" + _remoteDevice.getHostAddress() + "/Manifest.xml";
		        				 
		        				 if (manifest != null)
		        				 {
		        					url = new URL(manifest);
		        					_hints = new HttpHints(url);
		        					result = Http.execute(_hints);
		        				 
		        					if (result.isSuccess())
		        						control.parseXML(result.getInputStream(),upnpstatus);
			        				 
		        				 }	
		        				 req.getVariableWrite().add(upnpstatus);                                        
		        				 new RequesterWorker(this, req,(ConfigRemoteLinkDialog)this.getOwner()).start();
		        			 } 
	            		 }
	            	}
	            	super.ok();
	            }
	            catch (MalformedURLException e)
	            {
	            	// Shows the message and keeps the dialog open.
	            	AlertDialog.error(this, e.getMessage());
	            	return;
	            }
            }

		}
		
        private void this_windowClosing(WindowEvent ev)
        {
            dispose();
        }
        
        public String getURL()
        {
            return _url.toString();            
        }
        
        public String getDeviceHostname()
        {
            return _remoteDevice.getHostAddress();            
        }

        /**
         * Maps combo index to SSL option. Index 2 gives option 1, and index 0 gives -1, which is
         * clamped to 0.
         */
        public int getSSLOption()
        {
            int sslOption = (_ssl.getSelectedIndex()-1);
            
            if (sslOption < 0)
                sslOption = 0;
           
            return sslOption;
        }
        
        public String getUser()
        {
            return _userField.getText().trim();
        }
        
        public char[] getPassword()
        {
            return _passField.getPassword();
        }
        
        public int getTimeout()
        {
            return _timeout.getIntValue();
        }

		/**
		 * True only when the user changed the password field. The update path relies on this to
		 * send either the new password or none.
		 */
		public boolean hasPasswordChanged() 
		{
			return _passField.hasValueChanged();
		}
		public int getConfigPort()
		{
			return _configPort;
		}
	}
}
