/*
 * Runs a batch of write requesters against one appliance and reports one overall success flag.
 * With a single target it fills in camera placeholders in each policy block from the writer's own
 * host before writing. With several targets it instead copies each policy block onto every sensor
 * added with addSensor, filling placeholders from this requester's host. Writers run in the order
 * they were added, and the first failure other than a delete stops the batch. cloneRequester
 * rebuilds the batch for another host so the same writes can be repeated on each target.
 */
package com.calvator.request.nbc;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.VariableWriteResults;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.CameraListRequester;
import com.calvator.request.CameraRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.PolicyBlockWriteRequester;
import com.calvator.request.VariableWriteRequester;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Requester for writing to an appliance
 */
public class SensorListWriteRequester extends MassConfigWriteRequester
{
    /**
     * Writers run in insertion order; run casts each entry to VariableWriteRequester, so every
     * requester added here must be one.
     */
    private ArrayList varWriteReqs = new ArrayList();

    /**
     * Stays false until run gets through every writer; any counted failure leaves it false.
     */
    private boolean isSuccess;

    /**
     * Selects the run path: exactly 1 takes the single-target path, and any other value, including
     * 0, takes the copy-to-sensors path.
     */
    private int numTargets;

    /**
     * Read only by the multi-target path, where each entry receives its own copy of every policy
     * block.
     */
    private ArrayList sensorList = new ArrayList();

    /**
     * Holds one entry per policy write, with the source sensor id and the written variable id; it
     * is never cleared, so repeated run calls append to it.
     */
    private ArrayList policyResults = new ArrayList();

    /**
	 * This constructor should be used when the WriteRequester is
	 * used for mass configuration. If so, it will then be able to
	 * clone itself correctly for execution on other hosts.
	 * 
	 * @param host The host the requester will be executed on
	 */
    public SensorListWriteRequester(Host host)
    {
        super(host);
        isSuccess = false;
        // Defaults to the single-target path until setNumTargets supplies the number of hosts.
        numTargets = 1;
    }

    /** Add a new sensor object to use to replicate policy settings / parms */
    public void addSensor(NbSensor s)
    {
        // Sensors are used only on the multi-target path.
        sensorList.add(s);
    }

    /**
	 * add a WriteRequsetor
     */
    public void addRequest(MassConfigWriteRequester s)
    {
        varWriteReqs.add(s);
    }

    /**
	 * @return ArrayList - list of the added write requesters
     */
    public ArrayList getWriteRequesters()
    {
        // Returns the internal list itself, so changes made by the caller change what run
        // executes.
        return varWriteReqs;
    }

    /**
	 * Constructs a new SensorListWriteRequester of the specified type using the data from this object to populate it
	 * 
	 * @param host The host
     * @return the SensorListWriteRequester
     */
    public MassConfigWriteRequester cloneRequester(Host host)
    {
        SensorListWriteRequester retval = new SensorListWriteRequester(
                host);

        // Each writer is cloned and pointed at the new host; the sensor list is not carried into
        // the clone, so the clone copies policies only to sensors added to it afterwards.
        for ( int cnt = 0; cnt < varWriteReqs.size(); cnt++ )
        {
            MassConfigWriteRequester req = (MassConfigWriteRequester) varWriteReqs
                    .get(cnt);

            // go get the WriteRequester (as a subclass) of this one
            MassConfigWriteRequester newReq = cloneWriteRequester(req);

            newReq.setHost(host);
            retval.addRequest(newReq);
            // The clone keeps this requester's target count, so it takes the same run path.
            retval.setNumTargets(numTargets);
        }

        return (retval);
    }

    /**
	 * Entry point for thread execution; runs this requester
     */
    public void run()
    {
        //go do the sets and gets
        Logger logger = Logger.getLogger(getClass());

        // Single target: policy blocks are written as given, with camera placeholders filled in
        // from the writer's host.
        if ( numTargets == 1 )
        {
            for ( int cnt = 0; cnt < varWriteReqs.size(); cnt++ )
            {
                VariableWriteRequester writer = (VariableWriteRequester) varWriteReqs
                        .get(cnt);

                // Each writer joins this requester's request group before it runs.
                writer.setRequestGroup(this.getRequestGroup());

                if ( writer instanceof PolicyBlockWriteRequester )
                {
                    PolicyBlockWriteRequester policyWriter = (PolicyBlockWriteRequester) writer;
                    NbSensor sensor = policyWriter.getPolicyBlock()
                            .getSourceSensor();

                    logger.debug("sensor bot class is "
                            + sensor.getVariableClass());

                    NbPolicyBlock policy = policyWriter.getPolicyBlock();

                    NbPolicyBlock.Parameter parm = policy
                            .getParameter("cameras");

                    // Only a block with a cameras parameter is rewritten; its setting must be a
                    // StringType, and it is changed in place inside the writer's own block.
                    if ( parm != null )
                    {
                        StringType value = (StringType) parm
                                .getSetting();

                        //TODO: get rid of literals
                        if ( value.getStringValue().equals(
                                "ALLSOURCES") )
                        {
                            // The camera read runs synchronously here, so its result is ready
                            // before the policy write below. With cameras of ids 1, 4 and 7 the
                            // setting becomes "1 4 7"; if no camera array comes back, the
                            // placeholder is left unchanged.
                            CameraListRequester camReader = new CameraListRequester(
                                    policyWriter.getHost());

                            camReader.run();

                            NbCamera[] cams = (NbCamera[]) camReader
                                    .getVariableArray(NbCamera.class);
                            StringBuffer camList;

                            if ( cams != null )
                            {
                                camList = new StringBuffer();
                                for ( int cam = 0; cam < cams.length; cam++)
                                {
                                    if ( cam != 0 )
                                    {
                                        camList.append(" ");
                                    }

                                    camList.append(cams[cam].getId());
                                }

                                value.setStringValue(camList.toString());
                            }
                        }
                        else
                            if ( value.getStringValue().equals(
                                    "SOURCESOURCE") )
                            {
                                // The camera is looked up by the source sensor's enclosure id; if
                                // none is found, the placeholder stays.
                                String sensorEncId = sensor
                                        .getEnclosureId();

                                CameraRequester camReader = new CameraRequester(
                                        policyWriter.getHost(),
                                        sensorEncId);

                                camReader.run();

                                NbCamera camera = camReader.getCamera();

                                if ( camera != null )
                                {
                                    value.setStringValue(camera.getId());
                                }
                            }
                    }
                }

                writer.run();

                // Policy results are recorded whether or not the write succeeded, and before the
                // success check below.
                if ( writer instanceof PolicyBlockWriteRequester )
                {
                    PolicyBlockWriteRequester policyWriter = (PolicyBlockWriteRequester) writer;

                    NbSensor sourceSensor = policyWriter.getPolicyBlock()
                            .getSourceSensor();

                    String sensorId = sourceSensor.getId();

                    PolicyBlockResultContainer blockResult = new PolicyBlockResultContainer(
                            sensorId, policyWriter.getVariableId());

                    policyResults.add(blockResult);
                }
                else if ( writer instanceof DeleteRequester )
                {
                    // delete results are not checked for success
                    continue;
                }

                // The first failing writer ends the batch: the rest are never run and isSuccess
                // stays false. With no results object, only the return code is logged.
                if ( !writer.isSuccess() )
                {
                    VariableWriteResults results = writer
                            .getVariableWriteResults();

                    if ( results == null )
                    {
                        logger
                                .error("unknown error writing settings: "
                                        + writer.getURLReturnCode());
                    }
                    else
                    {
                        logger.error("error writing settings: HTTP:"
                                        + writer.getURLReturnCode()
                                        + " and " + results.toString());
                    }

                    isSuccess = false;
                    return;
                }
            }

            // Reached only when every writer passed or was a delete; 200 is recorded as the
            // overall return code.
            setURLReturnCode(200);
            isSuccess = true;

            return;
        }

        // Multiple targets: cameras are read from this requester's host rather than from each
        // writer's host.
        Host target = this.getHost();

        for ( int req = 0; req < varWriteReqs.size(); req++ )
        {
            VariableWriteRequester writer = (VariableWriteRequester) varWriteReqs
                    .get(req);

            writer.setRequestGroup(this.getRequestGroup());

            if ( writer instanceof PolicyBlockWriteRequester )
            {
                CameraListRequester cameras = new CameraListRequester(
                        target);

                cameras.run();

                VariableSet cameraVars = cameras.getVariableSet();

                //go through all of the sensors, adding that sensor's set policy to the writeRequestor
                PolicyBlockWriteRequester policyWriter = (PolicyBlockWriteRequester) writer;

                policyWriter.getPolicyBlock();

                // Each sensor gets a fresh block built from the current one, and the writer is
                // then re-run with it, so one policy writer performs one write per sensor; an
                // empty sensor list writes nothing.
                for ( int sensor = 0; sensor < sensorList.size(); sensor++ )
                {
                    NbSensor nbSensor = (NbSensor) sensorList
                            .get(sensor);

                    NbPolicyBlock oldBlock = policyWriter
                            .getPolicyBlock();

                    NbPolicyBlock newBlock = new NbPolicyBlock(
                            nbSensor, oldBlock.getPolicyClass(),
                            oldBlock);

                    // Carry over the action label of the original block
                    newBlock.setLabel(oldBlock.getLabel());

                    // Parameters are copied one by one; only cameras gets special handling, and
                    // every other setting is passed through unchanged.
                    for ( int parm = 0; parm < oldBlock
                            .getParameterSize(); parm++ )
                    {
                        NbPolicyBlock.Parameter theParm = oldBlock
                                .getParameter(parm);

                        //kind of bad. just for camera/bot stuff
                        if ( theParm.getId().equals("cameras") )
                        {
                            if ( ((StringType) theParm.getSetting())
                                    .getStringValue().equals(
                                    "ALLSOURCES") )
                            {
                                // Joins the ids of the NbCamera variables in the set with single
                                // spaces; other variable types are skipped, and camCount keeps the
                                // separator off the first id, so cameras 2 and 5 give "2 5".
                                StringBuffer buffer = new StringBuffer();

                                int camCount = 0;

                                for ( int sourceCam = 0; sourceCam < cameraVars
                                        .getVariableSize(); sourceCam++ )
                                {
                                    Variable cameraVar = cameraVars
                                            .getVariable(sourceCam);

                                    if ( cameraVar instanceof NbCamera )
                                    {
                                        if ( camCount == 0 )
                                        {
                                            buffer
                                                    .append(cameraVars
                                                            .getVariable(
                                                                    sourceCam)
                                                            .getId());
                                        }
                                        else
                                        {
                                            buffer.append(" ");
                                            buffer
                                                    .append(cameraVars
                                                            .getVariable(
                                                                    sourceCam)
                                                            .getId());
                                        }

                                        camCount++;
                                    }
                                }

                                newBlock.addParameter(theParm.getId(),
                                        new StringType(buffer
                                                .toString()));
                            }
                            else
                                if ( ((StringType) theParm.getSetting())
                                        .getStringValue().equals(
                                        "NOSOURCE") )
                                {
                                    // NOSOURCE becomes an empty camera list; any other cameras
                                    // value is passed through as is.
                                    newBlock
                                            .addParameter(
                                                    theParm.getId(),
                                                    new StringType(
                                                            ""));
                                }
                                else
                                {
                                    newBlock.addParameter(theParm.getId(),
                                            theParm.getSetting());
                                }
                        }
                        else
                        {
                            newBlock.addParameter(theParm.getId(),
                                    theParm.getSetting());
                        }
                    }

                    logger.debug("writing sensor " + newBlock
                            + " to " + target.getHostString()
                            + " for sensor " + nbSensor.getId());

                    //need to change policy block id! since we're copying policies around
                    String oldId[] = newBlock.getId().split("_");
                    // The id is cut at its first underscore and given a "_*" suffix: "12_3"
                    // becomes "12_*", and an id with no underscore, such as "12", also becomes
                    // "12_*".
                    String newId = oldId[0] + "_*";

                    newBlock.setId(newId);

                    // The writer now holds the copied block, so the run and the result record
                    // below both refer to the copy and its sensor.
                    policyWriter.replacePolicyBlock(newBlock);

                    policyWriter.run();

                    PolicyBlockResultContainer blockResult = new PolicyBlockResultContainer(
                            policyWriter.getPolicyBlock()
                                    .getSourceSensor().getId(),
                            policyWriter.getVariableId());

                    policyResults.add(blockResult);
                }
            }
            else
            {
                writer.run();

                // Deletes are not checked; any other failure logs its return code and stops the
                // batch with isSuccess false.
                if ( !( writer instanceof DeleteRequester )
                        && !writer.isSuccess() )
                {
                    logger.error("error writing settings: HTTP:"
                            + writer.getURLReturnCode());

                    isSuccess = false;
                    return;
                }
            }
        }

        setURLReturnCode(200);
        isSuccess = true;
    }

    /**
	 * @return boolean - true if we were able to communicate with the appliance and transfer settings
     */
    public boolean isSuccess()
    {
        return (isSuccess);
    }

    /**
	 * set the total number of targets the GUI is currently executing on
     */
    public void setNumTargets(int i)
    {
        // Only whether this value equals 1 matters to run.
        numTargets = i;
    }

	/**
	 * @return ArrayList - list of the VariableWriteResults of each write requester
	 */
	public ArrayList getResultSets()
	{
		ArrayList retval = new ArrayList();

		// Holds one entry per writer in insertion order; an entry may be null, as run itself
		// allows for.
		for( int cnt = 0; cnt < varWriteReqs.size(); cnt++ )
		{
			VariableWriteRequester request = (VariableWriteRequester)varWriteReqs.get( cnt );
			retval.add( request.getVariableWriteResults() );
		}

		return( retval );
	}
	
    /**
     * Returns the live list, so later runs keep adding to what the caller holds.
     */
    public ArrayList getPolicyResults()
    {
        return policyResults;
    }
}
