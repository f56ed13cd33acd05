package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.RequestJob;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.plugins.config.policy.Policy;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MassConfigPolicyBlockRequester;
import com.calvator.request.MassConfigSensorThreshRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.PolicyBlockWriteRequester;
import com.calvator.request.PolicyClassRequester;
import com.calvator.request.PolicyParameterRequester;
import com.calvator.request.Requester;
import com.calvator.request.SensorListLiteRequester;
import com.calvator.request.SensorListRequester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.request.nbc.PolicyBlockResultContainer;
import com.calvator.request.nbc.SensorListWriteRequester;
import com.calvator.request.nbc.botservice.EnclosureHasSensorRequester;
import com.calvator.request.nbc.botservice.GetPolicyClassesRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBWizardCheck;
import com.calvator.widgets.NBWizardDialog;
import com.calvator.widgets.ProgressDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This panel is used to support mass config of threshold policies.
 */
public abstract class MassConfigSensorThreshPanel extends JPanel
   implements MassConfigPanel, RequesterWorker.Listener, FeedbackListener
{

	private MassConfigDialog _parent;
	
	/**
	 * The NbPolicyClass variables shown as tabs, one per policy class.
	 */
	protected ArrayList<NbPolicyClass> _policyClasses = new ArrayList<NbPolicyClass>();
	private boolean							  _classesReordered;
	
	private Map<String, BotFamily> _families = new HashMap<String, BotFamily>();
	private ArrayList<Bot> _bots = new ArrayList<Bot>();
	private ArrayList<Pod> _pods = new ArrayList<Pod>();
	private int _raptorCount = 0;
	private boolean _initialPanelShown = false;
	private boolean _receivedPolicyClasses = false;
	protected boolean _pruneWellKnownSensors = false;

	private ArrayList _raptorTargets = new ArrayList();
	private ArrayList _podTargets = new ArrayList();
	private ArrayList<MassConfigDataContainer> _pendingLoadJobs = new ArrayList<MassConfigDataContainer>();
	private HashMap<String, HashMap> _unitsCache;
	private HashMap<String, HashMap> _policyParmsCache;
	
	private Policy 						_policy;
	private NbSensor						_nbSensor;
	private HashMap						_units;
	private Host							_target;
	private int								_numTargets;

	/** The sensor type, used to select the compatible policy classes */
	private String							_sensorType;

	/** Indicate that this is a threhold panel for HawkSensors */
	private boolean						_hawkSensor;
	
	/**
	 * This is the name of the sensor class, used to filter the sensor lists.
	 * For example, 'nbNumSensor'.
	 */
	protected String						 _sensorClassName;

	/**
	 * This is the name of the sensor class used for display purposes.
	 * For example, 'Numeric Sensors'.
	 */
	protected String						 _sensorClassDisplayName;
	
	/** Default resource file for getting xml settings. */
	private String _defaultsResource;

	/***
	 * Constructor.
	 * @param parent The parent frame.
	 * @param sensorClassName The sensor type, such as 'nbNumSensor'.
	 * @param sensorClassDisplayName The externalized name of the set of sensor types, such as 'Numeric Sensors'
	 */
	public MassConfigSensorThreshPanel(Frame parent, String sensorClassName, String sensorClassDisplayName)
	{ 
		super(); 
		_sensorClassName = sensorClassName;
		_sensorClassDisplayName = sensorClassDisplayName;
		
		// use this resource for these types of sensors
		_defaultsResource = "/com/calvator/request/defaults/legacyPolicyClassDefaults.xml";

		// set the sensor type and whether this is a hawk sensor, this is used when
		// getting the sensor list.  By default, it is a Hawk sensor.
		_hawkSensor = true;
		if (sensorClassName.equals("nbStateSensor")) {
			_sensorType = "nbStateSensor";
		}
		else {
			_sensorType = "nbNumSensor";
		}

		
	}

	/**
	 * Return the type of requester to use to modify/set parms.
	 */	
	public Class getSetRequester(int tab) { return SensorListWriteRequester.class; }

	/**
	 * Should return dialog title, e.g. "Numeric Thresholds".
	 */
	public abstract String getDialogTitle();
		
	/**
	 * Does nothing.
	 */
	public void pack() {}
	
	/**
	 * Called once a reader has returned, marking the read job
	 * finished.
	 */
	public void requestFinished(Requester requester, Throwable exception, boolean setVisible)
	{
		if (requester instanceof MassConfigSensorThreshRequester) {
			MassConfigSensorThreshRequester req = (MassConfigSensorThreshRequester)requester;
			_units = req.getUnits();
			_nbSensor = req.getSensor();
			NbPolicyClass policyClass = _policyClasses.get(req.getTabNum());
			_target = req.getHost();
			_policy = new Policy(_units, _nbSensor, policyClass, req.getPolicyParms(), req.getPolicyBlock());
			_policy.getComponent(_numTargets,!_hawkSensor);
			_policy.reset();
		}
	}

	/** This should be used by sub-classes to clear their data */
	public void clearData() 
	{ 
		_policy = null;
		_nbSensor = null;
		_units = null;
		_target = null;
		_numTargets = 1;
		_raptorCount = 0;
	}
	
	/**
	 * Return the requester to initiate a mass writing of settings.
	 * @param data This contains the read requester of the target.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
	{
		MassConfigSensorThreshRequester reader = (MassConfigSensorThreshRequester)data.getReadRequester();

		NbSensor targetSensor = reader.getSensor();
		Policy pPolicy = getPolicy();
		NbUnits targetUnits = targetSensor.getUnits(_units);
		NbUnits policyUnits = pPolicy.getSensor().getUnits(_units);
		boolean needsConversion = false;
		if (targetUnits != null && policyUnits != null) {
			needsConversion = policyUnits.needsConversion();
			// When the target and policy units differ, the policy's own conversion flag is
			// inverted, so a policy already needing conversion is written unconverted to a target
			// in other units, and the reverse. If either has no units, no conversion is done
			// at all.
			if (!targetUnits.equals(policyUnits)) needsConversion = !needsConversion;
		}

		NbPolicyBlock oldPolicy = reader.getPolicyBlock();
		NbPolicyBlock newPolicy = pPolicy.createPolicyBlock(targetSensor, needsConversion);
		// Set Id and SensorIdSlot to match the old policy.  Otherwise a new policy is created.
		java.util.ArrayList attrs = (java.util.ArrayList)data.getAttribute();
		// The attribute list is expected as [sensorId, policyId], as built by getGetRequester
		// callers and addAction. Copying both onto the new block makes the write replace the
		// existing block; any other size leaves the new block unkeyed.
		if (attrs != null && attrs.size() == 2) {
			newPolicy.setSensorIdSlot((String)attrs.get(0));
			newPolicy.setId((String)attrs.get(1));
		}
		// keep cameras, if present
		NbPolicyBlock.Parameter oldCameraParm = oldPolicy.getParameter("cameras");
		NbPolicyBlock.Parameter newCameraParm = newPolicy.getParameter("cameras");
		// A camera parameter already on the device is carried over only when the new block has
		// none, so an edited policy does not silently drop its camera links.
		if (oldCameraParm != null && newCameraParm == null)
			newPolicy.addParameter("cameras", oldCameraParm.getSetting());

		PolicyBlockWriteRequester blockWriter = new PolicyBlockWriteRequester(data.getHost(), newPolicy);

		SensorListWriteRequester writer = new SensorListWriteRequester(data.getHost());
		writer.addRequest(blockWriter);
		writer.addSensor(targetSensor);

		// The source sensor is set after the writer has been built; the writer holds the same
		// block object, so the change is still seen when the write runs.
		newPolicy.setSourceSensor(targetSensor);
		
		return writer;
	}
	
	/**
	 * This returns the requester needed to get the current settings of the
	 * given device.
	 * @param host Specifies which Raptor device.
	 * @param attr Passed through to the reader.
	 */
	public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
	{
		NbPolicyClass policyClass = getPolicyClass(tab);
		ArrayList attrList = (ArrayList)attr;
		// The attribute must be an ArrayList whose first entry is the sensor id and second the
		// policy block id; a shorter list throws here.
		String sensorId = (String)attrList.get(0);
		String policyId = (String)attrList.get(1);
		MassConfigSensorThreshRequester worker = new MassConfigSensorThreshRequester(host, policyClass, sensorId, tab, _hawkSensor);
		worker.setPolicyBlockId(policyId);
		// The policy block id doubles as the request key, so each container is keyed by the block
		// it reads.
		worker.setRequestKey(policyId);
		return worker;
	}
	

	public boolean canBeSetToServer(int tab) { return false; }

	/** Not used */
	public void setToServer(Host[] server, int httpPort, int httpsPort) { }

	/** Does not do anything */
	public void setPanelEnabled(boolean enabled) {}
	
	public boolean supportsMassConfig()	{ return true; }
	
	/** Returns false, by default */
	public boolean panelRequiresCamera() { return false; }
	
	/** Not needed/used. */
	public void setIsMassConfig()	{}

	/** Not needed/used. */
	public void setSampleHost(Host host)	{}

	/**
	 * Sets the number of targets being configured.
	 */
	public void setNumTargets(int numTargets) { _numTargets = numTargets; }

	public boolean willBecomeInvisible() { return true; }

	/** One for each policy class. */
	public int getNumPanels() { return _policyClasses.size(); }	

	public JPanel getPanelForTab(int tab)
	{ 
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(_policy.getComponent(_numTargets,!_hawkSensor));
		return pane;
	}

	/**
	 * Handle the policy class list returned by the application.
	 */
	public void handleRequest(RequestJob requestJob, GetPolicyClassesRequester req)
	{
		_policyClasses = req.getPolicyClasses();
		
		loadSensors();
	}
	
	
	/**
	 * Handle request of sensors for pod targets and raptor targets or
	 * policy class results.
	 */
	public void requestFinished(Requester requester, Throwable exception)
	{
		// Finished loading a sensor list, generate suggested policies
		if (requester instanceof MassConfigRequester) {
			MassConfigRequester massConfig = (MassConfigRequester)requester;
			MassConfigPayload payload = massConfig.getMassConfigReq();
			List requesters = payload.getRequestContainers();
			MassConfigDataContainer data = (MassConfigDataContainer)requesters.get(0);
			if (massConfig.getRequestType().equals("getMassConfigSettings")) {
				MassConfigSetRequester req = data.getReadRequester();

				// Status 0 or 3 marks a stage result to act on. With more than one target every
				// result passes, so a failing device does not stall the sequence.
				if (data.getRequestStatus() == MassConfigDataContainer.REQUEST_COMPLETE
			    	|| data.getRequestStatus() == MassConfigDataContainer.TARGET_READY
			    	|| getTargetCount() != 1) {
					// First stage, getting list of sensors
					if (req instanceof SensorListLiteRequester) {
						// Results arrive on worker threads, so the shown-once flag and the reorder
						// flag are read and set under this lock to keep showInitialPanel from
						// running twice.
						synchronized(this) {
							// After the sensor class and display classs are set,
							// go on to load any existing policy blocks.
							if (!_initialPanelShown && _classesReordered) {
								_parent.showInitialPanel(_raptorCount > 0, false);
								_initialPanelShown = true;
							}
							else {
								// A Raptor result that never reordered the classes means no
								// suggested class was found, so the default tab order is shown
								// without Raptor columns.
								if (!_classesReordered && _raptorCount > 0) {
									// There's no suggested policy class, so just use the default list.
									_parent.showInitialPanel(false, false);
									_initialPanelShown = true;
								}
								else if (!_initialPanelShown) {
									// If there are no Raptor targets, this still needs to be called,
									// so show this begore trying to load the policy blocks.
									_parent.showInitialPanel(_raptorCount > 0, false);
									_initialPanelShown = true;
								}
							}
						}
						
						// This should only be done once
						if (_classesReordered || _raptorCount == 0)
							loadPolicyBlocks();
					}

					// summarize existing thresholds on devices
					else if (req instanceof MassConfigPolicyBlockRequester) {
						// Pending jobs are drained from the end of the list in batches of at most
						// 25. A bot whose units are already cached can submit any number of its
						// jobs; otherwise only the first job for a bot, plus consecutive jobs from
						// the same bot, go in one batch.
						if (_pendingLoadJobs.size() > 0) {
							// submit remaining jobs in batches of 25 requesters at a time
							HashSet<String> botIds = new HashSet<String>();
							ArrayList<MassConfigDataContainer> containers = new ArrayList<MassConfigDataContainer>();
							String lastBot = null;
							for (int i = _pendingLoadJobs.size() - 1; i >= 0; i--) {
								MassConfigDataContainer dc = _pendingLoadJobs.get(i);
								// Units are cached per bot by the first report that returns
								// blocks, so later reports from that bot are told they need not
								// fetch units and policy parameters again.
								if (_unitsCache.containsKey(dc.getBotId())) {
									// a report has already been run and units stashed, so submit remaining policy
									// summary requests for this bot
									botIds.add(dc.getBotId());
									containers.add(_pendingLoadJobs.remove(i));
									((MassConfigPolicyBlockRequester)dc.getReadRequester()).haveUnitsAndPolicy();
								}
								else if (!botIds.contains(dc.getBotId()) || (lastBot != null && lastBot.equals(dc.getBotId()))) {
									// submit the first report for a device, then the next from the same device
									// so a single report gets filed and caches units and parms
									// subsequent reports get run to find thresholds
									botIds.add(dc.getBotId());
									containers.add(_pendingLoadJobs.remove(i));
								}
								// Tracking the previous bot lets adjacent jobs for the same bot be
								// grouped in one batch even though that bot is already in the set.
								lastBot = dc.getBotId();
								if (containers.size() >= 25)
									break;
							}
							// submit reports for summary of thresholds
							MassConfigRequester job = new MassConfigRequester(null, new MassConfigPayload(containers), "getMassConfigSettings", this);
							new RequesterWorker(this, job, this).start();
							// Return without calling allContainersAdded; that call is made only
							// once the pending list is empty.
							return;
						}
						else
							_parent.allContainersAdded();
					}
					
					// Add in the default policy class, if necessary
					else if (req instanceof PolicyClassRequester) {
						// The default class is merged and sensors loaded only after a successful
						// class list; a failed one has already moved on to another bot or aborted.
						if (_receivedPolicyClasses) {
							// Only numeric sensors get the default class from the resource. Its
							// first variable is added unless a class with the same id is already
							// present, so no tab is duplicated.
							if (_sensorType.equals("nbNumSensor")) {
								URL actionsUrl = this.getClass().getResource(_defaultsResource);
								try {
									InputStream defaultsIn = actionsUrl.openStream();
									VariableSet newSet = RaptorParser.parseVariableSet(defaultsIn);
									Variable var = newSet.getVariable(0);
									boolean found = false;
									for(int cnt=0;cnt<_policyClasses.size();cnt++) {
										NbPolicyClass policyClass = _policyClasses.get(cnt);
										if (policyClass.getId().equals(var.getId())) {
											found = true;
											break;
										}
									}
									if (!found)
										_policyClasses.add((NbPolicyClass)newSet.getVariable(0));
								}
								catch (IOException e) {
									e.printStackTrace();
								}
								catch (ParserException e) {
									e.printStackTrace();
								}
							}
							// Loading sensors rebuilds the targets, so it runs here even when the
							// defaults resource could not be read.
							loadSensors();
						}
					}
				}				
			}
			else if (massConfig.getRequestType().equals("doMassConfig")) {
				MassConfigWriteRequester writer = data.getWriteRequester();
				if (writer instanceof SensorListWriteRequester) {
				}
			}
		}
	}
	
	/** Load policy blocks using MassConfigRequesters */
	private void loadPolicyBlocks() {
		// Clearing first means a repeated load does not submit earlier jobs twice.
		_pendingLoadJobs.clear();
		for (int cnt = 0; cnt < _raptorTargets.size(); cnt++) {
			MassConfigTarget target = (MassConfigTarget)_raptorTargets.get(cnt);
			Host bot = target.getTargetHost();
			NbSensor sensor = (NbSensor)target.getAttribute();
			MassConfigPolicyBlockRequester req = new MassConfigPolicyBlockRequester(bot, sensor.getId(), _hawkSensor, _policyClasses);
			// Display tab -1 marks a policy block summary job rather than a tab of its own.
			MassConfigDataContainer data = new MassConfigDataContainer(bot, req, target.getDevice(), getPanelKey(), -1, -1);
			// Add in Bot and Enclosure ID for searching for errors within each bot
			if (target.getParentBot() != null)
				data.setBotId(target.getParentBot().getId());
			if (target.getDevice() != null)
				data.setPodId(target.getDevice().getId());
			_pendingLoadJobs.add(data);
		}
		for (int cnt = 0; cnt < _podTargets.size(); cnt++) {
			MassConfigTarget target = (MassConfigTarget)_podTargets.get(cnt);
			Host bot = target.getTargetHost();
			NbSensor sensor = (NbSensor)target.getAttribute();
			MassConfigPolicyBlockRequester req = new MassConfigPolicyBlockRequester(bot, sensor.getId(), _hawkSensor, _policyClasses);
			MassConfigDataContainer data = new MassConfigDataContainer(bot, req, target.getDevice(), getPanelKey(), -1, -1);
			// Add in Bot and Enclosure ID for searching for errors within each bot
			if (target.getParentBot() != null)
				data.setBotId(target.getParentBot().getId());
			if (target.getDevice() != null)
				data.setPodId(target.getDevice().getId());
			_pendingLoadJobs.add(data);
		}

		if (_pendingLoadJobs.size() > 0) {
			// Both caches are reset for each load, so units from an earlier selection are never
			// reused.
			_policyParmsCache = new HashMap<String, HashMap>();
			_unitsCache = new HashMap<String, HashMap>();
			// submit first jobs in batches of 25 requesters at a time
			HashSet<String> botIds = new HashSet<String>();
			ArrayList<MassConfigDataContainer> containers = new ArrayList<MassConfigDataContainer>();
			// The first batch takes at most one job per bot and at most 25 jobs, so each bot's
			// first report can fill the caches before the rest are sent.
			for (int i = _pendingLoadJobs.size() - 1; i >= 0; i--) {
				MassConfigDataContainer dc = _pendingLoadJobs.get(i);
				if (!botIds.contains(dc.getBotId())) {
					containers.add(_pendingLoadJobs.remove(i));
					botIds.add(dc.getBotId());
				}
				if (containers.size() >= 25)
					break;
			}
			// submit reports for specific sensor's thresholds (channels)
			MassConfigRequester requester = new MassConfigRequester(null, new MassConfigPayload(containers), "getMassConfigSettings", this);
			new RequesterWorker(this, requester, this).start();
		}
		else {
			// all targets are loaded
			synchronized (this) {
				// With no targets the panel is shown now, since no result callback will show it.
				if (!_initialPanelShown) {
					_parent.showInitialPanel(false, false);
					_initialPanelShown = true;
				}
			}
		}
	}
	
	/**
	 * Load the list of sensors from the Raptor and pod targets.
	 * This triggers the loading of policies blocks.
	 */
	private void loadSensors()
	{
		_raptorTargets.clear();
		_podTargets.clear();

		// send one sensor list request to each bot
		ArrayList allBots = new ArrayList();
		ArrayList<String> enclosures = new ArrayList<String>();
		_raptorCount = 0;
		// One lite sensor list request is sent per bot family, covering every enclosure in that
		// family; each enclosure id is requested only once across families.
		for(BotFamily family : _families.values()) {
			Bot bot = family.getBot();
			Host host = bot.getHost();
			SensorListLiteRequester req = new SensorListLiteRequester(host);
			// Add all enclosures of this family
			for (Pod pod : family.getPods()) {
				if (!enclosures.contains(pod.getId())) {
					req.addEnclosure(pod.getVarId());
					enclosures.add(pod.getId());
				}
			}
			req.setSensorClassName(_sensorClassName);
			req.setPruneWellKnownSensors(_pruneWellKnownSensors);
			// Display tab 0 marks a whole-bot request; feedbackReceived matches it against the
			// bots by host.
			MassConfigDataContainer data = new MassConfigDataContainer(host, req, null, getPanelKey(), 0, -1);
			allBots.add(data);
			_raptorCount++;
		}
		// Add selected pods whose enclosures were not already requested
		for (Pod pod : _pods) {
			if (!enclosures.contains(pod.getId())) {
				BotFamily family = _families.get(pod.getBotId());
				if (family != null) {
					Bot bot = _parent.getBot(pod);
					Host host = bot.getHost();
					SensorListLiteRequester req = new SensorListLiteRequester(host);
					req.addEnclosure(pod.getVarId());
					req.setSensorClassName(_sensorClassName);
					req.setPruneWellKnownSensors(_pruneWellKnownSensors);
					// Display tab 1 marks a single-pod request, matched by host and enclosure id
					// in feedbackReceived.
					MassConfigDataContainer data = new MassConfigDataContainer(host, req, null, getPanelKey(), 1, -1);
					allBots.add(data);
					_raptorCount++;
					enclosures.add(pod.getId());
				}
			}
		}

		// If nothing was queued, no callback will come, so the initial panel is shown here.
		if (allBots.size() > 0) {
			MassConfigPayload payload = new MassConfigPayload(allBots);
			MassConfigRequester requester = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
			new RequesterWorker(this, requester, this).start();
		}
		else {
			// No sensors here, so display now.
			_parent.showInitialPanel(false, false);
			_initialPanelShown = true;
		}		
	}
	
	
	/**
	 * Generates the suggested policies
	 */
	public void feedbackReceived(NBCRequester source, Object event)
	{
		// MassConfigRequester handles:
		// SensorListRequester, SensorListLiteRequester, PolicyClassRequester, MassConfigPolicyBlockRequester, SensorListWriteRequester
		// results are: MassConfigDataContainers
		
		// Load list of policy classes from each request
		if (source instanceof MassConfigRequester) {
			MassConfigRequester req = (MassConfigRequester)source;
			String request = req.getRequestType();
			req.getMassConfigReq();
			MassConfigDataContainer data = (MassConfigDataContainer)event;
			MassConfigSetRequester job = data.getReadRequester();
			if (job instanceof PolicyClassRequester) {
				PolicyClassRequester preq = (PolicyClassRequester)job;
				if (!preq.isSuccess()) {
					// With a single target there is no other device to ask, so the setup is
					// aborted; with several, the failing bot is dropped and the next one is asked.
					if (getTargetCount() == 1) {
						synchronized(this) {
							_initialPanelShown = true;	// avoid getting called again
							Logger logger = Logger.getLogger(this.getClass());
							logger.error(NLS.getString("plugin.massconfig.setupRequestFailed", "getSensorList", data.getHost().getHostString(), getDialogTitle(), data.getRequestStatusString()));
							_parent.abortRequest();
						}
					}
					else {
						// try another device
						tryNextBot(preq.getHost());
					}
					return;
				}
			
				_receivedPolicyClasses = true;
				VariableSet vars = preq.getVariableSet();
				for(int cnt=0;cnt<vars.getVariableSize();cnt++) {
					Variable var = vars.getVariable(cnt);
					if (var instanceof NbPolicyClass) {
						NbPolicyClass pclass = (NbPolicyClass)var;
						// Only policy classes compatible with this sensor type become tabs.
						if (pclass.isInputCompatible(_sensorType))
							_policyClasses.add(pclass);
					}
				}
			}
		
			else if (request.equals("getMassConfigSettings")) {
				if (!(event instanceof MassConfigDataContainer)) {
					Logger.getLogger(this.getClass()).error(NLS.getString("plugin.massconfig.wrongResultType", event.getClass().getName()));
					return;
				}

				// populate the list of sensors for each enclosure
				if (job instanceof SensorListLiteRequester) {
					SensorListLiteRequester sensorReq = (SensorListLiteRequester)job;
					Host resultHost = data.getHost();
				
					// If unsuccessful, error out
					if (!sensorReq.isSuccess()) {
						if (getTargetCount() == 1) {
							synchronized(this) {
								_initialPanelShown = true;	// avoid getting called again
								Logger logger = Logger.getLogger(this.getClass());
								logger.error(NLS.getString("plugin.massconfig.setupRequestFailed", "getSensorList", data.getHost().getHostString(), getDialogTitle(), data.getRequestStatusString()));
								_parent.abortRequest();
							}
						}
						return;
					}
				
					// Have a list of sensors.  Match up the result host with each
					// of the possible tagets.  There's no way to match the results
					// with the request, so from here on just work off the list of
					// available targets.
					boolean foundIt = false;
					// The display tab set in loadSensors tells whole-bot results (0) from
					// single-pod results (any other value).
					int psuedoTab = data.getDisplayTab();
					if (psuedoTab == 0) {
						// Go through the possible Raptor targets and find which one
						// matches this one.
						// There can only be one of these.
						Iterator iterator = _bots.iterator();
						Bot existingData;
						Host targetHost;
						while(iterator.hasNext()) {
							existingData = (Bot)iterator.next();
							targetHost = existingData.getHost();
							if (((Object)targetHost).equals(resultHost)) {
								BotFamily family = _families.get(existingData.getId());
							
								VariableSet vars = sensorReq.getVariableSet();
								for(int var=0;var<vars.getVariableSize();var++) {
									Variable variable = vars.getVariable(var);
									if (variable instanceof NbSensor) {
										NbSensor thisSensor = (NbSensor)variable;
										// The sensor's enclosure id selects the pod within the
										// matched family, so each sensor target is tied to its
										// enclosure.
										Pod pod = family.getPodByVarId(thisSensor.getEnclosureId());
										MassConfigTarget target = new MassConfigTarget(pod, variable, existingData);
										_raptorTargets.add(target);
										
										// reorder the policy classes if there's a suggested class
										synchronized (this) {
											// The classes are reordered once, from the first
											// sensor seen, by moving the suggested class to the
											// front so it becomes the first tab. A suggested id
											// that is not in the list leaves the order alone but
											// still marks the reorder done.
											if (!_classesReordered) {
												String suggestedClass = null;
												// Numeric threshold panels always suggest the range threshold class
												if (this instanceof MassConfigNumericThreshPanel)
													suggestedClass = "nbPlcyCls_nbRangeThresh";
												else
													suggestedClass = ((NbSensor)variable).getSuggestedPolicyClass();
												NbPolicyClass movedClass = null;
												for(int pclass=0;pclass<_policyClasses.size();pclass++) {
													NbPolicyClass policy = _policyClasses.get(pclass);
													if (policy.getId().equals(suggestedClass)) {
														movedClass = policy;
														_policyClasses.remove(pclass);
														break;
													}
												}
												if (movedClass != null)
													_policyClasses.add(0, movedClass);
												_classesReordered = true;
											}
										}
									}
								}
								foundIt = true;
								break;
							}
						}
					}
					else {
						for (int cnt = 0; cnt < _pods.size(); cnt++) {
							Pod existingData = _pods.get(cnt);
						
							Bot sourceBot = _parent.getBot(existingData);
							if (sourceBot != null) {
								Host targetHost = sourceBot.getHost();
							
								// There's only one enclosure per sensor list reading, so
								// just keep track of which ones are current, then add things back later
								List resultEncList = sensorReq.getEnclosureList();
								// A pod request names exactly one enclosure, so the first entry of
								// the enclosure list identifies the result.
								String resultEncId = (String)resultEncList.get(0);
							
								if (((Object)targetHost).equals(resultHost) && existingData.getVarId().equals(resultEncId)) {
									VariableSet vars = sensorReq.getVariableSet();
									for(int var=0;var<vars.getVariableSize();var++) {
										Variable variable = vars.getVariable(var);
										if (variable instanceof NbSensor) {
											MassConfigTarget target = new MassConfigTarget(existingData, variable, sourceBot);
											_podTargets.add(target);

											synchronized (this) {
												if (!_classesReordered) {
                                                    NbSensor tempSensor = (NbSensor)variable;
													String suggestedClass = tempSensor.getSuggestedPolicyClass();
													NbPolicyClass movedClass = null;
													for(int pclass=0;pclass<_policyClasses.size();pclass++) {
														NbPolicyClass policy = _policyClasses.get(pclass);
														if (policy.getId().equals(suggestedClass)) {
															movedClass = policy;
															_policyClasses.remove(pclass);
															break;
														}
													}
													if (movedClass != null)
														_policyClasses.add(0, movedClass);
													_classesReordered = true;
												}
											}
										}
									}
									foundIt = true;
									break;
								}
							}
						}				
					}

					// Found the sensors for the host, now check if the UI needs to be updated
					synchronized (this) {
						if (!_initialPanelShown && _classesReordered) {
							if (foundIt) {
								_parent.showInitialPanel(_raptorCount > 0, false);
								_initialPanelShown = true;
							}
						}
					}

					// A result that matches no selected device leaves nothing to configure, so the
					// panel is aborted rather than left waiting.
					if (!foundIt) {
						Logger.getLogger(this.getClass()).error(NLS.getString("plugin.massconfig.cantFindResultHost", resultHost.getHostName()));
						// Although technically it wasn't aborted, no requesters were created so the user would have no 
						//     control over closing this panel
						_initialPanelShown = true;	// avoid getting called again
						_parent.abortRequest();
					}
				}
				else if (job instanceof MassConfigPolicyBlockRequester) {
					MassConfigPolicyBlockRequester reader = (MassConfigPolicyBlockRequester)job;
					
					if (!reader.isSuccess()) {
						if (getTargetCount() == 1) {
							synchronized(this) {
								_initialPanelShown = true;	// avoid getting called again
								Logger logger = Logger.getLogger(this.getClass());
								logger.error(NLS.getString("plugin.massconfig.setupRequestFailed", "getPolicyBlocks", data.getHost().getHostString(), getDialogTitle(), data.getRequestStatusString()));
								_parent.abortRequest();
							}
						}
						return;
					}

					Host target = reader.getHost();
					ArrayList blocks = reader.getPolicyBlocks();
					// A device with no policy blocks adds no rows and stores nothing in the
					// caches.
					if (blocks.size() == 0)
						// Don't bother continuing if there are no policy blocks
						return;
					
					// cache units and policy parms for units conversion of thresholds
					if (!_unitsCache.containsKey(data.getBotId())) {
						_unitsCache.put(data.getBotId(), reader.getUnits());
						_policyParmsCache.put(data.getBotId(), reader.getPolicyParms());
					}
					
					// Each block that is an instance of a class becomes a row on that class's tab;
					// tab indexes follow the current class order.
					for(int tab=0;tab<_policyClasses.size();tab++) {
						NbPolicyClass policyClass = _policyClasses.get(tab);
						// populate threshold instances for sensors in policy blocks
						for(int cnt=0;cnt<blocks.size();cnt++) {
							NbPolicyBlock policy = (NbPolicyBlock)blocks.get(cnt);
							if (policy.isInstanceOf(policyClass)) {
								String sensorId = policy.get("nbSensorID").getStringValue();
								NbSensor sensor = reader.getSensorForId(sensorId);
								HashMap units = reader.getUnits();
								// The attribute is [sensorId, policyId], the form getGetRequester
								// and getWriteRequester expect.
								java.util.ArrayList attrs = new java.util.ArrayList();
								attrs.add(sensorId);
								attrs.add(policy.getId());			// needed when writing
								MassConfigSensorThreshRequester readReq = (MassConfigSensorThreshRequester)getGetRequester(target, attrs, tab);
								readReq.setSensor(sensor);
								// if reader didn't get units, use the base units from the parent
								if (units == null)
									readReq.setUnits(_unitsCache.get(data.getBotId()));
								else
									readReq.setUnits(units);
								readReq.setPolicyBlockId(policy.getId());
								// if reader didn't get policy parms, use the base parms from the parent
								String policyClassId = policy.getPolicyClassId();
								if (reader.getPolicyParms() == null) {
									HashMap botParms = _policyParmsCache.get(data.getBotId());
									// The cached parameters for the bot are looked up by policy
									// class id.
									readReq.setPolicyParms((List)botParms.get(policyClassId));
								}
								else
									readReq.setPolicyParms(reader.getParmsForClass(policyClassId));								
								
								readReq.setPolicyBlock(policy);
								readReq.setRequestKey(policy.getId());


								MassConfigDataContainer dataJob = new MassConfigDataContainer(target, readReq, attrs, getPanelKey(), tab, -1);
								// Queue state, times, status and ids are copied from the summary
								// job so the row shows where the device read stands.
								dataJob.setJobQueued(reader.isJobPending(policy.getId()));
								dataJob.setSubmitTime(data.getSubmitTime());
								dataJob.setAttemptTime(data.getAttemptTime());
								dataJob.setRequestStatus(data.getRequestStatus());
								dataJob.setBotId(data.getBotId());
								dataJob.setPodId(data.getPodId());
								_parent.addContainer(dataJob, tab);
							}
						}
					}
				}
			}
		}
	}

	/** Gets the number of targets (bots), not number of enclosures */
	private int getTargetCount() {
		// Selected bots are counted first; pods add to the count only when no bot was selected at
		// all.
		int count = 0;
		if (_bots != null)
			count += _bots.size();		
		if (count == 0 && _pods != null)
			count += _pods.size();		// support pods selected by themselves
		return count;
	}

	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent)
	{
		_parent = parent;
		_policyClasses.clear();
		
		for(Device device : selectedDevices) {
			if (device instanceof Bot)
				_bots.add((Bot)device);
			else if (device instanceof Pod)
				_pods.add((Pod)device);
		}
		for(Bot bot : _bots) {
			// Model 220 bots get no family, so they are never asked for sensors or classes.
			if (!bot.getModel().equals("220"))
				_families.put(bot.getId(), new BotFamily(bot));
		}
		for(Pod pod : _pods) {
			Bot bot = _parent.getBot(pod);
			if (bot != null) {
				BotFamily family = _families.get(bot.getId());
				// A pod whose bot was not selected creates a family for that bot, and the bot is
				// added to the list so host matching finds it.
				if (family == null) {
					family = new BotFamily(bot);
					_families.put(bot.getId(), family);
					_bots.add(bot);
				}
				family.add(pod);
			}
		}

		if (_families.size() > 0) {
			// if there were any errors, try another target
			tryNextBot(null);
		}
		else
			_parent.showInitialPanel(false, false);
	}

	/** Query device for default policy classes and options */
	private void tryNextBot(Host lastHost) {
		// if the last bot errored and there are several bots, remove it and try the next one
		if (_families != null) {
			// The bot whose host matches the failed request is removed, and the break ends the key
			// loop at once after the removal.
			if (lastHost != null) {
				Set<String> keys = _families.keySet();
				for (String botId : keys) {
					BotFamily botFamily = _families.get(botId);
					if (((Object)botFamily.getBot().getHost()).equals(lastHost)) {
						_families.remove(botId);
						break;
					}
				}
			}
			// When every family has been removed nothing more is sent, and the panel is neither
			// shown nor aborted here.
			if (_families.size() > 0) {
				HashSet<String> deviceList = new HashSet<String>();
				HashSet<String> devicesAdded = new HashSet<String>();
				Set<String> keys = _families.keySet();
				for (String id : keys) {
					Bot bot = _families.get(id).getBot();
					// Only one bot per version and model pair is asked, since bots of the same
					// type return the same class list. For example, three bots of one version and
					// model send a single request.
					String botType = bot.getVersion() + bot.getModel();
					// add one device of each version and model, and only if not a model 220
					// a device of each type is needed to get the right list of options
					if (!bot.getModel().equals("220") && !devicesAdded.contains(botType)) {
						devicesAdded.add(botType);
				        deviceList.add(id);
					}
				}
				RequestJob job = new RequestJob(new GetPolicyClassesRequester(deviceList, _sensorType), null, this);
				// The default error handler is off, so handleRequestError can tell an
				// authorization failure from other errors.
				job.setUseDefaultErrorHandler(false);
				job.start();
			}
		}
	}
	
	/** handle reported errors */
	public void handleRequestError(RequestJob requestJob, GetPolicyClassesRequester req) {
		if (req.getHttpResult().isUnauthorized())
			// device reported auth failure, so stop
			_parent.policyAccessDenied(req);
		else
			RequesterErrorHandler.error(req, null);
	}
	
	public ArrayList getTabTitles()
	{
		ArrayList retval = new ArrayList();
		for(int cnt=0;cnt<_policyClasses.size();cnt++) {
			NbPolicyClass pclass = _policyClasses.get(cnt);
			retval.add(pclass.getDisplayLabel());
		}
		return retval;
	}
	

	/** Always returns 'true'. */
	public boolean canAdd()		 { return true; }

	/** True if this supports a Test button on the left.  Does not affect the right click/edit menu */
	public boolean canTest()	 { return false; }

	/** True if this supports a Delete button on the right, and right click/edit menu */
	public boolean canDelete()	 { return true; }

	/** Called when the 'Add' button on the left is clicked. */
	public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
	{
		// The tab index selects the policy class, so it must be taken in the current, possibly
		// reordered, order.
		NbPolicyClass policy = _policyClasses.get(tab);
		MassConfigAddThreshDialog dialog = new MassConfigAddThreshDialog(_parent, policy, getDialogTitle(), _sensorClassName, _sensorClassDisplayName, _hawkSensor, tabSupportsMassConfig(tab), _pruneWellKnownSensors);
		if (dialog.isCancelled())
			return null;

		ArrayList newPolicies = dialog.getNewPolicies();
		MassConfigDataContainer[] retval = new MassConfigDataContainer[newPolicies.size()];
		for(int cnt=0;cnt<newPolicies.size();cnt++) {
			TempThreshContainer thresh = (TempThreshContainer)newPolicies.get(cnt);
			MassConfigSensorThreshRequester req = new MassConfigSensorThreshRequester(thresh.getTarget(), policy, thresh.getSensorId(), tab, _hawkSensor);
			req.setPolicyBlockId(thresh.getPolicyId());
			req.setRequestKey(thresh.getPolicyId());
			ArrayList attrs = new ArrayList();
			attrs.add(thresh.getSensorId());
			attrs.add(thresh.getPolicyId());
			// Each new threshold row carries [sensorId, policyId] as its attribute so a later edit
			// writes the same block back.
			retval[cnt] = new MassConfigDataContainer(thresh.getTarget(), req, attrs, getPanelKey(), tab, -1);
			retval[cnt].setBotId(thresh.getSourceBot().getId());
			Device dev = thresh.getSourceEnclosure();
			// Without an enclosure, the bot's own id is used as the pod id.
			if (dev == null)
				dev = thresh.getSourceBot();
			retval[cnt].setPodId(dev.getId());
		}
		return retval;
	}
	
	/** Called when the 'Delete' button on the right, or delete in the popup menu is used */
	public boolean deleteAction(int tab, Object target)
	{
		if (!(target instanceof ArrayList)) {
			AlertDialog.error(this, NLS.getString("massconfig.unexpectedDeleteContents"));
			return false;
		}

		int rc = AlertDialog.ask(_parent, tabSupportsMassConfig(tab) ? NLS.getString("config.thresh.confirmRemove") : NLS.getString("config.thresh.confirmRemove.one"));
		// Only the answer 1 goes on to delete; any other reply leaves everything unchanged.
		if (rc != AlertDialog.YES_OPTION)
			return false;
		
		ArrayList containers = (ArrayList)target;

		// Arrange the requesters by IP address, all pods on each Raptor are deleted at once.
		HashMap targetHosts = new HashMap();
		ArrayList jobs = new ArrayList();
		for(int cnt=0;cnt<containers.size();cnt++) {
			MassConfigDataContainer data = (MassConfigDataContainer)containers.get(cnt);
			ArrayList hostContainers = (ArrayList)targetHosts.get(data.getHost().getIpAddress().toString());
			if (hostContainers == null) {
				hostContainers = new ArrayList();
				targetHosts.put(data.getHost().getIpAddress().toString(), hostContainers);
			}
			hostContainers.add(data);
		}
		Set keys = targetHosts.keySet();
		Iterator counter = keys.iterator();
		while(counter.hasNext()) {
			String host = (String)counter.next();
			ArrayList hostContainers = (ArrayList)targetHosts.get(host);
			MassConfigDataContainer firstHost = (MassConfigDataContainer)hostContainers.get(0);
			SensorListWriteRequester hostReq = new SensorListWriteRequester(firstHost.getHost());
			for(int cnt=0;cnt<hostContainers.size();cnt++) {
				MassConfigDataContainer data = (MassConfigDataContainer)hostContainers.get(cnt);
				MassConfigSensorThreshRequester reader = (MassConfigSensorThreshRequester)data.getReadRequester();
				NbPolicyBlock delBlock = reader.getPolicyBlock();
				DeleteRequester deleter = new DeleteRequester(firstHost.getHost(), delBlock);
				hostReq.addRequest(deleter);
			}
			MassConfigDataContainer theJob = new MassConfigDataContainer(firstHost.getHost(), hostReq, null, getPanelKey(), tab, -1);
			jobs.add(theJob);
		}
		
		MassConfigPayload payload = new MassConfigPayload(jobs);
		// The delete job is built with a null feedback listener, so results come back only through
		// requestFinished.
		MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", null);
		RequesterWorker helper = new RequesterWorker(this, job, this);
		helper.start();

		return true;
	}

	/** Called when the 'Test' button on the left is clicked. */
	public void testAction(int tab, Object target)
	{
	}


	/**
	 * A wizard that picks targets, then sensors, then threshold values, and writes a new policy
	 * block for each chosen sensor. The constructor shows it modally, so by the time it returns
	 * the result is known.
	 */
	private class MassConfigAddThreshDialog extends NBWizardDialog implements FeedbackListener, RequesterWorker.Listener
	{
		private NbPolicyClass							_policyClass;
		private String										_title;
		
		private PickTargetsPanel						_targetsPanel;
		private PickSensorsPanel						_sensorsPanel;
		private MassConfigThresholdPanel			_threshPanel;

		private ArrayList									_sensorList;
		private HashMap									_units;
		private List										_policyParms;
		private ArrayList									_newPolicies;

		private String										_sensorClassName;
		private String 									_sensorDisplayName;
		
		private boolean									_isMassConfig;
		
		private boolean									_sensorFound;
		private boolean 									_pruneWellKnownSensors;

		private ArrayList<MassConfigTarget> _correctTargets;
		
		private ProgressDialog						_progressDialog;
		
		private ArrayList<MassConfigDataContainer>	_pendingWriteJobs;

		MassConfigAddThreshDialog(MassConfigDialog parent, NbPolicyClass policy, String title, String sensorClassName, String sensorClassDisplayName, boolean hawkSensor, boolean isMassConfig, boolean pruneWellKnownSensors)
		{
			super(parent, NLS.getString("plugin.massconfig.addThresh", policy.getDisplayLabel()), true);
			
			_policyClass = policy;
			_title = title;
			_sensorFound = false;
			_newPolicies = new ArrayList();
			_sensorClassName = sensorClassName;
			_sensorDisplayName = sensorClassDisplayName;
			_isMassConfig = isMassConfig;
			_pruneWellKnownSensors = pruneWellKnownSensors;
			
			// List the pod targets whose camera support matches the sensor type
			_correctTargets = new ArrayList<MassConfigTarget>();
			ArrayList availableTargets = (ArrayList)parent.getSelectedBotTargets();
			for(int cnt=0;cnt<availableTargets.size();cnt++) {
				MassConfigTarget target = (MassConfigTarget)availableTargets.get(cnt);
				Device dev = target.getDevice();
				if (dev instanceof Pod) {
					Pod pod = (Pod)dev;
					// Hawk sensor panels accept only pods without a camera, and other panels only
					// pods with one. Targets that are not pods are never added.
					if (hawkSensor) {
						if (!pod.hasCamera())
							_correctTargets.add(target);
					}
					else {
						if (pod.hasCamera())
							_correctTargets.add(target);
					}
				}
			}
			
			// The target list is filled in by handleRequest once the enclosure check answers; with
			// no candidates nothing is asked.
			if (_correctTargets.size() > 0) {
				// Ask which enclosures have a sensor for this policy class
				EnclosureHasSensorRequester req = new EnclosureHasSensorRequester(_policyClass.getClassPath(), _policyClass.getId(), sensorClassName);
				for(int i=0;i<_correctTargets.size();i++) {
					MassConfigTarget target = _correctTargets.get(i);
					Bot bot = target.getParentBot();
					Device dev = target.getDevice();
					if (dev instanceof Pod) {
						Pod pod = (Pod)dev;
						req.addEnclosure(bot.getId(), pod.getVarId());
					}
					else if (dev instanceof Bot) {
						// Add all pods and potential enclosure locations
						BotFamily family = _families.get(((Bot)dev).getId());
						for(Pod pod : family.getPods()) {
							req.addEnclosure(bot.getId(), pod.getVarId());
						}
					}
				}
				new RequestJob(req, null, this).start();
			}

			_targetsPanel = new PickTargetsPanel(new ArrayList(), parent, this, true);
			
			if (!isMassConfig)
				_targetsPanel.setSingleSelect();
			addPage(_targetsPanel, NLS.getString("plugin.massconfig.pickTargets", _title));
			setNextEnabled(_targetsPanel,false);

			
			_sensorsPanel = new PickSensorsPanel(parent, this);
			if (!_isMassConfig) {
				_sensorsPanel.setSingleSelect();
			}
			addPage(_sensorsPanel, NLS.getString("plugins.massconfig.pickSensors", _title));
			setNextEnabled(_sensorsPanel,false);


			_threshPanel = new MassConfigThresholdPanel();
			addPage(_threshPanel, NLS.getString("plugins.massconfig.addThreshold", _title) );
			setFinishEnabled(_threshPanel, true);


			
			_sensorList = new ArrayList();
			_units = new HashMap();
			
			// The dialog is modal, so this call blocks until the wizard closes.
			setVisible(true);
		}

		public void back() {
			super.back();
			int tab = getSelectedIndex();
			// getSelectedIndex is read after going back, so it names the page just returned to;
			// its choices are cleared so that stale selections are not reused.
			switch(tab) {
				case 0:
					_targetsPanel.clearSelections();
					// Clearing the flag makes the next sensor search start afresh.
					_sensorFound = false;
					break;
				case 1:
					_sensorsPanel.clearSelections();
					break;
			}
		}
		
		public ArrayList getNewPolicies() { return _newPolicies; }

		/**
		 * Cancels and closes the dialog.
		 */
		public void cancel()
		{
			super.cancel();
			dispose();
		}

		/**
		 * Called once the 'Finish' button is clicked.
		 * This initiates a series of back to back target writes,
		 * submitted in batches of up to 10.
		 */
		public void finish()
		{		
			JComponent comp = getSelectedPage();
			if (comp instanceof NBWizardCheck) {
				// Always check the data, in case something on the panel has changed.
				if (!((NBWizardCheck)comp).verify(this))
					return;
			}

			// Arrange them by device
			_pendingWriteJobs = new ArrayList<MassConfigDataContainer>();
			
			ArrayList allSensors = _sensorsPanel.getSelectedSensors();
			HashMap targetHash = new HashMap();
			Host sampleHost = null;
			for(int cnt=0;cnt<allSensors.size();cnt++) {
				MassConfigTarget target = (MassConfigTarget)allSensors.get(cnt);
				Host host = target.getTargetHost();
				Device dev = target.getDevice();
				// Sensors are grouped by IP address plus enclosure id; a sensor with no pod uses
				// the address alone. Each group becomes one write requester.
				String enc = "";
				if (dev != null && dev instanceof Pod) {
					Pod pod = (Pod)dev;
					enc = pod.getVarId();
				}
			
				ArrayList sensorList = (ArrayList)targetHash.get(host.getIpAddress().toString() + enc);
				if (sensorList == null) {
					sensorList = new ArrayList();
					targetHash.put(host.getIpAddress().toString() + enc, sensorList);
					if (sampleHost == null)
						sampleHost = host;
				}
				sensorList.add(target);
			}
			Set keys = targetHash.keySet();
			Iterator keyCounter = keys.iterator();
			// write the new policy blocks
			_newPolicies.clear();
			while(keyCounter.hasNext()) {
				String ipAddrEnc = (String)keyCounter.next();
				ArrayList targetList = (ArrayList)targetHash.get(ipAddrEnc);
				MassConfigTarget sampleTarget = (MassConfigTarget)targetList.get(0);
				SensorListWriteRequester request = new SensorListWriteRequester(sampleTarget.getTargetHost());
				for(int cnt=0;cnt<targetList.size();cnt++) {
					MassConfigTarget target = (MassConfigTarget)targetList.get(cnt);
					Bot bot = target.getParentBot();
					NbSensor thisSensor = (NbSensor)target.getAttribute();

					Policy pPolicy = _threshPanel.getConfiguredPolicy();
					boolean needsConversion = false;
					NbUnits targetUnits = thisSensor.getUnits(_units);
					NbUnits policyUnits = pPolicy.getSensor().getUnits(_units);
					// Conversion is considered only when both unit sets are known; the flag is
					// inverted when the units differ, as in getWriteRequester.
					if (targetUnits != null && policyUnits != null) {
						needsConversion = policyUnits.needsConversion();
						if (!targetUnits.equals(policyUnits))
							needsConversion = !needsConversion;
					}
					NbPolicyBlock newBlock = _threshPanel.getConfiguredPolicy().createPolicyBlock(thisSensor, needsConversion);
					// Only the sensor id slot is set; with no block id the write creates a new
					// block.
					newBlock.setSensorIdSlot(thisSensor.getId());
					PolicyBlockWriteRequester blockWriter = new PolicyBlockWriteRequester(bot.getHost(),newBlock);
					request.addSensor(thisSensor);
					request.addRequest(blockWriter);
				}
				MassConfigDataContainer data = new MassConfigDataContainer(sampleTarget.getTargetHost(), request, null, MassConfigSensorThreshPanel.this.getPanelKey(), 0, -1);
				data.setBotId(sampleTarget.getParentBot().getId());
				data.setPodId(sampleTarget.getDevice().getId());
				_pendingWriteJobs.add(data);
			}
			
			// submit first 10 to commit settings to devices
			ArrayList container = new ArrayList(10);
			// Jobs are taken from the end of the list, at most 10 per batch; requestFinished sends
			// the rest as each batch completes.
			for (int i = _pendingWriteJobs.size() - 1; i >= 0; i--) {
				container.add(_pendingWriteJobs.remove(i));
				if (container.size() > 9)
					break;
			}
			new RequesterWorker(this, new MassConfigRequester(null, new MassConfigPayload(container), "doMassConfig", this), this).start();
		}
		
		/** Called when the next button on the wizard is clicked */
		public void next()
		{
			int page = getSelectedIndex();
			switch(page) {
				case 0: {
					ArrayList allBots = new ArrayList();
					ArrayList targets = _targetsPanel.getSelectedTargets();
					_sensorList.clear();
					for(int cnt=0;cnt<targets.size();cnt++) {
						MassConfigTarget target = (MassConfigTarget)targets.get(cnt);
						Bot bot = target.getParentBot();
						Device dev = target.getDevice();
						Pod pod = null;
						// A bot target is matched to a docked pod of the family with the
						// attribute's enclosure id; if none is found, the family's base pod is
						// used.
						if (!(dev instanceof Pod)) { 
							BotFamily family = _families.get(bot.getId());
							// Get an enclosure with this ID
							for(Pod temp : family.getPods()) {
								if (temp.isDocked() && temp.getVarId().equals(((Pod)target.getAttribute()).getVarId())) {
									pod = temp;
									break;
								}
							}
							if (pod == null) {
								pod = family.getBasePod();
							}
						}
						else {
							pod = (Pod)dev;
						}
						if (pod != null) {
							SensorListRequester req = new SensorListRequester(bot.getHost());
							req.setPruneWellKnownSensors(_pruneWellKnownSensors);
							req.addEnclosure(pod.getVarId());
							req.setSensorClassName(_sensorClassName);
							MassConfigDataContainer data = new MassConfigDataContainer(bot.getHost(), req, null, MassConfigSensorThreshPanel.this.getPanelKey(), 0, -1);
							allBots.add(data);
						}
					}
					MassConfigPayload payload = new MassConfigPayload(allBots);
					MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
					new RequesterWorker(this, job, this).start();
					// The progress dialog stays up until the sensor list is processed or fails.
					_progressDialog = new ProgressDialog(this, NLS.getString("plugin.massconfig.gettingReadingsChoices"));
					_progressDialog.setIndeterminate(true);
					_progressDialog.setCancelVisible(false);
					_progressDialog.start();
					break;
				}
				case 1: {
					ArrayList sensors = _sensorsPanel.getSelectedSensors();
					if (sensors != null && sensors.size() > 0) {
						// Need a sample sensor
						MassConfigTarget target = (MassConfigTarget)sensors.get(0);
						NbSensor sensor = (NbSensor)target.getAttribute();
				
						// Get a sample bot, so there's some units and sensor information
						_threshPanel.createContents(_units, _policyClass, sensor, _policyParms, sensors.size(), false);	// false means not time thresholds.  Those aren't done here.
				
						super.next();
					}
					break;
				}
			}
		}
		
		public void feedbackReceived(NBCRequester source, Object event)
		{
			if (source instanceof MassConfigRequester) {
				MassConfigRequester req = (MassConfigRequester)source;
				String request = req.getRequestType();
				req.getMassConfigReq();
				MassConfigDataContainer data = (MassConfigDataContainer)event;
				MassConfigSetRequester job = data.getReadRequester();
				if (request.equals("getMassConfigSettings")) {
					if (!(event instanceof MassConfigDataContainer)) {
						Logger.getLogger(this.getClass()).error(NLS.getString("plugin.massconfig.wrongResultType", event.getClass().getName()));
						return;
					}
				
					// load a list of possible sensors for target devices
					if (job instanceof SensorListRequester) {
						SensorListRequester sensorReq = (SensorListRequester)job;
						Host targetHost = sensorReq.getHost();
						ArrayList sourceList = _targetsPanel.getSelectedTargets();
						VariableSet vars = sensorReq.getVariableSet();
						// The first sensor's enclosure id is used to match the result to one of
						// the selected targets.
						NbSensor sensor = vars.getVariable(NbSensor.class);
						if (sensor != null) {
							String encId = sensor.getEnclosureId();
					
							for(int cnt=0;cnt<sourceList.size();cnt++) {
								MassConfigTarget target = (MassConfigTarget)sourceList.get(cnt);
								if (((Object)target.getTargetHost()).equals(targetHost)) {
									Device dev = target.getDevice();
									if (dev instanceof Bot) {
										Bot raptor = (Bot)dev;
										BotFamily family = _families.get(raptor.getId());
										for(Pod pod : family.getPods()) {
											if (pod.isDocked() && pod.getVarId().equals(encId)) {
												for(int sens=0;sens<vars.getVariableSize();sens++) {
													Variable var = vars.getVariable(sens);
													if (var instanceof NbSensor) {
														MassConfigTarget newTarget = new MassConfigTarget(raptor, var);
														_sensorList.add(newTarget);
													}
													else if (var instanceof NbUnits) {
														NbUnits units = (NbUnits)var;
														_units.put(units.getId(), units);
													}
												}
												// Returning as soon as a target matches skips the
												// error below; once this result has been used, no
												// other target is checked against it.
												_sensorFound = true;
												return;
											}
										}
										if (family.getBasePod().getVarId().equals(encId)) {
											for(int sens=0;sens<vars.getVariableSize();sens++) {
												Variable var = vars.getVariable(sens);
												if (var instanceof NbSensor) {
													MassConfigTarget newTarget = new MassConfigTarget(raptor, var);
													_sensorList.add(newTarget);
												}
												else if (var instanceof NbUnits) {
													NbUnits units = (NbUnits)var;
													_units.put(units.getId(), units);
												}
											}
											_sensorFound = true;
											return;
										}
									}
									else {
										Pod pod = (Pod)dev;
										if (pod.getVarId().equals(encId)) {
											for(int sens=0;sens<vars.getVariableSize();sens++) {
												Variable var = vars.getVariable(sens);
												if (var instanceof NbSensor) {
													MassConfigTarget newTarget = new MassConfigTarget(dev, var, target.getParentBot());
													_sensorList.add(newTarget);
												}
												else if (var instanceof NbUnits) {
													NbUnits units = (NbUnits)var;
													_units.put(units.getId(), units);
												}
											}
											_sensorFound = true;
											return;
										}								
									}
								}
							}
						}
						// Reached only when no target matched, so the progress dialog is closed
						// before the error is shown.
						if (_progressDialog != null) {
							_progressDialog.stopMe();
							_progressDialog = null;
						}
						AlertDialog.error(this, NLS.getString("plugin.massconfig.cantFindSensorTarget", _sensorDisplayName));
					}
					// Get Policy Parameters
					else if (job instanceof PolicyParameterRequester) {
						PolicyParameterRequester parmReq = (PolicyParameterRequester)job;
						_policyParms = parmReq.getVariableSet().getVariables();
					}
				}
				else if (request.equals("doMassConfig")) {
					MassConfigWriteRequester writer = data.getWriteRequester();
					// Bot and pod are found by the ids stored on the write job, so each result row
					// is tied back to its source bot and enclosure.
					Bot bot = MassConfigSensorThreshPanel.this._parent.getBot(data.getBotId());
					Device dev = MassConfigSensorThreshPanel.this._parent.getDevice(data.getPodId());
					Pod pod = null;
					if (dev instanceof Pod)
						pod = (Pod)dev;
					if (writer instanceof SensorListWriteRequester) {
						SensorListWriteRequester sensorWriter = (SensorListWriteRequester)writer;
						Host target = sensorWriter.getHost();
						ArrayList results = sensorWriter.getPolicyResults();
						for(int cnt=0;cnt<results.size();cnt++) {
							PolicyBlockResultContainer result = (PolicyBlockResultContainer)results.get(cnt);
							TempThreshContainer container = new TempThreshContainer(result.getSensorId(), target, bot.getModel(), result.getPolicyId(), bot, pod); 
							_newPolicies.add(container);
						}
					}
				}
			}
		}
		/** Filters the candidate targets by whether their enclosure has a sensor for the policy class. */
		public void handleRequest(RequestJob requestJob, EnclosureHasSensorRequester req) {
			
			// Filter out targets that cannot match with the currently selected policy class
			// Since the enclosure has sensor requester was sent for a specific class name,
			// use that ID as the key for the results.
			for (int i = _correctTargets.size() - 1; i >= 0; i--) {
				MassConfigTarget target = _correctTargets.get(i);
				if (target.getParentBot() instanceof Bot) {
					Bot bot = target.getParentBot();
					Device dev = target.getDevice();
					Pod pod = null;
					if (dev instanceof Pod) {
						//remove target if enclosure does not have the class
						pod = (Pod)dev;
						if(!req.enclosureHasSensor(bot.getId(), pod.getVarId())) {
							_correctTargets.remove(i);
						}
					}
					else if (dev instanceof Bot) {
						// if a Bot is selected (not an enclosure) and policy class is not supported by an enclosure,
						// remove it
						bot = (Bot)dev;
						if(!req.enclosureHasSensor(bot.getId(), ((Pod)target.getAttribute()).getVarId())) {
							_correctTargets.remove(i);
						}
					}
				}
			}	
			_targetsPanel.setAvailableTargets(_correctTargets);
			// Setting the list to null marks the filtering done; the list must not be used
			// afterwards.
			_correctTargets = null;
		}

		public void requestFinished(Requester requester, java.lang.Throwable exception)
		{
			if (requester instanceof MassConfigRequester) {
				MassConfigRequester req = (MassConfigRequester)requester;
				String reqType = req.getRequestType();
				if (reqType.equals("getMassConfigSettings")) {
					MassConfigPayload payload = req.getMassConfigReq();
					List requestContainers = payload.getRequestContainers();
					MassConfigDataContainer data = (MassConfigDataContainer)requestContainers.get(0);
					MassConfigSetRequester job = data.getReadRequester();
					if (job instanceof SensorListRequester) {
						// With no matching sensor the wizard stays on the first page; the error
						// was already shown.
						if (!_sensorFound)
							// No matching sensors were found
							return;
						// Sensor ID has been identified, load threshold parms in order to show the threshold panel.
						// Get policy parameters from the target
						ArrayList policyList = new ArrayList(1);
						policyList.add(_policyClass);
						// Policy parameters are read from the first found sensor's host only, on
						// the grounds that the chosen class uses the same parameters on every
						// target.
						MassConfigTarget target = (MassConfigTarget)_sensorList.get(0);
						ArrayList allBots = new ArrayList(1);
						PolicyParameterRequester request = new PolicyParameterRequester(target.getTargetHost(), policyList.iterator());
						MassConfigDataContainer newdata = new MassConfigDataContainer(target.getTargetHost(), request, null, MassConfigSensorThreshPanel.this.getPanelKey(), 0, -1);
						allBots.add(newdata);
						MassConfigPayload load = new MassConfigPayload(allBots);
						MassConfigRequester newjob = new MassConfigRequester(null, load, "getMassConfigSettings", this);
						new RequesterWorker(this, newjob, this).start();
						if (_progressDialog != null) {
							_progressDialog.stopMe();
							_progressDialog = null;
						}
					}
					else if (job instanceof PolicyParameterRequester) {
						// Now have sensor list and parms, go ahead and get the sensor choices
						_sensorsPanel.setAvailSensors(_sensorList, _units);
						// The wizard moves forward only while it is still on the targets page, so
						// a late result does not skip a page.
						if (getSelectedIndex() == 0)
							super.next();
					}
				}
				else if (reqType.equals("doMassConfig")) {
					// If there's more to do, continue, else finish
					MassConfigPayload payload = req.getMassConfigReq();
					List requestContainers = payload.getRequestContainers();
					MassConfigDataContainer data = (MassConfigDataContainer)requestContainers.get(0);
					data.getWriteRequester();
					if (!req.wasSuccess()) {
						// the request could not even be sent
						_pendingWriteJobs = null;
						cancel();
						return;
					}
					else if (_pendingWriteJobs.size() > 0) {
						ArrayList container = new ArrayList(10);
						for (int i = _pendingWriteJobs.size() - 1; i >= 0; i--) {
							container.add(_pendingWriteJobs.remove(i));
							if (container.size() > 9)
								break;
						}
						new RequesterWorker(this, new MassConfigRequester(null, new MassConfigPayload(container), "doMassConfig", this), this).start();
						return;
					}
					else
						super.finish();
				}
			}
		}
	}

	private static class TempThreshContainer
	{
		private String	_sensorId;
		private Host	_target;
		private String _model;
		private String _policyId;
		private Bot _sourceBot;
		private Pod  _sourceEnclosure;

		TempThreshContainer(String sensorId, Host target, String model, String policyId, Bot bot, Pod enc) {
			_sensorId = sensorId;
			_target = target;
			_model = model;
			_policyId = policyId;
			_sourceBot = bot;
			_sourceEnclosure = enc;
		}
		public String	getSensorId()   { return _sensorId; }
		public Host	getTarget()		 { return _target; }
		public String getModel()		 { return _model; }
		public String getPolicyId()	 { return _policyId; }
		public Bot getSourceBot() { return _sourceBot; }
		public Pod getSourceEnclosure() { return _sourceEnclosure; }
	}		

	public String[] getColumnNamesForTab(int tab)
	{
		ArrayList names = new ArrayList();
		names.add(NLS.getString("massconfig.sensorId"));
		names.add(NLS.getString("massconfig.currentReading"));
		NbPolicyClass policyClass = _policyClasses.get(tab);

		int parmCount = policyClass.getParameterSize();
		for(int parm=0;parm<parmCount;parm++) {
			NbPolicyClass.Parameter policyParm = policyClass.getParameter(parm);
			// Advanced parameters get no column; they stay as they are on the devices.
			if (!policyParm.isAdvanced())
				// Do not show advanced settings, those will remain unmodified.
				names.add(policyParm.getLabel());
		}
		
		String [] columnNames = new String [names.size()];
		columnNames = (String[])names.toArray(columnNames);
		return columnNames;
	}
	

	/** Returns the policy for use by the panel. */
	public Policy getPolicy() { return _policy; }
	
	/** Returns the number of targets being configured */
	public int getNumTargets() { return _numTargets; }

	/** Returns all policy classes found in the first step, in tab order */
	public ArrayList getPolicyClasses() { return _policyClasses;  }

	/**
	 * Get the policy class for the given tab value.
	 * Sub-classes should use this, rather than getPolicyClasses(), since
	 * the policies displayed here have been reordered based on the
	 * selected targets.
	 */
	public NbPolicyClass getPolicyClass(int tab) { return _policyClasses.get(tab); }
	
	/** Sets default resource file to use for getting xml settings. */
	public void setDefaultsResource(String defaultsResource) { _defaultsResource = defaultsResource; }

	/** Sets the sensor type */
	public void setSensorType(String sensorType) { _sensorType = sensorType; }
	
	/** Sets whether well-known sensors should be pruned */
	public void setPruneWellKnownSensors(boolean pruneWellKnownSensors) { _pruneWellKnownSensors = pruneWellKnownSensors; }
	
	/** Sets whether this is a threshold panel for HawkSensors */
	public void setHawkSensor(boolean hawkSensor) { _hawkSensor = hawkSensor; }

	public boolean isPanelOk() { return getPolicy().verify(); }
	
	public void setMassConfigDialog(MassConfigDialog dialog) { }
	
	/** Always supported, if this class is instantiated */
	public boolean tabSupportsMassConfig(int tab) { return supportsMassConfig(); }
	
	/** Always true */
	public boolean supportsServerBot() {return true;}
}
