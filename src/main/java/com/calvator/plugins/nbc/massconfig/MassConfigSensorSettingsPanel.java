/*
 * Lets the mass config dialog view and edit sensor settings across the selected bots and pods.
 * setupPanels splits the selected devices into bots and pods, and groups each pod under its owning
 * bot in a BotFamily keyed by bot id. loadSensors then batches one SensorListRequester per bot,
 * plus one for each eligible directly selected pod, into a single "getMassConfigSettings" job.
 * feedbackReceived matches each reply to a bot by host, or to a pod by host and enclosure id, and
 * hands the dialog one MassConfigDataContainer per returned sensor. The two-argument
 * requestFinished reports when all containers are added; getPanelForTab and getWriteRequester
 * build the SensorEditPanel and its writers.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.SensorEditPanel;
import com.calvator.request.MassConfigSensorRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SensorListRequester;
import com.calvator.request.SensorWriteRequester;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.xfer.settings.BotJobPendingInfo;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Mass config panel for editing sensor settings. This class is subclassed
 * for specific types of sensors.
 */
public class MassConfigSensorSettingsPanel extends MassConfigSensorThreshPanel
{
    /**
     * The hawk flag is stored and passed unchanged to every SensorEditPanel that getPanelForTab
     * builds.
     */
    public MassConfigSensorSettingsPanel( Frame parent, String sensorClassName, String sensorClassDisplayName, boolean isHawkSensor )
    {
        super( parent, sensorClassName, sensorClassDisplayName );
        _hawkSensor = isHawkSensor;
        // Set true by loadSensors in both of its branches.
        _initialPanelShown = false;
        _numTargets = 1;        //Assume it's a single-target panel unless we hear otherwise from MassConfigDialog
    }
    
    /**
     * Returns the title of the container pane that holds the buttons and tabbed panels
     */
    @Override
    public String getDialogTitle()
    {
        // The static title is resolved through NLS once, when the class loads, so every instance
        // and subclass shares it.
        return title;
    }

    /**
     * Rebuilds the panel on each call. removeAll runs first so repeated calls replace the previous
     * edit panel instead of stacking a second one.
     */
    @Override
    public JPanel getPanelForTab( int tabIndex )
    {
        removeAll();
        //Create a panel to hold the sensor settings for the selected group
        ArrayList<MassConfigDataContainer> sensors = _parent.getSelectedContainers( tabIndex );
        // With one selected container, the panel shows that sensor's live values. It relies on
        // _reader, which the three-argument requestFinished sets. Any other count, zero included,
        // takes the multi-sensor branch.
        if( sensors.size() == 1 )
        {
            NbSensor sensor = _reader.getSensor();
            //Show the actual values of the single selected sensor
            _editPanel = new SensorEditPanel( _bot, null, null, sensor, _hawkSensor, true, _numTargets );
            _editPanel.handleSetRequest( sensor, _reader.getUsers() );
        }
        else //Multiple selection
        {
            ArrayList<NbSensor> sensorList = new ArrayList<NbSensor>( sensors.size() );
            Iterator<MassConfigDataContainer> dcIt = sensors.iterator();
            while( dcIt.hasNext() )
            {
                MassConfigDataContainer dc = dcIt.next();
                // Each container's read requester is the MassConfigSensorRequester that
                // feedbackReceived created through getGetRequester, with its sensor already set.
                sensorList.add( ( (MassConfigSensorRequester) dc.getReadRequester() ).getSensor() );
            }
            _editPanel = new SensorEditPanel( _bot, null, sensorList.toArray( new NbSensor[sensorList.size()] ), _hawkSensor );
        }
        add( _editPanel );
        return this;
    }
    
    /**
     * Every tab writes with SensorWriteRequester; the tab index is ignored.
     */
    @Override
    public Class getSetRequester( int tabIndex )
    {
        return SensorWriteRequester.class;
    }
    
    /**
     * Returns a MassConfigWriteRequester that can be used to write the value of an object
     * to a server, or null if no edit panel exists.
     * @param data The data container holding the data
     */
    @Override
    public MassConfigWriteRequester getWriteRequester( int tabIndex, MassConfigDataContainer data )
    {
        // Stays null until getPanelForTab has built an edit panel, or after clearData has disposed
        // it.
        MassConfigWriteRequester req = null;
        if( _editPanel != null )
        {
            // The attribute is the NbSensor that feedbackReceived stored when it built the
            // container.
            NbSensor sensor = (NbSensor) data.getAttribute();
            req = (MassConfigWriteRequester) _editPanel.getWriteRequester( data.getHost(), sensor );
            // Keying the writer by sensor id uses the same key as the reader, so reads and writes
            // for one sensor line up.
            req.setRequestKey( sensor.getId() );
        }
        return req;
    }

    /**
     * Resets all device collections on each call, so a new selection fully replaces the old one.
     */
    @Override
    public void setupPanels( Collection<Device> selectedDevices, MassConfigDialog parent )
    {
        _bots = new ArrayList<Bot>();
        _pods = new ArrayList<Pod>();
        _families = new HashMap<String, BotFamily>();
        _parent = parent;
        // Devices that are neither a Bot nor a Pod are ignored.
        for( Device dev : selectedDevices )
        {
            if( dev instanceof Bot )
            {
                _bots.add( (Bot) dev );
            }
            else if( dev instanceof Pod )
            {
                _pods.add( (Pod) dev );
            }
        }
        //Create sensors hierarchy
        Iterator<Bot> botIt = _bots.iterator();
        // Each directly selected bot gets a family with no pods. An empty family later means the
        // whole bot was targeted.
        while( botIt.hasNext() )
        {
            Bot bot = botIt.next();
            _families.put( bot.getId(), new BotFamily( bot ) );
        }
        Iterator<Pod> podIt = _pods.iterator();
        // A pod whose owning bot resolves adds that bot to _bots even if the bot was not selected,
        // and joins the bot's family. For example, selecting only pod P on bot B gives _bots = [B]
        // and B's family = {P}. A pod whose bot is null stays in _pods but belongs to no family.
        while( podIt.hasNext() )
        {
            Pod pod = podIt.next();
            Bot bot = _parent.getBot( pod );
            if( bot != null )
            {
                if( !_bots.contains( bot ) )
                {
                    _bots.add( bot );
                }
                BotFamily family = _families.get( bot.getId() );
                if( family == null )    //Haven't seen this one yet
                {
                    family = new BotFamily( bot );
                    _families.put( bot.getId(), family );
                }
                family.add( pod );
            }
        }
        // Must run after the families are built, because loadSensors reads each bot's family to
        // choose which enclosures to request.
        loadSensors();
    }

    /**
     * Handles sensor list results by adding a data container for each returned
     * sensor to the parent dialog.
     */
    @Override
    public void feedbackReceived( NBCRequester source, Object event )
    {
        // Only batched MassConfigRequester feedback is handled here; per-sensor reads arrive
        // through the three-argument requestFinished.
        if( source instanceof MassConfigRequester )
        {
            MassConfigRequester req = (MassConfigRequester) source;
            String request = req.getRequestType();
            MassConfigDataContainer data = (MassConfigDataContainer) event;
            HashMap map = (HashMap) data.getExtraneousData();
            // Only the initial settings read builds rows.
            if( request.equals( "getMassConfigSettings" ) )
            {
                if( !( event instanceof MassConfigDataContainer ) )
                {
                    Logger.getLogger( getClass() ).error( NLS.getString( "plugin.massconfig.wrongResultType", event.getClass().getName() ) );
                    return;
                }
                MassConfigSetRequester job = data.getReadRequester();
                if( job instanceof SensorListRequester )
                {
                    SensorListRequester sensorReq = (SensorListRequester) job;
                    List encList = sensorReq.getEnclosureList();
                    if( encList != null )
                    {
                        for( int j = 0; j < encList.size(); j++ )
                        {
                            //Need to support decoding arrays of enclosure IDs here
                        }
                    }
                    Host resultHost = data.getHost();
                    // A failed reply aborts the whole dialog only when there is exactly one
                    // target. With more targets, the failed host is skipped so the other hosts can
                    // still fill the table.
                    if( !sensorReq.isSuccess() )
                    {
                        if( getTargetCount() == 1 )
                        {
                            //This is a single-target sensor panel
                            Logger logger = Logger.getLogger( getClass() );
                            logger.error( NLS.getString( "plugin.massconfig.setupRequestFailed", "getSensorList", data.getHost().getHostString(),
                                    getDialogTitle(), data.getRequestStatusString() ) );
                            _parent.abortRequest();
                        }
                        return;
                    }
                    boolean foundIt = false;
                    //First, try to match result to a bot.
                    Iterator<Bot> it = _bots.iterator();
                    // First pass: a reply belongs to a bot when the bot's host equals the reply's
                    // host. The cast to Object selects the equals(Object) method.
                    while( it.hasNext() )
                    {
                        Bot existingData = it.next();
                        Host targetHost = existingData.getHost();
                        if( ( (Object) targetHost ).equals( resultHost ) )
                        {
                            //Found the matching node! Add the sensors from this object
                            VariableSet vars = sensorReq.getVariableSet();
                            // Only NbSensor variables become rows. Each reader also gets the
                            // NbUser list from the same reply, which the single-sensor edit panel
                            // later shows.
                            for( int i = 0; i < vars.getVariableSize(); i++ )
                            {
                                Variable variable = vars.getVariable( i );
                                if( variable instanceof NbSensor )
                                {
                                    NbSensor thisSensor = (NbSensor) variable;
                                    // Vendor 0 is passed through; getGetRequester ignores it.
                                    MassConfigSensorRequester reader = (MassConfigSensorRequester) getGetRequester( targetHost, thisSensor, 0 );
                                    reader.setSensor( thisSensor );
                                    reader.setUsers( vars.getVariableList( NbUser.class ) );
                                    reader.setRequestKey( thisSensor.getId() );
                                    // The sensor is stored as the container's attribute, which
                                    // getWriteRequester casts back when writing.
                                    MassConfigDataContainer newData = new MassConfigDataContainer( targetHost, reader, thisSensor,
                                            getPanelKey(), 0, -1 );
                                    newData.setBotId( existingData.getId() );
                                    // Each sensor row copies the status of the batched reply it
                                    // came from.
                                    newData.setRequestStatus( data.getRequestStatus() );
                                    if( map != null )
                                    {
                                        // Pending jobs are keyed by bot id, a colon and sensor id;
                                        // bot "b7" with sensor "s3" looks up "b7:s3". A hit marks
                                        // the row queued and copies its submit and attempt times.
                                        BotJobPendingInfo bjpi = (BotJobPendingInfo) map.get( targetHost.getBotId() + ":" + thisSensor.getId() );
                                        if( bjpi != null )
                                        {
                                            newData.setJobQueued( true );
                                            newData.setSubmitTime( bjpi.getSubmitTime() );
                                            newData.setAttemptTime( bjpi.getAttemptTime() );
                                        }
                                    }
                                    //Figure out what pod the sensor is on; if the bot has selected pods, only sensors on them are added
                                    String sensorEncId = thisSensor.getEnclosureId();
                                    // Scans the selected pods for one whose var id equals the
                                    // sensor's enclosure id and whose bot id is this bot's. The
                                    // first match records the pod id and adds the row; break stops
                                    // that row being added twice.
                                    Iterator<Pod> podIt = _pods.iterator();
                                    while( podIt.hasNext() )
                                    {
                                        Pod pod = podIt.next();
                                        // When this bot has selected pods, sensors on an enclosure
                                        // that is not a selected pod are dropped, even though the
                                        // bot itself matched.
                                        if( pod.getVarId().equals( sensorEncId ) && pod.getBotId().equals( existingData.getId() ) )
                                        {
                                            newData.setPodId( pod.getId() );
                                            //Now that the containers are organized into bots/pods, feed back to the dialog
                                            _parent.addContainer( newData, 0 );
                                            break;
                                        }
                                    }
                                    // Every bot in _bots got a family in setupPanels, so the
                                    // lookup finds one. An empty family means the bot itself was
                                    // selected, so every sensor is added regardless of enclosure.
                                    if( !_families.get( existingData.getId() ).getPods().iterator().hasNext() )
                                    {
                                        //The whole bot was selected, so every sensor is added
                                        _parent.addContainer( newData, 0 );
                                    }
                                }
                            }
                            // Only the first bot with a matching host handles a reply.
                            foundIt = true;
                            break;
                        }
                    }
                    // Second pass, used only when no bot host matched: a reply is matched against
                    // directly selected pods.
                    if( !foundIt )
                    {
                        //See if it was a Raptor pod reply
                        Iterator<Pod> podIt = _pods.iterator();
                        while( podIt.hasNext() )
                        {
                            Pod existingData = podIt.next();
                            Bot sourceBot = _parent.getBot( existingData );
                            // The pod's host is taken from its owning bot, since replies are
                            // compared by host.
                            Host targetHost = sourceBot.getHost();
                            List resultEncList = sensorReq.getEnclosureList();
                            //There should only be one element!
                            String resultEncId = (String) resultEncList.get( 0 );
                            // Both the host and the reply's enclosure id must match, because one
                            // host can serve several pods.
                            if( ( (Object) targetHost ).equals( resultHost ) && existingData.getVarId().equals( resultEncId ) )
                            {
                                //Found the matching node! Add the sensors from this object
                                VariableSet vars = sensorReq.getVariableSet();
                                for( int i = 0; i < vars.getVariableSize(); i++ )
                                {
                                    Variable variable = vars.getVariable( i );
                                    if( variable instanceof NbSensor )
                                    {
                                        NbSensor thisSensor = (NbSensor) variable;
                                        MassConfigSensorRequester reader = (MassConfigSensorRequester) getGetRequester( targetHost, thisSensor, 0 );
                                        reader.setSensor( thisSensor );
                                        reader.setUsers( vars.getVariableList( NbUser.class ) );
                                        reader.setRequestKey( thisSensor.getId() );
                                        MassConfigDataContainer newData = new MassConfigDataContainer( targetHost, reader, thisSensor,
                                                getPanelKey(), 0, -1 );
                                        // Pod rows carry both the owning bot's id and the pod's
                                        // id, so the dialog can place them in the bot/pod
                                        // hierarchy.
                                        newData.setBotId( sourceBot.getId() );
                                        newData.setPodId( existingData.getId() );
                                        newData.setRequestStatus( data.getRequestStatus() );
                                        if( map != null )
                                        {
                                            BotJobPendingInfo bjpi = (BotJobPendingInfo) map.get( targetHost.getBotId() + ":" + thisSensor.getId() );
                                            if( bjpi != null )
                                            {
                                                newData.setJobQueued( true );
                                                newData.setSubmitTime( bjpi.getSubmitTime() );
                                                newData.setAttemptTime( bjpi.getAttemptTime() );
                                            }
                                        }
                                        //Now that the containers are organized into bots/pods, feed back to the dialog
                                        _parent.addContainer( newData, 0 );
                                    }
                                }
                                foundIt = true;
                                break;
                            }
                        }
                    }
                    // A matched reply is done; falling through means neither pass identified the
                    // reply's host.
                    if( foundIt )
                    {
                        return;
                    }
                    //If we get here, we couldn't figure out what host/pod the request was for!!
                    Logger.getLogger( getClass() ).error( NLS.getString( "plugin.massconfig.cantFindResultHost", resultHost.getHostName() ) );
                }
            }
        }
    }

    /**
     * Builds and submits an NBCRequester that gets the list of sensors.
     */
    private void loadSensors()
    {
        // Collects one request container per target. They are all sent together in one
        // MassConfigPayload.
        ArrayList allBots = new ArrayList();
        // Holds the enclosure var ids already requested across all bots, so each enclosure id is
        // asked for at most once.
        ArrayList<String> podIds = new ArrayList<String>();
        // Counts the sensor list requests built below; it is reset so repeated setup calls do not
        // accumulate.
        _raptorCount = 0;
        // Bots whose request covers the whole bot. Their pods need no separate request in the
        // second loop.
        Set<String> entireBotTargeted = new HashSet<String>();
        Iterator<Bot> it = _bots.iterator();
        while( it.hasNext() )
        {
            Bot sourceBot = it.next();
            Host bot = sourceBot.getHost();
            // One requester per bot host, narrowed below to that bot's selected pod enclosures, if
            // it has any.
            SensorListRequester req = new SensorListRequester( bot );
            BotFamily family = _families.get( sourceBot.getId() );
            Iterator<Pod> podIt = family.getPods().iterator();
            while( podIt.hasNext() )
            {
                Pod pod = podIt.next();
                if( !podIds.contains( pod.getVarId() ) )
                {
                    req.addEnclosure( pod.getVarId() );
                    podIds.add( pod.getVarId() );
                }
            }
            // The code treats a null enclosure list as no pod having been added, so this request
            // covers the entire bot.
            if( req.getEnclosureList() == null )
            {
                entireBotTargeted.add( sourceBot.getId() );
            }
            // Every request carries the same filters: this panel's sensor class, well-known sensor
            // pruning, per-sensor pending checks and the user list.
            req.setSensorClassName( _sensorClassName );
            req.setPruneWellKnownSensors( _pruneWellKnownSensors );
            req.setCheckPendingBySensor( true );
            req.setGetUsers( true );
            MassConfigDataContainer data = new MassConfigDataContainer( bot, req, null, getPanelKey(), 0, -1 );
            allBots.add( data );
            _raptorCount++;
        }
        //If there are any Raptor pods directly selected, build Raptor requests
        Iterator<Pod> podIt = _pods.iterator();
        while( podIt.hasNext() )
        {
            Pod pod = podIt.next();
            if( !podIds.contains( pod.getVarId() ) )
            {
                Bot sourceBot = _parent.getBot( pod );
                if( sourceBot != null && !entireBotTargeted.contains( sourceBot.getId() ) )
                {
                    //The whole Raptor hasn't already been targeted
                    Host host = sourceBot.getHost();
                    SensorListRequester req = new SensorListRequester( host );
                    req.addEnclosure( pod.getVarId() );
                    req.setSensorClassName( _sensorClassName );
                    req.setPruneWellKnownSensors( _pruneWellKnownSensors );
                    req.setCheckPendingBySensor( true );
                    req.setGetUsers( true );
                    // Unlike bot requests, direct pod requests are built with 1 instead of 0 in
                    // this constructor position.
                    MassConfigDataContainer data = new MassConfigDataContainer( host, req, null, getPanelKey(), 1, -1 );
                    allBots.add( data );
                    podIds.add( pod.getVarId() );
                    _raptorCount++;
                }
            }
        }
        // All requests are submitted as one background job with this panel as listener, so replies
        // arrive through feedbackReceived and requestFinished.
        if( allBots.size() > 0 )
        {
            MassConfigPayload payload = new MassConfigPayload( allBots );
            MassConfigRequester job = new MassConfigRequester( null, payload, "getMassConfigSettings", this );
            new RequesterWorker( this, job, this ).start();
            // Each container added to allBots also increments _raptorCount, so the first argument
            // is true whenever this branch runs.
            _parent.showInitialPanel( _raptorCount > 0, false );
            _initialPanelShown = true;
        }
        else
        {
            // With no requests to send, the dialog is still told to show its initial panel, with
            // false.
            _parent.showInitialPanel( false, false );
            _initialPanelShown = true;
        } 
    }

    /**
     * Returns a MassConfigSetRequester that reads the given sensor from the host.
     */
    @Override
    public MassConfigSetRequester getGetRequester( Host host, Object attr, int vendor )
    {
        // The reader is keyed by sensor id; feedbackReceived sets the same key again after
        // attaching the sensor and users.
        NbSensor sensor = (NbSensor) attr;
        MassConfigSensorRequester reader = new MassConfigSensorRequester( host, sensor.getId() );
        reader.setRequestKey( sensor.getId() );
        return reader;
    }

    /**
     * The panel always presents a single tab.
     */
    @Override
    public int getNumPanels()
    {
        return 1;
    }

    /**
     * Counts bots, and falls back to pods only when there are no bots. Because setupPanels adds
     * each resolved pod's owning bot, pods are counted only when none resolved. For example, 2
     * bots and 3 pods give 2; 0 bots and 1 pod give 1; before setupPanels it returns 0.
     */
    private int getTargetCount()
    {
        int count = 0;
        if( _bots != null )
        {
            count += _bots.size();
        }
        if( count == 0 && _pods != null )
        {
            count += _pods.size();
        }
        return count;
    }
    
    /**
     * Handles the end of a MassConfigRequester. (NBCRequester will be passed into Requester
     * version of this method)
     */
    @Override
    public void requestFinished( Requester requester, Throwable exception )
    {
        // Only the first container of the payload is checked to decide the outcome.
        if( requester instanceof MassConfigRequester )
        {
            MassConfigRequester massConfig = (MassConfigRequester) requester;
            MassConfigPayload payload = massConfig.getMassConfigReq();
            List requesters = payload.getRequestContainers();
            MassConfigDataContainer data = (MassConfigDataContainer) requesters.get( 0 );
            if( massConfig.getRequestType().equals( "getMassConfigSettings" ) )
            {
                MassConfigSetRequester req = data.getReadRequester();
                // A single target whose request neither completed nor became ready returns without
                // signalling the dialog; for a failed single-target sensor list, feedbackReceived
                // has already called abortRequest.
                if( data.getRequestStatus() != MassConfigDataContainer.REQUEST_COMPLETE &&
                    data.getRequestStatus() != MassConfigDataContainer.TARGET_READY &&
                    getTargetCount() == 1 )
                {
                    //Single source failure
                    return;
                }
                if( req instanceof SensorListRequester )
                {
                    // Tells the dialog that feedbackReceived has finished adding every sensor
                    // container from the batch.
                    _parent.allContainersAdded();
                }
            }
            else if( massConfig.getRequestType().equals( "doMassConfig" ) )
            {
                MassConfigWriteRequester writer = data.getWriteRequester();
                if( writer instanceof SensorWriteRequester )
                {
                }
            }
        }
    }

    /**
     * The same three columns serve every tab: sensor id, label and history.
     */
    @Override
    public String[] getColumnNamesForTab( int tabIndex )
    {
        return columnNames;
    }
    
    /**
     * Sensors are only listed and edited here; this panel never adds or deletes entries.
     */
    @Override
    public boolean canAdd()
    {
        return false;
    }
    
    @Override
    public boolean canDelete()
    {
        return false;
    }
    
    /**
     * Removes and disposes the sensor edit panel.
     */
    @Override
    public void clearData()
    {
        // Disposing and clearing the edit panel makes isPanelOk false and getWriteRequester return
        // null until getPanelForTab builds a new one.
        removeAll();
        if( _editPanel != null )
        {
            _editPanel.dispose();
            _editPanel = null;
        }
    }
    
    /**
     * Remembers the sensor reader and its host for the single-selection edit panel.
     */
    @Override
    public void requestFinished( Requester requester, Throwable exception, boolean setVisible )
    {
        // Caches the single-sensor reader and its host; getPanelForTab uses both for the
        // single-selection editor. The exception and visibility arguments are ignored.
        if( requester instanceof MassConfigSensorRequester )
        {
            _reader = (MassConfigSensorRequester) requester;
            _bot = _reader.getHost();
        }
    }
    
    /**
     * Called when the number of targets for this panel is known.
     */
    @Override
    public void setNumTargets( int count )
    {
        // Stored so the single-selection SensorEditPanel is built with the dialog's target count.
        super.setNumTargets( count );
        _numTargets = count;
    }
    
    @Override
    public void setSampleHost( Host host )
    {
        super.setSampleHost( host );
        // The sample host becomes the host for edit panels until a finished sensor read replaces
        // it.
        _bot = host;
    }
    
    @Override
    public boolean isPanelOk()
    {
        // Ok once getPanelForTab has built an editor and clearData has not disposed it.
        return _editPanel != null;
    }
    
    /**
     * Returns the key that should be used to refer to this panel in messages
     * or for other purposes.
     */
    @Override
    public String getPanelKey()
    {
        // Written into every container this panel creates. Subclasses override it, so their
        // containers carry their own key.
        return "nbc.config.sensor";
    }
    
    @Override
    public void setPostOnlyMode( boolean isPostOnly )
    {
    }
    
    /**
     * Both static arrays are resolved through NLS once, when the class loads.
     */
    private static final String title = NLS.getString( "config.sensor.edit.title" );
    private static final String[] columnNames = { NLS.getString( "massconfig.sensorId" ), 
        NLS.getString( "config.sensor.label" ) + "          ", NLS.getString( "config.sensor.history" ) };

    //Bots that can be applied to:
    private Collection<Bot> _bots;
    
    //Pods that can be applied to. Used if _bots is empty
    private Collection<Pod> _pods;
    
    //HashMap<String botKey, BotFamily>
    //Contains hierarchies of _pods
    private Map<String, BotFamily> _families;

    /**
     * Number of sensor list requests built by the last loadSensors call.
     */
    private int _raptorCount;
    private boolean _hawkSensor;
    
    //Reference to the parent dialog
    private MassConfigDialog _parent;
    
    private boolean _initialPanelShown;
    
    /**
     * Built by getPanelForTab and disposed by clearData; write requesters come from it.
     */
    private SensorEditPanel _editPanel;
    
    /**
     * The last finished single-sensor reader. It supplies the sensor and users for the
     * single-selection editor.
     */
    private MassConfigSensorRequester _reader;
    
    //Number of hosts this panel is used for
    private int _numTargets;

    //The host associated with the single target, or null if not set
    private Host _bot;

}
