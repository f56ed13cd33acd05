/*
 * Builds the mass-configuration panel that edits pod labels, or camera settings when the enclosure
 * that was read holds a camera. setupPanels makes one data container for each distinct pod that
 * has a bot, gives each a read requester keyed by the pod's variable id, and hands the single list
 * to the dialog. When a read finishes, requestFinished keeps the requester's enclosure, camera and
 * host, and getPanelForTab builds one of two sub-panels from that state. isPanelOk and
 * getWriteRequester pass through to whichever sub-panel was built, so getPanelForTab must run
 * after a read and before them.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.plugins.config.CameraSettingsEditPanel;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.plugins.config.PodLabelEditPanel;
import com.calvator.request.MassConfigEnclosureLabelRequester;
import com.calvator.request.MassConfigPodLabelWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

public class MassConfigPodLabelsPanel extends JPanel implements MassConfigPanel {
	private static final String [] columnNames = 
		{
			NLS.getString("plugin.massconfig.podType"),
			NLS.getString("plugin.massconfig.podLabel"),
		};

	private static final String title = NLS.getString("plugin.massconfig.podLabel.title");
	private MassConfigEnclosureLabelRequester _reader;
	private CameraSettingsEditPanel _cameraPanel;
	private PodLabelEditPanel _podPanel;
	private MassConfigDialog _massConfigDialog;
	private String _encId;
	private NbEnclosure _enclosure;
	private Host _bot;
	private NbCamera _camera;

	public MassConfigPodLabelsPanel(Frame parent) {
		super(new BorderLayout(5,5));
	}

	public Class getSetRequester(int tabNumber) {
		return MassConfigPodLabelWriteRequester.class;
	}
	
	/**
	 * The object is cast to a String and used as the enclosure id; setupPanels passes the pod's
	 * variable id here, and the tab number is not consulted.
	 */
	public MassConfigSetRequester getGetRequester(Host bot, Object obj, int tabNumber) {
		String encId = (String)obj;
		return new MassConfigEnclosureLabelRequester(bot, encId);
	}

	public String getDialogTitle() {
		return title;
	}
	
	public void pack() {
	}

	/**
	 * Other requester types are ignored. When a sub-panel already exists it is refreshed with the
	 * new reader, and a camera panel takes precedence over a pod panel.
	 */
	public void requestFinished(Requester r, Throwable t, boolean endRequest) {
		if (r instanceof MassConfigEnclosureLabelRequester) {
			_reader = (MassConfigEnclosureLabelRequester)r;
			_encId = _reader.getEnclosureId();
			_enclosure = _reader.getEnclosure();
			_camera = _reader.getVariable(NbCamera.class);
			_bot = _reader.getHost();
			if (_cameraPanel != null) {
				_cameraPanel.handleSetRequest(_reader, true);
			} else if (_podPanel != null) {
				_podPanel.handleSetRequest(_reader);
			}
		}
	}

	public void clearData() {
	}

	/**
	 * The writer comes from the same sub-panel that getPanelForTab built, chosen the same way by
	 * whether a camera was read. It is stamped with the enclosure id as request key so its result
	 * can be matched to this enclosure.
	 */
	public MassConfigWriteRequester getWriteRequester(int tgtNum, MassConfigDataContainer targetData) {
		MassConfigWriteRequester writer = null;
		if (_camera != null) {
			writer = (MassConfigWriteRequester)_cameraPanel.getWriteRequester();
		} else {
			writer = (MassConfigWriteRequester)_podPanel.getWriteRequester();
		}
		
		writer.setRequestKey(_encId);
		return writer;
	}

	public boolean canBeSetToServer(int tabNumber) {
		return false;
	}

	public void setToServer(Host [] server, int httpPort, int httpsPort) {
	}

	public void setPanelEnabled(boolean enable) {
	}

	// Mass Config
	
	public boolean supportsMassConfig() {
		return false;
	}
	
	public void setIsMassConfig() {
	}
	
	/**
	 * This host is replaced by the reader's host when the next enclosure read completes.
	 */
	public void setSampleHost(Host sampleHost)
	{
		_bot = sampleHost;
	}
	public void setNumTargets(int numTargets) {
		
	}

	/**
	 * Devices that are not pods, and pods for which the dialog finds no bot, are skipped.
	 * addedPods prevents duplicates: if c holds pod P1 twice and pod P2 has no bot, only one
	 * container is created, for P1. Every container goes into the single inner list at index 0,
	 * which matches getNumPanels returning 1.
	 */
	public void setupPanels(Collection<Device> c, MassConfigDialog massConfigDialog) {
		List<List<MassConfigDataContainer>> l = new ArrayList<List<MassConfigDataContainer>>();
		l.add(new ArrayList<MassConfigDataContainer>());
		
		ArrayList<String> addedPods = new ArrayList<String>();
		
		for (Device device : c) {
			if (device instanceof Pod) {
				Pod pod = (Pod)device;
				Bot bot = massConfigDialog.getBot(pod);
				
				if (bot != null)
				{
					if (!addedPods.contains(pod.getId())) {
						MassConfigSetRequester req = getGetRequester(bot.getHost(), pod.getVarId(), 0);
						MassConfigDataContainer inst = 
							new MassConfigDataContainer(bot.getHost(), req, pod.getVarId(),
									this.getPanelKey(), 0, -1);
							inst.setBotId(bot.getId());
							inst.setPodId(pod.getId());
							l.get(0).add(inst);
							
						addedPods.add(pod.getId());	
					}
				}
			}
		}
		
		massConfigDialog.panelSetupComplete(l, false);
	}
	
	public int getNumPanels() {
		return 1;
	}
	
	public ArrayList getTabTitles() {
		return null;
	}
	
	/**
	 * Both sub-panel fields are cleared first, so only the panel built here is non-null;
	 * requestFinished and isPanelOk rely on that to choose their target. _reader must already be
	 * set by a completed read.
	 */
	public JPanel getPanelForTab(int tabNumber) {
		_cameraPanel = null;
		_podPanel = null;
		JPanel ret = null;
		if (_camera != null) {
			_cameraPanel = new CameraSettingsEditPanel(_bot, _encId);
			_cameraPanel.handleSetRequest(_reader, true);
			ret = _cameraPanel;
		} else {
			_podPanel = new PodLabelEditPanel(_bot, _enclosure, _reader.getVariable(NbEncFolder.class),
					"/com/calvator/plugins/config/images/hawk.png");
					_podPanel.handleSetRequest(_reader);
			_podPanel.setMassConfigDialog(_massConfigDialog);
			ret = _podPanel;
		}

		
		return ret;
	}
	
	public boolean canAdd() {
		return false;
	}
	
	public MassConfigDataContainer[] addAction(int tabNumber, Host [] hosts, int httpPort, int httpsPort) {
		return null;
	}

	public boolean canTest() {
		return false;
	}
	
	public boolean canDelete() {
		return false;
	}
	
	public boolean deleteAction(int tabNumber, Object index) {
		return false;
	}
	
	public void testAction(int tabNumber, Object index) {
	}
	
	public String [] getColumnNamesForTab(int tabNumber) {
		return MassConfigPodLabelsPanel.columnNames;
	}
	
	public boolean willBecomeInvisible() {
		return true;
	}
	
	/**
	 * The result is the verify result of the camera panel if one was built, and otherwise that of
	 * the pod panel.
	 */
	public boolean isPanelOk() {
		boolean ret = true;
		if (_cameraPanel != null ) {
			ret = _cameraPanel.verify();
		} else {
			ret = _podPanel.verify();
		}
		return ret;
	}
	
	public void setMassConfigDialog(MassConfigDialog d) {
		_massConfigDialog = d;
	}
	
	public boolean tabSupportsMassConfig(int tabNumber) {
		return this.supportsMassConfig();
	}
	
	public boolean supportsServerBot() {
		return true;
	}
	public void setPostOnlyMode(boolean po) {}
	
	/**
	 * The same key is stored in each data container that setupPanels creates.
	 */
	public String getPanelKey() {
		return "nbc.config.podType";
	}




}
