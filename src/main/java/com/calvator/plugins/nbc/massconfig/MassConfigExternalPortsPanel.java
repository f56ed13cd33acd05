/*
 * Loads and edits external port (sensor type) lists for many devices in a mass-config dialog.
 * setupPanels sorts the selection into bots and pods with ports. It builds one port-list read per
 * selected bot and one per pod whose owner bot was not selected, then runs them all as one
 * background batch. feedbackReceived expands each returned enclosure list into per-enclosure
 * containers in _raptorsLists, and requestFinished hands that list to the dialog when the batch
 * ends. A sample read passed to the three-argument requestFinished supplies what getPanelForTab
 * needs to build the editor, and getWriteRequester turns the edits into a writer per target host.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbSensorType;
import com.calvator.plugins.config.ExternalPortListEditPanel;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.request.EnclosureWriteRequester;
import com.calvator.request.MassConfigEnclosureWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.PortListRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class MassConfigExternalPortsPanel extends JPanel
	implements MassConfigPanel, RequesterWorker.Listener, FeedbackListener
{

	/**
	 * Created by getPanelForTab and disposed by clearData; getWriteRequester and isPanelOk both
	 * depend on whether it is null.
	 */
	private ExternalPortListEditPanel	_portEditPanel;
	/**
	 * Sample host from setSampleHost; the editor is built against this host.
	 */
	private Host _bot;

	private MassConfigDialog _parent;

	/**
	 * Selected bots, plus the owner bots of selected pods whose owners were not selected;
	 * feedbackReceived searches it by host.
	 */
	private ArrayList _raptors;
	/**
	 * Only selected pods that report ports.
	 */
	private ArrayList _pods;
	/**
	 * Keyed by bot id; each family collects the selected pods of one owner bot and maps enclosure
	 * ids back to pods in feedbackReceived.
	 */
	private Map<String, BotFamily> _families;
	/**
	 * Set together with _reader by the three-argument requestFinished; both must be set before
	 * getPanelForTab runs.
	 */
	private NbEnclosure _enclosure;
	private PortListRequester _reader;
        /**
         * After setupPanels the outer list holds one inner list, which later runs clear rather
         * than replace, so the dialog receives the same list objects each time.
         */
        private List<List<MassConfigDataContainer>> _raptorsLists;

	public MassConfigExternalPortsPanel(Frame frame) {

		super(new BorderLayout(5, 5));

	}


	/**
	 * return the class of the set requester
	 */
	public Class getSetRequester(int tab) {
		return(MassConfigEnclosureWriteRequester.class);
	}


	/**
	 * return a pre-initialized set requester
	 */
	public MassConfigSetRequester getGetRequester(Host bot, Object obj, int tab) {
		// obj must be an enclosure id string; any other type throws ClassCastException here.
		String encId = (String)obj;
		return(new PortListRequester(bot, encId));
	}


	public String getDialogTitle() {
		return(NLS.getString("config.hawk.port.title.mc"));
	}


	public void pack() {
	}


	public void requestFinished(Requester requester, Throwable exception, boolean setVisible) {

		// Only port-list reads are kept; other requesters are ignored.
		if (requester instanceof PortListRequester) {

			PortListRequester portReq = (PortListRequester)requester;

			_enclosure = portReq.getEnclosure();

			_reader = portReq;
		}
	}


	public void clearData() {

		removeAll();

		// Dispose before dropping the reference; isPanelOk reports false afterwards.
		if (_portEditPanel != null) {
			_portEditPanel.dispose();
			_portEditPanel = null;
		}
	}


	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer container) {

		// With no editor (getPanelForTab not yet called, or clearData since), there is nothing to
		// write and null is returned.
		if (_portEditPanel != null) {
			// The editor supplies the writer for this container's host; added and then removed
			// sensor types are appended to it in list order.
			MassConfigEnclosureWriteRequester writer = _portEditPanel.getMassConfigWriterRequester(container.getHost());
			ArrayList		newSensorTypes = _portEditPanel.getEditedSensorTypes();

			if (newSensorTypes != null && newSensorTypes.size() > 0) {
				for (int cnt = 0; cnt < newSensorTypes.size(); cnt++) {
					NbSensorType sensorType = (NbSensorType)newSensorTypes.get(cnt);
					writer.addSensorType(sensorType);
				}
			}

			ArrayList	delSensorTypes = _portEditPanel.getRemovedSensorTypes();

			if (delSensorTypes != null && delSensorTypes.size() > 0) {
				for (int cnt = 0; cnt < delSensorTypes.size(); cnt++) {
					NbSensorType sensorType = (NbSensorType)delSensorTypes.get(cnt);
					writer.delSensorType(sensorType);
				}
			}

			return(writer);
		}
		else {
			return(null);
		}
	}


	public boolean canBeSetToServer(int tab) {
		return(false);
	}


	public void setToServer(Host server[], int httpPort, int httpsPort) {
	}


	public void setPanelEnabled(boolean flag) {
	}


	public boolean supportsMassConfig() {
		return(false);
	}


	public void setIsMassConfig() {
	}


	public void setSampleHost(Host host) {
		_bot = host;
	}


	public void setNumTargets(int numTargets) {
	}


	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent) {

		_parent = parent;

		_raptors = new ArrayList();
		_pods = new ArrayList();
		_families = new HashMap<String, BotFamily>();

                // The first run creates the single inner list; later runs empty it so containers
                // from a previous setup are not reused.
                if(_raptorsLists  == null) {
                  _raptorsLists = new ArrayList();
                  _raptorsLists.add(new ArrayList());
                } else {
                  _raptorsLists.get(0).clear();
                }
		// Bots are always kept, pods only when hasPorts is true, and any other device type is
		// dropped.
		for(Device dev: selectedDevices) {
			if (dev instanceof Bot)
                        {
				_raptors.add(dev);
                                }
			else if (dev instanceof Pod){
				if(((Pod)dev).hasPorts())
					_pods.add(dev);
                                }
		}

		// Nothing to query, so completion is reported at once with the empty inner list.
		if (_raptors.size() == 0 && _pods.size() == 0){
			setupComplete();
			return;
		}

		ArrayList allBots = new ArrayList();
		// Host names of directly selected bots, used to tell whether a pod's owner already has an
		// unscoped request.
		HashMap raptorOwners = new HashMap();
		// Owners added because of a pod, so each such owner joins _raptors once even when several
		// of its pods are selected.
		HashMap podOwners = new HashMap();

		for(int cnt = 0 ; cnt < _raptors.size(); cnt ++) {
			Bot raptor = (Bot) _raptors.get(cnt);
			raptorOwners.put(raptor.getHost().getHostName(),raptor);

			// Unscoped request (null id) for a directly selected bot, unlike the pod-scoped
			// requests below.
			PortListRequester req = new PortListRequester(raptor.getHost(), null);
			MassConfigDataContainer data = new MassConfigDataContainer(raptor.getHost(), (MassConfigSetRequester)req, null, getPanelKey(), 0, -1);
			allBots.add(data);

			// One family per selected bot; the pod loop adds that bot's selected pods to it.
			_families.put(raptor.getId(), new BotFamily(raptor));
		}

		for(int cnt = 0 ; cnt < _pods.size(); cnt ++) {
			Pod pod = (Pod) _pods.get(cnt);
			Bot ownerBot = _parent.getBot(pod);

			// Each pod of an owner that was not selected directly creates its own request, and
			// that request is scoped to that pod's var id.
			String ownerHost = ownerBot.getHost().getHostName();
			// Example: pods A and B on unselected bot X add X to _raptors once, yet the next check
			// still creates two requests, one scoped to each pod.
			if(raptorOwners.get(ownerHost) == null && podOwners.get(ownerHost) == null) {
				_raptors.add(ownerBot);
				podOwners.put(ownerHost, ownerBot);
			}

			if(raptorOwners.get(ownerHost) == null) {
				PortListRequester req = new PortListRequester(ownerBot.getHost(), pod.getVarId());
				MassConfigDataContainer data = new MassConfigDataContainer(ownerBot.getHost(), (MassConfigSetRequester)req, null, getPanelKey(), 0, -1);
				allBots.add(data);
			}

			// Reuse the family of a selected bot or of an owner seen earlier; otherwise start a
			// new one.
			BotFamily family = _families.get(ownerBot.getId());
			if(family == null) {
				family = new BotFamily(ownerBot);
				_families.put(ownerBot.getId(), family);
			}

			family.add(pod);
		}

		if(allBots.size() > 0) {
			MassConfigPayload payload = new MassConfigPayload (allBots);
			// One batch job runs every read; this panel receives per-container feedback and the
			// final requestFinished.
			MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings", (FeedbackListener) this);
			(new RequesterWorker( this, job , (RequesterWorker.Listener) this)).start();
		} else {
			parent.panelSetupComplete((List<List<MassConfigDataContainer>>) new ArrayList(), false);
		}
	}

	public int getNumPanels() {
		return(1);
	}


	public ArrayList getTabTitles() {
		return(null);
	}


	/**
	 * Needs setSampleHost and the three-argument requestFinished to have run first; the editor is
	 * rebuilt on every call.
	 */
	public JPanel getPanelForTab(int tab) {

		removeAll();

		_portEditPanel = new ExternalPortListEditPanel(_bot, _enclosure, true);
		_portEditPanel.handleSetRequest(_reader);

		add(_portEditPanel);

		return(this);
	}


	public boolean canAdd() {
		return(false);
	}


	public boolean canTest() {
		return(false);
	}


	public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort) {
		return(null);
	}


	public boolean canDelete() {
		return(false);
	}


	public boolean deleteAction(int tab, Object target) {
		return(false);
	}


	public void testAction(int tab, Object target) {
	}


	/**
	 * A single column, whatever the tab.
	 */
	public String[] getColumnNamesForTab(int tab) {

		ArrayList names = new ArrayList();

		names.add("Port Count");

		String[] retval = new String[names.size()];

		retval = (String[])names.toArray(retval);

		return(retval);
	}


	public boolean willBecomeInvisible() {
		return(true);
	}


	/**
	 * Hands the dialog the containers gathered by feedbackReceived, or the empty inner list.
	 */
	private void setupComplete() {

		_parent.panelSetupComplete(_raptorsLists, false);
	}


	public void requestFinished(Requester requester, Throwable exception) {
		if (requester instanceof MassConfigRequester) {
			MassConfigRequester massConfig = (MassConfigRequester) requester;
			MassConfigPayload payload = massConfig.getMassConfigReq();
			List requesters = payload.getRequestContainers();


			// Only the first container is checked to decide which batch has ended.
			MassConfigDataContainer data = (MassConfigDataContainer) requesters.get(0);

			if(massConfig.getRequestType().equals("getMassConfigSettings")) {
				MassConfigSetRequester req = data.getReadRequester();
				if (req instanceof PortListRequester) {
					// Completion of the read batch passes the per-enclosure containers to the
					// dialog.
					setupComplete();
				}

			} else if (massConfig.getRequestType().equals("doMassConfig")) {
				MassConfigWriteRequester writer = data.getWriteRequester();
				if (writer instanceof EnclosureWriteRequester) {
                                }

			}

		}
	}

        public void feedbackReceived(NBCRequester source, Object event) {
          if(source instanceof MassConfigRequester) {
            MassConfigRequester req = (MassConfigRequester) source;
            if(req.getRequestType().equals("getMassConfigSettings")) {
              req.getMassConfigReq();
              // Each feedback event carries one container of the batch.
              MassConfigDataContainer data = (MassConfigDataContainer) event;
              MassConfigSetRequester job = data.getReadRequester();

              if(job instanceof PortListRequester) {
                PortListRequester portRequester = (PortListRequester) job;
                NbEnclosure encs[] = portRequester.getEnclosures();
                // A host with no enclosure data adds nothing.
                if(encs == null)
                  return;

                Host host = portRequester.getHost();

                Bot raptor = null;
                // Takes the first bot whose host equals the requester's host; a host not in
                // _raptors adds nothing.
                for(int i = 0; i < _raptors.size(); i++) {
                  if(((Bot)_raptors.get(i)).getHost().equals(host)) {
                    raptor = (Bot) _raptors.get(i);
                    break;
                  }
                }

                if(raptor != null) {
                  BotFamily family = _families.get(raptor.getId());

                  for (int i = 0 ; i < encs.length; i++ ) {
                    // Base enclosures are skipped; each other enclosure gets its own
                    // enclosure-scoped read container tagged with the bot id.
                    if(!encs[i].isBaseEnclosure()) {
                      MassConfigSetRequester newReq = getGetRequester(host, encs[i].getId(), 0);
                      MassConfigDataContainer newData = new MassConfigDataContainer(host, newReq, encs[i].getId(), getPanelKey(), 0, -1);
                      newData.setBotId(raptor.getId());
                      // A docked enclosure is attributed to the raptor itself; otherwise the pod
                      // is looked up in the family by enclosure id, and a pod that is not in the
                      // family (the raptor was selected directly) leaves the pod id unset.
                      Pod pod = family.getPodByVarId(encs[i].getId());
                      if(encs[i].isDocked()) {
                        newData.setPodId(raptor.getId());
                      } else if(pod != null) {
                        newData.setPodId(pod.getId());
                      }
                      _raptorsLists.get(0).add(newData);
                    }
                  }
                }

                return;
              }
            }

          }
        }


	public boolean isPanelOk() {
		// True only between getPanelForTab and clearData.
		return(_portEditPanel != null);
	}


	public void setMassConfigDialog(MassConfigDialog dialog) {
	}

	public boolean tabSupportsMassConfig(int tab) {
		return supportsMassConfig();
	}

	public boolean supportsServerBot() {
		return false;
	}

	public void setPostOnlyMode( boolean isPostOnly) {

	}

	public String getPanelKey() {
		// Stored in every container this panel creates.
		return "nbc.config.ports";
	}



}
